/*
 * Builds the cushions on the dx, dy hexagon with Gaps(6, 13, 1). PoolHexRoundedCushionGeometry
 * makes the identical call, so both classes give the same mesh.
 */
package omis.snooker.pool3d;

/** Placeholder model: cushions of the hexagonal pool table, open at the six corner pockets. */
public class PoolHexSharpCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Hex(dx, dy), TableGeometry.Gaps(6, 13, 1),
                TableGeometry.UNIT_UV);
    }
}
