/*
 * Sets up a one-player snooker drill on top of Snooker. After the normal opening, the reds are
 * moved into a row, the turn never passes, and fouls award nothing. Each analysed stroke adds to a
 * counter that the score panel shows and that saved games carry.
 */
package omis.snooker.pool3d;

import java.nio.ByteBuffer;

/**
 * Snooker practice for one player: six reds in a line across the table halfway between the blue
 * and the pink, the colours on their spots. The player stays at the table; a foul scores nothing.
 * Strokes and points are counted.
 */
public class SnookerDrill2 extends Snooker
{
	int nStrokes = 0;


	SnookerDrill2()
	{
		super(6);
	}


	@Override
	public void ArrangeForOpeningShot()
	{
		super.ArrangeForOpeningShot();
		float r = PoolBall.radius + coinGap;
		for (int i = 1; i <= numReds; ++i)
		{
			// Centres are 3r apart and centred on y = 0. For example, with numReds 6, red 1 gets y
			// = -7.5r and red 6 gets y = 7.5r, all at x = half of spots[4].x.
			aCoins[i].SetPos(0.5f * spots[4].x, (2 * i - numReds - 1) * 1.5f * r);
		}
	}


	@Override
	int GetNextPlayer()
	{
		return nCurPlayer;
	}


	@Override
	void AwardFoul(int value, StringBuilder msg)
	{
	}


	@Override
	void AnalyzeStrokeOutcome()
	{
		++nStrokes;
		super.AnalyzeStrokeOutcome();
	}


	@Override
	protected void UpdateScorePanel()
	{
		SetDrillScorePanel(nStrokes);
	}


	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		super.SaveGameExtra(bb);
		// The counter is written after the base data, so LoadGameExtra must read it back in the
		// same order.
		bb.putInt(nStrokes);
	}


	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		super.LoadGameExtra(bb);
		nStrokes = bb.getInt();
	}
}
