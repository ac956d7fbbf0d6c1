/*
 * Grows flat arrays of vertex positions, uvs and triangle indices, and hands them to
 * Mesh.Construct trimmed to the lengths actually used. vert returns indices, and tri, quad, wall
 * and box wire those indices into triangles. tri chooses the winding from the facing direction it
 * is given, not from the caller's vertex order. wall and box create fresh vertices for each face,
 * so faces never share a vertex and each keeps its own uvs.
 */
package omis.snooker.pool3d;

import java.util.Arrays;

/**
 * Collects positions, uvs and triangles for the placeholder models, without GL. Triangles are
 * wound counter-clockwise as seen from the side their outward normal points to (the front face
 * under GL_CCW culling).
 */
class MeshBuilder
{
    /**
     * Room to start with for 32 vertices and 32 triangles. Each array doubles when it is full.
     */
    private float[] v = new float[96], t = new float[64];
    private short[] f = new short[96];
    private int nV, nF;

    /** Adds a vertex and returns its index. */
    int vert(float x, float y, float z, float s, float tt)
    {
        // v and t grow together, so the uv slot of vertex nV exists whenever its xyz slot does.
        if (nV * 3 + 3 > v.length)
        {
            v = Arrays.copyOf(v, v.length * 2);
            t = Arrays.copyOf(t, t.length * 2);
        }
        v[nV * 3] = x;
        v[nV * 3 + 1] = y;
        v[nV * 3 + 2] = z;
        t[nV * 2] = s;
        t[nV * 2 + 1] = tt;
        return nV++;
    }

    /** Adds triangle a, b, c facing the direction (nx, ny, nz); a degenerate one is dropped. */
    void tri(int a, int b, int c, float nx, float ny, float nz)
    {
        float ux = v[b * 3] - v[a * 3], uy = v[b * 3 + 1] - v[a * 3 + 1], uz = v[b * 3 + 2] - v[a * 3 + 2];
        float wx = v[c * 3] - v[a * 3], wy = v[c * 3 + 1] - v[a * 3 + 1], wz = v[c * 3 + 2] - v[a * 3 + 2];
        // d is the cross product u × w dotted with the wanted facing. A positive d means a, b, c
        // already run counter-clockwise seen from that side, and a negative one swaps b and c.
        // Example: a = (0,0,0), b = (1,0,0), c = (0,0,1) facing (0,1,0) give u × w = (0,-1,0) and
        // d = -1, so the stored order is a, c, b.
        float d = (uy * wz - uz * wy) * nx + (uz * wx - ux * wz) * ny + (ux * wy - uy * wx) * nz;
        // d is zero for collinear points and for a facing that lies in the triangle's plane; no
        // index is stored then.
        if (d == 0)
            return;
        if (nF + 3 > f.length)
            f = Arrays.copyOf(f, f.length * 2);
        f[nF++] = (short) a;
        f[nF++] = (short) (d > 0 ? b : c);
        f[nF++] = (short) (d > 0 ? c : b);
    }

    /** Adds the quad a, b, c, d (in order around it) facing (nx, ny, nz). */
    void quad(int a, int b, int c, int d, float nx, float ny, float nz)
    {
        // Splits the quad along the diagonal a-c. tri winds each half on its own, so the four
        // vertices need only go around the quad, in either direction.
        tri(a, b, c, nx, ny, nz);
        tri(a, c, d, nx, ny, nz);
    }

    /**
     * Adds a wall quad standing on the segment (x0,z0)-(x1,z1) from height y0 to y1, facing the
     * horizontal direction (nx, nz); u runs s0..s1 along it and v runs t1 (bottom) to t0 (top).
     */
    void wall(float x0, float z0, float x1, float z1, float y0, float y1, float nx, float nz,
            float s0, float s1, float t0, float t1)
    {
        // Corners go bottom-start, bottom-end, top-end, top-start, which is an order around the
        // quad as quad needs. The facing has no y part, so the wall faces horizontally.
        quad(vert(x0, y0, z0, s0, t1), vert(x1, y0, z1, s1, t1), vert(x1, y1, z1, s1, t0),
                vert(x0, y1, z0, s0, t0), nx, 0, nz);
    }

    /** Adds an axis-aligned box without its bottom, uv 0..1 on each face. */
    void box(float x0, float y0, float z0, float x1, float y1, float z1)
    {
        // The top face comes first, facing +y. The four walls then go around the box facing out:
        // -z, +x, +z, -x.
        quad(vert(x0, y1, z0, 0, 0), vert(x1, y1, z0, 1, 0), vert(x1, y1, z1, 1, 1),
                vert(x0, y1, z1, 0, 1), 0, 1, 0);
        wall(x0, z0, x1, z0, y0, y1, 0, -1, 0, 1, 0, 1);
        wall(x1, z0, x1, z1, y0, y1, 1, 0, 0, 1, 0, 1);
        wall(x1, z1, x0, z1, y0, y1, 0, 1, 0, 1, 0, 1);
        wall(x0, z1, x0, z0, y0, y1, -1, 0, 0, 1, 0, 1);
    }

    Mesh build()
    {
        // The copies cut each array to its used length, so the buffers carry no unused tail.
        return Mesh.Construct(Arrays.copyOf(v, nV * 3), null, Arrays.copyOf(t, nV * 2), null,
                Arrays.copyOf(f, nF));
    }
}
