/*
 * Builds cushion boxes along the widened rectangle, cut 11 short of each corner pocket and 9 short
 * of each side pocket.
 */
package omis.snooker.pool3d;

/** Placeholder model: cushions of the rectangular table, open at its narrower snooker pockets. */
public class SnookerRegularRoundedCushionGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Cushions(TableGeometry.Rect(dx, dy), TableGeometry.RectGaps(11, 9),
                TableGeometry.UNIT_UV);
    }
}
