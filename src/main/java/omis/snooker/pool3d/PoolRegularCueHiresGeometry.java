/*
 * Builds the cue as eight flat sides between a ring of radius TIP_R at x = 0 and a ring of BUTT_R
 * at x = -LENGTH, with each end closed by triangles to a centre vertex.
 */
package omis.snooker.pool3d;

/**
 * Placeholder model: a tapered eight-sided cue, tip at the origin and butt at x = -208. Its uvs
 * address the cue strip that Texture2D.ReplaceSubTexture pastes into the 512 x 256 board atlas
 * (400 x 64 px at (0, 192)): tip to butt along u, round the shaft along v.
 */
public class PoolRegularCueHiresGeometry
{
    static final float LENGTH = 208, TIP_R = 1.8f, BUTT_R = 4f;

    public static Mesh CreateMesh()
    {
        MeshBuilder b = new MeshBuilder();
        final int n = 8;
        // u runs from 0 to 400/512 = 0.78125 and v from 192/256 = 0.75 to 1, so each of the eight
        // sides gets a band 0.03125 of v high, which is 8 of the 256 rows.
        final float u1 = 400 / 512f, v0 = 192 / 256f, v1 = 1;
        int tip = b.vert(0, 0, 0, 0, v0), butt = b.vert(-LENGTH, 0, 0, u1, v1);
        for (int i = 0; i < n; i++)
        {
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float t0 = v0 + (v1 - v0) * i / n, t1 = v0 + (v1 - v0) * (i + 1) / n;
            int a = b.vert(0, TIP_R * c0, TIP_R * s0, 0, t0), c = b.vert(0, TIP_R * c1, TIP_R * s1, 0, t1);
            int d = b.vert(-LENGTH, BUTT_R * c0, BUTT_R * s0, u1, t0);
            int e = b.vert(-LENGTH, BUTT_R * c1, BUTT_R * s1, u1, t1);
            float cm = (c0 + c1) / 2, sm = (s0 + s1) / 2;
            // The last three arguments point away from the face: the mid direction of the side for
            // the quad, +x for the tip cap and -x for the butt cap.
            b.quad(a, c, e, d, 0, cm, sm);
            b.tri(tip, a, c, 1, 0, 0);
            b.tri(butt, d, e, -1, 0, 0);
        }
        return b.build();
    }
}
