package omis.snooker.pool3d;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Message;
import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/**
 * Eight-ball board: racks fifteen balls behind the foot spot, keeps the rack as a letter string
 * that can be replayed, and cycles table, ball and cue skins.
 */
public class PoolRegular8Ball extends GameBoard
{
    private static int[] $SWITCH_TABLE$com$kb$pool3d$GameBoard$GameState;
    private static int[] $SWITCH_TABLE$com$kb$pool3d$Settings$Settings$BallTexture;
    private static int[] $SWITCH_TABLE$com$kb$pool3d$Settings$Settings$CueTexture;

    int nextLegalBall, tableOpen;
    
    Vector2f headSpot, footSpot;

    float           tableScale;

    boolean breakingShot;

    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;
	
    /**
     * Float.MIN_VALUE marks that no camera pitch is saved. HandleShootKeyCode restores the saved
     * pitch once and then sets the marker again.
     */
    protected float oldCameraPitch = Float.MIN_VALUE;

    protected int calledPocket, calledBall;
    protected boolean canCallPushOut, confirming, canForceOpponentToShoot;

    /**
     * playerID is ignored, so both players get the same optimum view.
     */
    @Override
    void initOptimumView(int playerID)
    {
        float yR = 90.0f;
        optimumView.rotX = 30.0f;
        optimumView.rotY = yR;
        optimumView.eyeZ = 510.0f;
        optimumViewInitialized = true;
    }

    @Override
    protected void HideTableColorPicker() 
    {
        // Any exception while sending the hide-picker request (what = 32) is swallowed, so a UI
        // failure never reaches the game.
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
        // A colour whose RGB part is zero is ignored, whatever its alpha. For example, 0x2E7D32
        // gives r = 46/255 ≈ 0.18, g = 125/255 ≈ 0.49 and b = 50/255 ≈ 0.20.
        if((color & 0xFFFFFF) != 0 )
        {
        	curClothColor[0] = ((((int)color>>16) & 0xFF)/255.0f); //r
            curClothColor[1] = ((((int)color>>8) & 0xFF)/255.0f);//g
            curClothColor[2] = (((int)color & 0xFF)/255.0f);//b
            curClothColor[3] = 1.0f;
        	Settings.poolTableColor = color;
        }
	}
    
    @Override
    void RotateTableColors() 
    {
        // ask the UI to show the table color picker
    	Message msg = Message.obtain();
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
    	// Borders cycle 0 to 3, and any out-of-range stored value wraps to 0. The mapping must
    	// stay in step with InitializeBoardDetails.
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
        // Every key not listed below is still reported as handled, so the caller never falls back
        // on it.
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
					// Entering spin mode keeps the current camera. Every other branch restores the
					// saved pitch below.
					displayMode = DisplayMode.CUESPIN;
					toResetViewMode = false;
				}
				break;

			case KeyEvent.KEYCODE_PERIOD:
				// switch to normal mode and start the stroke sequence
				if (bStroke)
				{
					displayMode = DisplayMode.NORMAL;
					autoPlayPointCount = 0;
					dpadState = DPADState.eUnknown;
					nPickedCoin = GetStrikerIndex();
					SetState(GameState.eBeginStroke);
				}
				else
				{
					// Without a stroke in progress the key is left to the caller.
					keyHandled = false;
				}
				break;

