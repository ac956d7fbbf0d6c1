/*
 * Builds the bed as a TableGeometry plate over the dx, dy hexagon with cloth uvs, the same call as
 * PoolHexTableHiresGeometry.
 */
package omis.snooker.pool3d;

/** Placeholder model: cloth bed of the hexagonal carom table. */
public class PoolHexPocketlessTableGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Plate(TableGeometry.Hex(dx, dy), TableGeometry.CLOTH_UV);
    }
}
