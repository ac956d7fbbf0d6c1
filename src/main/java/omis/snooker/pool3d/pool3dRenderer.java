package omis.snooker.pool3d;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;
import omis.snooker.pool3d.Settings.Settings;

public class pool3dRenderer implements GLSurfaceView.Renderer {

    /** Time of the previous touch move sample */
    private long prevTS;

    private boolean restartCurrentGame = false;

    long ticks = SystemClock.elapsedRealtime();

    // Maximum number of velocity samples kept for averaging.
    private final int MAX_SAMPLES = 20;

    /**
     * A ring buffer of recent swipe velocities for one axis; aveVel is their running mean.
     */
    class VelocityBuffer {
        float[] instVel = new float[MAX_SAMPLES];
        float aveVel;
        int sampleIdx;
        int samples;

        VelocityBuffer() { ClearVel(); }

        void ClearVel() {
            this.aveVel = 0;
            this.sampleIdx = -1;
            this.samples = 0;
        }

        /**
         * Adds one swipe velocity sample and keeps aveVel as the mean of the last MAX_SAMPLES
         * samples. The first sample after ClearVel is stored as 0. The caller measures that
         * event's velocity against the location and timestamp left over from the previous gesture,
         * and ACTION_DOWN clears both buffers, so that stale value never counts. A change of sign
         * clears the history, but the new sample itself is then kept. A zero sample never counts
         * as a change of direction, since the product is 0.
         */
        void AddSample(float vel) {
            // Scale the swipes by the touch sensitivity setting
            vel *= Settings.touchSensitivity;

            if (this.sampleIdx < 0) {
                vel = 0;
            } else if (this.instVel[this.sampleIdx]*vel < 0) {
                // discard historical samples whenever we switch directions
                ClearVel();
            }
            if (this.samples < MAX_SAMPLES) {
                this.sampleIdx++;
                this.instVel[this.sampleIdx] = vel;
                // Incremental mean while the window fills. With aveVel 10 over 2 samples and vel
                // 16, the new mean is (10*2+16)/3 = 12.
                this.aveVel = (this.aveVel * this.samples + vel) / (this.samples+1);
                this.samples++;
            } else {
                // Once the window is full, sampleIdx advances onto the oldest slot, so that value
                // is taken out of the sum before it is overwritten. With 20 samples, mean 5, an
                // oldest value of 2 and vel 8, the mean becomes (100-2+8)/20 = 5.3.
                if (++this.sampleIdx >= MAX_SAMPLES) this.sampleIdx = 0;
                this.aveVel = (this.aveVel*this.samples-this.instVel[this.sampleIdx]+vel)/this.samples;
                this.instVel[this.sampleIdx] = vel;
            }
        }
    }

    private VelocityBuffer velBufX = new VelocityBuffer();
    private VelocityBuffer velBufY = new VelocityBuffer();

    private PointF prevLoc = new PointF(); // previous location

    private Context mContext;

    float lastTouchDistance = 0;
    Vector2f lastMultiTouchMidPoint = new Vector2f();

    Vector2f lastThreeTouchMidPoint = new Vector2f();

    // reflection to check for multi-touch support
    Method method_getPointerCount = null;
    Method method_getX = null;
    Method method_getY = null;
    boolean supportsMultiTouch = false;
    /**
     * Holds -999 until reflection reads the real constant.
     */
    int ACTION_POINTER_DOWN = -999;
    boolean twoPointerTouch = false;
    boolean threePointerTouch = false;
    Object[] emptyArgs = new Object[] { };

    // Used when determining whether to use environment mapping or spherical texture coords
    float lookAtAng = 0;

    // pitchAxis (local X axis) used in texture gen calculations
    float cubeMapPitchAxis[] = new float[4];

    public Thread myThread = null;

    /** GL capabilities detected when the surface is created */
    boolean supportsCubeMap = false;
    boolean supportsReflectionMapGen = false;
    boolean supportsVBOs = false;
    int maxTexUnits = 0;

    /** Camera Parameters */
    float fCameraRotX = 0;
    float fCameraRotXIncr = 0.01f;
    float fCameraRotY = 0;
    float fCameraRotYIncr = 0;
    private float fCameraPosIncr = 0;

    /**
     * Bounds on the eye-to-at distance, enforced in updateViewMatrix.
     */
    private float fZoomInLimit = 100;
    float fZoomOutLimit = 850;
    private float fEyeDist = 0; // distance between eye and at

    public Vector3f eye = new Vector3f(0, 0, 1000);
    public Vector3f at = new Vector3f(0, 0, 0);
    private Vector3f up = new Vector3f(0, 1, 0);
    public Vector3f lookAt = at.sub(eye).Normalize();
    public Vector3f pitchAxis = lookAt.Cross(up);
    private Vector3f yawAxis = pitchAxis.Cross(lookAt);
    private MatrixF lookAtMatrix = new MatrixF();
    /**
     * Set by UpdateLookAt, and tells updateViewMatrix to rebuild the model-view on the next frame.
     */
    private boolean lookAtUpdated = true;

    /** Animating Camera (see updateViewMatrix) */
    private Vector3f targetEye = new Vector3f(0, 0, 1000);
    private Vector3f targetAt = new Vector3f(0, 0, 0);
    private boolean animateCamera = false;

    // fScreenDPI caches the DPI value of the display
    float fContentScaleFactor = 1;
    float fScreenDPI = 160;

    // Last Touch Event
    Vector2f touchXY = new Vector2f();

    MatrixF currentMVM = new MatrixF();

    private PointF firstMousePt = new PointF(0, 0);

    private PointF lastMousePt = new PointF(0, 0);

    GameBoard board = null;

    int clientWidth = 1;
    int clientHeight = 1;

    /** Half-width of the near plane, used for picking */
    private float size = 0;

    private float ratio = 1;
    private float zNearScene = 150;
    private float zFarScene = 5000;
    private float zNear = 5;
    private float zFar = 4000;

    // tells whether a coin is currently being dragged
    // used to distinguish dragging of coins from dragging of board
    private boolean coinPicked = false;
    Vector2f panVector = new Vector2f(); // current pan vector
    Vector2f panVectorIncr = new Vector2f(); // delta to pan vector which will be
                                             // applied incrementally so that the
                                             // board pans to the correct pan vector
                                             // across frames

    Vector2f prevBoardPlaneTouchPoint = new Vector2f();

    boolean panModeEnabled = false;

    /**
     * Every access synchronises on this list. It is drained in HandleUserCommands, called from
     * onDrawFrame.
     */
    private LinkedList<UserCommand> listCommands = new LinkedList<UserCommand>();

    /**
     * Pooled temporaries. vector3fFactory and vector2fFactory serve the camera code, and the UI
     * factories serve touch, key and picking code. Each Fetch must be matched by a Release of the
     * same count in the same method.
     */
    protected Vector2fFactory vector2fFactory = new Vector2fFactory();

    protected Vector3fFactory vector3fFactory = new Vector3fFactory();

    protected Vector2fFactory vector2fFactoryUI = new Vector2fFactory();

    protected Vector3fFactory vector3fFactoryUI = new Vector3fFactory();

    protected MatrixFFactory matrixFFactoryUI = new MatrixFFactory();

    protected Float4Factory float4FactoryUI = new Float4Factory();

    // 0: rendering, 1: clean up on the next frame, 2: stopped
    int stopRendering = 0;

    public pool3dRenderer(Context context) {
        super();
        mContext = context;

        // Check if multi-touch is supported on this device
        CheckMultiTouchSupport();

        // board is always null at this point, so a board for the saved selection is created before
        // any GL surface exists. Its GL setup happens later, in onSurfaceCreated.
        if(board == null)
            CreateGameBoard(GameSelection.boardType);
    }

    /**
     * Returns an empty string when no context is set, without touching resources.
     */
    String _S(int resid){
        if(mContext == null) return "";
        return mContext.getResources().getString(resid);
    }

