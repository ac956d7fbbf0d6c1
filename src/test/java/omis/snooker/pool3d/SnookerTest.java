/*
 * Plays snooker frames through the Table harness and checks scoring, fouls, respotting, free
 * balls, nomination and frame end on the Snooker board. Each test calls open, places only the
 * balls it needs with layout, and strokes with shoot. It then reads scores, the player at the
 * table and ball state straight from the board's fields. Index 0 is the cue ball, the reds follow,
 * and the colours end the array with the black last.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;
import omis.snooker.pool3d.GameSelection.GameSelection.Opponent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class SnookerTest
{
	/**
	 * Set by open and read by every helper, so open must come first in each test.
	 */
	private Table t;
	private Snooker b;

	/**
	 * Fixes the settings and the table shape before the board is built, so no test depends on what
	 * an earlier one left behind.
	 */
	private Snooker open(BoardType type, Opponent opponent)
	{
		Table.settings();
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		t = new Table(type, opponent);
		return b = (Snooker) t.b();
	}

	/**
	 * Points are kept per team, so they are reached through the player's team index.
	 */
	private int points(int player)
	{
		return b.arrTeams[b.arrPlayers[player].nTeamIdx].nTotalPoints;
	}

	/**
	 * The ball must lie within 0.01 of the spot; in these tests the black returns to spot 5, the
	 * yellow to 0, the brown to 2 and the pink to 4.
	 */
	private void onSpot(int ball, int spot)
	{
		assertEquals(Coin.Status.Active, b.aCoins[ball].eActive);
		assertEquals(0, b.aCoins[ball].pos.sub(b.spots[spot]).Length(), 0.01f);
	}

	@Test
	public void aRedThenTheBlackScoresEightAndAColourWhenARedIsOnIsAFoul()
	{
		open(BoardType.Snooker, Opponent.Local);
		assertEquals(22, b.MAXCOINS);
		int p = b.nCurPlayer, black = 21, yellow = 16;
		t.layout(new int[] { 0, 1, 2, black }, 0, 0, 0, 50, 100, 60, 100, -60);
		t.shoot(0, 50, 0.4f);
		t.layout(new int[] { 0, 2, black }, 0, 0, 100, 60, 0, -50);
		t.shoot(0, -50, 0.4f);
		// One for the red plus seven for the black makes eight, which also counts as the break.
		assertEquals(8, points(p));
		assertEquals(8, b.brk[p]);
		assertEquals(p, b.nCurPlayer);
		onSpot(black, 5);
		assertEquals(Snooker.REDS, b.ballOn);

		// With reds on, the yellow is struck first, a foul of four (the minimum) to the opponent.
		t.layout(new int[] { 0, 2, yellow, black }, 0, 0, 100, 60, 0, 50, b.spots[5].x, 0);
		t.shoot(0, 50, 0.4f);
		assertTrue(b.statusMsg.contains(b._S(R.string.foul_first_legal).trim()));
		assertEquals(4, points(1 - p));
		assertEquals(8, points(p));
		assertEquals(1 - p, b.nCurPlayer);
		onSpot(yellow, 0);
		assertFalse(b.freeBall);

		// A concession gives the frame to the other player
		t.r.AddUserCommand(UserCommandType.ConcedeGame);
		// The concession is handled on this frame; 1 - p is at the table after the foul, so p
		// takes the frame.
		t.frames(1);
		assertEquals(GameState.eBoardOver, b.State);
		assertEquals(1, b.arrTeams[b.arrPlayers[p].nTeamIdx].framesWon);
	}

	/** The player taps ball i to nominate it. */
	private void nominate(int i)
	{
		Vector2f q = b.aCoins[i].pos;
		b.cueTarget.CopyOf(q);
		// A pick ray goes straight down onto the ball, with table y mapped to the 3D z axis.
		b.PickCoin(new Vector3f(q.x, 100, q.y), new Vector3f(0, -1, 0), 150);
		assertEquals(i, b.calledBall);
	}

	@Test
	public void afterARedTheNominatedColourIsTheOnlyBallOn()
	{
		open(BoardType.Snooker, Opponent.Local);
		int p = b.nCurPlayer, pink = 20, black = 21;
		t.layout(new int[] { 0, 1, 2, pink, black }, 0, 0, 0, 50, 100, 60, -100, 60, 100, -60);
		t.shoot(0, 50, 0.4f);
		assertEquals(Snooker.COLOURS, b.ballOn);
		assertEquals(b._S(R.string.snk_nominate), b.actionMsg);
		t.layout(new int[] { 0, 2, pink, black }, 0, 0, 100, 60, 0, 50, 100, -60);
		nominate(black);
		t.shoot(0, 50, 0.4f);
		assertTrue(b.statusMsg.contains(b._S(R.string.foul_first_legal).trim()));
		// The penalty is seven, the nominated black's value, which is above the pink's six.
		assertEquals(7, points(1 - p));
		onSpot(pink, 4);
	}

	@Test
	public void aFoulThatLeavesTheNextPlayerSnookeredGivesHimAFreeBall()
	{
		open(BoardType.Snooker, Opponent.Local);
		int p = b.nCurPlayer, brown = 18, blue = 19;
		// The blue hides the only red from the cue ball
		t.layout(new int[] { 0, 1, brown, blue }, 0, 0, 0, -90, 0, 40, 0, -40);
		// A feather-weight stroke hits no ball, a foul of four, and leaves 1 - p unable to see the
		// red past the blue.
		t.shoot(-50, 0, 0.02f);
		assertEquals(1 - p, b.nCurPlayer);
		assertTrue(b.freeBall);
		assertEquals(b._S(R.string.snk_free_ball), b.actionMsg);
		// The brown nominated counts as a red: potted, it scores one and is spotted again
		nominate(brown);
		t.shoot(0, 30, 0.4f);
		// Four from the foul plus one for the brown, scored as a red.
		assertEquals(5, points(1 - p));
		assertEquals(1 - p, b.nCurPlayer);
		assertEquals(Snooker.COLOURS, b.ballOn);
		assertFalse(b.freeBall);
		onSpot(brown, 2);
	}

	@Test
	public void afterTheLastRedAndAColourTheColoursGoDownInOrder()
	{
		open(BoardType.Snooker10, Opponent.Local);
		assertEquals(17, b.MAXCOINS);
		int p = b.nCurPlayer, yellow = 11, pink = 15;
		t.layout(new int[] { 0, 10, yellow, pink }, 0, 0, 0, 50, b.spots[0].x, b.spots[0].y, 100, -60);
		t.shoot(0, 50, 0.4f);
		assertEquals(Snooker.COLOURS, b.ballOn);
		t.layout(new int[] { 0, yellow, pink }, 0, 0, b.spots[0].x, b.spots[0].y, 0, -50);
		// One plus six makes seven; no red remains, so the pink is spotted again and the yellow,
		// worth two, is on.
		t.shoot(0, -50, 0.4f);
		assertEquals(7, points(p));
		onSpot(pink, 4);
		assertEquals(2, b.ballOn);

		t.layout(new int[] { 0, yellow, 12, pink }, 0, 0, 0, 50, b.spots[1].x, b.spots[1].y, b.spots[4].x, 0);
		t.shoot(0, 50, 0.4f);
		// Two more for the yellow make nine; it stays down and the green, worth three, is on.
		assertEquals(9, points(p));
		assertEquals(Coin.Status.Inactive, b.aCoins[yellow].eActive);
		assertEquals(3, b.ballOn);
	}

	@Test
	public void onlyTheBlackLeftALevelScoreSpotsItAgainThenItEndsTheFrame()
	{
		open(BoardType.Snooker6, Opponent.Local);
		assertEquals(13, b.MAXCOINS);
		int p = b.nCurPlayer, black = 12;
		// The opponent is set to seven with only the black on (ballOn 7), so p's pot of seven
		// levels the score.
		b.arrTeams[b.arrPlayers[1 - p].nTeamIdx].nTotalPoints = 7;
		b.ballOn = 7;
		t.layout(new int[] { 0, black }, 0, 0, 0, 50);
		t.shoot(0, 50, 0.4f);
		assertTrue(b.statusMsg.contains(b._S(R.string.snk_black_respot).trim()));
		onSpot(black, 5);
		assertEquals(1 - p, b.nCurPlayer);
		assertEquals(GameState.ePositionStriker, b.State);
		// In hand, the cue ball stays in the D
		Vector2f c = b.GetBaseLinePosition(new Vector2f(0, 60));
		assertEquals(b.dMrkrScale, c.sub(b.headSpot).Length(), 0.01f);

		t.layout(new int[] { 0, black }, 0, 0, 0, -50);
		t.shoot(0, -50, 0.4f);
		assertEquals(GameState.eBoardOver, b.State);
		assertEquals(1, b.arrTeams[b.arrPlayers[1 - p].nTeamIdx].framesWon);
	}

	@Test
	public void theComputerPotsABallOn()
	{
		open(BoardType.Snooker6, Opponent.Computer);
		t.untilPlayerTurn();
		t.layout(new int[] { 0, 1, 12 }, 0, 0, 0, 50, b.spots[5].x, 0);
		t.shoot(0, -50, 0.02f);
		t.untilPlayerTurn();
		assertEquals(Coin.Status.Inactive, b.aCoins[1].eActive);
		assertTrue(points(1) >= 5);
	}

	@Test
	public void snookeringTheOpponentBehindTheFreeBallIsAFoul()
	{
		open(BoardType.Snooker, Opponent.Local);
		int p = b.nCurPlayer, blue = 19;
		t.layout(new int[] { 0, 1, 18, blue }, 0, 0, 0, -90, 0, 40, 0, -40);
		t.shoot(-50, 0, 0.02f);
		nominate(blue);
		// A soft stroke onto the blue leaves it between the cue ball and the red, so p is
		// snookered behind the free ball, gets four and then has the free ball.
		t.shoot(0, -40, 0.1f);
		assertTrue(b.statusMsg.contains(b._S(R.string.snk_foul_free_ball).trim()));
		assertEquals(4, points(p));
		assertEquals(p, b.nCurPlayer);
		assertTrue(b.freeBall);
	}

	@Test
	public void theComputerNominatesTheFreeBallItPlays()
	{
		open(BoardType.Snooker, Opponent.Computer);
		t.untilPlayerTurn();
		int brown = 18;
		t.layout(new int[] { 0, 1, brown, 19 }, 0, 0, 0, -90, 0, 40, 0, -40);
		t.shoot(-50, 0, 0.02f);
		for (int i = 0; i < 3000 && b.State != GameState.eStrokeInProgress; i++)
			t.frames(1);
		assertTrue(b.freeBall);
		assertEquals(brown, b.calledBall);
	}

	@Test
	public void theDrillKeepsThePlayerAtTheTableAndCountsStrokes()
	{
		open(BoardType.SnookerDrill2, Opponent.Self);
		int p = b.nCurPlayer;
		t.layout(new int[] { 0, 1, 7 }, 0, 0, 0, 50, 100, 60);
		// A missed stroke; in the drill no foul points go to 1 - p.
		t.shoot(0, -50, 0.05f);
		t.shoot(0, 50, 0.4f);
		assertEquals(p, b.nCurPlayer);
		assertEquals(2, ((SnookerDrill2) b).nStrokes);
		assertEquals(0, points(1 - p));
		assertEquals(1, points(p));
	}
}
