/*
 * Adds snooker's rules and scoring to the pool game it extends, which drives shots and physics and
 * calls back here to choose legal balls, place balls and judge strokes. ballOn, freeBall and
 * calledBall carry the rule state. AnalyzeStrokeOutcome reads them, scores the stroke, respots
 * colours and sets them for the next player. IsOn, Worth and Snookered read their current values,
 * so each gives a different answer before and after that update. Breaks, ballOn and freeBall are
 * saved with the game.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/**
 * Snooker on the snooker table (InitializeCurvedWallsSnooker) with its D and baulk line. Ball 0 is
 * the cue ball, 1..numReds the reds, then the colours yellow, green, brown, blue, pink and black
 * (values 2 to 7). A red, then a colour (spotted again) while reds remain; then the colours in
 * order. A foul gives the opponent the value of the ball on, of the ball hit first or of a ball
 * potted wrongly, at least 4. After a red the player may tap a colour to nominate it (else the
 * colour hit first is taken as nominated). After a foul that leaves the next player snookered he
 * has a free ball: a ball he nominates counts as the ball on.
 */
public class Snooker extends PoolRegular8Ball
{
	// ballOn: REDS, COLOURS (any colour, after a red) or the value 2..7 of the one colour on
	static final int COLOURS = 0, REDS = 1;

	final int numReds;
	/**
	 * The phase codes 0 and 1 never clash with a colour value 2..7, and the Math.max in Worth
	 * turns both into 1.
	 */
	int ballOn = REDS;
	// the player to play may nominate a free ball (calledBall)
	boolean freeBall;
	// each player's break: the one going on, or the last one
	int[] brk = new int[2];
	// the spots of yellow, green, brown, blue, pink and black
	Vector2f[] spots = { new Vector2f(), new Vector2f(), new Vector2f(), new Vector2f(), new Vector2f(), new Vector2f() };


	Snooker()
	{
		this(15);
	}


