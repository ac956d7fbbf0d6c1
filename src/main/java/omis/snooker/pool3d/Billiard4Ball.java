/*
 * Adapts carom billiards to four balls. It adds a second red behind the first at the opening and
 * draws it with the first red's texture. A stroke scores by how many distinct other balls the cue
 * ball met.
 */
package omis.snooker.pool3d;

/**
 * Four-ball carom: balls 0 and 1 are the players' cue balls, 2 and 3 the reds. A stroke whose cue
 * ball meets two of the other balls scores a point and the player goes on; a miss passes the turn.
 */
public class Billiard4Ball extends CaromBilliards
{
	Billiard4Ball()
	{
		MAXCOINS = 4;
	}


	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("Billiard4BallV20");
	}


	@Override
	public void ArrangeForOpeningShot()
	{
		super.ArrangeForOpeningShot();
		// The second red behind the first, on the long axis
		aCoins[3].pos.x = aCoins[2].pos.x + 4.0f * PoolBall.radius;
		aCoins[3].pos.y = 0.0f;
	}


	@Override
	void ApplyBallTextureTransformES2(int idx)
	{
		// Ball 3 borrows red 2's texture transform, so both reds look alike.
		super.ApplyBallTextureTransformES2((idx == 3) ? 2 : idx);
	}


	@Override
	protected void DrawBallsES2()
	{
		super.DrawBallsES2();
		ApplyBallTextureTransformES2(3);
		// Ball 3 is drawn after the base pass, its texture transform set first.
		aCoins[3].Render(gl, false, true);
	}


	@Override
	protected void UpdateWallCollisionCount()
	{
		// Cushions do not count here, and 3 is a red, not the cushion marker
	}


	@Override
	boolean IsLegalStroke()
	{
		int hit = 0;
		for (int i = 0; i < collisionCount; ++i)
			hit |= 1 << collisions[i];
		// Each hit ball sets one bit, so repeated hits count once, and the cue ball's own bit is
		// masked out. With cue ball 0 and hits 1, 2, 2 the count is 2, a point.
		return Integer.bitCount(hit & ~(1 << cueBallIdx)) >= 2;
	}
}
