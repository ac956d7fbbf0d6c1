package omis.snooker.pool3d;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard {

    static final int[] tableClothColors = new int[]{
            1487440, 6727090, 13996927, 8244351, 13401473, 10727554, 10059673, 3395609,
            6727090, 8421504, 7376306, 5991831, 1720409, 2273348, 1473202, 11671087,
            7712454, 11912432, 7171968, 9193068, 15866419, 6684698, 16316664, 1723674,
            45926, 3394815, 16724787, 15132288 };

    static MaterialProperties tableMaterial = new MaterialProperties(
            new float[]{ 0.03f, 0.30f, 0.03f, 1.0f },
            new float[]{ 0.06f, 0.50f, 0.06f, 1.0f },
            new float[]{ 0.09f, 0.70f, 0.09f, 1.0f },
            0.04f);

    static MaterialProperties cushionMaterial = new MaterialProperties(
            new float[]{ 0.02f, 0.20f, 0.02f, 1.0f },
            new float[]{ 0.05f, 0.35f, 0.05f, 1.0f },
            new float[]{ 0.08f, 0.50f, 0.08f, 1.0f },
            0.04f);

    static MaterialProperties railSideMaterial = new MaterialProperties(
            new float[]{ 0.50f, 0.30f, 0.05f, 1.0f },
            new float[]{ 0.60f, 0.40f, 0.10f, 1.0f },
            new float[]{ 0.80f, 0.75f, 0.60f, 1.0f },
            0.50f);

    static MaterialProperties railPocketMaterial = new MaterialProperties(
            new float[]{ 0.40f, 0.30f, 0.00f, 1.0f },
            new float[]{ 0.50f, 0.40f, 0.00f, 1.0f },
            new float[]{ 0.70f, 0.50f, 0.00f, 1.0f },
            0.12f);

    static MaterialProperties pedestalMaterial = new MaterialProperties(
            new float[]{ 0.40f, 0.30f, 0.00f, 1.0f },
            new float[]{ 0.50f, 0.40f, 0.00f, 1.0f },
            new float[]{ 0.70f, 0.50f, 0.00f, 1.0f },
            0.12f);

    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    static Mesh railMesh;
    static Mesh cueMesh = null;
    static Mesh pocketPointer = PoolPocketPointer.CreateMesh();

    final int MAX_WALLS = 102;

    protected float oldCameraPitch = Float.MIN_VALUE;
    GameState autoPlayReturnState = GameState.ePositionStriker;

    Vector2f[] pockets = new Vector2f[6];
    Wall[] walls = new Wall[MAX_WALLS];
    int numMajorWalls = 0;
    int numTotalWalls = 0;

    boolean useRoundedCushions = false;

    Vector2f[] pointerTiltAxis = new Vector2f[6];
    float fallOffPocketDist2 = 0;
    Vector2f cornerCollPt = new Vector2f();

    Vector2f headSpot = new Vector2f(0, 0);
    Vector2f footSpot = new Vector2f(0, 0);
    float tableScale = 1.0f;
    float dMrkrScale = 40.0f;
    boolean showDMark = false;
    boolean showBaulk = false;

    int nextLegalBall = 0;
    int nextBall = -1;
    int tableOpen = 0;
    boolean breakingShot = true;

    protected int calledPocket = -1, calledBall = -1;
    protected int tryCalledPocket = -1, tryCalledBall = -1;
    protected int cueBallIdx = 0;

    protected Vector2f nextCameraTarget = new Vector2f();

    protected boolean canCallPushOut = false;
    protected boolean canForceOpponentToShoot = false;
    protected boolean confirming = false;

    Mesh tableMarkers = null;

    float[] curClothColor = new float[]{ 0.2f, 0.9f, 0.1f, 1.0f };
    int curClothIdx = 0;

    /**
     * Every slot of walls gets a Wall here, so no entry is ever null, even past the 24 counted in
     * numTotalWalls out of MAX_WALLS (102).
     */
    PoolRegular8Ball() {
        for (int i = 0; i < walls.length; i++) {
            walls[i] = new Wall();
        }

        this.textureIDs[0] = this.textureIDs[1] = this.textureIDs[2] = 0;
        MAXCOINS = 16;
        useDefaultPedestal = false;

        SkyBox.groundZ = -128.0f;
        cueLength = 208.0f;
        ballInHand = 1;
        boardOverType = 1;

        maxCueTipOffset = 125.0f;
        maxCuePower = 1.25f;

        numMajorWalls = 6;
        numTotalWalls = 24;
        tableShape = GameSelection.tableShape;

        switch (tableShape) {
            case Regular:
                // The D-marker scale follows the table scale, so 40 × 0.93333334 gives about 37.33
                // here, about 42.67 for Regular8 and 48 for Regular9.
                this.tableScale = 0.93333334f;
                this.dMrkrScale = 40.0f * this.tableScale;
                break;
            case Regular8:
                this.tableScale = 1.0666667f;
                this.dMrkrScale = 40.0f * this.tableScale;
                break;
            case Regular9:
                this.tableScale = 1.2f;
                this.dMrkrScale = 40.0f * this.tableScale;
                break;
            // Round alone sets a fixed marker scale of 50 instead of scaling 40; Hexagonal falls
            // to default and keeps tableScale 1.0 and dMrkrScale 40.
            case Round:
                tableScale = 1.0f;
                dMrkrScale = 50.0f;
                break;
            default:
                break;
        }
    }

    /**
     * Only Hexagonal and Round add a suffix, so "Pool8BallV20" becomes "Pool8BallV20H" or
     * "Pool8BallV20R"; every other shape returns the type unchanged.
     */
    String GetGameSvrBoardType(String type) {
        switch (tableShape) {
            case Hexagonal:
                type += "H";
                break;
            case Round:
                type += "R";
                break;
        }
        return type;
    }

    @Override
    String GetGameSvrBoardType() {
        return GetGameSvrBoardType("Pool8BallV20");
    }    

    String GetGameName() {
        return _S(R.string.stats_games);
    }

    @Override
    public boolean Initialize(int nPlayers) {
        // If the base initialization fails, this returns before computing collision coefficients
        // or resetting the game.
        if (!super.Initialize(nPlayers)) {
            return false;
        }

        CalculateCollisionCoefs();
        boolean bOK = ResetGame(true, true);
        // This flag is set even when ResetGame returns false, and that result is still passed
        // back.
        useSphericalGamePieces = true;    
        return bOK;
    }

    @Override
    protected void setupCameraTilts() {
        // Slender layouts use a lower tilt; without slender, landscape is always 15 whatever the
        // shape.
        this.portraitTilt = Settings.slender ? 30f : 40f;
        switch (tableShape) {
            // Regular and Hexagonal both land here.
            default: {
                this.landscapeTilt = Settings.slender ? 13f : 15f;
                break;
            }
            case Regular8: {
                this.landscapeTilt = Settings.slender ? 12f : 15f;
                break;
            }
            case Regular9: {
                this.landscapeTilt = Settings.slender ? 11f : 15f;
                break;
            }
            case Round: {
                this.landscapeTilt = Settings.slender ? 13f : 15f;
                break;
            }
        }
    }

    @Override
    boolean HandleBackKey() {
        // Back is consumed only while a ball is in hand and the striker is being shot; it then
        // queues a revert to repositioning, and in every other case it returns false.
        if (ballInHand != 0) {
            if (State == GameState.eShootStriker) {
                renderer.AddUserCommand(UserCommandType.RevertToReposition);
                return true;
            }
        }

        return false;
    }

    @Override
    void RevertCueToReposition() {
        super.RevertCueToReposition();
        SetStatusMsg(_S(R.string.revert_cue_repos) , 0, false);
    }

    @Override
    protected String getGameName() {
        // Each shape gets its own suffix on the base name, for example "_S8" for Regular8.
        String gameName = super.getGameName();
        switch (tableShape) {
            case Regular:    gameName += "_S"; break;
            case Regular8:   gameName += "_S8"; break;
            case Regular9:   gameName += "_S9"; break;
            case Hexagonal:  gameName += "_H"; break;
            case Round:      gameName += "_R"; break;
        }
        return gameName;
    }

    // pairs of offsets used to place balls taken in hand
    protected final int[] ballInHandOffsets = new int[]{
            40,    0,
            40,  -10,
            40,   10,
            40,  -30,
            40,   30,
            20,    0,
            20,  -10,
            20,   10,
            60,    0,
            60,  -20,
            60,   20,
            60,  -40,
            60,   40,
            12,    0,
    };
}
