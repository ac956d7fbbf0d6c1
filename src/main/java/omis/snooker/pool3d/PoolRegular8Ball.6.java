package omis.snooker.pool3d;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;
import java.nio.FloatBuffer;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard {
	// Game state variables
	protected int cueBallIdx;

	// Coin drawing
	float[] curClothColor;	// current cloth color

	@Override
	void Render3DOverlays(long ticks) {
		// During a shot, only the ball the cue ball will hit is drawn, and only when there is one.
		if(State == GameState.eShootStriker && bStroke && nStrokeCollCoin >= 0)
			DrawCoins(true);

	}

	protected float CheckActualTrajectory(Vector2f startVector, int ballIdx, Vector2f targetPos) {

		float retAng = 0;
		Vector2f startPos = aCoins[ballIdx].pos.Clone();

		Vector2f tmpVec1 = new Vector2f();
		int ang_counter;
        int oldPickedCoin;
        Settings.CollisionVector oldCollisionVectorSettings;
        int oldMaxTrajFrames;

        // These shared settings are overridden only for the simulation. Exceptions are swallowed
        // so the restore below always runs.
        oldPickedCoin = nPickedCoin;
        nPickedCoin = ballIdx;
        oldCollisionVectorSettings = Settings.eCurrentCollisionVector;
        Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;
        collectTrajPts = false;

        // Limit trajectory frames
        oldMaxTrajFrames = maxTrajFrames;
        maxTrajFrames = 100;

        checkSpecificTrajPos = true;
        specificTrajPosReached = false;
        specificTrajPos.CopyOf(targetPos);

		int useEnglish = 0;
		try {
			// The default cue tip offset is tried first. Variants 1 to 3 run only if no angle
			// reached the target. The offset of the last try stays set afterwards.
			do {
				// default cue tip offset first, then the alternatives
				switch(useEnglish) {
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
					// Angles alternate sides with growing steps: 0, +0.2°, -0.2°, +0.4°, -0.4°,
					// +0.6° and so on, so the smallest deviation is tried first. The loop stops
					// once the positive side passes 20°.
					ang += ((ang_counter & 1) == 0?-1:+1) * ang_counter * angIncr;

					tmpVec1.CopyOf(startVector);
					tmpVec1.Rotate2DInPlace(ang);

					PositionCueStickObstacleFree(tmpVec1.UnitVector());
					strokePt = startPos.add(tmpVec1);

					// bStroke is set only for the simulated stroke, so nothing else sees it
					// raised.
					bStroke = true;
					CalculateTrajectory();
					bStroke = false;

					if(specificTrajPosReached) {
						// On success the caller's startVector is overwritten with the rotated
						// stroke vector. The returned angle is in radians, and 0 means either a
						// straight hit or no hit at all.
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
        specificTrajPosReached = false;
        maxTrajFrames = oldMaxTrajFrames;
        collectTrajPts = true;
        nPickedCoin = oldPickedCoin;
        Settings.eCurrentCollisionVector = oldCollisionVectorSettings;

        return retAng;
    }

	@Override
	protected boolean CheckIfStrikerWillBePocketed() {
		// The cue ball is moved to the planned position for the simulation and put back at the
		// end.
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
		// Caps keep this check short: 400 frames, 4 wall and 4 coin collisions.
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

		// Scale and offset of 1/64 map the whole cue ball into the range 1/64 to 2/64 of the
		// texture.
		final float tIncr0 = 0.5f/32.0f;

		// cue ball
		if(Settings.trainingCueBall)
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sIncr, tIncr, 0, 0);
		else
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, tIncr0, tIncr0, tIncr0, tIncr0);

		aCoins[cueBallIdx].Render(gl, false, true);

		// everything else
		for (int i = 1; i < MAXCOINS; i++) {
			// Ball textures sit in a 4x4 atlas. Ball i uses column i % 4 and row i / 4, so ball 6
			// gets the offset (0.5, 0.25).
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, sIncr, tIncr, i % 4 * sIncr, i / 4 * tIncr);

			aCoins[i].Render(gl, false, true);
		}
	}

    void DrawCoinsES2(boolean collTargetOnly) {
    	// The scene shader attributes are disabled before switching programs. The end of this
    	// method re-enables them, because callers expect the scene shader to be active.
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
		// Texture unit 1 is left empty for the target ball and for low render quality.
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

		// The frame is 80 px at an 854 px reference. At 1280x720, frameW is 119 and W is 211. That
		// gives x = -46, so the square frame is centred in a viewport with the screen's aspect
		// ratio.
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
			// When the viewport is wider than tall, the eye moves back by W/H to keep the ball the
			// same size.
			eY = W * eY / H;
			eZ = W * eZ / H;
		}

		Shaders.gluLookAt(0,eY,eZ, 0,0,0, 0,1,0);

		// This fetch is paired with the Release(1) below.
		float[] lightPos = float4Factory.FetchInit(500,500,-2000,0);
        Shaders.computeEyeSpaceLightDirection(lightPos, lightPos);
		GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, lightPos, 0);

		ApplyBallTextureTransformES2(idx);
		// The X axis is mirrored.
		MatrixF.scaleM(Shaders.mvMatrix.f, -1, 1, 1);
        Shaders.SetGamePieceMatrixUniforms();
        GLES20.glUniform1f(Shaders.gamePieceShader.darkenUniform, 1);
        aCoins[idx].Render(gl);

        // pop
        float4Factory.Release(1);
        Shaders.popModelView();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glViewport(0, 0, renderer.clientWidth, renderer.clientHeight);

		// This restores the main scene light direction that was replaced for the inset ball.
		Shaders.computeEyeSpaceLightDirection(Settings.lightPosDefault, Shaders.adjustedLightDir);
		GLES20.glUniform3fv(Shaders.gamePieceShader.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);
	}

	protected void RenderCueImpactIndicator(Vector3f J, float ang) {
		// Line from the impact point along the cue direction
		FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
		fbV.put(0,0); fbV.put(1,0);fbV.put(2,0);
		// The line runs from the impact point back along -X, scaled by the cue animation progress.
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

    	// Only positions are supplied, so texture coordinates are disabled just for this draw.
    	GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
    	GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
    	GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);

    	Shaders.popModelView();

    	// This restores the default colour uniforms for the next scene draw.
    	GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
		GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
    }

}
