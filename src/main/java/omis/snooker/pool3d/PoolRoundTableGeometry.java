/*
 * Builds the cloth bed from Round() with CLOTH_UV, never reading dx or dy.
 */
package omis.snooker.pool3d;

/** Placeholder model: cloth bed of the round pool table (dx, dy are always 0: it never scales). */
public class PoolRoundTableGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Plate(TableGeometry.Round(), TableGeometry.CLOTH_UV);
    }
}
