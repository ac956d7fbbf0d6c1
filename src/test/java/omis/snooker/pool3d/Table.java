/*
 * Drives the game renderer headlessly: a GL10 proxy takes every call, the GLES20 shadow answers
 * glGetString, and each frame moves the Robolectric clock 100 ms before drawing. Tests build a
 * Table, rearrange the balls with layout, then play through shoot or untilPlayerTurn, which step
 * frames until the board settles. Everything reads the board the renderer currently holds, through
 * b.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;
import android.view.KeyEvent;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSystemClock;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/** pool3dRenderer driven as GLSurfaceView drives it, with a GL10 that answers nothing. */
class Table
{
    /** The driver's answer to glGetString, which Robolectric leaves null. */
    @Implements(GLES20.class)
    public static class Driver extends ShadowGLES20
    {
        @Implementation
        protected static String glGetString(int name)
        {
            return "GL_OES_vertex_buffer_object";
        }
    }

    /**
     * Answers every call with null.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (p, m, a) -> null);
    final pool3dRenderer r;

    Table(GameSelection.BoardType type, GameSelection.Opponent opponent)
    {
        // The game is chosen through static fields, which are set before the renderer exists.
        GameSelection.boardType = type;
        GameSelection.opponent = opponent;
        GameSelection.numPlayers = 2;
        r = new pool3dRenderer(RuntimeEnvironment.getApplication());
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, 800, 480);
        frames(2);
    }

    /** Drives the renderer of a game screen, as its GLSurfaceView would. */
    Table(pool3dRenderer renderer)
    {
        r = renderer;
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, 800, 480);
        frames(2);
    }

    GameBoard b()
    {
        return r.board;
    }

    void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            // At 100 ms a frame, 3000 frames are five minutes of clock, the cap the waiting loops
            // use.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            r.onDrawFrame(gl);
            // The computer's plan is done by the next frame.
            if (b() != null)
                b().JoinPlanner();
        }
    }

    /** Frames until the board waits for the local player (or the frame is over). */
    void untilPlayerTurn()
    {
        // && binds tighter than ||, so the loop stops at the local player's turn with the balls at
        // rest, or at frame end, or else after 3000 frames.
        for (int i = 0; i < 3000 && !(b().selfPlayer && b().IsAtRest() || b().State == GameBoard.GameState.eBoardOver); i++)
            frames(1);
    }

    /** The local player picks up the cue ball in hand and puts it down where it lies. */
    void place()
    {
        // Picking the striker and dropping it without a move keeps the cue ball where it lies.
        b().nPickedCoin = b().GetStrikerIndex();
        r.DropCoin(false, 0, 0);
    }

    /** The local player aims the cue at (x, y) (in the bird's eye view, the aim is on the table). */
    void aim(float x, float y)
    {
        b().birdsEyeView = true;
        b().birdsEyeViewRot = 0;
        b().cueTarget.x = x;
        b().cueTarget.y = y;
    }

    /** The local player strokes towards (x, y) with power 0..1, by the stroke key. */
    void shoot(float x, float y, float power)
    {
        GameBoard b = b();
        if (b.State == GameBoard.GameState.ePositionStriker)
            place();
        aim(x, y);
        // Power scales the cue tip offset: 0.4 gives 40 percent of maxCueTipOffset.
        b.cueTipOffset = power * b.maxCueTipOffset;
        b.bStroke = true;
        r.HandleKeyDown(KeyEvent.KEYCODE_PERIOD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
        // On return the balls have stopped or 3000 frames have passed; b was read once, before the
        // stroke.
        for (int i = 0; i < 3000 && (b.State == GameBoard.GameState.eBeginStroke
                || b.State == GameBoard.GameState.eStrokeInProgress); i++)
            frames(1);
    }

    /** Only the balls listed stay on the table, at the given x, y pairs. */
    void layout(int[] balls, float... xy)
    {
        Coin[] c = b().aCoins;
        // All balls go off first; the ball at list position i takes xy[2i] and xy[2i+1], so {0, 1}
        // with 0, 0, 0, 50 puts ball 1 at (0, 50).
        for (Coin coin : c)
            coin.SetActive(Coin.Status.Inactive);
        for (int i = 0; i < balls.length; i++)
        {
            c[balls[i]].SetActive(Coin.Status.Active);
            c[balls[i]].SetPos(xy[2 * i], xy[2 * i + 1]);
        }
    }

    float[] positions()
    {
        Coin[] c = b().aCoins;
        // Two floats per ball in array order, inactive balls included.
        float[] p = new float[2 * c.length];
        for (int i = 0; i < c.length; i++)
        {
            p[2 * i] = c[i].pos.x;
            p[2 * i + 1] = c[i].pos.y;
        }
        return p;
    }

    static void settings()
    {
        Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
        Settings.eAPSkillLevel = Settings.APSkill.AP_GOOD;
    }
}
