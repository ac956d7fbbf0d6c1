/*
 * Builds the unbroken cushions of the dx by dy rectangle, passing six zeros where the pocketed
 * rectangular tables pass RectGaps(13, 10).
 */
package omis.snooker.pool3d;

/** Placeholder model: continuous cushions of the rectangular carom table. */
public class PoolRegularPocketlessCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Rect(dx, dy), new float[6],
                TableGeometry.UNIT_UV);
    }
}
