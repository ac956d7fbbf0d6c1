package omis.snooker.pool3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;

/**
 * A table point drawn through MatrixF.perspective and the camera model-view must be found again
 * by the renderer's picking, which unprojects with near-plane half-width zNear*tan(fov).
 */
public class PickingTest
{
    @Test
    public void pickRayThroughDrawnPointHitsIt()
    {
        final int w = 1600, h = 900;
        final float fov = 15, zNear = 5, tx = 120, ty = 4, tz = -60;
        // model-view as updateViewMatrix builds it: view, to at, yaw, back with a pan
        float[] mv = Shaders.mvMatrix.f;
        MatrixF.setIdentityM(mv);
        float[] view = new float[16];
        Matrix.setLookAtM(view, 0, 150, 500, 700, 0, 0, 0, 0, 1, 0);
        MatrixF.multiplyMM(mv, mv, view);
        assertArrayEquals(view, mv, 0);
        MatrixF.translateM(mv, 10, 0, 5);
        Matrix.rotateM(mv, 0, 30, 0, 1, 0);
        MatrixF.translateM(mv, -10 + 25, 0, -5 - 15);
        MatrixF.perspective(fov, (float) w / h, zNear, 4000, MatrixF.perspectiveMatrix);
        float[] mvp = new float[16], clip = new float[4];
        MatrixF.multiplyMM(mvp, MatrixF.perspectiveMatrix.f, mv);
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[] { tx, ty, tz, 1 }, 0);
        float px = (clip[0] / clip[3] + 1) * w / 2, py = (1 - clip[1] / clip[3]) * h / 2;

        // pool3dRenderer.GeneratePickingRay's mapping of the touched pixel
        float size = zNear * Utils.tanf(fov * 3.1415927f / 180), aspect = (float) w / h;
        float normY = (h - py - h / 2) / (h / 2), normX = (px - w / 2) / (w / 2);
        float[] inv = new float[16], o = new float[4], d = new float[4];
        Matrix.invertM(inv, 0, mv, 0);
        Matrix.multiplyMV(o, 0, inv, 0, new float[] { 0, 0, 0, 1 }, 0);
        Matrix.multiplyMV(d, 0, inv, 0, new float[] { size * normX, size * normY / aspect, -zNear, 0 }, 0);
        float t = (ty - o[1]) / d[1];
        assertEquals(tx, o[0] + t * d[0], 0.05f);
        assertEquals(tz, o[2] + t * d[2], 0.05f);
    }
}
