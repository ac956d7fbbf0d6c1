/*
 * Assembles an arrow with MeshBuilder. A four-sided pyramid runs from the tip up to a square head
 * of half-width 6 at y = 26, and a cap closes that square. A shaft 5 units wide rises 18 further,
 * to y = 44.
 */
package omis.snooker.pool3d;

/**
 * Placeholder model of the pointer over a called pocket or ball: a square arrow pointing down,
 * its tip at y = 14 over the local origin. Built without GL (it runs in a static initialiser).
 * uvs are 0..1; the renderer maps them into the pointer cell of the board atlas.
 */
public class PoolPocketPointer
{
    public static Mesh CreateMesh()
    {
        MeshBuilder b = new MeshBuilder();
        final float tipY = 14, headY = 26, headW = 6;
        int tip = b.vert(0, tipY, 0, 0.5f, 1);
        float[] cx = { -headW, headW, headW, -headW }, cz = { -headW, -headW, headW, headW };
        int[] c = new int[4];
        for (int i = 0; i < 4; i++)
            c[i] = b.vert(cx[i], headY, cz[i], i % 2, 0);
        for (int i = 0; i < 4; i++)
        {
            int j = (i + 1) % 4;
            // Each side faces outward through its edge midpoint and downward. Corners 0 and 1, for
            // example, give the facing (0, -6, -12).
            b.tri(tip, c[i], c[j], cx[i] + cx[j], -headW, cz[i] + cz[j]);
        }
        b.quad(c[0], c[1], c[2], c[3], 0, 1, 0);
        // box adds no bottom face, so the shaft stands open on the cap.
        b.box(-2.5f, headY, -2.5f, 2.5f, headY + 18, 2.5f);
        return b.build();
    }
}
