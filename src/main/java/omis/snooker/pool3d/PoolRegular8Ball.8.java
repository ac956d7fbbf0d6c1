package omis.snooker.pool3d;

import android.opengl.GLES20;
import android.opengl.Matrix;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard {
    private static int[] $SWITCH_TABLE$com$kb$pool3d$GameBoard$GameState;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;
    GameBoard.Wall[] walls;
    int numTotalWalls;
    Vector2f cornerCollPt;
    protected int cueBallIdx;

    @Override
    protected void setCueTipImpactOffset(int a, int b, boolean aMajor) {
        setCueTipImpactOffset(a, b, aMajor, true);
    }

    protected void setCueTipImpactOffset(int a, int b, boolean aMajor, boolean target) {
        int negOne = -1;
        float radius = PoolBall.radius;
        // Each byte is recentred to -128..127, so 128 is the ball centre on that axis.
        int ia = (a & 255) - 128;
        int ib = (b & 255) - 128;
        float limSq = (float) 102;
        float limSq2 = limSq * limSq;
        // Clamp the impact offset to a circle of radius 102 around the ball centre
        if (((ia * ia) + (ib * ib)) > limSq2) {
            if (aMajor) {
                if (ib >= 0) {
                    negOne = 1;
                }
                ib = negOne * ((int) Utils.sqrtf(limSq2 - (ia * ia)));
            } else {
                if (ia >= 0) {
                    negOne = 1;
                }
                ia = negOne * ((int) Utils.sqrtf(limSq2 - (ib * ib)));
            }
        }
        // Shifting binds looser than adding, so this packs (ia+128) into the high byte and
        // (ib+128) into the low byte.
        this.cueTipAB = (ia + 128 << 8) + (ib + 128);
        // The factor is radius/128, so an offset of 102 puts the tip about 0.8 radius off centre.
        float radiusScale = radius * 0.0078125f;
        this.cueTipA = ((float) ia) * radiusScale;
        this.cueTipB = ((float) ib) * radiusScale;
        // C is the depth that puts (A, B, C) on the ball surface. The clamp keeps A² + B² below
        // R², so the root stays real. With ia = 0 and ib = 64, B = 0.5R and C ≈ 0.866R.
        this.cueTipC = Utils.sqrtf(((radius * radius) - (this.cueTipA * this.cueTipA)) - (this.cueTipB * this.cueTipB));
        if (target) {
            this.nTargetCueTipB = ib + 128;
            this.fTargetCueTipB = this.cueTipB;
        }
    }

    protected void RenderCueStick() {
        boolean cueVisible = false;
        switch ($SWITCH_TABLE$com$kb$pool3d$GameBoard$GameState()[this.State.ordinal()]) {
            case 5:
                cueVisible = true;
                break;
            case 6:
            case 18:
            case 24:
            case 27:
            case 28:
                cueVisible = this.bStroke;
                break;
        }
        if (cueVisible && this.aCoins[this.cueBallIdx].eActive == Coin.Status.Active) {
            Vector2f xAxis = this.vector2fFactory.FetchInit(1.0f, 0.0f);
            Vector2f strikeDir = this.vector2fFactory.Fetch();
            Vector2f tmp2 = this.vector2fFactory.Fetch();
            // The cue is drawn from strokePt, and its pull-back is taken as a fraction of
            // maxCuePower. The length test skips dividing by zero when strokePt sits on the ball.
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
            // Only the local aim is stored relative to the camera, so only it is turned into table
            // space here.
            if (this.selfPlayer) {
                tmp2.Rotate2DInPlace(Utils.DegToRad(this.birdsEyeView ? this.birdsEyeViewRot : this.renderer.fCameraRotY));
            }
            if (this.selfPlayer || (!this.isReplay && this.arrPlayers[this.nCurPlayer].bComputer)) {
                PositionCueStickObstacleFree(tmp2);
            }
            Vector3f S = this.vector3fFactory.FetchInit(tmp2.x, 0.0f, tmp2.y);
            Vector3f J = this.vector3fFactory.Fetch();
            GetRelativeCueTipImpactPoint(J, S, this.aCoins[this.cueBallIdx].pos, this.aCoins[this.cueBallIdx].boardBaseY + PoolBall.radius);
            // The dot product is clamped because rounding can push it just past ±1, where acosf
            // has no real result.
            float ang = Utils.RadToDeg(Utils.acosf(Math.max(-1.0f, Math.min(1.0f, xAxis.Dot(strikeDir)))));
            // acos only gives 0..180 degrees, so the sign of the cross product decides which side
            // of the x axis the cue is on.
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
            // These steps run in a fixed order: move to the tip impact point, turn to the aim
            // angle, tilt about z, then slide back along the cue axis by the animated pull-back.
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
                        // This rebuilds strokePt from the camera-relative direction. It mirrors
                        // the first branch, so a remote peer gets the same point back.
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
            // The flag is cleared on every drawn frame, so the camera move above starts once per
            // repositioning.
            this.ballRepositioned = false;
            // Three 2D vectors were fetched above, and both factory releases must match the fetch
            // counts.
            this.vector2fFactory.Release(3);
        }
        // The texture transform is reset to identity whether or not the cue was drawn.
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
    }

    @Override
    public void RenderBorder(boolean renderShadow) {
        GLES20.glBindTexture(3553, this.textureIDs[1]);
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1.0f, 1.0f, 0.0f, 0.0f);
        Shaders.SetSceneMatrixUniforms();
        RenderComponentES2(railMesh, 2, true, false);
    }

    @Override
    public boolean InitializePlayers() {
        int j = 0;
        // Players are dealt to teams in turn. Four players and two teams give teams 0, 1, 0, 1.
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
        // A negative index means every coin up to MAXCOINS is checked.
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
                    collPattern = 0 + 1;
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
                // The pattern number picks one bit. A wall's masks list the bit cases that can
                // reach it, so other walls are skipped without any maths. For example, vel.x ≥ 0,
                // vel.y < 0, pos.x ≥ 0 and pos.y ≥ 0 give 1+4+8 = 13, which is bit 1<<13.
                int collPattern2 = 1 << collPattern;
                boolean hasUnitV = false;
                int numWalls2 = this.numTotalWalls;
                for (int i = 0; i < numWalls2; i++) {
                    if ((this.walls[i].collisionPattern & collPattern2) != 0) {
                        float t1;
                        if (this.walls[i].wallRadius > 0.0f) {
                            // For a curved wall the ball centre must stay inside a circle shrunk
                            // by the ball radius. This solves |CP + v·t|² = r² for t.
                            float r = this.walls[i].wallRadius - this.aCoins[ci].GetRadius();
                            this.aCoins[ci].pos.sub(tableCenter, CP);
                            float aa = this.aCoins[ci].vel.Length2();
                            float bb = 2.0f * CP.Dot(this.aCoins[ci].vel);
                            float cc = CP.Length2() - (r * r);
                            // Inside the circle and heading toward its centre, no crossing is
                            // possible.
                            if (cc > 0.0f || bb > 0.0f) {
                                float term = (bb * bb) - ((4.0f * aa) * cc);
                                if (term >= 0.0f) {
                                    term = Utils.sqrtf(term);
                                    t1 = ((-bb) - term) / (2.0f * aa);
                                    float t2 = ((-bb) + term) / (2.0f * aa);
                                    boolean bSaveNormal = false;
                                    float tmptc0 = this.tc0;
                                    // The smallest root in [0, tc0) is kept. tc0 holds the
                                    // earliest hit found so far, so a later wall can only replace
                                    // it with an earlier time.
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
                                        // The hit counts only when the offsets to Pt1 and Pt2
                                        // point apart, which means the contact lies within the
                                        // arc's ends.
                                        if (vTmp2.Dot(vTmp) <= 0.0f) {
                                            this.o1 = ci;
                                            // Hits are encoded in o2 as MAXCOINS + wall index for
                                            // walls, and MAXCOINS + numTotalWalls + corner index
                                            // for corners. ResolveCoinWallCollision decodes this
                                            // layout.
                                            this.o2 = this.MAXCOINS + i;
                                            this.tc0 = tmptc0;
                                        }
                                    }
                                }
                            }
                        } else {
                            float vnorm = this.aCoins[ci].vel.Dot(this.walls[i].uNormal);
                            // Only a ball moving into the wall, against its normal, can hit it.
                            if (vnorm < 0.0f) {
                                this.walls[i].Pt1.sub(this.aCoins[ci].pos, vTmp);
                                float pnorm = vTmp.Dot(this.walls[i].uNormal) + PoolBall.radius;
                                t1 = pnorm / vnorm;
                                // The time is cut toward zero in 0.001 steps, so 0.0127 becomes
                                // 0.012. This makes the ball stop just short of contact.
                                t1 = ((int) (1000.0f * t1)) * 0.001f;
                                if (t1 >= 0.0f && t1 < this.tc0) {
                                    vTmp.x = (this.aCoins[ci].pos.x + (this.aCoins[ci].vel.x * t1)) - (this.walls[i].uNormal.x * PoolBall.radius);
                                    vTmp.y = (this.aCoins[ci].pos.y + (this.aCoins[ci].vel.y * t1)) - (this.walls[i].uNormal.y * PoolBall.radius);
                                    this.walls[i].Pt2.sub(this.walls[i].Pt1, vTmp2);
                                    vTmp.subInPlace(this.walls[i].Pt1);
                                    // The contact point must lie past Pt1 in the direction of Pt2
                                    // and no farther from Pt1 than Pt2 is. Otherwise the corner
                                    // checks handle it.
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
                        // The unit velocity is worked out at most once per ball, and only when a
                        // corner test needs it.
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
        float oq = tmp2.Cross(unitV);
        float od = cornerRadius + PoolBall.radius;
        // oq is the perpendicular distance from the corner centre to the ball's path. If it is not
        // under the combined radius, the ball misses or only grazes.
        float rootTerm = (od * od) - (oq * oq);
        if (!(rootTerm <= 0.0f)) {
            unitV.mul(tmp2.Dot(unitV) - Utils.sqrtf(rootTerm), tmp);
            // The travel distance along the path is divided by speed along the path to give the
            // time of contact.
            float t1 = tmp.Dot(unitV) / this.aCoins[ballIdx].vel.Dot(unitV);
            t1 = ((int) (1000.0f * t1)) * 0.001f;
            if (t1 >= 0.0f && t1 < this.tc0) {
                this.tc0 = t1;
                this.o1 = ballIdx;
                this.o2 = this.MAXCOINS + this.numTotalWalls + cornerIdx;
                // The ball centre at contact is kept, because ResolveCoinWallCollision takes the
                // corner normal from it.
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
        // This decodes the index stored in o2 and changes o2, so it must run once per detected
        // hit.
        this.o2 -= this.MAXCOINS;
        // Cushion compression first takes a fixed fraction off the whole velocity.
        this.aCoins[this.o1].vel.mulInPlace(1.0f - this.cushCompression);
        float vrebound;
        if (this.o2 < this.numTotalWalls) {
            if (this.walls[this.o2].wallRadius > 0.0f) {
                this.walls[this.o2].wallCollNormal.Normalize();
                float vnorm = this.aCoins[this.o1].vel.Dot(this.walls[this.o2].wallCollNormal);
                // vnorm is negative when the ball moves into the wall. (1 + eCush) times it
                // removes the inward part and adds the bounce.
                vrebound = vnorm * (1.0f + this.eCush);
                this.walls[this.o2].wallCollNormal.mul(vrebound, tmp1);
                this.aCoins[this.o1].vel.mul(this.cushCompression * (-0.75f), tmp2);
                tmp1.subInPlace(tmp2);
                // This saves the velocity before the bounce. Later, tmp2 - tmp1 is the part of
                // that velocity along the cushion.
                tmp2.CopyOf(this.aCoins[this.o1].vel);
                this.aCoins[this.o1].vel.subInPlace(tmp1);
                this.walls[this.o2].wallCollNormal.mul(vnorm, tmp1);
                N.x = this.walls[this.o2].wallCollNormal.x;
                // The 2D table y maps to 3D z. The normal has no vertical part.
                N.y = 0.0f;
                N.z = this.walls[this.o2].wallCollNormal.y;
            } else {
                float vnorm2 = this.aCoins[this.o1].vel.Dot(this.walls[this.o2].uNormal);
                vrebound = vnorm2 * (1.0f + this.eCush);
                this.walls[this.o2].uNormal.mul(vrebound, tmp1);
                this.aCoins[this.o1].vel.mul(this.cushCompression * (-0.75f), tmp2);
                tmp1.subInPlace(tmp2);
                tmp2.CopyOf(this.aCoins[this.o1].vel);
                this.aCoins[this.o1].vel.subInPlace(tmp1);
                this.walls[this.o2].uNormal.mul(vnorm2, tmp1);
                N.x = this.walls[this.o2].uNormal.x;
                N.y = 0.0f;
                N.z = this.walls[this.o2].uNormal.y;
            }
        } else {
            // Rounded corner hit: each wall has two corners, indexed 2*wall and 2*wall+1
            this.o2 -= this.numTotalWalls;
            int wallIdx = this.o2 / 2;
            // An even corner index is cornerCenter1 and an odd one is cornerCenter2. The normal
            // runs from that centre to the ball centre at contact.
            if (this.o2 % 2 == 0) {
                this.cornerCollPt.sub(this.walls[wallIdx].cornerCenter1, tmp1);
            } else {
                this.cornerCollPt.sub(this.walls[wallIdx].cornerCenter2, tmp1);
            }
            tmp1.Normalize();
            N.x = tmp1.x;
            N.y = 0.0f;
            N.z = tmp1.y;
            float vnorm3 = this.aCoins[this.o1].vel.Dot(tmp1);
            vrebound = vnorm3 * (1.0f + this.eCush);
            tmp1.mulInPlace(vrebound);
            this.aCoins[this.o1].vel.mul(this.cushCompression * (-0.75f), tmp2);
            tmp1.subInPlace(tmp2);
            tmp2.CopyOf(this.aCoins[this.o1].vel);
            this.aCoins[this.o1].vel.subInPlace(tmp1);
            tmp1.x = N.x * vnorm3;
            tmp1.y = N.z * vnorm3;
        }
        float mu = 0.8f * PoolBall.slipFric;
        tmp2.subInPlace(tmp1);
        // Contact slip is -R(ω × N) plus 0.28 of the pre-bounce velocity along the cushion.
        this.aCoins[this.o1].angVel.Cross(tmp3, N).mulInPlace(-PoolBall.radius);
        tmp3.x += tmp2.x * 0.28f;
        tmp3.z += tmp2.y * 0.28f;
        float vc_len2 = tmp3.Length2();
        if (vc_len2 > 0.0f) {
            vc_len2 = Utils.sqrtf(vc_len2);
            tmp3.mulInPlace(1.0f / vc_len2);
            vc_len2 *= 0.9f;
            // vrebound is negative, so f1 is a backward push along the slip. The clamp stops it
            // removing more than 90% of the slip.
            float f1 = mu * vrebound;
            if (f1 < (-vc_len2)) {
                f1 = -vc_len2;
            }
            this.aCoins[this.o1].vel.x += tmp3.x * f1;
            this.aCoins[this.o1].vel.y += tmp3.z * f1;
            // The spin change uses 5/2 divided by R, the same factor used for a solid sphere in
            // ApplyCueImpulse.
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
        // A zero-length stroke, a timed-out shot or no stroke leaves the ball at rest with no
        // spin.
        if (slen == 0.0f || this.shotTimedOut || !this.bStroke) {
            coin.vel.Clear();
            coin.angVel.clear();
            coin.isMoving = false;
        } else {
            float theta = Utils.DegToRad(this.fCueTilt);
            S1.x = S.x;
            // Tilting the cue gives the stroke a downward part of slen·tan(tilt).
            S1.y = (-slen) * Utils.tanf(theta);
            S1.z = S.z;
            S.mulInPlace(1.0f / slen);
            float s1len = S1.Length();
            S1.mulInPlace(1.0f / s1len);
            S.Cross(J, this.upVec);
            J.mulInPlace(this.cueTipA).addInPlace(S.mulInPlace(-this.cueTipC));
            this.upVec.mul(S, this.cueTipB);
            // J is the tip contact point on the ball, built from A (sideways), B (up) and C (depth
            // along the stroke).
            J.addInPlace(S).mulInPlace(-1.0f);
            float RSQR = PoolBall.radius * PoolBall.radius;
            float x2 = (this.cueTipB * Utils.cosf(theta)) - (this.cueTipC * Utils.sinf(theta));
            // Ball speed falls as the tip moves off centre. x2 is the vertical offset turned into
            // the tilted cue frame. A centre hit (A = 0, x2 = 0) gives V = 2·s1len/1.33333 ≈
            // 1.5·s1len.
            float V = (2.0f * s1len) / (1.33333f + ((2.5f * ((this.cueTipA * this.cueTipA) + (x2 * x2))) / RSQR));
            // Opening shots use a larger scale, and the largest one when MAXCOINS > 10.
            float V2 = V * (this.bOpeningShot ? this.MAXCOINS > 10 ? 0.17f : 0.16f : 0.11f);
            coin.vel.x = S1.x * V2;
            coin.vel.y = S1.z * V2;
            // Spin is (5/2)·V2/R² times S1 × J, so a centre hit with no tilt gives no spin.
            S1.Cross(coin.angVel, J).mulInPlace((2.5f * V2) / RSQR);
            coin.isMoving = true;
            coin.isSlipping = true;
            coin.impact = true;
        }
        this.vector3fFactory.Release(3);
    }
}