	Snooker(int reds)
	{
		numReds = reds;
		// Cue ball, reds and six colours: 15 reds give 22 balls, with the black at index 21.
		MAXCOINS = reds + 7;
		showDMark = true;
		showBaulk = true;
	}


	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType(getClass().getSimpleName() + "V20");
	}


	@Override
	String GetFramesWonLabel()
	{
		return _S(R.string.frames);
	}


	int Value(int idx)
	{
		// With 15 reds, index 16 gives 2 and index 21 gives 7.
		return (idx == 0) ? 0 : (idx <= numReds) ? 1 : idx - numReds + 1;
	}


	/** The free ball's value is that of the ball on. */
	int Worth(int idx)
	{
		return (freeBall && idx == calledBall) ? Math.max(1, ballOn) : Value(idx);
	}


	boolean IsOn(int idx)
	{
		// The nominated free ball is on too; after a red a nominated colour is the only one on
		if (freeBall && idx == calledBall)
			return true;
		if (ballOn == REDS)
			return idx >= 1 && idx <= numReds;
		// After a red, a nominated colour narrows the choice to itself; otherwise any colour is
		// on. With a single colour on, reds never match, because their value is 1.
		if (ballOn == COLOURS)
			return (calledBall > numReds) ? idx == calledBall : idx > numReds;
		return Value(idx) == ballOn;
	}


	/**
	 * While aiming, a tap on a colour after a red, or on any ball with a free ball, nominates it,
	 * unless it is on the cue ball or the cue, which take the cue.
	 */
	@Override
	boolean PickCoin(Vector3f vOrigin1, Vector3f vDirection1, float cameraZ)
	{
		// Nominates only when the tap picks neither a game piece (tested at half the camera
		// distance) nor the cue, yet picks a ball. That ball must be a colour (above numReds)
		// unless there is a free ball; the base class never sees such a tap.
		if (State == GameState.eShootStriker && selfPlayer && (ballOn == COLOURS || freeBall)
				&& !TryPickGamePiece(vOrigin1, vDirection1, cameraZ / 2)
				&& !TryPickCueStick(cueBallIdx, PoolBall.radius / 4, cameraZ, vOrigin1, vDirection1)
				&& TryPickCalledBall(vOrigin1, vDirection1, cameraZ) && (freeBall || tryCalledBall > numReds))
		{
			calledBall = tryCalledBall;
			return false;
		}
		return super.PickCoin(vOrigin1, vDirection1, cameraZ);
	}


	@Override
	void SetState(GameState eState)
	{
		super.SetState(eState);
		if (eState == GameState.eShootStriker && selfPlayer && (ballOn == COLOURS || freeBall) && !Settings.hidePrompts)
			SetStatusMsg(_S(freeBall ? R.string.snk_free_ball : R.string.snk_nominate), 0, true);
	}


	/**
	 * No ball on can be struck at both its extreme edges in a straight line: a ball not on is in
	 * the way (ball clear, if any, is not counted).
	 */
	boolean Snookered(int clear)
	{
		final Vector2f S = aCoins[cueBallIdx].pos;
		final float dee = 2 * PoolBall.radius;
		for (int i = 1; i < MAXCOINS; ++i)
		{
			if (aCoins[i].eActive != Coin.Status.Active || !IsOn(i))
				continue;
			Vector2f n = aCoins[i].pos.sub(S).UnitNormal();
			boolean free = true;
			for (int side = -1; side <= 1; side += 2)
			{
				// The cue ball's path to just touch the ball on at this side
				Vector2f E = aCoins[i].pos.add(n.mul(side * dee)), SE = E.sub(S);
				for (int j = 1; j < MAXCOINS; ++j)
				{
					if (j == i || j == clear || aCoins[j].eActive != Coin.Status.Active || IsOn(j))
						continue;
					Vector2f SJ = aCoins[j].pos.sub(S);
					// Closest approach of ball j to the segment from S to E, with t clamped so
					// that points beyond either end measure to that end. With S at the origin, E
					// at (10, 0) and j at (5, 1), t = 0.5 and the gap is 1, which blocks only if 1
					// < dee.
					float t = Math.max(0, Math.min(1, SJ.Dot(SE) / SE.Length2()));
					free &= SJ.sub(SE.mul(t)).Length() >= dee;
				}
			}
			// One ball on with both edges clear ends the search; if no ball on is active, the
			// player counts as snookered.
			if (free)
				return false;
		}
		return true;
	}


	@Override
	void CreateCoins()
	{
		nPickedCoin = -1;
		PoolBall.InitStatics(networkPlay);

		if (renderer.supportsVBOs && Settings.useVBOs)
		{
			ReinitCoinVBOs();
		}

		// More balls than Coin.Type has pool balls: the cue ball and object balls, told apart by index
		for (int i = 0; i < MAXCOINS; ++i)
		{
			Coin.Type type = (i == 0) ? Coin.Type.PoolCue : Coin.Type.Pool1;
			aCoins[i] = new PoolBall(type);
			aCoinsHistorical[i] = new PoolBall(type);
			aCoinsCopy[i] = new PoolBall(type);
		}
	}


	@Override
	boolean CreateCoinTextures()
	{
		CleanupCoinTextures();
		Texture2D.CreateTexture(gl, context, R.drawable.snookerballs, Coin.coinTexIDs, 0);
		Coin.coinTexCount = 1;
		return true;
	}


	@Override
	boolean CanRotateCoinTextures()
	{
		return false;
	}


	@Override
	void RotateCoinTextures()
	{
	}


	@Override
	void ApplyBallTextureTransformES2(int idx)
	{
		// 4x4 atlas: cell 0 the cue ball (its white corner unless the training ball is shown), 1 a
		// red, 2..7 the colours by value
		if (idx == 0 && !Settings.trainingCueBall)
		{
			// A scale and offset of 1/64 squeeze all texture coordinates into [1/64, 2/64], a
			// small patch in cell 0's corner, so the ball shows one flat colour.
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1/64.0f, 1/64.0f, 1/64.0f, 1/64.0f);
			return;
		}
		int cell = Value(idx);
		// Column cell % 4, row cell / 4: the black (7) gets offset (0.75, 0.25) and a red (1) gets
		// (0.25, 0).
		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.25f, 0.25f, cell % 4 * 0.25f, cell / 4 * 0.25f);
	}


	@Override
	protected void DrawBallsES2()
	{
		for (int i = 0; i < MAXCOINS; ++i)
		{
			ApplyBallTextureTransformES2(i);
			aCoins[i].Render(gl, false, true);
		}
	}


	@Override
	public void InitializeWalls()
	{
		if (tableShape == GameSelection.PoolTableShapes.Hexagonal || tableShape == GameSelection.PoolTableShapes.Round)
		{
			super.InitializeWalls();
		}
		else
		{
			InitializeCurvedWallsSnooker();
		}

		// Yellow, green and brown on the baulk line (the D's radius apart), blue in the centre, pink
		// on the foot spot, black towards the top cushion and clear of the reds
		float r = PoolBall.radius + coinGap;
		// The apex is 2r past the pink and each row adds √3·r, so 15 reds (5 rows) end near
		// footSpot.x + 8.93r.
		float rackEnd = footSpot.x + 2.0f * r + (Rows() - 1) * Utils.sqrtf(3.0f) * r;
		spots[0].x = spots[1].x = spots[2].x = headSpot.x;
		spots[0].y = dMrkrScale;
		spots[1].y = -dMrkrScale;
		spots[4].x = footSpot.x;
		// The larger of 1.64 times the pink's x and 3r beyond the rack's back row, so a bigger
		// rack pushes the black further out.
		spots[5].x = Math.max(1.64f * footSpot.x, rackEnd + 3.0f * r);
	}


	int Rows()
	{
		int rows = 0;
		// Adds rows of 1, 2, 3, … until they hold numReds: 15 reds give 5 rows, 10 give 4, and 11
		// give 5 with a short last row.
		for (int n = 0; n < numReds; n += ++rows) ;
		return rows;
	}


	@Override
	void SyncRackConfig(String rack)
	{
	}


	@Override
	public void ArrangeForOpeningShot()
	{
		bOpeningShot = true;
		breakingShot = true;
		rackConfig = "_NOTUSED_";

		// The reds in a triangle, its apex just behind the pink
		float yincr = PoolBall.radius + coinGap;
		float xincr = Utils.sqrtf(3.0f) * yincr;
		int k = 1;
		for (int row = 0; k <= numReds; ++row)
		{
			for (int j = 0; j <= row && k <= numReds; ++j)
			{
				// Each row holds row + 1 reds centred on y = 0, 2·yincr apart: row 2 sits at -2, 0
				// and 2 times yincr. The k test leaves the last row short.
				aCoins[k++].SetPos(spots[4].x + 2.0f * yincr + row * xincr, (2 * j - row) * yincr);
			}
		}
		for (int v = 2; v <= 7; ++v)
		{
			aCoins[numReds + v - 1].SetPos(spots[v - 2].x, spots[v - 2].y);
		}

		for (int i = 0; i < MAXCOINS; ++i)
		{
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
		SpotCueBall();
	}


	@Override
	void SpotCueBall()
	{
		// In the D, between the brown and the green spot
		aCoins[cueBallIdx].pos.x = headSpot.x - 0.5f * dMrkrScale;
		// Green lies at negative y, so this point is on its side, 0.71 dMrkrScale from the brown
		// spot and inside the D.
		aCoins[cueBallIdx].pos.y = headSpot.y - 0.5f * dMrkrScale;
		aCoins[cueBallIdx].curBaseY = aCoins[cueBallIdx].boardBaseY;
	}


	@Override
	Vector2f GetBaseLinePosition(Vector2f p)
	{
		super.GetBaseLinePosition(p);

		// A ball in hand goes in the D: behind the baulk line, within its radius of the brown spot
		if (ballInHand == 1)
		{
			float dx = p.x - headSpot.x, dy = p.y - headSpot.y;
			float d = Utils.sqrtf(dx * dx + dy * dy);
			// A point outside the radius is pulled back along its line to the brown spot: a radius
			// of 2.5 turns an offset of (3, 4) into (1.5, 2).
			if (d > dMrkrScale)
			{
				p.x = headSpot.x + dx * dMrkrScale / d;
				p.y = headSpot.y + dy * dMrkrScale / d;
			}
		}
		return p;
	}


	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
	{
		ballOn = REDS;
		freeBall = false;
		brk[0] = brk[1] = 0;
		return super.ResetGame(bClearPoints, switchPlayers);
	}


	@Override
	protected void SetNextCameraTarget()
	{
		// The balls on are the legal aim; the camera looks at the first of them
		int target = -1;
		nextLegalBall = 0;
		for (int i = 1; i < MAXCOINS; ++i)
		{
			if (aCoins[i].eActive == Coin.Status.Active && IsOn(i))
			{
				// One bit per index, so ball indices must stay below 32.
				nextLegalBall |= 1 << i;
				if (target < 0)
					target = i;
			}
		}
		nextCameraTarget.CopyOf((target < 0) ? footSpot : aCoins[target].pos);
	}


	boolean IsSpotFree(Vector2f s)
	{
		for (int i = 0; i < MAXCOINS; ++i)
		{
			if (aCoins[i].eActive == Coin.Status.Active && aCoins[i].pos.sub(s).Length2() < PoolBall.dee2)
				return false;
		}
		return true;
	}


	/** A colour goes on its own spot, else on the highest free spot, else as near behind its own as is free. */
	void SpotColour(int idx)
	{
		int own = idx - numReds - 1;
		// k = 6 tries the ball's own spot, then 5 down to 0 go from the black's spot to the
		// yellow's; retrying the own spot only repeats the test.
		for (int k = 6; k >= 0; --k)
		{
			Vector2f s = spots[(k == 6) ? own : k];
			if (IsSpotFree(s))
			{
				AddMarshalCoin(idx, s.x, s.y, Coin.Status.Active);
				aCoins[idx].curBaseY = aCoins[idx].boardBaseY;
				return;
			}
		}
		ReSpotBall(idx, spots[own].x);
	}


	int LowestColour()
	{
		int v = 2;
		// Returns 8 once every colour is gone; with yellow and green down it gives 4.
		while (v <= 7 && aCoins[numReds + v - 1].eActive != Coin.Status.Active)
			++v;
		return v;
	}


	/** The foul's points go to the opponent. */
	void AwardFoul(int value, StringBuilder msg)
	{
		int opp = GetNextPlayer();
		arrTeams[arrPlayers[opp].nTeamIdx].nTotalPoints += value;
		msg.append(String.format(_S(R.string.snk_foul_points), value, GetPlayerName(opp)));
	}


	void FrameOver(int winner, StringBuilder msg)
	{
		++arrTeams[arrPlayers[winner].nTeamIdx].framesWon;
		String name = GetPlayerName(winner);
		if (name == "You")
		{
			msg.append(_S(R.string.you_win_frame));
		}
		else
		{
			msg.append(name).append(" ").append(_S(R.string.wins_frame));
		}
		if (GameSelection.opponent != GameSelection.Opponent.Self)
		{
			GameSelection.UpdateStats((name == "You") ? 1 : 0, (name == "You") ? 0 : 1, 0);
		}
		SetState(GameState.eBoardOver);
	}


	@Override
	void ConcedeGame()
	{
		StringBuilder msg = new StringBuilder();
		FrameOver(1 - nCurPlayer, msg);
		SetStatusMsg(msg.substring(0, msg.length() - 1), 0);
	}


	@Override
	void AnalyzeStrokeOutcome()
	{
		// Snapshots, because calledBall, freeBall and ballOn are reset further down; free is the
		// nominated free ball or -1.
		final int cur = nCurPlayer, first = firstCollIdx, wasOn = ballOn, free = freeBall ? calledBall : -1;
		final StringBuilder msg = new StringBuilder();
		boolean foul = false;
		int points = 0, potted = 0;
		// The foul's value: of the ball on (a nominated colour), the ball hit first, or a ball potted, at least 4
		int value = Math.max(4, (wasOn == COLOURS && calledBall > numReds) ? Value(calledBall) : wasOn);

		if (first < 0)
		{
			foul = true;
			msg.append(_S(R.string.foul_fail_strike));
		}
		else
		{
			value = Math.max(value, Worth(first));
			if (!IsOn(first))
			{
				foul = true;
				msg.append(_S(R.string.foul_first_legal));
			}
		}
		if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket)
		{
			foul = true;
			msg.append(_S(R.string.foul_scratch));
		}

		// Reds (and a free ball) potted when on reds score one each; after a red the colour hit
		// first counts; else the ball on or the free ball scores the ball on's value, once
		boolean wrongPot = false;
		for (int i = 1; i < MAXCOINS; ++i)
		{
			if (aCoins[i].eActive == Coin.Status.InPocket)
			{
				potted |= 1 << i;
				value = Math.max(value, Worth(i));
				// After a red, only the colour hit first may drop. On a single colour the score is
				// set, not added, so the ball on and the free ball together score once; on reds,
				// each potted red adds 1.
				if ((wasOn == COLOURS) ? i == first : IsOn(i))
					points = (wasOn >= 2) ? wasOn : points + Worth(i);
				else
					wrongPot = true;
			}
		}
		if (wrongPot)
		{
			foul = true;
			msg.append(_S(R.string.snk_foul_pot));
		}

		ClearPocketedCoins();
		bOpeningShot = false;
		breakingShot = false;
		calledBall = -1;
		freeBall = false;

		// With only the black left, the first score or foul ends the frame. Otherwise colours
		// potted go back on their spots, unless potted in order once the reds are gone.
		boolean frameOver = wasOn == 7 && (foul || points > 0);
		if (!frameOver)
		{
			for (int v = 7; v >= 2; --v)
			{
				// Black first, so higher colours claim free spots first. A potted colour returns
				// after a foul, while reds were in play (wasOn below 2), or when it was the free
				// ball; a colour potted in sequence stays down.
				if ((potted & (1 << (numReds + v - 1))) != 0 && (foul || wasOn < 2 || numReds + v - 1 == free))
					SpotColour(numReds + v - 1);
			}
		}

		if (foul)
		{
			AwardFoul(value, msg);
			points = 0;
		}
		else
		{
			arrTeams[arrPlayers[cur].nTeamIdx].nTotalPoints += points;
			brk[cur] += points;
		}
		UpdateCashValue(foul ? -1 : points);

		boolean redsLeft = false;
		for (int i = 1; i <= numReds; ++i)
			redsLeft |= aCoins[i].eActive == Coin.Status.Active;

		boolean playAgain = points > 0;
		// A scoring red puts the colours on; otherwise the reds are on while any remain, then the
		// lowest colour. After the last red and its colour, which was respotted, yellow (2) comes
		// on.
		if (playAgain && wasOn == REDS)
			ballOn = COLOURS;
		else
			ballOn = redsLeft ? REDS : LowestColour();

		if (frameOver)
		{
			int opp = 1 - cur;
			// Totals decide the frame, so the player who pots the black can still lose it; only a
			// tie respots the black.
			int diff = arrTeams[arrPlayers[cur].nTeamIdx].nTotalPoints - arrTeams[arrPlayers[opp].nTeamIdx].nTotalPoints;
			if (diff != 0)
			{
				FrameOver((diff > 0) ? cur : opp, msg);
				SetStatusMsg(msg.substring(0, msg.length() - 1), foul ? 1 : 0);
				return;
			}
			// Scores level: the black goes back on its spot and the next player has the cue ball in hand
			msg.append(_S(R.string.snk_black_respot));
			SpotColour(numReds + 6);
			ballOn = 7;
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
			playAgain = false;
		}

		ballInHand = (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) ? 1 : 0;
		// The incoming player's break restarts, while the outgoing player keeps the break just
		// made on display.
		if (!playAgain)
			brk[GetNextPlayer()] = 0;
		// Snookering the opponent behind the free ball is a foul, unless only the pink and black remain
		if (free > 0 && !foul && !playAgain && ballInHand == 0 && LowestColour() < 6 && Snookered(-1) && !Snookered(free))
		{
			// This is tested after ballOn is updated and freeBall cleared, so Snookered looks at
			// the opponent's balls on. It is a foul if he is snookered now but would not be with
			// the free ball removed, and only while a colour below the pink remains.
			foul = true;
			msg.append(_S(R.string.snk_foul_free_ball));
			AwardFoul(Math.max(4, wasOn), msg);
		}
		// A free ball follows only a foul that leaves the cue ball in play and the next player
		// snookered.
		freeBall = foul && ballInHand == 0 && Snookered(-1);

		if (msg.length() > 0)
		{
			SetStatusMsg(msg.substring(0, msg.length() - 1), foul ? 1 : 0);
		}
		AssignNextPlayer(playAgain);
	}


	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
	{
		// The computer pots a ball on: of the ball on / pocket pairs with clear paths and a cut of
		// at most 60 degrees, the shortest. Failing that it plays straight at the nearest ball on.
		// With a free ball any ball will do; the ball it plays is nominated where it may be.
		final float friction = (PoolBall.friction + PoolBall.slipFric) / 2f;
		final Vector2f[] pkts = GetOffsetPocketPositions();
		if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
			SpotCueBall();
		final Vector2f S = aCoins[cueBallIdx].pos.Clone();
		Vector2f stroke = null;
		float best = Float.MAX_VALUE, nearest = Float.MAX_VALUE;
		int target = -1;
		autoPlayPointCount = 0;
		calledBall = -1;

		for (int i = 1; i < MAXCOINS; ++i)
		{
			// Read as !IsOn(i) && !freeBall: with a free ball, every active object ball is a
			// candidate.
			if (aCoins[i].eActive != Coin.Status.Active || !IsOn(i) && !freeBall)
				continue;
			final Vector2f T = aCoins[i].pos;
			for (int k = 0; k < NumPockets(); ++k)
			{
				Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, pkts[k], T);
				Vector2f SC = C.sub(S).UnitVector(), CP = pkts[k].sub(T).UnitVector();
				float d = C.sub(S).Length() + pkts[k].sub(T).Length();
				// SC·CP ≥ 0.5 keeps the cut within 60 degrees. d is the cue ball's run to C plus
				// the object ball's run to the pocket, and it picks the shortest pot with both
				// paths clear.
				if (d < best && SC.Dot(CP) >= 0.5f && IsCoinPathObstacleFree(S, C, cueBallIdx) && IsCoinPathObstacleFree(T, pkts[k], i))
				{
					float v = PreCollStrikingVel(MinRequiredInitVel(pkts[k], T, 4f, friction), cueBallIdx, i);
					stroke = SC.mul(MinRequiredInitVel(C, S, CalcIncidentVelFromProjection(v, CP, SC), friction) / 0.16f);
					best = d;
					target = i;
				}
			}
			// The straight fallback is used only while no pot has been found, so any later pot
			// replaces it and it never displaces an earlier pot.
			if (best == Float.MAX_VALUE && T.sub(S).Length() < nearest)
			{
				nearest = T.sub(S).Length();
				stroke = T.sub(S).UnitVector().mul(maxCuePower * maxCueTipOffset * 0.5f);
				target = i;
			}
		}
		if (stroke == null)
			return false;
		if (ballOn == COLOURS || freeBall && !IsOn(target))
			calledBall = target;

		IntroduceAutoPlayerError(stroke);
		positionAndStroke[0] = S;
		positionAndStroke[1] = stroke;
		return true;
	}


	@Override
	protected String GetPlayerScore(int i)
	{
		// The break after points and frames
		String b = _S(R.string.snk_break);
		if (Settings.eScorePanelMode == Settings.ScorePanelMode.Classic)
		{
			// Classic mode puts the break on a second line, mirrored for player 1 with the number
			// first.
			return super.GetPlayerScore(i) + "\n" + ((i == 1) ? brk[i] + "  " + b : b + "  " + brk[i]);
		}
		return super.GetPlayerScore(i) + "  " + b + " " + brk[i];
	}


	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
		super.SaveGameExtra(bb);
		// Written after the base data; LoadGameExtra reads the same four ints in this order.
		bb.putInt(ballOn).putInt(brk[0]).putInt(brk[1]).putInt(freeBall ? 1 : 0);
	}


	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
		super.LoadGameExtra(bb);
		ballOn = bb.getInt();
		brk[0] = bb.getInt();
		brk[1] = bb.getInt();
		freeBall = bb.getInt() == 1;
	}
}
