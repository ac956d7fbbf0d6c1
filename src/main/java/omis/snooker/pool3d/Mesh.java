/*
 * Copies float and short arrays into direct, native-order NIO buffers and rewinds each buffer to
 * position 0, ready for GL pointer and draw calls. Construct is the only method that fills a Mesh.
 * meshGPQA is one static quad that all its users share.
 */
package omis.snooker.pool3d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Client-side geometry in direct native-order buffers: xyz positions, uv texture coordinates and
 * an unsigned 16-bit triangle index list. Building one makes no GL call.
 */
public class Mesh
{
    public FloatBuffer verticesBuf;
    public FloatBuffer texCoordsBuf;
    /**
     * Null when Construct was given no faces, and numFaces then stays 0.
     */
    public ShortBuffer facesBuf;
    /** Number of triangles in facesBuf. */
    public int numFaces;

    /** Shared scratch quad (4 vertices in the xz plane); callers overwrite its vertices. */
    public static Mesh meshGPQA = Construct(
            new float[] { -1, 0, -1, -1, 0, 1, 1, 0, -1, 1, 0, 1 }, null,
            new float[] { 0, 0, 0, 1, 1, 0, 1, 1 }, null,
            new short[] { 0, 1, 2, 2, 1, 3 });

    /**
     * Builds a mesh from arrays, keeping the vertex order. Null arrays give null buffers. No draw
     * reads normals or colours, so they are not kept.
     */
    public static Mesh Construct(float[] vertices, float[] normals, float[] texCoords, float[] colors,
            short[] faces)
    {
        Mesh m = new Mesh();
        m.verticesBuf = FloatBuf(vertices);
        m.texCoordsBuf = FloatBuf(texCoords);
        if (faces != null)
        {
            // Two bytes per index. The buffer is direct and in native order, so GL can read the
            // memory without a copy or a byte swap.
            m.facesBuf = ByteBuffer.allocateDirect(faces.length * 2).order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            // put leaves the position at the end, so it is reset to 0 for readers to start at the
            // first index.
            m.facesBuf.put(faces).position(0);
            // Integer division drops a trailing one or two indices that do not form a whole
            // triangle.
            m.numFaces = faces.length / 3;
        }
        return m;
    }

    private static FloatBuffer FloatBuf(float[] a)
    {
        // A null array gives a null buffer, so a mesh without uvs has a null texCoordsBuf.
        if (a == null)
            return null;
        // Four bytes per float.
        FloatBuffer b = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        b.put(a).position(0);
        return b;
    }
}
