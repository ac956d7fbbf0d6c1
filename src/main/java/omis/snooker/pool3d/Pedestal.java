/*
 * Builds a 4x4 two-shade bitmap, uploads it through Texture2D.Create and keeps the GL texture id
 * in a static field until Cleanup deletes it. Both calls issue GL commands, so they need a current
 * GL context.
 */
package omis.snooker.pool3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

/** The stand under a board: its generated wood-coloured texture. */
public class Pedestal
{
    public static int textureID = 0;

    public static void CreateTexture(GL10 gl, Context ctx)
    {
        int[] px = new int[16];
        for (int i = 0; i < 16; i++)
            px[i] = (i / 4) % 2 == 0 ? 0xff6b4423 : 0xff5a381c;
        Bitmap bmp = Bitmap.createBitmap(px, 4, 4, Bitmap.Config.ARGB_8888);
        textureID = Texture2D.Create(bmp, false);
        bmp.recycle();
    }

    public static void Cleanup(GL10 gl)
    {
        if (textureID != 0)
            GLES20.glDeleteTextures(1, new int[] { textureID }, 0);
        // Reset to 0 so that a second Cleanup deletes nothing; 0 marks that no texture exists.
        textureID = 0;
    }
}
