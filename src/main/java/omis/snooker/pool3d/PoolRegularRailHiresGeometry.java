/*
 * Builds the rails on the rectangle sized by dx and dy.
 */
package omis.snooker.pool3d;

/** Placeholder model: rails of the rectangular pool table. */
public class PoolRegularRailHiresGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Rails(TableGeometry.Rect(dx, dy));
    }
}
