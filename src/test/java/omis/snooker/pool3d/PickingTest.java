/*
 * Checks that GeneratePickingRay inverts the renderer's projection. A table point is projected to
 * screen coordinates with the perspective and model-view matrices the renderer just used. The ray
 * built from those coordinates must reach the point's height at the same x and z.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameSelection.GameSelection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class PickingTest
{
    /** With the camera turned, tilted and panned, a touch where the renderer drew a table point lands on it. */
    @Test
    public void aTouchLandsOnTheTablePointDrawnUnderIt()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Local);
        // Rotation and pan increments move the camera away from its default pose before the
        // matrices are read.
        t.r.fCameraRotYIncr = 30;
        t.r.fCameraRotXIncr = -20;
        t.r.panVectorIncr.x = 25;
        t.r.panVectorIncr.y = -15;
        // Forty frames let the renderer apply the increments and write Shaders.mvMatrix and
        // MatrixF.perspectiveMatrix.
        t.frames(40);
        // ty is the base height of ball 0, so the point lies on the playing surface.
        float tx = 120, ty = t.b().aCoins[0].boardBaseY, tz = -60;
        float[] mvp = new float[16], clip = new float[4];
        Matrix.multiplyMM(mvp, 0, MatrixF.perspectiveMatrix.f, 0, Shaders.mvMatrix.f, 0);
        Matrix.multiplyMV(clip, 0, mvp, 0, new float[] { tx, ty, tz, 1 }, 0);
        Vector3f o = new Vector3f(), d = new Vector3f();
        // Dividing by clip[3] gives coordinates in -1..1, which are mapped to 800 by 480 with y
        // flipped. For example, an x of 0 gives 400 and a y of 0.5 gives 120.
        t.r.GeneratePickingRay((clip[0] / clip[3] + 1) * 400, (1 - clip[1] / clip[3]) * 240, o, d);
        // k is the ray parameter at which o + k·d reaches height ty; there x and z must match
        // within 0.05.
        float k = (ty - o.y) / d.y;
        assertEquals(tx, o.x + k * d.x, 0.05f);
        assertEquals(tz, o.z + k * d.z, 0.05f);
    }
}
