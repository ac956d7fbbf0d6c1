/*
 * Produces simple table meshes from an outline given as a flat array of (x, y) pairs. Rect, Hex
 * and Round build outlines, and Gaps and RectGaps build per-corner gap arrays indexed like those
 * outlines. Plate, Cushions and Rails each fill a fresh MeshBuilder and return its built mesh.
 * OutNormal and Miter supply the outward directions all three share, so the cushion tops end on
 * the same offset line that the rail ring starts from.
 */
package omis.snooker.pool3d;

/**
 * Placeholder table models built from the cushion nose outline of a table (a convex polygon,
 * counter-clockwise in table (x, y), which is 3D (x, z)): a flat cloth plate filling it, a cushion
 * box along each wall that stops short of the pockets, and a rail ring around the cushions.
 * The outlines move with (dx, dy) by the same rule as the boards' walls.
 */
class TableGeometry
{
    /**
     * These are heights along 3D y and widths out from the outline. The cloth is at CLOTH_Y,
     * cushion tops at CUSHION_Y and rail tops at RAIL_Y, and the skirts drop to SKIRT_Y. CUSHION_W
     * and RAIL_W are outward widths measured from the outline.
     */
    static final float CLOTH_Y = 4, CUSHION_Y = 15, CUSHION_W = 15, RAIL_Y = 16, RAIL_W = 22,
            SKIRT_Y = -24;
    /** Cloth area of the board atlas (512 x 256, cue strip in rows 192..255). */
    static final float[] CLOTH_UV = { 0.02f, 0.02f, 0.85f, 0.55f };
    /**
     * Maps a mesh's 0..1 coordinates onto the whole texture.
     */
    static final float[] UNIT_UV = { 0, 0, 1, 1 };

    /** Rectangle ±200 x ±100 with the side pocket points (0, ±100) as vertices; dx, dy widen it. */
    static float[] Rect(float dx, float dy)
    {
        // Vertices start at (-x, y) and run down the left wall, so corners 2 and 5 are the side
        // pocket points. These are the corners to which RectGaps gives the side gap. With dx = dy
        // = 0 the corners are (±200, ±100).
        float x = 200 + dx, y = 100 + dy;
        return new float[] { -x, y, -x, -y, 0, -y, x, -y, x, y, 0, y };
    }

    /** Hexagon (0, ±180), (±155.885, ±90): corners on the y axis move 2dy, the others dx and dy. */
    static float[] Hex(float dx, float dy)
    {
        // With dx = dy = 0, all six corners lie 180 from the centre, since 155.885² + 90² ≈ 180².
        // With dx = dy = 10, the top becomes 200 and the side corners become (165.885, ±100).
        float x = 155.885f + dx, y = 90 + dy, top = 180 + 2 * dy;
        return new float[] { 0, top, -x, y, -x, -y, 0, -top, x, -y, x, y };
    }

    /** 72-gon of radius 176.7 from the top; its pockets are at every 12th corner (60 degrees). */
    static float[] Round()
    {
        // There are 72 corners, 5 degrees apart, starting at 90 degrees, so corner 0 is (0,
        // 176.7). Gaps(72, g, 12) then cuts pockets at corners 0, 12, 24, 36, 48 and 60. The
        // radius does not follow dx or dy.
        float[] p = new float[144];
        for (int k = 0; k < 72; k++)
        {
            double a = Math.toRadians(90 + 5 * k);
            p[2 * k] = (float) (176.7 * Math.cos(a));
            p[2 * k + 1] = (float) (176.7 * Math.sin(a));
        }
        return p;
    }

    /** Pocket gaps for n corners: g at every step-th corner from corner 0, else none. */
    static float[] Gaps(int n, float g, int step)
    {
        // For example, Gaps(6, 9, 2) gives {9, 0, 9, 0, 9, 0}, and corners left at 0 get a mitred
        // cushion end instead of a cut. step must be at least 1, or i never advances.
        float[] gaps = new float[n];
        for (int i = 0; i < n; i += step)
            gaps[i] = g;
        return gaps;
    }

    /** Rectangle gaps: corner pockets gc, side pockets gs. */
    static float[] RectGaps(float gc, float gs)
    {
        // Entries 2 and 5 line up with Rect's side pocket points, so they take gs.
        return new float[] { gc, gc, gs, gc, gc, gs };
    }

