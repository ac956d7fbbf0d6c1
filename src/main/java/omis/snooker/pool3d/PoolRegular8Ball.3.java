package omis.snooker.pool3d;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/**
 * This file is an excerpt of the PoolRegular8Ball class. It covers the camera
 * handling, turn setup, player score text, and the touch, key and pick logic
 * for the cue ball and called pockets and balls. The members below are
 * declared in other excerpts of the class and are used here:
 *
 * String GetGameName()
 * void SetState(GameBoard.GameState state)
 * protected boolean IsStrikerPosValid()
 * Vector2f GetBaseLinePosition(Vector2f p)
 * protected void setCueTipImpactOffset(int a, int b, boolean aMajor)
 * protected void setCueTipImpactOffset(int a, int b, boolean aMajor, boolean target)
 * protected void UpdateScorePanel()
 */
public class PoolRegular8Ball extends GameBoard {

	Vector2f[] pockets;
	Vector2f headSpot;
	Vector2f footSpot;
	float tableScale;

	int 	nextLegalBall;			// 1 << ball #
									// set of balls that can be legally aimed
	int 	tableOpen;

	protected int tryCalledPocket;
	protected int tryCalledBall;

	protected int cueBallIdx;

	protected Vector2f nextCameraTarget;

	@Override
	void AssignNextPlayer(boolean bContinuePlayer)
	{
		isReplay = false;
		SetState(GameState.eAssignNextPlayer);
		if(bContinuePlayer == false)
			nCurPlayer = GetNextPlayer();
		selfPlayer = isSelfPlayer();
		if(bOpeningShot)
		{
			if(GetPlayerName(nCurPlayer) == "You")
				GameSelection.opponentPlayed = false;
			else
				GameSelection.opponentPlayed = true;
			// When no break shots remain, the opening-shot phase ends here.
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

		cueTarget.y = cueTarget.x = 0;
		// This must run before ChooseDisplayView, because GetCameraTargetRotationAngle reads
		// nextCameraTarget.
		SetNextCameraTarget();

		cueTipOffset = 0;
		cuePicked = false;
		setCueTiltF(2, true);
		setCueTipImpactOffset(128, 128, true);

		ResumeNextPlayer();
		// The view is only re-chosen outside bird's-eye view, unless the setting forces a camera
		// reset.
		if(birdsEyeView == false || Settings.resetFreeViewCamera)
			ChooseDisplayView();
		UpdateScorePanel();
	}

	@Override
	void ChooseDisplayView()
	{
		selfPlayer = isSelfPlayer();
		if(birdsEyeView)
			ToBirdsEyeViewCam(true);
		else
		{
			float tilt, dist2Src;
			tilt = (isLandscape)? landscapeTilt : portraitTilt;
			// The camera distance is scaled by tableScale. For example, a hexagonal table in
			// landscape gives (440 + 250) * tableScale.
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
		float ang;
		Vector2f tmp1, tmp2;
		tmp1 = vector2fFactory.FetchInit(0, 0);

		tmp2 = vector2fFactory.FetchInit(nextCameraTarget.x, nextCameraTarget.y);
		tmp1.subInPlace(aCoins[cueBallIdx].pos);
		tmp1.Normalize();

		tmp2.subInPlace(aCoins[cueBallIdx].pos);
		tmp2.Normalize();
		// The dot product is clamped to [-1, 1] so that rounding cannot push acos out of its
		// domain. The cross product's sign gives the turn direction from the table centre to the
		// target, as seen from the cue ball.
		ang = Utils.RadToDeg(Utils.acosf(Math.max(-1, Math.min(1, tmp1.Dot(tmp2)))));
		if(tmp1.Cross(tmp2) > 0)
			ang = -ang;

		// This returns both vectors fetched above. The count must match the Fetch calls.
		vector2fFactory.Release(2);
		// A NaN angle falls back to 0, so the camera gets no extra rotation.
		if(Float.isNaN(ang))
			ang = 0;
		return ang;
	}

	@Override protected void SetNextCameraTarget()
	{
		int n, ballStartIdx;
		if(bOpeningShot == false)
		{
			n = 7;
			ballStartIdx = 1;
			// With tableOpen 1, player 0 is sent to balls 1 to 7 and player 1 to balls 9 to 15.
			// With tableOpen 2 the groups are swapped.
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
				n = 15;
				ballStartIdx = 1;
			}

			int i = 0;
			// Scan up to n balls from ballStartIdx for the first active one. If none is left in
			// the group, ball 8 becomes the target.
			for(; i < n && aCoins[ballStartIdx].eActive != Coin.Status.Active; ++ballStartIdx, ++i) ;
			if(i >= n)
				ballStartIdx = 8;

			// 0xFFFE sets bits 1 to 15, so every ball except the cue ball is legal. 0x00FE covers
			// balls 1 to 7, 0xFE00 covers balls 9 to 15, and 1 << 8 (256) is ball 8 alone.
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
			nextCameraTarget.CopyOf(footSpot);
		}
	}

	@Override boolean isLegalObjectAimedAt(int gamePieceIdx)
	{
		// Bit i of nextLegalBall stands for ball i. A negative index (nothing hit) always counts
		// as legal, and so does any ball while nextLegalBall is negative.
		return gamePieceIdx < 0 || nextLegalBall < 0 || (nextLegalBall & (1 << gamePieceIdx)) != 0;
	}

	@Override void ToBirdsEyeViewCam(boolean animate)
	{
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
					(dist2Src + 200) * tableScale, tilt, 0);
	}

