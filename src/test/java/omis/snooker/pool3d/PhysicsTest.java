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

    /** A ball put down pressed into the top cushion and struck into it bounces off; none leaves. */
    @Test
    public void ballsStayInsideTheCushions()
    {
        Table t = new Table(BoardType.Pool9Ball, GameSelection.Opponent.Local);
        t.place();
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        t.layout(new int[] { 0, 1 }, 120, 85, 150, 92);
        b.SetNextCameraTarget();
        t.shoot(150, 92, 0.5f);
        // walls 4 and 5: the faces of the right and top cushions
        for (Coin c : b.aCoins)
            if (c.eActive == Coin.Status.Active)
                assertTrue(c.pos.x + "," + c.pos.y, Math.abs(c.pos.x) < b.walls[4].Pt1.x && Math.abs(c.pos.y) < b.walls[5].Pt1.y);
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
        for (int i = 1; i < 16; i++)
            assertTrue("ball " + i, b.aCoins[i].eActive != Coin.Status.Active
                    || Math.hypot(b.aCoins[i].pos.x - rack[2 * i], b.aCoins[i].pos.y - rack[2 * i + 1]) > 2 * PoolBall.radius);
    }
}
