package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;

/** The step physics of GameBoard, through the renderer, on the 7-foot table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class PhysicsTest
{
    @Before
    public void setUp()
    {
        Table.settings();
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
    }

    /** A full-power break straight at the apex moves every ball of the rack by more than a diameter. */
    @Test
    public void theBreakSpreadsTheWholeRack()
    {
        Table t = new Table(BoardType.Pool8Ball, GameSelection.Opponent.Local);
        GameBoard b = t.b();
        float[] rack = t.positions();
        t.place();
        t.shoot(((PoolRegular8Ball) b).footSpot.x, 0, 1);
        assertTrue(b.aCoins[0].pos.x > 0);   // the cue ball does not bounce back off the rack
        for (int i = 1; i < 16; i++)
            assertTrue("ball " + i, b.aCoins[i].eActive != Coin.Status.Active
                    || Math.hypot(b.aCoins[i].pos.x - rack[2 * i], b.aCoins[i].pos.y - rack[2 * i + 1]) > 2 * PoolBall.radius);
    }
}
