/*
 * Builds the round cushions, passing 72 zeros where the pocketed round tables pass Gaps(72, 13,
 * 12).
 */
package omis.snooker.pool3d;

/** Placeholder model: continuous cushions of the round carom table (dx, dy are always 0). */
public class PoolRoundPocketlessCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Round(), new float[72],
                TableGeometry.CLOTH_UV);
    }
}
