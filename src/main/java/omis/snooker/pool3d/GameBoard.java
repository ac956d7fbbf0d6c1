/*
 * Runs a board from frame to frame: Render calls UpdateGame, which turns elapsed milliseconds into
 * fixed steps of StepGame, a switch over GameState. A stroke goes from aiming (eShootStriker)
 * through the cue animation to Strike, then StepPhysics steps until everything rests and
 * EndOfStroke hands the result to the subclass's AnalyzeStrokeOutcome and saves.
 * CalculateTrajectory runs the same physics on aCoinsCopy swapped into aCoins, with the simulating
 * flag silencing sounds and spin. Saving, undo and replay share SaveTurn's layout, and the
 * computer's plan and network news reach the board through a worker thread and queues polled each
 * frame.
 */
package omis.snooker.pool3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameServer.GameServerClient;
import omis.snooker.pool3d.Settings.Settings;

/**
 * The base of every board: players and turns, the state machine, the stroke and its physics
 * (the earliest ball-ball, ball-cushion or ball-pocket event of each step, through the hooks of
 * the subclass), the computer player, the aiming-line simulation, saving and resuming, sounds,
 * score and status texts, and drawing through the subclass's render hooks.
 *
 * Time: the physics advances in fixed steps of tc = 1, sixty steps to a second of play (a
 * quarter of that in slow motion), so a simulated trajectory of n frames is n steps of the real
 * stroke.
 */
public class GameBoard
{
    /**
     * StepGame acts on only some of these states; the rest wait for touches, keys, the planner or
     * network news to move them on.
     */
    enum GameState
    {
        eInitialize, eAssignNextPlayer, eArrangeBoard, ePositionStriker, eShootStriker,
        eBeginStroke, eStrokeInProgress, eStrokeComplete, eBoardOver, eContinueBoard,
        eGameOver, eAutoPlayQuery, eAutoPlayDisplayPoints, eAutoPlayBegin, eAutoPlayThinking,
        eAutoPlayPositionStriker, eAutoPlayFailed, eAutoPlayAim, eUndoStroke, eRedoStroke,
        eNetworkJoin, eNetworkWaitOpponent, eNetworkSync, eNetworkPlayerActive,
        eNetworkStrokeReceived, eReplayStroke, eReplayAim, eReplayBeginStroke
    }

    enum DisplayMode { NORMAL, CUETILT, CUESPIN }

    enum DPADState { eUnknown, ePositionStriker, eShootStriker }

    /** A straight cushion segment (or an arc of radius wallRadius round the table centre). */
    static class Wall
    {
        Vector2f Pt1 = new Vector2f(), Pt2 = new Vector2f(), uNormal = new Vector2f();
        Vector2f cornerCenter1 = new Vector2f(), cornerCenter2 = new Vector2f();
        Vector2f wallCollNormal = new Vector2f();
        float cornerRadius1, cornerRadius2, wallRadius;
        int collisionPattern, collisionPatternPt1, collisionPatternPt2;
    }

    static class Team
    {
        /**
         * Both are cleared by ResetGame(true, ...) and saved with the turn.
         */
        int nTotalPoints;
        int framesWon;
    }

    static class Player
    {
        /**
         * bComputer makes ResumeNextPlayer hand the turn to the planner; bLocal false marks a
         * remote player, and only a local, non-computer player aims (isSelfPlayer).
         */
        boolean bComputer;
        boolean bLocal = true;
        int nTeamIdx;
        /**
         * null for the local player, shown as "You" by GetPlayerName.
         */
        String name;
    }

    static class OptimumView
    {
        /**
         * Degrees and eye distance for the renderer's preferred view; initOptimumView gives 30, 0
         * and 500.
         */
        float rotX, rotY, eyeZ;
    }

    /** Follows the pull-back of a swipe; the push that follows strokes with the farthest pull. */
    class CueStickAccel
    {
        float peak;

        void StartSampling()
        {
            // Starts at the offset the cue already has, so a pull that only shortens still strokes
            // with at least that.
            peak = cueTipOffset;
        }

        void AddSample(float offset)
        {
            // Only the largest offset is kept; the push back towards the ball does not lower it.
            peak = Math.max(peak, offset);
        }
    }

    // Wiring
    static boolean networkPlay = false;
    /**
     * The client in use; NetworkListener compares its own client with this and drops news from a
     * replaced one.
     */
    static GameServerClient gsvrClient = null;
    /**
     * Receives the MSG_ alerts below; without it SendAlert does nothing.
     */
    static Handler alertHandler = null;
    static boolean isLandscape = false;
    static View ScorePanelLeft = null;

    pool3dRenderer renderer;
    Context context;
    GL10 gl;
    GL11 gl11;
    GameSelection.PoolTableShapes tableShape = GameSelection.tableShape;
    GameSelection.Opponent opponent = GameSelection.opponent;

    /**
     * Pooled temporaries: a method that fetches must release the same count before it returns, as
     * SetSelfStrokePt and TryPickCueStick do.
     */
    Vector2fFactory vector2fFactory = new Vector2fFactory();
    Vector3fFactory vector3fFactory = new Vector3fFactory();
    MatrixFFactory matrixFFactory = new MatrixFFactory();
    Float4Factory float4Factory = new Float4Factory();

    // Game and turn state
    GameState State = GameState.eInitialize;
    /**
     * Set by every SetState to the state it replaces.
     */
    GameState PreviousState = GameState.eInitialize;
    /**
     * nCurPlayer indexes arrPlayers; InitializePlayers puts player i in team i % nNumTeams, so
     * with two teams and four players 0 and 2 play together.
     */
    int nCurPlayer, nNumPlayers, nNumTeams;
    Player[] arrPlayers;
    Team[] arrTeams;
    boolean selfPlayer, isReplay, bOpeningShot;
    /**
     * The player the planner is thinking for, -1 when none.
     */
    int AIThinking = -1;
    int nNumBreakShots = 1;
    /**
     * ballInHand is saved and restored with the turn; boardOverType 1 makes the eBoardOver step
     * keep the points for the next frame, any other value starts a new game.
     */
    int ballInHand, boardOverType;
    boolean shotTimedOut;
    /**
     * SystemClock.elapsedRealtime at the start of the turn; StepGame compares the frame's ticks
     * with it for the shot clock.
     */
    long shotBeginTick;
    String rackConfig = "";
    /**
     * -1 until the first ResetGame, which makes it 0.
     */
    int nBreakPlayer = -1;
    /**
     * Grows through UpdateCashValue and is saved with the turn.
     */
    int cashValue;

    // Pieces
    int MAXCOINS;
    /**
     * aCoins are the pieces in play, aCoinsHistorical the same pieces as they stood before the
     * last stroke, aCoinsCopy the simulation's set, swapped with aCoins while CalculateTrajectory
     * runs. SaveHistory and CalculateTrajectory call CopyFrom on every entry, so CreateCoins must
     * fill all three.
     */
    Coin[] aCoins, aCoinsHistorical, aCoinsCopy;
    /**
     * The piece being aimed or moved, -1 for none; the trajectory strikes this piece.
     */
    int nPickedCoin = -1;
    /**
     * Touching counts balls up to 3 × coinGap = 0.15 apart as in contact.
     */
    float coinGap = 0.05f;
    int nCoinsPocketed;
    /**
     * 24 slots; CalculateTrajectory copies them aside and back, so a simulated stroke leaves them
     * as they were.
     */
    int[] aPocketedOrder = new int[24];
    int nReposCnt, nReposIdx = -1;

    // Physics
    float e = 0.95f, eCush = 0.8f, cushCompression = 0.1f;
    /**
     * Coefficients by pair: sccoll when the striker is the first ball, cscoll when it is the
     * second, cccoll for two other balls. AddContact takes k[1] + k[2] - 1 as restitution (1 with
     * these defaults) and OnCoinCoinHit takes sccoll[1] / sccoll[2] as the striker's inverse mass.
     */
    float[] sccoll = { 0, 1, 1, 0 }, cscoll = { 0, 1, 1, 0 }, cccoll = { 0, 1, 1, 0 };
    /**
     * PreCollStrikingVel multiplies by element 1 of the pair's array.
     */
    float[] revsccoll = { 0, 1 }, revcscoll = { 0, 1 }, revcccoll = { 0, 1 };
    /**
     * tc is the length of the step being taken; tc0 the time left to the earliest event found in
     * it, which each check may shorten.
     */
    float tc = 1, tc0;
    /**
     * The pair of the earliest event; an o2 of MAXCOINS or more stands for a cushion until
     * ResolveCoinWallCollision takes MAXCOINS off.
     */
    int o1 = -1, o2 = -1;
    /**
     * The first ball the striker touched this stroke, -1 until it touches one.
     */
    int firstCollIdx = -1;
    /**
     * Cushion contacts of this stroke, bit by bit as OnCoinWallHit sets them.
     */
    int wallCollBits;
    int collisionCount;
    int[] collisions = new int[20];
    Vector3f upVec = new Vector3f(0, 1, 0);

    // Cue and stroke
    boolean bStroke;
    /**
     * strokePt is a point ahead of the struck piece along the stroke; ApplyCueImpulse sends the
     * piece off with the vector from the piece to it, times FlickImpulse.
     */
    Vector2f strokePt = new Vector2f(), cueTarget = new Vector2f(), trajStartPos = new Vector2f();
    /**
     * In a simulation, the first ball the struck piece hits; -1 if none.
     */
    int nStrokeCollCoin = -1;
    boolean cuePicked;
    /**
     * cueTipOffset is how far the cue is drawn back (0 to maxCueTipOffset), the power;
     * cueAnimationPct falls from 1 to 0 while the cue moves through, and the ball is struck at 0.
     */
    float cueTipOffset, cueAnimationPct = 1, cueLength = 200;
    /**
     * A fully drawn cue puts strokePt 1.25 × 125 = 156.25 from the ball.
     */
    float maxCuePower = 1.25f, maxCueTipOffset = 125;
    /**
     * Where the tip meets the ball relative to its centre: A across, B up, C along the stroke, as
     * setCueTipImpactOffset sets them.
     */
    float cueTipA, cueTipB, cueTipC;
    /**
     * The tip offsets a and b packed as a × 256 + b, each 0 to 255 with 128 the centre; the
     * default is the middle of the ball.
     */
    int cueTipAB = (128 << 8) + 128, nTargetCueTipB = 128;
    float fTargetCueTipB;
    /**
     * fCueTilt is in degrees; setCueTilt keeps cueTiltCos as its cosine.
     */
    float fCueTilt, cueTiltCos = 1;
    int targetCueTilt;
    CueStickAccel cueStickAccel = new CueStickAccel();
    boolean isPerformingTwoFingerCueSpin;
    float initOpeningShotAngle;
    boolean ballRepositioned;

    // Trajectory simulation
    boolean collectTrajPts = true;
    /**
     * Limits of a simulated stroke: steps, and cushion and ball contacts of the struck piece (200,
     * 3 and 2 from the constructor).
     */
    int maxTrajFrames, maxTrajWallColls, maxTrajCoinColls;
    /**
     * checkSpecificTrajPos stops the simulation when the struck piece passes specificTrajPos and
     * reports it in specificTrajPosReached; strikerWillBePocketed reports the piece pocketed.
     */
    boolean checkSpecificTrajPos, specificTrajPosReached, strikerWillBePocketed;
    Vector2f specificTrajPos = new Vector2f();
    static final int MAX_TRAJ_PTS = 24;
    // Path of the struck ball and of the first ball it hits, as x,y pairs
    float[] trajCuePts = new float[2 * MAX_TRAJ_PTS], trajObjPts = new float[2 * MAX_TRAJ_PTS];
    /**
     * trajCueContactPt is the index, in the cue path, of the point where the struck piece first
     * met a ball; -1 if it met none.
     */
    int nTrajCuePts, nTrajObjPts, trajCueContactPt = -1;
    int nTrajLineVerts;
    /**
     * 4 × 3 × 4 × 24 = 1152 bytes, 288 floats, 96 vertices: room for 48 segments, more than the 23
     * + 23 the two paths can have.
     */
    private FloatBuffer trajLineBuf = ByteBuffer.allocateDirect(4 * 3 * 4 * MAX_TRAJ_PTS)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * While true, sounds are off, pieces keep their orientation and the contact hooks also call
     * TrackSimHit.
     */
    private boolean simulating;
    /**
     * Counts in a simulation: the struck piece's cushion and ball contacts, and the contacts of
     * the ball it hit first.
     */
    private int simCueWall, simCueCoin, simObjColls;

    // Auto player
    Vector2f[] autoPlayPoints = new Vector2f[16];
    /**
     * BuildTrajectoryLines joins the first autoPlayPointCount non-null entries of autoPlayPoints
     * while the hint is shown.
     */
    int autoPlayPointCount;
    boolean autoPlayerBlindStroke;
    /**
     * The planner thread's result: where the striker goes if it is in hand, and the stroke from
     * it; RunAutoPlayer reads them on the GL thread after the thread has finished.
     */
    Vector2f autoPlayStrikerPos = new Vector2f(), autoPlayStrokeVec = new Vector2f();

    // Camera, view and HUD
    float camY1 = 10, camY2 = 0;
    float landscapeTilt = 15, portraitTilt = 40;
    boolean birdsEyeView;
    /**
     * Degrees; in the bird's eye view GetSelfStrikeDir turns the aim by this instead of the
     * camera's yaw.
     */
    float birdsEyeViewRot;
    DisplayMode displayMode = DisplayMode.NORMAL;
    DPADState dpadState = DPADState.eUnknown;
    OptimumView optimumView = new OptimumView();
    boolean optimumViewInitialized;
    /**
     * userHidScorePanels shrinks the score panels to a tab; showShootBtn is kept by
     * ShowHideShootBtn.
     */
    boolean isZooming, userHidScorePanels, showToolsPnl, showShootBtn;

    // Texts
    String statusMsg, actionMsg;
    /**
     * 0 a notice, 1 a foul, which RenderHUD draws red.
     */
    int statusMsgType;
    String[] scorePanelText = new String[2];
    /**
     * A resource id per panel, -1 for none; DrawHud only compares it with -1 and draws a gold dot
     * when set.
     */
    int[] scorePanelImg = { -1, -1 };

    // Textures and GL
    int[] textureIDs = new int[6];
    /**
     * Slots RenderComponentES2 draws from when Settings.useVBOs is on; UninitVBOs deletes and
     * empties them.
     */
    VBOInfo[] vboInfoArr = new VBOInfo[4];
    int boardTexResID, borderTexResID, borderTexResID2;
    boolean useDefaultPedestal = true;
    boolean useSphericalGamePieces;

    // Timing
    static final float STEP_MS = 1000f / 60f;
    /**
     * Ninety seconds to play a stroke.
     */
    static final long SHOT_CLOCK_MS = 90000;
    private long lastTicks = -1;
    /**
     * Milliseconds of play not yet stepped.
     */
    private float stepAccum;
    boolean slowMotion;
    private GameState steppedState;
    /**
     * Steps taken in the current state, 0 on its first step; eAutoPlayAim, eBoardOver and
     * eReplayAim time themselves with it.
     */
    private int stateSteps;

    SoundPool soundPool;
    private final int[] soundIds = new int[5];
    /**
     * The codes the boards pass to PlaySound, in the order of SOUND_RES; soundIds holds the loaded
     * pool ids in the same order.
     */
    private static final int[] SOUND_CODES = { 6, 7, 8, 9, 101 };
    private static final int[] SOUND_RES = { R.raw.cue_strike, R.raw.cushion, R.raw.ball_click,
            R.raw.pocket, R.raw.scratch };

    private static final int SAVE_MAGIC = 0x50334430;

    GameBoard()
    {
        SetTrajectoryConfig(200, 3, 2);
    }

    String _S(int resId)
    {
        // Before InitGL there is no context, and every text is empty.
        if (context == null)
            return "";
        return context.getResources().getString(resId);
    }

    //==============================================================================================
    // Set-up
    //==============================================================================================

    public boolean Initialize(int nPlayers)
    {
        // At least two players, always in two teams.
        nNumPlayers = Math.max(2, nPlayers);
        nNumTeams = 2;
        arrTeams = new Team[nNumTeams];
        for (int i = 0; i < nNumTeams; i++)
            arrTeams[i] = new Team();
        arrPlayers = new Player[nNumPlayers];
        for (int i = 0; i < nNumPlayers; i++)
        {
            Player p = arrPlayers[i] = new Player();
            // Player 0 is always the local one with no name; the others are the computer, a local
            // or a remote human, as the opponent setting says.
            if (i > 0 && GameSelection.opponent == GameSelection.Opponent.Computer)
            {
                p.bComputer = true;
                p.name = _S(R.string.computer_player);
            }
            else if (i > 0 && GameSelection.opponent != GameSelection.Opponent.Self)
            {
                p.bLocal = GameSelection.opponent == GameSelection.Opponent.Local;
                p.name = _S(R.string.player) + " " + (i + 1);
            }
        }
        // The last player, so InitializePlayers' first AssignNextPlayer wraps round to player 0.
        nCurPlayer = nNumPlayers - 1;

        aCoins = new Coin[MAXCOINS];
        aCoinsHistorical = new Coin[MAXCOINS];
        aCoinsCopy = new Coin[MAXCOINS];
        // The pieces must exist before InitializePlayers, whose first turn goes through
        // SetDefaultNextPlayerState, which a board may base on them (CrokBoard reads its discs
        // there).
        CreateCoins();

        InitializeBoardDetails();
        setupCameraTilts();
        initOptimumView(0);
        InitializeWalls();
        InitializeTableMarkers();
        ApplyModifiedSettings();
        // Does nothing while no context has been given (see InitSounds).
        InitSounds();
        InitializePlayers();
        return true;
    }