    /** Cloth plate over the outline at CLOTH_Y, uv spread over the rectangle uv. */
    static Mesh Plate(float[] poly, float[] uv)
    {
        MeshBuilder b = new MeshBuilder();
        // The bounds start at 0 rather than at the first corner, so they always include the
        // origin. For outlines around the centre, such as Rect, Hex and Round, that equals their
        // true bounds.
        float minX = 0, maxX = 0, minY = 0, maxY = 0;
        for (int i = 0; i < poly.length; i += 2)
        {
            minX = Math.min(minX, poly[i]);
            maxX = Math.max(maxX, poly[i]);
            minY = Math.min(minY, poly[i + 1]);
            maxY = Math.max(maxY, poly[i + 1]);
        }
        int n = poly.length / 2;
        // n vertices come from the corners, and one more, vertex n, is the centre (0, 0). Every
        // triangle fans from the centre, which covers the outline only while it is convex around
        // the origin.
        for (int i = 0; i <= n; i++)
        {
            float x = i < n ? poly[2 * i] : 0, y = i < n ? poly[2 * i + 1] : 0;
            // Each vertex maps linearly into uv's rectangle. For Rect(0, 0) with CLOTH_UV, corner
            // (-200, 100) gets (0.02, 0.55) and the centre gets (0.435, 0.285).
            b.vert(x, CLOTH_Y, y, uv[0] + (uv[2] - uv[0]) * (x - minX) / (maxX - minX),
                    uv[1] + (uv[3] - uv[1]) * (y - minY) / (maxY - minY));
        }
        for (int i = 0; i < n; i++)
            b.tri(n, i, (i + 1) % n, 0, 1, 0);
        return b.build();
    }

    /** Outward offset of corner i per unit distance (mitred, so neighbouring edges meet). */
    private static float[] Miter(float[] poly, int i)
    {
        int n = poly.length / 2;
        float[] a = OutNormal(poly, (i + n - 1) % n), c = OutNormal(poly, i);
        // k is 1 plus the cosine between the two edge normals. Dividing by k gives the result a
        // dot product of exactly 1 with each normal, so moving the corner d along it shifts both
        // adjacent edges out by d. At a square corner, a = (0, 1) and c = (1, 0) give k = 1 and
        // (1, 1). Collinear edges give k = 2 and the plain normal.
        float k = 1 + a[0] * c[0] + a[1] * c[1];
        return new float[] { (a[0] + c[0]) / k, (a[1] + c[1]) / k };
    }

    /** Outward unit normal of edge i (from corner i to i+1). */
    private static float[] OutNormal(float[] poly, int i)
    {
        int n = poly.length / 2, j = (i + 1) % n;
        // On a counter-clockwise outline, turning the edge (ex, ey) to (ey, -ex) points out of the
        // polygon. For example, Rect's edge 0 runs from (-200, 100) to (-200, -100), so e = (0,
        // -200) and the normal is (-1, 0). Two equal consecutive corners give len 0 and NaN
        // components.
        float ex = poly[2 * j] - poly[2 * i], ey = poly[2 * j + 1] - poly[2 * i + 1];
        float len = (float) Math.sqrt(ex * ex + ey * ey);
        return new float[] { ey / len, -ex / len };
    }

