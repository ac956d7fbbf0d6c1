/*
 * Eight-ball board built on GameBoard: it lays out the table for rectangular, hexagonal or round
 * shapes, racks the balls, moves them frame by frame against walls and pockets, judges each
 * finished stroke, plans computer strokes and draws table, balls and cue with GLES20.
 * InitializeWalls fills walls, pockets, headSpot, footSpot and the static meshes, which placement
 * clamping, collision tests, pocketing, the autoplayer and rendering all read. After a stroke,
 * control runs from AnalyzeStrokeOutcome to AssignNextPlayer, ResumeNextPlayer and SetState.
 * tableOpen (0 open, 1 when player 0 holds solids, 2 when player 1 does) and the bit set
 * nextLegalBall are shared by aiming, scoring and the autoplayer.
 */
package omis.snooker.pool3d;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/**
 * Eight-ball board: racks fifteen balls behind the foot spot, keeps the rack as a letter string
 * that can be replayed, and cycles table, ball and cue skins.
 *
 * Eight-ball rules and physics. Index 8 is the black, indices 1 to 7 are solids and 9 and up are
 * stripes.
 */
public class PoolRegular8Ball extends GameBoard {

    /**
     * Packed 0xRRGGBB cloth colours, the same layout that SetTableColor and CreateBoardTextures
     * split with shifts of 16 and 8 and a mask of 0xFF.
     */
    static final int[] tableClothColors = new int[]{
            1487440, 6727090, 13996927, 8244351, 13401473, 10727554, 10059673, 3395609,
            6727090, 8421504, 7376306, 5991831, 1720409, 2273348, 1473202, 11671087,
            7712454, 11912432, 7171968, 9193068, 15866419, 6684698, 16316664, 1723674,
            45926, 3394815, 16724787, 15132288 };

    /**
     * Static material sets, each made of three RGBA arrays and one scalar; being static, one copy
     * serves every board instance.
     */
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

    // Shared meshes
    //----------------------------------------------------------------
    /** Tables of Vertex Coordinates & Indexes */
    static Mesh tableMesh = null;
    /**
     * These meshes are static, so the last wall set-up on any instance replaces the meshes that
     * every instance draws; InitVBOs uploads them into VBO slots 0 to 3.
     */
    static Mesh cushionMesh = null;
    static Mesh railMesh;
    static Mesh cueMesh = null;
    /**
     * Created once when the class loads; RenderPointers draws it for both the called pocket and
     * the called ball.
     */
    static Mesh pocketPointer = PoolPocketPointer.CreateMesh();

    /**
     * Capacity of walls and of the autoplayer's rebound arrays; the straight round table needs the
     * most, 60 major walls plus 30 corner pieces, 90 in all.
     */
    final int MAX_WALLS = 102;

    /**
     * Float.MIN_VALUE marks that no camera pitch is saved. HandleShootKeyCode restores the saved
     * pitch once and then sets the marker again. A real pitch equal to this value would
     * be taken as the marker.
     */
    protected float oldCameraPitch = Float.MIN_VALUE;
    /**
     * QueryAutoPlay saves the placement or shooting state here before asking, and goes back to it
     * when the auto-play points display is dismissed.
     */
    GameState autoPlayReturnState = GameState.ePositionStriker;

    // Pool table objects
    //----------------------------------------------------------------
    // ...holes geometry
    /** pocket centres */
    Vector2f[] pockets = new Vector2f[6];
    // ...cushion geometry
    Wall[] walls = new Wall[MAX_WALLS];
    // number of major walls
    int numMajorWalls = 0;
    // major walls plus those at corners
    int numTotalWalls = 0;

    /**
     * Selects the rounded cushion set-ups (curved rectangle, curved hexagon, curved round table)
     * in InitializeWalls instead of the sharp ones.
     */
    boolean useRoundedCushions = false;

    // ...values derived from the geometry above
    Vector2f[] pointerTiltAxis = new Vector2f[6];
    /**
     * Squared pick-up distance used by UpdateCoinPositions: a ball whose centre comes nearer than
     * this to its pocket drops in. Every wall set-up sets it to 10.5 squared, 110.25.
     */
    float fallOffPocketDist2 = 0;
    /**
     * Contact point of the earliest rounded-corner hit, written by CheckWallRoundedCornerCollision
     * and read by ResolveCoinWallCollision to get the corner's normal.
     */
    Vector2f cornerCollPt = new Vector2f();

    /** Head, Foot Spots */
    Vector2f headSpot = new Vector2f(0, 0);
    /**
     * Wall set-ups only set x, so both spots stay on y = 0, the long axis of the table.
     */
    Vector2f footSpot = new Vector2f(0, 0);
    /** Table Scale */
    float tableScale = 1.0f;
    /**
     * Scale applied to the head-spot marker fan in RenderBoardES2; it follows tableScale except on
     * the round table, which uses 50.
     */
    float dMrkrScale = 40.0f;
    boolean showDMark = false;
    boolean showBaulk = false;

    // 1 << ball #
    // set of balls that can be legally aimed
    int nextLegalBall = 0;
    // ...next ball
    int nextBall = -1;
    // ...table state
    // 0:open, 1:player0, 2:player 1
    int tableOpen = 0;
    /**
     * True from ResetGame or ArrangeForOpeningShot until AnalyzeStrokeOutcome has judged the first
     * stroke. While it is true, break rules apply and a foul gives ball in hand behind the head
     * string (ballInHand 1).
     */
    boolean breakingShot = true;

    // ...called shot
    protected int calledPocket = -1, calledBall = -1;
    /**
     * Candidates found by TryPickCalledBall and TryPickCalledPocket, kept apart from calledPocket
     * and calledBall, which RenderPointers draws and GetCalledObjects packs.
     */
    protected int tryCalledPocket = -1, tryCalledBall = -1;
    // Game state variables
    // aiming
    protected int cueBallIdx = 0;

    /**
     * Set by SetNextCameraTarget to the first legal ball or to the foot spot, and read by
     * GetCameraTargetRotationAngle to turn the aiming camera.
     */
    protected Vector2f nextCameraTarget = new Vector2f();

    // ...push-out
    protected boolean canCallPushOut = false;
    // ...option to make the opponent shoot
    protected boolean canForceOpponentToShoot = false;
    /**
     * Cleared together with the push-out flags by ResetGame.
     */
    protected boolean confirming = false;

    /**
     * Built by InitializeTableMarkers. RenderBoardES2 reads its vertex and UV buffers whenever
     * spots, the head marker or the baulk strip show, so it must exist before the first frame that
     * draws them.
     */
    Mesh tableMarkers = null;

    // Cloth colour
    // current cloth color
    float[] curClothColor = new float[]{ 0.2f, 0.9f, 0.1f, 1.0f };
    int curClothIdx = 0;

    /**
     * Sets eight-ball defaults and picks tableScale from GameSelection.tableShape; the walls get
     * objects here, but their geometry only comes from InitializeWalls later.
     */
    PoolRegular8Ball() {
        // Every slot gets a Wall up front so the set-up routines can overwrite points and masks
        // without null checks, however many walls a shape needs.
        for (int i = 0; i < walls.length; i++) {
            walls[i] = new Wall();
        }

        this.textureIDs[0] = this.textureIDs[1] = this.textureIDs[2] = 0;
        // Cue ball at index 0 plus fifteen object balls: 1 to 7 solids, 8 the black, 9 to 15
        // stripes.
        MAXCOINS = 16;
        useDefaultPedestal = false;

        SkyBox.groundZ = -128.0f;
        cueLength = 208.0f;
        ballInHand = 1;
        boardOverType = 1;

        maxCueTipOffset = 125.0f;
        maxCuePower = 1.25f;

        // Six cushion walls plus eighteen jaw and mouth pieces for rectangular and hexagonal
        // tables; InitializeRoundWalls overwrites both counts.
        numMajorWalls = 6;
        numTotalWalls = 24;
        tableShape = GameSelection.tableShape;

        // The scales are 7, 8 and 9 divided by 7.5, the rule ChangeTableSize also uses; for
        // example Regular9 gives 1.2 and a marker scale of 48. Hexagonal falls to default and
        // keeps scale 1 and marker scale 40.
        switch (tableShape) {
            case Regular:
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
            case Round:
                tableScale = 1.0f;
                dMrkrScale = 50.0f;
                break;
            default:
                break;
        }
    }

    /**
     * Appends H for hexagonal or R for round to the given type; any rectangular shape returns it
     * unchanged, so Pool8BallV20 becomes Pool8BallV20H on a hexagonal table.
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

    String GetFramesWonLabel() {
        return _S(R.string.stats_games);
    }

    /**
     * Collision coefficients are computed before ResetGame racks the balls; a false from the base
     * Initialize returns at once without racking.
     */
    @Override
    public boolean Initialize(int nPlayers) {
        if (!super.Initialize(nPlayers)) {
            return false;
        }

        CalculateCollisionCoefs();
        boolean bOK = ResetGame(true, true);
        // Set only after ResetGame, so it still holds its earlier value while the rack is
        // arranged.
        useSphericalGamePieces = true;    
        return bOK;
    }

    @Override
    protected void setupCameraTilts() {
        // Portrait tilt is 30 in slender mode and 40 otherwise. Landscape tilt is 15 unless
        // slender, where it drops as the table grows: 13 for Regular, hexagonal and round, 12 for
        // Regular8, 11 for Regular9.
        this.portraitTilt = Settings.slender ? 30f : 40f;
        switch (tableShape) {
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
        // With the ball in hand and the game already in the shooting state, Back queues
        // RevertToReposition and reports the key as used; otherwise false lets the caller handle
        // Back.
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
        String gameName = super.getGameName();
        // The suffix separates names per table shape, for example _S9 for Regular9 and _R for
        // round; a shape with no case adds nothing.
        switch (tableShape) {
            case Regular:    gameName += "_S"; break;
            case Regular8:   gameName += "_S8"; break;
            case Regular9:   gameName += "_S9"; break;
            case Hexagonal:  gameName += "_H"; break;
            case Round:      gameName += "_R"; break;
        }
        return gameName;
    }

    // cue ball placement offsets tried when the ball is in hand, taken in pairs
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

    @Override
    void initOptimumView(int playerID)
    {
        // The view ignores playerID: 30 degrees pitch, 90 degrees yaw and eye distance 510, then
        // it is marked ready.
        optimumView.rotX = 30.0f;
        optimumView.rotY = 90.0f;
        optimumView.eyeZ = 510.0f;
        optimumViewInitialized = true;
    }

    @Override
    protected void HideTableColorPicker() 
    {
        // Posts message 32 to alertHandler, the counterpart of message 31 posted by
        // RotateTableColors; a null message or a failed send is silently dropped.
        Message msg = Message.obtain();
        if(msg != null)
        {
            try
            {
                msg.what = 32;
                msg.setTarget(alertHandler);
                msg.sendToTarget();
            }
            catch(Exception e) { }
        }
    }
    
    @Override
    protected void SetTableColor(int color) 
    {
        // A colour whose RGB part is zero is ignored, and alpha bits are dropped. Example:
        // 0x1A9941 gives r = 26/255, g = 153/255, b = 65/255 and alpha 1.
        if((color & 0xFFFFFF) != 0 )
        {
        	curClothColor[0] = (((color>>16) & 0xFF)/255.0f); //r
            curClothColor[1] = (((color>>8) & 0xFF)/255.0f);//g
            curClothColor[2] = ((color & 0xFF)/255.0f);//b
            curClothColor[3] = 1.0f;
        	// Saved globally so that CreateBoardTextures rebuilds the same cloth colour after
        	// textures are recreated.
        	Settings.poolTableColor = color;
        }
	}
    
    @Override
    void RotateTableColors() 
    {
        // ask the UI to show the table color picker
    	Message msg = Message.obtain();
	        // Asks the UI side, through message 31 to alertHandler, to show the colour picker; a
	        // null message or failed send is dropped.
	        if(msg != null)
	        {
	            try
	            {
	                msg.what = 31;
	                msg.setTarget(alertHandler);
	                msg.sendToTarget();
	            }
	            catch(Exception e) { }
	        }
	}

    @Override
    void RotateTableBorders() 
    {
    	//rotate border textures
    	int tmp = Settings.poolTableBorder+1;
    	// Four borders cycle 0, 1, 2, 3, 0; a stored value out of range, such as 3 + 1 = 4 or a
    	// negative one, restarts at 0.
    	if(tmp < 0 || tmp >= 4)
    		tmp = 0;
    	Settings.poolTableBorder = tmp;
    	switch(tmp) 
    	{
    	case 0: borderTexResID = R.drawable.pool_border;
                break;
    	case 1: borderTexResID = R.drawable.pool_border2;
    		break;
    	case 2: borderTexResID = R.drawable.pool_border3;
    		break;
    	default:borderTexResID = R.drawable.pool_border4;
    		break;
    	}
    	// ApplyBoardSkin rebuilds the textures, so the new borderTexResID takes effect at once.
    	ApplyBoardSkin();
	}

    @Override
    void UpdateBoardSkin() 
    {
        ApplyBoardSkin();
    }

    @Override
	protected boolean HandleKeyCodeRearrange() 
    {
        // use default handling
        return true;
    }

    @Override
    // called when needed to switch back to normal display mode
    protected void SetNormalDisplayMode()
    {
        // switch back to normal display mode
        this.displayMode = DisplayMode.NORMAL;
    }

    @Override
    // called from main view when game is running a stroke
    protected boolean HandleShootKeyCode(int keyCode)
    {
        // Every key except PERIOD without a stroke counts as handled, unknown keys included
        // through the default branch.
        boolean keyHandled = true;

        // the camera is restored afterwards unless cue spin mode gets entered
        boolean toResetViewMode = true;

        switch (keyCode)
        {
			case KeyEvent.KEYCODE_L:
				// toggle cue tilt view
				if (displayMode == DisplayMode.CUETILT)
				{
					displayMode = DisplayMode.NORMAL;
				}
				else
				{
					displayMode = DisplayMode.CUETILT;
				}
				break;

			case KeyEvent.KEYCODE_I:
				// toggle cue spin mode
				if (displayMode == DisplayMode.CUESPIN)
				{
					displayMode = DisplayMode.NORMAL;
				}
				else
				{
					displayMode = DisplayMode.CUESPIN;
					// Entering spin mode is the one case that keeps the zoomed camera; every other
					// path may restore the saved pitch below.
					toResetViewMode = false;
				}
				break;

			case KeyEvent.KEYCODE_PERIOD:
				// switch to normal mode and start the stroke sequence
				if (bStroke)
				{
					// Only with a stroke prepared: it leaves special views, resets the autoplay
					// point count and D-pad state, and makes the cue ball the picked coin before
					// the stroke state starts.
					displayMode = DisplayMode.NORMAL;
					autoPlayPointCount = 0;
					dpadState = DPADState.eUnknown;
					nPickedCoin = GetStrikerIndex();
					SetState(GameState.eBeginStroke);
				}
				else
				{
					keyHandled = false;
				}
				break;

			default:
				keyHandled = true;
				break;
        }

        if (toResetViewMode)
        {
        	// The return distance, 440 landscape or 390 portrait times tableScale, matches the
        	// normal aiming distance of ChooseDisplayView.
        	if (oldCameraPitch != Float.MIN_VALUE)
        	{
                renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, ((isLandscape ? 440f : 390f) * tableScale), oldCameraPitch, renderer.fCameraRotY);
                oldCameraPitch = Float.MIN_VALUE;
        	}
        }

        return keyHandled;
    }

    @Override
    boolean InitializeBoardDetails()
    {
        // The round table has its own board texture, and every other shape shares one. The border
        // choice repeats the mapping in RotateTableBorders without advancing it, so any value
        // above 2 picks the fourth border.
        boardTexResID = (tableShape == GameSelection.PoolTableShapes.Round) ? R.drawable.pool_table_round : R.drawable.pool_table;
    	
        switch(Settings.poolTableBorder)
        {
	        case 0: borderTexResID = R.drawable.pool_border;
	            break;
	    	case 1: borderTexResID = R.drawable.pool_border2;
	    		break;
	    	case 2: borderTexResID = R.drawable.pool_border3;
	    		break;
	    	default:borderTexResID = R.drawable.pool_border4;
	    		break;
        }   

        // CreateBoardTextures loads this second border texture into textureIDs slot 5, which
        // RenderBoardES2 binds for the head marker and baulk strip.
        borderTexResID2 = R.drawable.dmarker_mm;
        
        return true;
    }

    @Override
    protected int GetStrikerIndex()
    {
        return cueBallIdx;
    }

