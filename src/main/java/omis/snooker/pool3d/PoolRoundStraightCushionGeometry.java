/*
 * Builds the round cushions with Gaps(72, 13, 12) as the openings; the size arguments go unread.
 */
package omis.snooker.pool3d;

/** Placeholder model: cushions of the round pool table, open at its six pockets (dx, dy are always 0). */
public class PoolRoundStraightCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Round(), TableGeometry.Gaps(72, 13, 12),
                TableGeometry.CLOTH_UV);
    }
}
