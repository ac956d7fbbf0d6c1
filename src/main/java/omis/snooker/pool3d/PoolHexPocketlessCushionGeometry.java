/*
 * Builds the cushion mesh on the hexagon that TableGeometry.Hex makes from dx and dy. It passes
 * six zero gap values where the pocketed version passes Gaps(6, 13, 1).
 */
package omis.snooker.pool3d;

/** Placeholder model: continuous cushions of the hexagonal carom table. */
public class PoolHexPocketlessCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Hex(dx, dy), new float[6],
                TableGeometry.UNIT_UV);
    }
}
