/*
 * Holds everything the balls share: static physics constants set by InitStatics, a unit-sphere
 * mesh built once when the class loads, and the GL buffer object for that mesh. InitVBOs replaces
 * the buffer and UninitVBOs frees it. The per-instance overrides only hand these statics to Coin,
 * so every ball has the same radius, mesh and buffer.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL11;

/**
 * A pool or carom ball. Table units: the 8-ball table is 400 x 200 between the cushions; time
 * units: one physics step of GameBoard (1/60 s of play), so speeds are table units per step.
 */
public class PoolBall extends Coin
{
    static float radius;
    static float dee2;              // squared distance of two ball centres in contact
    static float friction;          // rolling deceleration, units per step per step
    static float slipFric;          // sliding deceleration of the contact point
    static float mass, cuemass;

    /**
     * Static initialisers run in textual order, so this mesh is built before the static block
     * below. It reads none of the constants that block sets.
     */
    static Mesh mesh = CreateSphereMesh(12, 18);
    static VBOInfo vboInfo = null;

    static
    {
        // Runs when the class loads, so radius and the other constants are set before the first
        // PoolBall constructor reads radius.
        InitStatics(false);
    }

    PoolBall(Coin.Type type)
    {
        super(type);
        // The ball's centre rests one radius above the bed.
        centerOffset = radius;
        textureIdx = 0;
    }

    /**
     * The same values serve local and network play, so both peers of a network game simulate
     * alike.
     */
    static void InitStatics(boolean networkPlay)
    {
        radius = 5.0f;
        // (2r)^2, the squared contact distance: with r = 5, touching centres are 10 apart and dee2
        // = 100. This lets contact tests compare squared distances without a square root.
        dee2 = 4 * radius * radius;
        friction = 0.08f;
        slipFric = 0.2f;
        mass = 1.0f;
        cuemass = 1.0f;
    }

    /** The ball's buffer object (made through GLES20, so gl11 may be null); an older one goes. */
    static void InitVBOs(GL11 gl11)
    {
        // Freeing first means a repeated call never leaves an old buffer allocated.
        UninitVBOs(gl11);
        vboInfo = VBOInfo.CreateVBOInfo(gl11, mesh);
    }

    static void UninitVBOs(GL11 gl11)
    {
        if (vboInfo != null)
            GLES20.glDeleteBuffers(1, vboInfo.VBOs, 0);
        vboInfo = null;
    }

    @Override
    float GetRadius()
    {
        return radius;
    }

    @Override
    Mesh GetMesh()
    {
        return mesh;
    }

    @Override
    VBOInfo GetVBOInfo()
    {
        return vboInfo;
    }

    /** A unit sphere of rings x sectors quads; the ball shader takes normal and texture from it. */
    private static Mesh CreateSphereMesh(int rings, int sectors)
    {
        // (rings+1) x (sectors+1) points. Column s = sectors repeats s = 0 at the seam, and each
        // pole ring repeats one point sectors+1 times, so every quad has its own four corners.
        float[] v = new float[(rings + 1) * (sectors + 1) * 3];
        int k = 0;
        for (int r = 0; r <= rings; r++)
        {
            double phi = Math.PI * r / rings;
            for (int s = 0; s <= sectors; s++)
            {
                double theta = 2 * Math.PI * s / sectors;
                // phi is measured from +y, so r = 0 is the top pole (0,1,0) and r = rings is the
                // bottom pole. theta goes round the y axis.
                v[k++] = (float) (Math.sin(phi) * Math.cos(theta));
                v[k++] = (float) Math.cos(phi);
                v[k++] = (float) (-Math.sin(phi) * Math.sin(theta));
            }
        }
        // Two triangles per quad, six indices each: 12 x 18 gives 216 quads and 1296 indices over
        // 13 x 19 = 247 vertices.
        short[] f = new short[rings * sectors * 6];
        k = 0;
        for (int r = 0; r < rings; r++)
        {
            for (int s = 0; s < sectors; s++)
            {
                // a is the quad's corner on ring r, and b is the same sector on ring r+1, one row
                // of sectors+1 points further on.
                short a = (short) (r * (sectors + 1) + s), b = (short) (a + sectors + 1);
                f[k++] = a; f[k++] = b; f[k++] = (short) (a + 1);
                f[k++] = (short) (a + 1); f[k++] = b; f[k++] = (short) (b + 1);
            }
        }
        return Mesh.Construct(v, null, null, null, f);
    }
}