	@Override void FromBirdsEyeViewCam()
	{
		float tilt, f;
		tilt = (isLandscape)? landscapeTilt : portraitTilt;
		f = (isLandscape)? 440 * tableScale: 390 * tableScale;
		renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y,
				aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
				f, tilt, birdsEyeViewRot);
	}

	@Override void ResumeNextPlayer()
	{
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

		firstCollIdx = -1;
	}

	@Override void SetDefaultNextPlayerState()
	{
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

		// A cue ball flagged RePosition goes back to the head spot and must be placed. Otherwise
		// the flag follows the state, so it stays movable while in ePositionStriker.
		if(aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
		{
			SpotCueBall();
			SetState(GameState.ePositionStriker);
			dpadState = DPADState.ePositionStriker;
		}
		else
			aCoins[cueBallIdx].eActive = (State == GameState.eShootStriker)?
					Coin.Status.Active : Coin.Status.RePosition;

		// -1 means nothing is picked. Only the shoot state preselects the cue ball.
		nPickedCoin = (State == GameState.eShootStriker)? cueBallIdx : -1;
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}

	void SpotCueBall()
	{
		aCoins[cueBallIdx].pos.x = headSpot.x;
		aCoins[cueBallIdx].pos.y = headSpot.y;
		aCoins[cueBallIdx].curBaseY = aCoins[cueBallIdx].boardBaseY;
	}

	// Cue tilt [cue tip offsets relative to the ball radius]
	@Override protected String GetCueSpinAndTiltText()
	{
		// Tip offsets are shown in ball radii. For example, an offset of half the radius prints
		// 0.50.
		String s = String.format("%.1f   [%.2f, %.2f]", fCueTilt, cueTipA / PoolBall.radius, cueTipB / PoolBall.radius);
		return s;
	}

	@Override protected String GetPlayerScore(int i)
	{
		StringBuilder sb;
		String name;
		int l;
		sb = new StringBuilder();
		name = GetPlayerName(i);
		l = name.length();
		// Names longer than 12 characters are cut to their first 12.
		if(l > 12)
			sb.append(name.substring(0, 12));
		else
			sb.append(name);

		if(Settings.eScorePanelMode == Settings.ScorePanelMode.Classic)
		{
			sb.append("\n");
			// Player 1's lines put the value before the label, mirroring player 0.
			if(i == 1)
				sb.append(arrTeams[i].nTotalPoints).append("  ").append(_S(R.string.points));
			else
				sb.append(_S(R.string.points)).append("  ").append(arrTeams[i].nTotalPoints);
			sb.append("\n");
			if(i == 1)
				sb.append(arrTeams[i].framesWon).append("  ").append(GetGameName());
			else
				sb.append(GetGameName()).append("  ").append(arrTeams[i].framesWon);
		}
		else {
			// Compact mode writes everything after a "~" marker instead of on separate lines.
			sb.append("~");
			sb.append("Pts ").append(arrTeams[i].nTotalPoints);
			sb.append("  ").append(GetGameName()).append(" ").append(arrTeams[i].framesWon);
		}

		return sb.toString();
	}

	@Override
	void NotifyAIThinking() {
		// AIThinking holds the index of the thinking player, or -1 when no one is thinking.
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
		// After a failed auto play, the state is chosen from the cue ball's status.
		if(aCoins[cueBallIdx].eActive == Coin.Status.Active)
			SetState(GameState.eShootStriker);
		else
			SetState(GameState.ePositionStriker);
	}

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
		float dx, dy;
		dx = e.getRawX();
		dy = e.getRawY();
		Vector2f v1, v2;
		v1 = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x, renderer.lookAt.z);
		v2 = renderer.vector2fFactoryUI.FetchInit(renderer.pitchAxis.x, renderer.pitchAxis.z);
		// Vertical motion moves the ball along the view direction and horizontal motion along the
		// pitch axis, both five times the raw delta. The result is then rotated by the camera's Y
		// angle and passed through GetBaseLinePosition.
		v1.mulInPlace(-dy * 5);
		v2.mulInPlace(dx * 5);
		v1.addInPlace(v2);

		v1.Rotate2DInPlace(Utils.DegToRad(renderer.fCameraRotY));

		aCoins[cueBallIdx].pos.addInPlace(v1);
		aCoins[cueBallIdx].pos = GetBaseLinePosition(aCoins[cueBallIdx].pos);

		// An invalid spot keeps the ball in RePosition until it is moved somewhere valid.
		aCoins[cueBallIdx].eActive = (IsStrikerPosValid())?
				Coin.Status.Active :Coin.Status.RePosition;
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
			// Speed grows with key repeat: the first press moves 2 units and the third repeat
			// moves 11.
			float scale = 2 + ke.getRepeatCount() * 3;
			Vector2f v;
			if(keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				v = renderer.vector2fFactoryUI.FetchInit(renderer.lookAt.x, renderer.lookAt.z);
				// UP moves along the view direction and DOWN against it. LEFT is the negative
				// pitch axis.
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

		// Rays are tested against the height of the cue ball's centre.
		y = (aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset);	// the centre of the cue/striker
		P = renderer.vector3fFactoryUI.Fetch();
		OB = renderer.vector3fFactoryUI.Fetch();

		float scale;
		// The pick radius grows with camera distance. At cameraZ 300 the ball's radius is doubled.
		scale = cameraZ / 150;

		int i = cueBallIdx;
		{
			OB.x = aCoins[i].pos.x - vOrigin1.x;
			OB.y = y - vOrigin1.y;
			OB.z = aCoins[i].pos.y - vOrigin1.z;

			// perpendicular distance of point to ray to be checked against the radius of the game piece
			rd2 = OB.Cross(P, vDirection1).Length2();
			r2 = scale * aCoins[i].GetRadius();	// r2 now has the radius of the game piece
			// Squared distances are compared, so no square root is needed.
			r2 *= r2;
			if(rd2 < r2) {
				nPickedCoin = i;
				// The picked ball is put back at board height.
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
		// Called balls get twice the cue ball's pick radius.
		scale *= 2;
		int i;
		dist2 = Float.MAX_VALUE;
		// Index 0 is never tested. The closest hit wins, and tryCalledBall is left unchanged when
		// nothing is hit.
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
		r2 = 18;
		int i;
		dist2 = Float.MAX_VALUE;
		for(i = 0; i < pockets.length; ++i) {
			OB.x = pockets[i].x - vOrigin1.x;
			OB.y = y - vOrigin1.y;
			OB.z = pockets[i].y - vOrigin1.z;

			// perpendicular distance of point to ray to be checked against the pick radius of the pocket
			rd2 = OB.Cross(P, vDirection1).Length2();
			// At cameraZ 150 a pocket's pick radius is 18, compared as 324.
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
		if(State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			cuePicked = false;
			if(State == GameState.eShootStriker) {
				bStriker = TryPickCueStick(cueBallIdx, PoolBall.radius, cameraZ,
						vOrigin1, vDirection1);

				// Stroke sampling only starts when the shoot button is not used and elastic shots
				// are off.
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
		if((State == GameState.ePositionStriker || State == GameState.eShootStriker) && e.getAction() == MotionEvent.ACTION_MOVE)
		{
			boolean bValid = false;
			if(nPickedCoin == cueBallIdx && State == GameState.ePositionStriker)
			{
				float D;
				Vector3f planeNormal = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);	// striker base plane
				// The plane is y = 4. Its hit point's x and z become the ball's board x and y.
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
				// Both vectors are released even when the ray misses the plane.
				renderer.vector3fFactoryUI.Release(2);
			}
			else if(cuePicked)
			{
				if(State == GameState.eShootStriker)
					bValid = PrepareShootStriker(aCoins[cueBallIdx], PoolBall.radius, x, y, vOrigin1, vDirection1);
			}

			// Only valid moves are sent, and only when the client can accept a request. The stroke
			// is sent as an offset from the ball.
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

}