    @Override
    public void ArrangeForOpeningShot()
    {
        // Racks a triangle with its apex on the foot spot. Row i (0 to 4) lies i·xincr further
        // along x, and ball j in that row sits at y = (2j − i)·yincr, so the rows touch at 60
        // degrees. The black takes the centre of row 2, a random solid and a random stripe take
        // the back corners, and the other twelve fill the remaining slots at random.
        bOpeningShot = true;
        breakingShot = true;
        float xc = footSpot.x;
        float yincr = (PoolBall.radius + coinGap);
        // Rows are √3 times the centre spacing apart; for example, with yincr 6 the rows are 10.39
        // apart.
        float xincr = Utils.sqrtf(3.0f) * yincr;
        List<Integer> ls = new ArrayList<Integer>();
        // Math.random() is below 1, so base1 is 1 to 6 and base2 is 9 to 14; balls 7 and 15 never
        // take a back corner.
        int base1 = (int)(Math.random() * 6) + 1; //solid
        int base2 = (int)(Math.random() * 6) + 9; //stripe
        for(int i = 1; i < MAXCOINS; i++)
        {
            if(i != base1 && i != base2 && i != 8)
                ls.add(i);
        }
        // The cue ball goes on the head spot's x at the table's centre line.
        aCoins[cueBallIdx].pos.x = headSpot.x;
        aCoins[cueBallIdx].pos.y = 0.0f;
        // Back corners: row 4 at y = ±4·yincr, the solid on the +y side and the stripe on the −y
        // side.
        aCoins[base1].pos.x = aCoins[base2].pos.x = 4 * xincr + xc;
        aCoins[base1].pos.y = 4 * yincr;
        aCoins[base2].pos.y = -aCoins[base1].pos.y;
        aCoins[8].pos.x = 2 * xincr + xc;
        aCoins[8].pos.y = 0.0f;
        // Rack string: slot k holds 'A' plus the ball index, filled row by row, so the black at
        // slot 4 is 'I' and ball 12 would be 'M'. The cue ball is not encoded.
        char[] tmpRackConfig = new char[15];
        tmpRackConfig[4] = ('A' + 8); //Add 8 Ball
        tmpRackConfig[10] = (char)('A' + base2); //Add Stripe
        tmpRackConfig[14] = (char)('A' + base1); //Add Solid
        // k runs over all fifteen slots. The three fixed slots (row 2 column 1, row 4 columns 0
        // and 4, that is slots 4, 10 and 14) are skipped after k advances, so their letters stay
        // as set above.
        int k = -1;
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j <= i; j++)
            {
                k++;
                if(i == 2 && j == 1)
                    continue;
                if(i == 4 && (j == 0 || j == 4))
                    continue;
                int idx = (int)(Math.random() * ls.size());
                if(idx == ls.size())
                    idx--;
                // Removing the chosen entry shrinks the list, so each remaining ball is used once
                // and the twelve draws empty it exactly.
                int ballIdx = ls.remove(idx).intValue();
                tmpRackConfig[k] = (char)('A' + ballIdx);
                aCoins[ballIdx].SetPos(i * xincr + xc, (j * 2 - i) * yincr);
            }
        }
        rackConfig = String.copyValueOf(tmpRackConfig);
        MatrixF tmpM1 = matrixFFactory.Fetch();
        // Every ball, cue included, starts with the same orientation: a 135 degree turn about z
        // followed by 90 degrees about y.
        Matrix.setIdentityM(tmpM1.f, 0);
        Matrix.rotateM(tmpM1.f, 0, 135, 0, 0, 1);
        Matrix.rotateM(tmpM1.f, 0, 90, 0, 1, 0);
        for(int i = 0; i < MAXCOINS; i++)
        {
            // Velocity and spin are cleared and every ball is made active at its resting height,
            // so a rack after a finished game starts still.
            aCoins[i].ClearVel();
            aCoins[i].angVel.clear();
            aCoins[i].SetActive(Coin.Status.Active);
            aCoins[i].curBaseY = aCoins[i].boardBaseY;
            System.arraycopy(tmpM1.f, 0, aCoins[i].curRotMatrix, 0, 16);
        }
        // Releases the one matrix fetched above; pooled objects must be released in the number
        // fetched.
        matrixFFactory.Release(1);
    }

    @Override
    void SyncRackConfig(String syncRackConfig)
    {
        // paste rack
        if (syncRackConfig != null && syncRackConfig.length() >= 15 && syncRackConfig.matches("[A-Z]*"))
        {
            // Accepted only with at least 15 capital letters. Each character k is turned back into
            // a ball index and placed with the same triangle formula as ArrangeForOpeningShot; a
            // rejected string leaves the current rack untouched.
            this.rackConfig = syncRackConfig;
            float xc = footSpot.x;
            float yincr = (PoolBall.radius + coinGap);
            float xincr = Utils.sqrtf(3.0f) * yincr;
            for (int igrp = 0, k = 0; igrp < 5; igrp++)
                for (int i = 0; i <= igrp; i++)
                {
                    int coinIdx = (rackConfig.charAt(k++) - 'A');
                    aCoins[coinIdx].SetPos(igrp * xincr + xc, (i * 2 - igrp) * yincr);
                }
        }
    }

    @Override
    void SetState(GameState eState)
    {
        // Prompts show only for a human player with prompts enabled; any state without a case
        // clears the action message first.
        switch (eState)
        {
			default:
				ClearActionMsg();
				break;
				
			case eShootStriker:
				if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg(_S(R.string.shoot_stkr), 0, true);
				}
				break;
				
			case ePositionStriker:
				if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg(_S(R.string.place_cue), 0, true);
				}
				
		}

        // update state
        PreviousState = this.State;
        // Stored after PreviousState has taken the old value, so both stay available;
        // ShowHideShootBtn then reads the new state.
        this.State = eState;

        // show/hide shoot button
        ShowHideShootBtn();
    }

    void CalculateCollisionCoefs()
    {
        // Network games ignore the local restitution setting and use 0.92. The arrays hold factors
        // of the one-dimensional restitution formulas, for example v2' = ((1+e)·m1·u1 + (m2 −
        // e·m1)·u2)/(m1+m2) for the second ball. sccoll has the cue mass first, cscoll the object
        // mass first and cccoll two equal masses.
        e = (networkPlay) ? 0.92f : Settings.restitution;

        // collision constants
        float m1 = PoolBall.cuemass, m2 = PoolBall.mass;

        // ball-ball
        sccoll[0] = (m1 -  e * m2) / (m1 + m2);
        sccoll[1] = (e + 1) * m2   / (m1 + m2);
        sccoll[2] = (e + 1) * m1   / (m1 + m2);
        sccoll[3] = (m2 -  e * m1) / (m1 + m2);

        // reverse ball-ball
        revsccoll[0] = (e * m1 - m2) / ((e + 1) * m1);
        // The [1] entries, (m1+m2)/((1+e)·m1), are the inverse of the factor that gives the second
        // ball's speed from the first, so they turn a wanted post-impact speed into the needed
        // impact speed.
        revsccoll[1] = (m1 + m2) / ((e + 1) * m1);

        m1 = PoolBall.mass;
        m2 = PoolBall.cuemass;
        // ball-ball
        cscoll[0] = (m1 -  e * m2) / (m1 + m2);
        cscoll[1] = (e + 1) * m2   / (m1 + m2);
        cscoll[2] = (e + 1) * m1   / (m1 + m2);
        cscoll[3] = (m2 -  e * m1) / (m1 + m2);

        // reverse ball-ball
        revcscoll[0] = (e * m1 - m2) / ((e + 1) * m1);
        revcscoll[1] = (m1 + m2) / ((e + 1) * m1);

        // With equal masses and e = 0.92, cccoll[0] = 0.04 and cccoll[1] = 0.96: a ball hitting
        // head-on at speed 10 keeps 0.4 and passes 9.6 on, and revcccoll[1] = 2/1.92 ≈ 1.042
        // undoes that.
        cccoll[0] = cccoll[3] = 0.5f * (1.0f - e);
        cccoll[1] = cccoll[2] = 0.5f * (e + 1.0f);

        // reverse ball-ball
        revcccoll[0] = (e - 1.0f) / (1.0f + e);
        revcccoll[1] = 2.0f / (1.0f + e);
	}

    @Override
    boolean CreateCoinTextures()
    {
        // Old ball textures are freed first. Every ball shares one atlas texture in coinTexIDs[0],
        // and DrawBallsES2 selects each ball's cell through the texture transform.
        CleanupCoinTextures();
        int texResID;
        switch(Settings.ePoolBallTexture)
        {
            case Fancy3: texResID = R.drawable.poolballs3; break;
            case Fancy4: texResID = R.drawable.poolballs4; break;
            case Fancy5: texResID = R.drawable.poolballs5; break;
            case Fancy6: texResID = R.drawable.poolballs6; break;
            case Fancy7: texResID = R.drawable.poolballs7; break;
            case Fancy8: texResID = R.drawable.poolballs8; break;
            case Fancy9: texResID = R.drawable.poolballs9; break;
            case Fancy10: texResID = R.drawable.poolballs10; break;
            case Fancy11: texResID = R.drawable.poolballs11; break;
            case Fancy12: texResID = R.drawable.poolballs12; break;
            case Fancy13: texResID = R.drawable.poolballs13; break;
            default:
            	texResID = R.drawable.poolballs0;
                break;
        }
        Texture2D.CreateTexture(gl, context, texResID, Coin.coinTexIDs, 0, 0);
        Coin.coinTexCount = 1;
        
        return true;
    }

    @Override
    boolean CanRotateCoinTextures() { return true; }

    @Override
    boolean CanRotateCueTextures() { return true; }

    @Override
    void RotateCoinTextures()
    {
        // change texture ID to next texture
        switch (Settings.ePoolBallTexture)
        {
            // The cycle runs Fancy3 to Fancy13, then Default, then back to Fancy3; any value
            // without a case, Default included, goes to Fancy3.
            case Fancy3: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy4; 
            	break;
            	
            case Fancy4: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy5; 
            	break;
            	
            case Fancy5: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy6; 
            	break;
            	
            case Fancy6: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy7; 
            	break;

            case Fancy7: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy8; 
        	break;

            case Fancy8: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy9; 
            	break;
            	
            case Fancy9: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy10;
            	break;
            	
            case Fancy10: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy11; 
            	break;
            	
            case Fancy11: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy12; 
            	break;
            	
            case Fancy12:
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy13; 
            	break;
            	
            case Fancy13:
            	Settings.ePoolBallTexture = Settings.BallTexture.Default; 
            	break;
            	
            default: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy3; 
            	break;
        }
        // switch to the new texture
        CreateCoinTextures();
    }

    @Override
    void RotateCueTextures()
    {
        // Cue01 to Cue15 in order; Cue15 or any value without a case starts again at Cue01.
        // ApplyBoardSkin below rebuilds the board textures, which is where the cue bitmap is
        // loaded.
        switch (Settings.eCueTexture)
        {
            case Cue01: 
            	Settings.eCueTexture = Settings.CueTexture.Cue02; 
            	break;
            	
            case Cue02: 
            	Settings.eCueTexture = Settings.CueTexture.Cue03; 
            	break;
            	
            case Cue03: 
            	Settings.eCueTexture = Settings.CueTexture.Cue04; 
            	break;
            	
            case Cue04: 
            	Settings.eCueTexture = Settings.CueTexture.Cue05; 
            	break;
            	
            case Cue05: 
            	Settings.eCueTexture = Settings.CueTexture.Cue06;
            	break;
            	
            case Cue06: 
            	Settings.eCueTexture = Settings.CueTexture.Cue07; 
            	break;
            	
            case Cue07: 
            	Settings.eCueTexture = Settings.CueTexture.Cue08; 
            	break;
            	
            case Cue08: 
            	Settings.eCueTexture = Settings.CueTexture.Cue09; 
            	break;
            	
            case Cue09: 
            	Settings.eCueTexture = Settings.CueTexture.Cue10;
            	break;
            	
            case Cue10: 
            	Settings.eCueTexture = Settings.CueTexture.Cue11; 
            	break;
            	
            case Cue11: 
            	Settings.eCueTexture = Settings.CueTexture.Cue12; 
            	break;
            	
            case Cue12:
            	Settings.eCueTexture = Settings.CueTexture.Cue13; 
            	break;
            	
            case Cue13:
            	Settings.eCueTexture = Settings.CueTexture.Cue14; 
            	break;

            case Cue14:
            	Settings.eCueTexture = Settings.CueTexture.Cue15; 
            	break;

            default: 
            	Settings.eCueTexture = Settings.CueTexture.Cue01; 
            	break;
        }
        ApplyBoardSkin();
    }

    @Override
    protected boolean CreateBoardTextures()
    {
        // The cloth colour is restored from the saved setting before textures load, so it is set
        // even if a texture step fails.
        curClothColor[0] = (((Settings.poolTableColor>>16) & 0xFF)/255.0f); //r
        curClothColor[1] = (((Settings.poolTableColor>>8) & 0xFF)/255.0f);//g
        curClothColor[2] = ((Settings.poolTableColor&0xFF)/255.0f);//b
        curClothColor[3] = 1.0f;
        // create board colors
        if (boardTexResID == 0 || Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
        {
            // create cue textures from single big bitmap
            int cueTexResID = R.drawable.cue01;
            // Build order: the board texture into slot 0, then the chosen cue bitmap copied into a
            // region of that same slot, then the border into slot 1 and the marker into slot 5. A
            // resource id of 0 skips its step as a success; any failed step returns false and
            // skips the rest.
            switch(Settings.eCueTexture)
            {
            	case Cue02: cueTexResID = R.drawable.cue02; break;
            	case Cue03: cueTexResID = R.drawable.cue03; break;
            	case Cue04: cueTexResID = R.drawable.cue04; break;
            	case Cue05: cueTexResID = R.drawable.cue05; break;
            	case Cue06: cueTexResID = R.drawable.cue06; break;
            	case Cue07: cueTexResID = R.drawable.cue07; break;
            	case Cue08: cueTexResID = R.drawable.cue08; break;
            	case Cue09: cueTexResID = R.drawable.cue09; break;
            	case Cue10: cueTexResID = R.drawable.cue10; break;
            	case Cue11: cueTexResID = R.drawable.cue11; break;
            	case Cue12: cueTexResID = R.drawable.cue12; break;
            	case Cue13: cueTexResID = R.drawable.cue13; break;
            	case Cue14: cueTexResID = R.drawable.cue14; break;
            	case Cue15: cueTexResID = R.drawable.cue15; break;
            	default: cueTexResID = R.drawable.cue01;
            }
            if(Texture2D.ReplaceSubTexture(context, cueTexResID, textureIDs, 0, 0, 0, 400, 64, 0, 192))
            {
                // create border textures
                return  (borderTexResID == 0 || Texture2D.CreateTexture(gl, context, borderTexResID, textureIDs, 1)) &&
                        (borderTexResID2 == 0 || Texture2D.CreateTexture(gl, context, borderTexResID2, textureIDs, 5, 2));
            }
        }

        return false;
    }

    @Override
    void InitVBOs()
    {
        // VBO slots 0 to 3 hold table, cushion, rail and cue, and the same indices are passed to
        // RenderComponentES2 by RenderBoardES2, RenderBorder and RenderCueStick. Without VBO
        // support, or with VBOs turned off, nothing is created.
        if (renderer.supportsVBOs && Settings.useVBOs)
        {
            vboInfoArr[0] = VBOInfo.CreateVBOInfo(gl11, tableMesh);
            vboInfoArr[1] = VBOInfo.CreateVBOInfo(gl11, cushionMesh);
            vboInfoArr[2] = VBOInfo.CreateVBOInfo(gl11, railMesh);
            vboInfoArr[3] = VBOInfo.CreateVBOInfo(gl11, cueMesh);
            PoolBall.InitVBOs(gl11);
        }
    }

    @Override
    void UninitVBOs()
    {
        // Ball buffers go first, then the base class frees the board buffers.
        PoolBall.UninitVBOs(gl11);
        super.UninitVBOs();
    }

    @Override
    void ReinitCoinVBOs()
    {
        // Ball VBOs are always freed but recreated only when VBOs are supported and enabled, so
        // turning the setting off leaves none.
        PoolBall.UninitVBOs(gl11);
        if( renderer.supportsVBOs && Settings.useVBOs)
        {
            PoolBall.InitVBOs(gl11);
        }
    }

    @Override
    public void InitGL(GL10 gl, Context context) 
    {
    	super.InitGL(gl, context);
    }

    boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
    {
        // nextLegalBall 0xfffe sets bits 1 to 15, so every object ball may be aimed at and the cue
        // ball (bit 0) may not. ballInHand 1 confines the cue ball behind the head string.
        nNumBreakShots = 1;
        nReposCnt = 0;
        nReposIdx = -1;
        ballInHand = 1;
        tableOpen = 0;
        nextLegalBall = 0xfffe;
        
        // The old rack string is kept because ArrangeForOpeningShot replaces rackConfig; in a
        // network game with a virtual board the old rack is replayed onto the new positions.
        String tmpRack = rackConfig;
        ArrangeForOpeningShot();
        if(networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
        {
            SyncRackConfig(tmpRack);
        }

        // Points are zeroed on every reset, whatever bClearPoints says; the base ResetGame still
        // receives both flags.
        Team teamA = arrTeams[0], teamB = arrTeams[1];
        teamB.nTotalPoints = 0;
        teamA.nTotalPoints = 0;

        canCallPushOut = false;
        canForceOpponentToShoot = false;
        confirming = false;
        calledPocket = -1;
        calledBall = -1;
        breakingShot = true;
        return super.ResetGame(bClearPoints, switchPlayers);
    }

	@Override
	void AssignNextPlayer(boolean bContinuePlayer)
	{
		// Hand-over order: clear replay, pick the player unless continuing, show the break
		// message, reset the cue; ResumeNextPlayer then chooses the state, and the camera and
		// score panel follow.
		isReplay = false;
		SetState(GameState.eAssignNextPlayer);
		if(bContinuePlayer == false)
			nCurPlayer = GetNextPlayer();
		selfPlayer = isSelfPlayer();
		// On the opening shot the break message stays while nNumBreakShots is positive;
		// AnalyzeStrokeOutcome lowers the count after each opening stroke, and at 0 the opening
		// flag ends here.
		if(bOpeningShot)
		{
			if(GetPlayerName(nCurPlayer) == "You")
				GameSelection.opponentPlayed = false;
			else
				GameSelection.opponentPlayed = true;
			if(nNumBreakShots > 0)
			{
				String s = GetPlayerName(nCurPlayer) + " " + _S(R.string.play_break);
				SetStatusMsg(s, 0);	// set notification on screen
			}
			else
			{
				bOpeningShot = false;
				ClearStatusMsg();			// remove notification from screen
			}
		}
		else
		{
			if(GetPlayerName(nCurPlayer) != "You")
				GameSelection.opponentPlayed = true;
		}

		// cueTarget is zeroed so the aiming camera starts out looking at the table centre.
		cueTarget.y = cueTarget.x = 0;
		SetNextCameraTarget();

		cueTipOffset = 0;
		cuePicked = false;
		// Each turn the cue starts at tilt 2 and at the centre impact point 128, 128 of the 0..255
		// grid.
		setCueTiltF(2, true);
		setCueTipImpactOffset(128, 128, true);

		ResumeNextPlayer();
		// In bird's-eye view the camera stays put unless the free-view reset setting asks for a
		// reset.
		if(birdsEyeView == false || Settings.resetFreeViewCamera)
			ChooseDisplayView();
		UpdateScorePanel();
	}

	@Override
	void ChooseDisplayView()
	{
		// Own turn: the camera sits beside the cue ball looking at cueTarget from 440 landscape or
		// 390 portrait times tableScale, turned towards nextCameraTarget. Otherwise it gives an
		// overview from the foot spot, 200 further back, or 250 for hexagonal and round. Example:
		// the portrait Regular9 aiming distance is 390 × 1.2 = 468.
		selfPlayer = isSelfPlayer();
		if(birdsEyeView)
			ToBirdsEyeViewCam(true);
		else
		{
			float tilt, dist2Src;
			tilt = (isLandscape)? landscapeTilt : portraitTilt;
			dist2Src = (isLandscape)? 440 : 390;
			if(selfPlayer)
				renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
						aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
						tableScale * dist2Src, tilt, GetCameraTargetRotationAngle());
			else
			{
				float f = (tableShape == GameSelection.PoolTableShapes.Hexagonal ||
						   tableShape == GameSelection.PoolTableShapes.Round)? (dist2Src + 250): (dist2Src + 200);
				renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y,
						0, camY2, 0,
						tableScale * f, tilt, 0);
			}
		}
	}

	protected float GetCameraTargetRotationAngle()
	{
		// Returns the signed angle in degrees between the cue-ball-to-centre direction and the
		// cue-ball-to-target direction. The dot product is clamped to [-1, 1] so rounding cannot
		// push acos out of range, a positive cross product makes the angle negative, and a NaN
		// result, such as from a zero-length direction, returns 0.
		float ang;
		Vector2f tmp1, tmp2;
		tmp1 = vector2fFactory.FetchInit(0, 0);

		tmp2 = vector2fFactory.FetchInit(nextCameraTarget.x, nextCameraTarget.y);
		tmp1.subInPlace(aCoins[cueBallIdx].pos);
		tmp1.Normalize();

		tmp2.subInPlace(aCoins[cueBallIdx].pos);
		tmp2.Normalize();
		ang = Utils.RadToDeg(Utils.acosf(Math.max(-1, Math.min(1, tmp1.Dot(tmp2)))));
		if(tmp1.Cross(tmp2) > 0)
			ang = -ang;

		// The two pooled vectors are released before the NaN check, so both exits leave the pool
		// balanced.
		vector2fFactory.Release(2);
		if(Float.isNaN(ang))
			ang = 0;
		return ang;
	}

	@Override protected void SetNextCameraTarget()
	{
		int n, ballStartIdx;
		// After the opening shot the camera turns to the first active ball of the shooter's group
		// in index order, or to the black when the group is empty. The same choice sets
		// nextLegalBall: 0x00FE for solids 1-7, 0xFE00 for stripes 9-15, 1 << 8 for the black,
		// 0xFFFE for any object ball.
		if(bOpeningShot == false)
		{
			n = 7;
			ballStartIdx = 1;
			// Example: player 1 with tableOpen 1 searches the seven stripes starting from ball 9.
			if((tableOpen == 1 && nCurPlayer == 0) || (tableOpen == 2 && nCurPlayer == 1))
			{
				n = 7;
				ballStartIdx = 1;
			}
			else if((tableOpen == 1 && nCurPlayer == 1) || (tableOpen == 2 && nCurPlayer == 0))
			{
				n = 7;
				ballStartIdx = 9;
			}
			else if(tableOpen == 0)
			{
				// An open table scans all fifteen object balls from 1, the black included.
				n = 15;
				ballStartIdx = 1;
			}

			int i = 0;
			// The empty loop body advances until an active ball is found; after n misses
			// ballStartIdx would be past the group, so it is replaced by the black.
			for(; i < n && aCoins[ballStartIdx].eActive != Coin.Status.Active; ++ballStartIdx, ++i) ;
			if(i >= n)
				ballStartIdx = 8;

			if(tableOpen == 0)
				nextLegalBall = 0xFFFE;
			else if(ballStartIdx == 8)	// legal ball = black
				nextLegalBall = 1 << 8;
			else if(ballStartIdx < 8)	// legal ball = solid
				nextLegalBall = 0x00FE;
			else						// legal ball = stripe
				nextLegalBall = 0xFE00;

			nextCameraTarget.CopyOf(aCoins[ballStartIdx].pos);
		}
		else
		{
			nextLegalBall = 0xFFFE;		// any ball can be struck
			// On the opening shot the camera looks at the foot spot, the apex of the rack.
			nextCameraTarget.CopyOf(footSpot);
		}
	}

	@Override boolean isLegalObjectAimedAt(int gamePieceIdx)
	{
		// A negative index (nothing aimed at) or a negative mask always passes; otherwise the
		// ball's bit must be set, so ball 10 against 0x00FE fails and ball 3 passes.
		return gamePieceIdx < 0 || nextLegalBall < 0 || (nextLegalBall & (1 << gamePieceIdx)) != 0;
	}

	@Override void ToBirdsEyeViewCam(boolean animate)
	{
		// Same overview placement as the opponent view in ChooseDisplayView; animate chooses a
		// smooth move over an immediate jump.
		float tilt, f;
		tilt = (isLandscape)? landscapeTilt : portraitTilt;
		float dist2Src = (isLandscape)? 440 : 390;
		float d = (tableShape == GameSelection.PoolTableShapes.Hexagonal ||
				   tableShape == GameSelection.PoolTableShapes.Round)? 250 : 200;
		f = dist2Src + d;
		if(animate)
			renderer.AnimateCameraTo(footSpot.x, camY2, footSpot.y,
					0, camY2, 0,
					f * tableScale, tilt, 0);
		else
			renderer.MoveCameraTo(gl, footSpot.x, camY2, footSpot.y,
					 0, camY2, 0,
					f * tableScale, tilt, 0);
	}

	@Override void FromBirdsEyeViewCam()
	{
		// Returns to the aiming camera behind the cue ball, keeping the bird's-eye rotation rather
		// than recomputing it from the target.
		float tilt, f;
		tilt = (isLandscape)? landscapeTilt : portraitTilt;
		f = (isLandscape)? 440 * tableScale: 390 * tableScale;
		renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
				aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
				f, tilt, birdsEyeViewRot);
	}

	@Override void ResumeNextPlayer()
	{
		// SetDefaultNextPlayerState runs first in every case, so the cue-ball status, picked coin
		// and shot timer are reset even when a network or computer state then replaces the state.
		shotTimedOut = false;
		SetDefaultNextPlayerState();
		if(networkPlay)
		{
			SetState(GameState.eNetworkPlayerActive);
		}
		else if(arrPlayers[nCurPlayer].bComputer)
			SetState(GameState.eAutoPlayBegin);
		else
			SetDefaultNextPlayerState();

		// -1 marks that no ball has been struck yet; AnalyzeStrokeOutcome treats -1 as a miss
		// foul.
		firstCollIdx = -1;
	}

	@Override void SetDefaultNextPlayerState()
	{
		// Opening shots start by placing the cue ball, and later shots start in shooting.
		if(bOpeningShot)
		{
			SetState(GameState.ePositionStriker);
			dpadState = DPADState.ePositionStriker;
		}
		else
		{
			SetState(GameState.eShootStriker);
			dpadState = DPADState.eShootStriker;
		}

		// A cue ball left as RePosition, for example after a scratch, is put on the head spot and
		// forces placement. Otherwise its status follows the state: Active while shooting,
		// RePosition while placing.
		if(aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
		{
			SpotCueBall();
			SetState(GameState.ePositionStriker);
			dpadState = DPADState.ePositionStriker;
		}
		else
			aCoins[cueBallIdx].eActive = (State == GameState.eShootStriker)?
					Coin.Status.Active : Coin.Status.RePosition;

		// The cue ball is pre-picked only in the shooting state; shotBeginTick restarts the shot
		// clock.
		nPickedCoin = (State == GameState.eShootStriker)? cueBallIdx : -1;
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}

	void SpotCueBall()
	{
		// Puts the cue ball on the head spot at its resting height; no overlap check is made here.
		aCoins[cueBallIdx].pos.x = headSpot.x;
		aCoins[cueBallIdx].pos.y = headSpot.y;
		aCoins[cueBallIdx].curBaseY = aCoins[cueBallIdx].boardBaseY;
	}

	// Cue tilt [cue tip offsets relative to the ball radius]
	@Override protected String GetCueSpinAndTiltText()
	{
		// Tip offsets are shown as fractions of the ball radius; for example, an offset of half
		// the radius prints 0.50.
		return String.format("%.1f   [%.2f, %.2f]", fCueTilt, cueTipA / PoolBall.radius, cueTipB / PoolBall.radius);
	}

	@Override protected String GetPlayerScore(int i)
	{
		StringBuilder sb;
		String name;
		sb = new StringBuilder();
		name = GetPlayerName(i);
		// Names longer than 12 characters are cut to 12.
		if(name.length() > 12)
			sb.append(name.substring(0, 12));
		else
			sb.append(name);

		// Classic mode writes three lines with the number on the outer side: player 1's number
		// comes before the label and player 0's after it. Other modes put a single line after a
		// '~', for example 'Pts 5  <frames label> 2'.
		if(Settings.eScorePanelMode == Settings.ScorePanelMode.Classic)
		{
			sb.append("\n");
			if(i == 1)
				sb.append(arrTeams[i].nTotalPoints).append("  ").append(_S(R.string.points));
			else
				sb.append(_S(R.string.points)).append("  ").append(arrTeams[i].nTotalPoints);
			sb.append("\n");
			if(i == 1)
				sb.append(arrTeams[i].framesWon).append("  ").append(GetFramesWonLabel());
			else
				sb.append(GetFramesWonLabel()).append("  ").append(arrTeams[i].framesWon);
		}
		else {
			sb.append("~");
			sb.append("Pts ").append(arrTeams[i].nTotalPoints);
			sb.append("  ").append(GetFramesWonLabel()).append(" ").append(arrTeams[i].framesWon);
		}

		return sb.toString();
	}

	@Override
	void NotifyAIThinking() {
		// AIThinking holds the thinking player's index, or -1 when no one is thinking; the score
		// panel is redrawn on each change.
		AIThinking = nCurPlayer;
		UpdateScorePanel();
	}

	@Override
	void NotifyAIDoneThinking() {
		AIThinking = -1;
		UpdateScorePanel();
	}

	@Override void OnAutoPlayFailed()
	{
		// Falls back to manual control: shooting if the cue ball is in play, placement otherwise.
		if(aCoins[cueBallIdx].eActive == Coin.Status.Active)
			SetState(GameState.eShootStriker);
		else
			SetState(GameState.ePositionStriker);
	}

	/**
	 * Fixed sound ids handed to the base board for ball-ball, ball-cushion, cue-ball-cushion and
	 * cue strike sounds.
	 */
	@Override int GetCoinCoinSound()
	{
		return 8;
	}

	@Override int GetCoinWallSound()
	{
		return 7;
	}

	@Override int GetStrikerWallSound()
	{
		return 7;
	}

	@Override int GetCueSound()
	{
		return 6;
	}

	@Override boolean HandleTrackBallPositioning(MotionEvent e, int pickedCoin)
	{
		// Trackball motion moves the cue ball in the camera's frame: vertical motion along lookAt,
		// horizontal along pitchAxis, each times 5, turned by the camera yaw. GetBaseLinePosition
		// then clamps it, and the ball becomes Active only where it overlaps no other ball.
		float dx, dy;
		dx = e.getRawX();
		dy = e.getRawY();
		Vector2f v1, v2;
		v1 = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x, renderer.lookAt.z);
		v2 = renderer.vector2fFactoryUI.FetchInit(renderer.pitchAxis.x, renderer.pitchAxis.z);
		v1.mulInPlace(-dy * 5);
		v2.mulInPlace(dx * 5);
		v1.addInPlace(v2);

		v1.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

		aCoins[cueBallIdx].pos.addInPlace(v1);
		aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

		aCoins[cueBallIdx].eActive = (IsStrikerPosValid())?
				Coin.Status.Active :Coin.Status.RePosition;
		// Two UI vectors were fetched, so two are released.
		renderer.vector2fFactoryUI.Release(2);
		return true;
	}

	@Override boolean HandleKeyPadPositioning(int keyCode, KeyEvent ke)
	{
		boolean consume = false;
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
				keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
				keyCode == KeyEvent.KEYCODE_DPAD_UP ||
				keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			bStroke = false;
			// The step grows with key repeat: 2 on the first press, then 5, 8, 11 (2 + 3 × repeat
			// count).
			float scale = 2 + ke.getRepeatCount() * 3;
			Vector2f v;
			// Up and down move along the camera's lookAt (down negated); left and right move along
			// pitchAxis (left negated). Only the four arrow keys are consumed.
			if(keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				v = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x, renderer.lookAt.z);
				if(keyCode != KeyEvent.KEYCODE_DPAD_UP)
					scale = -scale;
				v.mulInPlace(scale);
			}
			else
			{
				v = renderer.vector2fFactoryUI.FetchInit(renderer.pitchAxis.x, renderer.pitchAxis.z);
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					scale = -scale;
				v.mulInPlace(scale);
			}

			v.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

			aCoins[cueBallIdx].pos.addInPlace(v);
			aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

			aCoins[cueBallIdx].eActive = (IsStrikerPosValid())?
					Coin.Status.Active :Coin.Status.RePosition;
			// Only one UI vector is fetched on either branch, so one is released.
			renderer.vector2fFactoryUI.Release(1);
			consume = true;
		}
		return consume;
	}

	@Override protected boolean TryPickGamePiece(Vector3f vOrigin1, Vector3f vDirection1, float cameraZ)
	{
		float r2, rd2, y;
		boolean ret = false;
		Vector3f P, OB;	// vectors local to the function

		// Only the cue ball can be picked. The test uses its centre height and the squared length
		// of OB × direction, which is the squared distance from the centre to the ray when the
		// direction has unit length.
		y = (aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset);	// the centre of the cue/striker
		P = renderer.vector3fFactoryUI.Fetch();
		OB = renderer.vector3fFactoryUI.Fetch();

		float scale;
		// The pick radius grows with camera distance: cameraZ 150 uses the ball radius, and 300
		// uses twice it.
		scale = cameraZ / 150;

		int i = cueBallIdx;
		{
			OB.x = aCoins[i].pos.x - vOrigin1.x;
			OB.y = y - vOrigin1.y;
			OB.z = aCoins[i].pos.y - vOrigin1.z;

			// perpendicular distance of point to ray to be checked against the radius of the game piece
			rd2 = OB.Cross(P, vDirection1).Length2();
			r2 = scale * aCoins[i].GetRadius();	// r2 now has the radius of the game piece
			r2 *= r2;
			if(rd2 < r2) {
				nPickedCoin = i;
				aCoins[i].curBaseY = aCoins[i].boardBaseY;
				ret = true;
			}
		}
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}

	protected boolean TryPickCalledBall(Vector3f vOrigin1, Vector3f vDirection1, float cameraZ)
	{
		float r2, rd2, y, dist2;
		boolean ret = false;
		Vector3f P, OB;	// vectors local to the function

		y = (aCoins[0].boardBaseY + aCoins[0].centerOffset);	// the centre of the cue/striker
		P = renderer.vector3fFactoryUI.Fetch();
		OB = renderer.vector3fFactoryUI.Fetch();

		float scale;
		scale = cameraZ / 150;
		// Pick circles are twice those of TryPickGamePiece. Among the active object balls the ray
		// passes, the one closest to the ray wins; tryCalledBall keeps its old value when none
		// qualify.
		scale *= 2;
		int i;
		dist2 = Float.MAX_VALUE;
		for(i = 1; i < MAXCOINS; ++i) {
			if(aCoins[i].eActive == Coin.Status.Active) {
				OB.x = aCoins[i].pos.x - vOrigin1.x;
				OB.y = y - vOrigin1.y;
				OB.z = aCoins[i].pos.y - vOrigin1.z;

				// perpendicular distance of point to ray to be checked against the radius of the game piece
				rd2 = OB.Cross(P, vDirection1).Length2();
				r2 = scale * aCoins[i].GetRadius();	// r2 now has the radius of the game piece
				r2 *= r2;
				if(rd2 < r2) {
					if(rd2 < dist2) {
						dist2 = rd2;
						tryCalledBall = i;
						ret = true;
					}
				}
			}
		}
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}

	protected boolean TryPickCalledPocket(Vector3f vOrigin1, Vector3f vDirection1, float cameraZ)
	{
		float r2, rd2, y, dist2;
		boolean ret = false;
		Vector3f P, OB;	// vectors local to the function

		y = (aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset);	// the centre of the cue/striker
		P = renderer.vector3fFactoryUI.Fetch();
		OB = renderer.vector3fFactoryUI.Fetch();

		float scale;
		scale = cameraZ / 150;
		int i;
		dist2 = Float.MAX_VALUE;
		for(i = 0; i < pockets.length; ++i) {
			OB.x = pockets[i].x - vOrigin1.x;
			OB.y = y - vOrigin1.y;
			OB.z = pockets[i].y - vOrigin1.z;

			// perpendicular distance of point to ray to be checked against the pick radius of the pocket
			rd2 = OB.Cross(P, vDirection1).Length2();
			// Pockets use a fixed pick radius of 18 times cameraZ/150, and the pocket nearest the
			// ray goes into tryCalledPocket.
			r2 = scale * 18;
			r2 *= r2;
			if(rd2 < r2) {
				if(rd2 < dist2) {
					dist2 = rd2;
					tryCalledPocket = i;
					ret = true;
				}
			}
		}
		renderer.vector3fFactoryUI.Release(2);
		return ret;
	}

	@Override boolean PickCoin(Vector3f vOrigin1, Vector3f vDirection1, float cameraZ)
	{
		boolean bStriker = false;
		// Picking works only in placement or shooting. While shooting the cue stick is grabbed and
		// acceleration sampling starts, except with the shoot button or elastic shots; while
		// placing, the cue ball itself is tried.
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			cuePicked = false;
			if(State == GameState.eShootStriker) {
				bStriker = TryPickCueStick(cueBallIdx, PoolBall.radius, cameraZ,
						vOrigin1, vDirection1);

				if(Settings.eShootOption != Settings.ShootOptions.ShootButton) {
					if(Settings.elasticShots == false)
						cueStickAccel.StartSampling();
				}
			}
			else {
				bStriker = TryPickGamePiece(vOrigin1, vDirection1, cameraZ);
			}
		}
		return bStriker;
	}

	@Override void MoveCoin(MotionEvent e,
			Vector3f vOrigin1, Vector3f vDirection1, float x, float y, Vector2fFactory vectorFactory)
	{
		// Only ACTION_MOVE events during placement or shooting do anything.
		if((State == GameState.ePositionStriker || State == GameState.eShootStriker) && e.getAction() == MotionEvent.ACTION_MOVE)
		{
			boolean bValid = false;
			// A held cue ball follows the point where the touch ray meets the plane y = 4, the
			// base height of the table markers, and is clamped by GetBaseLinePosition.
			if(nPickedCoin == cueBallIdx && State == GameState.ePositionStriker)
			{
				float D;
				Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);	// striker base plane
				D = -4;				// (0,1,0) dot (x,y,z) + D = 0
				Vector3f P = renderer.vector3fFactoryUI.Fetch();

				if(GetRayPlaneIntersection(vOrigin1, vDirection1, planeNormal, D, P))
				{
					bStroke = false;
					aCoins[cueBallIdx].pos.x = P.x;
					aCoins[cueBallIdx].pos.y = P.z;
					aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);
					bValid = true;
				}
				// Both pooled vectors are released whether or not the ray met the plane.
				renderer.vector3fFactoryUI.Release(2);
			}
			else if(cuePicked)
			{
				// Dragging a grabbed cue while shooting updates the aim, and PrepareShootStriker
				// reports whether it changed.
				if(State == GameState.eShootStriker)
					bValid = PrepareShootStriker(aCoins[cueBallIdx], PoolBall.radius, x, y, vOrigin1, vDirection1);
			}

			// In network play each valid change is sent, but only when the client can accept a
			// request.
			if(bValid && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
			{
				gsvrClient.PositionAndShootStriker(
						aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
						strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
						initOpeningShotAngle, (bStroke)? 1: 0, getCueSpinAndTilt(),
						GetCalledObjects(), false);
			}
		}
	}

	//**************************************************************************
	// DropCoin
	//**************************************************************************
	void DropCoin(boolean isTap, float x, float y)
	{
		// if it is time to position the striker
		if (State == GameState.ePositionStriker ||
				State == GameState.eShootStriker)
		{
			if ((bOpeningShot && networkPlay) && gsvrClient != null)
			{ // inform the server that the point of impact is being changed
				// On a network opening shot the server gets the opening angle on every drop,
				// before anything else is decided.
				gsvrClient.ArrangeForOpeningShot(initOpeningShotAngle);
			}

			// A drop always lets go of the cue stick.
			cuePicked = false;

			// if the cue ball is held by the user
			if (nPickedCoin == cueBallIdx)
			{
				// if the striker placement and aiming is being done
				if (State == GameState.ePositionStriker && IsStrikerPosValid())
				{
					// inform the server of the striker position and shot
					if (networkPlay && gsvrClient != null)
					{
						// Reached only when the dropped ball overlaps no other ball; an invalid
						// drop leaves the state at placement and the ball where it was dragged.
						gsvrClient.PositionAndShootStriker(
								aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
								strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
								initOpeningShotAngle, bStroke ? 1 : 0,
								getCueSpinAndTilt(),
								GetCalledObjects(),  false);
					}

					// switch to the striker shooting state
					SetState(GameState.eShootStriker);
					// Placement ends: the state moves to shooting and the cue ball is made active.
					dpadState = DPADState.eShootStriker;
					aCoins[cueBallIdx].eActive = Coin.Status.Active;

					// if the current player is a user
					if (selfPlayer)
					{
						// ballRepositioned makes the next RenderCueStick reframe the camera on the
						// new position and then clear the flag.
						ballRepositioned = true;
					}
				}
				// if the striker is being shot
				else if (State == GameState.eShootStriker)
				{
					if (displayMode == DisplayMode.CUESPIN &&
							isTap &&
							!birdsEyeView)
					{
						// animate camera movement
						if (oldCameraPitch == Float.MIN_VALUE)
						{
							// The first tap in spin mode saves the pitch and zooms to 120
							// landscape or 90 portrait at 10 degrees; the next tap animates back
							// to the normal distance at the saved pitch.
							oldCameraPitch = renderer.fCameraRotX;
							renderer.AnimateCameraTo(
									cueTarget.x, camY1, cueTarget.y,
									trajStartPos.x, camY1, trajStartPos.y,
									(isLandscape ? 120.0f : 90.0f) * tableScale, 10.0f, renderer.fCameraRotY);
						}
						else
						{
							renderer.AnimateCameraTo(
									cueTarget.x, camY1, cueTarget.y,
									trajStartPos.x, camY1, trajStartPos.y,
									(isLandscape ? 440.0f : 390.0f) * tableScale, oldCameraPitch, renderer.fCameraRotY);
							oldCameraPitch = Float.MIN_VALUE;
						}
					}
					else if (bStroke && Settings.elasticShots)
					{
						// switch to the pull back state
						SetState(GameState.eBeginStroke);
					}
				}
			}
			else
			{
				// reset the striker shot
				nStrokeCollCoin = -1;
				// Dropping anything but the cue ball cancels the stroke and its collision preview.
				nPickedCoin = -1;
				bStroke = false;
			}
		}
	}

	//**************************************************************************
	// IsStrikerPosValid
	//**************************************************************************
	protected boolean IsStrikerPosValid()
	{
		// initialize the return value to true
		boolean bRet = true;

		// for each coin
		for (int i = 0; i < MAXCOINS; ++i)
		{
			// if the coin is active and it is not the cue ball
			if (i != cueBallIdx && aCoins[i].eActive == Coin.Status.Active)
			{
				// compute the minimum distance that should exist between the cue ball
				// and this coin if the striker position is to be valid
				float d;
				// Distances are compared squared, so exactly touching balls count as valid; the
				// loop stops at the first overlap.
				d = ( aCoins[cueBallIdx].GetRadius() + aCoins[i].GetRadius());
				// compute the vector between the two coins
				Vector2f p = aCoins[i].pos.sub(aCoins[cueBallIdx].pos);

				// if the length of the vector is smaller than the minimum distance,
				// set the return value to false and break
				if (p.Length2() < d * d)
				{
					bRet = false;
					break;
				}
			}
		}

		// return
		return bRet;
	}

	//**************************************************************************
	// GetReboundPoints
	//**************************************************************************
	int GetReboundPoints(Vector2f P, Vector2f C, Vector2f[] pReboundPoints, Vector2f[] pReboundNormals, int coinIdx)
	{
		// For each major wall the line is moved one ball radius inward along its normal, to where
		// the ball centre touches. A wall is used when E and F, cross products of (P − P1) and (P1
		// − C) with the wall direction, have opposite signs. Its rebound point then comes from a
		// closed form weighted by eCush and is kept only when it lies strictly between the shifted
		// end points.
		int cnt = 0;

		// for all walls of the main polygon
		for (int i = 0; i < numMajorWalls; ++i)
		{
			Vector2f P1 = walls[i].Pt1.add(walls[i].uNormal.mul(PoolBall.radius));
			Vector2f P2 = walls[i].Pt2.add(walls[i].uNormal.mul(PoolBall.radius));

			Vector2f S = P2.sub(P1).UnitVector();

			float D = P.sub(C).Dot(S);

			float E = P.sub(P1).Cross(S);
			float F = P1.sub(C).Cross(S);
			// if the center of the coin to be pocketed and the
			// position being considered for the striker are on
			//opposite sides of the wall, consider this wall
			if (!(E * F >= 0))
			{
				// The caller's arrays must hold at least numMajorWalls entries; each candidate is
				// stored as a new vector, and only the first cnt entries are valid.
				float K = (eCush * F - E) / (eCush * D);
				float G = P1.y * S.x - P1.x * S.y;

				pReboundPoints[cnt] = new Vector2f();
				pReboundNormals[cnt] = new Vector2f();

				pReboundPoints[cnt].x = (S.x * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) - K * G * S.y) / K;
				pReboundPoints[cnt].y = (S.y * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) + K * G * S.x) / K;
				pReboundNormals[cnt].x = walls[i].uNormal.x;
				pReboundNormals[cnt].y = walls[i].uNormal.y;

				float L = pReboundPoints[cnt].sub(P1).Dot(S);

				// if the rebound point lies within the major wall, increment
				// the count of points
				if (L > 0 && (L * L) < P2.sub(P1).Length2())
				{
					// cnt counts only accepted points, so the entry at cnt may hold a rejected
					// candidate until the next wall overwrites it.
					cnt++;
				}
			}
		}

		return cnt;
	}

	//**************************************************************************
	// NumPockets
	//**************************************************************************
	int NumPockets() {return 6;}

	//**************************************************************************
	// CreateCoins
	//**************************************************************************
	void CreateCoins()
	{
		//reset the picked coin index
		nPickedCoin = -1;

		// Ball statics are set up before any ball exists, and ball VBOs are rebuilt first when
		// enabled.
		PoolBall.InitStatics(networkPlay);

		if (renderer.supportsVBOs && Settings.useVBOs)
		{
			ReinitCoinVBOs();
		}

		//for each coin
		int typeIdx = Coin.Type.PoolCue.ordinal();
		for (int i = 0;i < MAXCOINS; ++i)
		{
			// Types are read by offset from PoolCue, so Coin.Type must list the cue and the
			// fifteen pool balls in a row from there. The live, historical and copy arrays each
			// get their own objects.
			Coin.Type type = Coin.Type.values()[typeIdx + i];
			aCoins[i] = new PoolBall(type);
			aCoinsHistorical[i] = new PoolBall(type);
			aCoinsCopy[i] = new PoolBall(type);
		}
	}

	//**************************************************************************
	// ApplyModifiedSettings
	//**************************************************************************
	public void ApplyModifiedSettings()
	{
		// set the values of the various physical parameters
		e =  networkPlay ? .92f : Settings.restitution;
		// Network games use fixed physics (restitution 0.92, cushion 0.75, compression 0.1)
		// instead of the local settings.
		eCush = networkPlay ? .75f : Settings.poolCushRest;
		cushCompression = networkPlay ? .1f : Settings.poolCushComprFactor;

		PoolBall.InitStatics(networkPlay);

		super.ApplyModifiedSettings();
	}

	//**************************************************************************
	// QueryAutoPlay
	//**************************************************************************
	void QueryAutoPlay()
	{
		try
		{
			// Toggles the auto-play query. From the points display it returns to the saved state;
			// from placement or shooting it saves the state and asks. Other states are untouched,
			// and any exception is swallowed.
			autoPlayPointCount = 0;

			//if in points display
			if (State == GameState.eAutoPlayDisplayPoints)
			{
				//set the state to what it was before
				SetState(autoPlayReturnState);
			}
			//if striker placement for this shot is in progress
			else if (State == GameState.ePositionStriker ||
					State == GameState.eShootStriker)
			{
				//remember the current state and ask whether auto play is wanted
				autoPlayReturnState = State;
				SetState(GameState.eAutoPlayQuery);
			}
		}
		catch (Exception e)
		{
		}
	}

	//**************************************************************************
	// GetBaseLinePosition
	//**************************************************************************
	Vector2f GetBaseLinePosition(Vector2f p)
	{
		// Clamps the cue-ball centre to where it may rest, changing p in place and also returning
		// it. r keeps the centre 0.2 inside the touching distance.
		float r = PoolBall.radius + .2f;
		float dx = 0, dy = 0;
		if (tableShape == GameSelection.PoolTableShapes.Hexagonal)
		{
			// Hexagon: with the ball in hand behind the head string, x is first capped at the head
			// spot.
			if (ballInHand == 1 && p.x > headSpot.x)
			{
				p.x = headSpot.x;
			}

			// The corner radius of the inner hexagon comes from the right-hand side walls[4]; at
			// scale 1, ignoring r, 155.885 / cos 30° ≈ 180. Sides are taken from the top corner,
			// each next corner 60 degrees on.
			dx = 191.2f * (tableScale - 1) * Utils.cos30;
			float surfRadius = (walls[4].Pt1.x + dx - r) / Utils.cos30;
			Vector2f P1 = new Vector2f(0, surfRadius);
			Vector2f P2 = new Vector2f();

			Vector2f C = new Vector2f(0, 0);
			Vector2f Q = new Vector2f();

			for (int i = 0; i < 6; ++i)
			{
				P2.x = P1.x * Utils.cos60 - P1.y * Utils.sin60;
				P2.y = P1.x * Utils.sin60 + P1.y * Utils.cos60;

				// When LinesIntersect returns 0 for the segment from the start point to p against
				// a side, p moves to the crossing Q. With the ball in hand the cap is applied
				// again, and the crossing is recomputed from a start on the head spot's x.
				int ret = LinesIntersect(C, p, P1, P2, Q);
				if (ret == 0)
				{
					p.CopyOf(Q);
					// if cue ball is being held
					if (ballInHand == 1 && p.x > headSpot.x)
					{
						p.x = headSpot.x;

						C.x = headSpot.x;
						if (LinesIntersect(C, p, P1, P2, Q) == 0)
							p.CopyOf(Q);
					}
					return p;
				}

				// If no side matched, the loop moves to the next corner; after six sides p is
				// returned as given.
				P1.CopyOf(P2);
			}
			return p;
		}
		else if (tableShape == GameSelection.PoolTableShapes.Round)
		{
			// Round: the centre is kept within 176.4 minus the ball radius of the middle by
			// scaling p towards it.
			float baseTableRadius = 176.4f;
			float ballPosRadius = baseTableRadius - PoolBall.radius;
			float rad = p.Length();
			if (rad > ballPosRadius)
			{
				p.mulInPlace(ballPosRadius / rad);
			}

			// if cue ball is being held
			if (ballInHand == 1 && p.x > headSpot.x)
			{
				// Behind the head string, x is capped at headSpot.x and y at the circle there; for
				// ballPosRadius 170 and headSpot.x −100, |y| ≤ √(170² − 100²) ≈ 137.5.
				p.x = headSpot.x;
				float y = Utils.sqrtf(ballPosRadius * ballPosRadius - p.x * p.x);
				if (y < Math.abs(p.y))
				{
					p.y = (p.y < 0 ? -1 : 1) * y;
				}
			}
		}
		else
		{
			if (tableScale != 1)
			{
				// Rectangle: the half sizes 200 by 100 grow by dx = 200·(scale − 1) and dy = dx/2.
				dx = 200.0f * (tableScale - 1);
				dy = dx / 2.0f;
			}

			float xmin = -200.0f - dx + r;
			float xmax = 200.0f + dx - r;
			float ymin = -100.0f - dy + r;
			float ymax = 100.0f + dy - r;

			// |x/y| ≥ 2, the table's own 2:1 ratio, sends the point to an end cushion, otherwise
			// to a side cushion; either clamp scales the other coordinate too, moving p towards
			// the centre along its ray. Example at scale 1.2: dx 40, xmax = 240 − r, and (300, 60)
			// has ratio 5, so it becomes (xmax, 60·xmax/300). y = 0 gives an infinite ratio and
			// the end branch; p = (0, 0) gives NaN and stays.
			if (Math.abs(p.x / p.y) >= 2.0f)
			{
				if (p.x > xmax)
				{
					p.y *= xmax / p.x;
					p.x = xmax;
				}
				else if (p.x < xmin)
				{
					p.y *= xmin / p.x;
					p.x = xmin;
				}
			}
			else
			{
				if (p.y > ymax)
				{
					p.x *= ymax / p.y;
					p.y = ymax;
				}
				else if (p.y < ymin)
				{
					p.x *= ymin / p.y;
					p.y = ymin;
				}
			}
			// if cue ball is being held
			if (ballInHand == 1 && p.x > headSpot.x)
			{
				// ballInHand 1 keeps the cue ball behind the head string, while ballInHand 2
				// leaves the whole table open.
				p.x = headSpot.x;
			}
		}
		return p;
	}

	//**************************************************************************
	// IsCoinPathObstacleFree
	//**************************************************************************
	boolean IsCoinPathObstacleFree(Vector2f P1, Vector2f P2, int coinIdx)
	{
		// Blind strokes skip every check and count as free.
		if (autoPlayerBlindStroke) //ignore
			return true;

		float rC = PoolBall.radius;
		float rO = PoolBall.radius;

		Vector2f u = vector2fFactory.Fetch();
		Vector2f P1O = vector2fFactory.Fetch();
		Vector2f P2O = vector2fFactory.Fetch();

		// u is a unit vector along the direction from P1 to P2
		P2.sub(P1, u);
		// u becomes the unit direction from P1 to P2, and lenP1P2 the path length.
		float lenP1P2 = u.Length();
		u.x /= lenP1P2;
		u.y /= lenP1P2;

		// to account for numerical inaccuracy, reduce rC + rO slightly
		float rcro = rC + rO;
		// The start and end checks use the radius sum less 0.05, squared, so balls just touching
		// the ends do not block.
		float rcro1 = rcro - .05f;
		float rcro2 = rcro1 * rcro1;

		boolean ret = true;
		int i;
		// for each coin
		for (i = 0; i< MAXCOINS; ++i)
		{
			// if the coin is not the cue ball and is not the coin to be pocketed
			if (i != cueBallIdx && i != coinIdx)
			{
				// set the coin position P1O and P2O relative to P1 and P2
				// respectively
				aCoins[i].pos.sub(P1,P1O);
				// Balls other than the cue ball and coinIdx are obstacles. One within reach of
				// either end blocks at once; otherwise it blocks when its projection on the path
				// lies between the ends and it is within two radii of the line.
				aCoins[i].pos.sub(P2,P2O);

				// if either position is within a distance rC + rO of its
				// respective relative start/stop point, disqualify stroke
				if (P1O.Length2() < rcro2 || P2O.Length2() < rcro2)
				{
					ret = false;
					break;
				}
				// get the vector component of the position of the coin along
				// the direction of the line between P1 and P2
				float p1odotu = P1O.Dot(u);
				// if the vector component is positive and is within the length
				// of P1 to P2, check if the coin lies in the path of the coin
				// to be pocketed
				if (!(p1odotu < 0 ||  p1odotu > lenP1P2))
				{
					// get the perpendicular distance between the line joining
					// P1 and P2 and the center of the obstacle coin
					float d = Math.abs(P1O.Cross(u));
					// if the distance is less than the sum of the radii of the
					// striker and the obstacle
					if (d <= rcro)
					{
						ret = false;
						break;
					}
				}
			}
		}
		// The wall test looks only at wall end points within 50 of the short axis, the jaws beside
		// pockets 0 and 3, and blocks when one lies within one radius of the path.
		if (ret)
		{
			float f = PoolBall.radius * PoolBall.radius;
			for (i = 0; i< numMajorWalls; ++i)
			{
				// for both ends of the wall
				walls[i].Pt1.sub(P1,P1O);
				float p1odotu = P1O.Dot(u);
				float chk1 = P1O.Cross(u);
				// if end does not intersect the tunnel pockets of the table
				if (!(p1odotu < 0 ||  p1odotu > lenP1P2) &&
						walls[i].Pt1.x > -50 && walls[i].Pt1.x < 50)
				{
					if (Math.abs(chk1) <= PoolBall.radius)
					{ // return value indicates failure
						ret = false;
						break;
					}
				}
				walls[i].Pt2.sub(P1,P1O);
				p1odotu = P1O.Dot(u);
				float chk2 = P1O.Cross(u);
				// if end does not intersect the tunnel pockets of the table
				if (!(p1odotu < 0 ||  p1odotu > lenP1P2) &&
						walls[i].Pt2.x > -50 && walls[i].Pt2.x < 50)
				{
					if (Math.abs(chk2) <= PoolBall.radius)
					{ // return value indicates failure
						ret = false;
						break;
					}
				}
			}
		}
		// Loops exit with break rather than return, so the three pooled vectors are always
		// released.
		vector2fFactory.Release(3);

		return ret;
	}

	Vector2f[] GetOffsetPocketPositions()
	{
		Vector2f[] tmpPockets = new Vector2f[6];
		// Aim points are moved into the table from each pocket centre. Rectangular tables move
		// each non-zero coordinate 3r/√2 towards the middle, so corner targets move 3r diagonally
		// and middle-pocket targets 2.12r in y only. Hexagonal and round tables move along the
		// radius by 1.5 times that offset.
		float pocketOffset = 3 * PoolBall.radius / 1.414f;
		for (int i = 0; i < 6; ++i)
		{
			tmpPockets[i] = new Vector2f();

			if (tableShape == GameSelection.PoolTableShapes.Hexagonal || tableShape == GameSelection.PoolTableShapes.Round)
			{
				float l1 = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				tmpPockets[i].mulInPlace((l1 - 1.5f * pocketOffset) / l1);
			}
			else
			{
				if (pockets[i].x < 0)
				{
					tmpPockets[i].x = pockets[i].x + pocketOffset;
				}
				else if (pockets[i].x > 0)
				{
					tmpPockets[i].x = pockets[i].x - pocketOffset;
				}

				if (pockets[i].y < 0)
				{
					tmpPockets[i].y = pockets[i].y + pocketOffset;
				}
				else if (pockets[i].y > 0)
				{
					tmpPockets[i].y = pockets[i].y - pocketOffset;
				}
			}
		}
		return tmpPockets;
	}

	//-------------------------------------------------------------
	// compute position and stroke for the autoplayer
	//-------------------------------------------------------------
	@Override
	boolean ComputeAutoplayerStroke(Vector2f positionAndStroke[] ) {
		// Plans a position and stroke by trying, in order, direct pots, pots through an
		// intermediate ball, object-ball cushion rebounds, cue-ball cushion rebounds, wider cut
		// angles, shots that ignore pockets and finally blind strokes. S1 is the cue ball's start
		// unless ball-in-hand positions are tried.
		Vector2f S1 = aCoins[cueBallIdx].pos.Clone();

		// The average of rolling and sliding friction, used for every speed worked back along a
		// path.
		float friction = (PoolBall.friction + PoolBall.slipFric) / 2f;
		// Target group window: numObjects balls from objectBallIdxInc, skipping objectBallIdxExc;
		// by default the solids 1 to 7 with the black excluded.
		int numObjects = 7;
		int objectBallIdxInc = 1;
		int objectBallIdxExc = 8;

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		// set allocated vectors
		Vector2f[] reboundPoints = new Vector2f[MAX_WALLS];
		Vector2f[] reboundNormals = new Vector2f[MAX_WALLS];
		Vector2f[] strikerReboundPoints = new Vector2f[MAX_WALLS];
		Vector2f[] strikerReboundNormals = new Vector2f[MAX_WALLS];
		Vector2f[] tmpPockets = GetOffsetPocketPositions();

		Vector2f S = null;
		Vector2f strokeVector = null;

		// The outer loop repeats only when every disposition and blind stroke failed; the second
		// pass then takes the baseline branch because autoPlayerBlindStroke is set.
		search:
		while (true) {

			// Break, opening or final fallback: start near the head spot (randomly up to ±40 in x
			// and ±60 in y on breaks), aim at the foot spot with ±2 jitter, and use a stroke 1.2
			// to 2.2 times the distance. The fallback uses no randomness in positions.
			if (bOpeningShot || breakingShot || autoPlayerBlindStroke) {
				// simply aim from the head spot area towards the foot spot
				Vector2f tmp1 = headSpot.Clone();
				if (bOpeningShot || breakingShot) {
					tmp1.Translate2DInPlace(40f - (float)(Math.random() * 80.0), 60f - (float)(Math.random() * 120.0));
				}
				S = GetBaseLinePosition(tmp1);
				tmp1 = footSpot.Clone();
				if (bOpeningShot || breakingShot) {
					tmp1.Translate2DInPlace(0f, 2f - (float)(Math.random() * 4.0));
				}
				strokeVector = tmp1.sub(S).mul(1.2f + (float)Math.random());
				// autoPlayPoints records the planned path for display, target first and start
				// last.
				autoPlayPoints[autoPlayPointCount++] = tmp1;
				autoPlayPoints[autoPlayPointCount++] = S;
				break;
			}

			objectBallIdxInc = 1;
			objectBallIdxExc = 8;
			// The group follows tableOpen as in SetNextCameraTarget; an open table widens the
			// window to all fifteen balls.
			if ((tableOpen == 1 && nCurPlayer == 0) || (tableOpen == 2 && nCurPlayer == 1)) {
				// we are opened already
				objectBallIdxInc = 1;
			} else if ((tableOpen == 1 && nCurPlayer == 1) || (tableOpen == 2 && nCurPlayer == 0)) {
				// we are opened already
				objectBallIdxInc = 9;
			} else if (tableOpen == 0) {
				// open table
				objectBallIdxInc = 1;
				numObjects = 15;
			}

			// check if we have run out of normal balls
			int ii;
			// When the group has no active ball left, the window shrinks to the black alone, with
			// no exclusion.
			for (ii = 0; ii < numObjects; ii++)
				if (aCoins[objectBallIdxInc + ii].eActive == Coin.Status.Active)
					break;

			if (ii >= numObjects) {
				// we have run out of our balls, so go for the black eight
				objectBallIdxInc = 8;
				numObjects = 1;
				objectBallIdxExc = -1;
			}

			// The squared ball diameter, the minimum distance a start point must keep from any
			// active ball.
			float dee2 = PoolBall.radius + PoolBall.radius;
			dee2 *= dee2;

			float angOfIncidence, angOfIncidenceMin;

			// Each disposition tries a cut angle of 45 degrees, then 65.
			angOfIncidenceMin = angOfIncidence = 45f;
			float angOfIncidenceMax = 60f;
			boolean useIntermediateBall = false;
			boolean useObjectBallWallRebound = false;
			boolean useCueBallWallRebound = false;
			boolean ignorePockets = false;

			dispositions:
			while (true) {
				// The cut limit as a cosine: 45 degrees gives 0.707 and 65 gives 0.423; larger
				// cuts are rejected.
				float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));
				int objBallBits = 0;
				for (int objectBallIdx = 0; objectBallIdx < numObjects; objectBallIdx++) {
					int curObjectBallIdx;
					// find the nearest ball
					if (!autoPlayerBlindStroke && numObjects > 1 && aCoins[cueBallIdx].eActive != Coin.Status.RePosition) {
						// Object balls are tried nearest first among those with a clear straight
						// path from the cue ball at index 0, and objBallBits marks those tried. If
						// none remains clear, index order is used instead. Blind strokes, the
						// black alone or a cue ball in hand go straight to index order.
						int ballNearest = -1;
						float distNearest2 = 1.0E20f;
						for (int k = objectBallIdxInc; k < objectBallIdxInc + numObjects; k++) {
							if (k == objectBallIdxExc || aCoins[k].eActive != Coin.Status.Active || (objBallBits & (1 << k)) != 0)
								continue;
							float d2 = aCoins[0].pos.sub(aCoins[k].pos).Length2();
							if (d2 < distNearest2 && IsCoinPathObstacleFree(aCoins[0].pos, aCoins[k].pos, k)) {
								distNearest2 = d2;
								ballNearest = k;
							}
						}
						if (ballNearest == -1) {
							curObjectBallIdx = objectBallIdxInc + objectBallIdx;
						} else {
							curObjectBallIdx = ballNearest;
							objBallBits |= 1 << ballNearest; // mark it done
						}
					} else {
						// just go in ball order
						curObjectBallIdx = objectBallIdxInc + objectBallIdx;
					}

					if (curObjectBallIdx == objectBallIdxExc || aCoins[curObjectBallIdx].eActive != Coin.Status.Active)
						continue;

					// Blind stroke: straight at the ball with a quarter to half of full power,
					// ending the search at the first candidate.
					if (autoPlayerBlindStroke) {
						// blind shot towards the object ball just to get some contact
						autoPlayPointCount = 0;
						S = S1.Clone();
						strokeVector = aCoins[curObjectBallIdx].pos.sub(S).UnitVector().mul(maxCuePower * maxCueTipOffset * (0.25f + .25f * (float)Math.random()));
						autoPlayPoints[autoPlayPointCount++] = aCoins[curObjectBallIdx].pos.Clone();
						autoPlayPoints[autoPlayPointCount++] = S;
						break dispositions;
					}

					// consider all pockets, close pockets first
					short pocketBits = 0;
					// pocketBits marks pockets already tried for this ball, and the nearest
					// untried pocket goes first. Its path check is skipped when pockets are
					// ignored or the ball comes off a cushion.
					pocketSearch:
					while (true) {
						autoPlayPointCount = 0;
						// now find the nearest pocket
						int pocketNearest = -1;
						float distNearest2 = 1.0E20f;
						int k;
						for (k = 0; k < NumPockets(); k++) {
							if ((pocketBits & (1 << k)) != 0)
								continue;
							float d2 = tmpPockets[k].sub(aCoins[curObjectBallIdx].pos).Length2();
							if (d2 < distNearest2
									&& (ignorePockets || useObjectBallWallRebound
										|| IsCoinPathObstacleFree(aCoins[curObjectBallIdx].pos, tmpPockets[k], curObjectBallIdx)) ) {
								distNearest2 = d2;
								pocketNearest = k;
							}
						}

						if (pocketNearest == -1) break;
						pocketBits |= 1 << pocketNearest;
						Vector2f P = tmpPockets[pocketNearest].Clone();

						// compute the path back from the pocket to the cue ball
						float finalTargetVel = 4f + 3f * (float)Math.random();
						int targetBall = curObjectBallIdx;

						autoPlayPoints[autoPlayPointCount] = P;

						Vector2f P_R = P;
						float finalTargetVel_R = finalTargetVel;

						int nCurPoint = -1;
						int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, reboundPoints, reboundNormals, targetBall);
						while (true) {
							// Object-ball cushion shot: take the next rebound point at least 8
							// radii (64 r² squared) from the ball with both legs clear. The speed
							// before the cushion keeps the tangential part and divides the normal
							// part by −eCush; for example, eCush 0.75 turns a normal component of
							// 3 after the bounce into −4 before it.
							if (!useCueBallWallRebound && useObjectBallWallRebound) {
								autoPlayPointCount = 1;

								// check for rebound on other side of obj ball from pocket
								while (++nCurPoint < numPoints) {
									// good shot if obj ball missable and good rebounds to pocket
									if (aCoins[targetBall].pos.sub(reboundPoints[nCurPoint]).Length2() >= PoolBall.radius * PoolBall.radius * 64f
											&& IsCoinPathObstacleFree(aCoins[targetBall].pos, reboundPoints[nCurPoint], targetBall)
											&& IsCoinPathObstacleFree(reboundPoints[nCurPoint], P_R, targetBall)       ) {
										// ok we have a valid rebound point
										float vpost = MinRequiredInitVel(P_R, reboundPoints[nCurPoint], finalTargetVel_R, friction);
										Vector2f vpostVec = P_R.sub(reboundPoints[nCurPoint]).UnitVector().mul(vpost);
										Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
										Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
										P = reboundPoints[nCurPoint];
										autoPlayPoints[autoPlayPointCount] = P;
										finalTargetVel = vpreVec.Length();
										break;
									}
								}

								// no rebound point left, try the next pocket
								if (nCurPoint >= numPoints)
									break;
							}

							Vector2f C_I = null;
							Vector2f P_I = null;
							float finalTargetVel_I = finalTargetVel;
							int targetBall_I = targetBall;
							long ballBits = 0L;
							// Intermediate-ball shot: C_I is where an intermediate ball must be
							// when it strikes the target towards P.
							if (!useObjectBallWallRebound && useIntermediateBall) {
								C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								P_I = P;
							}

							while (true) {
								if (!useObjectBallWallRebound && useIntermediateBall) {
									autoPlayPointCount = 1;

									Vector2f CP_I = P_I.sub(C_I).UnitVector();
									// select the ball with the most direct approach, within the current incident angle
									int closestBallIdx = -1;
									float dd2 = -1f;

									// The intermediate ball is the one whose approach to C_I lines
									// up best with the target's path, within the cut limit;
									// ballBits marks those tried, and if none is left the search
									// moves on to the next pocket.
									for (k = objectBallIdxInc; k < objectBallIdxInc + numObjects; k++) {
										if (k == objectBallIdxExc || k == targetBall_I || (ballBits & (1 << k)) != 0 || aCoins[k].eActive != Coin.Status.Active)
											continue;
										float cosIncidentAng = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP_I);
										if (cosIncidentAng >= minCosineAng && cosIncidentAng > dd2) {
											dd2 = cosIncidentAng;
											closestBallIdx = k;
										}
									}

									if (closestBallIdx == -1) {
										continue pocketSearch;
									}

									ballBits |= 1 << closestBallIdx;

									// check coin path blockage from closest ball to prestriking point
									if (!IsCoinPathObstacleFree(aCoins[closestBallIdx].pos, C_I, closestBallIdx))
										continue;

									// Speeds chain backwards: the target's needed start speed, the
									// impact speed that gives it, the intermediate ball's speed
									// along its own line, then the start speed needed to cover its
									// distance.
									float minInitVel = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);

									// now get the minimum required incident velocity on the intermediate ball
									float preCollStrikeVel = PreCollStrikingVel(minInitVel, closestBallIdx, targetBall_I);
									// when this ball hits another at the required incident velocity, this ball will have some vel
									float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVel, CP_I,
											C_I.sub(aCoins[closestBallIdx].pos).UnitVector());
									// get the incident velocity of the nearest (striking) ball on intermediate ball
									float initStrikerVel_I = MinRequiredInitVel(C_I, aCoins[closestBallIdx].pos, preCollIncidentVel, friction);

									P = C_I;
									autoPlayPoints[autoPlayPointCount] = P;

									targetBall = closestBallIdx;
									finalTargetVel = initStrikerVel_I;
								}

								// C is the cue ball's position at contact with the current target,
								// from StrikingCoinPreCollContactPos.
								Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								autoPlayPointCount++;
								autoPlayPoints[autoPlayPointCount] = C;

								// Cue-ball cushion shot: the cue ball goes from S1 to a rebound
								// point and then to C. The stroke is full power times 0.8 along
								// the first leg, and CheckActualTrajectory turns it until the
								// simulated path reaches C.
								if (useCueBallWallRebound) {
									// check for rebound from cushion in the middle and try to pot
									// use the normal from the cue ball
									autoPlayPointCount++;
									Vector2f B = S1;
									int nCurPoint1 = -1;
									int numPoints1 = GetReboundPoints(C, B, strikerReboundPoints, strikerReboundNormals, 0);
									while (true) {
										nCurPoint1++;
										if (nCurPoint1 >= numPoints1)
											break;
										Vector2f RC = C.sub(strikerReboundPoints[nCurPoint1]).UnitVector();
										Vector2f CP = P.sub(C).UnitVector();
										if ((ignorePockets || RC.Dot(CP) >= minCosineAng)
												&& IsCoinPathObstacleFree(B, strikerReboundPoints[nCurPoint1], 0)
												&& IsCoinPathObstacleFree(strikerReboundPoints[nCurPoint1], C, 0)) {

											float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
											float preCollStrikeVel = PreCollStrikingVel(minInitVel, cueBallIdx, targetBall);
											// incident with object ball
											float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVel, CP, RC);
											// get the rebound velocity of straight path striking ball on cushion
											float vpostR = MinRequiredInitVel(C, strikerReboundPoints[nCurPoint1], preCollIncidentVel, friction);
											Vector2f vpostRVec = RC.UnitVector().mul(vpostR);
											Vector2f vpostRVecCollAxis = strikerReboundNormals[nCurPoint1].mul(vpostRVec.Dot(strikerReboundNormals[nCurPoint1]));
											Vector2f vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
											autoPlayPoints[autoPlayPointCount++] = strikerReboundPoints[nCurPoint1];

											MinRequiredInitVel(strikerReboundPoints[nCurPoint1], B, vpreRVec.Length(), friction);
											S = B;
											strokeVector = strikerReboundPoints[nCurPoint1].sub(B).UnitVector().mul(maxCuePower * maxCueTipOffset * 0.8f);
											autoPlayPoints[autoPlayPointCount++] = B;
											CheckActualTrajectory(strokeVector, cueBallIdx, C);
											break dispositions;
										}
									}
								} else {
									Vector2f S2 = S1.Clone();

									Vector2f CP = P.sub(C).UnitVector();
									Vector2f CPNormal = CP.UnitNormal();

									// A cue ball in hand tries the start points in
									// ballInHandOffsets: back from C along the shot line by the
									// pair's first value and 2n + 1 to the side, so try n = 2 sits
									// 40 back and 5 across, then clamped by GetBaseLinePosition.
									int nend = 1;
									if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
										// if we are repositioning the cue ball check for all its possible locations
										nend = ballInHandOffsets.length / 2;
									}

									for (int nStart = 0; nStart < nend; nStart++) {

										if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
											S2 = C.sub(CP.mul(ballInHandOffsets[nStart * 2]));
											S2.addInPlace(CPNormal.mul(nStart * 2 + 1));
											S2 = GetBaseLinePosition(S2);
										}

										Vector2f S2C = C.sub(S2).UnitVector();
										float S2CdotCP = S2C.Dot(CP);
										// The cue ball's approach must stay within the cut limit
										// unless pockets are ignored.
										if (ignorePockets || S2CdotCP >= minCosineAng) {

											// check if starting positions is not too near a ball
											for (k = 1; k < MAXCOINS; k++)
												if (aCoins[k].eActive == Coin.Status.Active && S2.sub(aCoins[k].pos).Length2() < dee2)
													break;
											// A start overlapping any active ball, or one without
											// a clear path to C, is skipped.
											if (k != MAXCOINS)
												continue; // it is too near
											// check for clear cue ball path to C
											if (!IsCoinPathObstacleFree(S2, C, cueBallIdx))
												continue;

											float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
											// For plain direct pots the object ball's path is
											// simulated; a nonzero correction angle turns C about
											// the object ball, and the directions are recomputed.
											if (!useCueBallWallRebound && !useIntermediateBall && !ignorePockets) {
												// check where the object ball actually goes
												float ang = CheckActualTrajectory(CP.mul(minInitVel), targetBall, P_R);
												if (ang != 0f) {
													// adjust the heading
													C.sub(aCoins[targetBall].pos).Rotate2DInPlace(ang).add(aCoins[targetBall].pos, C);
													// position ok, set up the path
													S2C = C.sub(S2).UnitVector();
													CP = P.sub(C).UnitVector();
												}
											}

											// preCollStrikeVel is the cue ball's needed impact
											// speed; it is projected onto the approach line and
											// then traced back to the start.
											float preCollStrikeVel = PreCollStrikingVel(minInitVel, cueBallIdx, targetBall);
											// now get get incident velocity on obj ball from cue ball - hence inital striking velocity
											float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVel, CP, S2C);
											// get the initial velocity of the cue ball
											float initStrikerVel = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);

											S = S2;
											autoPlayPointCount++; // add on previous points
											autoPlayPoints[autoPlayPointCount++] = S2;

											// A cue ball in hand strikes at 0.65 of full power;
											// otherwise the worked-back speed is divided by 0.16,
											// or by 0.1 on blind strokes.
											if (autoPlayPointCount == 2) {
												strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.75f);
												break dispositions;
											} else if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
												// strike ball slowly
												strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.65f);
												break dispositions;
											} else {
												strokeVector = S2C.mul(initStrikerVel / (autoPlayerBlindStroke ? 0.1f : 0.16f));
												break dispositions;
											}
										}
									}
								}

								// try the next rebound point
								if (useObjectBallWallRebound) break;
								// try the next pocket
								if (!useIntermediateBall) continue pocketSearch;
							}
						}
					}
				}

				// Angle ladder: 45 then 65 degrees for each of direct, intermediate,
				// object-cushion and cue-cushion; then one direct pass at 85; then 85 ignoring
				// pockets; then blind strokes from 20 degrees; and last the baseline stroke
				// through the outer loop.
				if (angOfIncidence < angOfIncidenceMax) {
					angOfIncidence += 20f;
					continue;
				}
				// try other dispositions
				if (!useCueBallWallRebound && !useObjectBallWallRebound && !useIntermediateBall && !ignorePockets) {
					useIntermediateBall = true;
					angOfIncidence = angOfIncidenceMin;
				} else if (!useCueBallWallRebound && !useObjectBallWallRebound && !ignorePockets) {
					useObjectBallWallRebound = true;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin;
				} else if (!useCueBallWallRebound) {
					useCueBallWallRebound = true;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin;
				} else if (angOfIncidence < 85f)  {
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin = angOfIncidenceMax = 85f;
				} else if (!ignorePockets)   {
					// include pockets behind pockets
					ignorePockets = true;
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin = angOfIncidenceMax = 85f;
				} else if (!autoPlayerBlindStroke) {
					// try blind strokes
					autoPlayerBlindStroke = true;
					useCueBallWallRebound = false;
					useObjectBallWallRebound = false;
					useIntermediateBall = false;
					angOfIncidence = angOfIncidenceMin = 20f;
				} else	{
					// fall back to a stroke from the baseline
					autoPlayerBlindStroke = true;
					continue search;
				}
			}

			break;
		}

		// Adds aiming error, then returns the start position and stroke vector through the
		// caller's array; the result is always true.
		IntroduceAutoPlayerError( strokeVector );

		positionAndStroke[0] = S;
		positionAndStroke[1] = strokeVector;

		return true;
	}

	//-------------------------------------------------------------
	// add error to the strokevector
	//-------------------------------------------------------------
	protected void IntroduceAutoPlayerError(Vector2f strokeVector) {

		// Stroke length is capped at 160 (25600 squared).
		float len2 = strokeVector.Length2(); // squared length
		if (len2 > 25600f) {
			len2 = 25600f;
			// this must not exceed max power
			strokeVector.Normalize().mulInPlace(160f);
		}

		float f;
		// sk = (0.05 + 0.8·skill)², quartered on breaks. The turn is uniform within ±sk·(0.4 +
		// len²/25600) degrees, plus a fixed 0.01 (0.001 at AP_FLAWLESS) on the same side. Example
		// with a skill factor of 0.5: sk = 0.2025, so a full-power stroke turns by up to 0.2835 +
		// 0.01 degrees.
		float sk = 0.05f + 0.8f*Settings.eAPSkillLevel.getSkillF();
		sk = sk * sk; // square of skill
		if (bOpeningShot || breakingShot) sk *= 0.25f;

		if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS) {
			f = 0.01f;
		} else {
			f = 0.001f;
		}
		float delta = (2f * (float)Math.random() - 1f) * sk * (0.4f + len2 / 25600f);
		f = (delta < 0f ? -f : f);
		strokeVector.Rotate2DInPlace(Utils.DegToRad(delta + f));
	}

	@Override
	void Render3DOverlays(long ticks) {
		// Draws the inset of the ball the aim line will hit, only while aiming with a stroke set.
		if(State == GameState.eShootStriker && bStroke && nStrokeCollCoin >= 0)
			DrawCoins(true);

	}

	protected float CheckActualTrajectory(Vector2f startVector, int ballIdx, Vector2f targetPos) {

		// Searches for a direction near startVector that sends ballIdx on a simulated path through
		// targetPos, writing it back into startVector and returning the turn in radians, or 0 when
		// none is found. Shared trajectory settings are saved here and restored after the search.
		float retAng = 0;
		Vector2f startPos = aCoins[ballIdx].pos.Clone();

		Vector2f tmpVec1 = new Vector2f();
		int ang_counter;
        int oldPickedCoin;
        Settings.CollisionVector oldCollisionVectorSettings;
        int oldMaxTrajFrames;

        oldPickedCoin = nPickedCoin;
        nPickedCoin = ballIdx;
        oldCollisionVectorSettings = Settings.eCurrentCollisionVector;
        Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
        collectTrajPts = false;

        // Limit trajectory frames
        oldMaxTrajFrames = maxTrajFrames;
        // 100 frames per simulation keeps the sweep short; the saved limit is put back afterwards.
        maxTrajFrames = 100;

        checkSpecificTrajPos = true;
        specificTrajPosReached = false;
        specificTrajPos.CopyOf(targetPos);

		int useEnglish = 0;
		try {
			do {
				// default cue tip offset first, then the alternatives
				switch(useEnglish) {
					// Tip offsets are tried in order: centre, 60 either side on the A axis, then
					// 48 off centre on the B axis. The offset that found a path, or the last one
					// tried, stays set.
					case 1:
						setCueTipImpactOffset(68, 128, true);
	    				break;
					case 2:
						setCueTipImpactOffset(188, 128, true);
	    				break;
					case 3:
						setCueTipImpactOffset(128, 80, false);
	    				break;
					default:
						setCueTipImpactOffset(128, 128, true);
	    				break;
				}

				float maxCutStrikeAng = Utils.DegToRad(20.0f);	// maximum cut-strike angle for a valid shot
				float ang = 0;
				float angIncr = Utils.DegToRad(0.2f);

				// alternate the angle to either side of the start vector with growing steps
				for(ang_counter = 0; ang <= maxCutStrikeAng; ++ang_counter) {
					// Angles alternate with growing steps: 0, +0.2, −0.2, +0.4, −0.4, … degrees,
					// stopping once past +20, which is about 200 simulations per tip offset.
					ang += ((ang_counter & 1) == 0?-1:+1) * ang_counter * angIncr;

					tmpVec1.CopyOf(startVector);
					tmpVec1.Rotate2DInPlace(ang);

					// The cue is laid clear of obstacles for each trial direction before the
					// stroke point is set and the trajectory simulated.
					PositionCueStickObstacleFree(tmpVec1.UnitVector());
					strokePt = startPos.add(tmpVec1);

					bStroke = true;
					CalculateTrajectory();
					bStroke = false;

					if(specificTrajPosReached) {
						startVector.CopyOf(tmpVec1);
						retAng = ang;
						break;
					}
				}
				if(specificTrajPosReached)
					break;
			}
			while(++useEnglish <= 3);
		}	catch (Exception e) {}

        // Cleanup
        checkSpecificTrajPos = false;
        // This cleanup also runs after any exception in the search, because the catch swallows it.
        specificTrajPosReached = false;
        maxTrajFrames = oldMaxTrajFrames;
        collectTrajPts = true;
        nPickedCoin = oldPickedCoin;
        Settings.eCurrentCollisionVector = oldCollisionVectorSettings;

        return retAng;
    }

	@Override
	protected boolean CheckIfStrikerWillBePocketed() {
		Vector2f oldStkrPos = aCoins[cueBallIdx].pos.Clone();
		aCoins[cueBallIdx].pos.CopyOf(autoPlayStrikerPos);

		strikerWillBePocketed = false;
        int oldPickedCoin = nPickedCoin;
        nPickedCoin = cueBallIdx;
        Settings.CollisionVector oldCollisionVectorSettings = Settings.eCurrentCollisionVector;
        Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
        collectTrajPts = false;

        // Limit trajectory frames and collisions
        int oldMaxTrajFrames = maxTrajFrames;
		int oldMaxTrajWallColls = maxTrajWallColls;
		int oldMaxTrajCoinColls = maxTrajCoinColls;
		maxTrajFrames = 400;
		maxTrajWallColls = 4;
		maxTrajCoinColls = 4;
        checkSpecificTrajPos = false;

        try {
	        PositionCueStickObstacleFree(autoPlayStrokeVec.UnitVector());
	        strokePt = autoPlayStrikerPos.add(autoPlayStrokeVec);
	        bStroke = true;
	        CalculateTrajectory();
	        bStroke = false;
        }	catch (Exception e) {}	// If any exception happened during the forced stroke, just salvage what you can
        checkSpecificTrajPos = false;

        // Cleanup
        maxTrajFrames = oldMaxTrajFrames;
		maxTrajWallColls = oldMaxTrajWallColls;
		maxTrajCoinColls = oldMaxTrajCoinColls;
        collectTrajPts = true;
        nPickedCoin = oldPickedCoin;
        Settings.eCurrentCollisionVector = oldCollisionVectorSettings;
    	aCoins[cueBallIdx].pos.CopyOf(oldStkrPos);

    	return strikerWillBePocketed;
    }

	@Override
	protected void RenderRemainingElements() {
		RenderPointers();
	}

	@Override
	void DrawCoins(boolean collTargetOnly) {
		DrawCoinsES2(collTargetOnly);
    }

	protected void DrawBallsES2() {
		final float sIncr = 0.25f;
		final float tIncr = 0.25f;

		final float tIncr0 = 0.5f/32.0f;

		// cue ball
		if(Settings.trainingCueBall)
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sIncr, tIncr, 0, 0);
		else
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, tIncr0, tIncr0, tIncr0, tIncr0);

		aCoins[cueBallIdx].Render(gl, false, true);

		// everything else
		for (int i = 1; i < MAXCOINS; i++) {
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sIncr, tIncr, i % 4 * sIncr, i / 4 * tIncr);

			aCoins[i].Render(gl, false, true);
		}
	}

    void DrawCoinsES2(boolean collTargetOnly) {
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);

		GLES20.glUseProgram(Shaders.gamePieceShader.program);
		GLES20.glEnableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
		if(Shaders.gamePieceShader.tableNormalUniform != -1) {
			GLES20.glUniform3fv(Shaders.gamePieceShader.tableNormalUniform, 1, Shaders.adjustedTableNormal, 0);
			GLES20.glUniform3fv(Shaders.gamePieceShader.clothColorUniform, 1, curClothColor, 0);
		}

		if(Shaders.gamePieceShader.samplerCubeMapUniform != -1)
			GLES20.glUniform1i(Shaders.gamePieceShader.samplerCubeMapUniform, 1);
		GLES20.glUniform1i(Shaders.gamePieceShader.samplerUniform, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		if (collTargetOnly)
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		else
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Settings.eGamePieceRenderQuality == Settings.GamePieceRenderQuality.Low?0:SkyBox.envLightsTextureID);

		boolean useVBOs = (Settings.useVBOs && PoolBall.vboInfo != null);
		if(useVBOs){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
			GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0 , PoolBall.vboInfo.offV());
		}else{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glVertexAttribPointer(Shaders.gamePieceShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0 , PoolBall.mesh.verticesBuf);
		}

		// Bind the cue ball texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Coin.coinTexIDs[aCoins[cueBallIdx].textureIdx]);

		if (collTargetOnly) {	// collision target coin :
			if (nStrokeCollCoin != cueBallIdx)
				DrawTargetBallES2(nStrokeCollCoin);

		} else {
			Shaders.computeEyeSpaceLightBoxVectors(Settings.lightPosDefault, Settings.lightBoxXAxis, Settings.lightBoxYAxis);
			GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);

			if(Shaders.gamePieceShader.lightBoxXAxisUniform != -1) { //shader supports it
				GLES20.glUniform3fv(Shaders.gamePieceShader.lightBoxXAxisUniform, 1, Shaders.adjustedLightBoxXAxis, 0);
				GLES20.glUniform3fv(Shaders.gamePieceShader.lightBoxYAxisUniform, 1, Shaders.adjustedLightBoxYAxis, 0);
			}

			if(useVBOs)
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);	// special case

			DrawBallsES2();
		}



		// Restore the Vertex attribute to draw the table
		GLES20.glDisableVertexAttribArray(Shaders.gamePieceShader.vertexPositionAttribute);
    	GLES20.glUseProgram(Shaders.sceneShader.program);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
	}

	void ApplyBallTextureTransformES2(int idx) {
		
        final float sIncr = 0.25f;
		final float tIncr = 0.25f;

		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sIncr, tIncr, idx % 4 * sIncr, idx/4 * tIncr);
	}

	void DrawTargetBallES2(int idx) {

		final int frameW = Math.max(renderer.clientHeight, renderer.clientWidth) * 80 / 854;
		int H = frameW, W = frameW;
		if(renderer.clientHeight > renderer.clientWidth)
			H = renderer.clientHeight * frameW / renderer.clientWidth;
		else
			W = renderer.clientWidth * frameW / renderer.clientHeight;
		int x = -(W-frameW)/2;
		float selectedBallShiftDownCompensator = GameBoard.ScorePanelLeft != null && GameBoard.ScorePanelLeft.getVisibility() == View.VISIBLE? GameBoard.ScorePanelLeft.getHeight() :
			userHidScorePanels? 32*renderer.fContentScaleFactor : 0;
		int y = (int) (renderer.clientHeight - selectedBallShiftDownCompensator - 5 * renderer.fContentScaleFactor) - ((H + frameW) / 2);

        GLES20.glViewport(x, y, W, H);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        Shaders.pushModelView();
        MatrixF.setIdentityM(Shaders.mvMatrix.f);

        float eY = 10.0f, eZ = 20.0f;
		if(W > H) {
			eY = W * eY / H;
			eZ = W * eZ / H;
		}

		Shaders.gluLookAt(0,eY,eZ, 0,0,0, 0,1,0);

		float[] lightPos = float4Factory.FetchInit(500,500,-2000,0);
        Shaders.computeEyeSpaceLightDirection(lightPos, lightPos);
		GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, lightPos, 0);

		ApplyBallTextureTransformES2(idx);
		MatrixF.scaleM(Shaders.mvMatrix.f, -1, 1, 1);
        Shaders.SetGamePieceMatrixUniforms();
        GLES20.glUniform1f(Shaders.gamePieceShader.darkenUniform, 1);
        aCoins[idx].Render(gl);

        // pop
        float4Factory.Release(1);
        Shaders.popModelView();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);

		Shaders.computeEyeSpaceLightDirection(Settings.lightPosDefault, Shaders.adjustedLightDir);
		GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);
	}

	protected void RenderCueImpactIndicator(Vector3f J, float ang) {
		// Line from the impact point along the cue direction
		FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
		fbV.put(0,0); fbV.put(1,0);fbV.put(2,0);
		fbV.put(3, -cueTipOffset * cueAnimationPct); fbV.put(4,0); fbV.put(5,0);

		GLES20.glLineWidth(1.0f);
		GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0, 0, 0, 0);
		GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.3f, 0.6f, 0.9f, 1.0f);

		Shaders.pushModelView();

		MatrixF.translateM(Shaders.mvMatrix.f, J.x, J.y, J.z);

		// Rotate the cue into position
		Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0, 1, 0);

		Matrix.rotateM(Shaders.mvMatrix.f, 0, -fCueTilt, 0, 0, 1);

		Shaders.SetSceneMatrixUniforms();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, fbV);

    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
    	GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);

    	Shaders.popModelView();

    	GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
		GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
    }

  protected void PositionCueStickObstacleFree(Vector2f strikeDir) {
    // starts as the perpendicular of the strike direction, scaled to the side english
    final Vector2f tmpIntersectVec = vector2fFactory.FetchInit(-strikeDir.y, strikeDir.x);
    final Vector2f cueEndPt = vector2fFactory.Fetch();
    final Vector2f tmpVectorA = vector2fFactory.Fetch();
    final Vector2f tmpVectorC = vector2fFactory.Fetch();
    final float R_square = PoolBall.radius * PoolBall.radius;
    final float R_with_offset_square = (PoolBall.radius + 1.5F)
        * (PoolBall.radius + 1.5F);
    final float f = cueTipOffset + cueLength;

    float D2, R_dash2, slope2;

    final float clearance2;
    {
      float tmpX = (3.0F + PoolBall.radius);
      clearance2 = tmpX * tmpX;
    }
    tmpIntersectVec.mulInPlace(cueTipA);
    final float R = Utils.sqrtf(R_square - tmpIntersectVec.Length2());
    tmpIntersectVec.addInPlace(aCoins[cueBallIdx].pos);
    strikeDir.mul(-(R + f), cueEndPt).addInPlace(tmpIntersectVec);
    // check if there is any obstruction from the rails
    if (tableShape == GameSelection.PoolTableShapes.Hexagonal)
      D2 = getDistance2ToRailObstructionHex(tmpIntersectVec, cueEndPt);
    else if (tableShape == GameSelection.PoolTableShapes.Round)
      D2 = getDistance2ToRailObstructionRound(tmpIntersectVec, cueEndPt);
    else 
      D2 = getDistance2ToRailObstruction(tmpIntersectVec, cueEndPt);
    R_dash2 = 12.25F;
    slope2 = D2 == 0.0F ? 0.0F : R_dash2 / D2;

    for (int i = 0; i < MAXCOINS; i++) {
      final Coin coin = aCoins[i];
      if ((cueBallIdx == i) || (coin.eActive != Coin.Status.Active))
        continue;
      coin.pos.sub(tmpIntersectVec, tmpVectorA);
      float OP, CP2;
      if (((OP = -tmpVectorA.Dot(strikeDir)) <= -PoolBall.radius)
          || (OP >= f + R))
        continue;
      strikeDir.mul(-OP, tmpVectorC);
      tmpVectorA.subInPlace(tmpVectorC);
      if ((CP2 = tmpVectorA.Length2()) >= clearance2)
        continue;

      final float tmpR_dash2 = R_with_offset_square - CP2;
      final float tmpD2 = OP * OP;
      final float tmpSlope2 = tmpR_dash2 / tmpD2;
      if (tmpSlope2 <= slope2)
        continue;
      slope2 = tmpSlope2;
      R_dash2 = tmpR_dash2;
      D2 = tmpD2;
    }
    
    if (slope2 == 0.0F) {
      // no collision. We face the ball directly.
      int bTip = nTargetCueTipB - 128;
      if (bTip < -72) {
        int tiltMin = (-bTip - 72) * 400 / 30;
        if (targetCueTilt < tiltMin)
          setCueTilt(tiltMin, false);
      }
      final float Bmin = -R * cueTiltCos;
      cueTipB = fTargetCueTipB < Bmin ? Bmin : fTargetCueTipB;
      final float englishLimit2;
      { 
        final float tmp = 204.0F / 256.0F;
        englishLimit2 = tmp * (R_square * tmp);
      }
      if (cueTipA * cueTipA + cueTipB * cueTipB > englishLimit2)
        cueTipB = (cueTipB < 0.0F ? -1.0F : 1.0F)
            * Utils.sqrtf(englishLimit2 - cueTipA * cueTipA);
      final float f_128_by_rad = 128.0F / PoolBall.radius;
      int offsetA = (int) (cueTipA * f_128_by_rad) + 128;
      int offsetB = (int) (cueTipB * f_128_by_rad) + 128;
      
      setCueTipImpactOffset(offsetA, offsetB, true, false);
    } else {
      // Stick is obstructed. Calculate best attainable striking point.
      final float R_dash = Utils.sqrtf(R_dash2);
      final float D = Utils.sqrtf(D2);
      float B_headon;
      {
        {
          float slope = R_dash / D;
          // 0.1736482 is sin(10 degrees)
          if (slope <= 0.1736482F) {
            B_headon = R * slope;
          } else {
            float sin_theta2 = (R_dash - 0.1736482F * D) / R;
            if (sin_theta2 > 1.0F)
              sin_theta2 = 1.0F;
            // 0.174533 is 10 degrees in radians
            final float theta2 = 0.174533F
                + Utils.asinf(sin_theta2);
            final float sinTheta2 = Utils.sinf(theta2);
            B_headon = R * sinTheta2;
          }
        }
        {
          // lowest striking point that clears the obstruction
          final float Bmin;
          final float x0 = D * R / (R + R_dash);
          final float R_by_cos_theta_min = R * 1.015427F;
          if (x0 < R_by_cos_theta_min) {
            Bmin = 5.671282F*(R_by_cos_theta_min - R);
          } else {
            Bmin = -R * Utils.sqrtf(1.0F - R * R / (x0*x0));
          }
          cueTipB = fTargetCueTipB + B_headon;
          if (cueTipB < Bmin)
            cueTipB = Bmin;
          final float tmp = 204.0F / 256.0F;
          final float englishLimit2 = tmp * (R_square * tmp);
          if (cueTipA * cueTipA + cueTipB * cueTipB > englishLimit2)
            cueTipB = (cueTipB < 0.0F ? -1.0F : 1.0F)
                * Utils.sqrtf(englishLimit2 - cueTipA * cueTipA);
        }
      }
      {
        // raise the cue until it clears the obstruction
        float D3m2 = D - Utils.sqrtf(R * R - cueTipB * cueTipB);
        final float one_by_D4 = 1.0F / Utils.sqrtf(D3m2 * D3m2
            + cueTipB * cueTipB);
        final float alpha = Utils.asinf(cueTipB * one_by_D4);
        final float sin_beta = Math.min(1.0F, R_dash * one_by_D4);
        final float beta = Utils.asinf(sin_beta);
        final float fTiltMin = beta - alpha + 0.0048F;
        // clamp to 0..80 degrees
        final float tilt_when_inline = fTiltMin < 0.0F ? 0.0F : fTiltMin > 1.3962634F ? 1.3962634F
            : fTiltMin;
        {
          int tiltMin = (int) (65535.0F * tilt_when_inline / 1.5707964F) & 0xffff;
          setCueTilt(targetCueTilt < tiltMin ? tiltMin : targetCueTilt, false);
        }
        
        float f_128_by_rad = 128.0F / PoolBall.radius;
        int offsetA = (int) (cueTipA * f_128_by_rad) + 128;
        int offsetB = (int) (cueTipB * f_128_by_rad) + 128;
        
        setCueTipImpactOffset(offsetA, offsetB, true, false);
        
      }
    }
    vector2fFactory.Release(4);
  }

  protected float getDistance2ToRailObstruction(Vector2f C,
      Vector2f cueEndPt) {
    // Take the rails as x = +/- w2, y = +/- l2 around the table centre
    float x = 0.0F, y = 0.0F, D2 = 0.0F;

    final float w2 = 200.0F * tableScale + 2.0F;
    final float l2 = 100.0F * tableScale + 2.0F;
    
    if ((cueEndPt.x <= -w2) || (cueEndPt.x >= w2)) {
      x = cueEndPt.x <= 0.0F ? -w2 : w2;
      y = C.y + (cueEndPt.y - C.y) * (x - C.x)
          / (cueEndPt.x - C.x);
    }
    if (((cueEndPt.y <= -l2) || (cueEndPt.y >= l2))
        && ((y == 0.0F) || (y < -l2) || (y > l2))) {
      y = cueEndPt.y <= 0.0F ? -l2 : l2;
      x = C.x + (cueEndPt.x - C.x) * (y - C.y)
          / (cueEndPt.y - C.y);
    }
    if (x != 0.0F) {
      x -= C.x;
      y -= C.y;
      D2 = x * x + y * y;
    }
    return D2;
  }

  protected float getDistance2ToRailObstructionHex(Vector2f C,
      Vector2f cueEndPt) {
    float D2 = 0.0F;
    final float dx = 191.2F * (tableScale - 1.0F) * Utils.cos30;
    final float wallRadius = (walls[4].Pt1.x + dx) / Utils.cos30 + 2.0F;
    final Vector2f P1 = vector2fFactory.FetchInit(0.0F, wallRadius);
    final Vector2f P2 = vector2fFactory.Fetch();
    final Vector2f CP = vector2fFactory.Fetch();
    final Vector2f P1P2 = vector2fFactory.Fetch();
    final Vector2f CP1 = vector2fFactory.Fetch();
    int flags;

    cueEndPt.sub(C, CP);
    // one bit per hexagon side; clear the sides the cue cannot reach
    flags = 0x3F;
    if (C.x < 0.0F) {
      if (cueEndPt.x < 0.0F) {
        flags &= 7;
      }
    } else if (C.x > 0.0F) {
      if (cueEndPt.x > 0.0F) {
        flags &= 0x38;
      }
    }
    if (C.y < 0.0F) {
      if (cueEndPt.y < 0.0F) {
        flags &= 0x1E;
      }
    } else if (C.y > 0.0F) {
      if (cueEndPt.y > 0.0F) {
        flags &= 0x33;
      }
    }
    if (CP.y < 0.0F) {
      if (CP.x > 0.0F) {
        flags &= 0x3C;
      } else if (CP.x < 0.0F) {
        flags &= 0x0F;
      }
    } else if (CP.y > 0.0F) {
      if (CP.x > 0.0F) {
        flags &= 0x39;
      } else if (CP.x < 0.0F) {
        flags &= 0x27;
      }
    }

    for (int i = 0; i < 6; i++) {
      // rotate P1 by 60 degrees to get the next corner
      P2.x = P1.x * Utils.cos60 - P1.y * Utils.sin60;
      P2.y = P1.x * Utils.sin60 + P1.y * Utils.cos60;
      if ((1 << i & flags) != 0) {
        P2.sub(P1, P1P2);
        P1.sub(C, CP1);
        final float denom = P1P2.Cross(CP);
        if (denom == 0.0F) {
          P1.CopyOf(P2);
          continue;
        }
        final float ta = P1P2.Cross(CP1) / denom;
        boolean ba = ta >= 0.0F && ta <= 1.0F;
        if (ba) {
          final float tb = CP.Cross(CP1) / denom;
          boolean bb = tb >= 0.0F && tb <= 1.0F;
          if (bb) {
            CP.mulInPlace(ta);
            D2 = CP.Length2();
            break;
          }
        }
      }
      P1.CopyOf(P2);
    }
    vector2fFactory.Release(5);
    return D2;
  }

  protected float getDistance2ToRailObstructionRound(Vector2f C,
      Vector2f cueEndPt) {
    float d = 0.0F;
    final float r = 178.5F;
    final Vector2f CP = vector2fFactory.Fetch();
    cueEndPt.sub(C, CP);
    // solve aa * t^2 + bb * t + cc = 0 for the cue line meeting the rail circle
    final float aa = CP.Length2();
    final float bb = 2.0F * CP.Dot(C);
    final float cc = C.Length2() - r * r;
    float rootTerm = bb * bb - 4.0F * aa * cc;
    if (rootTerm >= 0.0F) {
      rootTerm = Utils.sqrtf(rootTerm);
      float root1 = 0.5F / aa;
      float root2 = root1 * (-bb - rootTerm);
      root1 = root1 * (-bb + rootTerm);
      if (root1 > 0.0F)
        d = root1;
      if ((root2 > 0.0F) && (root2 < root1))
        d = root2;
    }
    vector2fFactory.Release(1);
    return d * d * aa;
  }

  protected void RenderPocketPointer() {
    Shaders.pushModelView();
    MatrixF.translateM(Shaders.mvMatrix.f, pockets[calledPocket].x, 0.0F,
        pockets[calledPocket].y);
    Shaders.SetSceneMatrixUniforms();
    GLES20.glDrawElements(GLES20.GL_TRIANGLES,
        pocketPointer.numFaces * 3, GLES20.GL_UNSIGNED_SHORT,
        pocketPointer.facesBuf);
    Shaders.popModelView();
  }

  protected void RenderPointers() {
    if ((calledPocket < 0 && ((calledBall < 0) || (calledBall >= MAXCOINS)))) {
      return;
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    GLES20.glVertexAttribPointer(
        Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT,
        false, 0, pocketPointer.verticesBuf);
    GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute,
        2, GLES20.GL_FLOAT, false, 0, pocketPointer.texCoordsBuf);
    GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
        (31.0F / 512.0f),
        31.0F / 256.0f, 480.5f / 512.0f,
        1.0f / 512.0f);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
        GLES20.GL_ONE_MINUS_SRC_ALPHA);

    if (calledPocket >= 0) {
      GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0.9F, 0.9F,
          1.0F, 0.8F);
      RenderPocketPointer();
    }

    if (calledBall >= 0) {
      GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0F, 1.0F,
          0.0F, 0.8F);

      Shaders.pushModelView();
      MatrixF.translateM(Shaders.mvMatrix.f, aCoins[calledBall].pos.x,
          15.0f, aCoins[calledBall].pos.y);
      MatrixF.scaleM(Shaders.mvMatrix.f, 1.0F, 0.6F, 1.0F);
      Shaders.SetSceneMatrixUniforms();
      GLES20.glDrawElements(GLES20.GL_TRIANGLES,
          pocketPointer.numFaces * 3, GLES20.GL_UNSIGNED_SHORT,
          pocketPointer.facesBuf);
      Shaders.popModelView();
    }

    GLES20.glDisable(GLES20.GL_BLEND);
    GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0F, 1.0F, 1.0F,
        1.0F);
  }

  void RenderBoardES2() {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
    GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0],
        curClothColor[1], curClothColor[2], curClothColor[3]);
    RenderComponentES2(tableMesh, 0, true, false);
    boolean baulk = showBaulk
        || (ballInHand == 1 && (aCoins[cueBallIdx].eActive == Coin.Status.RePosition));

    if (showDMark || baulk || CanShowTableMarkers()) {
      GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0F, 1.0F,
          1.0F, 1.0F);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
      GLES20.glVertexAttribPointer(
          Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT,
          false, 0, tableMarkers.verticesBuf);
      GLES20.glVertexAttribPointer(
          Shaders.sceneShader.textureCoordAttribute, 2, GLES20.GL_FLOAT,
          false, 0, tableMarkers.texCoordsBuf);
      GLES20.glDisable(GLES20.GL_DEPTH_TEST);
      GLES20.glDepthMask(false);
      GLES20.glEnable(GLES20.GL_BLEND);
      if (CanShowTableMarkers()) {
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
            GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Shaders.SetSceneMatrixUniforms();
        RenderTableMarkers();
      }
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[5]);
      GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ONE);
      Shaders.pushModelView();
      MatrixF.translateM(Shaders.mvMatrix.f, headSpot.x, 4.0F, 0.0F);
      MatrixF.scaleM(Shaders.mvMatrix.f, dMrkrScale, 1.0F, dMrkrScale);
      Shaders.SetSceneMatrixUniforms();
      if (showDMark) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 6);
        if (tableShape == GameSelection.PoolTableShapes.Hexagonal
            || tableShape == GameSelection.PoolTableShapes.Round) {
          MatrixF.scaleM(Shaders.mvMatrix.f, 1.0F, 1.0F, 1.25F);
          Shaders.SetSceneMatrixUniforms();
        }
      }
      if (baulk) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 6, 4);
      }
      Shaders.popModelView();
      GLES20.glDisable(GLES20.GL_BLEND);
      GLES20.glDepthMask(true);
      GLES20.glEnable(GLES20.GL_DEPTH_TEST);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
    }
    if (Settings.showShadows) {
      {
        if ((Settings.eScenery == Settings.Scenery.Office)
            || (Settings.eScenery == Settings.Scenery.Outdoor)) {
          GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
              (32.0F / 512.0f),
              58.0F / 256.0f,
              480.0f / 512.0f,
              70.0f / 256.0f);
        } else {
          GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
              (63.0F / 512.0f),
              126.0F / 512.0f,
              448.5f / 512.0f,
              192.5f / 256.0f);
        }
      }
      RenderShadowsES2();
    }

    Shaders.SetSceneMatrixUniforms();
    GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0],
        curClothColor[1], curClothColor[2], curClothColor[3]);
    if (tableShape != GameSelection.PoolTableShapes.Round) {
      GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
          (319.0F / 512.0f),
          (31.0F / 256.0f),
          (0.5f / 512.0f),
          (321.0f / 512.0f));
    } else {
      GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0F,
          1.0F, 0.0F, 0.0F);
    }

    RenderComponentES2(cushionMesh, 1, true, false);
    GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0F, 1.0F, 1.0F,
        1.0F);
    RenderCueStick();
  }

  @Override
  public void RenderBoard() {
    RenderBoardES2();
  }

  @Override
  void RenderTableShadows() {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GLES20.glDepthMask(false);
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
    GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f,
        1.0f);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    GLES20.glVertexAttribPointer(
        Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT,
        false, 0, Coin.coinShadowQuadMesh.verticesBuf);
    GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute,
        2, GLES20.GL_FLOAT, false, 0,
        Coin.coinShadowQuadMesh.texCoordsBuf);
    Shaders.pushModelView();
    {
      float shadowW, shadowL;
      if (tableShape == GameSelection.PoolTableShapes.Hexagonal) {
        shadowW = 240.0F;
        shadowL = 240.0F;
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
            (31.0F / 512.0f),
            31.0F / 256.0f,
            480.5f / 512.0f,
            257.0f / 512.0f);
      } else if (tableShape == GameSelection.PoolTableShapes.Round) {
        shadowW = 280.0F;
        shadowL = 280.0F;
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
            (31.0F / 512.0f),
            31.0F / 256.0f,
            480.5f / 512.0f,
            257.0f / 512.0f);
      } else {
        shadowW = 170.0F;
        shadowL = 340.0F;
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
            (44.0F / 512.0f),
            64.0F / 256.0f,
            402.0f / 512.0f,
            384.0f / 512.0f);
      }

      MatrixF.translateM(Shaders.mvMatrix.f, 0.0f, SkyBox.groundZ, 0.0f);
      MatrixF.scaleM(Shaders.mvMatrix.f, tableScale * shadowL, 0.0f,
          tableScale * shadowW);
      Shaders.SetSceneMatrixUniforms();
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
      Shaders.popModelView();

      Shaders.SetSceneMatrixUniforms();
      GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
    }
    GLES20.glDisable(GLES20.GL_BLEND);
    GLES20.glDepthMask(true);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
  }

    @Override
    protected void setCueTipImpactOffset(int a, int b, boolean aMajor) {
        setCueTipImpactOffset(a, b, aMajor, true);
    }

    protected void setCueTipImpactOffset(int a, int b, boolean aMajor, boolean target) {
        int sign = -1;
        float radius = PoolBall.radius;
        int ia = (a & 255) - 128;
        int ib = (b & 255) - 128;
        float limit = 102.0f;
        float limitSq = limit * limit;
        // Clamp the impact offset to a circle of radius 102 around the ball centre
        if (((ia * ia) + (ib * ib)) > limitSq) {
            if (aMajor) {
                if (ib >= 0) {
                    sign = 1;
                }
                ib = sign * ((int) Utils.sqrtf(limitSq - (ia * ia)));
            } else {
                if (ia >= 0) {
                    sign = 1;
                }
                ia = sign * ((int) Utils.sqrtf(limitSq - (ib * ib)));
            }
        }
        this.cueTipAB = (ia + 128 << 8) + (ib + 128);
        float radiusScale = radius * 0.0078125f;
        this.cueTipA = ((float) ia) * radiusScale;
        this.cueTipB = ((float) ib) * radiusScale;
        this.cueTipC = Utils.sqrtf(((radius * radius) - (this.cueTipA * this.cueTipA)) - (this.cueTipB * this.cueTipB));
        if (target) {
            this.nTargetCueTipB = ib + 128;
            this.fTargetCueTipB = this.cueTipB;
        }
    }

    protected void RenderCueStick() {
        boolean cueVisible = false;
        switch (this.State) {
            case eShootStriker:
                cueVisible = true;
                break;
            case eBeginStroke:
            case eAutoPlayAim:
            case eNetworkPlayerActive:
            case eReplayAim:
            case eReplayBeginStroke:
                cueVisible = this.bStroke;
                break;
        }
        if (cueVisible && this.aCoins[this.cueBallIdx].eActive == Coin.Status.Active) {
            Vector2f xAxis = this.vector2fFactory.FetchInit(1.0f, 0.0f);
            Vector2f strikeDir = this.vector2fFactory.Fetch();
            Vector2f tmp2 = this.vector2fFactory.Fetch();
            if (!this.selfPlayer) {
                this.strokePt.sub(this.aCoins[this.cueBallIdx].pos, strikeDir);
                this.cueTipOffset = strikeDir.Length();
                if (this.cueTipOffset > 0.0f) {
                    strikeDir.mulInPlace(1.0f / this.cueTipOffset);
                }
                this.cueTipOffset /= maxCuePower;
            } else {
                this.cueTarget.sub(this.aCoins[this.cueBallIdx].pos, strikeDir);
                strikeDir.Normalize();
            }
            tmp2.CopyOf(strikeDir);
            if (this.selfPlayer) {
                tmp2.Rotate2DInPlace(Utils.DegToRad(this.birdsEyeView ? this.birdsEyeViewRot : this.renderer.fCameraRotY));
            }
            if (this.selfPlayer || (!this.isReplay && this.arrPlayers[this.nCurPlayer].bComputer)) {
                PositionCueStickObstacleFree(tmp2);
            }
            Vector3f S = this.vector3fFactory.FetchInit(tmp2.x, 0.0f, tmp2.y);
            Vector3f J = this.vector3fFactory.Fetch();
            GetRelativeCueTipImpactPoint(J, S, this.aCoins[this.cueBallIdx].pos, this.aCoins[this.cueBallIdx].boardBaseY + PoolBall.radius);
            float ang = Utils.RadToDeg(Utils.acosf(Math.max(-1.0f, Math.min(1.0f, xAxis.Dot(strikeDir)))));
            if (xAxis.Cross(strikeDir) < 0.0f) {
                ang = -ang;
            }
            if (this.selfPlayer) {
                ang -= this.birdsEyeView ? this.birdsEyeViewRot : this.renderer.fCameraRotY;
            }
            if (this.cueTipOffset > 0.0f && Settings.eCurrentCollisionVector != Settings.CollisionVector.None) {
                RenderCueImpactIndicator(J, ang);
            }
            GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, J.x, J.y, J.z);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, -this.fCueTilt, 0.0f, 0.0f, 1.0f);
            MatrixF.translateM(Shaders.mvMatrix.f, (-this.cueTipOffset) * this.cueAnimationPct, 0.0f, 0.0f);
            Shaders.SetSceneMatrixUniforms();
            RenderComponentES2(cueMesh, 3, true, false);
            Shaders.popModelView();
            this.vector3fFactory.Release(2);
            if (this.selfPlayer) {
                if (this.ballRepositioned && !this.birdsEyeView) {
                    this.renderer.AnimateCameraTo(this.cueTarget.x, this.camY1, this.cueTarget.y, this.aCoins[this.cueBallIdx].pos.x, this.camY1, this.aCoins[this.cueBallIdx].pos.y, this.isLandscape ? 440.0f : 390.0f, -1.0f, GetCameraTargetRotationAngle());
                }
                if (this.bStroke) {
                    strikeDir.Rotate2DInPlace(Utils.DegToRad(this.birdsEyeView ? this.birdsEyeViewRot : this.renderer.fCameraRotY));
                    try {
                        this.strokePt.x = this.aCoins[this.cueBallIdx].pos.x + (maxCuePower * this.cueTipOffset * strikeDir.x);
                        this.strokePt.y = this.aCoins[this.cueBallIdx].pos.y + (maxCuePower * this.cueTipOffset * strikeDir.y);
                    } catch (Exception e) {
                        this.nStrokeCollCoin = -1;
                    }
                    if (this.networkPlay && this.gsvrClient != null && this.gsvrClient.okToSendRequest()) {
                        this.gsvrClient.PositionAndShootStriker(this.aCoins[this.nPickedCoin].pos.x, this.aCoins[this.nPickedCoin].pos.y, this.strokePt.x - this.aCoins[this.nPickedCoin].pos.x, this.strokePt.y - this.aCoins[this.nPickedCoin].pos.y, this.initOpeningShotAngle, this.bStroke ? 1.0f : 0.0f, getCueSpinAndTilt(), GetCalledObjects(), false);
                    }
                }
            }
            this.ballRepositioned = false;
            this.vector2fFactory.Release(3);
        }
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
    }

    @Override
    public void RenderBorder(boolean renderShadow) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIDs[1]);
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
        Shaders.SetSceneMatrixUniforms();
        RenderComponentES2(railMesh, 2, true, false);
    }

    @Override
    public boolean InitializePlayers() {
        int j = 0;
        for (int i = 0; i < this.nNumPlayers; i++) {
            this.arrPlayers[i].nTeamIdx = j;
            j++;
            if (j >= this.nNumTeams) {
                j = 0;
            }
        }
        AssignNextPlayer();
        return true;
    }

    @Override
    public void CheckCoinWallCollision(int coinIdx) {
        int startIdx;
        int endIdx;
        Vector2f vTmp = this.vector2fFactory.Fetch();
        Vector2f vTmp2 = this.vector2fFactory.Fetch();
        Vector2f unitV = this.vector2fFactory.Fetch();
        Vector2f CP = this.vector2fFactory.Fetch();
        Vector2f tableCenter = this.vector2fFactory.Fetch();
        if (coinIdx < 0) {
            startIdx = 0;
        } else {
            startIdx = coinIdx;
        }
        if (coinIdx < 0) {
            endIdx = this.MAXCOINS;
        } else {
            endIdx = coinIdx + 1;
        }
        for (int ci = startIdx; ci < endIdx; ci++) {
            if (this.aCoins[ci].eActive == Coin.Status.Active && this.aCoins[ci].isMoving) {
                // Velocity and position signs select one of 16 quadrant/direction bits
                int collPattern = 0;
                if (this.aCoins[ci].vel.x >= 0.0f) {
                    collPattern = 1;
                }
                if (this.aCoins[ci].vel.y >= 0.0f) {
                    collPattern += 2;
                }
                if (this.aCoins[ci].pos.x >= 0.0f) {
                    collPattern += 4;
                }
                if (this.aCoins[ci].pos.y >= 0.0f) {
                    collPattern += 8;
                }
                int collPattern2 = 1 << collPattern;
                boolean hasUnitV = false;
                for (int i = 0; i < this.numTotalWalls; i++) {
                    if ((this.walls[i].collisionPattern & collPattern2) != 0) {
                        float t1;
                        if (this.walls[i].wallRadius > 0.0f) {
                            float r = this.walls[i].wallRadius - this.aCoins[ci].GetRadius();
                            this.aCoins[ci].pos.sub(tableCenter, CP);
                            float aa = this.aCoins[ci].vel.Length2();
                            float bb = 2.0f * CP.Dot(this.aCoins[ci].vel);
                            float cc = CP.Length2() - (r * r);
                            if (cc > 0.0f || bb > 0.0f) {
                                float term = (bb * bb) - ((4.0f * aa) * cc);
                                if (term >= 0.0f) {
                                    term = Utils.sqrtf(term);
                                    t1 = ((-bb) - term) / (2.0f * aa);
                                    float t2 = ((-bb) + term) / (2.0f * aa);
                                    boolean bSaveNormal = false;
                                    float tmptc0 = this.tc0;
                                    if (t1 < 0.0f || t1 >= tmptc0) {
                                        if (t2 >= 0.0f && t2 < tmptc0) {
                                            tmptc0 = t2;
                                            bSaveNormal = true;
                                        }
                                    } else if (t1 < t2) {
                                        tmptc0 = t1;
                                        bSaveNormal = true;
                                    } else if (t2 >= 0.0f) {
                                        tmptc0 = t2;
                                        bSaveNormal = true;
                                    }
                                    if (bSaveNormal) {
                                        this.walls[i].wallCollNormal.x = -(CP.x + (this.aCoins[ci].vel.x * tmptc0));
                                        this.walls[i].wallCollNormal.y = -(CP.y + (this.aCoins[ci].vel.y * tmptc0));
                                        this.walls[i].wallCollNormal.sub(this.walls[i].Pt2, vTmp2);
                                        this.walls[i].wallCollNormal.sub(this.walls[i].Pt1, vTmp);
                                        if (vTmp2.Dot(vTmp) <= 0.0f) {
                                            this.o1 = ci;
                                            this.o2 = this.MAXCOINS + i;
                                            this.tc0 = tmptc0;
                                        }
                                    }
                                }
                            }
                        } else {
                            float vnorm = this.aCoins[ci].vel.Dot(this.walls[i].uNormal);
                            if (vnorm < 0.0f) {
                                this.walls[i].Pt1.sub(this.aCoins[ci].pos, vTmp);
                                float pnorm = vTmp.Dot(this.walls[i].uNormal) + PoolBall.radius;
                                t1 = pnorm / vnorm;
                                t1 = ((int) (1000.0f * t1)) * 0.001f;
                                if (t1 >= 0.0f && t1 < this.tc0) {
                                    vTmp.x = (this.aCoins[ci].pos.x + (this.aCoins[ci].vel.x * t1)) - (this.walls[i].uNormal.x * PoolBall.radius);
                                    vTmp.y = (this.aCoins[ci].pos.y + (this.aCoins[ci].vel.y * t1)) - (this.walls[i].uNormal.y * PoolBall.radius);
                                    this.walls[i].Pt2.sub(this.walls[i].Pt1, vTmp2);
                                    vTmp.subInPlace(this.walls[i].Pt1);
                                    if (vTmp2.Dot(vTmp) > 0.0f && vTmp2.Length2() > vTmp.Length2()) {
                                        this.tc0 = t1;
                                        this.o1 = ci;
                                        this.o2 = this.MAXCOINS + i;
                                    }
                                }
                            }
                        }
                    }
                    if ((this.walls[i].collisionPatternPt1 & collPattern2) != 0) {
                        if (!hasUnitV) {
                            this.aCoins[ci].vel.UnitVector(unitV);
                            hasUnitV = true;
                        }
                        CheckWallRoundedCornerCollision(ci, unitV, this.walls[i].cornerCenter1, this.walls[i].cornerRadius1, i * 2, vTmp, vTmp2);
                    }
                    if ((this.walls[i].collisionPatternPt2 & collPattern2) != 0) {
                        if (!hasUnitV) {
                            this.aCoins[ci].vel.UnitVector(unitV);
                            hasUnitV = true;
                        }
                        CheckWallRoundedCornerCollision(ci, unitV, this.walls[i].cornerCenter2, this.walls[i].cornerRadius2, (i * 2) + 1, vTmp, vTmp2);
                    }
                }
            }
        }
        this.vector2fFactory.Release(5);
    }

    protected void CheckWallRoundedCornerCollision(int ballIdx, Vector2f unitV, Vector2f cornerCenter, float cornerRadius, int cornerIdx, Vector2f tmp2, Vector2f tmp) {
        cornerCenter.sub(this.aCoins[ballIdx].pos, tmp2);
        float perpDist = tmp2.Cross(unitV);
        float contactDist = cornerRadius + PoolBall.radius;
        // perpDist is the perpendicular distance from the corner centre to the ball's path. If it is
        // not under the combined radius, the ball misses or only grazes.
        float rootTerm = (contactDist * contactDist) - (perpDist * perpDist);
        if (!(rootTerm <= 0.0f)) {
            unitV.mul(tmp2.Dot(unitV) - Utils.sqrtf(rootTerm), tmp);
            float t1 = tmp.Dot(unitV) / this.aCoins[ballIdx].vel.Dot(unitV);
            t1 = ((int) (1000.0f * t1)) * 0.001f;
            if (t1 >= 0.0f && t1 < this.tc0) {
                this.tc0 = t1;
                this.o1 = ballIdx;
                this.o2 = this.MAXCOINS + this.numTotalWalls + cornerIdx;
                this.aCoins[ballIdx].pos.add(tmp, this.cornerCollPt);
            }
        }
    }

    @Override
    public void ResolveCoinWallCollision() {
        Vector2f tmp1 = this.vector2fFactory.Fetch();
        Vector2f tmp2 = this.vector2fFactory.Fetch();
        Vector3f tmp3 = this.vector3fFactory.Fetch();
        Vector3f tmp4 = this.vector3fFactory.Fetch();
        Vector3f N = this.vector3fFactory.Fetch();
        this.o2 -= this.MAXCOINS;
        this.aCoins[this.o1].vel.mulInPlace(1.0f - this.cushCompression);
        float vrebound;
        if (this.o2 < this.numTotalWalls) {
            if (this.walls[this.o2].wallRadius > 0.0f) {
                this.walls[this.o2].wallCollNormal.Normalize();
                float vnorm = this.aCoins[this.o1].vel.Dot(this.walls[this.o2].wallCollNormal);
                vrebound = vnorm * (1.0f + this.eCush);
                this.walls[this.o2].wallCollNormal.mul(vrebound, tmp1);
                this.aCoins[this.o1].vel.mul(this.cushCompression * (-0.75f), tmp2);
                tmp1.subInPlace(tmp2);
                tmp2.CopyOf(this.aCoins[this.o1].vel);
                this.aCoins[this.o1].vel.subInPlace(tmp1);
                this.walls[this.o2].wallCollNormal.mul(vnorm, tmp1);
                N.x = this.walls[this.o2].wallCollNormal.x;
                N.y = 0.0f;
                N.z = this.walls[this.o2].wallCollNormal.y;
            } else {
                float vnorm = this.aCoins[this.o1].vel.Dot(this.walls[this.o2].uNormal);
                vrebound = vnorm * (1.0f + this.eCush);
                this.walls[this.o2].uNormal.mul(vrebound, tmp1);
                this.aCoins[this.o1].vel.mul(this.cushCompression * (-0.75f), tmp2);
                tmp1.subInPlace(tmp2);
                tmp2.CopyOf(this.aCoins[this.o1].vel);
                this.aCoins[this.o1].vel.subInPlace(tmp1);
                this.walls[this.o2].uNormal.mul(vnorm, tmp1);
                N.x = this.walls[this.o2].uNormal.x;
                N.y = 0.0f;
                N.z = this.walls[this.o2].uNormal.y;
            }
        } else {
            // Rounded corner hit: each wall has two corners, indexed 2*wall and 2*wall+1
            this.o2 -= this.numTotalWalls;
            int wallIdx = this.o2 / 2;
            if (this.o2 % 2 == 0) {
                this.cornerCollPt.sub(this.walls[wallIdx].cornerCenter1, tmp1);
            } else {
                this.cornerCollPt.sub(this.walls[wallIdx].cornerCenter2, tmp1);
            }
            tmp1.Normalize();
            N.x = tmp1.x;
            N.y = 0.0f;
            N.z = tmp1.y;
            float vnorm = this.aCoins[this.o1].vel.Dot(tmp1);
            vrebound = vnorm * (1.0f + this.eCush);
            tmp1.mulInPlace(vrebound);
            this.aCoins[this.o1].vel.mul(this.cushCompression * (-0.75f), tmp2);
            tmp1.subInPlace(tmp2);
            tmp2.CopyOf(this.aCoins[this.o1].vel);
            this.aCoins[this.o1].vel.subInPlace(tmp1);
            tmp1.x = N.x * vnorm;
            tmp1.y = N.z * vnorm;
        }
        float mu = 0.8f * PoolBall.slipFric;
        tmp2.subInPlace(tmp1);
        this.aCoins[this.o1].angVel.Cross(tmp3, N).mulInPlace(-PoolBall.radius);
        tmp3.x += tmp2.x * 0.28f;
        tmp3.z += tmp2.y * 0.28f;
        float vc_len2 = tmp3.Length2();
        if (vc_len2 > 0.0f) {
            vc_len2 = Utils.sqrtf(vc_len2);
            tmp3.mulInPlace(1.0f / vc_len2);
            vc_len2 *= 0.9f;
            float f1 = mu * vrebound;
            if (f1 < (-vc_len2)) {
                f1 = -vc_len2;
            }
            this.aCoins[this.o1].vel.x += tmp3.x * f1;
            this.aCoins[this.o1].vel.y += tmp3.z * f1;
            tmp3.Cross(tmp4, N).mulInPlace((2.5f * f1) / PoolBall.radius);
            this.aCoins[this.o1].angVel.addInPlace(tmp4);
        }
        this.aCoins[this.o1].isSlipping = true;
        this.aCoins[this.o1].impact = true;
        this.vector2fFactory.Release(2);
        this.vector3fFactory.Release(3);
    }

    @Override
    boolean IsPerformingTwoFingerCueSpin() {
        return this.isPerformingTwoFingerCueSpin;
    }

    @Override
    protected void ApplyCueImpulse(int pickedCoin) {
        Coin coin = this.aCoins[pickedCoin];
        Vector3f S = this.vector3fFactory.FetchInit(this.strokePt.x - coin.pos.x, 0.0f, this.strokePt.y - coin.pos.y);
        Vector3f S1 = this.vector3fFactory.Fetch();
        Vector3f J = this.vector3fFactory.Fetch();
        float slen = S.Length();
        if (slen == 0.0f || this.shotTimedOut || !this.bStroke) {
            coin.vel.Clear();
            coin.angVel.clear();
            coin.isMoving = false;
        } else {
            float theta = Utils.DegToRad(this.fCueTilt);
            S1.x = S.x;
            S1.y = (-slen) * Utils.tanf(theta);
            S1.z = S.z;
            S.mulInPlace(1.0f / slen);
            float s1len = S1.Length();
            S1.mulInPlace(1.0f / s1len);
            S.Cross(J, this.upVec);
            J.mulInPlace(this.cueTipA).addInPlace(S.mulInPlace(-this.cueTipC));
            this.upVec.mul(S, this.cueTipB);
            J.addInPlace(S).mulInPlace(-1.0f);
            float RSQR = PoolBall.radius * PoolBall.radius;
            float x2 = (this.cueTipB * Utils.cosf(theta)) - (this.cueTipC * Utils.sinf(theta));
            float V = (2.0f * s1len) / (1.33333f + ((2.5f * ((this.cueTipA * this.cueTipA) + (x2 * x2))) / RSQR));
            float V2 = V * (this.bOpeningShot ? this.MAXCOINS > 10 ? 0.17f : 0.16f : 0.11f);
            coin.vel.x = S1.x * V2;
            coin.vel.y = S1.z * V2;
            S1.Cross(coin.angVel, J).mulInPlace((2.5f * V2) / RSQR);
            coin.isMoving = true;
            coin.isSlipping = true;
            coin.impact = true;
        }
        this.vector3fFactory.Release(3);
    }

  //=========================================================

  @Override
  boolean UpdateFrameEndVelocities(int coinIdx)
  {
    boolean bBoardActive = false;

    final float fv2_2 = PoolBall.friction * PoolBall.friction;
    final float onebyrad = 1.0f / PoolBall.radius;

    final Vector3f vel = vector3fFactory.Fetch();
    final Vector3f vc = vector3fFactory.Fetch();
    final Vector3f tmp = vector3fFactory.Fetch();
    
    int startIdx = coinIdx < 0 ? 0 : coinIdx;
    int endIdx= coinIdx < 0 ? MAXCOINS : coinIdx+1;
    for (int idx=startIdx; idx<endIdx; idx++)
    {
      Coin coin = aCoins[idx];
      coin.tframeRemain = -1;
      if (coin.eActive != Coin.Status.Active && coin.eActive != Coin.Status.ActiveInWell)
      {
        continue;
      }

      //---------------------------------------------------------------------------
      // If ball slipping, apply sliding friction force
      //
      if (coin.isSlipping)
      {
        vel.set(coin.vel.x, 0, coin.vel.y); // axis slide
        coin.angVel.Cross(vc, upVec).mulInPlace(-PoolBall.radius);
        vc.addInPlace(vel);

        //-----------------------------------------------------------------------------
        // If slide velocity very small, stop ball slipping
        //
        float vlen2;
        if ((vlen2 = vc.Length2()) < 0.00001f || (!coin.impact && coin.lastContactVel.Dot(vc) <= 0))
        {
          coin.isSlipping = false;
          coin.lastContactVel.clear();
        }
        else
        {
          bBoardActive = true;
          float f1;

          vlen2 = Utils.sqrtf(vlen2);
          vc.mulInPlace(1.f/vlen2);
          coin.lastContactVel.CopyOf(vc);
          if ((f1 = PoolBall.slipFric * Math.min(1, vlen2)) > vlen2) 
          {
            f1 = vlen2;
            coin.isSlipping = false;
          }
          vc.Cross(tmp, upVec).mulInPlace((-f1 * 2.5f) / PoolBall.radius);
          coin.angVel.addInPlace(tmp.mulInPlace(tc));
          vc.mul( tmp, -f1);
          coin.vel.x += tmp.x * tc;
          coin.vel.y += tmp.z * tc;
        }
        coin.impact = false;
      }

      //-----------------------------------------------------------------------------
      // Non-slipping force
      //
      if (!coin.isSlipping && coin.isMoving)
      {
        coin.angVel.x = coin.angVel.z = 0;

        float vlen2;
        if ((vlen2 = coin.vel.Length2()) > fv2_2)
        {
					bBoardActive = true;
          float vlen = Utils.sqrtf(vlen2);
          coin.vel.Shrink(PoolBall.friction * tc, vlen);
          coin.angVel.x = coin.vel.y * onebyrad;
          coin.angVel.z = -coin.vel.x * onebyrad;
        }
        else
        {
          coin.ClearVel();
        }
      }

      //-----------------------------------------------------------------------------
      // curlCurve
      //
      final float decr = 0.008f * tc;
      if (coin.angVel.y >= decr)
      {
        coin.angVel.y -= decr;
				bBoardActive = true;
      }
      else if (coin.angVel.y <= -decr)
      {
        coin.angVel.y += decr;
				bBoardActive = true;
      }
      else
      {
        coin.angVel.y = 0;
      }
    }

    vector3fFactory.Release(3);
    return bBoardActive;
  }

  //---------------------------------------------------------
  @Override
  float getDee2(int idx)
  {
    return PoolBall.dee2;
  }
  
  @Override
  public void UpdateCoinPositions(int coinIdx)
  {  
    int startIdx = coinIdx < 0 ? 0 : coinIdx;
    int endIdx= coinIdx < 0 ? MAXCOINS : coinIdx+1;
    for (int idx=startIdx; idx<endIdx; idx++)
    {
      if (aCoins[idx].eActive != Coin.Status.Active || !aCoins[idx].isMoving)
      {
        continue;
      }
      float nx= aCoins[idx].pos.x + (aCoins[idx].vel.x * tc0);
      float ny= aCoins[idx].pos.y + (aCoins[idx].vel.y * tc0);
      aCoins[idx].pos.x = nx;
      aCoins[idx].pos.y = ny;

      int xa = (int)nx;
      int ya = (int)ny;
      
      int k;
      if (xa<-50) k = (ya>0) ? 1 : 2;
      else if (xa>50) k = (ya>0) ? 5 : 4;
      else k = (ya>0) ? 0 : 3;  // k = pocket index

      nx = pockets[k].x - aCoins[idx].pos.x;
      ny = pockets[k].y - aCoins[idx].pos.y;
      float d2 = nx*nx+ny*ny;
      if (d2 < fallOffPocketDist2)
      {
        aCoins[idx].SetActive(Coin.Status.InPocket);
        aCoins[idx].fallingInPocket = 1;
        aCoins[idx].pocketCenter.CopyOf(pockets[k]);
        pockets[k].sub(aCoins[idx].pos, aCoins[idx].pocketVector);
        if (nCoinsPocketed < aPocketedOrder.length)
        {
          aPocketedOrder[nCoinsPocketed++] = idx;
        }
        if (coinIdx < 0)
        {
          PlaySound(getBallPocketSound(), 100);    // holed sound
          if (idx == cueBallIdx) // if cue ball pocketed
          {
            PlaySound(101, 100);
          }
        }
      }
    }

  }
  
  //---------------------------------------------------------
  int getBallPocketSound()
  {
    return 9;
  }
  
  //---------------------------------------------------------
  @Override
  void AnalyzeStrokeOutcome()
  {
    if (shotTimedOut)
    {
      StringBuilder msg = new StringBuilder(_S(R.string.failed_execute_shot));
      String name = GetPlayerName (nCurPlayer);
      if (name == "You")
      {
        msg.append(_S(R.string.forfeit_turn));
      }
      else
      {
        msg.append(name).append(" ").append(_S(R.string.forfeits_turn));
      }
      SetStatusMsg(msg.toString(), 1);
      aCoins[cueBallIdx].SetActive(Coin.Status.RePosition); // reposition cue ball
      ballInHand = breakingShot ? 1 : 2;
      AssignNextPlayer(false);
      return; 
    }
    
    GameBoard.GameState nextState = GameBoard.GameState.eContinueBoard;

    if (bOpeningShot)
    {
			if (nNumBreakShots>0) nNumBreakShots--;
		}

    //---------------------------------------------------------
    // Locate firstly what's pocketed off the table
    //
    boolean bCueBallSunk = aCoins[cueBallIdx].eActive == Coin.Status.InPocket;
    boolean ball8Pocketed = aCoins[8].eActive == Coin.Status.InPocket;
    boolean bPlayAgain = false;

    StringBuilder msg4Player = new StringBuilder();
    
    int lowestPottedBall = -1;
    int activeSolidBallCount = 0;
    int activeStripedBallCount = 0;
    int pottedBallCount = 0;
    boolean foul = false;
    int pointsSolid =0;
    int pointsStriped =0;
    
    if(firstCollIdx != -1)
    {
      for ( int i =1; i< MAXCOINS; i++ )
      {
        if(aCoins[i].eActive == Coin.Status.Active) 
        {
          if ( i < 8 )
          {
            activeSolidBallCount++;
          }
          else if( i > 8 ) 
          { 
            activeStripedBallCount++;
          }
        }
        if(aCoins[i].eActive == Coin.Status.InPocket) 
        {
          if(lowestPottedBall == -1)
          {
            lowestPottedBall = i;
          }
          pottedBallCount++;
          if ( i < 8 )
          {
            pointsSolid++;
          }
          else if( i > 8 ) 
          { 
            pointsStriped++;
          } 
        }
      } // for
    } // if(firstCollIdx != -1)
    
    if ( bCueBallSunk ) // scratch
    {
      foul = true;
      msg4Player.append(_S(R.string.foul_scratch));
    }

    if ( firstCollIdx == -1 ) // no ball struck
    {
      foul = true;
      msg4Player.append(_S(R.string.foul_fail_strike));
    }

    int cnt = 0;
    if ( breakingShot )
    {
      if((wallCollBits & 0x80000000) != 0)
      {
        foul = true;
        msg4Player.append(_S(R.string.foul_cue_rail_rack));
      }
      else if(lowestPottedBall == -1) //check for four rails
      {
        wallCollBits &= 0x7ffffffe;
        while(wallCollBits != 0)
        {
          if((wallCollBits & 0x00000001) != 0)
          {
            cnt++;
            if(cnt >= 4)
            {
              break; 
            }
          }
          wallCollBits >>= 1;
        }
        if(cnt < 4)
        {
          foul = true;
          msg4Player.append(_S(R.string.foul_four_rail));
        }   
      }
      else if (!foul) // already lowestPottedBall != -1
      {
        bPlayAgain = true;
      }
      if(ball8Pocketed)
      {
        msg4Player.append(_S(R.string.respot_8));
        ReSpot8Ball();     
      }
    }  // if ( breakingShot )
    else
    {
      boolean b1, b2, b3, b4, b5, b6;
      // First contact fouls when the cue ball hits the opponent's group, or the black while the
      // shooter's group remained before the shot. An open table is never checked here.
      b1 = (tableOpen == 1 && nCurPlayer == 1 && firstCollIdx <=7);
      b2 = (tableOpen == 1 && nCurPlayer == 0 && firstCollIdx >=9);
      b3 = (tableOpen == 2 && nCurPlayer == 1 && firstCollIdx >=9);
      b4 = (tableOpen == 2 && nCurPlayer == 0 && firstCollIdx <=7);
      b5 = (tableOpen == 1 && firstCollIdx == 8 && 
        ((nCurPlayer == 0 && activeSolidBallCount + pointsSolid>0) ||
        (nCurPlayer ==1 && activeStripedBallCount + pointsStriped>0)));
      b6 = (tableOpen == 2 && firstCollIdx == 8 && 
        ((nCurPlayer == 1 && activeSolidBallCount + pointsSolid>0) ||
        (nCurPlayer ==0 && activeStripedBallCount + pointsStriped>0)));
      if (b1||b2||b3||b4||b5||b6)
      {
        foul = true;
        msg4Player.append(_S(R.string.foul_first_legal));
      }
      if(lowestPottedBall == -1 && (wallCollBits & 0x7fffffff) == 0)
      {
        foul = true;
        msg4Player.append(_S(R.string.foul_one_rail2));
      }
  
      int winner = -1;
      if (ball8Pocketed) 
      {
        b1 = (tableOpen == 1 && 
          ((nCurPlayer == 0 && activeSolidBallCount >0) ||
          (nCurPlayer == 1 && activeStripedBallCount >0)));
        b2 = (tableOpen == 2 &&
          ((nCurPlayer == 1 && activeSolidBallCount >0) ||
          (nCurPlayer == 0 && activeStripedBallCount >0)));
        if (tableOpen == 0 || b1 || b2 || pottedBallCount > 1)
        {
          foul = true;
          msg4Player.append(_S(R.string.foul_8_illegal));
        }
        winner = foul ? 1-nCurPlayer : nCurPlayer; // potting the 8 legally wins, with a foul it loses
      }
  
      if(winner != -1 ) // game over ..
      {
        arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += 3; //Win a frame gives you 3 points
        if(winner != nCurPlayer)
        {
          if(tableOpen == 0) // potted 8 before any group was assigned
          {
            arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += 10;//Pot illegally on the black gives your opponent 10 points
          }
          else if(tableOpen == 1 && winner == 0 || tableOpen == 2 && winner == 1)
          {
            arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += activeSolidBallCount + pointsSolid; // number of solids still counted for the winner
          } 
          else if(tableOpen == 1 && winner == 1 || tableOpen == 2 && winner == 0)
          {
            arrTeams[arrPlayers[winner].nTeamIdx].nTotalPoints += activeStripedBallCount + pointsStriped;  // number of stripes still counted for the winner
          }
        }
        arrTeams[arrPlayers[winner].nTeamIdx].framesWon++;
        nextState = GameBoard.GameState.eBoardOver; 
                
        String name = GetPlayerName(winner);
        if (name == "You")
        {
          msg4Player.append(_S(R.string.you_win));
          if(GameSelection.opponent != GameSelection.Opponent.Self)
          {
            GameSelection.UpdateStats(1,0,0);
          } 
        }
        else
        {
          msg4Player.append(name+" "+_S(R.string.wins));
          if(GameSelection.opponent != GameSelection.Opponent.Self)
          {
            GameSelection.UpdateStats(0,1,0);
          } 
        }
      } // game over

      else if(lowestPottedBall != -1) // when game's not over, and coin pocketed.
      {
        if ( !foul)
        {
          if (tableOpen == 0) // table is open, no colour assigned yet
          {
            bPlayAgain = true;
            if ((nCurPlayer == 0 && lowestPottedBall <= 7) || (nCurPlayer == 1 && lowestPottedBall >= 9))
            {
              tableOpen = 1;
            }
            else if ((nCurPlayer == 1 && lowestPottedBall <= 7) || (nCurPlayer == 0 && lowestPottedBall >= 9))
            {
               tableOpen = 2;
            }
          }
          else
          {
            b1 = (tableOpen == 1 &&
              ((nCurPlayer == 0 && pointsSolid > 0) ||
              (nCurPlayer ==1 && pointsStriped > 0)));
            b2 = (tableOpen == 2 &&
              ((nCurPlayer == 1 && pointsSolid > 0) ||
              (nCurPlayer ==0 && pointsStriped > 0)));
            if(b1 || b2)
            {
              bPlayAgain = true;
            }
          }
        }
         
        if(tableOpen != 0) // table's assigned solid or stripe.
        {
          if(tableOpen == 1)
          {
            if(nCurPlayer == 1 || !foul)
            {
              arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += pointsSolid; //1 point - potted your solid colour ball
            }
            if(nCurPlayer == 0 || !foul)
            {
              arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += pointsStriped; //1 point - potted your striped ball
            }
          }
          else if(tableOpen == 2)
          {
            if(nCurPlayer == 0 || !foul)
            {
              arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += pointsSolid;
            }
            if(nCurPlayer == 1 || !foul)
            {
              arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += pointsStriped;
            }
          }
        }
      }  // lowestPottedBall != -1
    }

    if (msg4Player.length()>0)
    {
      SetStatusMsg(msg4Player.substring(0, msg4Player.length()-1), foul ? 1 : 0);
    }
    
    //-----------------------------------------------
    // Adjust positions for foul SetActive ...
    //
    if (nextState == GameBoard.GameState.eContinueBoard && foul)
    {
      aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
      ballInHand = breakingShot ? 1 : 2;
    }  
    else
      ballInHand = 0;
		bOpeningShot=breakingShot=false;

		//------------------------------------------------
		// Record potting stats for the local player
		//
		if (!foul && nCoinsPocketed>0)
		{
			String name = GetPlayerName(nCurPlayer);
			if (name == "You")
			{
        if (GameSelection.maxBallsPottedInSingleStroke < nCoinsPocketed)
        {
          GameSelection.maxBallsPottedInSingleStroke = nCoinsPocketed;
        }
        GameSelection.totalBallsPotted += nCoinsPocketed;
			}
		}
		
		//---------------------------------------------------------
		// Clean up pocketed coins
		//
		ClearPocketedCoins();

    //---------------------------------------------------------
    // Update the cash value for this shot
    //
    int cashPoints = foul ? -1 : 0;

    if (!foul)
    {
      if (tableOpen == 1 && nCurPlayer == 0 || tableOpen == 2 && nCurPlayer == 1)
      {
        cashPoints = pointsSolid;
      }
      else if (tableOpen == 2 && nCurPlayer == 0 || tableOpen == 1 && nCurPlayer == 1)
      {
        cashPoints = pointsStriped;
      }
    }
    UpdateCashValue(cashPoints);

    if (nextState == GameBoard.GameState.eContinueBoard)
    {
      AssignNextPlayer(bPlayAgain);
    }
    else
    {
      SetState(nextState); // forward to next board
    }
    

  }

  //---------------------------------------------------------
  void ReSpotBall(int ballIdx, float xStart)
  {
    float x;
    float y = 0;
    for (x= xStart; ; )
    {
      boolean bFound = true;
      for (int i=0; i<MAXCOINS; i++)
      {
        if (aCoins[i].eActive == Coin.Status.Active)
        {
          float delx = aCoins[i].pos.x-x, dely = aCoins[i].pos.y-y;
          if (delx*delx+dely*dely < PoolBall.dee2)
          {
            bFound = false;
            break;
          }
        }
      }
      if (bFound)
      {
 				aCoins[ballIdx].curBaseY = aCoins[ballIdx].boardBaseY;
        aCoins[ballIdx].eActive = Coin.Status.Active; // means on table
        AddMarshalCoin(ballIdx, x, y, Coin.Status.Active);
        return;
      }
      x += PoolBall.radius;
			if (x >= footSpot.x*2.f - PoolBall.radius) { x = 0; }
    }
  }
  
  //---------------------------------------------------------
  // Respot the 8 ball behind the foot spot
  //
  void ReSpot8Ball()
  {
    float dx = 2.f * Utils.sqrtf(3.f) * (PoolBall.radius + coinGap);
    ReSpotBall( 8, footSpot.x + dx);
    
  }

  //---------------------------------------------------------

  @Override
  protected void UpdateScorePanel()
  {
    int pushImg1 = R.drawable.snkr_col; // default image for playerName1
    int pushImg2 = pushImg1; // default image for playerName2
    // Note: when tableOpen != 0, then player can only shoot with coins of the
    // designated group. So paint that image...
    if (tableOpen == 1)
    {
      pushImg1 = R.drawable.pool_sol;
      pushImg2 = R.drawable.pool_stp;
    }	
    else if(tableOpen == 2)
    {
      pushImg1 = R.drawable.pool_stp;
      pushImg2 = R.drawable.pool_sol;
    }
    String s1 =  GetPlayerScore(0);
    String s2 =  GetPlayerScore(1);
		// only the current player gets a group image
		SetScorePanelText(s1, s2, 
			nCurPlayer == 0 ? pushImg1 : -1,
			nCurPlayer == 1 ? pushImg2 : -1);
  }

  //---------------------------------------------------------

  @Override
  protected void ClearPocketedCoins()
  {
    if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket)
    {
      aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
    }

    if (nCoinsPocketed>0)
    {
			for (int i=1; i<MAXCOINS; i++) if (aCoins[i].eActive == Coin.Status.InPocket) aCoins[i].SetActive(Coin.Status.Inactive);
      nCoinsPocketed=0;
    }
  }
  //=========================================================

    protected void InitializeCurvedHexWalls()
    {

        int i;
        float dx = 0f, dy = 0f;
        if (tableScale != 1) {
            dx = (191.2f * (tableScale - 1)) * Utils.cos30;
            dy = (191.2f * (tableScale - 1)) * Utils.sin30;
        }

        // Cushion walls
        walls[0].Pt1 = new Vector2f(-16.801f, 170.3f);
        walls[0].Pt2 = new Vector2f(-139.084f, 99.7f);
        walls[1].Pt1 = new Vector2f(-155.885f, 70.6f);
        walls[1].Pt2 = new Vector2f(-155.885f, -70.6f);
        walls[2].Pt1 = new Vector2f(-139.084f, -99.7f);
        walls[2].Pt2 = new Vector2f(-16.801f, -170.3f);
        walls[3].Pt1 = new Vector2f(16.801f, -170.3f);
        walls[3].Pt2 = new Vector2f(139.084f, -99.7f);
        walls[4].Pt1 = new Vector2f(155.885f, -70.6f);
        walls[4].Pt2 = new Vector2f(155.885f, 70.6f);
        walls[5].Pt1 = new Vector2f(139.084f, 99.7f);
        walls[5].Pt2 = new Vector2f(16.801f, 170.3f);

        // Corner pieces
        float n1x = 5.811f;
        float n1y = 200.774f;
        float n3x = 170.97f;
        float n3y = 105.419f;
        float n5x = 176.781f;
        float n5y = 95.355f;

        walls[6].Pt1 = new Vector2f(-n1x, n1y);
        walls[6].Pt2 = new Vector2f(-10.199f, 178.188f);
        walls[7].Pt1 = new Vector2f(-149.216f, 97.927f);
        walls[7].Pt2 = new Vector2f(-n3x, n3y);
        walls[8].Pt1 = new Vector2f(-n5x, n5y);
        walls[8].Pt2 = new Vector2f(-159.415f, 80.261f);
        walls[9].Pt1 = new Vector2f(-159.415f, -80.261f);
        walls[9].Pt2 = new Vector2f(-n5x, -n5y);
        walls[10].Pt1 = new Vector2f(-n3x, -n3y);
        walls[10].Pt2 = new Vector2f(-149.216f, -97.927f);
        walls[11].Pt1 = new Vector2f(-10.199f, -178.188f);
        walls[11].Pt2 = new Vector2f(-n1x, -n1y);
        walls[12].Pt1 = new Vector2f(n1x, -n1y);
        walls[12].Pt2 = new Vector2f(10.199f, -178.188f);
        walls[13].Pt1 = new Vector2f(149.216f, -97.927f);
        walls[13].Pt2 = new Vector2f(n3x, -n3y);
        walls[14].Pt1 = new Vector2f(n5x, -n5y);
        walls[14].Pt2 = new Vector2f(159.415f, -80.261f);
        walls[15].Pt1 = new Vector2f(159.415f, 80.261f);
        walls[15].Pt2 = new Vector2f(n5x, n5y);
        walls[16].Pt1 = new Vector2f(n3x, n3y);
        walls[16].Pt2 = new Vector2f(149.216f, 97.927f);
        walls[17].Pt1 = new Vector2f(10.199f, 178.188f);
        walls[17].Pt2 = new Vector2f(n1x, n1y);

        // Walls joining the outer points of the corner pieces
        walls[18].Pt1 = new Vector2f(n1x, n1y);
        walls[18].Pt2 = new Vector2f(-n1x, n1y);

        walls[19].Pt1 = new Vector2f(-n3x, n3y);
        walls[19].Pt2 = new Vector2f(-n5x, n5y);

        walls[20].Pt1 = new Vector2f(-n5x, -n5y);
        walls[20].Pt2 = new Vector2f(-n3x, -n3y);

        walls[21].Pt1 = new Vector2f(-n1x, -n1y);
        walls[21].Pt2 = new Vector2f(n1x, -n1y);

        walls[22].Pt1 = new Vector2f(n3x, -n3y);
        walls[22].Pt2 = new Vector2f(n5x, -n5y);

        walls[23].Pt1 = new Vector2f(n5x, n5y);
        walls[23].Pt2 = new Vector2f(n3x, n3y);

        // Collision bit patterns
        walls[0].collisionPattern = 23812;
        walls[1].collisionPattern = 1285;
        walls[2].collisionPattern = 343;
        walls[3].collisionPattern = 8378;
        walls[4].collisionPattern = 41120;
        walls[5].collisionPattern = 60032;
        walls[6].collisionPattern = 24320;
        walls[7].collisionPattern = 3584;
        walls[8].collisionPattern = 1792;
        walls[9].collisionPattern = 13;
        walls[10].collisionPattern = 11;
        walls[11].collisionPattern = 95;
        walls[12].collisionPattern = 250;
        walls[13].collisionPattern = 112;
        walls[14].collisionPattern = 224;
        walls[15].collisionPattern = 45056;
        walls[16].collisionPattern = 53248;
        walls[17].collisionPattern = 64000;
        walls[18].collisionPattern = 52224;
        walls[19].collisionPattern = 3328;
        walls[20].collisionPattern = 7;
        walls[21].collisionPattern = 51;
        walls[22].collisionPattern = 176;
        walls[23].collisionPattern = 57344;

        walls[0].collisionPatternPt1 = 23808;
        walls[0].collisionPatternPt2 = 3840;
        walls[1].collisionPatternPt1 = 1796;
        walls[1].collisionPatternPt2 = 269;
        walls[2].collisionPatternPt1 = 15;
        walls[2].collisionPatternPt2 = 87;
        walls[3].collisionPatternPt1 = 186;
        walls[3].collisionPatternPt2 = 240;
        walls[4].collisionPatternPt1 = 8416;
        walls[4].collisionPatternPt2 = 45184;
        walls[5].collisionPatternPt1 = 61440;
        walls[5].collisionPatternPt2 = 59904;

        // Corner arcs of the cushion walls
        // Wall 0
        walls[0].cornerCenter1 = new Vector2f(-24.301f, 183.291f);
        walls[0].cornerCenter2 = new Vector2f(-146.584f, 112.691f);
        walls[0].cornerRadius1 = walls[0].cornerRadius2 = 15.0f;

        // Wall 1
        walls[1].cornerCenter1 = new Vector2f(-170.885f, 70.6f);
        walls[1].cornerCenter2 = new Vector2f(-170.885f, -70.6f);
        walls[1].cornerRadius1 = walls[1].cornerRadius2 = 15.0f;

        //Wall 2
        walls[2].cornerCenter1 = new Vector2f(-146.584f, -112.691f);
        walls[2].cornerCenter2 = new Vector2f(-24.301f, -183.291f);
        walls[2].cornerRadius1 = walls[2].cornerRadius2 = 15.0f;

        //Wall 3
        walls[3].cornerCenter1 = new Vector2f(24.301f, -183.291f);
        walls[3].cornerCenter2 = new Vector2f(146.584f, -112.691f);
        walls[3].cornerRadius1 = walls[3].cornerRadius2 = 15.0f;

        //Wall 4
        walls[4].cornerCenter1 = new Vector2f(170.885f, -70.6f);
        walls[4].cornerCenter2 = new Vector2f(170.885f, 70.6f);
        walls[4].cornerRadius1 = walls[4].cornerRadius2 = 15.0f;

        //Wall 5
        walls[5].cornerCenter1 = new Vector2f(146.584f, 112.691f);
        walls[5].cornerCenter2 = new Vector2f(24.301f, 183.291f);
        walls[5].cornerRadius1 = walls[5].cornerRadius2 = 15.0f;

        // Clear unneeded corner piece params
        for (i = 6; i < numTotalWalls; i++) {
            walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
            walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
            walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0f;
        }

        // Shift points outward according to table scale
        for (i = 0; i < numTotalWalls; i++) {
            if(walls[i].Pt1.x > -100f && walls[i].Pt1.x < 100f) {
                walls[i].Pt1.y += 2f * (walls[i].Pt1.y < 0f ? -dy : dy);
            } else {
                walls[i].Pt1.x += walls[i].Pt1.x < -100f ? -dx : dx;
                walls[i].Pt1.y += walls[i].Pt1.y < 0f ? -dy : dy;
            }

            if(walls[i].Pt2.x > -100f && walls[i].Pt2.x < 100f) {
                walls[i].Pt2.y += 2f * (walls[i].Pt2.y < 0f ? -dy : dy);
            } else {
                walls[i].Pt2.x += walls[i].Pt2.x < -100f ? -dx : dx;
                walls[i].Pt2.y += walls[i].Pt2.y < 0f ? -dy : dy;
            }

            if (i < 6) {
                if(walls[i].cornerCenter1.x > -100f && walls[i].cornerCenter1.x < 100f) {
                    walls[i].cornerCenter1.y += 2f *
                            (walls[i].cornerCenter1.y < 0f ? -dy : dy);
                } else {
                    walls[i].cornerCenter1.x += walls[i].cornerCenter1.x < -100f ? -dx : dx;
                    walls[i].cornerCenter1.y += walls[i].cornerCenter1.y < 0f ? -dy : dy;
                }

                if(walls[i].cornerCenter2.x > -100f && walls[i].cornerCenter2.x < 100f) {
                    walls[i].cornerCenter2.y += 2f *
                            (walls[i].cornerCenter2.y < 0f ? -dy : dy);
                } else {
                    walls[i].cornerCenter2.x += walls[i].cornerCenter2.x < -100f ? -dx : dx;
                    walls[i].cornerCenter2.y += walls[i].cornerCenter2.y < 0f ? -dy : dy;
                }
            }
        }

        // Pocket centres
        pockets[0] = new Vector2f(0f, 191.2f);
        pockets[1] = new Vector2f(-165.584f, 95.6f);
        pockets[2] = new Vector2f(-165.584f, -95.6f);
        pockets[3] = new Vector2f(0f, -191.2f);
        pockets[4] = new Vector2f(165.584f, -95.6f);
        pockets[5] = new Vector2f(165.584f, 95.6f);

        // Do scale as necessary
        for (i = 0; i < 6; i++) {
            if(pockets[i].x > -100f && pockets[i].x < 100f) {
                pockets[i].y += 2f * (pockets[i].y < 0f ? -dy : dy);
            } else {
                pockets[i].x += pockets[i].x < -100f ? -dx : dx;
                pockets[i].y += pockets[i].y < 0f ? -dy : dy;
            }

            Vector2f pocketPoint = vector2fFactory.FetchInit(pockets[i].x,
                    pockets[i].y);
            pointerTiltAxis[i] = new Vector2f();
            pocketPoint.UnitNormal(pointerTiltAxis[i]);
            vector2fFactory.Release(1);
        }
        fallOffPocketDist2 = 10.5f;
        fallOffPocketDist2 *= fallOffPocketDist2; // square the dist
        // Set up wall unit normals
        for (i = 0; i < numTotalWalls; i++) {
            walls[i].uNormal = ((walls[i].Pt2.sub(walls[i].Pt1))
                    .UnitNormal());
        }

        footSpot.x = 65f + 65f * dx / walls[4].Pt1.x;
        headSpot.x = -100f - 100f * dx / walls[4].Pt1.x;

        // Set up meshes for hex curved type.
        tableMesh = PoolHexTableHiresGeometry.CreateMesh(dx, dy);
        cushionMesh = PoolHexRoundedCushionGeometry.CreateMesh(dx, dy);
        railMesh = PoolHexRailHiresGeometry.CreateMesh(dx, dy);

        cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
    }

	protected void InitializeHexWalls()
	{		
		float dx = 0, dy = 0;
		
		if (tableScale != 1)
		{
			//offsets of the scaled table
			dx = 191.2f * (tableScale - 1) * Utils.cos30;
			dy = 191.2f * (tableScale - 1) * Utils.sin30;
		}

		//
		// Fill the wall segments
		//
		walls[0].Pt1 = new Vector2f(-10.595f, 173.883f);
		walls[0].Pt2 = new Vector2f(-145.29f, 96.117f);
		
		walls[1].Pt1 = new Vector2f(-155.885f, 77.766f);
		walls[1].Pt2 = new Vector2f(-155.885f, -77.766f);
		
		walls[2].Pt1 = new Vector2f(-145.29f, -96.117f);
		walls[2].Pt2 = new Vector2f(-10.595f, -173.883f);
		
		walls[3].Pt1 = new Vector2f(10.595f, -173.883f);
		walls[3].Pt2 = new Vector2f(145.29f, -96.117f);
		
		walls[4].Pt1 = new Vector2f(155.885f, -77.766f);
		walls[4].Pt2 = new Vector2f(155.885f, 77.766f);
		
		walls[5].Pt1 = new Vector2f(145.29f, 96.117f);
		walls[5].Pt2 = new Vector2f(10.595f, 173.883f);

		//
		//coordinates of corner pockets
		//
		float cornerInX	    = 5.811f;
		float cornerInY		= 200.774f;	
		float cornerMiddleX = 170.97f;
		float cornerMiddleY = 105.419f;
		float cornerOutX = 176.781f;
		float cornerOutY = 95.355f;

		walls[6].Pt1 = new Vector2f(-cornerInX, cornerInY);
		walls[6].Pt2 = new Vector2f(walls[0].Pt1);
		walls[7].Pt1 = new Vector2f(walls[0].Pt2);
		walls[7].Pt2 = new Vector2f(-cornerMiddleX, cornerMiddleY);

		walls[8].Pt1 = new Vector2f(-cornerOutX, cornerOutY);
		walls[8].Pt2 = new Vector2f(walls[1].Pt1);
		walls[9].Pt1 = new Vector2f(walls[1].Pt2);
		walls[9].Pt2 = new Vector2f(-cornerOutX, -cornerOutY);

		walls[10].Pt1 = new Vector2f(-cornerMiddleX, -cornerMiddleY);
		walls[10].Pt2 = new Vector2f(walls[2].Pt1);
		walls[11].Pt1 = new Vector2f(walls[2].Pt2);
		walls[11].Pt2 = new Vector2f(-cornerInX, -cornerInY);

		walls[12].Pt1 = new Vector2f(cornerInX, -cornerInY);
		walls[12].Pt2 = new Vector2f(walls[3].Pt1);
		walls[13].Pt1 = new Vector2f(walls[3].Pt2);
		walls[13].Pt2 = new Vector2f(cornerMiddleX, -cornerMiddleY);

		walls[14].Pt1 = new Vector2f(cornerOutX, -cornerOutY);
		walls[14].Pt2 = new Vector2f(walls[4].Pt1);
		walls[15].Pt1 = new Vector2f(walls[4].Pt2);
		walls[15].Pt2 = new Vector2f(cornerOutX, cornerOutY);

		walls[16].Pt1 = new Vector2f(cornerMiddleX, cornerMiddleY);
		walls[16].Pt2 = new Vector2f(walls[5].Pt1);
		walls[17].Pt1 = new Vector2f(walls[5].Pt2);
		walls[17].Pt2 = new Vector2f(cornerInX, cornerInY);
		
		//pocket openings
		walls[18].Pt1 = new Vector2f(cornerInX, cornerInY);
		walls[18].Pt2 = new Vector2f(-cornerInX, cornerInY);
		walls[19].Pt1 = new Vector2f(-cornerMiddleX, cornerMiddleY);
		walls[19].Pt2 = new Vector2f(-cornerOutX, cornerOutY);
		walls[20].Pt1 = new Vector2f(-cornerOutX, -cornerOutY);
		walls[20].Pt2 = new Vector2f(-cornerMiddleX, -cornerMiddleY);
		walls[21].Pt1 = new Vector2f(-cornerInX, -cornerInY);
		walls[21].Pt2 = new Vector2f(cornerInX, -cornerInY);
		walls[22].Pt1 = new Vector2f(cornerMiddleX, -cornerMiddleY);
		walls[22].Pt2 = new Vector2f(cornerOutX, -cornerOutY);
		walls[23].Pt1 = new Vector2f(cornerOutX, cornerOutY);
		walls[23].Pt2 = new Vector2f(cornerMiddleX, cornerMiddleY);
		
		//bit masks of the wall groups each segment belongs to
		walls[0].collisionPattern = 23812;
		walls[1].collisionPattern = 1285;
		walls[2].collisionPattern = 343;
		walls[3].collisionPattern = 8378;		
		walls[4].collisionPattern = 41120;
		walls[5].collisionPattern = 60032;
		walls[6].collisionPattern = 24320;
		walls[7].collisionPattern = 3584;		
		walls[8].collisionPattern = 1792;
		walls[9].collisionPattern = 13;
		walls[10].collisionPattern = 11;
		walls[11].collisionPattern = 95;
		walls[12].collisionPattern = 250;
		walls[13].collisionPattern = 112;
		walls[14].collisionPattern = 224;
		walls[15].collisionPattern = 45056;
		walls[16].collisionPattern = 53248;
		walls[17].collisionPattern = 64000;
		walls[18].collisionPattern = 52224;
		walls[19].collisionPattern = 3328;
		walls[20].collisionPattern = 7;
		walls[21].collisionPattern = 51;
		walls[22].collisionPattern = 176;
		walls[23].collisionPattern = 57344;
		
		//masks at the segment end points
		walls[0].collisionPatternPt1 = 23808;
		walls[0].collisionPatternPt2 = 3840;
		
		walls[1].collisionPatternPt1 = 1796;
		walls[1].collisionPatternPt2 = 269;
		
		walls[2].collisionPatternPt1 = 15;
		walls[2].collisionPatternPt2 = 87;
		
		walls[3].collisionPatternPt1 = 186;
		walls[3].collisionPatternPt2 = 240;
		
		walls[4].collisionPatternPt1 = 8416;
		walls[4].collisionPatternPt2 = 45184;
		
		walls[5].collisionPatternPt1 = 61440;
		walls[5].collisionPatternPt2 = 59904;
		
		int i;

		//
		// zero corner radiuses
		//
		for (i = 0; i < 6; ++i)
		{
			walls[i].cornerCenter1 = walls[i].Pt1.Clone();
			walls[i].cornerCenter2 = walls[i].Pt2.Clone();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}
		
		for (i = 6; i < numTotalWalls; ++i)
		{
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}

		//
		// shift the segments for the table scale
		//
		for (i = 0; i < numTotalWalls; ++i)
		{
			if (walls[i].Pt1.x > -100 && walls[i].Pt1.x < 100)
				walls[i].Pt1.y += (walls[i].Pt1.y < 0 ? -dy : dy) * 2;
			else
			{
				walls[i].Pt1.x += walls[i].Pt1.x < -100 ? -dx : dx;
				walls[i].Pt1.y += walls[i].Pt1.y < 0 ? -dy : dy;
			}

			if (walls[i].Pt2.x > -100 && walls[i].Pt2.x < 100)
				walls[i].Pt2.y += (walls[i].Pt2.y < 0 ? -dy : dy) * 2;
			else
			{
				walls[i].Pt2.x += walls[i].Pt2.x < -100 ? -dx : dx;
				walls[i].Pt2.y += walls[i].Pt2.y < 0 ? -dy : dy;
			}

			if (i < 6)
			{
				
				if (walls[i].cornerCenter1.x > -100 && walls[i].cornerCenter1.x < 100)
					walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0 ? -dy : dy) * 2;
				else
				{
					walls[i].cornerCenter1.x += walls[i].cornerCenter1.x < -100 ? -dx : dx;
					walls[i].cornerCenter1.y += walls[i].cornerCenter1.y < 0 ? -dy : dy;
				}
				
				
				if (walls[i].cornerCenter2.x > -100 && walls[i].cornerCenter2.x < 100)
					walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0 ? -dy : dy) * 2;
				else
				{
					walls[i].cornerCenter2.x += walls[i].cornerCenter2.x < -100 ? -dx : dx;
					walls[i].cornerCenter2.y += walls[i].cornerCenter2.y < 0 ? -dy : dy;
				}
			}
		}
		
		//
		// pocket adjustment
		//
		pockets[0] = new Vector2f(0, 191.2f);
		pockets[1] = new Vector2f(-165.584f, 95.6f);
		pockets[2] = new Vector2f(-165.584f, -95.6f);
		pockets[3] = new Vector2f(0, -191.2f);
		pockets[4] = new Vector2f(165.584f, -95.6f);
		pockets[5] = new Vector2f(165.584f, 95.6f);
		
		for (i = 0; i < 6; ++i)
		{
			if (pockets[i].x > -100 && pockets[i].x < 100)
				pockets[i].y += (pockets[i].y < 0 ? -dy : dy) * 2;
			else
			{
				pockets[i].x += pockets[i].x < -100 ? -dx : dx;
				pockets[i].y += pockets[i].y < 0 ? -dy : dy;
			}

			//compute unit normal to the pocket
			Vector2f pocketPt = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			pocketPt.UnitNormal(pointerTiltAxis[i]);
			vector2fFactory.Release(1);
		}

		//compute pocket fall-off ranges
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;

		//precompute unit normals
		for (i = 0; i < numTotalWalls; ++i)
		{
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}
		
		footSpot.x = 65.0f + 65.0f * dx / walls[4].Pt1.x;
		headSpot.x = (-100.0f - 100.0f * dx / walls[4].Pt1.x);

		//
		// generate table meshes
		//
		tableMesh = PoolHexTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolHexSharpCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolHexRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}

    /**
     * Initialize the walls, pockets, spots and meshes of the round table
     */
    protected void InitializeRoundWalls(boolean bCurved) {
    	int index = 0;

    	numMajorWalls = 60;
    	numTotalWalls = (bCurved ? numMajorWalls + 18 : numMajorWalls + 30);

    	float dy = 0;
    	float dx = 0;
    	// With the scale at 1 both dx and dy stay 0, so the spots and meshes below use the
    	// unscaled table.
    	tableScale = 1;
    	if (tableScale != 1) {
    		dx = 191.2f * (tableScale - 1) * Utils.cos30;
    		dy = 191.2f * (tableScale - 1) * Utils.sin30;
    	}
    	
        for (int ii = 0; ii < numTotalWalls; ii++){ walls[ii].collisionPatternPt1 = 0; walls[ii].collisionPatternPt2 = 0; walls[ii].cornerRadius2 = walls[ii].cornerRadius1 = 0; }

    	// starting points of the major walls, beginning at the top edge
        if (bCurved)	walls[index++].Pt1 = new Vector2f(-15.401f, 176.031f);
        else 			walls[index++].Pt1 = new Vector2f(-11.557f, 176.322f);
    	
    	walls[index++].Pt1 = new Vector2f(-30.684f, 174.019f);
    	walls[index++].Pt1 = new Vector2f(-45.734f, 170.682f);
    	walls[index++].Pt1 = new Vector2f(-60.436f, 166.047f);
    	walls[index++].Pt1 = new Vector2f(-74.678f, 160.148f);
    	walls[index++].Pt1 = new Vector2f(-88.352f, 153.030f);
    	walls[index++].Pt1 = new Vector2f(-101.353f, 144.747f);
    	walls[index++].Pt1 = new Vector2f(-113.583f, 135.363f);
    	walls[index++].Pt1 = new Vector2f(-124.948f, 124.948f);
    	walls[index++].Pt1 = new Vector2f(-135.363f, 113.583f);
        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(-144.747f,101.353f);
    	else 			walls[index - 1].Pt2 = new Vector2f(-146.921f,98.169f);
        
        if (bCurved)	walls[index++].Pt1 = new Vector2f(-160.148f,74.678f);
    	else 			walls[index++].Pt1 = new Vector2f(-158.477f,78.152f);
        
    	walls[index++].Pt1 = new Vector2f(-166.047f,60.436f );
    	walls[index++].Pt1 = new Vector2f(-170.682f,45.734f );
    	walls[index++].Pt1 = new Vector2f(-174.019f,30.684f );
    	walls[index++].Pt1 = new Vector2f(-176.031f,15.401f );
    	walls[index++].Pt1 = new Vector2f(-176.703f, 0.000f );
    	walls[index++].Pt1 = new Vector2f(-176.031f,-15.401f );
    	walls[index++].Pt1 = new Vector2f(-174.019f,-30.684f );
    	walls[index++].Pt1 = new Vector2f(-170.682f,-45.734f );
    	walls[index++].Pt1 = new Vector2f(-166.047f,-60.436f );

        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(-160.148f,-74.678f);
    	else 			walls[index - 1].Pt2 = new Vector2f(-158.477f,-78.153f);

        if (bCurved)	walls[index++].Pt1 = new Vector2f(-144.747f,-101.353f);
    	else 			walls[index++].Pt1 = new Vector2f(-146.921f,-98.169f );

    	walls[index++].Pt1 = new Vector2f(-135.363f,-113.583f);
    	walls[index++].Pt1 = new Vector2f(-124.948f,-124.948f);
    	walls[index++].Pt1 = new Vector2f(-113.583f,-135.363f);
    	walls[index++].Pt1 = new Vector2f(-101.353f,-144.747f);
    	walls[index++].Pt1 = new Vector2f(-88.352f,-153.030f );
    	walls[index++].Pt1 = new Vector2f(-74.678f,-160.148f );
    	walls[index++].Pt1 = new Vector2f(-60.436f,-166.047f );
    	walls[index++].Pt1 = new Vector2f(-45.734f,-170.682f );
    	walls[index++].Pt1 = new Vector2f(-30.684f,-174.019f);

        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(-15.401f,-176.031f);
    	else 			walls[index - 1].Pt2 = new Vector2f(-11.556f,-176.322f);
    	
        if (bCurved)	walls[index++].Pt1 = new Vector2f(15.401f,-176.031f);
    	else 			walls[index++].Pt1 = new Vector2f(11.557f,-176.322f);
    	
    	walls[index++].Pt1 = new Vector2f(30.684f,-174.019f );
    	walls[index++].Pt1 = new Vector2f(45.734f,-170.682f );
    	walls[index++].Pt1 = new Vector2f(60.436f,-166.047f );
    	walls[index++].Pt1 = new Vector2f(74.678f,-160.148f );
    	walls[index++].Pt1 = new Vector2f(88.352f,-153.030f );
    	walls[index++].Pt1 = new Vector2f(101.353f,-144.747f );
    	walls[index++].Pt1 = new Vector2f(113.583f,-135.363f );
    	walls[index++].Pt1 = new Vector2f(124.948f,-124.948f );
    	walls[index++].Pt1 = new Vector2f(135.363f,-113.583f );

        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(144.747f,-101.353f);
    	else 			walls[index - 1].Pt2 = new Vector2f(146.921f,-98.169f );

        if (bCurved)	walls[index++].Pt1 = new Vector2f(160.148f,-74.678f);
    	else 			walls[index++].Pt1 = new Vector2f(158.477f,-78.152f );

    	walls[index++].Pt1 = new Vector2f(166.047f,-60.436f );
    	walls[index++].Pt1 = new Vector2f(170.682f,-45.734f );
    	walls[index++].Pt1 = new Vector2f(174.019f,-30.684f );
    	walls[index++].Pt1 = new Vector2f(176.031f,-15.401f );
    	walls[index++].Pt1 = new Vector2f(176.703f,  0.000f );
    	walls[index++].Pt1 = new Vector2f(176.031f, 15.401f );
    	walls[index++].Pt1 = new Vector2f(174.019f, 30.684f );
    	walls[index++].Pt1 = new Vector2f(170.682f, 45.734f );
    	walls[index++].Pt1 = new Vector2f(166.047f, 60.436f );

        if (bCurved)    walls[index - 1].Pt2 = new Vector2f(160.148f,74.678f);
    	else 			walls[index - 1].Pt2 = new Vector2f(158.477f,78.153f );
        
    	if (bCurved)	walls[index++].Pt1 = new Vector2f(144.747f, 101.353f);
    	else 			walls[index++].Pt1 = new Vector2f(146.921f, 98.169f );
    	
    	walls[index++].Pt1 = new Vector2f(135.363f, 113.583f );
    	walls[index++].Pt1 = new Vector2f(124.948f, 124.948f );
    	walls[index++].Pt1 = new Vector2f(113.583f, 135.363f );
    	walls[index++].Pt1 = new Vector2f(101.353f, 144.747f );
    	walls[index++].Pt1 = new Vector2f( 88.352f, 153.030f );
    	walls[index++].Pt1 = new Vector2f( 74.678f, 160.148f );
    	walls[index++].Pt1 = new Vector2f( 60.436f, 166.047f );
    	walls[index++].Pt1 = new Vector2f( 45.734f, 170.682f );
    	walls[index++].Pt1 = new Vector2f( 30.684f, 174.019f );

        if (bCurved)    walls[index - 1].Pt2 = new Vector2f(15.401f, 176.031f);
    	else 			walls[index - 1].Pt2 = new Vector2f(11.556f, 176.322f);

    	// within each group of ten, a wall ends where the next one starts
    	
    	for (int jj = 0 ; jj < 9; jj++){
    		walls[index-60+jj].Pt2 = new Vector2f(walls[index - 60 + jj + 1].Pt1);
    		walls[index - 50 + jj].Pt2 = new Vector2f(walls[index -50 + jj + 1].Pt1);
    		walls[index - 40 + jj].Pt2 = new Vector2f(walls[index -40 + jj + 1].Pt1);
    		walls[index - 30 + jj].Pt2 = new Vector2f(walls[index -30 + jj + 1].Pt1);
    		walls[index - 20 + jj].Pt2 = new Vector2f(walls[index -20 + jj + 1].Pt1);
    		walls[index - 10 + jj].Pt2 = new Vector2f(walls[index -10 + jj + 1].Pt1);
    	}
    	
    	// walls at the corners
    	float corner0X = 5.811f;
    	float corner0Y = 200.774f;
    	float corner1X = 170.970f;
    	float corner1Y = 105.419f;
    	float corner2X = 176.781f;
    	float corner2Y = 95.355f;
    	
    	walls[index].Pt1 = new Vector2f(-corner0X,corner0Y);
    	walls[index++].Pt2 = new Vector2f(-8.660f,184.238f );
    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(-8.660f,184.238f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 23808;
    		walls[index++].Pt2 = new Vector2f(-11.557f,176.322f );
    		walls[index].Pt1 = new Vector2f(-146.921f,98.169f );
    		walls[index].Pt2 = new Vector2f(-155.225f,99.619f);
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 3840;
    	}
    	
    	walls[index].Pt1 = new Vector2f(-155.225f,99.619f);
    	walls[index++].Pt2 = new Vector2f(-corner1X,corner1Y);

    	walls[index].Pt1 = new Vector2f(-corner2X,corner2Y);
    	walls[index++].Pt2 = new Vector2f(-163.885f, 84.619f);
    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(-163.885f,84.619f);
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 1796;
    		walls[index++].Pt2 = new Vector2f(-158.477f,78.152f);
    		walls[index].Pt1 = new Vector2f(-158.477f,-78.153f);
    		walls[index].Pt2 = new Vector2f(-163.885f,-84.619f);
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 269;

    	}
    	walls[index].Pt1 = new Vector2f(-163.885f,-84.619f);
    	walls[index++].Pt2 = new Vector2f(-corner2X,-corner2Y);
    	walls[index].Pt1 = new Vector2f(-corner1X,-corner1Y);
    	walls[index++].Pt2 = new Vector2f(-155.225f,-99.619f);

    	if (!bCurved){
    		walls[index].Pt1 = new Vector2f(-155.225f,-99.619f);
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 15;
    		walls[index++].Pt2 = new Vector2f(-146.921f,-98.169f);
    		walls[index].Pt1 = new Vector2f(-11.556f,-176.322f );
    		walls[index].Pt2 = new Vector2f(-8.660f,-184.238f );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 87;

    	}
    	walls[index].Pt1 = new Vector2f(-8.660f,-184.238f );
    	walls[index++].Pt2 = new Vector2f(-corner0X,-corner0Y );
    	walls[index].Pt1 = new Vector2f(corner0X,-corner0Y );
    	walls[index++].Pt2 = new Vector2f(8.660f,-184.238f );

    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(8.660f,-184.238f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 186;
    		walls[index++].Pt2 = new Vector2f(11.557f,-176.322f );
    		walls[index].Pt1 = new Vector2f(146.921f,-98.169f );
    		walls[index].Pt2 = new Vector2f(155.225f,-99.619f  );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 240;

    	}
    	
    	walls[index].Pt1 = new Vector2f(155.225f,-99.619f  );
    	walls[index++].Pt2 = new Vector2f(corner1X,-corner1Y);
    	walls[index].Pt1 = new Vector2f(corner2X,-corner2Y);
    	walls[index++].Pt2 = new Vector2f(163.885f,-84.619f );

    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(163.885f,-84.619f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 8416;
    		walls[index++].Pt2 = new Vector2f(158.477f,-78.152f );

    		walls[index].Pt1 = new Vector2f(158.477f,78.152f );
    		walls[index].Pt2 = new Vector2f(163.885f,84.619f  );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 45184;
    	}
    	
    	walls[index].Pt1 = new Vector2f(163.885f,84.619f ); 
    	walls[index++].Pt2 = new Vector2f(corner2X,corner2Y); 
    	walls[index].Pt1 = new Vector2f(corner1X,corner1Y); 
    	walls[index++].Pt2 = new Vector2f(155.225f,99.619f );

    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(155.225f,99.619f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 61440;
    		walls[index++].Pt2 = new Vector2f(146.921f,98.169f );
    		walls[index].Pt1 = new Vector2f(11.556f,176.322f );
    		walls[index].Pt2 = new Vector2f(8.660f,184.238f );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 59904;

    	}

    	walls[index].Pt1 = new Vector2f(8.660f,184.238f );
    	walls[index++].Pt2 = new Vector2f(corner0X,corner0Y );
    	walls[index].Pt1 = new Vector2f(corner0X,corner0Y );
    	walls[index++].Pt2 = new Vector2f(-corner0X,corner0Y );

    	walls[index].Pt1 = new Vector2f(-corner1X,corner1Y );
    	walls[index++].Pt2 = new Vector2f(-corner2X,corner2Y );

    	walls[index].Pt1 = new Vector2f(-corner2X,-corner2Y );
    	walls[index++].Pt2 = new Vector2f(-corner1X,-corner1Y );

    	walls[index].Pt1 = new Vector2f(-corner0X,-corner0Y );
    	walls[index++].Pt2 = new Vector2f(corner0X,-corner0Y );

    	walls[index].Pt1 = new Vector2f(corner1X,-corner1Y );
    	walls[index++].Pt2 = new Vector2f(corner2X,-corner2Y );

    	walls[index].Pt1 = new Vector2f(corner2X,corner2Y );
    	walls[index++].Pt2 = new Vector2f(corner1X,corner1Y );

    	for (int jj = 0; jj < 10; jj++) {
    		walls[jj].collisionPattern = 23812;
    		walls[jj+10].collisionPattern = 3855;
    		walls[jj+20].collisionPattern = 343;
    		walls[jj+30].collisionPattern = 8378;
    		walls[jj+40].collisionPattern = 61680;
    		walls[jj+50].collisionPattern = 60032;
    	}
    	
    	int kk= 60;
    	walls[kk++].collisionPattern = 24320;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 24320;
    		walls[kk++].collisionPattern = 3584; 
    	}
    	walls[kk++].collisionPattern = 3584; 
    	walls[kk++].collisionPattern = 1792;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 1792;
    		walls[kk++].collisionPattern = 13;
    	}
    	walls[kk++].collisionPattern = 13;
    	walls[kk++].collisionPattern = 11;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 11;
    		walls[kk++].collisionPattern = 95; 
    	}
    	walls[kk++].collisionPattern = 95; 
    	walls[kk++].collisionPattern = 250;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 250;
    		walls[kk++].collisionPattern = 112;
    	}
    	walls[kk++].collisionPattern = 112;
    	walls[kk++].collisionPattern = 224;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 224;
    		walls[kk++].collisionPattern = 45056; 
    	}
    	walls[kk++].collisionPattern = 45056; 
    	walls[kk++].collisionPattern = 53248;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 53248;
    		walls[kk++].collisionPattern = 64000;
    	}
    	walls[kk++].collisionPattern = 64000;
    	walls[kk++].collisionPattern = 52224;
    	walls[kk++].collisionPattern = 3328; 
    	walls[kk++].collisionPattern = 7;
    	walls[kk++].collisionPattern = 51;
    	walls[kk++].collisionPattern = 176; 
    	walls[kk++].collisionPattern = 57344; 

    	walls[0].collisionPatternPt1 = 23808;
    	walls[9].collisionPatternPt2 = 3840;  
    
    	walls[10].collisionPatternPt1 = 1796;
    	walls[19].collisionPatternPt2 = 269;
    
    	walls[20].collisionPatternPt1 = 15;
    	walls[29].collisionPatternPt2 = 87;

    	walls[30].collisionPatternPt1 = 186;
    	walls[39].collisionPatternPt2 = 240;
    
    	walls[40].collisionPatternPt1 = 8416;    
    	walls[49].collisionPatternPt2 = 45184;
    
    	walls[50].collisionPatternPt1 = 61440;
    	walls[59].collisionPatternPt2 = 59904;

    	if (bCurved) {
    		walls[0].cornerCenter1 = new Vector2f(-16.669f,183.943f);
    		walls[9].cornerCenter2 = new Vector2f(-150.965f,106.408f);
    		walls[10].cornerCenter1 = new Vector2f(-167.634f,77.536f);
    		walls[19].cornerCenter2 = new Vector2f(-167.634f,-77.536f );
    		walls[20].cornerCenter1 = new Vector2f(-150.965f,-106.407f);
    		walls[29].cornerCenter2 = new Vector2f(-16.669f,-183.943f);
    		walls[30].cornerCenter1 = new Vector2f(16.669f,-183.943f);
    		walls[39].cornerCenter2 = new Vector2f(150.965f,-106.408f);
    		walls[40].cornerCenter1 = new Vector2f(167.634f,-77.536f);
    		walls[49].cornerCenter2 = new Vector2f(167.634f,77.536f);
    		walls[50].cornerCenter1 = new Vector2f(150.965f,106.407f);
    		walls[59].cornerCenter2 = new Vector2f(16.669f,183.943f);

    		walls[0].cornerRadius1 = walls[9].cornerRadius2 = walls[10].cornerRadius1 = walls[19].cornerRadius2 = walls[20].cornerRadius1 = walls[29].cornerRadius2 =
    			walls[30].cornerRadius1 = walls[39].cornerRadius2 = walls[40].cornerRadius1 = walls[49].cornerRadius2 = walls[50].cornerRadius1 = walls[59].cornerRadius2 = 8.0f;
    	}
    	else {
    		walls[0].cornerCenter1 = new Vector2f(walls[0].Pt1);
    		walls[9].cornerCenter2 = new Vector2f(walls[9].Pt2);
    		walls[10].cornerCenter1 = new Vector2f(walls[10].Pt1);
    		walls[19].cornerCenter2 = new Vector2f(walls[19].Pt2);
    		walls[20].cornerCenter1 = new Vector2f(walls[20].Pt1);
    		walls[29].cornerCenter2 = new Vector2f(walls[29].Pt2);
    		walls[30].cornerCenter1 = new Vector2f(walls[30].Pt1);
    		walls[39].cornerCenter2 = new Vector2f(walls[39].Pt2);
    		walls[40].cornerCenter1 = new Vector2f(walls[40].Pt1);
    		walls[49].cornerCenter2 = new Vector2f(walls[49].Pt2);
    		walls[50].cornerCenter1 = new Vector2f(walls[50].Pt1);
    		walls[59].cornerCenter2 = new Vector2f(walls[59].Pt2);

    		walls[0].cornerRadius1 = walls[9].cornerRadius2 = walls[10].cornerRadius1 = walls[19].cornerRadius2 = walls[20].cornerRadius1 = walls[29].cornerRadius2 =
        		walls[30].cornerRadius1 = walls[39].cornerRadius2 = walls[40].cornerRadius1 = walls[49].cornerRadius2 = walls[50].cornerRadius1 = walls[59].cornerRadius2 = 0.0f;
    		
    	}

    	// Pocket Centres
    	pockets[0] = new Vector2f(0,191.2f );
    	pockets[1] = new Vector2f(-165.584f,95.6f);
    	pockets[2] = new Vector2f(-165.584f,-95.6f  );
    	pockets[3] = new Vector2f(0, -191.2f );
    	pockets[4] = new Vector2f(165.584f,-95.6f  );
    	pockets[5] = new Vector2f(165.584f,95.6f);
    	
        fallOffPocketDist2 = 10.5F;
        fallOffPocketDist2 *= fallOffPocketDist2; // squared

        for (int ii = 0; ii < numTotalWalls; ii++)
        {
        	walls[ii].uNormal = walls[ii].Pt2.sub(walls[ii].Pt1).UnitNormal();
        }

        // Head, Foot Spots
        footSpot.x = 65.0f + 65*dx/walls[4].Pt1.x; 
        // With dx and dy both 0 the spots land at x = 65 and x = -100. walls[4].Pt1.x is
        // -74.678 in both modes, so the division never divides by zero.
        headSpot.x = -100.0f - 100*dx/walls[4].Pt1.x ;

    	if (bCurved) 
    	{
        	tableMesh   = PoolRoundTableGeometry.CreateMesh(dx, dy);
        	cushionMesh = PoolRoundCurvedCushionGeometry.CreateMesh(dx, dy);
            railMesh    = PoolRoundRailGeometry.CreateMesh(dx, dy);
            cueMesh     = PoolRegularCueHiresGeometry.CreateMesh();
    	}
    	else
    	{
         	tableMesh   =  PoolRoundTableGeometry.CreateMesh(dx, dy);
        	cushionMesh = PoolRoundStraightCushionGeometry.CreateMesh(dx, dy);
            railMesh    = PoolRoundRailGeometry.CreateMesh(dx, dy);
            
            cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
    	}
    }

	protected void InitializeCurvedWallsSnooker()
	{
		float dx = 0.0f, dy = 0.0f;
		
		if (tableScale != 1.0f)
		{
			dx = 200.0f*(tableScale-1.0f);
			dy = dx*0.5f;
		}
		
		walls[0].Pt1 = new Vector2f(-17.5f, 100.0f);
		walls[0].Pt2 = new Vector2f(-180.5f, 100.0f);
		walls[1].Pt1 = new Vector2f(-200.0f,  80.5f);
		walls[1].Pt2 = new Vector2f(-200.0f, -80.5f);
		walls[2].Pt1 = new Vector2f(-180.5f, -100.0f);
		walls[2].Pt2 = new Vector2f(-17.5f,  -100.0f);
		walls[3].Pt1 = new Vector2f(17.5f, -100.0f);
		walls[3].Pt2 = new Vector2f(180.5f,-100.0f);
		walls[4].Pt1 = new Vector2f(200.0f,  -80.5f);
		walls[4].Pt2 = new Vector2f(200.0f,  80.5f);
		walls[5].Pt1 = new Vector2f(180.5f,  100.0f);
		walls[5].Pt2 = new Vector2f(17.5f, 100.0f);
		
		float cnr0X = 0.0f, cnr0Y = 146.244f;
    	float cnr1X = 206.182f, cnr1Y = 117.156f;
    	float cnr2X = 217.006f, cnr2Y = 106.245f;		

    	walls[6].Pt1 = new Vector2f(cnr0X, cnr0Y);
    	walls[6].Pt2 = new Vector2f(-9.786f, 105.875f);
    	
    	walls[7].Pt1 = new Vector2f(-192.093f, 104.236f);
    	walls[7].Pt2 = new Vector2f(-cnr1X, cnr1Y);
    	
    	walls[8].Pt1 = new Vector2f(-cnr2X, cnr2Y);
    	walls[8].Pt2 = new Vector2f(-204.236f, 92.093f);
    	
    	walls[9].Pt1 = new Vector2f(-204.236f, -92.093f);
    	walls[9].Pt2 = new Vector2f(-cnr2X, -cnr2Y);

    	walls[10].Pt1 = new Vector2f(-cnr1X, -cnr1Y);
    	walls[10].Pt2 = new Vector2f(-192.093f, -104.236f);
    	
    	walls[11].Pt1 = new Vector2f(-9.786f, -105.875f);
    	walls[11].Pt2 = new Vector2f(cnr0X, -cnr0Y);
    	
    	walls[12].Pt1 = new Vector2f(cnr0X, -cnr0Y);
    	walls[12].Pt2 = new Vector2f(9.786f, -105.875f);
    	
    	walls[13].Pt1 = new Vector2f(192.093f, -104.236f);
    	walls[13].Pt2 = new Vector2f(cnr1X, -cnr1Y);
    	
    	walls[14].Pt1 = new Vector2f(cnr2X, -cnr2Y);
    	walls[14].Pt2 = new Vector2f(204.236f, -92.093f);
    	
    	walls[15].Pt1 = new Vector2f(204.236f, 92.093f);
    	walls[15].Pt2 = new Vector2f(cnr2X, cnr2Y);
    	
    	walls[16].Pt1 = new Vector2f(cnr1X, cnr1Y);
    	walls[16].Pt2 = new Vector2f(192.093f, 104.236f);
    	
    	walls[17].Pt1 = new Vector2f(9.786f, 105.875f);
    	walls[17].Pt2 = new Vector2f(cnr0X, cnr0Y);
    	
    	walls[18].Pt1 = new Vector2f(-cnr1X, cnr1Y);
    	walls[18].Pt2 = new Vector2f(-cnr2X, cnr2Y);
    	
    	walls[19].Pt1 = new Vector2f(-cnr2X, -cnr2Y);
    	walls[19].Pt2 = new Vector2f(-cnr1X, -cnr1Y);
    	
    	walls[20].Pt1 = new Vector2f(cnr1X, -cnr1Y);
    	walls[20].Pt2 = new Vector2f(cnr2X, -cnr2Y);

    	walls[21].Pt1 = new Vector2f(cnr2X, cnr2Y);
    	walls[21].Pt2 = new Vector2f(cnr1X, cnr1Y);

    	walls[22].Pt1 = new Vector2f();
    	walls[22].Pt2 = new Vector2f();
    	
    	walls[23].Pt1 = new Vector2f();
    	walls[23].Pt2 = new Vector2f();
    	
    	walls[0].collisionPattern = 19532; // top top
    	walls[1].collisionPattern = 1285; // left
    	walls[2].collisionPattern = 4883; // bottom bottom    	
    	walls[3].collisionPattern = 12850; // bottom bottom    	
    	walls[4].collisionPattern = 41120; // right    
    	walls[5].collisionPattern = 51400; // top
    	
    	walls[6].collisionPattern = 24396; // inT-top-left
    	walls[7].collisionPattern = 3596;
    	walls[8].collisionPattern = 1796; 
    	walls[9].collisionPattern = 269; 
    	walls[10].collisionPattern = 779; 
    	walls[11].collisionPattern = 4959; // inT-bottom-left
    	
    	walls[12].collisionPattern = 13050; // inT-bottom-right
    	walls[13].collisionPattern = 12400;
    	walls[14].collisionPattern = 8416; 
    	walls[15].collisionPattern = 45184; 
    	walls[16].collisionPattern = 53440; 
    	walls[17].collisionPattern = 64200; // inT-top-right
    	
    	walls[18].collisionPattern = 3328; 
    	walls[19].collisionPattern = 7; 
    	walls[20].collisionPattern = 176; 
    	walls[21].collisionPattern = 57344; 
    	 
    	walls[22].collisionPattern = 0; // unused
    	walls[23].collisionPattern = 0; // unused
    	
    	// set up the double pattern maps
    	walls[0].collisionPatternPt1 = 23901; // TOP-top
    	walls[0].collisionPatternPt2 = 3596; 
    	
    	walls[1].collisionPatternPt1 = 1796; // LEFT
    	walls[1].collisionPatternPt2 = 269; 
    	    	
    	walls[2].collisionPatternPt1 = 779; // BOTTOM-bottom    	
    	walls[2].collisionPatternPt2 = 22359; 
    	
    	walls[3].collisionPatternPt1 = 47802; // BOTTOM-bottom
    	walls[3].collisionPatternPt2 = 12400; 
    	
    	walls[4].collisionPatternPt1 = 8416; // RIGHT
    	walls[4].collisionPatternPt2 = 45184; 
    	    	
    	walls[5].collisionPatternPt1 = 53440; // TOP
    	walls[5].collisionPatternPt2 = 60138; 
    	
    	walls[0].cornerCenter1 = new Vector2f(-17.5f, 108.0f);
    	walls[0].cornerRadius1 = 8.0f;
    	walls[0].cornerCenter2 = new Vector2f(-180.5f, 118.0f);
    	walls[0].cornerRadius2 = 18.0f;

    	walls[1].cornerCenter1 = new Vector2f(-218.0f, 80.5f);
    	walls[1].cornerRadius1 = 18.0f;
    	walls[1].cornerCenter2 = new Vector2f(-218.0f, -80.5f);
    	walls[1].cornerRadius2 = 18.0f;

    	walls[2].cornerCenter1 = new Vector2f(-180.5f, -118.0f);
    	walls[2].cornerRadius1 = 18.0f;
    	walls[2].cornerCenter2 = new Vector2f(-17.5f, -108.0f);
    	walls[2].cornerRadius2 = 8.0f;

    	walls[3].cornerCenter1 = new Vector2f(17.5f, -108.0f);
    	walls[3].cornerRadius1 = 8.0f;
    	walls[3].cornerCenter2 = new Vector2f(180.5f, -118.0f);
    	walls[3].cornerRadius2 = 18.0f;

    	walls[4].cornerCenter1 = new Vector2f(218.0f, -80.5f);
    	walls[4].cornerRadius1 = 18.0f;
    	walls[4].cornerCenter2 = new Vector2f(218.0f, 80.5f);
    	walls[4].cornerRadius2 = 18.0f;

    	walls[5].cornerCenter1 = new Vector2f(180.5f, 118.0f);
    	walls[5].cornerRadius1 = 18.0f;
    	walls[5].cornerCenter2 = new Vector2f(17.5f, 108.0f);
    	walls[5].cornerRadius2 = 8.0f;
    	
    	for (int i=6; i<numTotalWalls; i++)
    	{    	    
    		walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0; // make sure no stale data lingers
    		walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0.0f;
    		walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
    	}

    	// scale the walls
    	for (int i=0; i<numTotalWalls; i++)
    	{    	    
    		if (walls[i].Pt1.x < -100.0f) walls[i].Pt1.x -= dx; else if (walls[i].Pt1.x > 100.0f) walls[i].Pt1.x += dx;
    		if (walls[i].Pt1.y < 0.0f) walls[i].Pt1.y -= dy; else walls[i].Pt1.y += dy;

    		if (walls[i].cornerCenter1.x < -100.0f) walls[i].cornerCenter1.x -= dx; else if (walls[i].cornerCenter1.x > 100.0f) walls[i].cornerCenter1.x += dx;
    		if (walls[i].cornerCenter1.y < 0.0f) walls[i].cornerCenter1.y -= dy; else if (walls[i].cornerCenter1.y > 0.0f) walls[i].cornerCenter1.y += dy;

    		if (walls[i].Pt2.x < -100.0f) walls[i].Pt2.x -= dx; else if (walls[i].Pt2.x > 100.0f) walls[i].Pt2.x += dx;
    		if (walls[i].Pt2.y < 0.0f) walls[i].Pt2.y -= dy; else walls[i].Pt2.y += dy;

    		if (walls[i].cornerCenter2.x < -100.0f) walls[i].cornerCenter2.x -= dx; else if (walls[i].cornerCenter2.x > 100.0f) walls[i].cornerCenter2.x += dx;
    		if (walls[i].cornerCenter2.y < 0.0f) walls[i].cornerCenter2.y -= dy; else if (walls[i].cornerCenter2.y > 0.0f) walls[i].cornerCenter2.y += dy;
    	}
    	    	
    	pockets[0] = new Vector2f(0.0f,  112.7f);
    	pockets[1] = new Vector2f(-206.5f, 106.5f);
    	pockets[2] = new Vector2f(-206.5f,-106.5f);
    	pockets[3] = new Vector2f(0.0f,   -112.7f);
    	pockets[4] = new Vector2f(206.5f, -106.5f);
    	pockets[5] = new Vector2f(206.5f,  106.5f);
    	
    	for (int i=0; i<6; i++)
    	{
    		if (pockets[i].x < -100.0f) pockets[i].x -= dx; else if (pockets[i].x > 100.0f) pockets[i].x += dx;
    		if (pockets[i].y < 0.0f) pockets[i].y -= dy; else pockets[i].y += dy;
    		
    		Vector2f tmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
    		
    		pointerTiltAxis[i] = new Vector2f();
    		tmp.UnitNormal(pointerTiltAxis[i]);
    		
    		vector2fFactory.Release(1);
    	}
    	
    	fallOffPocketDist2 = 10.5f;    	
    	fallOffPocketDist2 *= fallOffPocketDist2;

       	// initialize unit normals for walls
    	for (int i=0; i<numTotalWalls; i++) 
    		walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
    	
    	footSpot.x = 100.0f + dx*0.5f;
		headSpot.x = -footSpot.x - 5.0f;
		
		tableMesh  = SnookerRegularTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = SnookerRegularRoundedCushionGeometry.CreateMesh(dx, dy);
		railMesh = SnookerRegularRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh    = PoolRegularCueHiresGeometry.CreateMesh();
	}

	/**
	 * Initialize standard 'curved' walls and pockets.
	 */
        protected void
        InitializeCurvedWalls() {

            float dx = 0;
            float dy = 0;

            if (tableScale != 1.0f) {
                dx = 200.0f * (tableScale - 1.0f);
                dy = dx/2.0f;
            }
        

                walls[0].Pt1 =  new Vector2f( -18.5f,100.0f);
                walls[0].Pt2 =  new Vector2f(-179.5f,100.0f);

                walls[1].Pt1 =  new Vector2f(-200.0f,79.5f);
                walls[1].Pt2 =  new Vector2f(-200.0f,-79.5f);

                walls[2].Pt1 =  new Vector2f(-179.5f,-100.0f);
                walls[2].Pt2 =  new Vector2f( -18.5f,-100.0f);

                walls[3].Pt1 =  new Vector2f(18.5f,-100.0f);
                walls[3].Pt2 =  new Vector2f(179.5f,-100.0f);

                walls[4].Pt1 =  new Vector2f(200.0f,-79.5f);
                walls[4].Pt2 =  new Vector2f(200.0f, 79.5f);

                walls[5].Pt1 =  new Vector2f(179.5f,100.0f);
                walls[5].Pt2 =  new Vector2f( 18.5f,100.0f);

                float x0=0.0f, y0=146.244f; // inner
                float x1=206.182f, y1=117.156f; //outer
                float x2=217.006f, y2=106.245f; //outer

                //corner pockets
                walls[ 6].Pt1 =  new Vector2f(     x0,       y0);  // corner top mid
                walls[ 6].Pt2 =  new Vector2f(-10.786f,    105.875f);
                walls[ 7].Pt1 =  new Vector2f( -191.093f,  104.236f);
                walls[ 7].Pt2 =  new Vector2f(     -x1,       y1);
                walls[ 8].Pt1 =  new Vector2f(     -x2,       y2);  // top left
                walls[ 8].Pt2 =  new Vector2f( -204.236f,   91.093f);
                walls[ 9].Pt1 =  new Vector2f( -204.236f,  -91.093f); // left mid
                walls[ 9].Pt2 =  new Vector2f(     -x2,       -y2);
                walls[10].Pt1 =  new Vector2f(     -x1,       -y1); // bottom left
                walls[10].Pt2 =  new Vector2f( -191.093f, -104.236f);
                walls[11].Pt1 =  new Vector2f( -10.786f,   -105.875f);//bottom center
                walls[11].Pt2 =  new Vector2f(      x0,       -y0) ;

                walls[12].Pt1 =  new Vector2f(      x0 , -y0);//bottom center
                walls[12].Pt2 =  new Vector2f( 10.786f,  -105.875f);
                walls[13].Pt1 =  new Vector2f( 191.093f, -104.236f);
                walls[13].Pt2 =  new Vector2f(      x1,       -y1); // bottom right
                walls[14].Pt1 =  new Vector2f(      x2,       -y2);
                walls[14].Pt2 =  new Vector2f( 204.236f,  -91.093f); // right mid
                walls[15].Pt1 =  new Vector2f( 204.236f,   91.093f); // top right.
                walls[15].Pt2 =  new Vector2f(      x2,        y2);
                walls[16].Pt1 =  new Vector2f(      x1,        y1);  // top right
                walls[16].Pt2 =  new Vector2f( 191.093f,  104.236f);
                walls[17].Pt1 =  new Vector2f( 10.786f,   105.875f);
                walls[17].Pt2 =  new Vector2f(     x0,   y0);

                // radius corners

                float rc_top = 8.0f, rc_corner = 18.0f;
                walls[18].Pt1 =  new Vector2f(    -x1,     y1);
                walls[18].Pt2 =  new Vector2f(   -x2,    y2);
                walls[19].Pt1 =  new Vector2f(   -x2,    -y2);
                walls[19].Pt2 =  new Vector2f(    -x1,   -y1);
                walls[20].Pt1 =  new Vector2f( x1,    -y1); 
                walls[20].Pt2 =  new Vector2f(    x2,   -y2);
                walls[21].Pt1 =  new Vector2f(    x2,   y2);
                walls[21].Pt2 =  new Vector2f( x1,    y1); 

                walls[22].Pt1 =  new Vector2f();
                walls[22].Pt2 =  new Vector2f();
                walls[23].Pt1 =  new Vector2f();
                walls[23].Pt2 =  new Vector2f();

        // 2 byte bitmask for collision for wall pieces.

                walls[ 0].collisionPattern = 0x4c4c;
                walls[ 1].collisionPattern = 0x0505;
                walls[ 2].collisionPattern = 0x1313;
                walls[ 3].collisionPattern = 0x3232;
                walls[ 4].collisionPattern = 0xa0a0;
                walls[ 5].collisionPattern = 0xc8c8;
                walls[ 6].collisionPattern = 0x5f4c;
                walls[ 7].collisionPattern = 0x0e0c;
                walls[ 8].collisionPattern = 0x0704;
                walls[ 9].collisionPattern = 0x010d;
                walls[10].collisionPattern = 0x030b;
                walls[11].collisionPattern = 0x135f;
                walls[12].collisionPattern = 0x32fa;
                walls[13].collisionPattern = 0x3070;
                walls[14].collisionPattern = 0x20e0;
                walls[15].collisionPattern = 0xb080;
                walls[16].collisionPattern = 0xd0c0;
                walls[17].collisionPattern = 0xfac8;
                walls[18].collisionPattern = 0x0d00;
                walls[19].collisionPattern = 0x0007;
                walls[20].collisionPattern = 0x00b0;
                walls[21].collisionPattern = 0xe000;
                walls[22].collisionPattern = 0;
                walls[23].collisionPattern = 0;

                walls[ 0].collisionPatternPt1 = 0x5d5d;
                walls[ 0].collisionPatternPt2 = 0x0e0c;
                walls[ 1].collisionPatternPt1 = 0x0704;
                walls[ 1].collisionPatternPt2 = 0x010d;
                walls[ 2].collisionPatternPt1 = 0x030b;
                walls[ 2].collisionPatternPt2 = 0x5757;
                walls[ 3].collisionPatternPt1 = 0xbaba;
                walls[ 3].collisionPatternPt2 = 0x3070;
                walls[ 4].collisionPatternPt1 = 0x20e0;
                walls[ 4].collisionPatternPt2 = 0xb080;
                walls[ 5].collisionPatternPt1 = 0xd0c0;
                walls[ 5].collisionPatternPt2 = 0xeaea;

                // radius corners

                walls[ 0].cornerCenter1    = new Vector2f(-18.5f, 100 + 8);
                walls[ 0].cornerRadius1    = rc_top;
                walls[ 0].cornerCenter2    = new Vector2f( -179.5f, 100 + 18);
                walls[ 0].cornerRadius2    = rc_corner;

                walls[ 1].cornerCenter1    = new Vector2f( -200 - 18,  79.5f);
                walls[ 1].cornerRadius1    = rc_corner;
                walls[ 1].cornerCenter2    = new Vector2f( -200 - 18, -79.5f);
                walls[ 1].cornerRadius2    = rc_corner;

                walls[ 2].cornerCenter1    = new Vector2f( -179.5f, -100 - 18);
                walls[ 2].cornerRadius1    = rc_corner;
                walls[ 2].cornerCenter2    = new Vector2f( -18.5f, -100 - 8);
                walls[ 2].cornerRadius2    = rc_top;

                walls[ 3].cornerCenter1    = new Vector2f( 18.5f, -100 - 8);
                walls[ 3].cornerRadius1    = rc_top;
                walls[ 3].cornerCenter2    = new Vector2f( 179.5f, -100 - 18);
                walls[ 3].cornerRadius2    = rc_corner;

                walls[ 4].cornerCenter1    = new Vector2f( 200 + 18, -79.5f);
                walls[ 4].cornerRadius1    = rc_corner;
                walls[ 4].cornerCenter2    = new Vector2f( 200 + 18, 79.5f);
                walls[ 4].cornerRadius2    = rc_corner;

                walls[ 5].cornerCenter1    = new Vector2f( 179.5f, 100 + 18);
                walls[ 5].cornerRadius1    = rc_corner;
                walls[ 5].cornerCenter2    = new Vector2f( 18.5f, 100 + 8);
                walls[ 5].cornerRadius2    = rc_top;

                for( int i = 6; i < numTotalWalls; i++) {
                    walls[i].collisionPatternPt1  = 0;
                    walls[i].collisionPatternPt2  = 0;
                    walls[i].cornerRadius1    = walls[i].cornerRadius2 = 0.0f;
                    walls[i].cornerCenter2 = walls[i].cornerCenter1    = new Vector2f();
                }

                int i;
                for( i = 0; i< numTotalWalls; i++ ) {
                    // x vertex coordinates - shift only beyond head/kitchen string
                    if(walls[i].Pt1.x < -100)
                        walls[i].Pt1.x -= dx;
                    else if(walls[i].Pt1.x > 100)
                        walls[i].Pt1.x += dx;
                    if(walls[i].Pt1.y < 0)
                        walls[i].Pt1.y -= dy;
                    else
                        walls[i].Pt1.y += dy;
                    
                    // x corner center coordinates - shift only beyond head/kitchen string
                    if(walls[i].cornerCenter1.x < -100)
                        walls[i].cornerCenter1.x -= dx;
                    else if(walls[i].cornerCenter1.x > 100)
                        walls[i].cornerCenter1.x += dx;
                    if(walls[i].cornerCenter1.y < 0)
                        walls[i].cornerCenter1.y -= dy;
                    else
                    if(walls[i].cornerCenter1.y > 0)
                        walls[i].cornerCenter1.y += dy;
                    
                    // second vertex coordinates - shift only beyond head/kitchen string
                    if(walls[i].Pt2.x < -100)
                        walls[i].Pt2.x -= dx;
                    else if(walls[i].Pt2.x > 100)
                        walls[i].Pt2.x += dx;
                    if(walls[i].Pt2.y < 0)
                        walls[i].Pt2.y -= dy;
                    else
                        walls[i].Pt2.y += dy;
                    
                    // second center coordinates - shift only beyond head/kitchen string
                    if(walls[i].cornerCenter2.x < -100)
                        walls[i].cornerCenter2.x -= dx;
                    else if(walls[i].cornerCenter2.x > 100)
                        walls[i].cornerCenter2.x += dx;
                    if(walls[i].cornerCenter2.y < 0)
                        walls[i].cornerCenter2.y -= dy;
                    else
                    if (walls[i].cornerCenter2.y > 0)
                      walls[i].cornerCenter2.y += dy;
                }

                // middle pocket
                pockets[0] = new Vector2f(   0.0f, 112.7f);
                // left pockets
                pockets[1] = new Vector2f(-206.5f, 106.5f);
                pockets[2] = new Vector2f(-206.5f,-106.5f);
                // bottom middle and right pockets
                pockets[3] = new Vector2f(   0.0f,-112.7f);
                pockets[4] = new Vector2f( 206.5f,-106.5f);
                pockets[5] = new Vector2f( 206.5f, 106.5f);

                // for table scale
                for( i = 0; i < 6; i++ ) {
                    if(pockets[i].x < -100)
                        pockets[i].x -= dx;
                    else if(pockets[i].x > 100)
                        pockets[i].x += dx;
                    if(pockets[i].y < 0)
                        pockets[i].y -= dy;
                    else
                        pockets[i].y += dy;
                    // normalize pocket pos
                    Vector2f vtmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
                    pointerTiltAxis[i] = new Vector2f();
                    vtmp.UnitNormal(pointerTiltAxis[i] );
                    vector2fFactory.Release(1);
                }

                // table center is 0,0
                fallOffPocketDist2 = (10.5f);
                fallOffPocketDist2 *= fallOffPocketDist2;

                for( i = 0; i < numTotalWalls; i++ ) {
                            // compute UnitNormal
                    walls[i].uNormal = (walls[i].Pt2.sub(walls[i].Pt1)).UnitNormal();

                }

                footSpot.x = 100 + (dx/2.0f);

                headSpot.x = -footSpot.x - 5;

                tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
                
                cushionMesh = PoolRegularRoundedCushionGeometry.CreateMesh(dx, dy);
                railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
                cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
                
            }

    @Override
    void ChangeTableSize(int ballsCount) {
        if(tableShape == GameSelection.PoolTableShapes.Hexagonal || tableShape == GameSelection.PoolTableShapes.Round)
            return; // those do not change size ... ever

        switch(ballsCount) {
            case 7: tableShape = GameSelection.PoolTableShapes.Regular; break;
            case 8: tableShape = GameSelection.PoolTableShapes.Regular8; break;
            case 9: tableShape = GameSelection.PoolTableShapes.Regular9; break;
        }
        GameSelection.tableShape = tableShape;

            tableScale = ballsCount/7.5f;
     
        dMrkrScale = 40.0f*tableScale;

        
        InitializeWalls();
        InitializeTableMarkers();

        UninitVBOs();
        InitVBOs();
        ArrangeForOpeningShot();

        
    }

    @Override
    public void InitializeWalls() {
        if(tableShape == GameSelection.PoolTableShapes.Hexagonal) {
            // Hexagonal table
            if(useRoundedCushions) {
                InitializeCurvedHexWalls();
            } else {
                InitializeHexWalls();
            }

        } else if(tableShape == GameSelection.PoolTableShapes.Round) {
            // Round table
            InitializeRoundWalls(useRoundedCushions);

        } else {
            // Rectangular table, stretched by the table scale
            float dx = 0f, dy = 0f;
            if(tableScale != 1.0f) {
                dx = (tableScale - 1.0f) * 200.0f;
                dy = dx / 2.0f;
            }

            if(!useRoundedCushions) {
                // Cushion segments
                walls[ 0].Pt1=new Vector2f(-  12.3f,+100.0f);
                walls[ 0].Pt2=new Vector2f(-184.934f,+100.0f);
                walls[ 1].Pt1=new Vector2f(-200.0f,  + 84.934f);
                walls[ 1].Pt2=new Vector2f(-200.0f,  - 84.934f);
                walls[ 2].Pt1=new Vector2f(-184.934f,-100.0f);
                walls[ 2].Pt2=new Vector2f(-  12.3f,-100.0f);
                walls[ 3].Pt1=new Vector2f(+  12.3f,-100.0f);
                walls[ 3].Pt2=new Vector2f(+184.934f,-100.0f);
                walls[ 4].Pt1=new Vector2f(+200.0f,  - 84.934f);
                walls[ 4].Pt2=new Vector2f(+200.0f,  + 84.934f);
                walls[ 5].Pt1=new Vector2f(+184.934f,+100.0f);
                walls[ 5].Pt2=new Vector2f(+  12.3f,+100.0f);

                // Pocket corner points
                float cc50_x=  0, cc50_y= 146.244f;
                float cc13_x=206.182f, cc13_y=117.156f;
                float cc25_x=217.006f, cc25_y=106.245f;

                walls[ 6].Pt1=new Vector2f(cc50_x,cc50_y);
                walls[ 6].Pt2=new Vector2f(walls[ 0].Pt1);
                walls[ 7].Pt1=new Vector2f(walls[ 0].Pt2);
                walls[ 7].Pt2=new Vector2f(-cc13_x,cc13_y);
                walls[ 8].Pt1=new Vector2f(-cc25_x,cc25_y);
                walls[ 8].Pt2=new Vector2f(walls[ 1].Pt1);
                walls[ 9].Pt1=new Vector2f(walls[ 1].Pt2);
                walls[ 9].Pt2=new Vector2f(-cc25_x,-cc25_y);
                walls[10].Pt1=new Vector2f(-cc13_x,-cc13_y);
                walls[10].Pt2=new Vector2f(walls[ 2].Pt1);
                walls[11].Pt1=new Vector2f(walls[ 2].Pt2);
                walls[11].Pt2=new Vector2f(cc50_x,-cc50_y);
                walls[12].Pt1=new Vector2f(cc50_x,-cc50_y);
                walls[12].Pt2=new Vector2f(walls[ 3].Pt1);
                walls[13].Pt1=new Vector2f(walls[ 3].Pt2);
                walls[13].Pt2=new Vector2f( cc13_x,-cc13_y);
                walls[14].Pt1=new Vector2f(cc25_x,-cc25_y);
                walls[14].Pt2=new Vector2f(walls[ 4].Pt1);
                walls[15].Pt1=new Vector2f(walls[ 4].Pt2);
                walls[15].Pt2=new Vector2f( cc25_x, cc25_y);
                walls[16].Pt1=new Vector2f( cc13_x, cc13_y);
                walls[16].Pt2=new Vector2f(walls[ 5].Pt1);
                walls[17].Pt1=new Vector2f(walls[ 5].Pt2);
                walls[17].Pt2=new Vector2f(cc50_x,  cc50_y);

                walls[18].Pt1=new Vector2f(-cc13_x,cc13_y);
                walls[18].Pt2=new Vector2f(-cc25_x,cc25_y);

                walls[19].Pt1=new Vector2f(-cc25_x,-cc25_y);
                walls[19].Pt2=new Vector2f(-cc13_x,-cc13_y);

                walls[20].Pt1=new Vector2f( cc13_x,-cc13_y);
                walls[20].Pt2=new Vector2f( cc25_x,-cc25_y);

                walls[21].Pt1=new Vector2f( cc25_x,cc25_y);
                walls[21].Pt2=new Vector2f( cc13_x,cc13_y);

                walls[22].Pt1=new Vector2f();
                walls[22].Pt2=new Vector2f();
                walls[23].Pt1=new Vector2f();
                walls[23].Pt2=new Vector2f();


                // Define collision masks
                walls[ 0].collisionPattern = 0x4C4C;
                walls[ 1].collisionPattern = 0x0505;
                walls[ 2].collisionPattern = 0x1313;
                walls[ 3].collisionPattern = 0x3232;
                walls[ 4].collisionPattern = 0xA0A0;
                walls[ 5].collisionPattern = 0xC8C8;

                walls[ 6].collisionPattern = 0x5F4C;
                walls[ 7].collisionPattern = 0x0E0C;
                walls[ 8].collisionPattern = 0x0704;
                walls[ 9].collisionPattern = 0x010D;
                walls[10].collisionPattern = 0x030B;
                walls[11].collisionPattern = 0x135F;
                walls[12].collisionPattern = 0x32FA;
                walls[13].collisionPattern = 0x3070;
                walls[14].collisionPattern = 0x20E0;
                walls[15].collisionPattern = 0xB080;
                walls[16].collisionPattern = 0xD0C0;
                walls[17].collisionPattern = 0xFAC8;

                walls[18].collisionPattern = 0x0D00;
                walls[19].collisionPattern = 0x0007;
                walls[20].collisionPattern = 0x00B0;
                walls[21].collisionPattern = 0xE000;

                walls[22].collisionPattern = 0;
                walls[23].collisionPattern = 0;


                walls[ 0].collisionPatternPt1 = 0x5D5D;
                walls[ 0].collisionPatternPt2 = 0x0E0C;
                walls[ 1].collisionPatternPt1 = 0x0704;
                walls[ 1].collisionPatternPt2 = 0x010D;
                walls[ 2].collisionPatternPt1 = 0x030B;
                walls[ 2].collisionPatternPt2 = 0x5757;

                walls[ 3].collisionPatternPt1 = 0xBABA;
                walls[ 3].collisionPatternPt2 = 0x3070;

                walls[ 4].collisionPatternPt1 = 0x20E0;
                walls[ 4].collisionPatternPt2 = 0xB080;

                walls[ 5].collisionPatternPt1 = 0xD0C0;
                walls[ 5].collisionPatternPt2 = 0xEAEA;


                // Corner centers at the wall end points, no corner radius
                for (int i = 0; i < 6; i++) {
                    walls[i].cornerCenter1 = walls[i].Pt1.Clone();
                    walls[i].cornerCenter2 = walls[i].Pt2.Clone();

                    walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0;
                }
                for (int i = 6; i < numTotalWalls; i++) {
                    walls[i].collisionPatternPt2 = walls[i].collisionPatternPt1 = 0;

                    walls[i].cornerCenter2 = walls[i].cornerCenter1 = new Vector2f();
                    walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0;
                }

                // Stretch walls for larger tables
                for (int i = 0; i < numTotalWalls; i++) {
                    if (walls[i].Pt1.x < -100) walls[i].Pt1.x -= dx;
                    else if (walls[i].Pt1.x > +100) walls[i].Pt1.x += dx;

                    if (walls[i].Pt1.y < 0) walls[i].Pt1.y -= dy;
                    else walls[i].Pt1.y += dy;

                    if (walls[i].cornerCenter1.x < -100) walls[i].cornerCenter1.x -= dx;
                    else if (walls[i].cornerCenter1.x > +100) walls[i].cornerCenter1.x += dx;

                    if (walls[i].cornerCenter1.y < 0) walls[i].cornerCenter1.y -= dy;
                    else if (walls[i].cornerCenter1.y > 0) walls[i].cornerCenter1.y += dy;

                    if (walls[i].Pt2.x < -100) walls[i].Pt2.x -= dx;
                    else if (walls[i].Pt2.x > +100) walls[i].Pt2.x += dx;

                    if (walls[i].Pt2.y < 0) walls[i].Pt2.y -= dy;
                    else walls[i].Pt2.y += dy;

                    if (walls[i].cornerCenter2.x < -100) walls[i].cornerCenter2.x -= dx;
                    else if (walls[i].cornerCenter2.x > +100) walls[i].cornerCenter2.x += dx;

                    if (walls[i].cornerCenter2.y < 0) walls[i].cornerCenter2.y -= dy;
                    else if (walls[i].cornerCenter2.y > 0) walls[i].cornerCenter2.y += dy;
                }

                float newpockey = 112.7f;
                pockets[ 0] = new Vector2f(    0,+ newpockey);
                pockets[ 1] = new Vector2f(-206.5f, 106.5f);
                pockets[ 2] = new Vector2f(-206.5f,-106.5f);
                pockets[ 3] = new Vector2f(    0,- newpockey);
                pockets[ 4] = new Vector2f(+206.5f,-106.5f);
                pockets[ 5] = new Vector2f(+206.5f, 106.5f);


                for (int i = 0; i < 6; i++) {
                    // Shift pockets outward for larger tables
                    if (pockets[i].x < -100) pockets[i].x -= dx;
                    else if (pockets[i].x > +100) pockets[i].x += dx;

                    if (pockets[i].y < 0) pockets[i].y -= dy;
                    else pockets[i].y += dy;


                    // Find the pointer tilt axis for each pocket
                    Vector2f tmp = vector2fFactory.FetchInit(
                            pockets[i].x,
                            pockets[i].y);
                    pointerTiltAxis[i] = new Vector2f();
                    tmp.UnitNormal(pointerTiltAxis[i]);
                    vector2fFactory.Release(1);
                }


                fallOffPocketDist2 = 10.5f;
                fallOffPocketDist2 *= fallOffPocketDist2;

                for (int i = 0; i < numTotalWalls; i++) {
                    // Find normals
                    walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
                }


                footSpot.x = 100f + dx / 2.0f;
                headSpot.x = -footSpot.x - 5.0f;


                // Create table meshes
                tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
                cushionMesh = PoolRegularSharpCushionGeometry.CreateMesh(dx, dy);
                railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
                cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
            } else {
                InitializeCurvedWalls();
            }
        }
    }


    // Drawing the table spot markers
    //------------------------------------------------------------------

    @Override
    protected void InitializeTableMarkers() {
        final float space = 2.0f;
        float[] verts = {
                0, 0, 0,
                0, 0, -1,
                -1, 0, -1,
                -1, 0, 0,
                -1, 0, 1,
                0, 0, 1,
                -0.3f, 0, -3f,
                -0.3f, 0, 3f,
                0.3f, 0, 3f,
                0.3f, 0, -3f,

                headSpot.x - space, 4, headSpot.y - space,
                headSpot.x - space, 4, headSpot.y + space,
                headSpot.x + space, 4, headSpot.y + space,
                headSpot.x + space, 4, headSpot.y - space,

                footSpot.x - space, 4, footSpot.y - space,
                footSpot.x - space, 4, footSpot.y + space,
                footSpot.x + space, 4, footSpot.y + space,
                footSpot.x + space, 4, footSpot.y - space,
        };
        float[] uvs = {
                0, 0.5f,
                0, 0,
                1, 0,
                1, 0.5f,
                1, 0,
                0, 0,
                0, 0.95f,
                1, 0.95f,
                1, 0.55f,
                0, 0.55f,

                0.77441406f, 0.6464844f,
                0.8154297f, 0.6464844f,
                0.8154297f, 0.7285156f,
                0.77441406f, 0.7285156f,

                0.6455078f, 0.6464844f,
                0.68652344f, 0.6464844f,
                0.68652344f, 0.7285156f,
                0.6455078f, 0.7285156f,
        };

        tableMarkers = Mesh.Construct(verts, null, uvs, null, null);
    }


    protected boolean CanShowTableMarkers() {
        return Settings.tableSpots;
    }


    protected void RenderTableMarkers() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 10, 4);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 14, 4);
    }



    // Saving and loading game specific information
    //-----------------------------------------------------------------


    @Override
    protected void SaveGameExtra(ByteBuffer bb) {
        bb.putInt(nextBall);
        bb.putInt(tableOpen);

        bb.putInt(calledBall);
        bb.putInt(calledPocket);

        bb.putInt(breakingShot ? 1 : 0);

        byte[] rackBytes = rackConfig.getBytes();
        bb.putInt(rackBytes.length);
        bb.put(rackBytes);
    }


    @Override
    protected void LoadGameExtra(ByteBuffer bb)
            throws Exception {
        try {
            nextBall = bb.getInt();
            tableOpen = bb.getInt();

            calledBall = bb.getInt();
            calledPocket = bb.getInt();

            breakingShot = bb.getInt() == 1;

            int rackConfigLen = bb.getInt();
            if(rackConfigLen > 0 && rackConfigLen < 30) {
                byte[] bytes  = new byte[rackConfigLen];
                char[] chars = new char[rackConfigLen];
                bb.get(bytes, 0, rackConfigLen);
                for (int i = 0; i < rackConfigLen; i++) {
                    chars[i] = (char)bytes[i];
                }
                rackConfig = String.copyValueOf(chars);
            }

        } catch(Exception e) {
            throw new Exception();
        }
    }


    // ...default game specific info
    @Override
    protected boolean CanShowActionButton() {
        if(!selfPlayer)
            return false;

        // ...pushout call
        if(canCallPushOut && calledBall != -2)
            return true;

        if(canForceOpponentToShoot)
            return true;

        return false;
    }

    // The called ball (-2 for a push-out) in the high half, the called pocket in the low half.
    @Override
    int GetCalledObjects() {
        return (calledBall << 16) | (calledPocket & 0xffff);
    }

    @Override
    void SetCalledObjects(int calledObjects) {
        calledBall = calledObjects >> 16;
        calledPocket = (short) calledObjects;
    }
} // class
