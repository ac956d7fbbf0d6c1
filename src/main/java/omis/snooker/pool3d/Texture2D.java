/*
 * Turns Android drawables or bitmaps into GLES 2.0 textures. Decode reads a resource at its stored
 * pixel size, and Rgba repacks the pixels into the byte order GL reads. Create and
 * ReplaceSubTexture then upload them. Every GL call here must run on the thread owning the GL
 * context, and each upload leaves its texture bound to GL_TEXTURE_2D. Decoded bitmaps are recycled
 * once their pixels are uploaded.
 */
package omis.snooker.pool3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/** 2D textures made from drawable bitmaps or from generated bitmaps. */
public class Texture2D
{
    public static boolean CreateTexture(GL10 gl, Context ctx, int resId, int[] texIds, int idx)
    {
        // Mode 0 uploads without mip-maps.
        return CreateTexture(gl, ctx, resId, texIds, idx, 0);
    }

    /**
     * Decodes the drawable and uploads it into a new texture whose name goes to texIds[idx].
     * Mode 2 builds mip-maps (for a power-of-two bitmap such as dmarker_mm); other modes filter
     * linearly without them.
     */
    public static boolean CreateTexture(GL10 gl, Context ctx, int resId, int[] texIds, int idx, int mode)
    {
        Bitmap bmp = Decode(ctx, resId);
        if (bmp == null)
            return false;
        texIds[idx] = Create(bmp, mode == 2);
        // The pixels are already copied into GL, so the bitmap's memory is released at once.
        bmp.recycle();
        return texIds[idx] != 0;
    }

    /**
     * Pastes the w x h region at (srcX, srcY) of the drawable into the existing texture texIds[idx]
     * at (dstX, dstY); the region is cut to the bitmap's size.
     */
    public static boolean ReplaceSubTexture(Context ctx, int resId, int[] texIds, int idx, int srcX, int srcY,
            int w, int h, int dstX, int dstY)
    {
        // Name 0 means no texture was made, so nothing is decoded.
        if (texIds[idx] == 0)
            return false;
        Bitmap bmp = Decode(ctx, resId);
        if (bmp == null)
            return false;
        // For example, a 64 x 64 region at (32, 0) of an 80-pixel-wide bitmap is cut to 48 x 64.
        w = Math.min(w, bmp.getWidth() - srcX);
        h = Math.min(h, bmp.getHeight() - srcY);
        if (w > 0 && h > 0)
        {
            // glTexSubImage2D writes into whichever texture is bound, so the bind must come first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIds[idx]);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, dstX, dstY, w, h, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, Rgba(bmp, srcX, srcY, w, h));
        }
        bmp.recycle();
        // The result is also false when the region lies wholly outside the bitmap.
        return w > 0 && h > 0;
    }

    /** Uploads a bitmap into a new clamped, linearly filtered texture and returns its name. */
    static int Create(Bitmap bmp, boolean mipmap)
    {
        int w = bmp.getWidth(), h = bmp.getHeight();
        // ES 2.0 mip-maps only power-of-two textures
        mipmap = mipmap && (w & (w - 1)) == 0 && (h & (h - 1)) == 0;
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // Without mip-maps the minification filter must not need them, or GL treats the texture as
        // incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // ES 2.0 also requires clamp-to-edge wrapping for non-power-of-two textures.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, Rgba(bmp, 0, 0, w, h));
        // Mip-maps are generated from level 0, so this must follow the upload.
        if (mipmap)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        return id[0];
    }

    private static Bitmap Decode(Context ctx, int resId)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Without scaling the drawable keeps its pixel size rather than being resized to the
        // screen density, so region coordinates match the image file.
        opts.inScaled = false;
        return BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
    }

    /** The region's pixels as RGBA bytes, rows from the top, as glTexImage2D takes them. */
    private static ByteBuffer Rgba(Bitmap bmp, int x, int y, int w, int h)
    {
        int[] px = new int[w * h];
        // getPixels fills px with packed ARGB ints, row by row from the top, with stride w.
        bmp.getPixels(px, 0, w, x, y, w, h);
        // The buffer is direct because GL reads it outside the Java heap.
        ByteBuffer b = ByteBuffer.allocateDirect(w * h * 4);
        for (int c : px)
            b.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        // Rewinding makes GL read from the first byte.
        b.position(0);
        return b;
    }
}
