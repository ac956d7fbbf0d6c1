/*
 * Checks that starting a new 8-ball game against the computer while a game is in progress resumes
 * it. The board object is replaced, but ball positions, statuses, current player, open table, team
 * points and rack configuration carry over, and the opening and breaking flags are clear. Changing
 * the opponent before the same command starts a fresh rack instead.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameSelection.GameSelection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class ResumeTest
{
    @Test
    public void aGameLeftMidwayComesBack()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Computer);
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        t.place();
        // After the break, untilPlayerTurn runs frames until the computer has finished and it is
        // the player's turn again.
        t.shoot(b.footSpot.x, 0, 1);
        t.untilPlayerTurn();
        // A hand-edited total of 3 shows that team points are copied across rather than
        // recomputed.
        b.arrTeams[1].nTotalPoints = 3;
        // Snapshot of the positions and the status of all 16 balls, compared exactly after the
        // resume.
        float[] pos = t.positions();
        Coin.Status[] status = new Coin.Status[16];
        for (int i = 0; i < 16; i++)
            status[i] = b.aCoins[i].eActive;

        t.r.AddUserCommand(UserCommandType.NewGamePool8);
        t.frames(1);
        PoolRegular8Ball again = (PoolRegular8Ball) t.b();
        assertNotSame(b, again);
        assertArrayEquals(pos, t.positions(), 0);
        for (int i = 0; i < 16; i++)
            assertEquals(status[i], again.aCoins[i].eActive);
        assertEquals(b.nCurPlayer, again.nCurPlayer);
        assertEquals(b.tableOpen, again.tableOpen);
        assertEquals(3, again.arrTeams[1].nTotalPoints);
        assertFalse(again.bOpeningShot || again.breakingShot);
        assertEquals(b.rackConfig, again.rackConfig);

        // Another opponent starts a fresh rack.
        GameSelection.opponent = GameSelection.Opponent.Local;
        // The same command is queued again, now with a different opponent, so the resumed state
        // must not be used.
        t.r.AddUserCommand(UserCommandType.NewGamePool8);
        t.frames(1);
        assertTrue(t.b().bOpeningShot);
        assertEquals(0, t.b().arrTeams[1].nTotalPoints);
    }
}
