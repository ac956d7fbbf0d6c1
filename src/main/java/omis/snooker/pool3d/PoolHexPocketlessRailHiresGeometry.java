/*
 * Builds the rail mesh with TableGeometry.Rails on the dx, dy hexagon; PoolHexRailHiresGeometry
 * makes the same call.
 */
package omis.snooker.pool3d;

/** Placeholder model: rails of the hexagonal carom table. */
public class PoolHexPocketlessRailHiresGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Rails(TableGeometry.Hex(dx, dy));
    }
}