    /**
     * Cushion boxes: a nose face on each wall and a top out to CUSHION_W, cut square gaps[i] short
     * of corner i, with jaw faces at the cuts. uv 0..1 (along, across) maps into the rectangle uv.
     */
    static Mesh Cushions(float[] poly, float[] gaps, float[] uv)
    {
        MeshBuilder b = new MeshBuilder();
        int n = poly.length / 2;
        for (int i = 0; i < n; i++)
        {
            int j = (i + 1) % n;
            float[] o = OutNormal(poly, i);
            // (ux, uy) is the unit direction from corner i to corner j, recovered from the normal
            // by the inverse quarter turn.
            float ux = -o[1], uy = o[0];
            // Projecting the edge onto its own direction gives its length.
            float len = (poly[2 * j] - poly[2 * i]) * ux + (poly[2 * j + 1] - poly[2 * i + 1]) * uy;
            // An edge that cannot keep half a unit of cushion between its two cuts gets no box at
            // all. For example, a bottom half of Rect(0, 0) is 200 long with gaps 9 and 11, so it
            // keeps 180.
            if (len - gaps[i] - gaps[j] < 0.5f)
                continue;
            // a and b are the nose ends after cutting gaps[i] and gaps[j] off the two ends of the
            // edge.
            float ax = poly[2 * i] + ux * gaps[i], ay = poly[2 * i + 1] + uy * gaps[i];
            float bx = poly[2 * j] - ux * gaps[j], by = poly[2 * j + 1] - uy * gaps[j];
            // A cut end is pushed out along the edge normal, so its jaw stands square to the wall.
            // An uncut end follows the miter, so it meets the neighbouring cushion flush.
            float[] ma = gaps[i] > 0 ? o : Miter(poly, i), mb = gaps[j] > 0 ? o : Miter(poly, j);
            float aox = ax + ma[0] * CUSHION_W, aoy = ay + ma[1] * CUSHION_W;
            float box = bx + mb[0] * CUSHION_W, boy = by + mb[1] * CUSHION_W;
            // The nose face takes the first 40% of the v range (t0 to tm), and the top takes the
            // rest (tm to t1). The two therefore read as one strip folded over the nose edge.
            float s0 = uv[0], s1 = uv[2], t0 = uv[1], tm = uv[1] + 0.4f * (uv[3] - uv[1]), t1 = uv[3];
            // The nose faces into the table (-o) and rises from the cloth to the cushion top.
            b.wall(ax, ay, bx, by, CLOTH_Y, CUSHION_Y, -o[0], -o[1], s0, s1, tm, t0);
            // The top quad runs from the nose ends out to the offset points, CUSHION_W away.
            b.quad(b.vert(ax, CUSHION_Y, ay, s0, tm), b.vert(bx, CUSHION_Y, by, s1, tm),
                    b.vert(box, CUSHION_Y, boy, s1, t1), b.vert(aox, CUSHION_Y, aoy, s0, t1), 0, 1, 0);
            // Jaw faces close the cuts and face away from the box into the pocket gap. The jaw at
            // corner i faces back along -u, and the jaw at corner j faces forward along +u.
            if (gaps[i] > 0)
                b.wall(aox, aoy, ax, ay, CLOTH_Y, CUSHION_Y, -ux, -uy, s0, s1, t0, t1);
            if (gaps[j] > 0)
                b.wall(bx, by, box, boy, CLOTH_Y, CUSHION_Y, ux, uy, s0, s1, t0, t1);
        }
        return b.build();
    }

    /** Rail ring from CUSHION_W to CUSHION_W + RAIL_W outside the outline, with its skirts. */
    static Mesh Rails(float[] poly)
    {
        MeshBuilder b = new MeshBuilder();
        int n = poly.length / 2;
        for (int i = 0; i < n; i++)
        {
            int j = (i + 1) % n;
            // Both ends of every rail segment use the miter, pockets or not, so neighbouring
            // segments meet without gaps or overlaps.
            float[] o = OutNormal(poly, i), mi = Miter(poly, i), mj = Miter(poly, j);
            float w = CUSHION_W, r = CUSHION_W + RAIL_W;
            // The inner ends i and j sit CUSHION_W out, and the outer ends k and l sit CUSHION_W +
            // RAIL_W out. For Rect(0, 0) corner 0, the miter is (-1, 1), so i = (-215, 115) and k
            // = (-237, 137).
            float ix = poly[2 * i] + mi[0] * w, iy = poly[2 * i + 1] + mi[1] * w;
            float jx = poly[2 * j] + mj[0] * w, jy = poly[2 * j + 1] + mj[1] * w;
            float kx = poly[2 * i] + mi[0] * r, ky = poly[2 * i + 1] + mi[1] * r;
            float lx = poly[2 * j] + mj[0] * r, ly = poly[2 * j + 1] + mj[1] * r;
            // The flat top runs at RAIL_Y, with v = 0.1 on the inner edge and 0.8 on the outer.
            b.quad(b.vert(ix, RAIL_Y, iy, 0, 0.1f), b.vert(jx, RAIL_Y, jy, 1, 0.1f),
                    b.vert(lx, RAIL_Y, ly, 1, 0.8f), b.vert(kx, RAIL_Y, ky, 0, 0.8f), 0, 1, 0);
            // The outer skirt faces out (o) and the inner face faces the table (-o), both running
            // from SKIRT_Y up to the rail top. They take v 0.8..1 and 0..0.1, so the texture strip
            // continues over the top.
            b.wall(kx, ky, lx, ly, SKIRT_Y, RAIL_Y, o[0], o[1], 0, 1, 0.8f, 1);
            b.wall(ix, iy, jx, jy, SKIRT_Y, RAIL_Y, -o[0], -o[1], 0, 1, 0, 0.1f);
        }
        return b.build();
    }
}
