/*
 * Checks the vector conventions the physics relies on: the sign of rotation and of Cross, the
 * direction of a wall normal, which methods change their receiver, and the temporaries
 * Vector2fFactory hands out.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Conventions the table physics and the camera code rest on. */
public class Vector2fTest
{
    @Test
    public void crossRotationAndWallNormalsAgree()
    {
        Vector2f a = new Vector2f(1, 0);
        // counter-clockwise turn, and Cross = y*o.x - x*o.y is negative for it
        Vector2f b = a.Clone().Rotate2DInPlace(Utils.DegToRad(90));
        assertEquals(0, b.x, 1e-6f);
        assertEquals(1, b.y, 1e-6f);
        // Worked through: 0*0 - 1*1 = -1.
        assertEquals(-1, a.Cross(b), 1e-6f);
        // the top wall, run right to left as the boards list it, has its normal into the table
        Vector2f n = new Vector2f(-200, 100).sub(new Vector2f(5, 100)).UnitNormal();
        assertEquals(0, n.x, 1e-6f);
        assertEquals(-1, n.y, 1e-6f);
        // UnitVector leaves its receiver alone; Normalize changes it and returns it
        Vector2f v = new Vector2f(3, 4);
        assertEquals(0.6f, v.UnitVector().x, 1e-6f);
        assertEquals(3, v.x, 0);
        // Normalize turns v into (0.6, 0.8) and the chained call acts on that result.
        assertEquals(0.8f, v.Normalize().mulInPlace(1).y, 1e-6f);
        assertEquals(0.6f, v.x, 1e-6f);
    }

    @Test
    public void factoryHandsOutZeroedDistinctTemporariesAcrossNesting()
    {
        Vector2fFactory f = new Vector2fFactory();
        Vector2f[] held = new Vector2f[12];
        for (int i = 0; i < 12; i++)
            held[i] = f.FetchInit(i + 1, i + 1);
        // After Release(5) a fetch comes back zeroed and is not held[6], which keeps its 7;
        // releasing more than is held still yields a zeroed vector.
        f.Release(5);
        Vector2f again = f.Fetch();
        assertEquals(0, again.x, 0);
        assertEquals(0, again.y, 0);
        assertNotSame(held[6], again);
        assertEquals(7, held[6].x, 0);
        f.Release(100);
        assertEquals(0, f.Fetch().Length2(), 0);
    }
}
