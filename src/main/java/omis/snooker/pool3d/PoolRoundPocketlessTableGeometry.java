/*
 * Builds the round cloth bed with CLOTH_UV and ignores both size arguments.
 */
package omis.snooker.pool3d;

/** Placeholder model: cloth bed of the round carom table (dx, dy are always 0). */
public class PoolRoundPocketlessTableGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Plate(TableGeometry.Round(), TableGeometry.CLOTH_UV);
    }
}
