package omis.snooker.pool3d;

import omis.snooker.pool3d.GameSelection.GameSelection;

/**
 * Eight-ball rules and physics. Index 8 is the black, indices 1 to 7 are solids and 9 and up are
 * stripes.
 */
public class PoolRegular8Ball extends GameBoard
{

  //---------------------------------------------------------
  Vector2f[] pockets;
  float fallOffPocketDist2;
  Vector2f footSpot;
  /**
   * 0 means groups are not yet assigned, 1 means player 0 has solids and player 1 stripes, and 2
   * means the reverse.
   */
  int tableOpen;
  boolean breakingShot;

  //--------------------------------------------
  protected int cueBallIdx;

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
    
    // A negative coinIdx updates every coin; otherwise only that one coin is updated.
    int startIdx = coinIdx < 0 ? 0 : coinIdx;
    int endIdx= coinIdx < 0 ? MAXCOINS : coinIdx+1;
    for (int idx=startIdx; idx<endIdx; idx++)
    {
      Coin coin = aCoins[idx];
      // Reset for every coin, including inactive ones, before the skip below.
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
        // vc becomes the contact-point slip velocity, which is linear velocity plus angVel crossed
        // with up, scaled by -radius.
        coin.angVel.Cross(vc, upVec).mulInPlace(-PoolBall.radius);
        vc.addInPlace(vel);

        //-----------------------------------------------------------------------------
        // If slide velocity very small, stop ball slipping
        //
        float vlen2;
        // Slipping ends when the slip speed is negligible, or when the slip direction has reversed
        // since last frame without an impact, so friction cannot oscillate it around zero.
        if ((vlen2 = vc.Length2()) < 0.00001f || (!coin.impact && coin.lastContactVel.Dot(vc) <= 0))
        {
          coin.isSlipping = false;
          coin.lastContactVel.clear();
        }
        else
        {
          bBoardActive = true;
          float f1;

          // From here on vlen2 holds the length, not its square.
          vlen2 = Utils.sqrtf(vlen2);
          vc.mulInPlace(1.f/vlen2);
          coin.lastContactVel.CopyOf(vc);
          // Clamp the friction step to the slip speed so one step cannot overshoot; reaching it
          // ends slipping.
          if ((f1 = PoolBall.slipFric * Math.min(1, vlen2)) > vlen2) 
          {
            f1 = vlen2;
            coin.isSlipping = false;
          }
          // The factor 2.5/radius matches the torque response of a uniform solid sphere, where I =
          // 2/5 m r².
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
        // Rolling spin is rebuilt from velocity each frame, so a stopped ball keeps no x/z spin.
        coin.angVel.x = coin.angVel.z = 0;

        float vlen2;
        // This compares squared speed with squared friction. Below it, the ball is stopped
        // outright instead of shrunk.
        if ((vlen2 = coin.vel.Length2()) > fv2_2)
        {
					bBoardActive = true;
          float vlen = Utils.sqrtf(vlen2);
          coin.vel.Shrink(PoolBall.friction * tc, vlen);
          // Rolling without slip means angVel = vel / radius, e.g. vel.y = 2 with radius 0.5 gives
          // angVel.x = 4.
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
      // Vertical spin decays linearly by decr and snaps to 0 inside ±decr, so it never changes
      // sign.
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

    // Must equal the number of Fetch calls above.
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
      // Balls that are ActiveInWell still get friction above but are not moved here.
      if (aCoins[idx].eActive != Coin.Status.Active || !aCoins[idx].isMoving)
      {
        continue;
      }
      float nx= aCoins[idx].pos.x + (aCoins[idx].vel.x * tc0);
      float ny= aCoins[idx].pos.y + (aCoins[idx].vel.y * tc0);
      aCoins[idx].pos.x = nx;
      aCoins[idx].pos.y = ny;

      // Only the pocket for the ball's region is tested. Beyond x ±50 the left corners are 1 and 2
      // and the right corners 5 and 4; otherwise the side pockets are 0 and 3, and the sign of y
      // picks the side. The pockets array must follow this order.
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
        // Capped at 24 entries; later pots still count in play but are not recorded.
        if (nCoinsPocketed < 24)
        {
          aPocketedOrder[nCoinsPocketed++] = idx;
        }
        // Sounds play only on a full-board update.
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
			// Never drops below zero.
			if (nNumBreakShots>0) nNumBreakShots--;
		}

    //---------------------------------------------------------
    // Locate firstly what's pocketed off the table
    //
    boolean bCueBallSunk = aCoins[cueBallIdx].eActive == Coin.Status.InPocket;
    boolean ball8Pocketed = aCoins[8].eActive == Coin.Status.InPocket;
    boolean bPlayAgain = false;

    StringBuilder msg4Player = new StringBuilder();
    
    int lowestActiveBall = -1;
    int lowestPottedBall = -1;
    int activeBallCount = 0;
    int activeSolidBallCount = 0;
    int activeStripedBallCount = 0;
    int pottedBallCount = 0;
    boolean foul = false;
    int pointsSolid =0;
    int pointsStriped =0;
    
    // With no ball struck, all counts stay empty, so nothing potted on that shot is scored. The
    // black is counted in the totals but in neither group.
    if(firstCollIdx != -1)
    {
      for ( int i =1; i< MAXCOINS; i++ )
      {
        if(aCoins[i].eActive == Coin.Status.Active) 
        {
          if(lowestActiveBall == -1)
          {
            lowestActiveBall = i;
          }
          activeBallCount++;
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
      // Bit 31 is a separate flag checked before any rail counting.
      if((wallCollBits & 0x80000000) != 0)
      {
        foul = true;
        msg4Player.append(_S(R.string.foul_cue_rail_rack));
      }
      else if(lowestPottedBall == -1) //check for four rails
      {
        cnt = 0;
        // Bits 31 and 0 are dropped and the rest counted, stopping at 4. For example, 0b11110
        // gives 4, which is a legal break. wallCollBits is consumed here.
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
      // A black potted on the break is respotted whether or not the break fouled.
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
      // shooter's group remains. An open table is never checked here.
      b1 = (tableOpen == 1 && nCurPlayer == 1 && firstCollIdx <=7);
      b2 = (tableOpen == 1 && nCurPlayer == 0 && firstCollIdx >=9);
      b3 = (tableOpen == 2 && nCurPlayer == 1 && firstCollIdx >=9);
      b4 = (tableOpen == 2 && nCurPlayer == 0 && firstCollIdx <=7);
      b5 = (tableOpen == 1 && firstCollIdx == 8 && 
        ((nCurPlayer == 0 && activeSolidBallCount>0) ||
        (nCurPlayer ==1 && activeStripedBallCount>0)));
      b6 = (tableOpen == 2 && firstCollIdx == 8 && 
        ((nCurPlayer == 1 && activeSolidBallCount>0) ||
        (nCurPlayer ==0 && activeStripedBallCount>0)));
      if (b1||b2||b3||b4||b5||b6)
      {
        foul = true;
        msg4Player.append(_S(R.string.foul_first_legal));
      }
      // Bits 0 to 30 count as rails here.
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
        // pottedBallCount includes the black, so > 1 means another ball dropped with it.
        if (tableOpen == 0 || b1 || b2 || pottedBallCount > 1)
        {
          foul = true;
          msg4Player.append(_S(R.string.foul_8_illegal));
        }
        winner = foul ? 1-nCurPlayer : nCurPlayer; // potting the 8 legally wins, with a foul it loses
      }
  
      if(winner != -1 ) // game over ..
      {
        // The winner gets 3 points. A win from the opponent's foul also gives 10 on an open table,
        // or else the winner's group count: balls left plus balls potted this shot.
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
          // On an open table, the lowest-numbered ball potted decides the shooter's group. It
          // can't be the black, since potting it always ends the game above.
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
         
        // Pots are credited to the group's owner, except that a shooter who fouls gets nothing for
        // their own group's pots.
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
      // Drops the final character of the accumulated text.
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
    // Steps along y = 0 by one radius until no active ball lies within dee2, wrapping to x = 0
    // near twice footSpot.x. The loop only exits once a free spot is found.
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
    // Two rack-row spacings past the foot spot. For example, radius 1 and coinGap 0 give about
    // 3.46.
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
    // A pocketed cue ball is repositioned rather than deactivated. The loop below skips index 0.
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
} // class
