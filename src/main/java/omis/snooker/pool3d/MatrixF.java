/*
 * Wraps a 16-float array and delegates most work to android.opengl.Matrix at offset 0. It also
 * provides three shared projection matrices, which callers fill through ortho and perspective.
 * multiplyMM is written out by hand and goes through a temporary, so its result may be the same
 * array as either input.
 */
package omis.snooker.pool3d;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrix, laid out as android.opengl.Matrix. The static helpers take no offset
 * and work in place like their Matrix counterparts (m = m * T).
 */
public class MatrixF
{
    /**
     * Starts as the identity. The field is final, so holders share one array and only its contents
     * change.
     */
    public final float[] f = new float[16];

    /** HUD projection in pixels, y up. */
    public static MatrixF orthoMatrix = new MatrixF();
    /** Board projection. */
    public static MatrixF perspectiveMatrix = new MatrixF();
    /** Sky box projection. */
    public static MatrixF perspectiveMatrixScene = new MatrixF();

    public MatrixF()
    {
        Matrix.setIdentityM(f, 0);
    }

    public static void ortho(float l, float r, float b, float t, float n, float far, MatrixF out)
    {
        Matrix.orthoM(out.f, 0, l, r, b, t, n, far);
    }

    /**
     * Frustum whose near-plane half-width is near*tan(fovDeg) and half-height that over aspect,
     * the mapping that the renderer's picking inverts (size = zNear*tan(fov)).
     */
    public static void perspective(float fovDeg, float aspect, float near, float far, MatrixF out)
    {
        // The tangent is of the full fovDeg, so it acts as a half-angle. Example: fovDeg 45 and
        // near 1 give w = 1, and aspect 2 then gives a top and bottom of ±0.5.
        float w = near * (float) Math.tan(fovDeg * Math.PI / 180);
        Matrix.frustumM(out.f, 0, -w, w, -w / aspect, w / aspect, near, far);
    }

    public static void setIdentityM(float[] m)
    {
        Matrix.setIdentityM(m, 0);
    }

    /** result = lhs * rhs; result may be lhs or rhs. */
    public static void multiplyMM(float[] result, float[] lhs, float[] rhs)
    {
        // The product is built in a temporary first, so writing the result cannot change lhs or
        // rhs entries that are still to be read when they share an array.
        float[] tmp = new float[16];
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
            {
                float s = 0;
                for (int k = 0; k < 4; k++)
                    s += lhs[k * 4 + r] * rhs[c * 4 + k];
                tmp[c * 4 + r] = s;
            }
        System.arraycopy(tmp, 0, result, 0, 16);
    }

    public static void translateM(float[] m, float x, float y, float z)
    {
        Matrix.translateM(m, 0, x, y, z);
    }

    public static void scaleM(float[] m, float sx, float sy, float sz)
    {
        Matrix.scaleM(m, 0, sx, sy, sz);
    }
}
