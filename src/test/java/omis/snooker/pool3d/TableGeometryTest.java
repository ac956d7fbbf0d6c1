package omis.snooker.pool3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The placeholder models fit the walls the boards collide with, and are well-formed. */
public class TableGeometryTest
{
    private static float[] Bounds(Mesh m)
    {
        float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int i = 0; i < m.verticesBuf.capacity(); i += 3)
        {
            b[0] = Math.min(b[0], m.verticesBuf.get(i));
            b[1] = Math.min(b[1], m.verticesBuf.get(i + 2));
            b[2] = Math.max(b[2], m.verticesBuf.get(i));
            b[3] = Math.max(b[3], m.verticesBuf.get(i + 2));
        }
        return b;
    }

    @Test
    public void scaledTableAndCushionsMeetTheScaledWalls()
    {
        // 9 balls: tableScale 1.2, dx = 200*(1.2-1) = 40, dy = 20
        float dx = 40, dy = 20, x = 240, y = 120;
        float[] cloth = Bounds(PoolRegularTableHiresGeometry.CreateMesh(dx, dy));
        assertEquals(-x, cloth[0], 1e-3f);
        assertEquals(-y, cloth[1], 1e-3f);
        assertEquals(x, cloth[2], 1e-3f);
        assertEquals(y, cloth[3], 1e-3f);
        // no cushion vertex inside the playing area
        Mesh c = PoolRegularRoundedCushionGeometry.CreateMesh(dx, dy);
        for (int i = 0; i < c.verticesBuf.capacity(); i += 3)
            assertTrue(Math.abs(c.verticesBuf.get(i)) >= x - 1e-3f || Math.abs(c.verticesBuf.get(i + 2)) >= y - 1e-3f);
        float[] rail = Bounds(PoolRegularRailHiresGeometry.CreateMesh(dx, dy));
        assertTrue(rail[2] > Bounds(c)[2] && rail[3] > Bounds(c)[3]);
        // the cue runs from its tip at the origin back along -x
        float[] cue = Bounds(PoolRegularCueHiresGeometry.CreateMesh());
        assertEquals(0, cue[2], 0);
        assertEquals(-208, cue[0], 0);
    }

    @Test
    public void everyModelIsIndexedWithinItsVerticesAndEveryClothFacesUp()
    {
        Mesh[] cloths = {
            PoolRegularTableHiresGeometry.CreateMesh(0, 0), SnookerRegularTableHiresGeometry.CreateMesh(0, 0),
            PoolHexTableHiresGeometry.CreateMesh(0, 0), PoolRoundTableGeometry.CreateMesh(0, 0),
            PoolRegularPocketlessTableGeometry.CreateMesh(0, 0), PoolHexPocketlessTableGeometry.CreateMesh(0, 0),
            PoolRoundPocketlessTableGeometry.CreateMesh(0, 0) };
        Mesh[] others = {
            PoolRegularRoundedCushionGeometry.CreateMesh(0, 0), PoolRegularSharpCushionGeometry.CreateMesh(0, 0),
            PoolRegularRailHiresGeometry.CreateMesh(0, 0), SnookerRegularRoundedCushionGeometry.CreateMesh(0, 0),
            SnookerRegularRailHiresGeometry.CreateMesh(0, 0), PoolHexRoundedCushionGeometry.CreateMesh(0, 0),
            PoolHexSharpCushionGeometry.CreateMesh(0, 0), PoolHexRailHiresGeometry.CreateMesh(0, 0),
            PoolRoundCurvedCushionGeometry.CreateMesh(0, 0), PoolRoundStraightCushionGeometry.CreateMesh(0, 0),
            PoolRoundRailGeometry.CreateMesh(0, 0), PoolRegularPocketlessCushionGeometry.CreateMesh(0, 0),
            PoolRegularPocketlessRailHiresGeometry.CreateMesh(0, 0), PoolHexPocketlessCushionGeometry.CreateMesh(0, 0),
            PoolHexPocketlessRailHiresGeometry.CreateMesh(0, 0), PoolRoundPocketlessCushionGeometry.CreateMesh(0, 0),
            PoolRoundPocketlessRailGeometry.CreateMesh(0, 0), PoolRegularCueHiresGeometry.CreateMesh(),
            PoolPocketPointer.CreateMesh() };
        for (int k = 0; k < cloths.length + others.length; k++)
        {
            Mesh m = k < cloths.length ? cloths[k] : others[k - cloths.length];
            int n = m.verticesBuf.capacity() / 3;
            assertEquals(2 * n, m.texCoordsBuf.capacity());
            assertTrue(m.numFaces > 0);
            for (int i = 0; i < 3 * m.numFaces; i += 3)
            {
                int a = m.facesBuf.get(i), b = m.facesBuf.get(i + 1), c = m.facesBuf.get(i + 2);
                assertTrue(a >= 0 && b >= 0 && c >= 0 && a < n && b < n && c < n);
                // counter-clockwise seen from above: the y of (b - a) x (c - a) is positive
                float ux = m.verticesBuf.get(3 * b) - m.verticesBuf.get(3 * a);
                float uz = m.verticesBuf.get(3 * b + 2) - m.verticesBuf.get(3 * a + 2);
                float wx = m.verticesBuf.get(3 * c) - m.verticesBuf.get(3 * a);
                float wz = m.verticesBuf.get(3 * c + 2) - m.verticesBuf.get(3 * a + 2);
                assertTrue(k >= cloths.length || uz * wx - ux * wz > 0);
            }
        }
    }
}
