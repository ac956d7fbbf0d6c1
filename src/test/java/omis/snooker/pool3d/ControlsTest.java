/*
 * Feeds the renderer synthetic touch and key events the way a player would produce them. Time
 * comes from Robolectric's shadow clock, which the tests advance by hand. screen() turns a table
 * point into a pixel using the current GL matrices, so the camera must settle before touches are
 * aimed. The tests cover ball-in-hand placement, the aim and power bars, spin and tilt, undo, redo
 * and replay, key bindings, Back, called shots in 10-ball, the D-pad and the hint. Most begin from
 * afterBreak(), with the cue ball already in play.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/** A player's touches and keys, as the renderer gets them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class ControlsTest
{
    /**
     * Kept from the last ACTION_DOWN so every event of one gesture carries the same down time.
     */
    private long downTime;

    private void touch(Table t, int action, float x, float y)
    {
        // Under Robolectric this reads the shadow clock, so event times move only as drag()
        // advances it.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        // The renderer handles the event before it is recycled on the next line.
        t.r.onTouchEvent(e);
        e.recycle();
    }

    /** A finger put down at (x, y), moved n times by (dx, dy), 16 ms apart, and lifted. */
    private void drag(Table t, float x, float y, float dx, float dy, int n)
    {
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= n; i++)
        {
            // Each move is 16 ms later than the one before, so the renderer sees time pass between
            // samples.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            touch(t, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy);
        }
        touch(t, MotionEvent.ACTION_UP, x + n * dx, y + n * dy);
    }

    private void tap(Table t, int control)
    {
        RectF r = t.b().hudRect[control];
        // With n = 0 this is a down and an up at the same point and no move.
        drag(t, r.centerX(), r.centerY(), 0, 0, 0);
    }

    private static void key(Table t, int keyCode)
    {
        t.r.HandleKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // One frame lets the key's effect be applied before the caller checks it.
        t.frames(1);
    }

    /** The pixel where the table point (x, y), at the height of the balls' base, is drawn. */
    private static float[] screen(Table t, float x, float y)
    {
        float[] mvp = new float[16], c = new float[4];
        // mvp = projection times model-view; the table's (x, y) become world x and z, at height 4.
        Matrix.multiplyMM(mvp, 0, MatrixF.perspectiveMatrix.f, 0, Shaders.mvMatrix.f, 0);
        Matrix.multiplyMV(c, 0, mvp, 0, new float[] { x, 4, y, 1 }, 0);
        // Divides by w and maps normalized coordinates to pixels, flipping y: (0, 0) lands in the
        // middle of the view and x = 1 at its right edge.
        return new float[] { (c[0] / c[3] + 1) * t.r.clientWidth / 2, (1 - c[1] / c[3]) * t.r.clientHeight / 2 };
    }

    /** A game of two local players past a quiet break (the rack is random), the cue ball in play. */
    private static Table afterBreak()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Self);
        // The cue ball at (-100, 0) is shot toward ball 3 at (0, 60).
        t.layout(new int[] { 0, 3, 8 }, -100, 0, 0, 60, 100, -60);
        t.shoot(0, 60, 0.2f);
        t.untilPlayerTurn();
        // A scratch on that stroke leaves ball in hand, which is placed so the cue ball is always
        // on the table when this returns.
        if (t.b().State == GameState.ePositionStriker)
            t.place();
        return t;
    }

    @Test
    public void afterAScratchTheCueBallIsPlacedAimedAndShotWithTheButton()
    {
        // A static setting, set back to Swipe at the end of the test.
        Settings.eShootOption = Settings.ShootOptions.ShootButton;
        Table t = afterBreak();
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        b.tableOpen = 1;
        t.layout(new int[] { 0, 3, 8, 12 }, 0, 50, 100, -50, -100, -50, 150, 60);
        // Aimed at (0, 100), where no ball lies, so nothing is hit and the next turn starts with
        // ball in hand.
        t.shoot(0, 100, 0.4f);
        t.untilPlayerTurn();
        assertEquals(GameState.ePositionStriker, b.State);

        // Bird's eye view (key B), then the cue ball is dragged to its spot.
        b.birdsEyeView = false;
        key(t, KeyEvent.KEYCODE_B);
        t.frames(150);
        float[] from = screen(t, b.aCoins[0].pos.x, b.aCoins[0].pos.y), to = screen(t, -60, -20);
        // Ten equal steps from the cue ball's pixel to the pixel of (-60, -20).
        drag(t, from[0], from[1], (to[0] - from[0]) / 10, (to[1] - from[1]) / 10, 10);
        assertEquals(GameState.eShootStriker, b.State);
        assertEquals(-60, b.aCoins[0].pos.x, 2);
        assertEquals(-20, b.aCoins[0].pos.y, 2);

        // A drag along the aiming bar turns the aim; the power bar sets the power.
        Vector2f d0 = new Vector2f(), d = new Vector2f();
        b.GetSelfStrikeDir(b.aCoins[0], d0);
        RectF aim = b.hudRect[GameBoard.HUD_AIM], power = b.hudRect[GameBoard.HUD_POWER];
        drag(t, aim.centerX(), aim.centerY(), 8, 0, 6);
        // A tap 60% of the way up from the bar's bottom should set the power to 0.6 of
        // maxCueTipOffset.
        drag(t, power.centerX(), power.bottom - 0.6f * power.height(), 0, 0, 0);
        b.GetSelfStrikeDir(b.aCoins[0], d);
        // A dot product below cos 5° means the aim turned by more than 5 degrees.
        assertTrue(d.Dot(d0) < Math.cos(Math.toRadians(5)));
        assertEquals(0.6f * b.maxCueTipOffset, b.cueTipOffset, 0.5f);
        assertTrue(b.HudVisible(GameBoard.HUD_SHOOT));

        t.frames(1);
        tap(t, GameBoard.HUD_SHOOT);
        // Read before the stroke starts, because the expected speed below depends on it.
        float offset = b.cueTipOffset;
        // Draws frames 17 ms apart until the stroke leaves its beginning state and the cue ball
        // has its velocity.
        while (b.State == GameState.eBeginStroke)
        {
            ShadowSystemClock.advanceBy(Duration.ofMillis(17));
            t.r.onDrawFrame(t.gl);
        }
        Vector2f v = b.aCoins[0].vel;
        // The cosine between velocity and aim must be 1, so the ball leaves exactly along the aim.
        assertEquals(1, v.Dot(d) / v.Length(), 1e-3);
        // the impulse of PoolRegular8Ball for a stroke through the centre, after the break
        assertEquals(0.11f * 2 * b.maxCuePower * offset / 1.33333f, v.Length(), 0.03f * v.Length());
        Settings.eShootOption = Settings.ShootOptions.Swipe;
    }

    /** Where the cue ball comes to rest (x) after a stroke along +x into ball 3 straight ahead. */
    private static float run(Table t)
    {
        GameBoard b = t.b();
        t.aim(100, 0);
        // Power fixed at 0.3 of the maximum so each run differs only in spin and tilt.
        b.cueTipOffset = 0.3f * b.maxCueTipOffset;
        b.bStroke = true;
        float x = 0;
        // The period key starts the stroke; the cue ball's x is sampled every frame until the
        // stroke ends, and the last sample is returned.
        for (key(t, KeyEvent.KEYCODE_PERIOD); b.State == GameState.eBeginStroke || b.State == GameState.eStrokeInProgress; t.frames(1))
            x = b.aCoins[0].pos.x;
        return x;
    }

    @Test
    public void spinAndTiltSetInTheirDisplaysChangeHowTheCueBallRunsOn()
    {
        Table t = afterBreak();
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        b.tableOpen = 1;
        t.layout(new int[] { 0, 3, 8 }, -80, 0, -40, 0, -150, 70);
        // Struck through the centre it follows ball 3 (met with its centre at -40 - 2R = -50).
        float plain = run(t);
        // Ball 3 is met at -50, so ending past -48 means the cue ball followed it at least 2
        // further.
        assertTrue(plain > -48);

        // Back spin: the spin display's drag mode, a drag down, then the display is left.
        key(t, KeyEvent.KEYCODE_X);
        tap(t, GameBoard.HUD_SPIN);
        assertEquals(GameBoard.DisplayMode.CUESPIN, b.displayMode);
        // A 40-pixel drag down in ten steps inside the spin display gives back spin.
        drag(t, 400, 200, 0, 4, 10);
        tap(t, GameBoard.HUD_SPIN);
        assertEquals(GameBoard.DisplayMode.NORMAL, b.displayMode);
        assertTrue(b.cueTipB < -0.5f * PoolBall.radius);
        // Ending short of -51 means the cue ball drew back from the contact point at -50.
        assertTrue(run(t) < -51);

        // The cue raised in the tilt display (the spin back to the centre with the undo)
        key(t, KeyEvent.KEYCODE_X);
        tap(t, GameBoard.HUD_TILT);
        // A 64-pixel drag upward raises the cue in the tilt display.
        drag(t, 400, 300, 0, -8, 8);
        tap(t, GameBoard.HUD_TILT);
        assertTrue(b.fCueTilt > 10);
        assertTrue(run(t) < plain - 5);
    }

    /** Frames until the board rests again; true if ball 3 dropped on the way. */
    private static boolean replayed(Table t)
    {
        boolean potted = false;
        // At most 1000 frames; i == 0 forces one frame even if the board is at rest before the
        // replay starts.
        for (int i = 0; i < 1000 && (i == 0 || !t.b().IsAtRest()); i++)
        {
            t.frames(1);
            // Checked every frame and or-ed in, because ball 3 only needs to be InPocket at some
            // frame.
            potted |= t.b().aCoins[3].eActive == Coin.Status.InPocket;
        }
        return potted;
    }

    @Test
    public void undoPutsTheBallsBackRedoAndReplayPlayTheStrokeAgain()
    {
        Table t = afterBreak();
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        b.tableOpen = 0;
        // Cue ball at (0, 0) straight below ball 3 at (0, 50); the stroke pots the 3 and sets
        // tableOpen from the shooter.
        t.layout(new int[] { 0, 3, 8, 12 }, 0, 0, 0, 50, -100, -50, 100, -50);
        float[] before = t.positions();
        int player = b.nCurPlayer;
        t.shoot(0, 50, 0.4f);
        float[] after = t.positions();
        assertEquals(Coin.Status.Inactive, b.aCoins[3].eActive);
        assertEquals(1 + player, b.tableOpen);

        key(t, KeyEvent.KEYCODE_X);
        // Undo must give back the exact positions as well as ball 3, tableOpen, the player and the
        // state.
        assertArrayEquals(before, t.positions(), 0);
        assertEquals(Coin.Status.Active, b.aCoins[3].eActive);
        assertEquals(0, b.tableOpen);
        assertEquals(player, b.nCurPlayer);
        assertEquals(GameState.eShootStriker, b.State);

        // Redo and replay from the tools panel: the stroke runs again and the game goes on after it.
        tap(t, GameBoard.HUD_TOOLS);
        t.frames(1);
        // Tool slot 2 redoes the undone stroke, which is played out frame by frame.
        tap(t, GameBoard.HUD_TOOL0 + 2);
        assertTrue(replayed(t));
        assertArrayEquals(after, t.positions(), 0);
        assertEquals(1 + player, b.tableOpen);
        // Tool slot 3 replays: the balls first go back to before the stroke, then it runs again to
        // the same result.
        tap(t, GameBoard.HUD_TOOL0 + 3);
        t.frames(1);
        assertArrayEquals(before, t.positions(), 0);
        assertTrue(replayed(t));
        assertArrayEquals(after, t.positions(), 0);
        assertEquals(player, b.nCurPlayer);
        assertEquals(GameState.eShootStriker, b.State);
    }

    @Test
    public void theKeysChangeWhatTheyName()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Self);
        PoolRegular8Ball b = (PoolRegular8Ball) t.b();
        // A one-element array, because the anonymous handler can only capture effectively final
        // locals.
        int[] shown = { 0 };
        t.r.setAlertHandler(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message m)
            {
                shown[0] = m.what;
            }
        });
        key(t, KeyEvent.KEYCODE_N);
        // Runs the main looper so the message posted by the N key reaches the handler before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, shown[0]);

        int border = b.borderTexResID;
        Settings.BallTexture balls = Settings.ePoolBallTexture;
        Settings.Scenery scenery = Settings.eScenery;
        // Taken together, the three keys must change the border texture, the ball texture and the
        // scenery.
        key(t, KeyEvent.KEYCODE_COMMA);
        key(t, KeyEvent.KEYCODE_1);
        key(t, KeyEvent.KEYCODE_S);
        assertNotEquals(border, b.borderTexResID);
        assertNotEquals(balls, Settings.ePoolBallTexture);
        assertNotEquals(scenery, Settings.eScenery);

        // The cue has no key: the tools panel's button.
        Settings.CueTexture cue = Settings.eCueTexture;
        tap(t, GameBoard.HUD_TOOLS);
        t.frames(1);
        // Tool slot 9 changes the cue texture.
        tap(t, GameBoard.HUD_TOOL0 + 9);
        t.frames(1);
        assertNotEquals(cue, Settings.eCueTexture);

        key(t, KeyEvent.KEYCODE_M);
        assertTrue(b.slowMotion);

        boolean birdsEye = b.birdsEyeView;
        float yaw = t.r.fCameraRotY;
        key(t, KeyEvent.KEYCODE_B);
        assertNotEquals(birdsEye, b.birdsEyeView);
        // The bird's-eye rotation starts from the camera yaw at the moment of the switch.
        assertEquals(yaw, b.birdsEyeViewRot, 0);
    }

    private static boolean back(Table t)
    {
        // Returns whether the renderer took the Back key; a frame is drawn after it so its effect
        // shows.
        boolean taken = t.r.HandleKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        t.frames(1);
        return taken;
    }

    @Test
    public void backLeavesATurnWithoutBallInHandAndTakesUpABallInHand()
    {
        Table t = afterBreak();
        GameBoard b = t.b();
        // The 3 off the foot cushion: a legal stroke, the turn passes without a foul.
        t.layout(new int[] { 0, 3, 8 }, 0, 0, 60, 0, -100, 60);
        int player = b.nCurPlayer;
        t.shoot(60, 0, 0.3f);
        t.untilPlayerTurn();
        assertNotEquals(player, b.nCurPlayer);
        float[] at = t.positions();
        // With no ball in hand, Back is not taken and nothing on the board changes.
        assertFalse(back(t));
        assertEquals(GameState.eShootStriker, b.State);
        assertArrayEquals(at, t.positions(), 0);

        // A miss is a foul: the next player puts the ball in hand down and Back takes it up again.
        t.layout(new int[] { 0, 3, 8 }, 0, 0, 60, 0, -100, 60);
        // Aimed at (0, -100), away from both balls: a miss and a foul.
        t.shoot(0, -100, 0.3f);
        t.untilPlayerTurn();
        t.place();
        assertEquals(GameState.eShootStriker, b.State);
        // After ball in hand has been placed, Back is taken and the cue ball goes back into hand.
        assertTrue(back(t));
        assertEquals(GameState.ePositionStriker, b.State);
    }

    @Test
    public void in10BallATapOnABallOrAPocketNearTheCueBallCallsIt()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.Pool10Ball, GameSelection.Opponent.Self);
        PoolRegular10Ball b = (PoolRegular10Ball) t.b();
        t.place();
        // The 1 lies 50 from the cue ball and side pocket 0 72 from it, both in the cue's old grab zone.
        t.layout(new int[] { 0, 1, 10 }, 30, 40, 30, -10, 150, -60);
        b.SetNextCameraTarget();
        b.ChooseDisplayView();
        // The camera target and view are chosen and 100 frames drawn, so screen() reads settled
        // matrices.
        t.frames(100);
        float[] ball = screen(t, 30, -10), pocket = screen(t, b.pockets[0].x, b.pockets[0].y), cue = screen(t, 30, 40);
        // Zero-length drags are taps: first on the 1, then on pocket 0.
        drag(t, ball[0], ball[1], 0, 0, 0);
        drag(t, pocket[0], pocket[1], 0, 0, 0);
        assertEquals(1, b.calledBall);
        assertEquals(0, b.calledPocket);
        // A touch on the cue ball takes hold of the cue.
        touch(t, MotionEvent.ACTION_DOWN, cue[0], cue[1]);
        assertTrue(b.cuePicked);
    }

    @Test
    public void theDPadSlidesTheCarromStrikerAlongThePlayersLine()
    {
        Table.settings();
        Table t = new Table(GameSelection.BoardType.SquareCarrom, GameSelection.Opponent.Self);
        GameBoard b = t.b();
        Vector2f at = new Vector2f(b.aCoins[0].pos);
        for (int i = 0; i < 4; i++)
            key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Four presses moved the striker 8 in x, 2 per press, and left y exactly as it was.
        assertEquals(at.x + 8, b.aCoins[0].pos.x, 1e-3);
        assertEquals(at.y, b.aCoins[0].pos.y, 0);
        key(t, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(GameState.eShootStriker, b.State);
    }

    @Test
    public void theHintShowsTheComputersStrokeAndASecondPressGoesBackToPlay()
    {
        Table t = afterBreak();
        GameBoard b = t.b();
        float[] at = t.positions();
        key(t, KeyEvent.KEYCODE_H);
        t.frames(1);
        assertEquals(GameState.eAutoPlayDisplayPoints, b.State);
        // The computer's stroke is shown as at least two trajectory lines, while no ball has
        // moved.
        assertTrue(b.BuildTrajectoryLines() >= 2);
        assertArrayEquals(at, t.positions(), 0);

        // The tools panel's hint button
        tap(t, GameBoard.HUD_TOOLS);
        t.frames(1);
        // Tool slot 10 presses the hint a second time, which returns to play and clears the
        // displayed points.
        tap(t, GameBoard.HUD_TOOL0 + 10);
        t.frames(1);
        assertEquals(GameState.eShootStriker, b.State);
        assertEquals(0, b.autoPlayPointCount);
    }
}
