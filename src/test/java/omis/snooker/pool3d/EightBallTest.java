/*
 * Plays one 8-ball game against the computer and checks each rule decision the board records:
 * group assignment, fouls, ball in hand, the computer's turn and the win. Before each shot the
 * case sets tableOpen and lays out only the balls it names, so no case depends on where the
 * previous shot left the balls. Two smaller tests check the cue's tilt over the hexagonal table's
 * rails and the computer's bank search.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class EightBallTest
{
    /**
     * Drops the last character of the text _S returns, so contains() can find that text inside the
     * longer statusMsg whatever follows it there; _S must return at least one character or
     * substring throws.
     */
    private static String msg(GameBoard b, int id)
    {
        String s = b._S(id);
        return s.substring(0, s.length() - 1);
    }

    @Test
    public void aGameAgainstTheComputer()
    {
        Table.settings();
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Computer);
        // The cast fails at once if these settings build any other board type.
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();

        // The break: the whole rack spreads (every ball moves by more than a diameter), the cue ball
        // does not bounce back off it, balls meet each other and the cushions.
        float[] rack = t.positions();
        // The rack is read before place() and the break so each ball's spread is measured from its
        // racked spot; positions() holds ball i at indexes 2i and 2i+1.
        t.place();
        t.shoot(b.footSpot.x, 0, 1);
        assertTrue(b.aCoins[0].pos.x > 0);
        // Balls 1 to 15 each pass if potted, or if they lie more than 2 * radius, one diameter,
        // from their rack spot.
        for (int i = 1; i < 16; i++)
            assertTrue("ball " + i, b.aCoins[i].eActive != Coin.Status.Active
                    || Math.hypot(b.aCoins[i].pos.x - rack[2 * i], b.aCoins[i].pos.y - rack[2 * i + 1]) > 2 * PoolBall.radius);
        assertTrue(shadowOf(b.soundPool).wasResourcePlayed(R.raw.ball_click));
        assertTrue(shadowOf(b.soundPool).wasResourcePlayed(R.raw.cushion));

        // On the open table the first ball potted gives its group: a solid, and the turn goes on.
        t.untilPlayerTurn();
        // tableOpen is forced to 0 here and must read 1 after the solid drops; later cases set it
        // to 1 by hand so groups count as already given.
        b.tableOpen = 0;
        // Only the cue ball at (0, 0), the 3 at (0, 50), the 8 at (-100, -50) and the 12 at (100,
        // -50) stay, so a shot at (0, 50) drives the cue ball straight into the 3.
        t.layout(new int[] { 0, 3, 8, 12 }, 0, 0, 0, 50, -100, -50, 100, -50);
        t.shoot(0, 50, 0.4f);
        assertEquals(Coin.Status.Inactive, b.aCoins[3].eActive);
        assertEquals(1, b.tableOpen);
        assertEquals(0, b.nCurPlayer);
        assertEquals(GameState.eShootStriker, b.State);

        // A stripe hit first is a foul: the computer has the ball in hand and plays.
        t.layout(new int[] { 0, 3, 8, 12, 9, 10, 11, 13, 14, 15 }, 0, 0, 100, -50, -100, -50, 0, 50,
                -150, 60, 150, 60, -150, 0, 150, -20, -60, 70, 60, 70);
        // The same shot now meets the 12 at (0, 50), since the 3 was moved to (100, -50).
        t.shoot(0, 50, 0.4f);
        assertTrue(b.statusMsg.contains(msg(b, R.string.foul_first_legal)));
        assertEquals(1, b.nCurPlayer);
        assertEquals(2, b.ballInHand);
        assertEquals(Coin.Status.RePosition, b.aCoins[0].eActive);
        float[] before = t.positions();
        // It plans on a thread of its own: the frame that starts the plan returns while it thinks.
        while (b.State != GameState.eAutoPlayThinking)
            t.frames(1);
        // Once the state reads eAutoPlayThinking, the clock moves 100 ms and one frame is drawn
        // directly; the state stays thinking with AIThinking at 1, and only later frames reach
        // eAutoPlayAim.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        t.r.onDrawFrame(t.gl);
        assertEquals(GameState.eAutoPlayThinking, b.State);
        assertEquals(1, b.AIThinking);
        t.frames(2);
        assertEquals(GameState.eAutoPlayAim, b.State);
        t.untilPlayerTurn();
        assertFalse(java.util.Arrays.equals(before, t.positions()));

        // A cue ball sent into a pocket without touching a ball: scratch and no hit.
        b.tableOpen = 1;
        // The cue ball at (0, 50) is shot at (0, 100), where no ball lies in its path.
        t.layout(new int[] { 0, 3, 8, 12, 9, 10, 11, 13, 14, 15 }, 0, 50, 100, -50, -100, -50, 100, 50,
                -150, 60, 150, 60, -150, 0, 150, -20, -60, 70, 60, 70);
        t.shoot(0, 100, 0.4f);
        assertTrue(b.statusMsg.contains(msg(b, R.string.foul_scratch)));
        assertTrue(b.statusMsg.contains(msg(b, R.string.foul_fail_strike)));
        assertEquals(1, b.nCurPlayer);
        t.untilPlayerTurn();

        // The black hit first while a solid is left is a foul, even when it pots that last solid.
        b.tableOpen = 1;
        // From (-36, 24) the shot at (-15, 45) strikes the 8 first while the 3 at (0, 70) is the
        // last solid.
        t.layout(new int[] { 0, 8, 3, 12, 9, 10, 11, 13 }, -36, 24, -15, 45, 0, 70, 100, -50,
                -150, 60, 150, 60, -150, 0, 150, -20);
        t.shoot(-15, 45, 0.4f);
        assertEquals(Coin.Status.Inactive, b.aCoins[3].eActive);
        assertTrue(b.statusMsg.contains(msg(b, R.string.foul_first_legal)));
        assertEquals(1, b.nCurPlayer);
        t.untilPlayerTurn();

        // Solids cleared, the black potted: you win, and the stats count it.
        int won = GameSelection.gamesWon;
        // With no solid laid out the 8 is the legal ball; won was read before the shot so the
        // counter's rise is measured.
        b.tableOpen = 1;
        t.layout(new int[] { 0, 8, 12, 9, 10 }, 0, 0, 0, 50, 100, -50, -150, 60, 150, 60);
        t.shoot(0, 50, 0.4f);
        assertEquals(GameState.eBoardOver, b.State);
        assertTrue(b.statusMsg.contains(msg(b, R.string.you_win)));
        assertTrue(b.statusMsg.endsWith("!"));
        assertEquals(won + 1, GameSelection.gamesWon);
    }

    @Test
    public void theCueRisesOnlyOverTheHexagonalTablesRails()
    {
        Table.settings();
        GameSelection.tableShape = GameSelection.PoolTableShapes.Hexagonal;
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Local);
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        t.place();
        // The tilt is zeroed before each case so that the value read after the frame comes from
        // that aim alone.
        b.setCueTilt(0, true);

        // Aimed at the head: the butt passes over the side rail at x = 158, short of where a
        // rectangular table's rail would be.
        t.layout(new int[] { 0 }, -40, 0);
        t.aim(-100, 0);
        t.frames(1);
        assertTrue(b.fCueTilt > 0);

        // Aimed along the width: the butt ends short of the hexagon's corner at y = 182, past where
        // a rectangular table's rail would be.
        b.setCueTilt(0, true);
        // Aimed toward negative y, the butt extends toward positive y across the table's width.
        t.layout(new int[] { 0 }, 10, -60);
        t.aim(10, -100);
        t.frames(1);
        assertEquals(0, b.fCueTilt, 0);
    }

    @Test
    public void theComputersBanksUseTheEndCushionsToo()
    {
        Table.settings();
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Computer);
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        Vector2f[] points = new Vector2f[b.numMajorWalls];
        Vector2f[] normals = new Vector2f[b.numMajorWalls];

        // A ball and its target side by side: a bank off each end cushion meets it between them.
        int n = b.GetReboundPoints(new Vector2f(150, 30), new Vector2f(150, -30), points, normals, 3);
        // Counts rebound points on cushions whose normal has no y part and whose y lies strictly
        // between the balls' y of 30 and -30; one per end cushion gives 2.
        int onEnds = 0;
        for (int i = 0; i < n; i++)
            if (normals[i].y == 0 && Math.abs(points[i].y) < 30)
                onEnds++;
        assertEquals(2, onEnds);
    }
}
