package omis.snooker.pool3d;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard
{
	protected int cueBallIdx;

	/**
	 * Float.MIN_VALUE marks that no camera pitch is saved. A real pitch equal to this value would
	 * be taken as the marker.
	 */
	protected float oldCameraPitch = Float.MIN_VALUE;
	
	GameState autoPlayReturnState = GameState.ePositionStriker;

	Vector2f[] pockets;
	
	Wall[] walls;
	int numMajorWalls;
	
	Vector2f headSpot;
	
	float tableScale;
	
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
				gsvrClient.ArrangeForOpeningShot(initOpeningShotAngle);
			}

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
						gsvrClient.PositionAndShootStriker(
								aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y,
								strokePt.x - aCoins[nPickedCoin].pos.x, strokePt.y - aCoins[nPickedCoin].pos.y,
								initOpeningShotAngle, bStroke ? 1 : 0,
								getCueSpinAndTilt(),
								GetCalledObjects(),  false);
					}

					// switch to the striker shooting state
					SetState(GameState.eShootStriker);
					dpadState = DPADState.eShootStriker;
					aCoins[cueBallIdx].eActive = Coin.Status.Active;

					// if the current player is a user
					if (selfPlayer)
					{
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
							// The first tap saves the current pitch and animates in close. The
							// next tap restores the saved pitch and clears the marker, so taps
							// keep toggling between the two views.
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
				// Releasing any ball other than the cue ball cancels the pending stroke.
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
				d = ( aCoins[cueBallIdx].GetRadius() + aCoins[i].GetRadius());
				// compute the vector between the two coins
				Vector2f p = aCoins[i].pos.sub(aCoins[cueBallIdx].pos);

				// if the length of the vector is smaller than the minimum distance,
				// set the return value to false and break
				if (p.Length2() < d * d)
				{
					// Balls that only touch at exactly d pass, because the test is strict.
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
		int cnt = 0;

		// for all walls of the main polygon
		for (int i = 0; i < numMajorWalls; ++i)
		{
			// Each wall is shifted one ball radius along its normal, so the line is where a ball
			// centre touches the cushion.
			Vector2f P1 = walls[i].Pt1.add(walls[i].uNormal.mul(PoolBall.radius));
			Vector2f P2 = walls[i].Pt2.add(walls[i].uNormal.mul(PoolBall.radius));

			Vector2f S = P2.sub(P1).UnitVector();

			float D = P.sub(C).Dot(S);

			// E and F have opposite signs only when P and C are on opposite sides of the shifted
			// wall. A point lying on the line gives a product of 0, and the wall is skipped.
			float E = P.sub(P1).Cross(S);
			float F = P1.sub(C).Cross(S);
			// if the center of the coin to be pocketed and the
			// position being considered for the striker are on
			//opposite sides of the wall, consider this wall
			if (!(E * F >= 0))
			{
				float K = (eCush * F - E) / (eCush * D);
				float G = P1.y * S.x - P1.x * S.y;

				// Entries are written before the range check. A rejected point stays at index cnt
				// and is overwritten by the next candidate. Both arrays need room for
				// numMajorWalls entries.
				pReboundPoints[cnt] = new Vector2f();
				pReboundNormals[cnt] = new Vector2f();

				pReboundPoints[cnt].x = (S.x * (G - C.y * S.x + C.x * S.y + (C.x * S.x + C.y * S.y) * K) - K * G * S.y) / K;
				pReboundPoints[cnt].y = (pReboundPoints[cnt].x * S.y + G) / S.x;
				pReboundNormals[cnt].x = walls[i].uNormal.x;
				pReboundNormals[cnt].y = walls[i].uNormal.y;

				// L is the distance along the wall from P1. Points at or beyond either end are
				// dropped.
				float L = pReboundPoints[cnt].sub(P1).Dot(S);

				// if the rebound point lies within the major wall, increment
				// the count of points
				if (L > 0 && (L * L) < P2.sub(P1).Length2())
				{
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

		PoolBall.InitStatics(networkPlay);

		if (renderer.supportsVBOs && Settings.useVBOs)
		{
			ReinitCoinVBOs();
		}

		//for each coin
		int typeIdx = Coin.Type.PoolCue.ordinal();
		for (int i = 0;i < MAXCOINS; ++i)
		{
			// Types are taken in declaration order starting at PoolCue. Coin.Type must therefore
			// list MAXCOINS pool types consecutively from PoolCue, and slot 0 gets PoolCue.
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
		eCush = networkPlay ? .75f : Settings.poolCushRest;
		cushCompression = networkPlay ? .1f : Settings.poolCushComprFactor;

		// The statics are refreshed before the base class applies its settings.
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
		float r = PoolBall.radius + .2f;
		float dx = 0, dy = 0;
		if (tableShape == GameSelection.PoolTableShapes.Hexagonal)
		{
			if (ballInHand == 1 && p.x > headSpot.x)
			{
				p.x = headSpot.x;
			}

			dx = 191.2f * (tableScale - 1) * Utils.cos30;
			// A side's distance from the centre divided by cos30 gives the hexagon's corner
			// radius. P1 starts at one corner, and each step rotates it 60 degrees to the next.
			float surfRadius = (walls[4].Pt1.x + dx - r) / Utils.cos30;
			Vector2f P1 = new Vector2f(0, surfRadius);
			Vector2f P2 = new Vector2f();

			Vector2f C = new Vector2f(0, 0);
			Vector2f Q = new Vector2f();

			for (int i = 0; i < 6; ++i)
			{
				P2.x = P1.x * Utils.cos60 - P1.y * Utils.sin60;
				P2.y = P1.x * Utils.sin60 + P1.y * Utils.cos60;

				// A result of 0 is taken as the ray from C through p crossing this edge, and p is
				// moved onto the crossing.
				int ret = LinesIntersect(C, p, P1, P2, Q);
				if (ret == 0)
				{
					p.CopyOf(Q);
					// if cue ball is being held
					if (ballInHand == 1 && p.x > headSpot.x)
					{
						p.x = headSpot.x;

						// After the head-spot clamp, the ray is cast again from (headSpot.x, 0) so
						// p lands back on the edge.
						C.x = headSpot.x;
						if (LinesIntersect(C, p, P1, P2, Q) == 0)
							p.CopyOf(Q);
					}
					return p;
				}

				P1.CopyOf(P2);
			}
			// If no edge is crossed, p is returned unchanged.
			return p;
		}
		else if (tableShape == GameSelection.PoolTableShapes.Round)
		{
			float baseTableRadius = 176.4f;
			float ballPosRadius = baseTableRadius - PoolBall.radius;
			float rad = p.Length();
			if (rad > ballPosRadius)
			{
				// p is scaled toward the centre, keeping its direction, until it sits on the
				// circle of ballPosRadius. tableScale is not applied to the round table.
				p.mulInPlace(ballPosRadius / rad);
			}

			// if cue ball is being held
			if (ballInHand == 1 && p.x > headSpot.x)
			{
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
				dx = 200.0f * (tableScale - 1);
				// For example, a tableScale of 1.2 gives dx = 40 and dy = 20, so x is limited to
				// ±(240 - r). dy is half of dx so the 2:1 ratio holds.
				dy = dx / 2.0f;
			}

			float xmin = -200.0f - dx + r;
			float xmax = 200.0f + dx - r;
			float ymin = -100.0f - dy + r;
			float ymax = 100.0f + dy - r;

			// A ratio of at least 2 means the ray from the centre leaves through a short end. If
			// p.y is 0 the ratio is infinite and this branch is taken. If p is (0, 0) the ratio is
			// NaN, the else branch is taken, and p stays unchanged.
			if (Math.abs(p.x / p.y) >= 2.0f)
			{
				if (p.x > xmax)
				{
					// y is scaled by the same factor as x, so p stays on its ray from the centre.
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
				// A ball in hand may not be placed beyond headSpot.x.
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
		if (autoPlayerBlindStroke) //ignore
			return true;

		float rC = PoolBall.radius;
		float rO = PoolBall.radius;

		Vector2f u = vector2fFactory.Fetch();
		Vector2f P1O = vector2fFactory.Fetch();
		Vector2f P2O = vector2fFactory.Fetch();

		// u is a unit vector along the direction from P1 to P2
		P2.sub(P1, u);
		float lenP1P2 = u.Length();
		u.x /= lenP1P2;
		// The three vectors fetched above are given back together by Release(3). Every exit after
		// the fetches must pass through that release, which is why the loops use break rather than
		// return.
		u.y /= lenP1P2;

		// to account for numerical inaccuracy, reduce rC + rO slightly
		float rcro = rC + rO;
		// The shorter distance is used only for the start and end overlap test. The path test
		// below uses the full rcro and counts touching as blocked.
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
		vector2fFactory.Release(3);

		return ret;
	}

	Vector2f[] GetOffsetPocketPositions()
	{
		Vector2f[] tmpPockets = new Vector2f[6];
		// 1.414 approximates √2.
		float pocketOffset = 3 * PoolBall.radius / 1.414f;
		for (int i = 0; i < 6; ++i)
		{
			tmpPockets[i] = new Vector2f();

			if (tableShape == GameSelection.PoolTableShapes.Hexagonal || tableShape == GameSelection.PoolTableShapes.Round)
			{
				float l1 = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				// p is moved toward the centre by 1.5 × pocketOffset along its own direction.
				tmpPockets[i].mulInPlace((l1 - 1.5f * pocketOffset) / l1);
			}
			else
			{
				// Each nonzero coordinate is moved pocketOffset toward 0. A zero coordinate gets
				// no offset.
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
}
