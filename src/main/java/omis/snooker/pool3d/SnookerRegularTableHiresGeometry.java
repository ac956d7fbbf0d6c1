/*
 * Builds the flat cloth plate over the widened rectangle, textured from the cloth area of the
 * board atlas.
 */
package omis.snooker.pool3d;

/** Placeholder model: cloth bed of the rectangular table with snooker pockets. */
public class SnookerRegularTableHiresGeometry
{
    public static Mesh CreateMesh(float dx, float dy)
    {
        return TableGeometry.Plate(TableGeometry.Rect(dx, dy), TableGeometry.CLOTH_UV);
    }
}
