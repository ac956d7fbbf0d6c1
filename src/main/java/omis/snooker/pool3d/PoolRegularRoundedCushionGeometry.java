/*
 * Builds the cushions on the dx by dy rectangle with RectGaps(13, 10) as the openings, mapped with
 * UNIT_UV.
 */
package omis.snooker.pool3d;

/** Placeholder model: cushions of the rectangular pool table, open at its six pockets. */
public class PoolRegularRoundedCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Rect(dx, dy), TableGeometry.RectGaps(13, 10),
                TableGeometry.UNIT_UV);
    }
}
