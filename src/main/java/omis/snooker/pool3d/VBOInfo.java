/*
 * Packs a Mesh's positions, texture coordinates and face indices into one direct buffer and
 * uploads it as a single GL buffer object. It records the byte offset where each part starts.
 * CreateVBOInfo reads the mesh's buffers through duplicates, so their positions are left as they
 * were, and it leaves GL_ARRAY_BUFFER unbound when done.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * One buffer object holding a mesh's positions, then its texture coordinates, then its indices,
 * so the same buffer serves as GL_ARRAY_BUFFER and GL_ELEMENT_ARRAY_BUFFER. The offsets are in
 * bytes, for glVertexAttribPointer and glDrawElements.
 */
public class VBOInfo
{
    public final int[] VBOs = new int[1];
    public int numFaces;
    /**
     * These are byte offsets of the texture coordinates and of the indices. Positions always start
     * at 0, as offV says.
     */
    private int offT, offI;

    public int offV()
    {
        return 0;
    }

    public int offT()
    {
        return offT;
    }

    public int offI()
    {
        return offI;
    }

    /** Uploads the mesh through GLES20 (gl11 may be null); null for a null mesh. */
    public static VBOInfo CreateVBOInfo(GL11 gl11, Mesh mesh)
    {
        if (mesh == null || mesh.verticesBuf == null)
            return null;
        VBOInfo info = new VBOInfo();
        // Sizes are in bytes, 4 per float and 2 per short index, over each buffer's whole
        // capacity. For example, 300 position floats and 200 texture floats give offT = 1200 and
        // offI = 2000.
        int nV = mesh.verticesBuf.capacity() * 4;
        int nT = mesh.texCoordsBuf == null ? 0 : mesh.texCoordsBuf.capacity() * 4;
        int nI = mesh.facesBuf == null ? 0 : mesh.facesBuf.capacity() * 2;
        info.offT = nV;
        info.offI = nV + nT;
        info.numFaces = mesh.numFaces;
        // Native byte order is used because GL reads these bytes as the platform's floats and
        // shorts.
        ByteBuffer all = ByteBuffer.allocateDirect(nV + nT + nI).order(ByteOrder.nativeOrder());
        // A duplicate shares the data but has its own position, so rewinding it leaves the mesh's
        // buffer where it was.
        FloatBuffer v = mesh.verticesBuf.duplicate();
        v.position(0);
        // The float view starts at the byte buffer's position, 0 here, so the positions land at
        // byte 0.
        all.asFloatBuffer().put(v);
        if (nT > 0)
        {
            FloatBuffer t = mesh.texCoordsBuf.duplicate();
            t.position(0);
            all.position(info.offT);
            // slice starts at offT but resets the byte order to big-endian, hence the second order
            // call before the float view.
            all.slice().order(ByteOrder.nativeOrder()).asFloatBuffer().put(t);
        }
        if (nI > 0)
        {
            ShortBuffer i = mesh.facesBuf.duplicate();
            i.position(0);
            all.position(info.offI);
            all.slice().order(ByteOrder.nativeOrder()).asShortBuffer().put(i);
        }
        // Rewinding makes glBufferData upload from the start; all.capacity() is the full packed
        // size.
        all.position(0);
        GLES20.glGenBuffers(1, info.VBOs, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, info.VBOs[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, all.capacity(), all, GLES20.GL_STATIC_DRAW);
        // Unbinding leaves GL_ARRAY_BUFFER free for the next upload or draw.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return info;
    }
}
