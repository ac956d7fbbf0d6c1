package omis.snooker.pool3d;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard {
	Vector2f headSpot;
	Vector2f footSpot;

	int tableOpen;		// 0:open, 1:player0, 2:player 1
	boolean breakingShot;

	// aiming
	protected int cueBallIdx;

	// cue ball placement offsets tried when the ball is in hand, taken in pairs
	protected final int[] ballInHandOffsets;

	//-------------------------------------------------------------
	// compute position and stroke for the autoplayer
	//-------------------------------------------------------------
	@Override
	boolean ComputeAutoplayerStroke(Vector2f positionAndStroke[] ) {
		Vector2f S1 = aCoins[cueBallIdx].pos.Clone();

		// Average of rolling and slip friction, used for every speed estimate.
		float friction = (PoolBall.friction + PoolBall.slipFric) / 2f;
		int numObjects = 7;
		int objectBallIdxInc = 1;
		int objectBallIdxExc = 8;

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		// set allocated vectors
		Vector2f[] reboundPoints = new Vector2f[102];
		Vector2f[] reboundNormals = new Vector2f[102];
		Vector2f[] strikerReboundPoints = new Vector2f[102];
		Vector2f[] strikerReboundNormals = new Vector2f[102];
		Vector2f[] tmpPockets = GetOffsetPocketPositions();

		Vector2f S = null;
		Vector2f strokeVector = null;

		search:
		while (true) {

			if (bOpeningShot || breakingShot || autoPlayerBlindStroke) {
				// simply aim from the head spot area towards the foot spot
				Vector2f tmp1 = headSpot.Clone();
				if (bOpeningShot || breakingShot) {
					// Random spread of up to 40 across and 60 along around the head spot for
					// openings and breaks.
					tmp1.Translate2DInPlace(40f - (float)(Math.random() * 80.0), 60f - (float)(Math.random() * 120.0));
				}
				S = GetBaseLinePosition(tmp1);
				tmp1 = footSpot.Clone();
				if (bOpeningShot || breakingShot) {
					tmp1.Translate2DInPlace(0f, 2f - (float)(Math.random() * 4.0));
				}
				// The stroke length is 1.2 to 2.2 times the distance to the aim point.
				strokeVector = tmp1.sub(S).mul(1.2f + (float)Math.random());
				autoPlayPoints[autoPlayPointCount++] = tmp1;
				autoPlayPoints[autoPlayPointCount++] = S;
				break;
			}

			objectBallIdxInc = 1;
			objectBallIdxExc = 8;
			// tableOpen 1 gives player 0 balls 1..7 and player 1 balls 9..15; tableOpen 2 swaps
			// them. On an open table balls 1..15 are candidates, and ball 8 is skipped through
			// objectBallIdxExc.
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
			for (ii = 0; ii < numObjects; ii++)
				if (aCoins[objectBallIdxInc + ii].eActive == Coin.Status.Active)
					break;

			// None of the group is active. Only ball 8 remains, and clearing the exclusion index
			// lets it be chosen.
			if (ii >= numObjects) {
				// we have run out of our balls, so go for the black eight
				objectBallIdxInc = 8;
				numObjects = 1;
				objectBallIdxExc = -1;
			}

			float dee2 = PoolBall.radius + PoolBall.radius;
			dee2 *= dee2;

			float angOfIncidence, angOfIncidenceMin;

			angOfIncidenceMin = angOfIncidence = 45f;
			float angOfIncidenceMax = 60f;
			boolean useIntermediateBall = false;
			boolean useObjectBallWallRebound = false;
			boolean useCueBallWallRebound = false;
			boolean ignorePockets = false;

			dispositions:
			while (true) {
				// A larger angle gives a smaller cosine, so wider cuts are accepted: 45 degrees
				// gives about 0.71 and 85 degrees about 0.09.
				float minCosineAng = Utils.cosf(Utils.DegToRad(angOfIncidence));
				int objBallBits = 0;
				for (int objectBallIdx = 0; objectBallIdx < numObjects; objectBallIdx++) {
					int curObjectBallIdx;
					// find the nearest ball
					if (!autoPlayerBlindStroke && numObjects > 1 && aCoins[cueBallIdx].eActive != Coin.Status.RePosition) {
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
						// No ball has a clear path, so fall back to ball order.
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
					pockets:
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

						// Every pocket has been tried, so move on to the next object ball.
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
										// Undo the cushion bounce. The normal part after the
										// rebound is eCush times the part before, so dividing by
										// -eCush gives back the incoming normal part and the
										// tangential part is kept. With eCush 0.8, an outgoing
										// normal part of 4 needs an incoming one of -5.
										Vector2f vpostVecCollAxis = reboundNormals[nCurPoint].mul(vpostVec.Dot(reboundNormals[nCurPoint]));
										Vector2f vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
										P = reboundPoints[nCurPoint];
										autoPlayPoints[autoPlayPointCount] = P;
										// The object ball must reach the cushion with this speed,
										// so it becomes the target speed for the ball that strikes
										// it.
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

									for (k = objectBallIdxInc; k < objectBallIdxInc + numObjects; k++) {
										if (k == objectBallIdxExc || k == targetBall_I || (ballBits & (1 << k)) != 0 || aCoins[k].eActive != Coin.Status.Active)
											continue;
										// Cosine between the approach from ball k and the
										// direction the intermediate ball must travel; the largest
										// value is the most direct hit.
										float cosIncidentAng = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP_I);
										if (cosIncidentAng >= minCosineAng && cosIncidentAng > dd2) {
											dd2 = cosIncidentAng;
											closestBallIdx = k;
										}
									}

									// No ball lies within the angle, so this pocket is given up.
									if (closestBallIdx == -1) {
										continue pockets;
									}

									ballBits |= 1 << closestBallIdx;

									// check coin path blockage from closest ball to prestriking point
									if (!IsCoinPathObstacleFree(aCoins[closestBallIdx].pos, C_I, closestBallIdx))
										continue;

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

								// Where the striking ball's centre must be at contact so that the
								// target leaves towards P.
								Vector2f C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos);
								autoPlayPointCount++;
								autoPlayPoints[autoPlayPointCount] = C;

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

									int nend = 1;
									if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
										// if we are repositioning the cue ball check for all its possible locations
										nend = ballInHandOffsets.length / 2;
									}

									for (int nStart = 0; nStart < nend; nStart++) {

										if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
											// The even entry of each pair sets how far behind the
											// contact point, along the shot line, the cue ball is
											// placed. The side offset grows 1, 3, 5 ... units
											// along the normal, so nStart 2 gives
											// ballInHandOffsets[4] back and 5 to the side.
											S2 = C.sub(CP.mul(ballInHandOffsets[nStart * 2]));
											S2.addInPlace(CPNormal.mul(nStart * 2 + 1));
											S2 = GetBaseLinePosition(S2);
										}

										Vector2f S2C = C.sub(S2).UnitVector();
										float S2CdotCP = S2C.Dot(CP);
										if (ignorePockets || S2CdotCP >= minCosineAng) {

											// check if starting positions is not too near a ball
											for (k = 1; k < MAXCOINS; k++)
												if (aCoins[k].eActive == Coin.Status.Active && S2.sub(aCoins[k].pos).Length2() < dee2)
													break;
											if (k != MAXCOINS)
												continue; // it is too near
											// check for clear cue ball path to C
											if (!IsCoinPathObstacleFree(S2, C, cueBallIdx))
												continue;

											float minInitVel = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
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

											float preCollStrikeVel = PreCollStrikingVel(minInitVel, cueBallIdx, targetBall);
											// now get get incident velocity on obj ball from cue ball - hence inital striking velocity
											float preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVel, CP, S2C);
											// get the initial velocity of the cue ball
											float initStrikerVel = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);

											S = S2;
											autoPlayPointCount++; // add on previous points
											autoPlayPoints[autoPlayPointCount++] = S2;

											if (autoPlayPointCount == 2) {
												strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.75f);
												break dispositions;
											} else if (aCoins[cueBallIdx].eActive == Coin.Status.RePosition) {
												// strike ball slowly
												strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.65f);
												break dispositions;
											} else {
												// Power follows the required cue ball speed:
												// dividing by 0.16 turns a speed of 20 into a stroke
												// length of 125.
												strokeVector = S2C.mul(initStrikerVel / (autoPlayerBlindStroke ? 0.1f : 0.16f));
												break dispositions;
											}
										}
									}
								}

								// try the next rebound point
								if (useObjectBallWallRebound) break;
								// try the next pocket
								if (!useIntermediateBall) continue pockets;
							}
						}
					}
				}

				// Each disposition is tried at 45 degrees, then at 65, before moving on.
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
					// Blind strokes aim straight at the first active object ball. If none is
					// found, the window widens in 20 degree steps until it passes 85, and then the
					// baseline stroke is used.
					angOfIncidence = angOfIncidenceMin = 20f;
				} else	{
					// fall back to a stroke from the baseline
					autoPlayerBlindStroke = true;
					// With the blind flag set, the next pass takes the head-spot to foot-spot
					// stroke at the top of the search.
					continue search;
				}
			}

			break;
		}

		IntroduceAutoPlayerError( strokeVector );

		// Slot 0 receives the cue ball start position and slot 1 the stroke; the method always
		// returns true.
		positionAndStroke[0] = S;
		positionAndStroke[1] = strokeVector;

		return true;
	}

	//-------------------------------------------------------------
	// add error to the strokevector
	//-------------------------------------------------------------
	protected void IntroduceAutoPlayerError(Vector2f strokeVector) {

		float len2 = strokeVector.Length2(); // squared length
		// 25600 is 160 squared. Longer strokes are cut to length 160, and the error scale uses the
		// capped value.
		if (len2 > 25600f) {
			len2 = 25600f;
			// this must not exceed max power
			strokeVector.Normalize().mulInPlace(160f);
		}

		float f;
		float sk = 0.05f + 0.8f*Settings.eAPSkillLevel.getSkillF();
		sk = sk * sk; // square of skill
		// Opening and break shots get a quarter of the error.
		if (bOpeningShot || breakingShot) sk *= 0.25f;

		if (Settings.eAPSkillLevel != Settings.APSkill.AP_FLAWLESS) {
			f = 0.01f;
		} else {
			f = 0.001f;
		}
		// Error angle in degrees, scaled by skill and by stroke length. A full 160 stroke gives a
		// factor of 1.4 and a zero-length one 0.4. With getSkillF 0.5, sk is 0.45 squared, 0.2025,
		// so a full stroke turns by up to about 0.28 degrees.
		float delta = (2f * (float)Math.random() - 1f) * sk * (0.4f + len2 / 25600f);
		// The fixed offset takes the sign of delta, so the rotation is never zero: its size is
		// always at least f.
		f = (delta < 0f ? -f : f);
		strokeVector.Rotate2DInPlace(Utils.DegToRad(delta + f));
	}

}
