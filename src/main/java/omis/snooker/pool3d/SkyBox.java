/*
 * Draws the scenery box round the table and owns its textures. CreateTexture builds one 1x64
 * gradient per palette plus the environment map. Render picks the palette for Settings.eScenery,
 * refreshes clearColor from it and draws a cached mesh, rebuilt whenever groundZ changes. Render
 * borrows the Shaders model-view stack for the scenery rotation and re-uploads the matrices
 * afterwards.
 */
package omis.snooker.pool3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import omis.snooker.pool3d.Settings.Settings;

/**
 * The scenery round the table: a large box whose floor lies at groundZ, painted with a generated
 * gradient (ceiling or sky, walls or horizon, floor or ground) for Settings.eScenery, and turned
 * by Settings.sceneryRotn. Also makes the environment-light map that the ball shader adds.
 */
public class SkyBox
{
    /** Height (y) of the floor, where the table's shadow lies. */
    public static float groundZ = -128f;
    /**
     * Rewritten on each Render from the horizon colour of the current scenery; these values hold
     * only until the first Render.
     */
    public static float[] clearColor = { 0.75f, 0.68f, 0.55f };
    /** Drawn with perspectiveMatrixScene, then the depth buffer is cleared. */
    public static boolean useScenePerspective = true;
    public static int envLightsTextureID = 0;

    static final float SIZE = 2000;
    /** Top, horizon and floor colours per scenery (Office, Outdoor, any other). */
    private static final int[][] COLORS = {
        { 0xffd8d8d0, 0xffbfad8c, 0xff5a3a20 },
        { 0xff5a9af0, 0xffd0e4f8, 0xff3f7a30 },
        { 0xff202030, 0xff383848, 0xff1c1c1c } };

    /**
     * Empty until CreateTexture and again after Cleanup; Render draws nothing while it is empty.
     */
    private static int[] textureIDs = new int[0];
    private static Mesh mesh;
    private static float meshGround;

    /** Draws the box with sceneShader, whose matrices are uploaded; leaves them as found. */
    public static void Render(GL10 gl)
    {
        if (textureIDs.length == 0)
            return;
        int idx = Settings.eScenery == Settings.Scenery.Office ? 0
                : Settings.eScenery == Settings.Scenery.Outdoor ? 1 : 2;
        int[] c = COLORS[idx];
        // Unpacks the horizon colour c[1]: bits 16 to 23 are red, 8 to 15 green and 0 to 7 blue,
        // each scaled from 0..255 to 0..1.
        clearColor[0] = ((c[1] >> 16) & 0xff) / 255f;
        clearColor[1] = ((c[1] >> 8) & 0xff) / 255f;
        clearColor[2] = (c[1] & 0xff) / 255f;
        if (mesh == null || meshGround != groundZ)
            mesh = BuildMesh();

        Shaders.pushModelView();
        // Matrix.rotateM takes degrees and turns about the vertical y axis, on a pushed copy so
        // the rotation does not outlive this draw.
        Matrix.rotateM(Shaders.mvMatrix.f, 0, Settings.sceneryRotn, 0, 1, 0);
        Shaders.SetSceneMatrixUniforms();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[idx]);
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
        // Unbinding both buffers makes GL read the vertex pointers and indices from the mesh's
        // client-side buffers, even if a VBO was left bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT,
                false, 0, mesh.verticesBuf);
        GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT,
                false, 0, mesh.texCoordsBuf);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT,
                mesh.facesBuf);
        Shaders.popModelView();
        // popModelView does not upload, so the restored matrix is sent again for whatever is drawn
        // next.
        Shaders.SetSceneMatrixUniforms();
    }

    /** Makes the gradient texture of each palette and the environment-light map. */
    public static void CreateTexture(GL10 gl, Context ctx, boolean supportsCubeMap, boolean supportsVBOs)
    {
        textureIDs = new int[COLORS.length];
        for (int i = 0; i < textureIDs.length; i++)
        {
            int[] c = COLORS[i];
            int[] px = new int[64];
            for (int y = 0; y < 64; y++)
                px[y] = y < 32 ? Mix(c[0], c[1], y / 31f) : c[2];
            Bitmap bmp = Bitmap.createBitmap(px, 1, 64, Bitmap.Config.ARGB_8888);
            textureIDs[i] = Texture2D.Create(bmp, false);
            bmp.recycle();
        }
        // sphere map: dark, with a bright patch where the lamp above the table reflects
        int[] px = new int[32 * 32];
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++)
            {
                float dx = (x - 15.5f) / 16, dy = (y - 10f) / 16;
                // The patch is centred between pixels 15 and 16 on row 10, with offsets in units
                // of 16 pixels; k falls from 1 at the centre to 0 at a squared offset of 1/3,
                // about 9 pixels away.
                float k = Math.max(0, 1 - 3 * (dx * dx + dy * dy));
                px[y * 32 + x] = Mix(0xff101010, 0xffffffff, k);
            }
        Bitmap env = Bitmap.createBitmap(px, 32, 32, Bitmap.Config.ARGB_8888);
        envLightsTextureID = Texture2D.Create(env, false);
        env.recycle();
    }

    public static void Cleanup(GL10 gl)
    {
        if (textureIDs.length > 0)
            GLES20.glDeleteTextures(textureIDs.length, textureIDs, 0);
        if (envLightsTextureID != 0)
            GLES20.glDeleteTextures(1, new int[] { envLightsTextureID }, 0);
        textureIDs = new int[0];
        envLightsTextureID = 0;
    }

    private static int Mix(int a, int b, float k)
    {
        int r = 0xff000000;
        for (int s = 0; s < 24; s += 8)
            r |= Math.round(((a >> s) & 0xff) * (1 - k) + ((b >> s) & 0xff) * k) << s;
        return r;
    }

    /** The box seen from inside: walls from the floor up, v 0..0.5 top to bottom, floor v 0.75. */
    private static Mesh BuildMesh()
    {
        meshGround = groundZ;
        MeshBuilder b = new MeshBuilder();
        float s = SIZE, top = groundZ + SIZE;
        float[] x = { -s, s, s, -s }, z = { -s, -s, s, s };
        for (int i = 0; i < 4; i++)
        {
            int j = (i + 1) % 4;
            // -(a + b) points from the wall's middle toward the box centre, for example (0, 2s)
            // for the wall at z = -s.
            b.wall(x[i], z[i], x[j], z[j], groundZ, top, -(x[i] + x[j]), -(z[i] + z[j]), 0, 1, 0.02f, 0.49f);
        }
        b.quad(b.vert(-s, top, -s, 0, 0.01f), b.vert(s, top, -s, 1, 0.01f), b.vert(s, top, s, 1, 0.01f),
                b.vert(-s, top, s, 0, 0.01f), 0, -1, 0);
        b.quad(b.vert(-s, groundZ, -s, 0, 0.75f), b.vert(s, groundZ, -s, 1, 0.75f),
                b.vert(s, groundZ, s, 1, 0.75f), b.vert(-s, groundZ, s, 0, 0.75f), 0, 1, 0);
        return b.build();
    }
}
