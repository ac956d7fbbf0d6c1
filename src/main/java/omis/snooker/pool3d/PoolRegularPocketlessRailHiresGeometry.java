/*
 * Builds the rails of the rectangle sized by dx and dy, with no pocket data involved.
 */
package omis.snooker.pool3d;

/** Placeholder model: rails of the rectangular carom table. */
public class PoolRegularPocketlessRailHiresGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Rails(TableGeometry.Rect(dx, dy));
    }
}
