/*
 * Covers the one-cushion, zero-cushion, four-ball and drill variants, each on a fresh board built
 * by open(). pair() places the cue ball above two balls lying side by side, so a shot at the
 * origin reaches both of them. The tests then read whose turn it is, which ball is the cue ball
 * and the scorer's points to see how each variant judged the stroke.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;
import omis.snooker.pool3d.GameSelection.GameSelection.Opponent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class CaromVariantsTest
{
	private Table t;
	private CaromBilliards b;

	private CaromBilliards open(BoardType type, Opponent opponent)
	{
		// Resets the shared static settings and fixes the table shape before the board is built;
		// breakingShot is cleared before any stroke.
		Table.settings();
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		t = new Table(type, opponent);
		b = (CaromBilliards) t.b();
		b.breakingShot = false;
		return b;
	}

	private int points()
	{
		// Reads the team of whoever holds the turn now, so after a stroke that keeps the turn this
		// is the shooter's score.
		return b.arrTeams[b.arrPlayers[b.nCurPlayer].nTeamIdx].nTotalPoints;
	}

	/** The cue ball above the other two, which lie side by side across its line. */
	private void pair(int... others)
	{
		int[] balls = new int[others.length + 1];
		balls[0] = b.cueBallIdx;
		System.arraycopy(others, 0, balls, 1, others.length);
		// The cue ball goes to (0, 60) and the first two others to (-5.05, 0) and (5.05, 0),
		// centres 10.1 apart; a third, when given, lies out of the way at (100, -60).
		t.layout(balls, 0, 60, -5.05f, 0, 5.05f, 0, 100, -60);
	}

	@Test
	public void oneCushionAPointNeedsACushionFirst()
	{
		open(BoardType.CaromBilliardsOneCushion, Opponent.Local);
		int p = b.nCurPlayer, c = b.cueBallIdx;
		pair(2, 1 - c);
		// A direct stroke with no cushion first, so the turn and the cue ball pass.
		t.shoot(0, 0, 0.4f);
		assertEquals(1 - p, b.nCurPlayer);
		assertEquals(1 - c, b.cueBallIdx);

		pair(2, c);
		// Aimed at (0, 100), away from the pair, so the cue ball reaches a cushion before it comes
		// back to the balls.
		t.shoot(0, 100, 0.6f);
		assertEquals(1 - p, b.nCurPlayer);
		assertEquals(1, points());
	}

	@Test
	public void zeroCushionBothBallsScore()
	{
		open(BoardType.CaromBilliardsZeroCushion, Opponent.Local);
		int p = b.nCurPlayer, c = b.cueBallIdx;
		pair(2, 1 - c);
		t.shoot(0, 0, 0.4f);
		assertEquals(p, b.nCurPlayer);
		assertEquals(c, b.cueBallIdx);
		assertEquals(1, points());
	}

	@Test
	public void fourBallTwoBallsHitScoreAndAMissPassesTheTurn()
	{
		open(BoardType.Billiard4Ball, Opponent.Local);
		int p = b.nCurPlayer, c = b.cueBallIdx;
		pair(2, 3, 1 - c);
		t.shoot(0, 0, 0.4f);
		assertEquals(p, b.nCurPlayer);
		assertEquals(1, points());

		// A weak stroke away from every ball meets nothing.
		t.shoot(0, 100, 0.02f);
		assertEquals(1 - p, b.nCurPlayer);
		assertEquals(1 - c, b.cueBallIdx);
	}

	@Test
	public void theDrillSetsItsPositionAgainAndCountsStrokes()
	{
		open(BoardType.CaromDrill2, Opponent.Self);
		int p = b.nCurPlayer;
		float[] at = new float[6];
		for (int i = 0; i < 3; i++)
		{
			at[2 * i] = b.aCoins[i].pos.x;
			at[2 * i + 1] = b.aCoins[i].pos.y;
		}
		// After the stroke, the exact comparison below needs every ball back where the drill put
		// it.
		t.shoot(0, 100, 0.5f);
		for (int i = 0; i < 3; i++)
		{
			assertEquals(at[2 * i], b.aCoins[i].pos.x, 0);
			assertEquals(at[2 * i + 1], b.aCoins[i].pos.y, 0);
		}
		assertEquals(1, ((CaromDrill2) b).nStrokes);
		assertEquals(p, b.nCurPlayer);
		assertEquals(GameBoard.GameState.eShootStriker, b.State);
	}
}
