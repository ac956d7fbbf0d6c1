/*
 * Aims the cue ball straight at ball 3 on an 8-ball table, then steps the global aiming-line
 * setting through its values and counts the trajectory segments each one builds. It then checks
 * that building the lines moved no ball, left the state unchanged and kept ball 3 active.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class AimingLineTest
{
    /**
     * Writes the static setting, draws one frame so the board builds its lines again, and counts
     * segments as vertices over two, since each segment has two ends.
     */
    private static int segments(Table t, Settings.CollisionVector v)
    {
        Settings.eCurrentCollisionVector = v;
        t.frames(1);
        return t.b().nTrajLineVerts / 2;
    }

    @Test
    public void theLineFollowsTheSettingAndMovesNoBall()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Self);
        GameBoard b = t.b();
        t.place();
        // Ball numbers come first, then x, y pairs in the same order: cue ball at (-60, 0), ball 3
        // at (40, 0) and the 8 out of line at (-150, 70).
        t.layout(new int[] { 0, 3, 8 }, -60, 0, 40, 0, -150, 70);
        t.aim(40, 0);
        float[] before = t.positions();

        // Short: the cue ball's path up to the ball it hits, which it touches at the end.
        assertEquals(1, segments(t, Settings.CollisionVector.CueShort));
        assertEquals(3, b.nStrokeCollCoin);
        // Ball 3's centre is at x = 40, so the touching cue ball stops one diameter short, at 40 -
        // 2R; entries 2 and 3 are the second point's x and y.
        assertEquals(40 - 2 * PoolBall.radius, b.trajCuePts[2], 0.5f);
        assertEquals(0, b.trajCuePts[3], 0.5f);
        // The object ball's first stretch is added, and its long path has more of them.
        assertEquals(2, segments(t, Settings.CollisionVector.ObjShort));
        assertTrue(segments(t, Settings.CollisionVector.ObjLong) > 2);
        assertEquals(0, segments(t, Settings.CollisionVector.None));

        // A delta of zero means every position must be exactly unchanged.
        assertArrayEquals(before, t.positions(), 0);
        assertEquals(GameState.eShootStriker, b.State);
        assertEquals(Coin.Status.Active, b.aCoins[3].eActive);
    }
}