    public void InitGL(GL10 gl, Context context)
    {
        this.gl = gl;
        this.context = context;
        // gl11 is null when the context does not offer GL 1.1.
        this.gl11 = (gl instanceof GL11) ? (GL11) gl : null;
        InitVBOs();
    }

    void CreateCoins()
    {
    }

    public void InitializeWalls()
    {
    }

    protected void InitializeTableMarkers()
    {
    }

    boolean InitializeBoardDetails()
    {
        return true;
    }

    public boolean InitializePlayers()
    {
        // Players alternate teams: with two teams, even players are team 0 and odd ones team 1.
        for (int i = 0; i < nNumPlayers; i++)
            arrPlayers[i].nTeamIdx = i % nNumTeams;
        AssignNextPlayer();
        return true;
    }

    protected void setupCameraTilts()
    {
        portraitTilt = 40;
        landscapeTilt = 15;
    }

    void initOptimumView(int playerID)
    {
        optimumView.rotX = 30;
        optimumView.rotY = 0;
        optimumView.eyeZ = 500;
        optimumViewInitialized = true;
    }

    public void ArrangeForOpeningShot()
    {
        bOpeningShot = true;
    }

    void SyncRackConfig(String rackConfig)
    {
    }

    void ChangeTableSize(int ballsCount)
    {
    }

    public void ApplyModifiedSettings()
    {
        ShowHideShootBtn();
    }

    /**
     * Starts a frame: the subclass has racked the balls. bClearPoints starts a new game (frames
     * won cleared); switchPlayers hands the break to the next player.
     */
    boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
    {
        if (bClearPoints)
        {
            for (Team t : arrTeams)
            {
                t.nTotalPoints = 0;
                t.framesWon = 0;
            }
        }
        // The stroke's bookkeeping is cleared, so nothing from the last frame reaches the rules.
        firstCollIdx = -1;
        wallCollBits = 0;
        collisionCount = 0;
        nCoinsPocketed = 0;
        nStrokeCollCoin = -1;
        bStroke = false;
        isReplay = false;
        // On the first frame nBreakPlayer goes from -1 to 0; after that switchPlayers moves it on,
        // with two players 0, 1, 0 and so on.
        if (switchPlayers || nBreakPlayer < 0)
            nBreakPlayer = (nBreakPlayer + 1) % nNumPlayers;
        nCurPlayer = nBreakPlayer;
        // true keeps nCurPlayer, so the breaker plays first.
        AssignNextPlayer(true);
        return true;
    }

    //==============================================================================================
    // Players and turns
    //==============================================================================================

    void SetState(GameState eState)
    {
        // PreviousState is updated on every call, even one to the same state.
        PreviousState = State;
        State = eState;
        // The shoot button depends on State, so it is refreshed at every change.
        ShowHideShootBtn();
    }

    void AssignNextPlayer()
    {
        AssignNextPlayer(false);
    }

    void AssignNextPlayer(boolean bContinuePlayer)
    {
        // A new turn ends any replay.
        isReplay = false;
        // eAssignNextPlayer lasts only until ResumeNextPlayer sets the turn's real state below.
        SetState(GameState.eAssignNextPlayer);
        if (!bContinuePlayer)
            nCurPlayer = GetNextPlayer();
        // selfPlayer follows the player now to play; ResumeNextPlayer and the HUD read it.
        selfPlayer = isSelfPlayer();
        ResumeNextPlayer();
        UpdateScorePanel();
    }

    void ResumeNextPlayer()
    {
        shotTimedOut = false;
        // Sets eShootStriker first; a network game or a computer player then replaces it, so the
        // order of these lines matters.
        SetDefaultNextPlayerState();
        if (networkPlay)
            SetState(GameState.eNetworkPlayerActive);
        else if (arrPlayers[nCurPlayer].bComputer)
            SetState(GameState.eAutoPlayBegin);
        // The first ball the striker touches is looked for afresh in the new turn.
        firstCollIdx = -1;
    }

    void SetDefaultNextPlayerState()
    {
        SetState(GameState.eShootStriker);
        dpadState = DPADState.eShootStriker;
        // The striker is picked at once, ready to be aimed.
        nPickedCoin = GetStrikerIndex();
        // The shot clock starts here; StepGame times the stroke out after SHOT_CLOCK_MS.
        shotBeginTick = SystemClock.elapsedRealtime();
        shotTimedOut = false;
    }

    int GetNextPlayer()
    {
        // With two players, 0 → 1 → 0.
        return (nCurPlayer + 1) % nNumPlayers;
    }

    boolean isSelfPlayer()
    {
        Player p = arrPlayers[nCurPlayer];
        return p.bLocal && !p.bComputer;
    }

    /** The local player is "You" (the rules compare the name by reference). */
    String GetPlayerName(int playerIdx)
    {
        Player p = arrPlayers[playerIdx];
        if (p.name == null)
            return "You";
        return p.name;
    }

    protected void SetNextCameraTarget()
    {
    }

    protected int GetStrikerIndex()
    {
        return 0;
    }

    boolean isLegalObjectAimedAt(int gamePieceIdx)
    {
        return true;
    }

    protected boolean canMoveStrikerOnOpen()
    {
        return true;
    }

    void RevertCueToReposition()
    {
        int s = GetStrikerIndex();
        // Status is set directly, without SetActive, so the piece's velocity and flags are left as
        // they are.
        aCoins[s].eActive = Coin.Status.RePosition;
        bStroke = false;
        cueTipOffset = 0;
        // No piece is picked while the ball is placed; the D-pad then moves the striker
        // (HandleKeyDown).
        nPickedCoin = -1;
        SetState(GameState.ePositionStriker);
        dpadState = DPADState.ePositionStriker;
    }

    void AnalyzeStrokeOutcome()
    {
        // The plain rule: pocketed pieces leave the table and the turn passes.
        ClearPocketedCoins();
        AssignNextPlayer(false);
    }

    protected void ClearPocketedCoins()
    {
        // Every InPocket piece, even one still sinking, becomes Inactive and stops being drawn.
        for (int i = 0; i < MAXCOINS; i++)
            if (aCoins[i].eActive == Coin.Status.InPocket)
                aCoins[i].SetActive(Coin.Status.Inactive);
        nCoinsPocketed = 0;
    }

    protected boolean CanShowActionButton()
    {
        return false;
    }

    void UpdateCashValue(int cashPoints)
    {
        cashValue += cashPoints;
    }

    void AddMarshalCoin(int coinIdx, float x, float y, Coin.Status status)
    {
        Coin c = aCoins[coinIdx];
        c.ClearVel();
        // ClearVel leaves the spin, so it is cleared here as well.
        c.angVel.clear();
        c.SetPos(x, y);
        c.SetActive(status);
    }

    //==============================================================================================
    // Texts: score panel and status messages (shown by the HUD)
    //==============================================================================================

    void SetScorePanelText(String left, String right, int leftImgResId, int rightImgResId)
    {
        scorePanelText[0] = left;
        scorePanelText[1] = right;
        scorePanelImg[0] = leftImgResId;
        scorePanelImg[1] = rightImgResId;
    }