    public void HandleUserCommands()
    {
        // Runs on the renderer thread at the start of each frame. The lock is held for the whole
        // batch, so AddUserCommand callers wait until every queued command has run. Commands run
        // in the order they were added.
        synchronized (listCommands)
        {
            // Process every queued user command
            while(!this.listCommands.isEmpty())
            {
                UserCommand uc = this.listCommands.remove();
                switch(uc.type)
                {
                case ShowDebugText:
                    if(this.board != null)
                    {
                        this.board.SetScorePanelText((String) uc.param1, "", -1, -1);
                    }
                    break;
                case NewGameSquareCarrom:
                    CreateGameBoard(BoardType.SquareCarrom);
                    break;
                case NewGameHexCarrom:
                    CreateGameBoard(BoardType.HexCarrom);
                    break;
                case NewGameRoundCarrom:
                    CreateGameBoard(BoardType.RoundCarrom);
                    break;
                case NewGameCrokinole:
                    CreateGameBoard(BoardType.Crokinole);
                    break;
                case NewGamePool8:
                    CreateGameBoard(BoardType.Pool8Ball);
                    break;
                case NewGamePool9:
                    CreateGameBoard(BoardType.Pool9Ball);
                    break;
                case NewGamePool6:
                    CreateGameBoard(BoardType.Pool6Ball);
                    break;
                case NewGamePool7:
                    CreateGameBoard(BoardType.Pool7Ball);
                    break;
                case NewGamePool10:
                    CreateGameBoard(BoardType.Pool10Ball);
                    break;
                case NewGamePool3:
                    CreateGameBoard(BoardType.Pool3Ball);
                    break;
                case NewGamePool8UK:
                    CreateGameBoard(BoardType.Pool8BallUK);
                    break;
                case NewGamePoolStraight:
                    CreateGameBoard(BoardType.PoolStraight);
                    break;
                case NewGameRotationPool:
                    CreateGameBoard(BoardType.RotationPool);
                    break;
                case NewGamePoolDrill:
                    CreateGameBoard(BoardType.PoolDrill);
                    break;
                case NewGamePoolDrill2:
                    CreateGameBoard(BoardType.PoolDrill2);
                    break;
                case NewGameOnePocket:
                    CreateGameBoard(BoardType.OnePocket);
                    break;
                case NewGameCaromBilliards:
                    CreateGameBoard(BoardType.CaromBilliards);
                    break;
                case NewGameCaromBilliardsOneCushion:
                    CreateGameBoard(BoardType.CaromBilliardsOneCushion);
                    break;
                case NewGameCaromBilliardsZeroCushion:
                    CreateGameBoard(BoardType.CaromBilliardsZeroCushion);
                    break;
                case NewGameBilliard4Ball:
                    CreateGameBoard(BoardType.Billiard4Ball);
                    break;
                case NewGameBankPool:
                    CreateGameBoard(BoardType.BankPool);
                    break;
                case NewGameSnooker:
                    CreateGameBoard(BoardType.Snooker);
                    break;
                case NewGameSnooker6:
                    CreateGameBoard(BoardType.Snooker6);
                    break;
                case NewGameSnooker10:
                    CreateGameBoard(BoardType.Snooker10);
                    break;
                case NewGameSnookerDrill2:
                    CreateGameBoard(BoardType.SnookerDrill2);
                    break;
                case NewGameCaromDrill2:
                    CreateGameBoard(BoardType.CaromDrill2);
                    break;
                case RotateTableColors:
                    if(board != null) board.RotateTableColors();
                    break;
                case RotateTableBorders:
                    if(board != null) board.RotateTableBorders();
                    break;
                case SwitchScenery:
                    if(board != null) board.SwitchScenery();
                    break;
                case ToggleVBOs:
                    if(board != null) board.ToggleVBOs();
                    break;
                case ResumeGame:
                    if (board != null) board.ResumeGame();
                    break;
                case ShowHideShootBtn:
                    if(this.board != null) this.board.ShowHideShootBtn();
                    break;
                case ActivityResumed:
                    if(this.board != null) this.board.OnResume();
                    break;
                case DisplayCueSpinTilt:
                    if(this.board != null) {this.board.DisplayCueSpinTilt();}
                    break;
                case JoinNetworkPlayer:
                    if (this.board != null) this.board.JoinNetworkPlayer();
                    break;
                case ToggleToolsPnl:
                    if (this.board != null) this.board.ToggleToolsPnl();
                    break;
                case RotateCueTextures:
                    if (this.board != null) this.board.RotateCueTextures();
                    break;
                case RotateCoinTextures:
                    if (this.board != null) this.board.RotateCoinTextures();
                    break;
                // Network play is ended before the textures and the board are released.
                case CleanUp:
                    if(this.board != null) this.board.EndNetworkPlay();
                    cleanUp();
                    break;
                case OpenChatWindow:
                    if (this.board != null) this.board.OpenChatWindow();
                    break;
                case UndoStroke:
                    if (this.board != null) this.board.UndoStroke();
                    break;
                case RedoStroke:
                    if (this.board != null) this.board.RedoStroke();
                    break;
                case ReplayStroke:
                    if (this.board != null) this.board.ReplayStroke();
                    break;
                case ShowJoinNetworkAlert:
                    if (this.board != null)
                        this.board.ShowJoinNetworkAlert();
                    break;
                case ToggleSound:
                    if (this.board != null)
                        this.board.SetStatusMsg((Settings.enableSounds) ? _S(R.string.sound_on) : _S(R.string.sound_off), 0, true);
                    break;
                case HideTableColorPicker:
                    if (this.board != null)
                        this.board.HideTableColorPicker();
                    break;
                case ToggleSlowMotion:
                    if (this.board != null)
                        this.board.ToggleSlowMotion();
                    break;
                case TogglePanMode:
                    TogglePanMode();
                    break;
                case RevertToReposition:
                    if (this.board != null)
                        this.board.RevertCueToReposition();
                    break;
                case QueryAutoPlay:
                    if (this.board != null)
                        this.board.QueryAutoPlay();
                    break;
                case ConcedeGame:
                    if (this.board != null)
                        this.board.ConcedeGame();
                    break;
                case JoinFacebookGame:
                    if (this.board != null)
                        this.board.JoinOnlineGameWithFacebookFriend();
                    break;
                // Touch events queued this way are handled on the renderer thread, like the other
                // commands.
                case HandleTouchEvent:
                    HandleTouchEvent((MotionEvent) uc.param1);
                    break;
                case ToggleBirdsEyeView:
                    if (this.board != null)
                        this.board.ToggleBirdsEyeView();
                    break;
                case ConfirmJoinNetworkPlayer:
                    if (this.board != null)  this.board.ShowJoinNetworkAlert();
                    break;
                case RestartGame:
                    // Set before CreateGameBoard so the new board does not resume the last saved
                    // session. If the switch is refused during network play, the flag stays set
                    // until the next board is created.
                    restartCurrentGame = true;
                    CreateGameBoard(GameSelection.boardType);
                    break;
                case OpenOptionsMenu:
                    if (GameBoard.alertHandler != null) GameBoard.alertHandler.sendEmptyMessage(GameBoard.MSG_OPTIONS_MENU);
                    break;
                }
            }
        }
    }

    /**
     * Create GameBoard Object
     */
    private void CreateGameBoard(BoardType bt)
    {
        if(this.board != null)
        {
            // While a network client is active, the board is not replaced; the user gets a status
            // message and the current board stays.
            if(GameBoard.networkPlay && GameBoard.gsvrClient != null) {
                this.board.SetStatusMsg(_S(R.string.cannot_switch_boards), 0);
                return;
            }
            this.board.CleanUp();
            this.board = null;
        }
        // The camera and its animation target return to 1000 units along +Z with no rotation
        // before the new board is built.
        this.eye.set(0.0f, 0.0f, 1000);
        this.targetEye.set(0.0f, 0.0f, 1000);
        this.targetAt.set(0.0f, 0.0f, 0.0f);
        this.at.set(0.0f, 0.0f, 0.0f);
        this.fCameraRotX = 0;
        this.fCameraRotY = 0;

        GameSelection.boardType = bt;
        switch(GameSelection.boardType)
        {
        case HexCarrom:
            this.board = new CarromBoardHex();
            break;
        case SquareCarrom:
            this.board = new CarromBoardSquare();
            break;
        case RoundCarrom:
            this.board = new CarromBoardRound();
            break;
        case Crokinole:
            this.board = new CrokBoard();
            break;
        case Pool3Ball:
            this.board = new PoolRegular3Ball();
            break;
        case Pool6Ball:
            this.board = new PoolRegular6Ball();
            break;
        case Pool7Ball:
            this.board = new PoolRegular7Ball();
            break;
        case Pool8Ball:
            this.board = new PoolRegular8Ball();
            break;
        case Pool9Ball:
            this.board = new PoolRegular9Ball();
            break;
        case Pool10Ball:
            this.board = new PoolRegular10Ball();
            break;
        case Pool8BallUK:
            this.board = new PoolUK8Ball();
            break;
        case Snooker6:
            this.board = new Snooker6();
            break;
        case Snooker10:
            this.board = new Snooker10();
            break;
        case Snooker:
            this.board = new Snooker();
            break;
        case SnookerDrill2:
            this.board = new SnookerDrill2();
            break;
        case PoolDrill:
            this.board = new PoolDrill();
            break;
        case PoolStraight:
            this.board = new PoolStraight();
            break;
        case PoolDrill2:
            this.board = new PoolDrill2();
            break;
        case OnePocket:
            this.board = new OnePocketPool();
            break;
        case CaromBilliards:
            this.board = new CaromBilliards();
            break;
        case CaromBilliardsOneCushion:
            this.board = new CaromBilliardsOneCushion();
            break;
        case CaromBilliardsZeroCushion:
            this.board = new CaromBilliardsZeroCushion();
            break;
        case Billiard4Ball:
            this.board = new Billiard4Ball();
            break;
        case BankPool:
            this.board = new BankPool();
            break;
        case RotationPool:
            this.board = new RotationPool();
            break;
        case CaromDrill2:
            this.board = new CaromDrill2();
            break;
        // An unmatched board type leaves board null, and the initialisation below is skipped.
        default:
            this.board = null;
            break;
        }

        // Initialize the board
        if(this.board != null)
        {
            this.board.tableShape = GameSelection.tableShape;
            this.board.renderer = this;
            // networkPlay is decided before Initialize. It also prevents the session resume below.
            GameBoard.networkPlay = ( GameSelection.AllowNetworkPlay() &&
                    (GameSelection.opponent == GameSelection.Opponent.Network ||
                     GameSelection.opponent == GameSelection.Opponent.Facebook ) );
            this.board.context = mContext;
            this.board.Initialize(GameSelection.numPlayers);
            this.board.InitHUDs();
            if(restartCurrentGame) {
                restartCurrentGame = false;
            }
            else if(Settings.resumeLastSession && !GameBoard.networkPlay) this.board.ResumeGame();

            // Record the launched game
            GameSelection.GameParameters.AddGame(null, mContext);
        }
    }

