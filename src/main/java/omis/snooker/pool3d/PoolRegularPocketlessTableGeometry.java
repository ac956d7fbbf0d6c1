/*
 * Builds the cloth bed on the rectangle sized by dx and dy, mapped with CLOTH_UV.
 */
package omis.snooker.pool3d;

/** Placeholder model: cloth bed of the rectangular carom table. */
public class PoolRegularPocketlessTableGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Plate(TableGeometry.Rect(dx, dy), TableGeometry.CLOTH_UV);
    }
}
