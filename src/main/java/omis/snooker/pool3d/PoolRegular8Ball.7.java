package omis.snooker.pool3d;
import android.opengl.GLES20;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard {
  static Mesh tableMesh = null;
  static Mesh cushionMesh = null;
  static Mesh pocketPointer = PoolPocketPointer.CreateMesh();
  Vector2f[] pockets;
  GameBoard.Wall[] walls;
  Vector2f headSpot;
  float tableScale;
  float dMrkrScale;
  boolean showDMark = false;
  boolean showBaulk = false;
  protected int calledPocket, calledBall, cueBallIdx;
  Mesh tableMarkers;
  float[] curClothColor;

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
    // Depth of the contact point behind the side offset. This needs |cueTipA| <= PoolBall.radius
    // for a real root.
    final float R = Utils.sqrtf(R_square - tmpIntersectVec.Length2());
    tmpIntersectVec.addInPlace(aCoins[cueBallIdx].pos);
    // Butt end of the cue: back from the contact point by the depth plus tip offset plus cue
    // length.
    strikeDir.mul(-(R + f), cueEndPt).addInPlace(tmpIntersectVec);
    // check if there is any obstruction from the rails
    if (tableShape == GameSelection.PoolTableShapes.Hexagonal)
      getDistance2ToRailObstructionHex(tmpIntersectVec, cueEndPt);
    if (tableShape == GameSelection.PoolTableShapes.Round)
      D2 = getDistance2ToRailObstructionRound(tmpIntersectVec, cueEndPt);
    else 
      D2 = getDistance2ToRailObstruction(tmpIntersectVec, cueEndPt);
    R_dash2 = 12.25F;
    // A rail distance of 0 means the cue never crosses a rail, so it adds no slope.
    slope2 = D2 == 0.0F ? 0.0F : R_dash2 / D2;

    for (int i = 0; i < MAXCOINS; i++) {
      final Coin coin = aCoins[i];
      if ((cueBallIdx == i) || (coin.eActive != Coin.Status.Active))
        continue;
      coin.pos.sub(tmpIntersectVec, tmpVectorA);
      float OP, CP2;
      // Skips balls in front of the contact point and balls beyond the butt end of the cue.
      if (((OP = -tmpVectorA.Dot(strikeDir)) <= -PoolBall.radius)
          || (OP >= f + R))
        continue;
      strikeDir.mul(-OP, tmpVectorC);
      tmpVectorA.subInPlace(tmpVectorC);
      if ((CP2 = tmpVectorA.Length2()) >= clearance2)
        continue;

      // Effective height of the obstruction, squared, for a ball of radius plus 1.5. It goes
      // negative when the ball passes beside the cue, and that slope can never beat slope2, which
      // is at least 0.
      final float tmpR_dash2 = R_with_offset_square - CP2;
      final float tmpD2 = OP * OP;
      // Squared tangent of the elevation the cue needs to clear this ball. Only the steepest
      // obstruction is kept, with its height and distance.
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
        // Low strikes force a minimum tilt. For example, bTip = -102 gives (102 - 72) * 400 / 30 =
        // 400.
        int tiltMin = (-bTip - 72) * 400 / 30;
        if (targetCueTilt < tiltMin)
          setCueTilt(tiltMin, false);
      }
      final float Bmin = -R * cueTiltCos;
      cueTipB = fTargetCueTipB < Bmin ? Bmin : fTargetCueTipB;
      final float englishLimit2;
      { 
        final float tmp = 204.0F / 256.0F;
        // Tip offset radius capped at 204/256 of the ball radius, about 80%.
        englishLimit2 = tmp * (R_square * tmp);
      }
      if (cueTipA * cueTipA + cueTipB * cueTipB > englishLimit2)
        cueTipB = (cueTipB < 0.0F ? -1.0F : 1.0F)
            * Utils.sqrtf(englishLimit2 - cueTipA * cueTipA);
      final float f_128_by_rad = 128.0F / PoolBall.radius;
      // Converts to 0..256 offsets with 128 at the ball centre. For example, cueTipA = radius / 2
      // gives 192.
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
            final float sin_theta2_by_sqrt_2 = Utils.sinf(theta2);
            B_headon = R * sin_theta2_by_sqrt_2;
          }
        }
        {
          // lowest striking point that clears the obstruction
          final float Bmin;
          // Point on the strike axis where a line tangent to both the ball (radius R) and the
          // obstruction (radius R_dash) crosses it. It splits D in the ratio R : R_dash.
          final float x0 = D * R / (R + R_dash);
          final float R_by_cos_theta_min = R * 1.015427F;
          if (x0 < R_by_cos_theta_min) {
            Bmin = 5.671282F*(R_by_cos_theta_min - R);
          } else {
            // The square root stays real only for x0 >= R. The branch above guarantees x0 >=
            // R_by_cos_theta_min, which is greater than R.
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
        // D3m2 is the horizontal distance from the contact point to the obstruction, so one_by_D4
        // is the inverse of the straight distance between them.
        final float one_by_D4 = 1.0F / Utils.sqrtf(D3m2 * D3m2
            + cueTipB * cueTipB);
        final float alpha = Utils.asinf(cueTipB * one_by_D4);
        // Capped at 1 so asin stays defined when the contact point lies within R_dash of the
        // obstruction.
        final float sin_beta = Math.min(1.0F, R_dash * one_by_D4);
        final float beta = Utils.asinf(sin_beta);
        // Lowest tilt whose line clears the obstruction: its angular radius minus the contact
        // point's own elevation, plus a small margin in radians.
        final float fTiltMin = beta - alpha + 0.0048F;
        // clamp to 0..80 degrees
        final float tilt_when_inline = fTiltMin < 0.0F ? 0.0F : fTiltMin > 1.3962634F ? 1.3962634F
            : fTiltMin;
        {
          // Radians to 16-bit tilt units, where pi/2 maps to 65535. For example, the 80 degree cap
          // gives 58253.
          int tiltMin = (int) (65535.0F * tilt_when_inline / 1.5707964F) & 0xffff;
          // The tilt is only ever raised, never lowered below the player's target.
          setCueTilt(targetCueTilt < tiltMin ? tiltMin : targetCueTilt, false);
        }
        
        float f_128_by_rad = 128.0F / PoolBall.radius;
        int offsetA = (int) (cueTipA * f_128_by_rad) + 128;
        int offsetB = (int) (cueTipB * f_128_by_rad) + 128;
        
        setCueTipImpactOffset(offsetA, offsetB, true, false);
        
      }
    }
    // Must match the four Fetch calls above. The rail helpers fetch and release their own vectors.
    vector2fFactory.Release(4);
  }

  /**
   * Squared distance from C to where the segment toward cueEndPt crosses the rectangular rails, or
   * 0 if cueEndPt is inside them. With tableScale 1, w2 = 202 and l2 = 102.
   */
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
    // The y rail is tried only when the x-rail crossing was not set or fell outside the y range.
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
    // Corner radius of the hexagon. Corners start at (0, wallRadius) and step by 60 degrees.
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
        if (denom == 0.0F)
          continue;
        // ta runs along the cue from C, and tb runs along the side. Both must lie in 0..1 for the
        // two segments to meet.
        final float ta = P1P2.Cross(CP1) / denom;
        boolean ba = ta >= 0.0F && ta <= 1.0F;
        if (ba) {
          final float tb = CP.Cross(CP1) / denom;
          boolean bb = tb >= 0.0F && tb <= 1.0F;
          if (bb) {
            // Scales CP to the hit point. The first side hit ends the search.
            CP.mulInPlace(ta);
            D2 = CP.Length2();
            break;
          }
        }
      }
      P1.CopyOf(P2);
    }
    // Must match the five Fetch calls above.
    vector2fFactory.Release(5);
    return D2;
  }

  protected float getDistance2ToRailObstructionRound(Vector2f C,
      Vector2f cueEndPt) {
    float d = 0.0F;
    // Rail circle radius, not scaled by tableScale.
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
      // Picks the smallest positive root. If there is none, d stays 0 and the result is 0.
      if (root1 > 0.0)
        d = root1;
      if ((root2 > 0.0F) && (root2 < root1))
        d = root2;
    }
    vector2fFactory.Release(1);
    // (t * |CP|)^2, the squared distance from C to the rail circle.
    return d * d * aa;
  }

  /**
   * The caller must already have bound the pointer mesh attributes, texture and colour.
   */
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
    // Nothing is drawn when no pocket is called and calledBall is not a valid index.
    if ((calledPocket < 0 && ((calledBall < 0) || (calledBall >= MAXCOINS)))) {
      return;
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
    // Buffers are unbound so the attribute pointers read the client-side mesh buffers.
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    GLES20.glVertexAttribPointer(
        Shaders.sceneShader.vertexPositionAttribute, 3, GLES20.GL_FLOAT,
        false, 0, pocketPointer.verticesBuf);
    GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute,
        2, GLES20.GL_FLOAT, false, 0, pocketPointer.texCoordsBuf);
    GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
        ((float) (0.0F + 31.0F) / 512.0f),
        (float) (0.0F + 31.0F) / 256.0f, (float) (0.0F + 480.5f) / 512.0f,
        (float) (0.0F + 1.0f) / 512.0f);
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
      // The pocket mesh is reused as the ball pointer, hovering above the ball and squashed
      // vertically.
      MatrixF.scaleM(Shaders.mvMatrix.f, 1.0F, 0.6F, 1.0F);
      Shaders.SetSceneMatrixUniforms();
      GLES20.glDrawElements(GLES20.GL_TRIANGLES,
          pocketPointer.numFaces * 3, GLES20.GL_UNSIGNED_SHORT,
          pocketPointer.facesBuf);
      Shaders.popModelView();
    }

    // Blend and colour are reset so later draws are unaffected.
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
      // Markers are drawn over the cloth regardless of depth and leave the depth buffer untouched.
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
      // Lightens by the inverse of the cloth colour.
      GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ONE);
      Shaders.pushModelView();
      MatrixF.translateM(Shaders.mvMatrix.f, headSpot.x, 4.0F, 0.0F);
      MatrixF.scaleM(Shaders.mvMatrix.f, dMrkrScale, 1.0F, dMrkrScale);
      Shaders.SetSceneMatrixUniforms();
      if (showDMark) {
        // Vertices 0..5 form the D mark and 6..9 the baulk area.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 6);
        if (tableShape == GameSelection.PoolTableShapes.Hexagonal
            || tableShape == GameSelection.PoolTableShapes.Round) {
          // This stretch affects only the baulk fan drawn next, and only when the D mark is drawn.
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
              ((float) (0.0F + 32.0F) / 512.0f),
              (float) (0.0F + 58.0F) / 256.0f,
              (float) (0.0F + 480.0f) / 512.0f,
              (float) (0.0F + 70.0f) / 256.0f);
        } else {
          GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
              ((float) (0.0F + 63.0F) / 512.0f),
              (float) (0.0F + 126.0F) / 512.0f,
              (float) (0.0F + 448.5f) / 512.0f,
              (float) (0.0F + 192.5f) / 256.0f);
        }
      }
      RenderShadowsES2();
    }

    Shaders.SetSceneMatrixUniforms();
    // Restores the cloth colour for the cushions, since the marker pass set white.
    GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0],
        curClothColor[1], curClothColor[2], curClothColor[3]);
    if (tableShape != GameSelection.PoolTableShapes.Round) {
      GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
          ((float) (0.0F + 319.0F) / 512.0f),
          ((float) (0.0F + 31.0F) / 256.0f),
          ((float) (0.0F + 0.5f) / 512.0f),
          ((float) (0.0F + 321.0f) / 512.0f));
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
    // Multiplicative blend, so the quad only darkens the ground.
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
            ((float) (0.0F + 31.0F) / 512.0f),
            (float) (0.0F + 31.0F) / 256.0f,
            (float) (0.0F + 480.5f) / 512.0f,
            (float) (0.0F + 257.0f) / 512.0f);
      } else if (tableShape == GameSelection.PoolTableShapes.Round) {
        shadowW = 280.0F;
        shadowL = 280.0F;
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
            ((float) (0.0F + 31.0F) / 512.0f),
            (float) (0.0F + 31.0F) / 256.0f,
            (float) (0.0F + 480.5f) / 512.0f,
            (float) (0.0F + 257.0f) / 512.0f);
      } else {
        shadowW = 170.0F;
        shadowL = 340.0F;
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform,
            ((float) (0.0F + 44.0F) / 512.0f),
            (float) (0.0F + 64.0F) / 256.0f,
            (float) (0.0F + 402.0f) / 512.0f,
            (float) (0.0F + 384.0f) / 512.0f);
      }

      MatrixF.translateM(Shaders.mvMatrix.f, 0.0f, SkyBox.groundZ, 0.0f);
      // A y scale of 0 flattens the quad onto the ground plane. shadowL runs along x and shadowW
      // along z.
      MatrixF.scaleM(Shaders.mvMatrix.f, tableScale * shadowL, 0.0f,
          tableScale * shadowW);
      Shaders.SetSceneMatrixUniforms();
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
      Shaders.popModelView();

      // Re-uploads the unscaled matrix and resets the texture transform for later draws.
      Shaders.SetSceneMatrixUniforms();
      GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
    }
    GLES20.glDisable(GLES20.GL_BLEND);
    GLES20.glDepthMask(true);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
  }

}
