/*
 * Plays three-ball carom billiards on the 8-ball pool engine, with two cue balls at indices 0 and
 * 1 and an object ball at index 2. During a shot, the collision hooks append to the shared
 * collisions array whatever the current cue ball touches: balls are stored by index and cushions
 * by the marker 3. AnalyzeStrokeOutcome then judges that record with IsLegalStroke to award a
 * point, keep the turn, or hand the turn over by swapping cueBallIdx. Wall segments are built for
 * hexagonal, round or rectangular tables, each carrying a bitmask that CheckCoinWallCollision uses
 * to skip walls the ball cannot reach. The autoplayer sweeps stroke angles through the same
 * legality test.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

public class CaromBilliards extends PoolRegular8Ball
{
	/**
	 * Cushion contacts a scoring stroke needs; IsLegalStroke also requires at least minCushions +
	 * 2 recorded contacts, which leaves room for the cushions plus both balls.
	 */
	protected int minCushions = 3;


	/**
	 * Sets up three game pieces with ball 1 as the first cue ball; the trajectory defaults depend
	 * on GameSelection.opponent at the moment of construction.
	 */
	CaromBilliards()
	{
	    MAXCOINS = 3;
        ballInHand = 0;
        cueBallIdx = 1;
        SetDefaultTrajectoryConfig();
	}


	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("CaromBilliardsV20");
	}


	@Override
	String GetFramesWonLabel()
	{
		return _S(R.string.frames);
	}


	@Override
	boolean CreateCoinTextures()
	{
		CleanupCoinTextures();
		// Only one texture is loaded for all three balls; each ball picks its own region of it
		// through the shader transform, so coinTexCount is 1 and texture rotation stays off.
		Texture2D.CreateTexture(gl, context, R.drawable.billiardballs2, Coin.coinTexIDs, 0);
		Coin.coinTexCount = 1;
		return true;
	}


	@Override
	void RotateCoinTextures()
	{
	}


	@Override
	boolean CanRotateCoinTextures()
	{
		return false;
	}


	@Override
	boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
	{
		// cueBallIdx is reset before the base reset, so a new game starts with ball 1 as the cue
		// ball whichever ball was in play last.
		cueBallIdx = 1;
		return super.ResetGame(bClearPoints, switchPlayers);
	}


	@Override
	void ApplyBallTextureTransformES2(int idx)
	{
		// Uses the same four uniform values per ball index as DrawBallsES2, so a ball drawn
		// through either path looks the same; index 0 switches on Settings.trainingCueBall.
		if (idx == 2)	// Object ball
		{
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, 0.0f, 0.5f);
		}
		else if (idx == 1)
		{
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, 0.5f, 0.0f);
		}
		else if (Settings.trainingCueBall)
		{
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, 0.0f, 0.0f);
		}
		else
		{
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1/64.0f, 1/64.0f, 0.0f, 1/64.0f);
		}
	}


	@Override
	protected void DrawBallsES2()
	{
		// Ball #0
		if (Settings.trainingCueBall)
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, 0.0f, 0.0f);
		else
			GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 1/64.0f, 1/64.0f, 0.0f, 1/64.0f);
		// The uniform persists until it is set again, so each ball's transform must be set
		// immediately before its Render call.
		aCoins[0].Render(gl, false, true);

		// Ball #1
		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, 0.5f, 0.0f);
		aCoins[1].Render(gl, false, true);

		// Ball #2
		GLES20.glUniform4f(Shaders.gamePieceShader.texTransformUniform, 0.5f, 0.5f, 0.0f, 0.5f);
		aCoins[2].Render(gl, false, true);
	}


	@Override
	void SyncRackConfig(String rack)
	{
	}


	@Override
	void AssignNextPlayer(boolean bContinuePlayer)
	{
		if(bContinuePlayer==false)
		{
			// Toggles 0↔1, which only works while cueBallIdx is 0 or 1. It runs before
			// super.AssignNextPlayer so anything the base does during the handover already sees
			// the new player's cue ball.
			cueBallIdx = 1 - cueBallIdx;
		}

		super.AssignNextPlayer(bContinuePlayer);
	}


	@Override
	public void JoinNetworkPlayer()
	{
		super.JoinNetworkPlayer();

		if(networkPlay==true)
		{
			// Network games use the same trajectory settings as SetDefaultTrajectoryConfig gives
			// any non-self opponent.
			SetTrajectoryConfig(50, 2, 1);
		}
	}


	@Override
	void SetDefaultNextPlayerState()
	{
		SetState(GameState.eShootStriker);
		dpadState = DPADState.eShootStriker;
		aCoins[cueBallIdx].eActive = Coin.Status.Active;
		// State was just set to eShootStriker, so the picked coin becomes the current cue ball
		// unless SetState left a different state.
		nPickedCoin = (State == GameState.eShootStriker) ? cueBallIdx : -1;
		// Starts the shot timer and clears the timeout flag that AnalyzeStrokeOutcome checks
		// first.
		shotBeginTick = SystemClock.elapsedRealtime();
		shotTimedOut = false;
	}


	@Override
	void SpotCueBall()
	{
	}


	@Override
	public void ArrangeForOpeningShot()
	{
		// rackConfig gets a placeholder string because SyncRackConfig ignores racks in this game.
		bOpeningShot = true;
		breakingShot = true;
		rackConfig = "_NOTUSED_";

		// Ball 0 sits on the head spot line at y = 25, ball 1 on the head spot, and object ball 2
		// two radii short of the foot spot on the centre line.
		aCoins[0].pos.x = headSpot.x;
		aCoins[0].pos.y = 25.0f;
		aCoins[2].pos.x = footSpot.x - 2.0f * PoolBall.radius;
		aCoins[2].pos.y = 0.0f;
		aCoins[1].pos.x = headSpot.x;
		aCoins[1].pos.y = 0.0f;

		// Clears linear and angular velocity for every ball, marks each active and puts it back at
		// board height, so leftovers from a previous frame cannot carry into the break.
		for(int i=0; i<MAXCOINS; ++i)
		{
			aCoins[i].ClearVel();
			aCoins[i].angVel.clear();
			aCoins[i].SetActive(Coin.Status.Active);
			aCoins[i].curBaseY = aCoins[i].boardBaseY;
		}
	}


	@Override
	protected boolean canMoveStrikerOnOpen()
	{
		return false;
	}


	@Override
	protected void SetNextCameraTarget()
	{
		// The camera always targets the object ball, whoever is shooting.
		nextCameraTarget.CopyOf(aCoins[2].pos);
	}


	@Override
	boolean isLegalObjectAimedAt(int gamePieceIdx)
	{
		// A negative index means nothing is aimed at and is always allowed; on the break only ball
		// 2 is allowed, e.g. breakingShot true and aiming at ball 0 gives false.
		return ((gamePieceIdx < 0) || (!breakingShot || gamePieceIdx == 2));	// If not breaking, or if the object ball is targeted
	}


	@Override
	protected void SaveGameExtra(ByteBuffer bb)
	{
	    super.SaveGameExtra(bb);
	    // Written after the base data; LoadGameExtra reads it back in the same position, so both
	    // must change together.
	    bb.putInt(cueBallIdx);
	}


	@Override
	protected void LoadGameExtra(ByteBuffer bb) throws Exception
	{
	    super.LoadGameExtra(bb);
	    cueBallIdx = bb.getInt();
	}


	/**
	 * Judges the collisions record of the current cue ball; entries other than the opponent's cue
	 * ball, ball 2 or cushion marker 3 make the stroke illegal.
	 */
	boolean IsLegalStroke()
	{
		boolean ret = false;
		// The opponent's cue ball is the other of balls 0 and 1.
		int opponentCueBallIdx = 1 - cueBallIdx;	// cueBallIdx = 0 or 1

		// Fewer than minCushions + 2 entries cannot hold three cushions and two balls, so the
		// record is rejected without scanning.
		if(collisionCount >= (minCushions + 2))
		{
			int objBallContact = -1, opponentCueBallContact = -1, cushionContact = 0;
			boolean invalidContact = false;

			// Scanning backwards leaves objBallContact and opponentCueBallContact at the earliest
			// position each ball was hit.
			for(int i=(collisionCount - 1); i >= 0; --i)
			{
				if(collisions[i] == opponentCueBallIdx)
				{
					opponentCueBallContact = i;
				}
				else if(collisions[i] == 2)
				{
					objBallContact = i;
				}
				else if(collisions[i] == 3)
				{
					++cushionContact;
				}
				else
				{
					invalidContact = true;
				}
			}

			// The final test asks that at least one ball was first hit at position minCushions + 1
			// or later. Example with cueBallIdx 1: [2, 3, 3, 3, 0] places ball 0 at 4, which is
			// legal; [2, 0, 3, 3, 3] places the balls at 0 and 1, which is illegal.
			if(	invalidContact == false &&
				cushionContact >= minCushions &&
				objBallContact >= 0 &&
				opponentCueBallContact >= 0 &&
				(objBallContact >= (minCushions + 1) || opponentCueBallContact >= (minCushions + 1)))
			{
				ret = true;
			}
		}

		return ret;
	}


	@Override
	void AnalyzeStrokeOutcome()
	{
		// Message type 1 marks fouls and forfeits; scoring messages use 0.
		final int foulMsgType = 1;
		int cashChange = 0;

		// A timed-out shot scores nothing, changes no cash, ends any opening or break state and
		// passes the turn.
		if(shotTimedOut==true)
		{
			final StringBuilder msg = new StringBuilder(_S(R.string.failed_execute_shot));
			final String name = GetPlayerName(nCurPlayer);

			if(name=="You")
			{
				msg.append(_S(R.string.forfeit_turn));
			}
			else
			{
				msg.append(name).append(" ").append(_S(R.string.forfeits_turn));
			}

			SetStatusMsg(msg.toString(), foulMsgType);
			bOpeningShot = false;
			breakingShot = false;
			AssignNextPlayer(false);
		}
		else
		{
			GameState nextState = GameState.eContinueBoard;
		    // Only opening shots use up the remaining break-shot count, and the count never goes
		    // below zero.
		    if(bOpeningShot==true && nNumBreakShots > 0) { --nNumBreakShots; }

		    boolean bPlayAgain = false;
			final StringBuilder msg = new StringBuilder();
			String name;
			boolean foul = false;

			// Did we hit anything?
			if(firstCollIdx==-1)
			{
				foul = true;
				msg.append(_S(R.string.foul_fail_strike));
			}

			if(foul==false)
			{
				if(breakingShot==true)
				{
					// On the break, the first recorded contact must be the object ball. With an
					// empty record this falls through to IsLegalStroke, which rejects it because
					// collisionCount is below minCushions + 2.
					if(collisionCount > 0 && collisions[0] != 2)
					{
						foul = true;
						msg.append(_S(R.string.foul_fail_object));
					}
					else if (IsLegalStroke() == true)
					{
						bPlayAgain = true;
					}
				}
				else if (IsLegalStroke() == true)
				{
					bPlayAgain = true;
				}

				if(foul == false && bPlayAgain == true)
				{
					// Each legal stroke adds one point to the shooter's team; at 10 points the
					// frame is counted and the board ends. Stats are updated only when the
					// opponent is not Self.
					++arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nTotalPoints;

					if(arrTeams[arrPlayers[nCurPlayer].nTeamIdx].nTotalPoints >= 10)
					{
						++arrTeams[arrPlayers[nCurPlayer].nTeamIdx].framesWon;
						nextState = GameState.eBoardOver;

						name = GetPlayerName(nCurPlayer);
						if(name=="You")
						{
							msg.append(_S(R.string.you_win_frame));

							if(GameSelection.opponent != GameSelection.Opponent.Self)
							{
								GameSelection.UpdateStats(1, 0, 0);
							}
						}
						else
						{
							msg.append(name).append(" ").append(_S(R.string.wins_frame));

							if(GameSelection.opponent != GameSelection.Opponent.Self)
							{
								GameSelection.UpdateStats(0, 1, 0);
							}
						}
					}
				}
			}

			if(msg.length() > 0)	// Display status
			{
				// The last character of the assembled message is trimmed before display.
				SetStatusMsg(msg.substring(0, msg.length() - 1), (foul==false) ? 0 : foulMsgType);
			}

			bOpeningShot = false;
			breakingShot = false;

			// Cash moves by -1 on a foul, +2 on a scoring stroke and 0 on a miss; UpdateCashValue
			// is called in every case, including 0.
			if(foul == true)
			{
				cashChange = -1;
			}
			else if(bPlayAgain == true)
			{
				cashChange = 2;
			}

			UpdateCashValue(cashChange);

			// Once the board is over, control goes straight to eBoardOver with no player handover;
			// otherwise a score keeps the same player shooting.
			if(nextState == GameState.eContinueBoard)
			{
				AssignNextPlayer(bPlayAgain);
			}
			else
			{
				SetState(nextState);
			}
		}
	}


	@Override
	protected void InitializeHexWalls()
	{
		// Growth offsets along the hexagon's 30° directions; tableScale 1.1 gives dx ≈ 191.2 × 0.1
		// × 0.866 ≈ 16.56 and dy ≈ 9.56, while scale 1.0 leaves both zero.
		float dx = 0.0f, dy = 0.0f;


		if(tableScale != 1.0f)
		{
			dx = 191.2f * (tableScale - 1.0f) * Utils.cos30;
			dy = 191.2f * (tableScale - 1.0f) * Utils.sin30;
		}


		// Walls
		walls[0].Pt1 = new Vector2f(0.0f, 180.0f);
		// Six vertices of a regular hexagon of radius 180 (155.885 = 180·cos30), running from the
		// top vertex towards -x and around.
		walls[0].Pt2 = new Vector2f(-155.885f, 90.0f);
		walls[1].Pt1 = new Vector2f(-155.885f, 90.0f);
		walls[1].Pt2 = new Vector2f(-155.885f, -90.0f);
		walls[2].Pt1 = new Vector2f(-155.885f, -90.0f);
		walls[2].Pt2 = new Vector2f(0.0f, -180.0f);
		walls[3].Pt1 = new Vector2f(0.0f, -180.0f);
		walls[3].Pt2 = new Vector2f(155.885f, -90.0f);
		walls[4].Pt1 = new Vector2f(155.885f, -90.0f);
		walls[4].Pt2 = new Vector2f(155.885f, 90.0f);
		walls[5].Pt1 = new Vector2f(155.885f, 90.0f);
		walls[5].Pt2 = new Vector2f(0.0f, 180.0f);

		// Wall slots past the six edges collapse to zero-length segments at the origin.
		for(int i=6; i<numTotalWalls; ++i)
		{
			walls[i].Pt1 = new Vector2f();
			walls[i].Pt2 = new Vector2f();
			walls[i].collisionPattern = 0;
		}

		// Clears the corner masks of every slot.
		for(int i=0; i<numTotalWalls; ++i)
		{
			walls[i].collisionPatternPt1 = 0;
			walls[i].collisionPatternPt2 = 0;
		}

		// Wall A
		walls[0].collisionPattern = 4 + 256 + 1024 + 2048 + 4096 + 16384;

		// Wall B
		walls[1].collisionPattern = 1 + 4 + 256 + 1024;

		// Wall C
		walls[2].collisionPattern = 1 + 2 + 4 + 16 + 64 + 256;

		// Wall D
		walls[3].collisionPattern = 2 + 8 + 16 + 32 + 128 + 8192;

		// Wall E
		walls[4].collisionPattern = 32 + 128 + 8192 + 32768;

		// Wall F
		walls[5].collisionPattern = 128 + 512 + 2048 + 8192 + 16384 + 32768;

		// Wall G
		walls[6].collisionPattern = 256 + 512 + 1024 + 2048 + 4096 + 16384;

		// Vertices near x = 0 (the top and bottom points) move only in y, by 2·dy; the side
		// vertices move outward by dx and dy. At scale 1.1, (0, 180) becomes (0, 199.12) and
		// (155.885, 90) becomes about (172.44, 99.56).
		for(int i=0; i<numTotalWalls; ++i)
		{
			if(walls[i].Pt1.x > -100.0f && walls[i].Pt1.x < 100.0f)	// Along y-axis center
			{
				walls[i].Pt1.y += ((walls[i].Pt1.y < 0.0f) ? (-dy) : dy) * 2.0f;
			}
			else
			{
				walls[i].Pt1.x += (walls[i].Pt1.x < -100.0f) ? (-dx) : dx;
				walls[i].Pt1.y += (walls[i].Pt1.y < 0.0f) ? (-dy) : dy;
			}

			if(walls[i].Pt2.x > -100.0f && walls[i].Pt2.x < 100.0f)	// Along y-axis center
			{
				walls[i].Pt2.y += ((walls[i].Pt2.y < 0.0f) ? (-dy) : dy) * 2.0f;
			}
			else
			{
				walls[i].Pt2.x += (walls[i].Pt2.x < -100.0f) ? (-dx) : dx;
				walls[i].Pt2.y += (walls[i].Pt2.y < 0.0f) ? (-dy) : dy;
			}
		}

		// Each pocket is reset to the origin and its pointerTiltAxis taken from that vector; the
		// pooled temporary is returned with Release(1) in every iteration so the factory stays
		// balanced.
		for(int i=0; i<6; ++i)
		{
			pockets[i] = new Vector2f();
			Vector2f tmp1 = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);

			pointerTiltAxis[i] = new Vector2f();
			tmp1.UnitNormal(pointerTiltAxis[i]);

			vector2fFactory.Release(1);
		}

		// Set to -1, a value no squared distance can equal.
		fallOffPocketDist2 = -1.0f;

		for(int i=0; i<numTotalWalls; ++i)
		{
			// Normals are computed only after scaling so they match the final endpoints that
			// CheckCoinWallCollision uses.
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}

		// The spots must be set after the scaling loop because they read the scaled walls[4].Pt1.x
		// = 155.885 + dx. At scale 1 the head spot is -100 and the foot spot is 65; at 1.1 they
		// are about -109.6 and 71.2.
		headSpot.x = -100.0f - 100.0f * dx / walls[4].Pt1.x;

		footSpot.x = 65.0f + 65.0f * dx / walls[4].Pt1.x;

		// Create meshes
		tableMesh = PoolHexPocketlessTableGeometry.CreateMesh(dx, dy);
	    cushionMesh = PoolHexPocketlessCushionGeometry.CreateMesh(dx, dy);
	    railMesh = PoolHexPocketlessRailHiresGeometry.CreateMesh(dx, dy);
	    cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}


	protected void InitializeRoundWalls()
	{
        // Both counts become 72 here, so the collision loop in CheckCoinWallCollision checks all
        // 72 segments.
        numMajorWalls = numTotalWalls = 72;
		float dx = 0.0f, dy = 0.0f;

		// tableScale is forced to 1.0, so dx and dy stay zero and the round table is always built
		// at one size.
		tableScale = 1.0f;

		if(tableScale != 1.0f)
		{
			dx = 191.2f * (tableScale - 1.0f) * Utils.cos30;
			dy = 191.2f * (tableScale - 1.0f) * Utils.sin30;
		}

		// Clears corner masks and corner radii for every segment before the circle is laid out.
		for(int i=0; i<numTotalWalls; ++i)
		{
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0.0f;
		}

		// 72 points on a circle of radius about 176.7, spaced 5° apart (176.7·sin5° ≈ 15.4),
		// starting at the top and going towards -x.
		walls[0].Pt1 = new Vector2f(0.0f,176.693f);
		walls[1].Pt1 = new Vector2f(-15.400f,176.021f);
		walls[2].Pt1 = new Vector2f(-30.684f,174.019f);
		walls[3].Pt1 = new Vector2f(-45.734f,170.682f);
		walls[4].Pt1 = new Vector2f(-60.436f,166.047f);
		walls[5].Pt1 = new Vector2f(-74.678f,160.148f);
		walls[6].Pt1 = new Vector2f(-88.352f,153.030f);
		walls[7].Pt1 = new Vector2f(-101.353f,144.747f);
		walls[8].Pt1 = new Vector2f(-113.583f,135.363f);
		walls[9].Pt1 = new Vector2f(-124.948f,124.948f);
		walls[10].Pt1 = new Vector2f(-135.363f,113.583f);
		walls[11].Pt1 = new Vector2f(-144.738f,101.347f);
		walls[12].Pt1 = new Vector2f(-153.021f,88.347f);
		walls[13].Pt1 = new Vector2f(-160.148f,74.678f);
		walls[14].Pt1 = new Vector2f(-166.047f,60.436f);
		walls[15].Pt1 = new Vector2f(-170.682f,45.734f);
		walls[16].Pt1 = new Vector2f(-174.019f,30.684f);
		walls[17].Pt1 = new Vector2f(-176.031f,15.401f);
		walls[18].Pt1 = new Vector2f(-176.703f,0.000f);
		walls[19].Pt1 = new Vector2f(-176.031f,-15.401f);
		walls[20].Pt1 = new Vector2f(-174.019f,-30.684f);
		walls[21].Pt1 = new Vector2f(-170.682f,-45.734f);
		walls[22].Pt1 = new Vector2f(-166.047f,-60.436f);
		walls[23].Pt1 = new Vector2f(-160.138f,-74.674f);
		walls[24].Pt1 = new Vector2f(-153.021f,-88.346f);
		walls[25].Pt1 = new Vector2f(-144.739f,-101.347f);
		walls[26].Pt1 = new Vector2f(-135.363f,-113.583f);
		walls[27].Pt1 = new Vector2f(-124.948f,-124.948f);
		walls[28].Pt1 = new Vector2f(-113.583f,-135.363f);
		walls[29].Pt1 = new Vector2f(-101.353f,-144.747f);
		walls[30].Pt1 = new Vector2f(-88.352f,-153.030f);
		walls[31].Pt1 = new Vector2f(-74.678f,-160.148f);
		walls[32].Pt1 = new Vector2f(-60.436f,-166.047f);
		walls[33].Pt1 = new Vector2f(-45.734f,-170.682f);
		walls[34].Pt1 = new Vector2f(-30.684f,-174.019f);
		walls[35].Pt1 = new Vector2f(-15.400f,-176.021f);
		walls[36].Pt1 = new Vector2f(0.000f,-176.693f);
		walls[37].Pt1 = new Vector2f(15.400f,-176.021f);
		walls[38].Pt1 = new Vector2f(30.684f,-174.019f);
		walls[39].Pt1 = new Vector2f(45.734f,-170.682f);
		walls[40].Pt1 = new Vector2f(60.436f,-166.047f);
		walls[41].Pt1 = new Vector2f(74.678f,-160.148f);
		walls[42].Pt1 = new Vector2f(88.352f,-153.030f);
		walls[43].Pt1 = new Vector2f(101.353f,-144.747f);
		walls[44].Pt1 = new Vector2f(113.583f,-135.363f);
		walls[45].Pt1 = new Vector2f(124.948f,-124.948f);
		walls[46].Pt1 = new Vector2f(135.363f,-113.583f);
		walls[47].Pt1 = new Vector2f(144.738f,-101.347f);
		walls[48].Pt1 = new Vector2f(153.021f,-88.347f);
		walls[49].Pt1 = new Vector2f(160.138f,-74.674f);
		walls[50].Pt1 = new Vector2f(166.047f,-60.436f);
		walls[51].Pt1 = new Vector2f(170.682f,-45.734f);
		walls[52].Pt1 = new Vector2f(174.019f,-30.684f);
		walls[53].Pt1 = new Vector2f(176.031f,-15.401f);
		walls[54].Pt1 = new Vector2f(176.703f,0.000f);
		walls[55].Pt1 = new Vector2f(176.031f,15.401f);
		walls[56].Pt1 = new Vector2f(174.019f,30.684f);
		walls[57].Pt1 = new Vector2f(170.682f,45.734f);
		walls[58].Pt1 = new Vector2f(166.047f,60.436f);
		walls[59].Pt1 = new Vector2f(160.138f,74.674f);
		walls[60].Pt1 = new Vector2f(153.021f,88.347f);
		walls[61].Pt1 = new Vector2f(144.738f,101.347f);
		walls[62].Pt1 = new Vector2f(135.363f,113.583f);
		walls[63].Pt1 = new Vector2f(124.948f,124.948f);
		walls[64].Pt1 = new Vector2f(113.583f,135.363f);
		walls[65].Pt1 = new Vector2f(101.353f,144.747f);
		walls[66].Pt1 = new Vector2f(88.352f,153.030f);
		walls[67].Pt1 = new Vector2f(74.678f,160.148f);
		walls[68].Pt1 = new Vector2f(60.436f,166.047f);
		walls[69].Pt1 = new Vector2f(45.734f,170.682f);
		walls[70].Pt1 = new Vector2f(30.684f,174.019f);
		walls[71].Pt1 = new Vector2f(15.400f,176.021f);


		// Each wall ends where the next one starts, closing the circle
		for(int i=0; i<71; ++i)
		{
			// Copying rather than sharing the next start point keeps each segment's endpoints
			// independent when they are changed later.
			walls[i].Pt2 = new Vector2f(walls[i+1].Pt1);
		}
		walls[71].Pt2 = new Vector2f(walls[0].Pt1);


		// Each run of 12 segments covers a 60° arc and gets one mask, matching the six sector
		// masks A–F of the hexagon.
		for(int i=0; i<12; ++i)
		{
			// Wall A
			walls[i].collisionPattern = 4 + 256 + 1024 + 2048 + 4096 + 16384;

			// Wall B
			walls[i+12].collisionPattern = 1 + 2 + 4 + 8 + 256 + 512 + 1024 + 2048;

			// Wall C
			walls[i+24].collisionPattern = 1 + 2 + 4 + 16 + 64 + 256;

			// Wall D
			walls[i+36].collisionPattern = 2 + 8 + 16 + 32 + 128 + 8192;

			// Wall E
			walls[i+48].collisionPattern = 16 + 32 + 64 + 128 + 4096 + 8192 + 16384 + 32768;

			// Wall F
			walls[i+60].collisionPattern = 128 + 512 + 2048 + 8192 + 16384 + 32768;
		}

		for(int i=0; i<numTotalWalls; ++i)
		{
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}

		// walls[4].Pt1.x is -60.436 here, but with dx = 0 the spots come out at -100 and 65.
		headSpot.x = -100.0f - 100.0f * dx / walls[4].Pt1.x;
		footSpot.x = 65.0f + 65.0f * dx / walls[4].Pt1.x;

		// Create meshes
		tableMesh = PoolRoundPocketlessTableGeometry.CreateMesh(dx, dy);
	    cushionMesh = PoolRoundPocketlessCushionGeometry.CreateMesh(dx, dy);
	    railMesh = PoolRoundPocketlessRailGeometry.CreateMesh(dx, dy);
	    cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}


	@Override
	public void InitializeWalls()
	{
		if(tableShape == GameSelection.PoolTableShapes.Hexagonal)
		{
			InitializeHexWalls();
		}
		else if(tableShape == GameSelection.PoolTableShapes.Round)
		{
			InitializeRoundWalls();
		}
		else
		{
			// Rectangular table: dx = 200·(scale - 1) and dy = dx/2, so scale 1.1 gives dx = 20
			// and dy = 10.
			float dx = 0.0f, dy = 0.0f;

			if(tableScale != 1.0f)
			{
				dx = 200.0f * (tableScale - 1.0f); dy = dx / 2.0f;
			}

			// A 400×200 rectangle whose top and bottom rails are each split into two segments that
			// overlap between x = -5 and x = 5.
			walls[0].Pt1 = new Vector2f(5.0f, 100.0f);
			walls[0].Pt2 = new Vector2f(-200.0f, 100.0f);
			walls[1].Pt1 = new Vector2f(-200.0f, 100.0f);
			walls[1].Pt2 = new Vector2f(-200.0f, -100.0f);
			walls[2].Pt1 = new Vector2f(-200.0f, -100.0f);
			walls[2].Pt2 = new Vector2f(5.0f, -100.0f);
			walls[3].Pt1 = new Vector2f(-5.0f, -100.0f);
			walls[3].Pt2 = new Vector2f(200.0f, -100.0f);
			walls[4].Pt1 = new Vector2f(200.0f, -100.0f);
			walls[4].Pt2 = new Vector2f(200.0f, 100.0f);
			walls[5].Pt1 = new Vector2f(200.0f, 100.0f);
			walls[5].Pt2 = new Vector2f(-5.0f, 100.0f);

			for(int i=6; i<numTotalWalls; ++i)
			{
				walls[i].Pt1 = new Vector2f();
				walls[i].Pt2 = new Vector2f();
				walls[i].collisionPattern = 0;
				walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			}

			// Wall A
			walls[0].collisionPattern = 4 + 8 + 64 + 1024 + 2048 + 16384;

			// Wall B
			walls[1].collisionPattern = 1 + 4 + 256 + 1024;

			// Wall C
			walls[2].collisionPattern = 1 + 2 + 16 + 256 + 512 + 4096;

			// Wall D
			walls[3].collisionPattern = 2 + 16 + 32 + 512 + 4096 + 8192;

			// Wall E
			walls[4].collisionPattern = 32 + 128 + 8192 + 32768;

			// Wall F
			walls[5].collisionPattern = 8 + 64 + 128 + 2048 + 16384 + 32768;

			for(int i=0; i<numTotalWalls; ++i)
			{
				walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			}

			// x moves outward only for points beyond ±100, so the centre ends at ±5 stay put; y
			// always moves outward, with y = 0 counted as positive.
			for(int i=0; i<numTotalWalls; ++i)
			{
				if(walls[i].Pt1.x < -100.0f)
				{
					walls[i].Pt1.x -= dx;
				}
				else if(walls[i].Pt1.x > 100.0f)
				{
					walls[i].Pt1.x += dx;
				}

				if(walls[i].Pt1.y < 0.0f)
				{
					walls[i].Pt1.y -= dy;
				}
				else
				{
					walls[i].Pt1.y += dy;
				}

				if(walls[i].Pt2.x < -100.0f)
				{
					walls[i].Pt2.x -= dx;
				}
				else if(walls[i].Pt2.x > 100.0f)
				{
					walls[i].Pt2.x += dx;
				}

				if(walls[i].Pt2.y < 0.0f)
				{
					walls[i].Pt2.y -= dy;
				}
				else
				{
					walls[i].Pt2.y += dy;
				}
			}

			// Pockets start at the origin; y = 0 is not below zero, so the loop moves each one to
			// (0, dy).
			pockets[0] = new Vector2f();
			pockets[1] = new Vector2f();
			pockets[2] = new Vector2f();
			pockets[3] = new Vector2f();
			pockets[4] = new Vector2f();
			pockets[5] = new Vector2f();

			for(int i=0; i<6; ++i)
			{
				if(pockets[i].x < -100.0f)
				{
					pockets[i].x -= dx;
				}
				else if(pockets[i].x > 100.0f)
				{
					pockets[i].x += dx;
				}

				if(pockets[i].y < 0.0f)
				{
					pockets[i].y -= dy;
				}
				else
				{
					pockets[i].y += dy;
				}

				Vector2f tmp1 = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);

				pointerTiltAxis[i] = new Vector2f();
				tmp1.UnitNormal(pointerTiltAxis[i]);

				vector2fFactory.Release(1);
			}

			fallOffPocketDist2 = -1.0f;

			for(int i=0; i<numTotalWalls; ++i)
			{
				walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
			}


			// At scale 1 the foot spot is at 100 and the head spot at -105; the two stay 5 apart,
			// not symmetric.
			footSpot.x = 100.0f + (dx / 2.0f);
			headSpot.x = -footSpot.x - 5.0f;

			// Create meshes
			tableMesh = PoolRegularPocketlessTableGeometry.CreateMesh(dx, dy);
		    cushionMesh = PoolRegularPocketlessCushionGeometry.CreateMesh(dx, dy);
		    railMesh = PoolRegularPocketlessRailHiresGeometry.CreateMesh(dx, dy);
		    cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
		}
	}


	@Override
	public void CheckCoinWallCollision(int coinIdx)
	{
		float t1, vnorm, pnorm;
		int a, i, startIdx, endIdx;
		int collPattern;

		final Vector2f vTmp = vector2fFactory.Fetch();
		final Vector2f vTmp2 = vector2fFactory.Fetch();


		// A negative coinIdx checks every coin; otherwise only that coin is checked.
		startIdx = (coinIdx < 0) ? 0 : coinIdx;
		endIdx = (coinIdx < 0) ? MAXCOINS : (coinIdx + 1);

		for(a=startIdx; a<endIdx; ++a)
		{
			if(aCoins[a].eActive == Coin.Status.Active && aCoins[a].isMoving==true)
			{
				// Find walls that this coin could collide with
				collPattern = 0;
				collPattern += (aCoins[a].vel.x >= 0.0f) ? 1 : 0;
				collPattern += (aCoins[a].vel.y >= 0.0f) ? 2 : 0;
				collPattern += (aCoins[a].pos.x >= 0.0f) ? 4 : 0;
				collPattern += (aCoins[a].pos.y >= 0.0f) ? 8 : 0;
				// Builds a 4-bit code from the signs of vel.x, vel.y, pos.x and pos.y (bits 0–3)
				// and turns it into one bit of a 16-bit mask. Example: a ball at positive x and y
				// moving towards -x and +y gives code 2+4+8 = 14, i.e. 16384, which matches the
				// top-left wall masks.
				collPattern = 1 << collPattern;

				for(i=0; i<numMajorWalls; ++i)
				{
					if((walls[i].collisionPattern & collPattern) != 0)	// Can this coin and this wall possibly intersect?
					{
						// Only a negative dot product with the normal counts as closing on the
						// wall.
						vnorm = aCoins[a].vel.Dot(walls[i].uNormal);

						if(vnorm < 0.0f)	// Yes, moving towards the wall
						{
							walls[i].Pt1.sub(aCoins[a].pos, vTmp);

							// Signed distance from the centre to the wall line along the normal,
							// plus one radius, so t1 is the time at which the ball's surface
							// reaches the line.
							pnorm = vTmp.Dot(walls[i].uNormal) + PoolBall.radius;

							t1 = pnorm / vnorm;

							// Truncates towards zero in steps of 0.001, e.g. 0.12345 becomes
							// 0.123.
							t1 = (int)(1000.0f * t1) * 0.001f;

							// tc0 holds the earliest collision time found so far across all
							// checks, so only an earlier hit replaces it.
							if(t1 >= 0.0f && t1 < tc0)
							{
								// The contact point is the centre at time t1, moved one radius
								// against the normal onto the wall.
								vTmp.x = aCoins[a].pos.x + aCoins[a].vel.x * t1 - walls[i].uNormal.x * PoolBall.radius;
								vTmp.y = aCoins[a].pos.y + aCoins[a].vel.y * t1 - walls[i].uNormal.y * PoolBall.radius;

								walls[i].Pt2.sub(walls[i].Pt1, vTmp2);

								vTmp.subInPlace(walls[i].Pt1);

								// The contact must lie in front of Pt1 along the segment and
								// closer to Pt1 than the segment's length.
								if(vTmp2.Dot(vTmp) > 0.0f)
								{
									// Only count contact points that lie within the wall segment
									if(vTmp2.Length2() > vTmp.Length2())
									{
										tc0 = t1;
										o1 = a;
										// Walls are encoded after the coins, as MAXCOINS + wall
										// index, in o2.
										o2 = MAXCOINS + i;
									}
								}
							}
						}
					}
				}
			}
		}


		// Returns the two temporaries fetched at the start.
		vector2fFactory.Release(2);
	}


	@Override
	public void ResolveCoinWallCollision()
	{
		super.ResolveCoinWallCollision();

		// Cushion counting runs after the base resolution, while o1 still names the ball that hit
		// the wall.
		UpdateWallCollisionCount();
	}


	protected void UpdateWallCollisionCount()
	{
		// Every cushion touch by the current cue ball is stored as 3 (equal to MAXCOINS), the
		// marker IsLegalStroke counts. Like TrackCoinCollisions, it stops when collisions is full.
		if(o1 == cueBallIdx && collisionCount < collisions.length)
		{
			collisions[collisionCount++] = 3;
		}
	}


	@Override
	protected void TrackCoinCollisions()
	{
		// Record what the cue ball touched, up to 20 contacts
		if(collisionCount < collisions.length)
		{
			if(o1 == cueBallIdx)
			{
				// The other party is recorded whichever slot the cue ball is in; contacts between
				// the two non-cue balls are not recorded.
				collisions[collisionCount++] = o2;
			}
			else if(o2 == cueBallIdx)
			{
				collisions[collisionCount++] = o1;
			}
		}
	}


	@Override
	public void UpdateCoinPositions(int coinIdx)
	{
		float	nx, ny;
		int	a, startIdx, endIdx;


		// Same index convention as CheckCoinWallCollision: a negative coinIdx advances every coin.
		startIdx = (coinIdx < 0) ? 0 : coinIdx;
		endIdx = (coinIdx < 0) ? MAXCOINS : (coinIdx + 1);

		for(a=startIdx; a<endIdx; ++a)
		{
			if(aCoins[a].eActive==Coin.Status.Active && aCoins[a].isMoving==true)
			{
				// Straight-line advance by the step time tc0 chosen during the collision search,
				// so no ball moves past the earliest contact.
				nx = aCoins[a].pos.x + aCoins[a].vel.x * tc0;
				ny = aCoins[a].pos.y + aCoins[a].vel.y * tc0;
				aCoins[a].pos.x = nx;
				aCoins[a].pos.y = ny;
			}
		}
	}


	@Override
	protected void ClearPocketedCoins()
	{
		nCoinsPocketed = 0;
	}


	@Override
	void RevertCueToReposition()
	{
	}


	@Override
	boolean HandleBackKey()
	{
		return false;
	}


	@Override
	protected void UpdateScorePanel()
	{
		// The indicator drawable is shown only next to the player whose turn it is.
		SetScorePanelText(GetPlayerScore(0), GetPlayerScore(1), (nCurPlayer==0) ? R.drawable.snkr_col : -1, (nCurPlayer==1) ? R.drawable.snkr_col : -1);
	}


	@Override
	public boolean HasPenaltyForNetworkExit()
	{
		return false;
	}


	protected void SetDefaultTrajectoryConfig()
	{
		// Practice against oneself gets (100, 5, 2); every other opponent gets (50, 2, 1), the
		// same values the autoplayer search borrows and then restores.
		if(GameSelection.opponent == GameSelection.Opponent.Self)
		{
			SetTrajectoryConfig(100, 5, 2);
		}
		else
		{
			SetTrajectoryConfig(50, 2, 1);
		}
	}


	@Override
	boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)	// Generates (positionAndStroke[0]) the baseline position and (positionAndStroke[1]) the stroke vector
	{
		// Create a baseline cue stick position
		final Vector2f basePos = aCoins[cueBallIdx].pos.Clone();
		// Set on every pass of the search; if an exception escapes, whatever value it holds at
		// that point is returned.
		Vector2f strokeVector = null;

		final Vector2f tmpVec1 = new Vector2f();

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		// nPickedCoin, the collision-vector setting, collectTrajPts and the trajectory config are
		// changed for the search and restored after it.
		final int oldPickedCoin = nPickedCoin;
		nPickedCoin = cueBallIdx;

		final Settings.CollisionVector oldCollisionVectorSettings = Settings.eCurrentCollisionVector;
		Settings.eCurrentCollisionVector = Settings.CollisionVector.ObjShort;

		collectTrajPts = false;

		// Prepare trajectory config for the search
		SetTrajectoryConfig(100, 5, 2);

		// Try stroke English settings successively
		int useEnglish = 0;
		boolean useOpponentCueBall = false;
		boolean use360Sweep = false;

		try
		{
    		// Search order: four English offsets aimed at the object ball; then, except on an
    		// opening or break, the same four aimed at the opponent's cue ball; then four 360°
    		// sweeps at the object ball; and finally a straight shot.
    		for( ; ; )
    		{
    			switch(useEnglish)
    			{
    			case 1:
        			setCueTipImpactOffset(56, 128, true);
    				break;

    			case 2:
        			setCueTipImpactOffset(200, 128, true);
    				break;

    			case 3:
        			setCueTipImpactOffset(128, 200, false);
    				break;

    			default:
        			setCueTipImpactOffset(128, 128, true);
    				break;
    			}

			    // The search aims at the opponent's cue ball only during its second stage;
			    // otherwise it aims at the object ball.
			    int targetBall = (useOpponentCueBall) ? (1 - cueBallIdx) : 2;	// Opponent's cue ball or the object ball
			    strokeVector = aCoins[targetBall].pos.sub(aCoins[cueBallIdx].pos);

			    final float one_by_strokeLen = 1.0f / strokeVector.Length();
			    strokeVector.mulInPlace(one_by_strokeLen);

			    // Decide on extreme deviation angle for the stroke search
			    float theta;
			    if(use360Sweep==true)
			    {
			    	theta = Utils.DegToRad(179.5f);
			    }
			    else
			    {
				    // The widest cut that still grazes the target: at a distance of 20 radii,
				    // theta = 2·asin(0.05) ≈ 5.73°.
				    theta = 2.0f * Utils.asinf(PoolBall.radius * one_by_strokeLen);	// Cut angle
			    }

			    // Decide increment angle for play deviation
			    float angIncr;

			    boolean bFirstShot = (bOpeningShot || breakingShot);

			    if(bFirstShot==false)
			    {
				    // Ordinary shots step by a random 0.09°–0.29° so repeated searches vary; the
				    // 360° sweep uses 0.5°, about 718 steps.
				    angIncr = Utils.DegToRad((use360Sweep==true) ? 0.5f : 0.09f + ((float)Math.random() * 0.2f));
			    }
			    else
			    {
				    angIncr = Utils.DegToRad((use360Sweep==true) ? 0.5f : 0.1f);
			    }

			    // Sweep unit vector between the worst cuts
				float ang = -theta;

			    for( ; ang <= theta; ang += angIncr)
			    {
			    	// Calculate stroke vector
			    	tmpVec1.CopyOf(strokeVector);
			    	tmpVec1.Rotate2DInPlace(ang);

					PositionCueStickObstacleFree(tmpVec1);

					// Scales the unit direction to full power before it becomes the stroke point.
					tmpVec1.mulInPlace(maxCuePower * maxCueTipOffset);

					strokePt = basePos.add(tmpVec1);

					// Have a look at what the path should be
					bStroke = true;
					CalculateTrajectory();
					bStroke = false;

					if(IsLegalStroke()==true)
					{
						// We have a stroke
						strokeVector.CopyOf(tmpVec1);
		    			break;
					}
			    }	// Sweep stroke vector from bad cut to good cut

			    // ang stays within theta only when the sweep broke out on a legal stroke.
			    if(ang <= theta)	// We have a legal stroke
			    {
			    	break;
			    }

			    if(useEnglish < 3)
			    {
			    	++useEnglish;
			    }
			    else if(useOpponentCueBall==false && bFirstShot==false && use360Sweep==false)
			    {
			    	useOpponentCueBall = true;
			    	useEnglish = 0;
			    }
			    else if(use360Sweep==false)
			    {
			    	use360Sweep = true;
			    	useOpponentCueBall = false;
			    	useEnglish = 0;
			    }
			    else	// Nothing legal found; shoot straight at the target
			    {
			    	// Fallback once every stage has failed: shoot at full power straight along the
			    	// last target direction, which is the object ball.
			    	strokeVector.Normalize().mulInPlace(maxCuePower * maxCueTipOffset);
			    	break;
			    }
    		}	// Try different stroke English settings
		}
		catch(Exception e)
		{
			// Keep the stroke vector found so far
		}

		// Recover trajectory configuration
		SetDefaultTrajectoryConfig();
		// Restores the trajectory setup so later on-screen guides use the normal settings.
		collectTrajPts = true;

		// Recover trajectory picked-coin
		nPickedCoin = oldPickedCoin;

		// Recover collision vector settings
		Settings.eCurrentCollisionVector = oldCollisionVectorSettings;


		// Record baseline cue stick position
		autoPlayPoints[autoPlayPointCount++] = basePos;


		// Introduce computer error intentionally
		IntroduceAutoPlayerError(strokeVector);

		positionAndStroke[0] = basePos;
		positionAndStroke[1] = strokeVector;
		// Always returns true, even when only the fallback stroke was found.
		return true;
	}

}