    /**
     * This gets called when the view port changes size, such as Portrait to
     * Landscape and vice versa.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        ticks = SystemClock.elapsedRealtime();

        if ((width > 0) && (height > 0)) {
            // Save the client size
            clientWidth = width;
            clientHeight = height;

            // DPI is floored at 60.
            fScreenDPI = Math.max(60, mContext.getResources().getDisplayMetrics().xdpi);
            fContentScaleFactor = mContext.getResources().getDisplayMetrics().density;

            // Slightly enlarge the UI on high-density screens
            if(fContentScaleFactor > 1) fContentScaleFactor *= 1.1f;
            // For example, density 2 becomes 2.2, then 3.08 with Large controls or 1.76 with
            // Small.
            switch(Settings.eUIControlsSize)
            {
            case Small:
                fContentScaleFactor *= 0.8f;
                break;
            case Large:
                fContentScaleFactor *= 1.4f;
                break;
            case ExtraLarge:
                fContentScaleFactor *= 2.0f;
                break;
            default:
                break;
            }

            // Clamp the field of view to 6..30 degrees, otherwise reset it to 15
            if(Settings.fieldOfView < 6 || Settings.fieldOfView > 30)
                Settings.fieldOfView = 15;
            // With the default 15 degrees and zNear 5, size is 5*tan(15°), about 1.34. Picking
            // maps a normalised x of 1 to this near-plane offset.
            size = zNear * Utils.tanf(Utils.DegToRad(Settings.fieldOfView));
            ratio = (float) width / height;

            // Viewport size has to be set properly first, this tells the system
            // how to scale the view into the frame buffer
            GLES20.glViewport(0, 0, width, height);

            // The ortho matrix maps pixels with y up and depth -5..1 for the HUD.
            // perspectiveMatrix (zNear 5..4000) serves the board and 3D overlays, and
            // perspectiveMatrixScene (150..5000) serves only the sky box.
            MatrixF.ortho(0, clientWidth, 0, clientHeight, -5, 1, MatrixF.orthoMatrix); // init orthoMatrix
            MatrixF.perspective(Settings.fieldOfView, ratio, zNear, zFar, MatrixF.perspectiveMatrix);
            MatrixF.perspective(Settings.fieldOfView, ratio, zNearScene, zFarScene, MatrixF.perspectiveMatrixScene);
            // Shaders start with the board projection.
            System.arraycopy(MatrixF.perspectiveMatrix.f, 0, Shaders.pMatrix.f, 0, 16);
            this.UpdateLookAt();
            this.updateViewMatrix(gl);
            if(this.board != null)
            {
                this.board.InitHUDs();
                // Landscape means wider than tall, and it is set before the display view is
                // chosen.
                GameBoard.isLandscape = ratio > 1.f;
                this.board.ChooseDisplayView();
                this.board.RefreshScorePanel();
         }
        }
    }

    /**
     * Initializes the GL state.
     *
     * @param gl GL{...} object
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Get the renderer's thread
        myThread = Thread.currentThread();

        int[] texUnits = new int[1];
        GLES20.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, texUnits, 0);
        this.maxTexUnits = texUnits[0];

        // Check for VBO support
        supportsVBOs = checkVBOSupport(gl);

        // Shaders are (re)loaded whenever the surface is created
        Shaders.loadShaders();
        // Both flags are set unconditionally, so the reflection-map and cube-map paths are always
        // taken after surface creation.
        this.supportsReflectionMapGen = true;
        this.supportsCubeMap = true;

        GLES20.glDisable(GLES20.GL_DITHER);

        GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GLES20.GL_FASTEST);

        // Clear background color to black
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // Enables Depth Testing using the Z-buffer, which is
        // discarding of pixels obstructed by other pixels. Our 3D shapes
        // may not be drawn in order so depth-testing is required.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // The type of depth testing to do
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        // enables face culling, a method of performance optimization in which
        // the back sides of solid objects are not drawn.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glFrontFace(GLES20.GL_CCW);

        // onSurfaceCreated also runs when the EGL context is recreated, which loses earlier GL
        // objects. Board, sky box and pedestal textures are therefore released and created again
        // here.
        SkyBox.Cleanup(gl);
        Pedestal.Cleanup(gl);

        if(this.board != null)
        {
            this.board.InitGL(gl, mContext);
            this.board.CleanupTextures();
            this.board.CreateTextures();
        }
        // These textures are used for rendering but are not related to
        // the board, so manage their lifetime independently
        SkyBox.CreateTexture(gl, mContext, this.supportsCubeMap, this.supportsVBOs);
        Pedestal.CreateTexture(gl, mContext);
    }

    /**
     * Draw the current frame. This function is called on the renderer thread.
     *
     * @param gl the EGL object
     */
    public void onDrawFrame(GL10 gl) {

        // A stopRendering of 1 frees the board and shader resources once, on this GL thread, then
        // moves to 2. In either state only a black frame is drawn.
        if (stopRendering != 0) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            if (stopRendering == 1) {
                cleanUp();
                Shaders.cleanUp();
                stopRendering = 2;
            }
            return;
        }

        // Queued commands run before drawing, so a board created by a command is drawn in this
        // same frame.
        HandleUserCommands();

        if (Settings.showScenery) {
            GLES20.glClearColor(SkyBox.clearColor[0], SkyBox.clearColor[1],
                    SkyBox.clearColor[2], 1.0f);
        } else {
            GLES20.glClearColor(0, 0, 0, 1.0f);
        }

        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Rendering sequence:
        // 1. Draw Background Sky Box
        // 2. Render Board, Coins and Striker and etc. depending on board
        // 3. Render text, hud and power bar etc. with no depth test

        if (board.gl == null)
            this.onSurfaceCreated(gl, null);

        this.updateViewMatrix(gl);

        // 1. Draw Background Sky Box
        GLES20.glUseProgram(Shaders.sceneShader.program);

        GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
        GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);

        GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.f, 0.f, 0.f, 0.f);
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.f, 1.f, 0.f, 0.f);
        GLES20.glUniform1i(Shaders.sceneShader.samplerUniform, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        if (Settings.showScenery) {
            if (SkyBox.useScenePerspective) {
                // For drawing the background, use a different perspective
                System.arraycopy(MatrixF.perspectiveMatrixScene.f, 0,
                        Shaders.pMatrix.f, 0, 16);
                Shaders.SetSceneMatrixUniforms();
                SkyBox.Render(gl);

                System.arraycopy(MatrixF.perspectiveMatrix.f, 0,
                        Shaders.pMatrix.f, 0, 16);
                Shaders.SetSceneMatrixUniforms();
                // Clearing depth after the sky box keeps its far geometry, drawn with the other
                // projection, from hiding the board.
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
            } else {
                Shaders.SetSceneMatrixUniforms();
                SkyBox.Render(gl);
            }
        } else {
            Shaders.SetSceneMatrixUniforms();
        }
        ticks = SystemClock.elapsedRealtime();
        this.board.Render(ticks);

        // 3. HUD (UI Controls)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        System.arraycopy(MatrixF.orthoMatrix.f, 0, Shaders.pMatrix.f, 0, 16);
        // The camera model-view is saved so the HUD can draw with identity, and it is restored by
        // popModelView for the 3D overlays.
        Shaders.pushModelView();
        MatrixF.setIdentityM(Shaders.mvMatrix.f);
        Shaders.SetSceneMatrixUniforms();
        this.board.RenderOverlays(ticks);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // 3D overlays are drawn with the perspective matrix
        System.arraycopy(MatrixF.perspectiveMatrix.f, 0, Shaders.pMatrix.f, 0, 16);
        Shaders.popModelView();
        this.board.Render3DOverlays(ticks);

        if (Settings.useGlFinish) GLES20.glFinish();
    }

    private boolean checkVBOSupport(GL10 gl) {
        boolean ret = false;

        if (Build.VERSION.SDK_INT > 8) {
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            // The extension string is checked first. Otherwise a buffer name is generated as a
            // probe, and a non-zero name counts as support; the probe buffer is deleted either
            // way.
            ret = extensions.contains("vertex_buffer_object");
            if (!ret) {
                int[] buffers = new int[1];
                GLES20.glGenBuffers(1, buffers, 0);
                ret = buffers[0] > 0;
                GLES20.glDeleteBuffers(1, buffers, 0);
            }
        }

        return ret;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        this.HandleTouchEvent(event);
        return true;
    }

    void CheckMultiTouchSupport()
    {
        try {
            // The obtained event is only passed to getInt, which ignores the instance when reading
            // a static field.
            MotionEvent mevt = MotionEvent.obtain(0, 0, 0, 0f,
                    0f, 0);
            method_getPointerCount = MotionEvent.class
                    .getMethod("getPointerCount");
            method_getX = MotionEvent.class.getMethod("getX", new Class[] {
                int.class
            });
            method_getY = MotionEvent.class.getMethod("getY", new Class[] {
                int.class
            });
            ACTION_POINTER_DOWN = MotionEvent.class.getField(
                    "ACTION_POINTER_DOWN").getInt(mevt);
            supportsMultiTouch = (method_getPointerCount != null && method_getX != null && method_getY != null);
        } catch (Exception e) {
            // Any reflection failure leaves multi-touch off and pointerCount fixed at 1.
            supportsMultiTouch = false;
        }
    }

    /**
     * On any failure these return 0 and turn multi-touch off for all later events.
     */
    int getEventPointerCount(MotionEvent event) {
        int cnt = 0;
        try {
            Object nret = method_getPointerCount.invoke(event, emptyArgs);
            cnt = ((Integer) (nret)).intValue();
        } catch (Exception e) {
            supportsMultiTouch = false;
        }
        return cnt;
    }

    float getEventX(MotionEvent event, int pointerIdx) {
        float x = 0;

        try {
            Object nret = method_getX.invoke(event, pointerIdx);
            x = ((Float) (nret)).floatValue();
        } catch (Exception e) {
            supportsMultiTouch = false;
        }

        return x;
    }
    float getEventY(MotionEvent event, int pointerIdx) {
        float y = 0;

        try {
            Object nret = method_getY.invoke(event, pointerIdx);
            y = ((Float) (nret)).floatValue();
        } catch (Exception e) {
            supportsMultiTouch = false;
        }

        return y;
    }

    private void HandleTouchEvent(MotionEvent event)
    {
        float x = event.getRawX();
        float y = event.getRawY();
        int pointerCount = 1;

        if(supportsMultiTouch) {
            pointerCount = getEventPointerCount(event);

            // When only one finger is left, that finger becomes the new drag origin. This keeps
            // the lifted finger's position from causing a jump.
            if (pointerCount == 1 && (twoPointerTouch || threePointerTouch)) {
                twoPointerTouch = false;
                threePointerTouch = false;

                // disable any effect that the last pointer down might have had,
                // only the first one counts
                lastMousePt.x = firstMousePt.x = x;
                lastMousePt.y = firstMousePt.y = y;
            }
        }

        // Handle onTouch
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
        {
            // Reset the velocity buffers and try to pick a coin unless a HUD
            // control was hit or the cue spin/tilt display is active
            velBufX.ClearVel();
            velBufY.ClearVel();
            if(!this.board.HUDHitTest(x, y, false) &&
                    (this.board.displayMode != GameBoard.DisplayMode.CUETILT &&
                    this.board.displayMode != GameBoard.DisplayMode.CUESPIN)){
                coinPicked = this.PickCoin(x, y);
            }
            // Save the touch down pixel coord
            lastMousePt.x = firstMousePt.x = x;
            lastMousePt.y = firstMousePt.y = y;
            break;
        }

        case MotionEvent.ACTION_UP:
            velBufX.ClearVel();
            velBufY.ClearVel();

            if(!this.board.HUDHitTest(x, y, true))
            {
                {
                    coinPicked = false;

                    // A short touch that barely moved counts as a tap
                    float dx = x - firstMousePt.x;
                    float dy = y - firstMousePt.y;
                    // A tap is under 250 ms from down to up and under 12 px of total movement; the
                    // distance is compared squared, against 144.
                    boolean isTap = ((event.getEventTime() - event.getDownTime()) < 250 && dx*dx +
                                    dy*dy < 12.0f*12.0f);
                    DropCoin(isTap, x, y);
                }
            }
            // Float.MIN_VALUE marks that there is no previous board-plane point. PanView then
            // seeds it from the next hit instead of panning from a stale position.
            prevBoardPlaneTouchPoint.x = Float.MIN_VALUE;

            this.board.isPerformingTwoFingerCueSpin = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // If we do support multi-touch, then handle it here
            if (pointerCount == 2)
            {
                threePointerTouch = false;
                float x0 = getEventX(event, 0);
                float x1 = getEventX(event, 1);
                float y0 = getEventY(event, 0);
                float y1 = getEventY(event, 1);
                float xx = x0 - x1;
                float yy = y0 - y1;

                // Pan (using the midpoint) and Dolly in/out (based on the pinch)
                // are combined into a single gesture
                float xMid = (x0 + x1) * 0.5f;
                float yMid = (y0 + y1) * 0.5f;
                float touchDistance = Utils.sqrtf(xx*xx+yy*yy);

                if(!twoPointerTouch)
                {
                    twoPointerTouch = true;
                }
                else if((xx != 0) && (yy != 0))
                {
                    // smoothness of the camera dolly movement
                    final float BOARD_MVMNT_SMOOTHNESS = 0.6f;

                    float dxMid = xMid - lastMultiTouchMidPoint.x;
                    float dyMid = yMid - lastMultiTouchMidPoint.y;
                    float pinch = touchDistance - lastTouchDistance;
                    float friction = 0.75f*Math.abs(pinch);
                    // Midpoint movement is weighed against three quarters of the pinch change.
                    // Each event is therefore either a pan or drag, or a dolly, never both.
                    if(Utils.sqrtf(dxMid*dxMid + dyMid*dyMid) > friction)
                    {
                        if(panModeEnabled)
                            PanView(xMid, yMid);
                        else
                            TwoTouchDrag(dxMid, dyMid);
                    }
                    else if(Math.abs(pinch) < 75)
                        this.fCameraPosIncr -= pinch*Utils.sqrtf(BOARD_MVMNT_SMOOTHNESS * Math.abs(pinch));
                }
                lastTouchDistance = touchDistance;
                lastMultiTouchMidPoint.x = xMid;
                lastMultiTouchMidPoint.y = yMid;
            }
            else if(pointerCount == 3)
            {
                twoPointerTouch = false;
                float x0 = getEventX(event, 0);
                float x1 = getEventX(event, 1);
                float x2 = getEventX(event, 2);
                float y0 = getEventY(event, 0);
                float y1 = getEventY(event, 1);
                float y2 = getEventY(event, 2);

                // Do a Three Finger Drag
                float xMid = (x0 + x1 + x2)*0.3333333f;
                float yMid = (y0 + y1 + y2)*0.3333333f;

                if(!this.threePointerTouch)
                {
                    this.threePointerTouch = true;
                }
                else
                {
                    float dxMid = xMid - lastThreeTouchMidPoint.x;
                    float dyMid = yMid - lastThreeTouchMidPoint.y;
                    this.ThreeTouchDrag(dxMid, dyMid);
                }
                lastThreeTouchMidPoint.x = xMid;
                lastThreeTouchMidPoint.y = yMid;
            }
            else if(pointerCount == 1)
            {
                // Define camera sensitive variables
                final float SCENE_ROTATION_SENSITIVITY = 0.004f;
                final float BOARD_TILT_SENSITIVITY = 0.004f;
                final float BOARD_ROTATION_SENSITIVITY = 0.0025f;
                final float BIRDSEYE_ROTATION_SENSITIVITY = 0.004f;
                final float CUE_SPIN_SENSITIVITY = 0.0167f;
                final float ZOOM_SENSITIVITY = 0.01f;

                if (Settings.touchSensitivity > 0) {
                    // Adjust for using timestamp
                    long ts = SystemClock.elapsedRealtime();
                    float elapsedMs = ts - prevTS;
                    float one_by_time = 0;

                    // Avoid divide by zero errors, one click could
                    // generate multiple events tagged at the same time
                    if (elapsedMs != 0.0) {
                        one_by_time = 1000.0f / elapsedMs;
                    }

                    // Velocity is in pixels per second. Moving 6 px in 20 ms gives one_by_time 50
                    // and a velX of 300. When two events share a timestamp, one_by_time stays 0,
                    // so the sample is 0 rather than infinite.
                    float velX = (x - prevLoc.x) * one_by_time;
                    float velY = (y - prevLoc.y) * one_by_time;
                    prevTS = ts;
                    prevLoc.set(x, y);

                    velBufX.AddSample(velX);
                    velBufY.AddSample(velY);
                    velX = velBufX.aveVel;
                    velY = velBufY.aveVel;

                    // highlight UI controls under the touch
                    this.board.TestHUDHighlight(x,y);

                    if(board.isZooming)
                    {
                        float tmpIncr = velY*ZOOM_SENSITIVITY;
                        fCameraPosIncr += tmpIncr*Math.abs(tmpIncr);
                    }
                    else if(this.board.birdsEyeView && this.board.AimingBarWasTouched()) {
                        float tmpIncr = velX*BIRDSEYE_ROTATION_SENSITIVITY;
                        this.board.birdsEyeViewRot -= tmpIncr*Math.abs(tmpIncr);
                    }
                    else if(!this.board.ShootButtonWasTouched())
                    {
                        if(this.board.displayMode == GameBoard.DisplayMode.CUETILT)
                        {
                            float tmpIncr = velY*BOARD_TILT_SENSITIVITY;
                            float newTilt = this.board.fCueTilt - tmpIncr*Math.abs(tmpIncr);
                            newTilt = Math.max(0.0f, Math.min(80.0f, newTilt));
                            // The board takes tilt as a 16-bit fraction of 90 degrees. 45 degrees
                            // becomes 32767, and the 80 degree cap becomes 58253.
                            this.board.setCueTilt((int)(65535.f*newTilt/90.f), true);
                            this.board.DisplayCueSpinTilt();
                        }
                        else if(this.board.displayMode == GameBoard.DisplayMode.CUESPIN)
                        {
                            float tmpIncr = velY*CUE_SPIN_SENSITIVITY;
                            float yabs = Math.abs(tmpIncr);
                            // Vertical speed moves the B offset and horizontal speed moves the A
                            // offset, each clamped to 26..230. A is read from the high byte of
                            // cueTipAB. The last argument is true when the horizontal change was
                            // the larger one.
                            int newB = this.board.nTargetCueTipB - (int) (tmpIncr*yabs);
                            newB = Math.max(26, Math.min(230, newB));
                            tmpIncr = velX*CUE_SPIN_SENSITIVITY;
                            float xabs = Math.abs(tmpIncr);
                            int newA = (this.board.cueTipAB>>8) + (int) (tmpIncr*xabs);
                            newA = Math.max(26, Math.min(230, newA));
                            this.board.setCueTipImpactOffset(newA, newB, xabs>yabs);
                            this.board.DisplayCueSpinTilt();
                        }
    	                else if(coinPicked)
                        {
                            float dx = x - lastMousePt.x;
                            float dy = y - lastMousePt.y;
    	                    MoveCoin(event, x, y, dx, dy);
                        }
                        else
                        {
                            float deltaX = x-lastMousePt.x;
                            float deltaY = y-lastMousePt.y;
                            float xabs = Math.abs(deltaX);
                            float yabs = Math.abs(deltaY);
                            // A drag counts as horizontal unless its vertical part is more than
                            // four times its horizontal part.
                            if(xabs >= 0.25f*yabs)
                            {
                                float tmpIncr = velX*SCENE_ROTATION_SENSITIVITY;
                                // The response is squared with the sign kept, so slow drags make
                                // fine changes and fast ones large changes. A velX of 300 gives
                                // tmpIncr 1.2 and adds 1.44 to the pending yaw.
                                this.fCameraRotYIncr += tmpIncr*Math.abs(tmpIncr);
                            }
                            else
                            {
                                float tmpIncr = velY*BOARD_ROTATION_SENSITIVITY;
                                this.fCameraRotXIncr += tmpIncr*Math.abs(tmpIncr);
                            }
                        }
                    }
                    lastMousePt.x = x;
                    lastMousePt.y = y;
                }
                else
                {
                    this.board.TestHUDHighlight(x,y);
                    if(board.isZooming)
                    {
                        float deltaY = y-lastMousePt.y;
                        float yabs = Math.abs(deltaY);
                        // Zoom grows faster than linearly with the drag. A 10 px move adds
                        // sqrt(3)*10, about 17.3.
                        fCameraPosIncr += Utils.sqrtf(0.3f*yabs)*deltaY;
                    }
                    else if(this.board.birdsEyeView && this.board.AimingBarWasTouched())
                    {
                        float deltaX = (x-lastMousePt.x)*0.3f;
                        float xabs = Math.abs(deltaX);
                        // With the 0.3 pre-scale, a 10 px move gives a deltaX of 3 and changes the
                        // rotation by about 0.95*3*0.55, roughly 1.56.
                        this.board.birdsEyeViewRot -= Utils.sqrtf(0.3f*xabs)*deltaX*Utils.sqrtf(0.1f*xabs);
                    }
                    else if(!this.board.ShootButtonWasTouched())
                    {
                        if(this.board.displayMode == GameBoard.DisplayMode.CUETILT)
                        {
                            // If the cue is tilted, then adjust the tilt
                            float deltaY = (y-lastMousePt.y)*0.3f;
                            float yabs = Math.abs(deltaY);
                            float newTilt = this.board.fCueTilt - Utils.sqrtf(0.2f*yabs)*deltaY;
                            // Clamp newTilt between 0 and 80 degrees
                            newTilt = Math.max(0.0f, Math.min(80.0f, newTilt));
                            this.board.setCueTilt((int)(65535.f*newTilt/90.f), true);
                            this.board.DisplayCueSpinTilt();
                        }
                        else if(this.board.displayMode == GameBoard.DisplayMode.CUESPIN)
                        {
                            float deltaY = y-lastMousePt.y;
                            float yabs = Math.abs(deltaY);
                            int newB = this.board.nTargetCueTipB -
                                    (int)(Utils.sqrtf(0.4f*yabs)*deltaY);
                            newB = Math.max(26, Math.min(230, newB));
                            float deltaX = x-lastMousePt.x;
                            float xabs = Math.abs(deltaX);
                            // The high byte of cueTipAB holds the horizontal offset
                            int newA = (this.board.cueTipAB>>8) + (int)(Utils.sqrtf(0.4f*xabs)*deltaX);
                            newA = Math.max(26, Math.min(230, newA));
                            this.board.setCueTipImpactOffset(newA, newB, xabs>yabs);
                            this.board.DisplayCueSpinTilt();
                        }
                        else if(coinPicked)
                        {
                            float dx = x - lastMousePt.x;
                            float dy = y - lastMousePt.y;
                            MoveCoin(event, x, y, dx, dy);
                        }
                        else
                        {
                            // Reset a NaN rotation increment
                            if(Float.isNaN(this.fCameraRotYIncr))
                                this.fCameraRotYIncr = 0.0f;
                            // Set the camera rotation if we're not hitting board related stuff
                            float deltaX = (x-lastMousePt.x)*0.3f;
                            float deltaY = (y-lastMousePt.y)*0.2f;
                            float xabs = Math.abs(deltaX);
                            float yabs = Math.abs(deltaY);
                            // In this mode the drag is a yaw only when the scaled horizontal part
                            // is at least 1.9 times the scaled vertical part. Both deltas were
                            // already scaled, by 0.3 and 0.2.
                            if(xabs >= 1.9f*yabs)
                            {
                                this.fCameraRotYIncr += Utils.sqrtf(0.3f*xabs)*deltaX*Utils.sqrtf(0.1f*xabs);
                            }
                            else
                                this.fCameraRotXIncr += Utils.sqrtf(0.1f*yabs)*deltaY;
                        }
                    }
                    lastMousePt.x = x;
                    lastMousePt.y = y;
                }
            }
            break;
        }
    }

    public boolean HandleTrackballEvent(MotionEvent event)
    {
        boolean handled = false;
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Handle Trackball events
            int meta = event.getMetaState();

            // Check for ALT / ALT-LEFT key
            boolean altON = (meta == KeyEvent.META_ALT_ON || meta == (KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON));

            // Without Alt the board gets the first chance, and only moves it does not handle turn
            // the camera.
            if(!altON && (this.board != null) &&
                    this.board.HandleTrackballEvent(event, vector2fFactoryUI))
            {
                handled = true;
            }
            else
            {
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                fCameraRotYIncr += rawX*15.0f;

                // Alt indicates that the user wants to zoom in/out
                if(altON)
                    fCameraPosIncr += 30.0f*rawY;
                else if(rawY > 0 && fCameraRotX < 90)
                    fCameraRotXIncr += rawY*15.0f;
                else if(rawY < 0 && fCameraRotX > 2)
                    fCameraRotXIncr += rawY*15.0f;
                handled = true;
            }
        }
        return handled;
    }

    private void PanViewWithDPAD(int keyCode, float rc){
        // Speed grows as rc^1.5, so rc 4 pans 12.8 units per event. Left and right pan along the
        // pitch axis, up and down along the view direction, both taken in the XZ plane.
        float fPanSpeedSF = 1.6f*rc*(float)Math.sqrt(rc);
        Vector2f tmp;
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            // Now update translation based on direction, roughly sideways
            tmp = vector2fFactoryUI.FetchInit(pitchAxis.x, pitchAxis.z);
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) fPanSpeedSF = -fPanSpeedSF;
            tmp.mulInPlace(fPanSpeedSF);
        }
        else
        {
            tmp = vector2fFactoryUI.FetchInit(lookAt.x, lookAt.z);
            // Now update translation based on direction, forward and backwards
            // So board gets panned forward and backwards
            if(keyCode != KeyEvent.KEYCODE_DPAD_UP) fPanSpeedSF = -fPanSpeedSF;
            tmp.mulInPlace(fPanSpeedSF);
        }

        // Check fCameraRotY to orient the drag for the pan gesture correctly
        tmp.Rotate2DInPlace(Utils.DegToRad(this.fCameraRotY));

        // Update panVectorIncr
        this.panVectorIncr.addInPlace(tmp);
        vector2fFactoryUI.Release(1);
    }

    public void TwoTouchDrag(float xDrag, float yDrag)
    {
        // Two finger drag adjusts the cue spin
        if(Settings.enableCueMultiTouch && this.board.State == GameBoard.GameState.eShootStriker)
        {
            this.board.isPerformingTwoFingerCueSpin = true;
            final float CUE_SPIN_MT_SENSITIVITY = 0.16f;
            float tmpIncr = yDrag*CUE_SPIN_MT_SENSITIVITY;
            float yabs = Math.abs(tmpIncr);
            // This is the same mapping as the one-finger CUESPIN drag. The input here is a
            // per-event midpoint delta in pixels, not a velocity, which is why the sensitivity
            // differs.
            int newB = this.board.nTargetCueTipB - (int) (tmpIncr*yabs);
            newB = Math.max(26, Math.min(230, newB));
            tmpIncr = xDrag*CUE_SPIN_MT_SENSITIVITY;
            float xabs = Math.abs(tmpIncr);
            int newA = (this.board.cueTipAB>>8) + (int) (tmpIncr*xabs);
            newA = Math.max(26, Math.min(230, newA));
            this.board.setCueTipImpactOffset(newA, newB, xabs>yabs);
            this.board.DisplayCueSpinTilt();
        }
    }

    public void ThreeTouchDrag(float xDrag, float yDrag)
    {
        if(Settings.enableCueMultiTouch && this.board.State == GameBoard.GameState.eShootStriker)
        {
            final float CUE_TILT_MT_SENSITIVITY = 0.12f;
            // The response is squared with the sign kept. A 10 px downward midpoint move gives 1.2
            // and lowers the tilt by 1.44 degrees.
            float tmpIncr = yDrag*CUE_TILT_MT_SENSITIVITY;
            float newTilt = this.board.fCueTilt - tmpIncr*Math.abs(tmpIncr);
            // Clamp newTilt between 0 and 80 degrees
            newTilt = Math.max(0.0f, Math.min(80.0f, newTilt));
            this.board.setCueTilt((int)(65535.f*newTilt/90.f), true);
            this.board.DisplayCueSpinTilt();
        }
    }

    /**
     * Handles a key press; returns true if the key was consumed.
     */
    public boolean HandleKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        float rc;

        // J is handled before the repeat count is read, so it is the only key where event may be
        // null. A null event posts JoinNetworkPlayer directly.
        if (keyCode == KeyEvent.KEYCODE_J) {
            if (event == null) {
                AddUserCommand(UserCommandType.JoinNetworkPlayer);
            } else if (event.getAction() == KeyEvent.ACTION_UP){
                if (GameBoard.gsvrClient != null && GameBoard.gsvrClient.boardsAvailable > 0) {
                    AddUserCommand(UserCommandType.ConfirmJoinNetworkPlayer);
                }
            }

        } else  {

            // rc counts this press plus its repeats, and steps scale as 1.6*rc*sqrt(rc). The first
            // press moves 1.6, and rc 5 moves about 17.9.
            rc = 1 + event.getRepeatCount();

            if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                fCameraPosIncr += 1.6f * rc*(float)Math.sqrt(rc);
            } else if (keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                fCameraPosIncr -= 1.6f * rc*(float)Math.sqrt(rc);
            } else {
                boolean shiftON = event.isShiftPressed();
                boolean altON = event.isAltPressed();
                boolean panModeKeyPressed = (altON && panModeEnabled);

                // Call class specific key handle function if no special key
                try {
                    if ((!altON && !shiftON)
                        && this.board != null
                        && this.board.HandleKeyDown(keyCode, event, vector2fFactoryUI)) return ret;
                }
                catch (Exception e) {
                }

                // Reached when the board did not consume the key or its handler threw; the
                // exception is ignored.
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (panModeKeyPressed) PanViewWithDPAD(keyCode, rc);
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (fCameraRotX < 90)
                            fCameraRotXIncr += rc*Math.sqrt(rc)*0.5;
                    } else {
                        if (fCameraRotX > 2)
                            fCameraRotXIncr -= rc*Math.sqrt(rc)*0.5;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    if (panModeKeyPressed) PanViewWithDPAD(keyCode, rc);
                    else {
                        final float fAng = 1;
                        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                            fCameraRotYIncr -= rc * fAng;
                        } else {
                            fCameraRotYIncr += rc * fAng;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_Z:
                    // key to rotate the sky box
                    Settings.sceneryRotn += 5*rc;
                    // The rotation wraps by one turn once it passes 360.
                    if(Settings.sceneryRotn > 360)  Settings.sceneryRotn -= 360;
                    break;
                default:
                    // The remaining keys act only on ACTION_DOWN. Keys not listed return false,
                    // meaning not consumed.
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        switch(keyCode)
                        {
                        case KeyEvent.KEYCODE_0:
                            AddUserCommand(UserCommandType.SwitchFixedPointMode);
                            break;
                        case KeyEvent.KEYCODE_1:
                            AddUserCommand(UserCommandType.RotateCoinTextures);
                            break;
                        case KeyEvent.KEYCODE_3:
                            Settings.trainingCueBall = !Settings.trainingCueBall;
                            break;
                        case KeyEvent.KEYCODE_6:
                            Settings.showScenery = !Settings.showScenery;
                            break;
                        case KeyEvent.KEYCODE_B:
                            this.board.ToggleBirdsEyeView();
                            break;
                        case KeyEvent.KEYCODE_C:
                            AddUserCommand(UserCommandType.OpenChatWindow);
                            break;
                        case KeyEvent.KEYCODE_D:
                            Settings.enableSounds = !Settings.enableSounds;
                            AddUserCommand(UserCommandType.ToggleSound);
                            break;
                        case KeyEvent.KEYCODE_N:
                            AddUserCommand(UserCommandType.RotateTableColors);
                            break;
                        case KeyEvent.KEYCODE_P:
                            this.TogglePanMode();
                                break;
                        case KeyEvent.KEYCODE_S:
                            AddUserCommand(UserCommandType.SwitchScenery);
                            break;
                        case KeyEvent.KEYCODE_T:
                            // Rotate Ambient Light
                            Settings.RotateAmbLight();
                            break;
                        case KeyEvent.KEYCODE_M:
                            AddUserCommand(UserCommandType.ToggleSlowMotion);
                            break;
                        case KeyEvent.KEYCODE_X:
                            AddUserCommand(UserCommandType.UndoStroke);
                            break;
                        case KeyEvent.KEYCODE_COMMA:
                            AddUserCommand(UserCommandType.RotateTableBorders);
                            break;
                        case 10000:
                            AddUserCommand(UserCommandType.ResumeGame);
                            break;
                        case 10003:
                            AddUserCommand(UserCommandType.ToggleBirdsEyeView);
                            break;
                        case 10500:
                            AddUserCommand(UserCommandType.RestartGame);
                            break;
                        // Keys that are consumed without an action here
                        case KeyEvent.KEYCODE_2:
                        case KeyEvent.KEYCODE_4:
                        case KeyEvent.KEYCODE_5:
                        case KeyEvent.KEYCODE_7:
                        case KeyEvent.KEYCODE_8:
                        case KeyEvent.KEYCODE_9:
                        case KeyEvent.KEYCODE_POUND:
                        case KeyEvent.KEYCODE_A:
                        case KeyEvent.KEYCODE_E:
                        case KeyEvent.KEYCODE_H:
                        case KeyEvent.KEYCODE_K:
                        case KeyEvent.KEYCODE_O:
                        case KeyEvent.KEYCODE_Q:
                        case KeyEvent.KEYCODE_U:
                        case KeyEvent.KEYCODE_V:
                        case KeyEvent.KEYCODE_W:
                        case KeyEvent.KEYCODE_EQUALS:
                        case KeyEvent.KEYCODE_SLASH:
                        case KeyEvent.KEYCODE_BUTTON_L1:
                        case KeyEvent.KEYCODE_BUTTON_R1:
                        case KeyEvent.KEYCODE_BUTTON_L2:
                        case KeyEvent.KEYCODE_BUTTON_R2:
                        case 10001:
                        case 10002:
                        case 10601:
                        case 10602:
                        case 10603:
                            break;
                        default:
                            ret = false;
                            break;
                        }
                    }
                    break;
                }

            }
        }
        return ret;
    }

    /**
     * Cleanup objects used by the app, as the user is leaving the application
     * destroy all objects and system will release all resources
     */
    public void cleanUp() {

        // Dispose all textures
        if(board != null && board.gl != null){
            // This runs only when the board has a GL object. Errors during release are ignored so
            // shutdown continues.
            try {
                SkyBox.Cleanup(board.gl);
                Pedestal.Cleanup(board.gl);
                this.board.CleanUp(); // Cleans up the board
            } catch (Exception e) {
            }
        }
    }

    /**
     * Update the view matrix, camera movement happens here.
     *
     * @param pGL the EGL object
     */
    private void updateViewMatrix(GL10 pGL) {

        // An increment within ±0.01 is not applied and is also not cleared, so it stays pending
        // for later frames.
        boolean forward = (this.fCameraPosIncr > 0.01f);
        boolean backward = (this.fCameraPosIncr < -0.01f);
        if (forward || backward) {
            Vector3f v = vector3fFactory.Fetch();

            // Move the target eye along the view direction within the zoom limits
            float len = (this.targetAt.sub(v, this.targetEye)).Length();

            if (forward && len < this.fZoomOutLimit) {
                // A positive increment moves the eye away from at, capped so that the distance
                // ends at fZoomOutLimit. At len 800 an increment of 100 is cut to 50, giving 850.
                if ((this.fCameraPosIncr + len) > this.fZoomOutLimit){
                    this.fCameraPosIncr = (this.fZoomOutLimit - len);
                }
                this.targetEye.subInPlace(v.mulInPlace(this.fCameraPosIncr / len));
                this.animateCamera = true;
            } else if (backward && len > this.fZoomInLimit) {
                // A negative increment moves the eye towards at and stops at fZoomInLimit. At len
                // 120 an increment of -50 is cut to -20, giving 100.
                if ((this.fCameraPosIncr + len) < this.fZoomInLimit) {
                    this.fCameraPosIncr = (this.fZoomInLimit - len);
                }
                this.targetEye.subInPlace(v.mulInPlace(this.fCameraPosIncr / len));
                this.animateCamera = true;
            }
            // The increment is consumed even when the camera is already at a limit, so pushing
            // past a limit has no effect.
            this.fCameraPosIncr = 0;
            vector3fFactory.Release(1);
        }
        if (this.animateCamera) {
            this.StepCamera();
        }

        boolean bUpdate = this.lookAtUpdated;
        this.lookAtUpdated = false;
        float fSmoothIncr = 0;

        // Check that the difference is above an epsilon value to reduce
        // computational complexity
        if (Math.abs(this.fCameraRotYIncr) > 0.01f) {
            // To avoid large increments in this.rotation
            fSmoothIncr = this.fCameraRotYIncr * 0.2f;
            // Each frame applies 20% of the remaining yaw, which eases the rotation. A pending 10
            // gives 2 now, then 1.6, then 1.28, and so on until it falls under 0.01.
            this.fCameraRotY += fSmoothIncr;

            // Confine it to [0-360)
            if (this.fCameraRotY < 0.f) {
                // For example, -30 maps to 360-30 = 330.
                this.fCameraRotY = 360 - (-this.fCameraRotY % 360);
            } else if (this.fCameraRotY >= 360.f) {
                this.fCameraRotY = this.fCameraRotY % 360;
            }
            this.fCameraRotYIncr -= fSmoothIncr;
            bUpdate = true;
        }

        // Pitch only moves while the increment points away from the limit it sits at. The camera
        // stays between 2 and 90 degrees, and any remainder that pushes past a limit is discarded.
        if (this.fCameraRotXIncr > 0.01f && this.fCameraRotX < 90
            || this.fCameraRotXIncr < -0.01f && this.fCameraRotX > 2f) {
            fSmoothIncr = this.fCameraRotXIncr*0.2f;
            this.fCameraRotX += fSmoothIncr;
            this.fCameraRotXIncr -= fSmoothIncr;
            if (this.fCameraRotX < 2) {
                this.fCameraRotX = 2;
                this.fCameraRotXIncr = Math.max(0, this.fCameraRotXIncr);
            } else if (this.fCameraRotX > 90) {
                this.fCameraRotX = 90;
                this.fCameraRotXIncr = Math.min(0, this.fCameraRotXIncr);
            }
            bUpdate = true;
        } else
            // The increment is negligible or blocked by the limits, drop it
            this.fCameraRotXIncr = 0;

        if(panVectorIncr.x != 0 || panVectorIncr.y != 0){
            fSmoothIncr = panVectorIncr.x*0.2f;
            panVector.x += fSmoothIncr;
            panVectorIncr.x -= fSmoothIncr;

            fSmoothIncr = panVectorIncr.y*0.2f;
            panVector.y += fSmoothIncr;
            panVectorIncr.y -= fSmoothIncr;

            // Pan eases the same way. It is kept within 250 units in x and 200 in z of the at
            // point, and hitting a bound also drops that axis's increment.
            if(panVector.x > 250 + at.x) {
                panVector.x = 250 + at.x;
                panVectorIncr.x = 0;
            }
            else if(panVector.x < -250 + at.x) {
                panVector.x = -250 + at.x;
                panVectorIncr.x = 0;
            }

            if(panVector.y > 200 + at.z) {
                panVector.y = 200 + at.z;
                panVectorIncr.y = 0;
            }
            else if(panVector.y < -200 + at.z) {
                panVector.y = -200 + at.z;
                panVectorIncr.y = 0;
            }

            // Stop once the increments are below 0.2f
            if(Math.abs(panVectorIncr.x) < 0.2f && Math.abs(panVectorIncr.y) < 0.2f)
                panVectorIncr.x = panVectorIncr.y = 0;

            bUpdate = true;
        }
        if (bUpdate) {
            // The model-view is rebuilt only when the view basis, an angle or the pan changed. The
            // order is: view matrix, move to at, pitch about pitchAxis, yaw about world Y, then
            // move back from at with the pan offset, so the scene turns about the at point.
            MatrixF.setIdentityM(Shaders.mvMatrix.f);
            // mvMatrix is now a World Matrix Transform
            MatrixF.multiplyMM(Shaders.mvMatrix.f, Shaders.mvMatrix.f, lookAtMatrix.f);
            // mvMatrix is now a Scene Matrix Transform - your scene
            // drawing/rendering
            MatrixF.translateM(Shaders.mvMatrix.f, this.at.x, this.at.y, this.at.z);

            Matrix.rotateM(Shaders.mvMatrix.f, 0, this.fCameraRotX, this.pitchAxis.x,
                    this.pitchAxis.y, this.pitchAxis.z);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, this.fCameraRotY, 0, 1, 0);

            // Rotation draws model at desired world coord, this will
            // move the at point to 0,0,0 which is its position
            MatrixF.translateM(Shaders.mvMatrix.f, -this.at.x + this.panVector.x, -this.at.y,
                    -this.at.z + this.panVector.y);

            // Compute the axis for environment mapping.
            this.UpdateCubeMapPitchAxis();
        }
    }

    /**
    * used to automatically set the optimum view of the board,
    * this is specified by each board in the optimumView member of GameBoard
    */
    void DisplayOptimumView()
    {
        if(this.board.optimumView != null)
        {
            // set fCameraRotXIncr and fCameraRotYIncr to the required values
            // to correctly display the next view
            fCameraRotXIncr = this.board.optimumView.rotX - fCameraRotX;
            fCameraRotYIncr = this.board.optimumView.rotY - fCameraRotY;
            // The zoom increment is the gap between the current eye distance and the requested
            // one, and updateViewMatrix still clamps it to the zoom limits.
            fCameraPosIncr = this.board.optimumView.eyeZ - fEyeDist;
        }
    }


    /**
     * Checks if a double tap was handled for APIs that can support it.
     * Returns true if no further handling is required
     */
    public boolean OnDoubleTap(MotionEvent event){
        if (this.supportsMultiTouch)
        {
            // Returns true only with multi-touch and a tap above the bottom quarter; on a 1920 px
            // tall view, that means y below 1440.
            if(event.getY() >= this.clientHeight*0.75f){
                // taps in the bottom quarter of the screen are not handled here
            }
            else return true;
        }
        return false;
    }

    public void TogglePanMode() {
        this.panModeEnabled = !this.panModeEnabled;

        if(!this.panModeEnabled){
            // A tiny non-zero increment makes the next updateViewMatrix enter the pan block once
            // and rebuild the matrix with panVector back at 0. The increment is then below 0.2 and
            // gets cleared.
            this.panVectorIncr.x = this.panVectorIncr.y = 0.00001f;
            this.panVector.x = this.panVector.y = 0;
            this.prevBoardPlaneTouchPoint.x = this.prevBoardPlaneTouchPoint.y = Float.MIN_VALUE;
       }
    }

    /**
     * Move camera to a specific location without animation
     */
    void MoveCameraTo(GL10 pGL, float destX, float destY, float destZ, float srcX, float srcY,
            float srcZ, float dist2Src, float tiltAng, float toCameraYaw) {

        Vector3f tmp1 = vector3fFactory.Fetch();

        // set the new 'at' and target 'at' without any animation
        at.x = srcX;
        at.y = srcY;
        at.z = srcZ;

        // If distance of the camera to the source was not provided,
        // then use the current values of the at and eye points
        if(dist2Src < 0) dist2Src = (at.sub(tmp1, eye)).Length();
        tmp1.x = destX - srcX;
        tmp1.y = destY - srcY;
        tmp1.z = destZ - srcZ;
        float len = tmp1.Length();

        // scale eye to match this distance and yaw angle
        if(len == 0) tmp1.x = 1;
        else tmp1.mulInPlace(1 / len);

        // eye is placed dist2Src from at, on the side away from the destination, so the camera
        // looks from behind the source towards the destination. If source and destination
        // coincide, the direction falls back to +x.
        at.sub(eye, tmp1.mulInPlace(dist2Src));

        this.targetAt.CopyOf(at);
        targetEye.CopyOf(eye);

        // A NaN yaw counts as 0, and a negative tiltAng keeps the current pitch.
        if(Float.isNaN(toCameraYaw)) toCameraYaw = 0;
        if(tiltAng >= 0) this.fCameraRotX = tiltAng;
        // The yaw ends in (-180, 180]: 370 becomes 10, -30 stays -30, and 200 becomes -160.
        this.fCameraRotY = toCameraYaw;
        // Ensure that the yaw is between 0 and 360 degrees
        if(this.fCameraRotY >= 0) this.fCameraRotY = this.fCameraRotY%360;
        else this.fCameraRotY = 360 - (-this.fCameraRotY % 360);
        // then map it to -180..180
        if(this.fCameraRotY > 180) this.fCameraRotY -= 360;
        // Stop any camera animation and pending increments
        this.animateCamera = false;
        // Pending increments are cleared so updateViewMatrix does not move the camera away from
        // the position just set.
        this.fCameraPosIncr = 0;
        this.fCameraRotYIncr = 0;
        this.fCameraRotXIncr = 0;
        this.UpdateLookAt();
        updateViewMatrix(pGL);
        vector3fFactory.Release(1);
    }

    /**
     * Animate camera to a specific location
     */
    void AnimateCameraTo(float destX, float destY, float destZ, float srcX, float srcY,
            float srcZ, float dist2Src, float tiltAng, float toCameraYaw) {

        Vector3f tmp1 = vector3fFactory.Fetch();

        this.targetAt.x = srcX;
        this.targetAt.y = srcY;
        this.targetAt.z = srcZ;

        // If distance of the camera to the source was not provided,
        // then use the current values of the target at and eye points
        if(dist2Src < 0) dist2Src = (this.targetAt.sub(tmp1, this.targetEye)).Length();
        tmp1.x = destX - srcX;
        tmp1.y = destY - srcY;
        tmp1.z = destZ - srcZ;
        float len = tmp1.Length();

        // scale eye to match this distance and yaw angle
        if(len == 0) tmp1.x = 1;
        else tmp1.mulInPlace(1/len);

        this.targetAt.sub(this.targetEye, tmp1.mulInPlace(dist2Src));

        if(Float.isNaN(toCameraYaw))
            toCameraYaw = 0;

        // This is compared before normalising. If the requested yaw equals the current one, the
        // target is replaced by the normalised current yaw, so the yaw increment comes out as 0.
        boolean finalYawSame = toCameraYaw == this.fCameraRotY;

        // Ensure that the yaw is between -180 and +180 degrees
        if(this.fCameraRotY >= 0) this.fCameraRotY = this.fCameraRotY%360;
        else this.fCameraRotY = 360 - (-this.fCameraRotY % 360);
        if(this.fCameraRotY > 180) this.fCameraRotY -= 360;
        // If the yaw does not change, then make sure we end with fCameraRotYIncr = 0
        if(finalYawSame) toCameraYaw = this.fCameraRotY;

        // now use the provided tilt and yaw angles
        if(tiltAng >= 0) this.fCameraRotXIncr = tiltAng - this.fCameraRotX;
        // The turn takes the shortest way. From 170 to -170 the raw increment of -340 wraps to 20.
        this.fCameraRotYIncr = toCameraYaw - this.fCameraRotY;

        // Ensure that the increment is between -180 and +180 degrees
        if(this.fCameraRotYIncr >= 0) this.fCameraRotYIncr = this.fCameraRotYIncr % 360;
        else this.fCameraRotYIncr = 360 - (-this.fCameraRotYIncr % 360);
        // Rotation shortest angle will be taken
        if(this.fCameraRotYIncr > 180) this.fCameraRotYIncr -= 360;

        vector3fFactory.Release(1);
        // The movement happens in StepCamera, which updateViewMatrix calls every frame while
        // animateCamera is set.
        this.animateCamera = true;
    }

    /**
     * Steps the camera one frame towards the target eye and at points
     */
    void StepCamera() {
        Vector3f tmp1 = vector3fFactory.Fetch();
        Vector3f tmp2 = vector3fFactory.Fetch();
        targetAt.sub(tmp1, at);
        float dist2TargetAt = tmp1.Length();

        this.targetEye.sub(tmp2, eye);
        float dist2TargetEye = tmp2.Length();

        final float TRANSLATION_FACTOR = 0.05f;
        // Once both points are within 0.5 units of their targets, they snap to them and the
        // animation stops.
        if(dist2TargetEye < 0.5f && dist2TargetAt < 0.5f)
        {
            eye.CopyOf(targetEye);
            at.CopyOf(targetAt);
            this.animateCamera = false;
        }
        else
        {
            // translate at point closer to the target at point
            at.addInPlace(tmp1.mulInPlace(TRANSLATION_FACTOR));

            // The eye moves in the XZ plane by rotating its direction about the Y axis and easing
            // its length, so it orbits the origin instead of cutting straight across. y is eased
            // separately.
            Vector2f tmp3 = vector2fFactory.Fetch();
            Vector2f tmp4 = vector2fFactory.Fetch();
            tmp3.x = eye.x;
            tmp3.y = eye.z;
            float eyeLen = tmp3.Length();
            tmp4.x = targetEye.x;
            tmp4.y = targetEye.z;
            float targetEyeLen = tmp4.Length();
            float ang, sign;
            // Now adjust the eye angle and length after adjusting the at point
            if(eyeLen != 0 && targetEyeLen != 0)
            {
                tmp3.divInPlace(eyeLen);
                tmp4.divInPlace(targetEyeLen);
                // The dot product is clamped to [-1, 1] so rounding cannot push acos out of its
                // domain.
                ang = Utils.acosf(Math.max(-1, Math.min(1, tmp3.Dot(tmp4))));
                if(ang != 0)
                {
                    // The sign of the 2D cross product picks the turning direction.
                    sign = ((tmp3.Cross(tmp4) > 0) ? -1 : 1);
                    // prevent the angle from getting stuck in the same place
                    if(ang >= 0.0035f) ang *= TRANSLATION_FACTOR;
                    tmp3.Rotate2DInPlace(sign*ang);
                }
                // The length moves 5% of the remaining gap; going from 800 towards 1000 gives 810.
                tmp3.mulInPlace(eyeLen + TRANSLATION_FACTOR*(targetEyeLen - eyeLen));
                eye.x = tmp3.x;
                eye.z = tmp3.y;
                eye.y += TRANSLATION_FACTOR*(targetEye.y - eye.y);
            }
            else
            {
                // When either XZ length is zero no angle can be formed, so this falls back to a
                // straight 5% step.
                eye.addInPlace(tmp2.mulInPlace(TRANSLATION_FACTOR));
            }
            vector2fFactory.Release(2);
        }
        // This releases tmp1 and tmp2. Every Fetch in this method must be matched by a Release of
        // the same count.
        vector3fFactory.Release(2);
        this.UpdateLookAt();
    }

    void UpdateLookAt() {
        // Builds the camera basis. lookAt is the unit direction from eye to at, pitchAxis = lookAt
        // x up, and yawAxis = pitchAxis x lookAt. eye must differ from at, and lookAt must not be
        // parallel to up, or the basis has no valid axes.
        at.sub(lookAt, eye);
        fEyeDist = lookAt.Length();
        lookAt.mulInPlace(1 / fEyeDist);
        lookAt.Cross(pitchAxis, up);
        pitchAxis.Cross(yawAxis, lookAt);

        // Copy the look, pitchAxis and yawAxis vectors into the matrix
        lookAtMatrix.f[0] = (pitchAxis.x);
        lookAtMatrix.f[1] = (yawAxis.x);
        lookAtMatrix.f[2] = (-lookAt.x);
        lookAtMatrix.f[3] = (0);

        lookAtMatrix.f[4] = (pitchAxis.y);
        lookAtMatrix.f[5] = (yawAxis.y);
        lookAtMatrix.f[6] = (-lookAt.y);
        lookAtMatrix.f[7] = (0);

        lookAtMatrix.f[8] = (pitchAxis.z);
        lookAtMatrix.f[9] = (yawAxis.z);
        lookAtMatrix.f[10] = (-lookAt.z);
        lookAtMatrix.f[11] = (0);

        lookAtMatrix.f[12] = 0;
        lookAtMatrix.f[13] = 0;
        lookAtMatrix.f[14] = 0;
        lookAtMatrix.f[15] = 1;

        // Move the lookAtMatrix to the new local reference frame to position eye
        Matrix.translateM(lookAtMatrix.f, 0, -eye.x, -eye.y, -eye.z);

        this.lookAtUpdated = true;

        // Also determine the angle of the lookAt vector
        if(this.supportsReflectionMapGen &&
                (Settings.eGamePieceRenderQuality != Settings.GamePieceRenderQuality.Low))
        {
            this.lookAtAng = Utils.RadToDeg(Utils.acosf(-lookAt.z));
        }
    }

    void UpdateCubeMapPitchAxis() {
        if (this.supportsReflectionMapGen && (Settings.eGamePieceRenderQuality != Settings.GamePieceRenderQuality.Low) &&
                this.board != null) {
            // lookAtAng is signed by lookAt.x here, whereas UpdateLookAt stores it unsigned.
            float angleDeg = Utils.RadToDeg(Utils.acosf(-lookAt.z));
            this.lookAtAng = (this.lookAt.x < 0) ? -angleDeg : angleDeg;
            MatrixF mvm = this.board.matrixFFactory.Fetch();
            float pitchAxisVec[] = this.board.float4Factory.FetchInit( this.pitchAxis.x,
                    this.pitchAxis.y, this.pitchAxis.z, 1);
            MatrixF.setIdentityM(mvm.f);
            // The pitch axis is rotated by the inverse yaw so it is expressed relative to the
            // rotated board.
            Matrix.rotateM(mvm.f, 0, -this.fCameraRotY, 0, 1, 0);
            Matrix.multiplyMV(cubeMapPitchAxis, 0, mvm.f, 0, pitchAxisVec, 0);
            this.board.float4Factory.Release(1);
            this.board.matrixFFactory.Release(1);
        }
    }

    // Returns measurement of how far 'P' is from the touch pixel in pixels^2.
    float GetDistance2FromTouchInPixels(Vector3f P) {
        // Transform P into eye coordinates.

        float result[] = float4FactoryUI.Fetch();
        float pHomog[] = float4FactoryUI.FetchInit(P.x, P.y, P.z, 1.0f);
        // This uses currentMVM and touchXY as last set by GeneratePickingRay, so a picking ray
        // must be generated for the same touch first.
        Matrix.multiplyMV(result, 0, currentMVM.f, 0, pHomog, 0);
        // result[2] is negative, which means that P is on the negative side of eye.
        // Scale such that result[2] = -zNear.
        float x = result[0]*-zNear/result[2];
        float y = result[1]*-zNear/result[2];
        float4FactoryUI.Release(2);

        // clientWidth/2 is integer division done before the float conversion, so 1081 gives 540.
        float clientW_by_2 = clientWidth/2;
        float clientH_by_2 = clientHeight/2;
        float aspect = clientW_by_2/clientH_by_2;

        // From (x,y) in eye coordinates, normalize to x,y in -1..+1 to mimic the screen coords.
        float norm_x = x/size;
        // y is scaled by aspect to match yf = size*norm_y/aspect in GeneratePickingRay, so this
        // inverts that mapping.
        float norm_y = y*aspect/size;

        // Scale to the client size and translate so that (0,0) is the top left
        // of the screen with +y increasing downwards.
        x = (norm_x + 1)*clientW_by_2 - touchXY.x;
        y = (1 - norm_y)*clientH_by_2 - touchXY.y;

        // Return the distance in pixels squared.
        return ((x*x + y*y));
    }

    // Generates the origin & direction of picking ray corresponding to (x,y) in object local
    // coordinates if GLES11 is not supported. If it is, then we can retrieve the modelview
    // matrix and invert it to the same effect.
    void GeneratePickingRay(float x, float y, Vector3f rayObjOrigin, Vector3f rayObjDirection) {
        if (board == null || board.gl == null)
            return;

        // We need the Modelview and Projection matrices
        boolean gl11Available = false;
        float aspect = (clientWidth*1.f)/clientHeight;

        // Convert from pixel coords to normalized coordinates in [-1,1];
        // y increases towards the top
        float window_y = clientHeight - y - clientHeight / 2;
        // On a 1080x1920 view, y 480 gives window_y 480 and norm_y 0.5, and x 810 gives window_x
        // 270 and norm_x 0.5. The halves use integer division.
        float norm_y = window_y / (clientHeight / 2);

        float window_x = x - clientWidth / 2;
        float norm_x = window_x / (clientWidth / 2);
        float yf = ((size * norm_y) / aspect);
        float xf = (size * norm_x);

        // Stored for GetDistance2FromTouchInPixels.
        touchXY.x = x;
        touchXY.y = y;

        // Presumes that the modelview matrix is up to date
        MatrixF mvmInv = matrixFFactoryUI.Fetch();
        if(gl11Available)
        {
            GL11 gl11 = (GL11) board.gl;
            try {
                gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, currentMVM.f, 0);
            } catch (Exception e) {
                // gl11 not available
                }
            }

        // Update to the modelview matrix. We need to do this since the
        // camera position could have been updated.
        if (!gl11Available) {
            // This mirrors the model-view built in updateViewMatrix. Both must apply the same
            // steps in the same order, otherwise picks land away from where pieces are drawn.
            Matrix.translateM(currentMVM.f, 0, lookAtMatrix.f, 0, this.at.x, this.at.y, this.at.z);

            Matrix.rotateM(currentMVM.f, 0, this.fCameraRotX, this.pitchAxis.x,
                this.pitchAxis.y, this.pitchAxis.z);
            Matrix.rotateM(currentMVM.f, 0, this.fCameraRotY, 0, 1, 0);

            // Rotation draws model at desired world coord, this will
            // move the at point to 0,0,0 which is its position
            Matrix.translateM(currentMVM.f, 0, (-this.at.x + this.panVector.x), -this.at.y, (-this.at.z + this.panVector.y));
        }
        Matrix.invertM(mvmInv.f, 0, currentMVM.f, 0);

        // Compute the ray direction in OpenGL coordinates and ray origin in object coordinates
        float rayOrigin    [] = float4FactoryUI.FetchInit(0, 0, 0, 1f);
        // The origin is the eye (w 1). The direction runs through the touched point on the near
        // plane at -zNear, and w 0 keeps the inverse translation out of the direction.
        float rayDirection [] = float4FactoryUI.FetchInit(xf, yf, -zNear, 0f);

        // rayO = Inverse(MVM)*rayO, rayV = Inverse(MVM)*rayV
        float result[] = float4FactoryUI.Fetch();
        Matrix.multiplyMV(result, 0, mvmInv.f, 0, rayOrigin, 0);
        rayObjOrigin.x = result[0];
        rayObjOrigin.y = result[1];
        rayObjOrigin.z = result[2];
        Matrix.multiplyMV(result, 0, mvmInv.f, 0, rayDirection, 0);
        rayObjDirection.x = result[0];
        rayObjDirection.y = result[1];
        rayObjDirection.z = result[2];
        rayObjDirection.NormalizeInPlace();

        // Release resources
        matrixFFactoryUI.Release(1);
        float4FactoryUI.Release(3);
    }

    ///////////////////// Wrapper Functions for GameBoard Functions

    // Generates a ray w.r.t the current object and test each coin
    // against the ray, returns true to indicate if any of the coins
    // were hit by the ray
    boolean PickCoin(float x, float y) {
        Vector3f rayObjOrigin = vector3fFactoryUI.Fetch();
        Vector3f rayObjDirection = vector3fFactoryUI.Fetch();

        GeneratePickingRay(x, y, rayObjOrigin, rayObjDirection);
        // fEyeDist is the current eye-to-at distance, set by UpdateLookAt.
        boolean ret = board.PickCoin(rayObjOrigin, rayObjDirection, fEyeDist);

        vector3fFactoryUI.Release(2);
        return ret;
    }

    // Generates a picking ray for (x,y) and lets the board move the
    // picked coin along it
    void MoveCoin(MotionEvent event, float x, float y, float dx, float dy) {
        Vector3f rayObjOrigin = vector3fFactoryUI.Fetch();
        Vector3f rayObjDirection = vector3fFactoryUI.Fetch();
        GeneratePickingRay(x, y, rayObjOrigin, rayObjDirection);
        this.board.MoveCoin(event, rayObjOrigin, rayObjDirection, dx, dy, vector2fFactoryUI);
        vector3fFactoryUI.Release(2);
    }


    // Function to 'drop' the coin on the board, used in modes where player
    // gets to place the coin by moving it on the board
    void DropCoin(boolean isTap, float x, float y)
    {
        this.board.DropCoin(isTap, x, y);
    }

    // Pans the view by the movement of the touch point on the board plane
    void PanView(float x, float y) {
        // Presumes that the modelview matrix is up to date
        Vector3f rayObjOrigin = vector3fFactoryUI.Fetch();
        Vector3f rayObjDirection = vector3fFactoryUI.Fetch();
        Vector3f P = vector3fFactoryUI.Fetch();
        Vector3f planeNormal = vector3fFactoryUI.FetchInit(0.0f, 1.0f, 0.0f);
        GeneratePickingRay(x, y, rayObjOrigin, rayObjDirection);
        // The pan plane is horizontal at the base height of the first coin, so aCoins must hold at
        // least one coin.
        float D = this.board.aCoins[0].boardBaseY;

        if (this.board.GetRayPlaneIntersection(rayObjOrigin, rayObjDirection, planeNormal, D, P)) {
            float sa;
            if(this.prevBoardPlaneTouchPoint.x == Float.MIN_VALUE){
                this.prevBoardPlaneTouchPoint.x = P.x;
                this.prevBoardPlaneTouchPoint.y = P.z;
            }
            // Board-plane movement is scaled by twice the sine of the pitch. At 90 degrees a 10
            // unit move adds 20; at 30 degrees it adds 10.
            sa = Utils.sinf(Utils.DegToRad(this.fCameraRotX));
            this.panVectorIncr.x += (P.x - this.prevBoardPlaneTouchPoint.x)*sa*2;
            this.panVectorIncr.y += (P.z - this.prevBoardPlaneTouchPoint.y)*sa*2;

            this.prevBoardPlaneTouchPoint.x = P.x;
            this.prevBoardPlaneTouchPoint.y = P.z;
        }
        vector3fFactoryUI.Release(4);
    }

    public void setAlertHandler(Handler handlr) {
        GameBoard.alertHandler = handlr;
    }

    public boolean ShouldRedraw() {
        return true;
    }

    public void AddUserCommand(UserCommandType cmd) {
        // Add the user command to the user command list
        synchronized (listCommands)
        {
            this.listCommands.add(new UserCommand(cmd));
        }
    }

    public void AddUserCommand(UserCommandType cmd, Object param) {
        // Add the user command to the user command list
        synchronized (listCommands)
        {
            this.listCommands.add(new UserCommand(cmd, param));
        }
    }

    public void SetContext(Context context) {
        mContext = context;
        if(board != null) board.context = context;
    }
}
