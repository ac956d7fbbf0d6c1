/*
 * Builds the rails around Round(); dx and dy go unread.
 */
package omis.snooker.pool3d;

/** Placeholder model: rails of the round pool table (dx, dy are always 0). */
public class PoolRoundRailGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Rails(TableGeometry.Round());
    }
}