			default:
				keyHandled = true;
				break;
        }

        if (toResetViewMode)
        {
        	if (oldCameraPitch != Float.MIN_VALUE)
        	{
                // The camera distance is 440 in landscape and 390 in portrait, both scaled by
                // tableScale.
                renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, trajStartPos.x, camY1, trajStartPos.y, ((isLandscape ? 440f : 390f) * tableScale), oldCameraPitch, renderer.fCameraRotY);
                oldCameraPitch = Float.MIN_VALUE;
        	}
        }

        return keyHandled;
    }

    @Override
    boolean InitializeBoardDetails()
    {
        // These border resources must match the ones in RotateTableBorders for the same
        // poolTableBorder value.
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

        borderTexResID2 = R.drawable.dmarker_mm;
        
        return true;
    }

    @Override
    protected int GetStrikerIndex()
    {
        return cueBallIdx;
    }
    
    protected int cueBallIdx;

    @Override
    public void ArrangeForOpeningShot()
    {
        bOpeningShot = true;
        breakingShot = true;
        float xc = footSpot.x;
        // Triangle packing: neighbouring balls in a row sit 2*yincr apart, and rows are
        // sqrt(3)*yincr apart, so every ball touches the ones next to it.
        float yincr = (PoolBall.radius + coinGap);
        float xincr = Utils.sqrtf(3.0f) * yincr;
        List<Integer> ls = new ArrayList<Integer>();
        // base1 falls in 1..6 (a solid) and base2 in 9..14 (a stripe). Both go in the back
        // corners, and the 8 sits in the centre.
        int base1 = (int)(Math.random() * 6) + 1; //solid
        int base2 = (int)(Math.random() * 6) + 9; //stripe
        // The loop below fills 12 rack slots from ls, so ls must hold at least 12 balls, which
        // needs MAXCOINS of at least 16. Index 0 is never racked.
        for(int i = 1; i < MAXCOINS; i++)
        {
            if(i != base1 && i != base2 && i != 8)
                ls.add(new Integer(i));
        }
        aCoins[cueBallIdx].pos.x = headSpot.x;
        aCoins[cueBallIdx].pos.y = 0.0f;
        aCoins[base1].pos.x = aCoins[base2].pos.x = 4 * xincr + xc;
        aCoins[base1].pos.y = 4 * yincr;
        aCoins[base2].pos.y = -aCoins[base1].pos.y;
        aCoins[8].pos.x = 2 * xincr + xc;
        aCoins[8].pos.y = 0.0f;
        // Each rack slot k (0..14) stores 'A' + ball number; for example, the 8 ball is 'A' + 8 =
        // 'I'. Row i has i+1 slots, so slot 4 is the centre of row 2 and slots 10 and 14 are the
        // ends of row 4.
        char[] tmpRackConfig = new char[15];
        final char ACHAR = 'A';
        tmpRackConfig[4] = ('A' + 8); //Add 8 Ball
        tmpRackConfig[10] = (char)(ACHAR + base2); //Add Stripe
        tmpRackConfig[14] = (char)(ACHAR + base1); //Add Solid
        int k = -1;
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j <= i; j++)
            {
                k++;
                // Skip the slots already given to the 8, the stripe and the solid. k is still
                // advanced, so the letters stay aligned with the slots.
                if(i == 2 && j == 1)
                    continue;
                if(i == 4 && (j == 0 || j == 4))
                    continue;
                int idx = (int)(Math.random() * ls.size());
                if(idx == ls.size())
                    idx--;
                int a = ls.remove(idx).intValue();
                tmpRackConfig[k] = (char)(ACHAR + a);
                // y = (2j - i)*yincr centres each row on the table axis; row 4 runs from -4*yincr
                // to +4*yincr.
                aCoins[a].SetPos(i * xincr + xc, (j * 2 - i) * yincr);
            }
        }
        rackConfig = String.copyValueOf(tmpRackConfig);
        MatrixF tmpM1 = matrixFFactory.Fetch();
        Matrix.setIdentityM(tmpM1.f, 0);
        // Every ball starts with the same orientation: 135 degrees about z, then 90 degrees about
        // y.
        Matrix.rotateM(tmpM1.f, 0, 135, 0, 0, 1);
        Matrix.rotateM(tmpM1.f, 0, 90, 0, 1, 0);
        for(int i = 0; i < MAXCOINS; i++)
        {
            aCoins[i].ClearVel();
            aCoins[i].angVel.clear();
            aCoins[i].SetActive(Coin.Status.Active);
            aCoins[i].curBaseY = aCoins[i].boardBaseY;
            System.arraycopy(tmpM1.f, 0, aCoins[i].curRotMatrix, 0, 16);
        }
        // This returns the one matrix fetched above.
        matrixFFactory.Release(1);
    }

    @Override
    void SyncRackConfig(String syncRackConfig)
    {
        // paste rack
        if (syncRackConfig != null && syncRackConfig.length() >= 15 && syncRackConfig.matches("[A-Z]*"))
        {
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
        // case numbers follow the declaration order of GameState
        switch ($SWITCH_TABLE$com$kb$pool3d$GameBoard$GameState()[eState.ordinal()])
        {
			default:
				ClearActionMsg();
				break;
				
			case 5:
				// Prompts are shown only to human players, and only when prompts are not hidden.
				if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg(_S(R.string.shoot_stkr), 0, true);
				}
				break;
				
			case 4:
				if (!Settings.hidePrompts && !arrPlayers[nCurPlayer].bComputer)
				{
					SetStatusMsg(_S(R.string.place_cue), 0, true);
				}
				
		}

        // update state
        PreviousState = this.State;
        this.State = eState;

        // show/hide shoot button
        ShowHideShootBtn();
    }

    void CalculateCollisionCoefs()
    {
        // In network play e is fixed at 0.92, whatever the local restitution setting.
        e = (networkPlay) ? 0.92f : Settings.restitution;

        // collision constants
        float m1 = PoolBall.cuemass, m2 = PoolBall.mass;

        // ball-ball
        sccoll[0] = (float) ((m1 -  e * m2) / (m1 + m2));
        sccoll[1] = (float) ((e + 1) * m2   / (m1 + m2));
        sccoll[2] = (float) ((e + 1) * m1   / (m1 + m2));
        sccoll[3] = (float) ((m2 -  e * m1) / (m1 + m2));

        // reverse ball-ball
        revsccoll[0] = (float) ((e * m1 - m2) / ((e + 1) * m1));
        revsccoll[1] = (float) ((m1 + m2) / ((e + 1) * m1));

        // The masses are swapped for an object ball hitting the cue ball.
        m1 = PoolBall.mass;
        m2 = PoolBall.cuemass;
        // ball-ball
        cscoll[0] = (float) ((m1 -  e * m2) / (m1 + m2));
        cscoll[1] = (float) ((e + 1) * m2   / (m1 + m2));
        cscoll[2] = (float) ((e + 1) * m1   / (m1 + m2));
        cscoll[3] = (float) ((m2 -  e * m1) / (m1 + m2));

        // reverse ball-ball
        revcscoll[0] = (float) ((e * m1 - m2) / ((e + 1) * m1));
        revcscoll[1] = (float) ((m1 + m2) / ((e + 1) * m1));

        // With equal masses the terms reduce to (1-e)/2 and (1+e)/2. For e = 0.92 these are 0.04
        // and 0.96, and the reverse terms are about -0.042 and 1.042.
        cccoll[0] = cccoll[3] = 0.5f * (1.0f - e);
        cccoll[1] = cccoll[2] = 0.5f * (e + 1.0f);

        // reverse ball-ball
        revcccoll[0] = (e - 1.0f) / (1.0f + e);
        revcccoll[1] = (float) 2.0f / (1.0f + e);
	}

    float[]         curClothColor;

    @Override
    boolean CreateCoinTextures()
    {
        // Existing ball textures are freed first, so a skin rotation does not leave the old one
        // loaded.
        CleanupCoinTextures();
        int texResID;
        // case numbers follow the declaration order of BallTexture
        switch($SWITCH_TABLE$com$kb$pool3d$Settings$Settings$BallTexture()[Settings.ePoolBallTexture.ordinal()])
        {
            case 2: texResID = R.drawable.poolballs3; break;
            case 3: texResID = R.drawable.poolballs4; break;
            case 4: texResID = R.drawable.poolballs5; break;
            case 5: texResID = R.drawable.poolballs6; break;
            case 6: texResID = R.drawable.poolballs7; break;
            case 7: texResID = R.drawable.poolballs8; break;
            case 8: texResID = R.drawable.poolballs9; break;
            case 9: texResID = R.drawable.poolballs10; break;
            case 10: texResID = R.drawable.poolballs11; break;
            case 11: texResID = R.drawable.poolballs12; break;
            case 12: texResID = R.drawable.poolballs13; break;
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
        switch ($SWITCH_TABLE$com$kb$pool3d$Settings$Settings$BallTexture()[Settings.ePoolBallTexture.ordinal()])
        {
            case 2: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy4; 
            	break;
            	
            case 3: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy5; 
            	break;
            	
            case 4: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy6; 
            	break;
            	
            case 5: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy7; 
            	break;

            case 6: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy8; 
        	break;

            case 7: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy9; 
            	break;
            	
            case 8: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy10;
            	break;
            	
            case 9: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy11; 
            	break;
            	
            case 10: 
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy12; 
            	break;
            	
            case 11:
            	Settings.ePoolBallTexture = Settings.BallTexture.Fancy13; 
            	break;
            	
            case 12:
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
        // case numbers follow the declaration order of CueTexture
        switch ($SWITCH_TABLE$com$kb$pool3d$Settings$Settings$CueTexture()[Settings.eCueTexture.ordinal()])
        {
            case 1: 
            	Settings.eCueTexture = Settings.CueTexture.Cue02; 
            	break;
            	
            case 2: 
            	Settings.eCueTexture = Settings.CueTexture.Cue03; 
            	break;
            	
            case 3: 
            	Settings.eCueTexture = Settings.CueTexture.Cue04; 
            	break;
            	
            case 4: 
            	Settings.eCueTexture = Settings.CueTexture.Cue05; 
            	break;
            	
            case 5: 
            	Settings.eCueTexture = Settings.CueTexture.Cue06;
            	break;
            	
            case 6: 
            	Settings.eCueTexture = Settings.CueTexture.Cue07; 
            	break;
            	
            case 7: 
            	Settings.eCueTexture = Settings.CueTexture.Cue08; 
            	break;
            	
            case 8: 
            	Settings.eCueTexture = Settings.CueTexture.Cue09; 
            	break;
            	
            case 9: 
            	Settings.eCueTexture = Settings.CueTexture.Cue10;
            	break;
            	
            case 10: 
            	Settings.eCueTexture = Settings.CueTexture.Cue11; 
            	break;
            	
            case 11: 
            	Settings.eCueTexture = Settings.CueTexture.Cue12; 
            	break;
            	
            case 12:
            	Settings.eCueTexture = Settings.CueTexture.Cue13; 
            	break;
            	
            case 13:
            	Settings.eCueTexture = Settings.CueTexture.Cue14; 
            	break;

            case 14:
            	Settings.eCueTexture = Settings.CueTexture.Cue15; 
            	break;

            case 15:
            	Settings.eCueTexture = Settings.CueTexture.Cue01;        	
            default: 
            	Settings.eCueTexture = Settings.CueTexture.Cue01; 
            	break;
        }
        ApplyBoardSkin();
    }

    @Override
    protected boolean CreateBoardTextures()
    {
        curClothColor[0] = (((Settings.poolTableColor>>16) & 0xFF)/255.0f); //r
        curClothColor[1] = (((Settings.poolTableColor>>8) & 0xFF)/255.0f);//g
        curClothColor[2] = ((Settings.poolTableColor&0xFF)/255.0f);//b
        curClothColor[3] = 1.0f;
        // create board colors
        if (boardTexResID == 0 || Texture2D.CreateTexture(gl, context, boardTexResID, textureIDs, 0))
        {
            // create cue textures from single big bitmap
            int cueTexResID = R.drawable.cue01;
            switch($SWITCH_TABLE$com$kb$pool3d$Settings$Settings$CueTexture()[Settings.eCueTexture.ordinal()])
            {
            	case 2: cueTexResID = R.drawable.cue02; break;
            	case 3: cueTexResID = R.drawable.cue03; break;
            	case 4: cueTexResID = R.drawable.cue04; break;
            	case 5: cueTexResID = R.drawable.cue05; break;
            	case 6: cueTexResID = R.drawable.cue06; break;
            	case 7: cueTexResID = R.drawable.cue07; break;
            	case 8: cueTexResID = R.drawable.cue08; break;
            	case 9: cueTexResID = R.drawable.cue09; break;
            	case 10: cueTexResID = R.drawable.cue10; break;
            	case 11: cueTexResID = R.drawable.cue11; break;
            	case 12: cueTexResID = R.drawable.cue12; break;
            	case 13: cueTexResID = R.drawable.cue13; break;
            	case 14: cueTexResID = R.drawable.cue14; break;
            	case 15: cueTexResID = R.drawable.cue15; break;
            	default: cueTexResID = R.drawable.cue01;
            }
            // The cue bitmap goes into textureIDs slot 0, the board texture created just above, so
            // the board texture must exist first.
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
        // VBO slots 0 to 3 hold table, cushion, rail and cue. Nothing is built when VBOs are
        // unsupported or switched off.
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
        PoolBall.UninitVBOs(gl11);
        super.UninitVBOs();
    }

    @Override
    void ReinitCoinVBOs()
    {
        // Ball buffers are always released first, so switching VBOs off also frees them.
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
        nNumBreakShots = 1;
        nReposCnt = 0;
        nReposIdx = -1;
        ballInHand = 1;
        tableOpen = 0;
        // 0xfffe has bits 1 to 15 set and bit 0 clear.
        nextLegalBall = 0xfffe;
        
        boolean ret;
        // rackConfig is saved because ArrangeForOpeningShot replaces it with a fresh random rack.
        // In network play with a virtual board, the saved rack is pasted back.
        String tmpRack = rackConfig;
        ArrangeForOpeningShot();
        if(networkPlay && gsvrClient != null && gsvrClient.virtualBoard != null)
        {
            SyncRackConfig(tmpRack);
        }

        Team teamA = arrTeams[0], teamB = arrTeams[1];
        teamB.nTotalPoints = 0;
        teamA.nTotalPoints = 0;

        canCallPushOut = false;
        canForceOpponentToShoot = false;
        confirming = false;
        calledPocket = -1;
        calledBall = -1;
        breakingShot = true;
        ret = super.ResetGame(bClearPoints, switchPlayers);

        return ret;
    }
}