    protected void UpdateScorePanel()
    {
        // The panels show players 0 and 1, with no image.
        SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), -1, -1);
    }

    protected String GetPlayerScore(int i)
    {
        return GetPlayerName(i) + "\n" + arrTeams[arrPlayers[i].nTeamIdx].nTotalPoints;
    }

    /** The panel of a one-player drill (CaromDrill2, SnookerDrill2): the score and the strokes taken. */
    void SetDrillScorePanel(int nStrokes)
    {
        // Classic panels put the stroke count on its own line.
        String sep = (Settings.eScorePanelMode == Settings.ScorePanelMode.Classic) ? "\n" : "  ";
        SetScorePanelText(GetPlayerScore(nCurPlayer) + sep + _S(R.string.strokes) + " " + nStrokes, "", R.drawable.snkr_col, -1);
    }

    void RefreshScorePanel()
    {
        // arrPlayers is null until Initialize.
        if (arrPlayers != null)
            UpdateScorePanel();
    }

    /** msgType 0 is a notice, 1 a foul. */
    void SetStatusMsg(String msg, int msgType)
    {
        SetStatusMsg(msg, msgType, false);
    }

    /** An action message (a prompt) goes when the state changes; a status message stays. */
    void SetStatusMsg(String msg, int msgType, boolean isAction)
    {
        // The action message has its own line above the status message in RenderHUD.
        if (isAction)
            actionMsg = msg;
        else
        {
            statusMsg = msg;
            statusMsgType = msgType;
        }
    }

    void ClearStatusMsg()
    {
        statusMsg = null;
    }

    void ClearActionMsg()
    {
        actionMsg = null;
    }

    void ShowHideShootBtn()
    {
        // Only while the local player aims with the cue drawn back and the shoot-button option
        // chosen.
        showShootBtn = State == GameState.eShootStriker && selfPlayer && bStroke
                && Settings.eShootOption == Settings.ShootOptions.ShootButton;
    }

    void DisplayCueSpinTilt()
    {
        SetStatusMsg(GetCueSpinAndTiltText(), 0, true);
    }

    protected String GetCueSpinAndTiltText()
    {
        // Tilt in degrees with one decimal, such as "12.5".
        return String.format("%.1f", fCueTilt);
    }

    void NotifyAIThinking()
    {
        // The player being planned for; NotifyAIDoneThinking sets -1 again.
        AIThinking = nCurPlayer;
    }

    void NotifyAIDoneThinking()
    {
        AIThinking = -1;
    }

    //==============================================================================================
    // The frame: game logic in fixed steps, then drawing
    //==============================================================================================

    void Render(long ticks)
    {
        // The game steps first, so the frame draws the positions its steps produced.
        UpdateGame(ticks);
        if (aCoins == null)
            return;
        // The aiming line is simulated afresh every frame while the local player aims.
        ComputeAimingLine();
        if (Settings.showShadows)
            RenderTableShadows();
        // Drawn back to front: the border, the board, the pieces, the board's other elements, and
        // the aiming line last over them all.
        RenderBorder(true);
        RenderBoard();
        DrawCoins(false);
        RenderRemainingElements();
        RenderTrajectory();
    }

    void RenderOverlays(long ticks)
    {
        RenderHUD();
    }

    void Render3DOverlays(long ticks)
    {
    }

    /** Runs the steps due since the last frame; a state that waits for a frame stops early. */
    void UpdateGame(long ticks)
    {
        // Network news is played before the steps, so a stroke received starts in this frame.
        if (networkPlay)
            NetworkFrame();
        // On the first frame, or if ticks go backwards, no time passes.
        if (lastTicks < 0 || ticks < lastTicks)
            lastTicks = ticks;
        // At most 250 ms a frame, so after a pause the board catches up by at most 15 steps.
        float dt = Math.min(250, ticks - lastTicks);
        lastTicks = ticks;
        // Slow motion feeds a quarter of the time: 60 ms of frame time give 15 ms of play.
        stepAccum += slowMotion ? dt / 4 : dt;
        // At 16.67 ms a step, 40 ms of frame time give two steps and leave 6.67 ms for the next
        // frame.
        while (stepAccum >= STEP_MS)
        {
            stepAccum -= STEP_MS;
            if (!StepGame(ticks))
            {
                // A state that waits drops the time left rather than catching it up later.
                stepAccum = 0;
                break;
            }
        }
    }

    /** One step of the current state; returns false when the rest of the frame should wait. */
    boolean StepGame(long ticks)
    {
        // A new state restarts the step count at 0; the same state counts on.
        if (State != steppedState)
        {
            steppedState = State;
            stateSteps = 0;
        }
        else
            stateSteps++;

        switch (State)
        {
        case ePositionStriker:
        case eShootStriker:
            // 90 s after SetDefaultNextPlayerState the stroke is played out of time, in
            // ePositionStriker as well.
            if (ticks - shotBeginTick > SHOT_CLOCK_MS)
            {
                // The stroke is played void: ApplyCueImpulse leaves the ball still and the rules
                // report the forfeit.
                shotTimedOut = true;
                // 0 here makes the next step strike at once, with no cue animation.
                cueAnimationPct = 0;
                SetState(GameState.eBeginStroke);
            }
            return true;
        case eBeginStroke:
            // From 1, eight steps of 0.125 bring the cue to the ball, about 133 ms.
            cueAnimationPct -= 0.125f;
            if (cueAnimationPct <= 0)
                Strike();
            return true;
        case eStrokeInProgress:
            // One step of tc = 1; false once nothing moves or sinks, and then the stroke ends and
            // the frame's other steps wait.
            if (!StepPhysics(1.0f))
            {
                EndOfStroke();
                return false;
            }
            return true;
        case eAutoPlayBegin:
            NotifyAIThinking();
            SetState(GameState.eAutoPlayThinking);
            // The frame's other steps wait; the plan starts on the next frame, on
            // eAutoPlayThinking's first step.
            return false;
        case eAutoPlayThinking:
            // Each frame polls the planner, and the state does nothing else while it plans.
            if (Planned(this::PlanAutoPlayerStroke))
                RunAutoPlayer();
            return false;
        case eAutoPlayAim:
            // The computer's cue stays aimed for 45 steps, three quarters of a second, before it
            // strikes.
            if (stateSteps >= 45)
                SetState(GameState.eBeginStroke);
            return true;
        case eAutoPlayQuery:
            // The hint uses the same planner thread and is shown when it finishes.
            if (Planned(this::QueryAutoPlayer))
                ShowAutoPlayerStroke();
            return false;
        case eReplayAim:
        case eReplayBeginStroke:
        case eReplayStroke:
            return StepReplay();
        case eBoardOver:
            // The result stays up 180 steps, three seconds, before the next frame starts and is
            // saved.
            if (stateSteps >= 180)
            {
                // boardOverType 1 keeps the points; the break passes to the next player.
                ResetGame(boardOverType != 1, true);
                SaveGame();
                return false;
            }
            return true;
        default:
            return true;
        }
    }

    /** The cue reaches the ball: the impulse is given and the balls start to move. */
    void Strike()
    {
        int s = GetStrikerIndex();
        // A local stroke is made again from the current aim and power; a computer's or a peer's
        // strokePt is already set.
        if (selfPlayer && bStroke)
            SetSelfStrokePt(aCoins[s]);
        // Sent before the impulse, while strokePt still holds the aim.
        SendNetworkStroke(s);
        // The pieces are copied while still at rest, before the impulse, for undo and replay.
        SaveHistory();
        // The last stroke's message gives way to this one's outcome.
        ClearStatusMsg();
        firstCollIdx = -1;
        wallCollBits = 0;
        collisionCount = 0;
        nCoinsPocketed = 0;
        nStrokeCollCoin = -1;
        cuePicked = false;
        // A timed-out or unset stroke leaves the striker still, and the rules then see no contact.
        ApplyCueImpulse(s);
        if (aCoins[s].isMoving)
            PlaySound(GetCueSound(), (int) Math.min(100, 10 + 3 * aCoins[s].vel.Length()));
        // The stroke is spent; the cue has to be drawn back again for the next.
        bStroke = false;
        SetState(GameState.eStrokeInProgress);
    }

    /** All balls rest: the rules decide, then the game is saved as it stands. */
    void EndOfStroke()
    {
        for (int i = 0; i < MAXCOINS; i++)
            aCoins[i].angVel.clear();
        // eStrokeComplete is set before the rules, which then move on to the next turn or to
        // eBoardOver.
        SetState(GameState.eStrokeComplete);
        AnalyzeStrokeOutcome();
        // The cue is reset after the rules, ready for the next player.
        cueTipOffset = 0;
        cueAnimationPct = 1;
        // A finished frame is not resumed; the next one is saved when it starts.
        if (State != GameState.eBoardOver)
            SaveGame();
        else if (SaveFile() != null)
            SaveFile().delete();
    }

    void SaveHistory()
    {
        // Needs aCoinsHistorical filled with one piece per entry.
        for (int i = 0; i < MAXCOINS; i++)
            aCoinsHistorical[i].CopyFrom(aCoins[i]);
        // After the pieces, so the turn saved goes with them.
        SaveStrokeHistory();
    }

    //==============================================================================================
    // Physics
    //==============================================================================================

    /**
     * Advances the board by one step: repeatedly finds the earliest ball-ball or ball-cushion
     * contact within the time left, moves every ball to it (the subclass drops balls into pockets
     * on the way) and resolves it (a ball-ball contact together with the balls touching those);
     * then applies friction for the whole step. Returns true while anything moves.
     */
    boolean StepPhysics(float step)
    {
        // tc is set for the cushion and friction hooks that read it.
        tc = step;
        float remaining = step;
        // Events are resolved one after another until the step is used up; 100 caps the events in
        // one step.
        for (int guard = 0; remaining > 0 && guard < 100; guard++)
        {
            // The checks may only shorten tc0, starting from all the time left.
            tc0 = remaining;
            o1 = o2 = -1;
            // Ball-ball first, then the subclass's cushion check, which may find an earlier event
            // and replace o1 and o2.
            CheckCoinCoinCollisions();
            CheckCoinWallCollision(-1);
            // Every moving Active piece advances by tc0, to the moment of the event or to the end
            // of the step.
            UpdateCoinPositions(-1);
            for (int i = 0; i < MAXCOINS; i++)
            {
                Coin c = aCoins[i];
                // Pieces in a well move freely and take no part in collisions.
                if (c.eActive == Coin.Status.ActiveInWell && c.isMoving)
                {
                    c.pos.x += c.vel.x * tc0;
                    c.pos.y += c.vel.y * tc0;
                }
            }
            // Moving may have taken o1 off the table, and then the event is dropped.
            if (o1 >= 0 && aCoins[o1].eActive == Coin.Status.Active)
            {
                if (o2 >= MAXCOINS)
                    OnCoinWallHit();
                else if (aCoins[o2].eActive == Coin.Status.Active)
                    OnCoinCoinHit();
            }
            // With no event found, tc0 stayed at remaining and the loop ends.
            remaining -= tc0;
        }
        // Friction once, for the whole step, after all its events.
        boolean active = UpdateFrameEndVelocities(-1);
        boolean moving = false, falling = false;
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            if (c.eActive == Coin.Status.InPocket && c.fallingInPocket > 0)
            {
                // The ball rolls on into the pocket and sinks out of sight.
                c.pos.x += c.pocketVector.x / 12;
                // Over twelve steps the piece moves through the whole pocketVector and sinks 12 ×
                // 1.5 = 18 below the table.
                c.pos.y += c.pocketVector.y / 12;
                c.curBaseY -= 1.5f;
                // Counts to 12 and then ends at 0, after which Render hides the piece.
                c.fallingInPocket = (c.fallingInPocket >= 12) ? 0 : c.fallingInPocket + 1;
                falling = true;
            }
            else if (c.isMoving)
                moving = true;
            // Simulated pieces are not turned; real ones that are not Inactive turn by their spin.
            if (!simulating && c.eActive != Coin.Status.Inactive)
                c.Rotate(tc);
        }
        // A ball left with side spin only turns in place; it keeps no stroke going.
        return falling || (active && moving);
    }

    /** Earliest contact of two balls within tc0 (o2 < MAXCOINS). */
    void CheckCoinCoinCollisions()
    {
        // Each pair once (j > i), both Active and at least one moving.
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin a = aCoins[i];
            if (a.eActive != Coin.Status.Active)
                continue;
            for (int j = i + 1; j < MAXCOINS; j++)
            {
                Coin b = aCoins[j];
                if (b.eActive != Coin.Status.Active || !(a.isMoving || b.isMoving))
                    continue;
                float dx = b.pos.x - a.pos.x, dy = b.pos.y - a.pos.y;
                float vx = b.vel.x - a.vel.x, vy = b.vel.y - a.vel.y;
                // bb is the relative position dotted with the relative velocity, negative while
                // the gap shrinks.
                float bb = dx * vx + dy * vy;
                if (bb >= 0)
                    continue;       // not closing in
                float aa = vx * vx + vy * vy;
                // getDee2 is the diameter squared, so this is the sum of the two radii.
                float d = 0.5f * (Utils.sqrtf(getDee2(i)) + Utils.sqrtf(getDee2(j)));
                // Solves |d + v t|² = D², that is aa t² + 2 bb t + cc = 0, taking the earlier
                // root. With b 10 to the right of a, closing at 2, and D = 4: bb = -20, aa = 4, cc
                // = 84, disc = 64, so t = (20 - 8) / 4 = 3.
                float cc = dx * dx + dy * dy - d * d;
                float t;
                // Already overlapping and closing: the contact is now.
                if (cc <= 0)
                    t = 0;          // touching already
                else
                {
                    float disc = bb * bb - aa * cc;
                    // disc < 0: they pass without touching.
                    if (disc < 0)
                        continue;
                    t = (-bb - Utils.sqrtf(disc)) / aa;
                }
                // Only events within the time left; with a strict <, a tie keeps the pair found
                // first.
                if (t >= 0 && t < tc0)
                {
                    tc0 = t;
                    o1 = i;
                    o2 = j;
                }
            }
        }
    }

    private void OnCoinWallHit()
    {
        int s = GetStrikerIndex();
        // o1 is the ball; o2 still names the cushion here.
        int ball = o1;
        // Bit 31: the striker hit a cushion before any ball; bit i: ball i hit one after contact.
        if (ball == s && firstCollIdx == -1)
            wallCollBits |= 0x80000000;
        else if (firstCollIdx != -1 && ball < 31)
            wallCollBits |= 1 << ball;
        // The volume uses the speed before the bounce: 5 × speed, at most 100.
        PlaySound(ball == s ? GetStrikerWallSound() : GetCoinWallSound(),
                (int) Math.min(100, 5 * aCoins[ball].vel.Length()));
        // Resolved after the bits and the sound, which need the state at impact.
        ResolveCoinWallCollision();
        if (simulating)
            TrackSimHit(ball, -1);
    }

    // The contacts solved together at a ball-ball event: the balls, the unit normal from the first
    // to the second, the restitution, and the impulse so far (in speed given to a plain ball).
    private int[] contactA, contactB, cluster;
    private float[] contactN, contactE, contactP;

    /**
     * The two balls o1 and o2 meet. Unless one is the striker (which meets one ball at a time), every
     * ball touching them, and every ball touching those (racked pieces, coinGap apart, count as
     * touching), takes part at once, as in a rack on a real table:
     * the impulses of all the contacts are found together, first as if the balls did not bounce
     * (until no contact closes in any more), then each contact adds its restitution times that, so
     * the push of the ball that arrives spreads through the whole group. Two balls on their own
     * come apart along the line of centres as the sccoll / cscoll / cccoll coefficients say.
     */
    private void OnCoinCoinHit()
    {
        int s = GetStrikerIndex();
        // Allocated once, and again only if MAXCOINS grows.
        if (cluster == null || cluster.length < MAXCOINS)
        {
            cluster = new int[MAXCOINS];
            contactA = new int[3 * MAXCOINS];
            contactB = new int[3 * MAXCOINS];
            contactN = new float[6 * MAXCOINS];
            contactE = new float[3 * MAXCOINS];
            contactP = new float[3 * MAXCOINS];
        }
        // The striker may be heavier or lighter than the other pieces: 1 / its mass, the others' 1.
        float ws = sccoll[2] > 0 ? sccoll[1] / sccoll[2] : 1;
        // Contact 0 is always o1 with o2.
        int nBalls = 0, n = AddContact(o1, o2, 0, s);
        cluster[nBalls++] = o1;
        cluster[nBalls++] = o2;
        // The cluster grows outwards from o1 and o2; k walks the balls found so far, new ones
        // included, so touching chains are followed to their end.
        for (int k = 0; k < nBalls && o1 != s && o2 != s; k++)
            for (int j = 0; j < MAXCOINS; j++)
            {
                boolean known = false;
                for (int m = 0; m < nBalls && !known; m++)
                    known = cluster[m] == j;
                // Each ball joins once, however many cluster members it touches.
                if (!known && Touching(cluster[k], j))
                    cluster[nBalls++] = j;
            }
        // Every touching pair in the cluster becomes a contact except (0, 1), which is contact 0
        // already.
        for (int k = 0; k < nBalls; k++)
            for (int m = k + 1; m < nBalls; m++)
                if ((k > 0 || m > 1) && n < contactA.length && Touching(cluster[k], cluster[m]))
                    n = AddContact(cluster[k], cluster[m], n, s);
        // The first pair's closing speed before any impulse, for the sound.
        float closing = n > 0 ? Closing(0) : 0;
        // Without bounce: sweeps over the contacts, each taking what stops it closing in (an
        // impulse never pulls), until none changes any more.
        for (int it = 0; it < 100; it++)
        {
            // most is the largest change in this sweep; below 0.0001 the impulses have settled.
            float most = 0;
            for (int k = 0; k < n; k++)
            {
                float wa = contactA[k] == s ? ws : 1, wb = contactB[k] == s ? ws : 1;
                // The accumulated impulse is clamped at zero: each sweep gives what stops the
                // contact closing and may take back impulse given before, never more. Two equal
                // balls, one closing at 4: dp = 4 / 2 = 2, and both move on at 2.
                float dp = Math.max(0, contactP[k] + Closing(k) / (wa + wb)) - contactP[k];
                Push(k, dp, wa, wb);
                most = Math.max(most, Math.abs(dp));
            }
            if (most < 0.0001f)
                break;
        }
        // The bounce.
        for (int k = 0; k < n; k++)
            Push(k, contactE[k] * contactP[k], contactA[k] == s ? ws : 1, contactB[k] == s ? ws : 1);
        // With restitution 1 the pair above gets 2 more, so the first ball stops and the second
        // leaves at 4. Contacts that carried no impulse are not reported.
        for (int k = 0; k < n; k++)
        {
            if (contactP[k] <= 0)
                continue;
            // o1 and o2 name each contact in turn for TrackCoinCollisions; after the loop they
            // hold the last one reported.
            o1 = contactA[k];
            o2 = contactB[k];
            Coin a = aCoins[o1], b = aCoins[o2];
            a.isMoving = b.isMoving = true;
            a.isSlipping = b.isSlipping = true;
            a.impact = b.impact = true;
            // The striker's first ball is set once per stroke, from the first contact that carried
            // impulse.
            if (firstCollIdx == -1)
            {
                if (o1 == s)
                    firstCollIdx = o2;
                else if (o2 == s)
                    firstCollIdx = o1;
            }
            TrackCoinCollisions();
            if (simulating)
                TrackSimHit(o1, o2);
        }
        // 6 × the closing speed, at most 100.
        if (closing > 0)
            PlaySound(GetCoinCoinSound(), (int) Math.min(100, 6 * closing));
    }

    /** Balls i and j are both on the table and touch (or lie no further apart than in a rack). */
    private boolean Touching(int i, int j)
    {
        // A piece is never in contact with itself, nor with one off the table.
        if (i == j || aCoins[i].eActive != Coin.Status.Active || aCoins[j].eActive != Coin.Status.Active)
            return false;
        // The sum of the radii plus 3 × coinGap = 0.15 of slack.
        float d = 0.5f * (Utils.sqrtf(getDee2(i)) + Utils.sqrtf(getDee2(j))) + 3 * coinGap;
        float dx = aCoins[j].pos.x - aCoins[i].pos.x, dy = aCoins[j].pos.y - aCoins[i].pos.y;
        return dx * dx + dy * dy <= d * d;
    }

    /** Adds the contact of balls i and j (i first) and returns the new count. */
    private int AddContact(int i, int j, int n, int s)
    {
        Coin a = aCoins[i], b = aCoins[j];
        float nx = b.pos.x - a.pos.x, ny = b.pos.y - a.pos.y;
        float len = Utils.sqrtf(nx * nx + ny * ny);
        // Centres on top of each other give no normal, and no contact is added.
        if (len == 0)
            return n;
        // The pair's coefficients: striker first (sccoll), striker second (cscoll), or neither
        // (cccoll).
        float[] k = (i == s) ? sccoll : (j == s) ? cscoll : cccoll;
        contactA[n] = i;
        contactB[n] = j;
        contactN[2 * n] = nx / len;
        contactN[2 * n + 1] = ny / len;
        // With the default {0, 1, 1, 0} this is 1 + 1 - 1 = 1, a full bounce.
        contactE[n] = k[1] + k[2] - 1;
        contactP[n] = 0;
        return n + 1;
    }

    /** How fast the two balls of contact k close in along its normal (negative: apart). */
    private float Closing(int k)
    {
        Coin a = aCoins[contactA[k]], b = aCoins[contactB[k]];
        // Positive while a moves towards b along the normal from a to b.
        return (a.vel.x - b.vel.x) * contactN[2 * k] + (a.vel.y - b.vel.y) * contactN[2 * k + 1];
    }

    /** Gives contact k the impulse dp more: the first ball is pushed back, the second on. */
    private void Push(int k, float dp, float wa, float wb)
    {
        Coin a = aCoins[contactA[k]], b = aCoins[contactB[k]];
        float nx = contactN[2 * k], ny = contactN[2 * k + 1];
        // The impulse accumulates, so the solver knows what it has given so far.
        contactP[k] += dp;
        // Each ball's change is the impulse times its inverse mass: 1 for a plain ball, ws for the
        // striker.
        a.vel.x -= dp * wa * nx;
        a.vel.y -= dp * wa * ny;
        b.vel.x += dp * wb * nx;
        b.vel.y += dp * wb * ny;
    }

    float getDee2(int idx)
    {
        // The diameter squared; callers take its root.
        float d = 2 * aCoins[idx].GetRadius();
        return d * d;
    }

    public void CheckCoinWallCollision(int coinIdx)
    {
    }

    public void ResolveCoinWallCollision()
    {
        // o2 becomes the cushion's own index; the base gives no bounce.
        o2 -= MAXCOINS;
    }

    protected void TrackCoinCollisions()
    {
    }

    public void UpdateCoinPositions(int coinIdx)
    {
        // -1 means every piece, otherwise just coinIdx.
        int start = coinIdx < 0 ? 0 : coinIdx, end = coinIdx < 0 ? MAXCOINS : coinIdx + 1;
        for (int i = start; i < end; i++)
        {
            Coin c = aCoins[i];
            // Only moving Active pieces; StepPhysics moves the ActiveInWell ones itself.
            if (c.eActive == Coin.Status.Active && c.isMoving)
            {
                c.pos.x += c.vel.x * tc0;
                c.pos.y += c.vel.y * tc0;
            }
        }
    }

    /** Sliding friction per step for UpdateFrameEndVelocities (the carrom boards give their own). */
    float SlideFriction()
    {
        return PoolBall.friction;
    }

    /** Speed of a flicked piece per unit of stroke for ApplyCueImpulse (the carrom boards give their own). */
    float FlickImpulse()
    {
        return 0.165f;
    }

    /** Plain sliding friction; returns true while a piece moves. */
    boolean UpdateFrameEndVelocities(int coinIdx)
    {
        boolean active = false;
        int start = coinIdx < 0 ? 0 : coinIdx, end = coinIdx < 0 ? MAXCOINS : coinIdx + 1;
        for (int i = start; i < end; i++)
        {
            Coin c = aCoins[i];
            // tframeRemain goes back to -1 for every piece, moving or not.
            c.tframeRemain = -1;
            if (!c.isMoving)
                continue;
            float v = c.vel.Length();
            // A piece slower than one step's friction stops outright instead of reversing;
            // SlideFriction is the loss of speed per step.
            if (v > SlideFriction() * tc)
            {
                c.vel.Shrink(SlideFriction() * tc, v);
                active = true;
            }
            else
                c.ClearVel();
        }
        return active;
    }

    /** The flick of a flat piece: it leaves at FlickImpulse() times the stroke (strokePt - its centre). */
    protected void ApplyCueImpulse(int pickedCoin)
    {
        Coin c = aCoins[pickedCoin];
        c.ClearVel();
        // No stroke, or out of time: the piece stays still and is not marked struck.
        if (!bStroke || shotTimedOut)
            return;
        // At full power strokePt is 156.25 away, so the piece leaves at 0.165 × 156.25 ≈ 25.8 per
        // step.
        strokePt.sub(c.pos, c.vel).mulInPlace(FlickImpulse());
        // A zero stroke leaves isMoving false, and StepPhysics ends the stroke on its first step.
        c.isMoving = c.vel.Length2() > 0;
        c.impact = true;
    }

    int GetCoinCoinSound()
    {
        return 8;
    }

    int GetCoinWallSound()
    {
        return 7;
    }

    int GetStrikerWallSound()
    {
        return 7;
    }

    int GetCueSound()
    {
        return 6;
    }

    //==============================================================================================
    // The computer player
    //==============================================================================================

    private Thread planner;
    /**
     * Written by the planner thread, read by RunAutoPlayer only after the thread has finished.
     */
    private boolean autoPlayOk;

    /**
     * From the state's first step, plan runs on a thread of its own while the frames go on;
     * true once it is done.
     */
    boolean Planned(Runnable plan)
    {
        // A new plan starts on the state's first step, or when none is running.
        if (stateSteps == 0 || planner == null)
        {
            // Waits for any earlier plan, so two never run at once.
            JoinPlanner();
            planner = new Thread(plan);
            planner.start();
        }
        // Still planning: the state is tried again next frame.
        if (planner.isAlive())
            return false;
        // Done; a further call in the same state would start another plan.
        planner = null;
        return true;
    }

    /** Waits for a plan that is still running. */
    void JoinPlanner()
    {
        try
        {
            if (planner != null)
                planner.join();
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Plans the computer's stroke (on the planner's thread). */
    void PlanAutoPlayerStroke()
    {
        Vector2f[] ps = new Vector2f[2];
        boolean ok = false;
        try
        {
            // A plan that would sink the cue ball is drawn again while tries remain.
            for (int attempt = 0; attempt < 3 && !ok; attempt++)
            {
                // A usable plan has both a position and a stroke of nonzero length.
                ok = ComputeAutoplayerStroke(ps) && ps[0] != null && ps[1] != null && ps[1].Length2() > 0;
                if (ok)
                {
                    autoPlayStrikerPos.CopyOf(ps[0]);
                    autoPlayStrokeVec.CopyOf(ps[1]);
                    // The third plan is taken even if the striker would be pocketed.
                    ok = attempt == 2 || !CheckIfStrikerWillBePocketed();
                }
            }
        }
        catch (Exception ex)
        {
            // A plan that throws counts as no plan.
            ok = false;
        }
        autoPlayOk = ok;
    }

    /** Places the cue ball if it is in hand and aims the cue, as planned. */
    void RunAutoPlayer()
    {
        NotifyAIDoneThinking();
        // No plan: OnAutoPlayFailed gives the turn back to aiming.
        if (!autoPlayOk)
        {
            OnAutoPlayFailed();
            return;
        }
        int s = GetStrikerIndex();
        Coin c = aCoins[s];
        // A striker in hand is put where the plan says and returned to play.
        if (c.eActive == Coin.Status.RePosition)
        {
            c.pos.CopyOf(autoPlayStrikerPos);
            c.curBaseY = c.boardBaseY;
            c.eActive = Coin.Status.Active;
        }
        // strokePt is the planned stroke vector laid from the striker's position.
        strokePt.x = c.pos.x + autoPlayStrokeVec.x;
        strokePt.y = c.pos.y + autoPlayStrokeVec.y;
        nPickedCoin = s;
        bStroke = true;
        // The cue starts fully back; eAutoPlayAim then counts 45 steps before eBeginStroke.
        cueAnimationPct = 1;
        SetState(GameState.eAutoPlayAim);
    }

    /** The stroke the computer would play, as a hint for the player (on the planner's thread). */
    void QueryAutoPlayer()
    {
        Vector2f[] ps = new Vector2f[2];
        // Set here on the planner's thread; ShowAutoPlayerStroke clears it when done.
        NotifyAIThinking();
        try
        {
            ComputeAutoplayerStroke(ps);
        }
        catch (Exception ex)
        {
            // A failed plan leaves no points to show.
            autoPlayPointCount = 0;
        }
    }

    void ShowAutoPlayerStroke()
    {
        NotifyAIDoneThinking();
        SetState(GameState.eAutoPlayDisplayPoints);
    }

    void QueryAutoPlay()
    {
        // The hint's points are cleared either way: on leaving the hint, and before a new plan.
        autoPlayPointCount = 0;
        // H toggles: from the hint back to aiming, or from aiming into the query; other states
        // ignore it.
        if (State == GameState.eAutoPlayDisplayPoints)
            SetState(GameState.eShootStriker);
        else if (State == GameState.eShootStriker)
            SetState(GameState.eAutoPlayQuery);
    }

    boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
    {
        return false;
    }

    protected boolean CheckIfStrikerWillBePocketed()
    {
        return false;
    }

    void OnAutoPlayFailed()
    {
        SetState(GameState.eShootStriker);
    }

    /** The speed a ball needs at src to arrive at dest with finalVel, slowed by friction. */
    float MinRequiredInitVel(Vector2f dest, Vector2f src, float finalVel, float friction)
    {
        // From v² = vf² + 2 f d: to arrive at rest after 200 units with friction 0.01 needs √4 =
        // 2.
        float d = dest.sub(src).Length();
        return Utils.sqrtf(finalVel * finalVel + 2 * friction * d);
    }

    /** The speed the striking ball needs along the line of centres to send the target at vel. */
    float PreCollStrikingVel(float targetPostVel, int strikerIdx, int targetIdx)
    {
        int s = GetStrikerIndex();
        float[] rev = (strikerIdx == s) ? revsccoll : (targetIdx == s) ? revcscoll : revcccoll;
        // Scaled by the pair's reverse coefficient: revsccoll when the striker strikes, revcscoll
        // when the target is the striker, revcccoll otherwise.
        return targetPostVel * rev[1];
    }

    /** The speed along incidentDir whose part along targetDir is vel. */
    float CalcIncidentVelFromProjection(float vel, Vector2f targetDir, Vector2f incidentDir)
    {
        // The cosine is floored at 0.1, so the answer is at most ten times vel, even side-on.
        float cos = Math.max(0.1f, targetDir.Dot(incidentDir));
        return vel / cos;
    }

    /** Where the striking ball's centre must touch the target so that it leaves for targetDest. */
    Vector2f StrikingCoinPreCollContactPos(float rStriker, float rTarget, Vector2f targetDest, Vector2f targetPos)
    {
        Vector2f u = targetDest.sub(targetPos).UnitVector();
        // The contact point lies one radius sum back from the target, away from targetDest: target
        // (0, 0), dest (10, 0), radii 1 and 1 give (-2, 0).
        return targetPos.sub(u.mul(rStriker + rTarget));
    }

    /** 0 when segment a1-a2 crosses segment b1-b2 (point in outPt), 1 when not, 2 if parallel. */
    int LinesIntersect(Vector2f a1, Vector2f a2, Vector2f b1, Vector2f b2, Vector2f outPt)
    {
        float rx = a2.x - a1.x, ry = a2.y - a1.y, sx = b2.x - b1.x, sy = b2.y - b1.y;
        // den is the cross product of the two directions, zero for parallel and collinear segments
        // alike.
        float den = rx * sy - ry * sx;
        if (den == 0)
            return 2;
        float qx = b1.x - a1.x, qy = b1.y - a1.y;
        // t runs along a1-a2 and u along b1-b2, each 0 to 1 on its segment. a (0,0)-(2,0) against
        // b (1,-1)-(1,1): den = 4, t = u = 0.5, crossing at (1, 0).
        float t = (qx * sy - qy * sx) / den, u = (qx * ry - qy * rx) / den;
        if (t < 0 || t > 1 || u < 0 || u > 1)
            return 1;
        outPt.x = a1.x + t * rx;
        outPt.y = a1.y + t * ry;
        return 0;
    }

    //==============================================================================================
    // Trajectory: a stroke simulated on copies of the balls
    //==============================================================================================

    void SetTrajectoryConfig(int frames, int wallColls, int coinColls)
    {
        maxTrajFrames = frames;
        maxTrajWallColls = wallColls;
        maxTrajCoinColls = coinColls;
    }

    /**
     * Plays the stroke of aCoins[nPickedCoin] towards strokePt on aCoinsCopy with the same steps
     * and hooks as a real stroke, and records the paths of that ball and of the first ball it
     * hits. The real balls and the stroke's bookkeeping are left as they were; the contact record
     * (collisions) is the simulated one.
     */
    void CalculateTrajectory()
    {
        if (nPickedCoin < 0 || aCoins == null)
            return;
        // The real stroke's bookkeeping is kept aside and put back in finally; nStrokeCollCoin
        // stays as the simulation leaves it.
        int keepFirst = firstCollIdx, keepBits = wallCollBits, keepO1 = o1, keepO2 = o2;
        int keepPocketed = nCoinsPocketed;
        float keepTc = tc, keepTc0 = tc0;
        int[] keepOrder = aPocketedOrder.clone();
        for (int i = 0; i < MAXCOINS; i++)
            aCoinsCopy[i].CopyFrom(aCoins[i]);
        // The sets are swapped rather than copied back, so every hook that reads aCoins acts on
        // the copies.
        Coin[] real = aCoins;
        aCoins = aCoinsCopy;
        aCoinsCopy = real;
        // From here sounds, rotation and TrackSimHit behave as for a simulation.
        simulating = true;
        collisionCount = 0;
        nStrokeCollCoin = -1;
        specificTrajPosReached = false;
        strikerWillBePocketed = false;
        nTrajCuePts = nTrajObjPts = 0;
        trajCueContactPt = -1;
        simCueWall = simCueCoin = simObjColls = 0;
        firstCollIdx = -1;
        wallCollBits = 0;
        nCoinsPocketed = 0;
        // finally puts the real pieces and bookkeeping back even if a hook throws.
        try
        {
            Coin c = aCoins[nPickedCoin];
            // A striker in hand is simulated as though on the table where it stands.
            if (c.eActive == Coin.Status.RePosition)
                c.eActive = Coin.Status.Active;
            // The path starts at the striker's centre.
            AddTrajPt(true, c.pos);
            ApplyCueImpulse(nPickedCoin);
            for (int frame = 0; frame < maxTrajFrames; frame++)
            {
                // The position before the step: SegmentNear tests the whole segment moved, so a
                // fast piece cannot skip over specificTrajPos.
                float px = c.pos.x, py = c.pos.y;
                boolean active = StepPhysics(1.0f);
                if (checkSpecificTrajPos && SegmentNear(px, py, c.pos, specificTrajPos, c.GetRadius()))
                {
                    specificTrajPosReached = true;
                    break;
                }
                // Pocketed: the stroke would lose the striker, and the path stops there.
                if (c.eActive == Coin.Status.InPocket)
                {
                    strikerWillBePocketed = true;
                    break;
                }
                // At rest, or TrajectoryDone has what the aiming line needs.
                if (!active || TrajectoryDone())
                    break;
            }
            // The final positions end both paths; AddTrajPt skips a point equal to the last one.
            AddTrajPt(true, c.pos);
            if (nStrokeCollCoin >= 0)
                AddTrajPt(false, aCoins[nStrokeCollCoin].pos);
        }
        finally
        {
            // The copies go back into aCoinsCopy for the next simulation.
            aCoinsCopy = aCoins;
            aCoins = real;
            simulating = false;
            firstCollIdx = keepFirst;
            wallCollBits = keepBits;
            o1 = keepO1;
            o2 = keepO2;
            nCoinsPocketed = keepPocketed;
            tc = keepTc;
            tc0 = keepTc0;
            System.arraycopy(keepOrder, 0, aPocketedOrder, 0, keepOrder.length);
        }
    }

    /** Records a contact in the simulation (b is -1 for a cushion). */
    private void TrackSimHit(int a, int b)
    {
        int cue = nPickedCoin;
        // Puts the struck piece first when it took part, whichever way round the hook reported the
        // pair.
        if (a != cue && b == cue)
        {
            b = a;
            a = cue;
        }
        if (a == cue)
        {
            if (b < 0)
                simCueWall++;
            else
                simCueCoin++;
            // Every contact of the struck piece adds a corner to its path.
            AddTrajPt(true, aCoins[cue].pos);
            if (b >= 0 && nStrokeCollCoin < 0)
            {
                // The first ball hit becomes the object ball: the contact is the cue path's last
                // point, and the object path starts where that ball stood.
                nStrokeCollCoin = b;
                trajCueContactPt = nTrajCuePts - 1;
                AddTrajPt(false, aCoins[b].pos);
                // The first contact itself does not count towards simObjColls.
                return;
            }
        }
        // Later contacts of the object ball, with anything, add corners to its path.
        if (nStrokeCollCoin >= 0 && (a == nStrokeCollCoin || b == nStrokeCollCoin))
        {
            simObjColls++;
            AddTrajPt(false, aCoins[nStrokeCollCoin].pos);
        }
    }

    private void AddTrajPt(boolean cuePath, Vector2f p)
    {
        float[] pts = cuePath ? trajCuePts : trajObjPts;
        int n = cuePath ? nTrajCuePts : nTrajObjPts;
        // At most 24 points a path; a point equal to the last one is skipped.
        if (n >= MAX_TRAJ_PTS || (n > 0 && pts[2 * n - 2] == p.x && pts[2 * n - 1] == p.y))
            return;
        pts[2 * n] = p.x;
        pts[2 * n + 1] = p.y;
        if (cuePath)
            nTrajCuePts++;
        else
            nTrajObjPts++;
    }

    /** The simulation has what it needs: the contact limits, or the paths the aiming line shows. */
    private boolean TrajectoryDone()
    {
        // The struck piece has reached its cushion or ball limit.
        boolean cueDone = simCueWall >= maxTrajWallColls || simCueCoin >= maxTrajCoinColls;
        // Without collecting points only the limits stop the simulation.
        if (!collectTrajPts)
            return cueDone;
        boolean hit = nStrokeCollCoin >= 0;
        switch (Settings.eCurrentCollisionVector)
        {
        // CueShort needs only the struck piece's first contact.
        case CueShort:
            return simCueWall + simCueCoin >= 1;
        case CueLong:
            return cueDone;
        case ObjShort:
            // Before any ball is hit, the Obj modes wait for the struck piece's limits.
            return hit ? simObjColls >= 1 : cueDone;
        // ObjLong uses maxTrajWallColls as its limit on the object ball's contacts.
        case ObjLong:
            return hit ? simObjColls >= maxTrajWallColls : cueDone;
        case CueObjShort:
            // CueObjShort also needs a cue point after the contact, to show where the struck piece
            // goes on.
            return hit ? simObjColls >= 1 && nTrajCuePts > trajCueContactPt + 1 : cueDone;
        default:
            return true;
        }
    }

    private static boolean SegmentNear(float px, float py, Vector2f q, Vector2f target, float r)
    {
        float dx = q.x - px, dy = q.y - py;
        float l2 = dx * dx + dy * dy;
        // The target's projection onto the segment, clamped to its ends; a zero-length segment
        // tests its start point.
        float t = l2 > 0 ? ((target.x - px) * dx + (target.y - py) * dy) / l2 : 0;
        t = Math.max(0, Math.min(1, t));
        float ex = px + t * dx - target.x, ey = py + t * dy - target.y;
        // Near when the closest point lies within r, the striker's radius.
        return ex * ex + ey * ey <= r * r;
    }

    /** While the local player aims, the stroke as it stands is simulated for the aiming line. */
    void ComputeAimingLine()
    {
        // No contact either, or the last line's cue path up to it stays drawn.
        nTrajCuePts = nTrajObjPts = 0;
        trajCueContactPt = -1;
        // Only while the local player aims; otherwise there is no line.
        if (State != GameState.eShootStriker || !selfPlayer)
            return;
        int s = GetStrikerIndex();
        // In a network game only with the aiming lines of JoinNetwork's box.
        if (Settings.eCurrentCollisionVector == Settings.CollisionVector.None || networkPlay && !Settings.aimlineMatch
                || aCoins[s].eActive != Coin.Status.Active)
        {
            // Also clears the object ball, so RenderTrajectory's legality check sees no target.
            nStrokeCollCoin = -1;
            return;
        }
        // Everything the simulation needs changed in the cue is kept and put back below, so the
        // player's aim is untouched.
        float keepX = strokePt.x, keepY = strokePt.y, keepOffset = cueTipOffset;
        boolean keepStroke = bStroke;
        int keepPicked = nPickedCoin;
        // Before the cue is drawn back the line shows a stroke of half power.
        if (!bStroke)
            cueTipOffset = 0.5f * maxCueTipOffset;
        // strokePt is made from the current aim and offset (62.5, half of 125, while the cue is
        // not drawn back), as Strike would make it.
        SetSelfStrokePt(aCoins[s]);
        // The simulated impulse needs bStroke and the striker picked.
        bStroke = true;
        nPickedCoin = s;
        CalculateTrajectory();
        strokePt.x = keepX;
        strokePt.y = keepY;
        cueTipOffset = keepOffset;
        bStroke = keepStroke;
        nPickedCoin = keepPicked;
    }

    /**
     * Fills the line buffer with segments: the aiming line as Settings.eCurrentCollisionVector
     * asks (the struck ball's path, short to its first contact or long, and the path of the ball
     * it hits), or the computer's plan while it is shown. Returns the vertex count.
     */
    int BuildTrajectoryLines()
    {
        // The buffer is refilled from scratch every frame.
        trajLineBuf.clear();
        nTrajLineVerts = 0;
        if (aCoins == null)
            return 0;
        // 0.5 above the table height, taken from piece 0.
        float y = aCoins[0].boardBaseY + 0.5f;
        // While the hint is shown, its points are joined instead of the aiming line.
        if (State == GameState.eAutoPlayDisplayPoints)
        {
            Vector2f prev = null;
            for (int i = 0; i < autoPlayPointCount && i < autoPlayPoints.length; i++)
            {
                Vector2f p = autoPlayPoints[i];
                // Missing points are skipped; the line joins across them.
                if (p == null)
                    continue;
                if (prev != null)
                    AddLine(prev.x, prev.y, p.x, p.y, y);
                prev = p;
            }
            return nTrajLineVerts;
        }
        int n = nTrajCuePts, contact = trajCueContactPt, cueEnd, objEnd = 0;
        switch (Settings.eCurrentCollisionVector)
        {
        case CueShort:
            // CueShort: only the first segment of the cue path.
            cueEnd = Math.min(2, n);
            break;
        case CueLong:
            // CueLong: the whole cue path.
            cueEnd = n;
            break;
        case ObjShort:
        case ObjLong:
            // Obj modes: the cue path up to the contact (contact + 1 points, or its first segment
            // if nothing is hit), then the object path, whole for ObjLong, its first segment for
            // ObjShort.
            cueEnd = contact >= 0 ? contact + 1 : Math.min(2, n);
            objEnd = Settings.eCurrentCollisionVector == Settings.CollisionVector.ObjLong ?
                    nTrajObjPts : Math.min(2, nTrajObjPts);
            break;
        case CueObjShort:
            // CueObjShort: one cue segment past the contact, and the object path's first segment.
            cueEnd = contact >= 0 ? Math.min(n, contact + 2) : Math.min(2, n);
            objEnd = Math.min(2, nTrajObjPts);
            break;
        default:
            return 0;
        }
        // A segment from point i - 1 to point i for each i below the end.
        for (int i = 1; i < cueEnd; i++)
            AddLine(trajCuePts[2 * i - 2], trajCuePts[2 * i - 1], trajCuePts[2 * i], trajCuePts[2 * i + 1], y);
        for (int i = 1; i < objEnd; i++)
            AddLine(trajObjPts[2 * i - 2], trajObjPts[2 * i - 1], trajObjPts[2 * i], trajObjPts[2 * i + 1], y);
        return nTrajLineVerts;
    }

    private void AddLine(float x1, float y1, float x2, float y2, float h)
    {
        // A full buffer drops further segments.
        if (trajLineBuf.remaining() < 6)
            return;
        // Two vertices, 2D x and y written as 3D x and z at height h.
        trajLineBuf.put(x1).put(h).put(y1).put(x2).put(h).put(y2);
        nTrajLineVerts += 2;
    }

    void RenderTrajectory()
    {
        // At least one segment is needed to draw.
        if (BuildTrajectoryLines() < 2)
            return;
        trajLineBuf.position(0);
        // The hint is always white; otherwise the line turns red (1, 0.2, 0.2) when
        // isLegalObjectAimedAt refuses the first ball.
        boolean legal = State == GameState.eAutoPlayDisplayPoints || isLegalObjectAimedAt(nStrokeCollCoin);
        // No texture coordinates for lines; the array is enabled again after the draw, as the
        // other drawing expects.
        GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
        // As HudShape uses them, colorUniform tints the texture and color2Uniform is a flat
        // colour; the line takes the flat colour alone.
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0, 0, 0, 0);
        GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 1.0f, legal ? 1.0f : 0.2f, legal ? 1.0f : 0.2f, 1.0f);
        Shaders.SetSceneMatrixUniforms();
        // Client-side vertices: no array buffer may be bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, trajLineBuf);
        GLES20.glLineWidth(2.0f);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, nTrajLineVerts);
        GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
        // The defaults put back: full tint, no flat colour.
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
        GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
    }

    //==============================================================================================
    // The cue
    //==============================================================================================

    /** The local player's stroke direction: towards cueTarget, turned with the camera. */
    void GetSelfStrikeDir(Coin striker, Vector2f out)
    {
        // The direction from the striker towards cueTarget, of unit length.
        cueTarget.sub(striker.pos, out);
        out.Normalize();
        // Turned by the bird's eye rotation in that view, otherwise by the camera's yaw.
        out.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
    }

    /** strokePt for the cue drawn back by cueTipOffset, as RenderCueStick places it. */
    void SetSelfStrokePt(Coin striker)
    {
        Vector2f d = vector2fFactory.Fetch();
        GetSelfStrikeDir(striker, d);
        // Offset 100 puts strokePt 1.25 × 100 = 125 along the direction.
        strokePt.x = striker.pos.x + maxCuePower * cueTipOffset * d.x;
        strokePt.y = striker.pos.y + maxCuePower * cueTipOffset * d.y;
        // Releases the one vector fetched above.
        vector2fFactory.Release(1);
    }

    /** Tilt in 16-bit units, 65535 being 90 degrees. */
    void setCueTilt(int tilt16, boolean setTarget)
    {
        // 32768 gives about 45.0 degrees.
        fCueTilt = tilt16 * 90.0f / 65535.0f;
        cueTiltCos = Utils.cosf(Utils.DegToRad(fCueTilt));
        if (setTarget)
            targetCueTilt = tilt16;
    }

    void setCueTiltF(float tiltDeg, boolean setTarget)
    {
        // Truncated: 45 degrees gives 32767.
        setCueTilt((int) (65535.0f * tiltDeg / 90.0f), setTarget);
    }

    /** Tip offsets a, b in 0..255 (128 the centre of the ball). */
    protected void setCueTipImpactOffset(int a, int b, boolean aMajor)
    {
        float r = PoolBall.radius;
        // a and b kept in their bytes, a high, for getCueSpinAndTilt and the spin display.
        cueTipAB = ((a & 255) << 8) + (b & 255);
        // 0 to 255 maps to -r up to 127/128 r, across for A and up for B; 128 is the centre.
        cueTipA = ((a & 255) - 128) * r / 128;
        cueTipB = ((b & 255) - 128) * r / 128;
        // C puts the tip point on the ball's surface behind the centre; an offset past the rim
        // gives 0. At the centre C = r.
        cueTipC = Utils.sqrtf(Math.max(0, r * r - cueTipA * cueTipA - cueTipB * cueTipB));
        nTargetCueTipB = b & 255;
        fTargetCueTipB = cueTipB;
    }

    int getCueSpinAndTilt()
    {
        // Tip offsets in bits 16 to 31 (a in 24-31, b in 16-23) and the tilt in 0 to 15, the
        // layout PlayNetworkMove unpacks.
        return (cueTipAB << 16) | (targetCueTilt & 0xffff);
    }

    int GetCalledObjects()
    {
        return -1;
    }

    /** The opponent's GetCalledObjects, set as his moves come, so before his stroke is played. */
    void SetCalledObjects(int calledObjects)
    {
    }

    /** The point where the cue tip meets the ball struck along S (unit, horizontal). */
    void GetRelativeCueTipImpactPoint(Vector3f outJ, Vector3f S, Vector2f ballPos, float ballCentreY)
    {
        Vector3f side = vector3fFactory.Fetch();
        // side = S × up, a horizontal direction across the stroke.
        S.Cross(side, upVec);
        // Across by A, up by B, and back along the stroke by C, from the ball's centre.
        outJ.x = ballPos.x + side.x * cueTipA - S.x * cueTipC;
        outJ.y = ballCentreY + cueTipB;
        outJ.z = ballPos.y + side.z * cueTipA - S.z * cueTipC;
        // Releases the vector fetched above.
        vector3fFactory.Release(1);
    }

    /** Point where the ray meets the plane N.X + D = 0, if ahead of the origin. */
    boolean GetRayPlaneIntersection(Vector3f rayOrigin, Vector3f rayDir, Vector3f planeNormal, float D, Vector3f outP)
    {
        // A ray parallel to the plane never meets it.
        float den = planeNormal.Dot(rayDir);
        if (den == 0)
            return false;
        // t from N · (O + t D) + D = 0.
        float t = -(planeNormal.Dot(rayOrigin) + D) / den;
        // A point behind the ray's origin does not count.
        if (t < 0)
            return false;
        outP.x = rayOrigin.x + t * rayDir.x;
        outP.y = rayOrigin.y + t * rayDir.y;
        outP.z = rayOrigin.z + t * rayDir.z;
        return true;
    }

    /** A touch on the ball or along the cue behind it takes hold of the cue. */
    boolean TryPickCueStick(int coinIdx, float radius, float cameraZ, Vector3f vOrigin, Vector3f vDirection)
    {
        Coin c = aCoins[coinIdx];
        Vector3f P = vector3fFactory.Fetch();
        // The horizontal plane through the ball's centre, y = boardBaseY + centerOffset, so D is
        // minus that.
        Vector3f N = vector3fFactory.FetchInit(0, 1, 0);
        Vector2f dir = vector2fFactory.Fetch();
        cuePicked = false;
        if (GetRayPlaneIntersection(vOrigin, vDirection, N, -(c.boardBaseY + c.centerOffset), P))
        {
            // The areas grow with the camera's distance: at 300 they are twice as wide as at 150.
            float scale = cameraZ / 150;
            float dx = P.x - c.pos.x, dy = P.z - c.pos.y;
            GetSelfStrikeDir(c, dir);
            // behind is the distance back from the ball along the stroke, across the distance off
            // its line.
            float behind = -(dx * dir.x + dy * dir.y), across = Math.abs(dx * dir.y - dy * dir.x);
            // A hit within 4 radii of the ball (scaled), or in a strip 3 radii wide along the cue,
            // from the ball back to the cue's end drawn back by the power.
            cuePicked = dx * dx + dy * dy < 16 * radius * radius * scale * scale
                    || (behind > 0 && behind < cueLength + cueTipOffset * maxCuePower && across < 3 * radius * scale);
        }
        // Released in the counts fetched: one 2D, two 3D.
        vector2fFactory.Release(1);
        vector3fFactory.Release(2);
        return cuePicked;
    }

    /**
     * A drag on the held cue: towards the player draws it back (the power), away pushes it; with
     * swipe strokes a push that brings the tip to the ball strokes with the farthest pull.
     */
    boolean PrepareShootStriker(Coin striker, float radius, float dx, float dy, Vector3f vOrigin, Vector3f vDirection)
    {
        if (!cuePicked)
            return false;
        // Half a unit of offset per pixel of drag, divided by the content scale; positive dy draws
        // the cue back.
        float newOffset = cueTipOffset + dy * 0.5f / Math.max(1, renderer.fContentScaleFactor);
        newOffset = Math.max(0, Math.min(maxCueTipOffset, newOffset));
        // Swipe strokes need the swipe option and no elastic shots.
        boolean swipe = Settings.eShootOption != Settings.ShootOptions.ShootButton && !Settings.elasticShots;
        // Pulled to 100 and pushed home, the stroke is played at 100, not at the 0 the push ends
        // on.
        if (swipe && dy < 0 && newOffset <= 0 && cueStickAccel.peak > 0)
        {
            cueTipOffset = cueStickAccel.peak;
            bStroke = true;
            SetSelfStrokePt(striker);
            // The cue is let go and the stroke starts its animation.
            cuePicked = false;
            dpadState = DPADState.eUnknown;
            nPickedCoin = GetStrikerIndex();
            SetState(GameState.eBeginStroke);
            return true;
        }
        cueTipOffset = newOffset;
        // Every move is a sample, so peak holds the farthest pull since StartSampling.
        cueStickAccel.AddSample(cueTipOffset);
        // Any offset above 0 sets the stroke.
        bStroke = cueTipOffset > 0;
        SetSelfStrokePt(striker);
        ShowHideShootBtn();
        return true;
    }

    //==============================================================================================
    // Drawing helpers for the subclasses
    //==============================================================================================

    /** Draws an indexed mesh with the scene shader, from its VBO slot when there is one. */
    void RenderComponentES2(Mesh mesh, int vboIdx, boolean textured, boolean blended)
    {
        if (mesh == null)
            return;
        if (blended)
        {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // An untextured draw turns the texture-coordinate array off and back on afterwards,
        // leaving it enabled as the other drawing expects.
        if (!textured || mesh.texCoordsBuf == null)
            GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
        // A slot is used only with VBOs on and the index in range; otherwise the mesh's client
        // buffers are drawn.
        VBOInfo vbo = (Settings.useVBOs && vboIdx >= 0 && vboIdx < vboInfoArr.length) ? vboInfoArr[vboIdx] : null;
        if (vbo != null)
        {
            // Positions, texture coordinates and indices all come from the one buffer VBOs[0], at
            // their offsets.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo.VBOs[0]);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, vbo.offV());
            if (textured && mesh.texCoordsBuf != null)
                GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, vbo.offT());
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo.VBOs[0]);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, vbo.offI());
            // Both unbound after, so later client-side pointers are read from memory.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
        else
        {
            // Unbound first, so the mesh's buffers are read from client memory.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, mesh.verticesBuf);
            if (textured && mesh.texCoordsBuf != null)
                GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoordsBuf);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
        }
        if (!textured || mesh.texCoordsBuf == null)
            GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
        if (blended)
            GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Shadows of the pieces on the cloth; the caller has set the shadow's texture transform. */
    void RenderShadowsES2()
    {
        // DST_COLOR × source: the shadow texture multiplies the cloth, so it can only darken it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
        // No depth writes, so overlapping shadows do not hide each other.
        GLES20.glDepthMask(false);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, Coin.coinShadowQuadMesh.verticesBuf);
        GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, Coin.coinShadowQuadMesh.texCoordsBuf);
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            // Shadows only for pieces on the table, in hand or in a well.
            if (c.eActive != Coin.Status.Active && c.eActive != Coin.Status.RePosition && c.eActive != Coin.Status.ActiveInWell)
                continue;
            // A quad 1.3 times the piece's radius, laid 0.2 above the table.
            float r = 1.3f * c.GetRadius();
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, c.pos.x, c.boardBaseY + 0.2f, c.pos.y);
            MatrixF.scaleM(Shaders.mvMatrix.f, r, 1, r);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            Shaders.popModelView();
        }
        // Loads the matrix popped back to, for whatever is drawn next.
        Shaders.SetSceneMatrixUniforms();
        // Depth writes and blending are put back as the rest of the scene expects.
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void RenderBoard()
    {
    }

    public void RenderBorder(boolean renderShadow)
    {
    }

    void RenderTableShadows()
    {
    }

    protected void RenderRemainingElements()
    {
    }

    void DrawCoins(boolean collTargetOnly)
    {
    }

    //==============================================================================================
    // GL resources
    //==============================================================================================

    boolean CreateTextures()
    {
        // The board's details are set again before its textures are made.
        InitializeBoardDetails();
        boolean ok = CreateBoardTextures();
        // The coin textures are made even if the board's failed; the result is true only if both
        // succeed.
        return CreateCoinTextures() && ok;
    }

    void CleanupTextures()
    {
        // No GL yet: nothing to delete.
        if (gl == null)
            return;
        // textureIDs are deleted together and zeroed.
        GLES20.glDeleteTextures(textureIDs.length, textureIDs, 0);
        java.util.Arrays.fill(textureIDs, 0);
        CleanupCoinTextures();
        CleanupHUDTextures();
    }

    void CleanupCoinTextures()
    {
        // Only the live ids are deleted; the array and count are cleared either way.
        if (Coin.coinTexCount > 0)
            GLES20.glDeleteTextures(Coin.coinTexCount, Coin.coinTexIDs, 0);
        java.util.Arrays.fill(Coin.coinTexIDs, 0);
        Coin.coinTexCount = 0;
    }

    /** Loads the board's textures again after a change of cloth, rails or cue. */
    void ApplyBoardSkin()
    {
        if (gl == null)
            return;
        // Only the board's textures; the pieces' and the HUD's stay.
        GLES20.glDeleteTextures(textureIDs.length, textureIDs, 0);
        java.util.Arrays.fill(textureIDs, 0);
        CreateBoardTextures();
    }

    protected boolean CreateBoardTextures()
    {
        return true;
    }

    boolean CreateCoinTextures()
    {
        return true;
    }

    void InitVBOs()
    {
    }

    void ReinitCoinVBOs()
    {
    }

    void UninitVBOs()
    {
        for (int i = 0; i < vboInfoArr.length; i++)
        {
            // Empty slots are skipped; every slot ends null.
            if (vboInfoArr[i] != null)
                GLES20.glDeleteBuffers(1, vboInfoArr[i].VBOs, 0);
            vboInfoArr[i] = null;
        }
    }

    /** The board is replaced or the app stops: a game at rest is saved, GL and sounds released. */
    void CleanUp()
    {
        // A running plan is waited for first, so nothing reads the board while it is saved and
        // torn down.
        JoinPlanner();
        planner = null;
        // Only a game between strokes is saved; one mid-stroke keeps its last save.
        if (aCoins != null && IsAtRest())
            SaveGame();
        if (gl != null)
        {
            UninitVBOs();
            CleanupTextures();
        }
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }

    //==============================================================================================
    // Sounds: SoundPool, the ids the boards pass (6 cue, 7 cushion, 8 ball, 9 pocket, 101 scratch)
    //==============================================================================================

    void InitSounds()
    {
        // Made once, and only once a context exists; Initialize before InitGL makes no pool.
        if (context == null || soundPool != null)
            return;
        // Up to six sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()).build();
        // Each resource is loaded at priority 1 into the slot of its code.
        for (int i = 0; i < SOUND_RES.length; i++)
            soundIds[i] = soundPool.load(context, SOUND_RES[i], 1);
    }

    /** volume 0..100 */
    void PlaySound(int soundId, int volume)
    {
        // Silent when sounds are off, while simulating, before the pool exists, or at volume 0.
        if (!Settings.enableSounds || simulating || soundPool == null || volume <= 0)
            return;
        // A code not in SOUND_CODES plays nothing.
        for (int i = 0; i < SOUND_CODES.length; i++)
        {
            if (SOUND_CODES[i] == soundId)
            {
                // 0 to 100 becomes 0 to 1 on both channels; 150 plays as 100.
                float v = Math.min(100, volume) / 100.0f;
                soundPool.play(soundIds[i], v, v, 1, 0, 1.0f);
                return;
            }
        }
    }

    //==============================================================================================
    // Saving and resuming: the board as it rests between strokes, then the subclass's extra data
    //==============================================================================================

    protected String getGameName()
    {
        // One save file per board class.
        return getClass().getSimpleName();
    }

    File SaveFile()
    {
        // The class name plus ".sav" in the app's files directory; null before a context exists.
        return (context == null) ? null : new File(context.getFilesDir(), getGameName() + ".sav");
    }

    boolean IsAtRest()
    {
        // At rest means waiting for the player or for a plan to begin, never during a stroke, a
        // replay, the end of a frame or network set-up.
        switch (State)
        {
        case eAutoPlayThinking:
        case eAutoPlayQuery:
            // Not while a plan is running.
            return planner == null;
        case ePositionStriker:
        case eShootStriker:
        case eAutoPlayBegin:
        case eAutoPlayDisplayPoints:
            return true;
        default:
            return false;
        }
    }

    void SaveGame()
    {
        File f = SaveFile();
        if (f == null || networkPlay || aCoins == null)
            return;
        // Five ints ahead of the turn: a marker, the piece, player and team counts, and the
        // opponent kind; ResumeGame refuses a file whose header differs.
        ByteBuffer head = ByteBuffer.allocate(20);
        head.putInt(SAVE_MAGIC).putInt(MAXCOINS).putInt(nNumPlayers).putInt(nNumTeams);
        head.putInt(opponent.ordinal());
        // The pieces first, then the turn, as SaveTurn lays them out.
        ByteBuffer bb = SaveTurn(true);
        // A failed write is ignored and play goes on.
        try (FileOutputStream out = new FileOutputStream(f))
        {
            out.write(head.array());
            // Only up to the limit: SaveTurn's buffer is larger than what it holds.
            out.write(bb.array(), 0, bb.limit());
        }
        catch (Exception ex)
        {
        }
    }

    /** Restores the last saved game of this board; a missing or unreadable save changes nothing. */
    void ResumeGame()
    {
        File f = SaveFile();
        if (f == null || !f.exists() || aCoins == null)
            return;
        ByteBuffer bb;
        try (FileInputStream in = new FileInputStream(f))
        {
            // The whole file, read until full or until the stream ends.
            byte[] data = new byte[(int) f.length()];
            int n = 0;
            while (n < data.length)
            {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            // A short read just limits the buffer; a cut-off file then fails the reads below.
            bb = ByteBuffer.wrap(data, 0, n);
            // Any difference in the header means a save of another set-up, and nothing changes.
            if (bb.getInt() != SAVE_MAGIC || bb.getInt() != MAXCOINS || bb.getInt() != nNumPlayers
                    || bb.getInt() != nNumTeams || bb.getInt() != opponent.ordinal())
                return;
        }
        catch (Exception ex)
        {
            return;
        }
        try
        {
            // Everything is read into locals first, so a file that runs out throws before any
            // piece changes.
            float[] pos = new float[2 * MAXCOINS];
            int[] status = new int[MAXCOINS];
            float[] rot = new float[16 * MAXCOINS];
            for (int i = 0; i < MAXCOINS; i++)
            {
                pos[2 * i] = bb.getFloat();
                pos[2 * i + 1] = bb.getFloat();
                status[i] = bb.getInt();
                for (int k = 0; k < 16; k++)
                    rot[16 * i + k] = bb.getFloat();
            }
            // The turn, in SaveTurn's order.
            int cur = bb.getInt(), breaker = bb.getInt(), opening = bb.getInt(), breakShots = bb.getInt();
            int hand = bb.getInt(), cash = bb.getInt();
            int[] points = new int[2 * nNumTeams];
            for (int i = 0; i < points.length; i++)
                points[i] = bb.getInt();
            // A current player out of range rejects the save before anything is applied.
            if (cur < 0 || cur >= nNumPlayers)
                return;

            for (int i = 0; i < MAXCOINS; i++)
            {
                Coin c = aCoins[i];
                c.ClearVel();
                c.angVel.clear();
                c.SetPos(pos[2 * i], pos[2 * i + 1]);
                // An unknown ordinal throws here, which ends in a fresh frame.
                c.eActive = Coin.Status.values()[status[i]];
                // Every piece rests at the table height, with no pocket animation.
                c.curBaseY = c.boardBaseY;
                c.fallingInPocket = 0;
                System.arraycopy(rot, 16 * i, c.curRotMatrix, 0, 16);
            }
            nCurPlayer = cur;
            nBreakPlayer = breaker;
            bOpeningShot = opening == 1;
            nNumBreakShots = breakShots;
            ballInHand = hand;
            cashValue = cash;
            for (int i = 0; i < nNumTeams; i++)
            {
                arrTeams[i].nTotalPoints = points[2 * i];
                arrTeams[i].framesWon = points[2 * i + 1];
            }
            nCoinsPocketed = 0;
            // The board's own data last, as SaveGameExtra wrote it.
            LoadGameExtra(bb);
        }
        catch (Exception ex)
        {
            // What was read in part is thrown away with a fresh frame.
            ResetGame(true, false);
            return;
        }
        // The cue is reset, and the saved player's turn begins (true keeps nCurPlayer).
        bStroke = false;
        cueTipOffset = 0;
        cueAnimationPct = 1;
        AssignNextPlayer(true);
    }

    protected void SaveGameExtra(ByteBuffer bb)
    {
    }

    protected void LoadGameExtra(ByteBuffer bb) throws Exception
    {
    }

    //==============================================================================================
    // Input from the renderer
    //==============================================================================================

    boolean PickCoin(Vector3f vOrigin, Vector3f vDirection, float cameraZ)
    {
        return false;
    }

    void MoveCoin(MotionEvent e, Vector3f vOrigin, Vector3f vDirection, float x, float y, Vector2fFactory vectorFactory)
    {
    }

    void DropCoin(boolean isTap, float x, float y)
    {
    }

    protected boolean TryPickGamePiece(Vector3f vOrigin, Vector3f vDirection, float cameraZ)
    {
        return false;
    }

    /**
     * Back; then the local player's keys: while the cue ball is placed the D-pad moves it and the
     * centre key puts it down; while the stroke is aimed L, I and the period (or the centre key)
     * are the stroke keys, up and down draw the cue back and forth (the power), and left and right
     * turn the aim: the renderer turns the camera, and in the bird's eye view the board its yaw.
     * H shows the stroke the computer would play (the hint), and H again goes back to play.
     */
    boolean HandleKeyDown(int keyCode, KeyEvent event, Vector2fFactory vectorFactory)
    {
        // Back always goes to the board first.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return HandleBackKey();
        // A board that rearranges with the keys consumes them all.
        if (!HandleKeyCodeRearrange())
            return true;
        // Other players' turns leave the keys to the caller.
        if (!selfPlayer)
            return false;
        if (keyCode == KeyEvent.KEYCODE_H)
        {
            // The hint is posted as a command, not run here.
            renderer.AddUserCommand(UserCommandType.QueryAutoPlay);
            return true;
        }
        boolean center = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        // A held key speeds up: a repeat count of 4 moves 5 steps at once.
        int steps = 1 + event.getRepeatCount();
        if (State == GameState.ePositionStriker && dpadState == DPADState.ePositionStriker)
        {
            // Any key but the centre goes to the board's positioning.
            if (!center)
                return HandleKeyPadPositioning(keyCode, event);
            nPickedCoin = GetStrikerIndex();
            // The centre key puts the ball down where it is.
            DropCoin(false, 0, 0);
            return true;
        }
        if (State != GameState.eShootStriker)
            return false;
        // The centre key strokes, as the period does.
        if (center)
            keyCode = KeyEvent.KEYCODE_PERIOD;
        if (keyCode == KeyEvent.KEYCODE_L || keyCode == KeyEvent.KEYCODE_I || keyCode == KeyEvent.KEYCODE_PERIOD)
            return HandleShootKeyCode(keyCode);
        // The D-pad aims only in its aiming mode.
        if (dpadState != DPADState.eShootStriker)
            return false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Each step is 2% of the full pull, 2.5 units of offset; down draws the cue back.
            SetPower(cueTipOffset + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 0.02f : -0.02f) * steps * maxCueTipOffset);
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Left and right turn the aim here only in the bird's eye view; otherwise the caller
            // turns the camera.
            if (!birdsEyeView)
                return false;
            // One degree a step.
            birdsEyeViewRot += (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -steps : steps);
            return true;
        default:
            return false;
        }
    }

    /** Rolls the cue ball while it is placed; while aiming, up and down set the power. */
    boolean HandleTrackballEvent(MotionEvent event, Vector2fFactory vectorFactory)
    {
        if (!selfPlayer)
            return false;
        if (State == GameState.ePositionStriker && dpadState == DPADState.ePositionStriker)
            return HandleTrackBallPositioning(event, GetStrikerIndex());
        // Across, the renderer turns the camera and with it the aim.
        if (State == GameState.eShootStriker && dpadState == DPADState.eShootStriker
                && Math.abs(event.getRawY()) > Math.abs(event.getRawX()))
        {
            // Mostly vertical motion: 0.1 of the full pull per unit of rawY.
            SetPower(cueTipOffset + 0.1f * event.getRawY() * maxCueTipOffset);
            return true;
        }
        return false;
    }

    /** The cue drawn back by offset (the power); the stroke is set while the cue is drawn back. */
    void SetPower(float offset)
    {
        // Clamped to 0..maxCueTipOffset; any offset above 0 sets the stroke, and strokePt follows
        // at once.
        cueTipOffset = Math.max(0, Math.min(maxCueTipOffset, offset));
        bStroke = cueTipOffset > 0;
        SetSelfStrokePt(aCoins[GetStrikerIndex()]);
        ShowHideShootBtn();
    }

    boolean HandleBackKey()
    {
        return false;
    }

    /** L and I switch the tilt and spin displays' drag modes; the period plays the stroke set. */
    protected boolean HandleShootKeyCode(int keyCode)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_L:
            displayMode = displayMode == DisplayMode.CUETILT ? DisplayMode.NORMAL : DisplayMode.CUETILT;
            return true;
        case KeyEvent.KEYCODE_I:
            displayMode = displayMode == DisplayMode.CUESPIN ? DisplayMode.NORMAL : DisplayMode.CUESPIN;
            return true;
        case KeyEvent.KEYCODE_PERIOD:
            // The period needs a stroke set, that is the cue drawn back.
            if (!bStroke)
                return false;
            SetNormalDisplayMode();
            // The D-pad stops aiming while the stroke runs.
            dpadState = DPADState.eUnknown;
            // The striker is made the picked piece for the stroke.
            nPickedCoin = GetStrikerIndex();
            SetState(GameState.eBeginStroke);
            return true;
        default:
            return false;
        }
    }

    /** True: the keys keep their default handling (false: the board rearranges with them). */
    protected boolean HandleKeyCodeRearrange()
    {
        return true;
    }

    boolean HandleKeyPadPositioning(int keyCode, KeyEvent ke)
    {
        return false;
    }

    boolean HandleTrackBallPositioning(MotionEvent e, int pickedCoin)
    {
        return false;
    }

    protected void SetNormalDisplayMode()
    {
        displayMode = DisplayMode.NORMAL;
    }

    boolean IsPerformingTwoFingerCueSpin()
    {
        return isPerformingTwoFingerCueSpin;
    }

    //==============================================================================================
    // Camera and view
    //==============================================================================================

    /** The optimum view of the player to play. */
    void ChooseDisplayView()
    {
        initOptimumView(nCurPlayer);
        renderer.DisplayOptimumView();
    }

    /** Looks down on the table from above. */
    void ToBirdsEyeViewCam(boolean animate)
    {
        if (animate)
            renderer.AnimateCameraTo(0, 0, -1, 0, 0, 0, optimumView.eyeZ, 80, 0);
        else
            renderer.MoveCameraTo(gl, 0, 0, -1, 0, 0, 0, optimumView.eyeZ, 80, 0);
    }

    void FromBirdsEyeViewCam()
    {
        ChooseDisplayView();
    }

    /** In the bird's eye view the aim keeps its direction in birdsEyeViewRot (the aiming bar turns it). */
    void ToggleBirdsEyeView()
    {
        birdsEyeView = !birdsEyeView;
        if (birdsEyeView)
        {
            // The bird's eye view starts aiming the way the camera did.
            birdsEyeViewRot = renderer.fCameraRotY;
            ToBirdsEyeViewCam(true);
        }
        else
            FromBirdsEyeViewCam();
    }

    void ToggleSlowMotion()
    {
        slowMotion = !slowMotion;
    }

    /** Back from the settings: the camera tilts, the physics constants and the HUD as they say now. */
    void OnResume()
    {
        setupCameraTilts();
        ApplyModifiedSettings();
        // The HUD is laid out again too, its texts remade at the new size.
        InitHUDs();
    }

    //==============================================================================================
    // The HUD: controls in touch pixels (y down), laid out by InitHUDs, drawn by RenderOverlays as
    // plain shapes and text, answering the renderer's touches
    //==============================================================================================

    static final int HUD_SHOOT = 0, HUD_POWER = 1, HUD_AIM = 2, HUD_SPIN = 3, HUD_TILT = 4, HUD_TOOLS = 5,
            HUD_SCORE = 6, HUD_ACTION = 7, HUD_TOOL0 = 8;
    /** The tools panel's buttons and the commands they post; zoom is held and dragged. */
    static final UserCommandType[] TOOL_CMDS = { UserCommandType.ToggleBirdsEyeView, UserCommandType.UndoStroke,
            UserCommandType.RedoStroke, UserCommandType.ReplayStroke, null, UserCommandType.TogglePanMode,
            UserCommandType.ShowHideShootBtn, UserCommandType.DisplayCueSpinTilt, UserCommandType.RotateCoinTextures,
            UserCommandType.RotateCueTextures, UserCommandType.QueryAutoPlay, UserCommandType.OpenOptionsMenu };
    /**
     * The zoom tool acts while held (isZooming) and posts no command.
     */
    static final int TOOL_ZOOM = 4;
    /**
     * One label per tool, in TOOL_CMDS order.
     */
    private static final int[] TOOL_LABELS = { R.string.hud_birds_eye, R.string.hud_undo, R.string.hud_redo,
            R.string.hud_replay, R.string.hud_zoom, R.string.hud_pan, R.string.hud_shoot_btn, R.string.hud_spin_tilt,
            R.string.hud_balls, R.string.hud_cue, R.string.hud_hint, R.string.hud_menu };
    // Text slots after the controls' labels
    private static final int TXT_SCORE = HUD_TOOL0 + TOOL_CMDS.length, TXT_ACTION = TXT_SCORE + 2,
            TXT_STATUS = TXT_ACTION + 1;

    /**
     * Slots 0 to 7 are the fixed controls and 8 to 19 the twelve tools; the text slots follow as
     * TXT_SCORE = 20 and 21, TXT_ACTION = 22 and TXT_STATUS = 23.
     */
    final RectF[] hudRect = new RectF[HUD_TOOL0 + TOOL_CMDS.length];
    /**
     * hudTmp is scratch shared by HudArea, RenderHUD and DrawHud; a rectangle from HudArea is good
     * only until the next use.
     */
    final RectF hudStatusRect = new RectF(), hudTmp = new RectF();
    /**
     * The HUD's size unit in pixels, set by InitHUDs.
     */
    float hudUnit = 40;
    /**
     * hudPressed is the control a touch went down on, hudHighlight the one drawn lit; -1 for none.
     */
    int hudPressed = -1, hudHighlight = -1;
    private float hudPressX, hudPressY;
    boolean showSpinTilt = true;
    /**
     * Per text slot: the string shown, its texture and its bitmap's size; a texture is made again
     * only when the string changes.
     */
    private final String[] hudTextStr = new String[TXT_STATUS + 1];
    private final int[] hudTextTex = new int[TXT_STATUS + 1], hudTextW = new int[TXT_STATUS + 1],
            hudTextH = new int[TXT_STATUS + 1];
    /**
     * A unit quad as a triangle strip with corners (0,0), (1,0), (0,1), (1,1), texture coordinates
     * in the same order, and a 24-sided disc.
     */
    private static final FloatBuffer hudQuad = HudBuffer(0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0),
            hudQuadTex = HudBuffer(0, 0, 1, 0, 0, 1, 1, 1), hudDisc = HudDisc(24);

    private static FloatBuffer HudBuffer(float... v)
    {
        FloatBuffer b = ByteBuffer.allocateDirect(4 * v.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so GL reads from the first value.
        b.put(v).position(0);
        return b;
    }

    /** A unit disc as a triangle fan: the centre, then n + 1 points round it. */
    private static FloatBuffer HudDisc(int n)
    {
        // The centre stays at 0, 0, 0, and point n repeats point 0 to close the fan; with n = 24
        // that is 26 vertices.
        float[] v = new float[3 * (n + 2)];
        for (int i = 0; i <= n; i++)
        {
            v[3 * i + 3] = (float) Math.cos(2 * Math.PI * i / n);
            v[3 * i + 4] = (float) Math.sin(2 * Math.PI * i / n);
        }
        return HudBuffer(v);
    }

    /**
     * Bottom left the spin display (the ball's face with the tip's point) and the tilt display;
     * bottom centre the aiming bar; bottom right the shoot button under the power bar; top centre
     * the score panels over the messages; top right the tools button over its panel. The unit
     * grows with the renderer's content scale, which Settings.eUIControlsSize sets.
     */
    void InitHUDs()
    {
        float w = renderer.clientWidth, h = renderer.clientHeight;
        // 40 pixels times the content scale, but no more than an eighth of the shorter side: 1080
        // × 1920 at scale 2.625 gives min(105, 135) = 105.
        float u = hudUnit = Math.max(1, Math.min(40 * renderer.fContentScaleFactor, Math.min(w, h) / 8));
        // Margins are a quarter of a unit.
        float m = u / 4;
        // The texts are made again at the new size.
        CleanupHUDTextures();
        // Touch pixels, y down: the shoot button is 2 by 2 units in the bottom right corner.
        hudRect[HUD_SHOOT] = new RectF(w - m - 2 * u, h - m - 2 * u, w - m, h - m);
        hudRect[HUD_POWER] = new RectF(w - m - 1.4f * u, h - 2 * m - 6 * u, w - m - 0.6f * u, h - 2 * m - 2 * u);
        hudRect[HUD_AIM] = new RectF(w / 2 - 4 * u, h - m - u, w / 2 + 4 * u, h - m);
        hudRect[HUD_SPIN] = new RectF(m, h - m - 2 * u, m + 2 * u, h - m);
        hudRect[HUD_TILT] = new RectF(2 * m + 2 * u, h - m - 2 * u, 2 * m + 3 * u, h - m);
        hudRect[HUD_ACTION] = new RectF(m, h - 2 * m - 3 * u, m + 3 * u, h - 2 * m - 2 * u);
        hudRect[HUD_TOOLS] = new RectF(w - m - 1.6f * u, m, w - m, m + u);
        // Half the score width: 5 units, or less to keep 2 units free at each side.
        float sw = Math.min(5 * u, w / 2 - 2 * u);
        hudRect[HUD_SCORE] = new RectF(w / 2 - sw, 0, w / 2 + sw, 2 * u);
        // The message area, 18 units wide and kept within the screen, under the score panels.
        hudStatusRect.set(Math.max(0, w / 2 - 9 * u), 2 * u + m, Math.min(w, w / 2 + 9 * u), 4 * u);
        for (int k = 0; k < TOOL_CMDS.length; k++)
        {
            // Tools in two columns of 2.5 units, even k on the left, one row per pair from just
            // below the tools button: 12 tools make 6 rows.
            float x = w - m - (2 - k % 2) * 2.6f * u, y = 2 * m + u + (k / 2) * u;
            hudRect[HUD_TOOL0 + k] = new RectF(x, y, x + 2.5f * u, y + 0.9f * u);
        }
    }

    boolean HudVisible(int i)
    {
        // The local player's aim, when the power bar and aiming bar are shown.
        boolean aiming = State == GameState.eShootStriker && selfPlayer;
        switch (i)
        {
        case HUD_SHOOT:
            return showShootBtn;
        case HUD_POWER:
        case HUD_AIM:
            return aiming;
        case HUD_SPIN:
        case HUD_TILT:
            // A cue's spin and tilt: balls only
            return aiming && showSpinTilt && useSphericalGamePieces;
        case HUD_TOOLS:
        case HUD_SCORE:
            return true;
        case HUD_ACTION:
            return CanShowActionButton();
        default:
            UserCommandType c = TOOL_CMDS[i - HUD_TOOL0];
            // Tools show with the panel; the texture tools only where the board can rotate them.
            return showToolsPnl && (c != UserCommandType.RotateCoinTextures || CanRotateCoinTextures())
                    && (c != UserCommandType.RotateCueTextures || CanRotateCueTextures());
        }
    }

    /** The area that answers a touch: the hidden score panels leave a tab that shows them again. */
    RectF HudArea(int i)
    {
        RectF r = hudRect[i];
        if (i != HUD_SCORE || !userHidScorePanels)
            return r;
        // The tab is 2 units wide and half a unit high, centred on the panels' top.
        hudTmp.set(r.centerX() - hudUnit, r.top, r.centerX() + hudUnit, r.top + hudUnit / 2);
        return hudTmp;
    }

    /** The control under (x, y), those drawn last (the tools panel) first; -1 if none. */
    int HudControlAt(float x, float y)
    {
        // Before InitHUDs nothing answers.
        if (hudRect[0] == null)
            return -1;
        // Backwards, so a tool over another control takes the touch.
        for (int i = hudRect.length - 1; i >= 0; i--)
            if (HudVisible(i) && HudArea(i).contains(x, y))
                return i;
        return -1;
    }

    /**
     * Down: takes the control under the finger (the zoom tool zooms while held, the power bar sets
     * the power). Up: a control released where it was taken does its work. True while the touch
     * belongs to the HUD.
     */
    boolean HUDHitTest(float x, float y, boolean isUp)
    {
        if (!isUp)
        {
            // The control under the finger is held until the touch goes up.
            hudPressed = hudHighlight = HudControlAt(x, y);
            hudPressX = x;
            hudPressY = y;
            // Zoom works while the zoom tool is held.
            isZooming = hudPressed == HUD_TOOL0 + TOOL_ZOOM;
            // The power bar acts at once and while dragged (TestHUDHighlight).
            if (hudPressed == HUD_POWER)
                DragPower(y);
            return hudPressed >= 0;
        }
        int c = hudPressed;
        hudPressed = hudHighlight = -1;
        isZooming = false;
        if (c >= 0 && HudControlAt(x, y) == c)
            HudAction(c, Math.abs(x - hudPressX) + Math.abs(y - hudPressY) < 12);
        return c >= 0;
    }

    void TestHUDHighlight(float x, float y)
    {
        hudHighlight = (hudPressed >= 0 && HudControlAt(x, y) == hudPressed) ? hudPressed : -1;
        if (hudPressed == HUD_POWER)
            DragPower(y);
    }

    boolean AimingBarWasTouched()
    {
        return hudPressed == HUD_AIM;
    }

    /** The shoot button, the power bar or a button: the drag turns no camera. */
    boolean ShootButtonWasTouched()
    {
        return hudPressed >= 0 && hudPressed != HUD_AIM && hudPressed != HUD_SPIN && hudPressed != HUD_TILT;
    }

    /** The power bar fills from its bottom to the finger. */
    void DragPower(float y)
    {
        RectF r = hudRect[HUD_POWER];
        SetPower(maxCueTipOffset * Math.max(0, Math.min(1, (r.bottom - y) / r.height())));
    }

    void HudAction(int c, boolean tap)
    {
        switch (c)
        {
        case HUD_SHOOT:
            HandleShootKeyCode(KeyEvent.KEYCODE_PERIOD);
            break;
        case HUD_SPIN:
        case HUD_TILT:
            if (!tap)
                break;
            HandleShootKeyCode(c == HUD_SPIN ? KeyEvent.KEYCODE_I : KeyEvent.KEYCODE_L);
            DisplayCueSpinTilt();
            break;
        case HUD_TOOLS:
            renderer.AddUserCommand(UserCommandType.ToggleToolsPnl);
            break;
        case HUD_SCORE:
            userHidScorePanels = !userHidScorePanels;
            break;
        case HUD_ACTION:
            OnActionButton();
            break;
        case HUD_POWER:
        case HUD_AIM:
            break;
        default:
            UserCommandType cmd = TOOL_CMDS[c - HUD_TOOL0];
            if (cmd == UserCommandType.ShowHideShootBtn)
                Settings.eShootOption = Settings.eShootOption == Settings.ShootOptions.ShootButton ?
                        Settings.ShootOptions.Swipe : Settings.ShootOptions.ShootButton;
            else if (cmd == UserCommandType.DisplayCueSpinTilt)
                showSpinTilt = !showSpinTilt;
            if (cmd != null)
                renderer.AddUserCommand(cmd);
        }
    }

    /** The action button (a board's play option, such as a push-out). */
    void OnActionButton()
    {
    }

    /** Tools shown switched on. */
    boolean ToolOn(int k)
    {
        switch (k)
        {
        case 0: return birdsEyeView;
        case TOOL_ZOOM: return isZooming;
        case 5: return renderer.panModeEnabled;
        case 6: return Settings.eShootOption == Settings.ShootOptions.ShootButton;
        case 7: return showSpinTilt;
        default: return false;
        }
    }

    void ToggleToolsPnl()
    {
        showToolsPnl = !showToolsPnl;
    }

    /** The HUD, in the renderer's ortho projection with depth test off. */
    void RenderHUD()
    {
        if (aCoins == null || hudRect[0] == null)
            return;
        int posAttr = Shaders.sceneShader.vertexPositionAttribute, texAttr = Shaders.sceneShader.textureCoordAttribute;
        GLES20.glUseProgram(Shaders.sceneShader.program);
        GLES20.glEnableVertexAttribArray(posAttr);
        GLES20.glDisableVertexAttribArray(texAttr);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
        Shaders.pushModelView();
        MatrixF.translateM(Shaders.mvMatrix.f, 0, renderer.clientHeight, 0);
        MatrixF.scaleM(Shaders.mvMatrix.f, 1, -1, 1);
        for (int i = 0; i < hudRect.length; i++)
            if (HudVisible(i))
                DrawHud(i, HudArea(i));
        RectF s = hudStatusRect;
        hudTmp.set(s.left, s.top, s.right, s.top + s.height() / 3);
        HudText(TXT_ACTION, actionMsg, hudTmp, 0xFFFFE070, 0x99000000);
        hudTmp.set(s.left, hudTmp.bottom, s.right, s.bottom);
        HudText(TXT_STATUS, statusMsg, hudTmp, statusMsgType == 1 ? 0xFFFF6060 : 0xFFFFFFFF, 0x99000000);
        Shaders.popModelView();
        Shaders.SetSceneMatrixUniforms();
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
        GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
        GLES20.glEnableVertexAttribArray(texAttr);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    private void DrawHud(int i, RectF r)
    {
        boolean lit = i == hudHighlight;
        float u = hudUnit, cx = r.centerX(), cy = r.centerY();
        switch (i)
        {
        case HUD_SHOOT:
            HudShape(hudDisc, cx, cy, r.width() / 2, r.height() / 2, 0, lit ? 0xFF5BD16B : 0xFF2E9E3E);
            HudText(i, _S(R.string.hud_shoot), r, 0xFFFFFFFF, 0);
            break;
        case HUD_POWER:
            float f = cueTipOffset / maxCueTipOffset;
            HudRect(r.left, r.top, r.width(), r.height(), 0x99000000);
            HudRect(r.left, r.bottom - f * r.height(), r.width(), f * r.height(), 0xFFE8412C);
            break;
        case HUD_AIM:
            HudRect(r.left, r.top, r.width(), r.height(), lit ? 0xCC707070 : 0x99404040);
            for (int k = -3; k <= 3; k++)
                HudRect(cx + k * r.width() / 8 - 1, r.top + (k == 0 ? 0 : r.height() / 3), 2, r.height() / (k == 0 ? 1 : 3), 0xFFFFFFFF);
            break;
        case HUD_SPIN:
            float rad = r.width() / 2;
            if (displayMode == DisplayMode.CUESPIN)
                HudShape(hudDisc, cx, cy, rad * 1.12f, rad * 1.12f, 0, 0xFFFFD700);
            HudShape(hudDisc, cx, cy, rad, rad, 0, 0xFFF5F5F5);
            HudShape(hudDisc, cx + ((cueTipAB >> 8) - 128) * rad / 128, cy - ((cueTipAB & 255) - 128) * rad / 128,
                    rad / 6, rad / 6, 0, 0xFFD02020);
            break;
        case HUD_TILT:
            HudRect(r.left, r.top, r.width(), r.height(), displayMode == DisplayMode.CUETILT ? 0xCC8A7000 : 0x99000000);
            HudShape(hudQuad, r.left + 0.15f * r.width(), r.bottom - 0.1f * r.height(), 0.9f * r.height(), 3, -fCueTilt, 0xFFF5F5F5);
            break;
        case HUD_SCORE:
            if (userHidScorePanels)
            {
                HudRect(r.left, r.top, r.width(), r.height(), lit ? 0xCC707070 : 0x99000000);
                break;
            }
            for (int k = 0; k < 2; k++)
            {
                float hw = r.width() / 2, x = r.left + k * hw;
                HudRect(x, r.top, hw, r.height(), k == nCurPlayer ? 0xCC1E5AA0 : 0x99000000);
                if (scorePanelImg[k] != -1)
                    HudShape(hudDisc, x + u / 4, r.top + u / 4, u / 8, u / 8, 0, 0xFFFFD700);
                hudTmp.set(x + u / 8, r.top + u / 16, x + hw - u / 8, r.bottom - u / 16);
                String t = scorePanelText[k];
                HudText(TXT_SCORE + k, t == null ? null : t.replace("~", "  "), hudTmp, 0xFFFFFFFF, 0);
            }
            break;
        default:
            int color = i == HUD_ACTION ? 0xFFE08A00 : i >= HUD_TOOL0 && ToolOn(i - HUD_TOOL0) ? 0xCC2060A0 : 0xCC303030;
            HudRect(r.left, r.top, r.width(), r.height(), lit ? 0xCC707070 : color);
            int label = i == HUD_TOOLS ? R.string.hud_tools : i == HUD_ACTION ? R.string.hud_action : TOOL_LABELS[i - HUD_TOOL0];
            hudTmp.set(r.left + u / 8, r.top, r.right - u / 8, r.bottom);
            HudText(i, _S(label), hudTmp, 0xFFFFFFFF, 0);
        }
    }

    private void HudRect(float x, float y, float w, float h, int argb)
    {
        HudShape(hudQuad, x, y, w, h, 0, argb);
    }

    /** The unit quad or disc at (x, y), scaled, turned by deg and filled with argb (or tinting the bound texture). */
    private void HudShape(FloatBuffer verts, float x, float y, float sx, float sy, float deg, int argb)
    {
        float a = (argb >>> 24) / 255f, r = ((argb >> 16) & 255) / 255f, g = ((argb >> 8) & 255) / 255f, b = (argb & 255) / 255f;
        boolean textured = verts == null;
        Shaders.pushModelView();
        MatrixF.translateM(Shaders.mvMatrix.f, x, y, 0);
        if (deg != 0)
            Matrix.rotateM(Shaders.mvMatrix.f, 0, deg, 0, 0, 1);
        MatrixF.scaleM(Shaders.mvMatrix.f, sx, sy, 1);
        Shaders.SetSceneMatrixUniforms();
        if (textured)
        {
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, r, g, b, a);
            GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
        }
        else
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0, 0, 0, 0);
            GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, r, g, b, a);
        }
        FloatBuffer v = textured ? hudQuad : verts;
        GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, v);
        if (v == hudDisc)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, hudDisc.capacity() / 3);
        else
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        Shaders.popModelView();
    }

    /** Text (lines split at \n) centred in r, shrunk to fit; its texture is made when it changes. */
    private void HudText(int slot, String s, RectF r, int argb, int bg)
    {
        if (s == null || s.length() == 0)
            return;
        if (!s.equals(hudTextStr[slot]))
        {
            if (hudTextTex[slot] != 0)
                GLES20.glDeleteTextures(1, hudTextTex, slot);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(0.45f * hudUnit);
            p.setColor(0xFFFFFFFF);
            String[] lines = s.split("\n");
            int lh = (int) Math.ceil(p.getFontSpacing()) + 1, tw = 1;
            for (String l : lines)
                tw = Math.max(tw, (int) Math.ceil(p.measureText(l)));
            Bitmap bmp = Bitmap.createBitmap(tw, Math.max(1, lh * lines.length), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            for (int i = 0; i < lines.length; i++)
                c.drawText(lines[i], 0, (i + 1) * lh - p.descent(), p);
            hudTextTex[slot] = Texture2D.Create(bmp, false);
            hudTextW[slot] = bmp.getWidth();
            hudTextH[slot] = bmp.getHeight();
            hudTextStr[slot] = s;
            bmp.recycle();
        }
        float k = Math.min(1, Math.min(r.width() / hudTextW[slot], r.height() / hudTextH[slot]));
        float w = k * hudTextW[slot], h = k * hudTextH[slot], x = r.centerX() - w / 2, y = r.centerY() - h / 2;
        if (bg != 0)
            HudRect(x - hudUnit / 8, y, w + hudUnit / 4, h, bg);
        GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
        GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, hudQuadTex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hudTextTex[slot]);
        HudShape(null, x, y, w, h, 0, argb);
        GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
    }

    /** The HUD's text textures go with the board's (a new GL context has none of them). */
    void CleanupHUDTextures()
    {
        for (int i = 0; i < hudTextTex.length; i++)
            if (hudTextTex[i] != 0)
                GLES20.glDeleteTextures(1, hudTextTex, i);
        java.util.Arrays.fill(hudTextTex, 0);
        java.util.Arrays.fill(hudTextStr, null);
    }

    //==============================================================================================
    // Undo, redo and replay of the last stroke: the pieces before it are in aCoinsHistorical, the
    // turn in turnBefore; redo and replay show the stroke again and end in the game saved after it
    //==============================================================================================

    private ByteBuffer turnBefore, gameAfterUndo, replayEnd;
    private final Vector2f histStroke = new Vector2f();
    private int histCoin, histTipAB;
    private float histTipA, histTipB, histTipC, histTilt;
    private boolean histStruck, strokeUndone;

    /** At the stroke, with the pieces just copied: whose turn it was and the stroke itself. */
    void SaveStrokeHistory()
    {
        histCoin = GetStrikerIndex();
        strokePt.sub(aCoins[histCoin].pos, histStroke);
        histTipAB = cueTipAB;
        histTipA = cueTipA;
        histTipB = cueTipB;
        histTipC = cueTipC;
        histTilt = fCueTilt;
        histStruck = bStroke && !shotTimedOut;
        turnBefore = SaveTurn(false);
        gameAfterUndo = null;
        strokeUndone = false;
    }

    /** Whose turn, the break, the ball in hand, the scores and the board's own data; the pieces if asked. */
    ByteBuffer SaveTurn(boolean withPieces)
    {
        ByteBuffer bb = ByteBuffer.allocate(80 * MAXCOINS + 1024);
        for (int i = 0; withPieces && i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            bb.putFloat(c.pos.x).putFloat(c.pos.y).putInt(c.eActive.ordinal());
            for (int k = 0; k < 16; k++)
                bb.putFloat(c.curRotMatrix[k]);
        }
        bb.putInt(nCurPlayer).putInt(nBreakPlayer).putInt(bOpeningShot ? 1 : 0).putInt(nNumBreakShots);
        bb.putInt(ballInHand).putInt(cashValue);
        for (Team t : arrTeams)
            bb.putInt(t.nTotalPoints).putInt(t.framesWon);
        SaveGameExtra(bb);
        bb.flip();
        return bb;
    }

    void LoadTurn(ByteBuffer bb, boolean withPieces)
    {
        bb.rewind();
        for (int i = 0; withPieces && i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            c.ClearVel();
            c.angVel.clear();
            c.SetPos(bb.getFloat(), bb.getFloat());
            c.eActive = Coin.Status.values()[bb.getInt()];
            c.curBaseY = c.boardBaseY;
            c.fallingInPocket = 0;
            for (int k = 0; k < 16; k++)
                c.curRotMatrix[k] = bb.getFloat();
        }
        nCurPlayer = bb.getInt();
        nBreakPlayer = bb.getInt();
        bOpeningShot = bb.getInt() == 1;
        nNumBreakShots = bb.getInt();
        ballInHand = bb.getInt();
        cashValue = bb.getInt();
        for (Team t : arrTeams)
        {
            t.nTotalPoints = bb.getInt();
            t.framesWon = bb.getInt();
        }
        try
        {
            LoadGameExtra(bb);
        }
        catch (Exception ex)
        {
            // Written by SaveGameExtra just before: it reads back.
        }
        nCoinsPocketed = 0;
    }

    /** The table before the last stroke. */
    void RestoreBeforeStroke()
    {
        for (int i = 0; i < MAXCOINS; i++)
            aCoins[i].CopyFrom(aCoinsHistorical[i]);
        LoadTurn(turnBefore, false);
    }

    /** The restored game goes on with the player to play, and is saved as it stands. */
    void ResumeRestoredTurn()
    {
        SetNormalDisplayMode();
        bStroke = false;
        cueTipOffset = 0;
        cueAnimationPct = 1;
        AssignNextPlayer(true);
        SaveGame();
    }

    /** Between strokes, with a stroke played, and not in network play (the peer keeps the game). */
    boolean CanUseHistory()
    {
        return turnBefore != null && !networkPlay && aCoins != null && IsAtRest();
    }

    void UndoStroke()
    {
        if (!CanUseHistory() || strokeUndone)
            return;
        gameAfterUndo = SaveTurn(true);
        RestoreBeforeStroke();
        strokeUndone = true;
        ResumeRestoredTurn();
    }

    void RedoStroke()
    {
        if (!CanUseHistory() || gameAfterUndo == null)
            return;
        StartReplay(gameAfterUndo);
        gameAfterUndo = null;
        strokeUndone = false;
    }

    void ReplayStroke()
    {
        if (CanUseHistory())
            StartReplay(SaveTurn(true));
    }

    /** The table before the stroke, the cue aimed as it was (drawn from strokePt, as a peer's). */
    void StartReplay(ByteBuffer end)
    {
        replayEnd = end;
        RestoreBeforeStroke();
        Coin c = aCoins[histCoin];
        c.pos.add(histStroke, strokePt);
        cueTipAB = histTipAB;
        cueTipA = histTipA;
        cueTipB = histTipB;
        cueTipC = histTipC;
        fCueTilt = histTilt;
        cueTiltCos = Utils.cosf(Utils.DegToRad(fCueTilt));
        bStroke = histStruck;
        shotTimedOut = false;
        nPickedCoin = histCoin;
        selfPlayer = false;
        isReplay = true;
        cueAnimationPct = 1;
        SetNormalDisplayMode();
        SetState(GameState.eReplayAim);
    }

    /** The replay's steps: the cue shown aimed, drawn back and through, the balls run, then the game after. */
    boolean StepReplay()
    {
        switch (State)
        {
        case eReplayAim:
            if (stateSteps >= 30)
                SetState(GameState.eReplayBeginStroke);
            return true;
        case eReplayBeginStroke:
            cueAnimationPct -= 0.125f;
            if (cueAnimationPct > 0)
                return true;
            ApplyCueImpulse(nPickedCoin);
            if (aCoins[nPickedCoin].isMoving)
                PlaySound(GetCueSound(), (int) Math.min(100, 10 + 3 * aCoins[nPickedCoin].vel.Length()));
            bStroke = false;
            SetState(GameState.eReplayStroke);
            return true;
        default:
            if (StepPhysics(1.0f))
                return true;
            LoadTurn(replayEnd, true);
            replayEnd = null;
            ResumeRestoredTurn();
            return false;
        }
    }

    //==============================================================================================
    // Conceding, the scenery, VBOs and the skins
    //==============================================================================================

    /** The local player gives the frame up: the other side wins it, and the next frame follows. */
    void ConcedeGame()
    {
        if (aCoins == null || networkPlay || State == GameState.eBoardOver)
            return;
        int loser = nCurPlayer;
        if (!isSelfPlayer())
            for (int i = nNumPlayers - 1; i >= 0; i--)
                if (arrPlayers[i].bLocal && !arrPlayers[i].bComputer)
                    loser = i;
        int winner = (loser + 1) % nNumPlayers;
        arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
        String name = GetPlayerName(winner);
        boolean youWin = name == "You";
        SetStatusMsg((youWin ? _S(R.string.you_win) : name + " " + _S(R.string.wins)).trim(), 0);
        if (GameSelection.opponent != GameSelection.Opponent.Self)
            GameSelection.UpdateStats(youWin ? 1 : 0, youWin ? 0 : 1, 0);
        bStroke = false;
        SetNormalDisplayMode();
        SetState(GameState.eBoardOver);
        UpdateScorePanel();
        if (SaveFile() != null)
            SaveFile().delete();
    }

    void SwitchScenery()
    {
        Settings.Scenery[] s = Settings.Scenery.values();
        Settings.eScenery = s[(Settings.eScenery.ordinal() + 1) % s.length];
    }

    /** VBOs on or off: the board's buffers are made again as the setting now says. */
    void ToggleVBOs()
    {
        Settings.useVBOs = !Settings.useVBOs;
        if (gl == null)
            return;
        UninitVBOs();
        InitVBOs();
    }

    boolean CanRotateCoinTextures()
    {
        return false;
    }

    boolean CanRotateCueTextures()
    {
        return false;
    }

    void RotateCoinTextures()
    {
    }

    void RotateCueTextures()
    {
    }

    void RotateTableColors()
    {
    }

    void RotateTableBorders()
    {
    }

    void UpdateBoardSkin()
    {
        ApplyBoardSkin();
    }

    protected void SetTableColor(int color)
    {
    }

    protected void HideTableColorPicker()
    {
    }

    //==============================================================================================
    // Network play: the board joins a board of the game server through gsvrClient, whose thread
    // hands the client's news to the queues below; the frame (NetworkFrame) plays them on the GL
    // thread. The seat the server gives is the player's index (seat 0 breaks first), so both
    // boards apply the rules to the same players, and the opponent's strokes are played through
    // the board's own physics to the same outcome.
    //==============================================================================================

    /** alertHandler message: open the chat window; obj (String) is the chat so far, "\n"-ended lines. */
    static final int MSG_CHAT_WINDOW = 33;
    /** alertHandler message: a chat line arrived; obj (String) is "name: text", for an open chat window. */
    static final int MSG_CHAT_LINE = 34;
    /**
     * alertHandler message: another player waits for an opponent; obj (String) asks whether to leave
     * this board and play them. Yes is renderer.HandleKeyDown(KeyEvent.KEYCODE_J, null).
     */
    static final int MSG_JOIN_NETWORK_ALERT = 35;
    /** alertHandler message: the tools panel's Menu; the game screen opens its options menu. */
    static final int MSG_OPTIONS_MENU = 36;

    private final java.util.concurrent.ConcurrentLinkedQueue<Runnable> networkEvents = new java.util.concurrent.ConcurrentLinkedQueue<Runnable>();
    private final java.util.concurrent.ConcurrentLinkedQueue<Runnable> networkMoves = new java.util.concurrent.ConcurrentLinkedQueue<Runnable>();
    private boolean networkJoinTried, joinWaitingPlayer, opponentPresent;
    private int networkSeat;
    final StringBuffer chatLog = new StringBuffer();

    /** The client's calls, queued for the GL thread; those of a client no longer in use are dropped. */
    class NetworkListener implements GameServerClient.Listener
    {
        GameServerClient client;

        private void Post(java.util.Queue<Runnable> q, final Runnable r)
        {
            q.add(() -> { if (client == gsvrClient) r.run(); });
        }

        public void OnBoardJoined(GameServerClient.VirtualBoard vb) { Post(networkEvents, () -> NetworkBoardJoined(vb)); }
        public void OnOpponentJoined(String name) { Post(networkEvents, () -> NetworkOpponentJoined(name)); }
        public void OnChat(String line) { Post(networkEvents, () -> NetworkChat(line)); }
        public void OnOpponentLeft() { Post(networkEvents, () -> NetworkOpponentLeft()); }
        public void OnNetworkError(String msg) { Post(networkEvents, () -> NetworkError(msg)); }
        public void OnOpponentArrangeForOpeningShot(float angle) { Post(networkMoves, () -> initOpeningShotAngle = angle); }

        public void OnOpponentMove(float x, float y, float dx, float dy, float angle, float stroke, int spinAndTilt, int calledObjects, boolean shoot)
        {
            Post(networkMoves, () -> PlayNetworkMove(x, y, dx, dy, angle, stroke, spinAndTilt, calledObjects, shoot));
        }
    }

    String GetGameSvrBoardType()
    {
        return getClass().getSimpleName();
    }

    public boolean HasPenaltyForNetworkExit()
    {
        return true;
    }

    /** Joins a board (the private one named in JoinNetwork, or a public one) with this board's rack. */
    public void JoinNetworkPlayer()
    {
        if (!networkPlay || arrPlayers == null)
            return;
        networkJoinTried = true;
        LeaveNetworkBoard();
        NetworkListener l = new NetworkListener();
        gsvrClient = l.client = new GameServerClient(l);
        // The player who asked to join a waiting player goes to the public boards.
        String pvt = (GameSelection.joinPvt && !joinWaitingPlayer) ? GameSelection.privateBoardId : null;
        joinWaitingPlayer = false;
        SetStatusMsg(_S(R.string.net_joining), 0);
        SetState(GameState.eNetworkJoin);
        gsvrClient.JoinBoard(GameSelection.yourName, GetGameSvrBoardType(), pvt, rackConfig);
    }

    /** Key J while other players wait: the game screen asks whether to play one of them. */
    void ShowJoinNetworkAlert()
    {
        joinWaitingPlayer = true;
        SendAlert(MSG_JOIN_NETWORK_ALERT, _S(R.string.net_join_waiting));
    }

    void JoinOnlineGameWithFacebookFriend()
    {
        // A friend's game needs the player signed in to Facebook.
        if (com.facebook.AccessToken.getCurrentAccessToken() == null)
        {
            SetStatusMsg(_S(R.string.fb_not_signed_in), 1);
            return;
        }
        JoinNetworkPlayer();
    }

    void EndNetworkPlay()
    {
        LeaveNetworkBoard();
    }

    void OpenChatWindow()
    {
        if (networkPlay && gsvrClient != null)
            SendAlert(MSG_CHAT_WINDOW, chatLog.toString());
    }

    /** A line typed in the chat window (on the UI thread) goes to the opponent. */
    void SendChat(String line)
    {
        GameServerClient c = gsvrClient;
        if (c == null || line.trim().length() == 0)
            return;
        c.SendChat(line);
        chatLog.append(GameSelection.yourName).append(": ").append(line).append('\n');
    }

    /** Abandons the board (the server tells the opponent); leaving a frame under way may cost. */
    private void LeaveNetworkBoard()
    {
        if (gsvrClient == null)
            return;
        if (opponentPresent && State != GameState.eBoardOver && HasPenaltyForNetworkExit())
            GameSelection.UpdateStats(0, 0, 1);
        gsvrClient.AbandonBoard();
        gsvrClient = null;
        opponentPresent = false;
        networkEvents.clear();
        networkMoves.clear();
    }

    private static void SendAlert(int what, Object obj)
    {
        if (alertHandler != null)
            android.os.Message.obtain(alertHandler, what, obj).sendToTarget();
    }

    /**
     * Once a frame: joins on the first (a Facebook friend's game if that is the opponent), runs
     * the client's news, then the opponent's moves while no stroke is being played (they wait for
     * the board to be ready), and hands the turn to the local player when the rules give it to him.
     */
    void NetworkFrame()
    {
        if (gsvrClient == null && !networkJoinTried)
        {
            networkJoinTried = true;
            if (GameSelection.opponent == GameSelection.Opponent.Facebook)
                JoinOnlineGameWithFacebookFriend();
            else
                JoinNetworkPlayer();
        }
        for (Runnable r; (r = networkEvents.poll()) != null; )
            r.run();
        while (!networkMoves.isEmpty() && !NetworkStrokeRunning())
            networkMoves.poll().run();
        if (State == GameState.eNetworkPlayerActive && selfPlayer && opponentPresent)
            SetDefaultNextPlayerState();
    }

    private boolean NetworkStrokeRunning()
    {
        switch (State)
        {
        case eBeginStroke:
        case eStrokeInProgress:
        case eStrokeComplete:
        case eBoardOver:
            return true;
        default:
            return false;
        }
    }

    private void NetworkBoardJoined(GameServerClient.VirtualBoard vb)
    {
        networkSeat = vb.seat;
        Player me = arrPlayers[vb.seat], other = arrPlayers[1 - vb.seat];
        me.bLocal = true;
        me.name = null;
        other.bLocal = false;
        other.name = _S(R.string.player) + " " + (2 - vb.seat);
        SyncRackConfig(vb.rack);
        SetStatusMsg(_S(R.string.net_waiting), 0);
        SetState(GameState.eNetworkWaitOpponent);
        RefreshScorePanel();
    }

    private void NetworkOpponentJoined(String name)
    {
        arrPlayers[1 - networkSeat].name = name;
        opponentPresent = true;
        ClearStatusMsg();
        // A new game on the board's rack, seat 0 breaking.
        nBreakPlayer = 0;
        ResetGame(true, false);
    }

    private void NetworkChat(String line)
    {
        String s = GetPlayerName(1 - networkSeat) + ": " + line;
        chatLog.append(s).append('\n');
        SetStatusMsg(s, 0);
        SendAlert(MSG_CHAT_LINE, s);
    }

    private void NetworkOpponentLeft()
    {
        SetStatusMsg(GetPlayerName(1 - networkSeat) + " " + _S(R.string.net_left), 1);
        gsvrClient = null;
        opponentPresent = false;
        networkMoves.clear();
    }

    private void NetworkError(String msg)
    {
        SetStatusMsg((gsvrClient.connectionFailed ? _S(R.string.net_error) + " " : "") + msg, 1);
        gsvrClient.AbandonBoard();
        gsvrClient = null;
        opponentPresent = false;
        networkMoves.clear();
        if (State == GameState.eNetworkJoin || State == GameState.eNetworkWaitOpponent)
            SetState(GameState.eNetworkPlayerActive);
    }

    /**
     * The opponent's cue ball (while in hand), aim, spin, tilt and call, as the cue shows them; shoot
     * plays the stroke. Moves that come when the opponent has no turn here are dropped.
     */
    private void PlayNetworkMove(float x, float y, float dx, float dy, float angle, float stroke, int spinAndTilt, int calledObjects, boolean shoot)
    {
        if (State != GameState.eNetworkPlayerActive || selfPlayer)
            return;
        int s = GetStrikerIndex();
        Coin c = aCoins[s];
        if (shoot || c.eActive == Coin.Status.RePosition)
        {
            c.pos.x = x;
            c.pos.y = y;
        }
        strokePt.x = c.pos.x + dx;
        strokePt.y = c.pos.y + dy;
        initOpeningShotAngle = angle;
        bStroke = stroke > 0;
        setCueTipImpactOffset((spinAndTilt >>> 24) & 255, (spinAndTilt >>> 16) & 255, true);
        setCueTilt(spinAndTilt & 0xffff, true);
        SetCalledObjects(calledObjects);
        if (!shoot)
            return;
        shotTimedOut = stroke < 0;
        c.eActive = Coin.Status.Active;
        nPickedCoin = s;
        cueAnimationPct = 1;
        SetState(GameState.eBeginStroke);
    }

    /**
     * The local player's stroke as it is played: the cue ball, the stroke from it, the tip offset
     * and the tilt as struck (-1 for a shot out of time).
     */
    private void SendNetworkStroke(int s)
    {
        if (!networkPlay || !selfPlayer || gsvrClient == null)
            return;
        Coin c = aCoins[s];
        float dx = strokePt.x - c.pos.x, dy = strokePt.y - c.pos.y;
        // The opponent's board strikes from pos + (dx, dy); so does this one.
        strokePt.x = c.pos.x + dx;
        strokePt.y = c.pos.y + dy;
        int tilt = Math.round(fCueTilt * 65535.0f / 90.0f);
        gsvrClient.PositionAndShootStriker(c.pos.x, c.pos.y, dx, dy, initOpeningShotAngle,
                shotTimedOut ? -1 : bStroke ? 1 : 0, (cueTipAB << 16) | tilt, GetCalledObjects(), true);
    }
}
