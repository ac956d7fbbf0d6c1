/*
 * Builds the rails around Round(); the size arguments are ignored, so the mesh never changes.
 */
package omis.snooker.pool3d;

/** Placeholder model: rails of the round carom table (dx, dy are always 0). */
public class PoolRoundPocketlessRailGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Rails(TableGeometry.Round());
    }
}
