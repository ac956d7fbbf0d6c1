/*
 * Builds the rail ring mesh around the rectangular outline, widened by dx and dy.
 */
package omis.snooker.pool3d;

/** Placeholder model: rails of the rectangular table with snooker pockets. */
public class SnookerRegularRailHiresGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Rails(TableGeometry.Rect(dx, dy));
    }
}
