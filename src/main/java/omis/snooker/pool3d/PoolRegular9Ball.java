/*
 * Judges each stroke in fixed stages. AnalyzeStrokeOutcome records the potted balls as bits,
 * judges fouls, and then calls the overridable Score. Score returns -1 to play on, -2 for a draw,
 * or a winner, and that value decides between Win, ending the board and passing the turn. Racking
 * builds a string of letters naming the ball in each slot and applies it through SyncRackConfig,
 * which keeps it in rackConfig. The computer searches every legal ball and pocket for the
 * straightest cut, asking AimPoints where to send each ball. The push-out flags are saved and
 * loaded with the game.
 */
package omis.snooker.pool3d;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import omis.snooker.pool3d.GameSelection.GameSelection;

/**
 * 9-ball, and the base of the other games played with numbered balls: balls 1 to lastBall are
 * racked with the 1 at the apex and the last ball in the centre; the lowest ball on the table
 * must be hit first; the last ball potted on a legal shot wins; a foul gives the other player
 * the ball in hand anywhere; the player who shoots after the break may push out.
 *
 * The subclasses change the rack, which balls are legal (LegalBalls), the scoring and the end of
 * the game (Score), and for the computer where a ball is sent (AimPoints).
 */
public class PoolRegular9Ball extends PoolRegular8Ball
{
    /**
     * The square root of 3. Rows of touching balls lie S3 rack units apart.
     */
    static final float S3 = 1.7320508f;
    // 1-2-3-2-1, as x from the foot spot and y, in units of a ball radius plus the gap
    static final float[] DIAMOND = { 0, 0, S3, -1, S3, 1, 2 * S3, -2, 2 * S3, 0, 2 * S3, 2, 3 * S3, -1,
            3 * S3, 1, 4 * S3, 0 };

    /**
     * The highest ball number. The constructor also sets MAXCOINS to lastBall + 1: index 0 plus
     * balls 1 to lastBall.
     */
    final int lastBall;
    // rack slots in pairs (see DIAMOND); slot 0 takes the 1, slot 4 (or the last) the last ball
    final float[] rack;
    // push-out after the break; the shooter names ball and pocket; the rail after contact rule
    boolean pushOutRule, callShots, railRule = true;

    // the stroke being judged: object balls potted (bit per ball), whether it was the break,
    // whether the shooter plays on
    int potted;
    /**
     * breakShot keeps the break flag after AnalyzeStrokeOutcome clears breakingShot, so Score and
     * ShotMade can still read it.
     */
    boolean breakShot, playAgain;

    PoolRegular9Ball()
    {
        this(9, DIAMOND);
        pushOutRule = true;
    }

    PoolRegular9Ball(int lastBall, float[] rack)
    {
        this.lastBall = lastBall;
        this.rack = rack;
        MAXCOINS = lastBall + 1;
    }

    /** The slots of a triangle rack of the given rows. */
    static float[] Triangle(int rows)
    {
        // Row i holds i+1 slots, so there are rows*(rows+1)/2 slots and twice that many floats: 4
        // rows give 10 slots and 20 floats.
        float[] r = new float[rows * (rows + 1)];
        for (int i = 0, k = 0; i < rows; i++)
            for (int j = 0; j <= i; j++, k += 2)
            {
                // Row i sits i*S3 back. Its slots are 2 apart and centred on y = 0; row 2, for
                // example, gives y = -2, 0, 2.
                r[k] = i * S3;
                r[k + 1] = 2 * j - i;
            }
        return r;
    }

    @Override
    String GetGameSvrBoardType()
    {
        // The board type is built from the class's simple name plus V20, so each variant, such as
        // PoolRegular10BallV20, gets its own.
        return GetGameSvrBoardType(getClass().getSimpleName() + "V20");
    }

    @Override
    public void ArrangeForOpeningShot()
    {
        bOpeningShot = breakingShot = true;
        // centre is slot 4, or the last slot when there are five slots or fewer: 9 slots give 4
        // and 3 slots give 2.
        int n = rack.length / 2, centre = Math.min(4, n - 1);
        List<Integer> ls = new ArrayList<Integer>();
        // Balls 2 to lastBall-1 are placed at random; the 1 and the last ball have fixed slots.
        for (int i = 2; i < lastBall; i++)
            ls.add(i);
        char[] cfg = new char[n];
        for (int k = 0; k < n; k++)
            cfg[k] = (char)('A' + (k == 0 ? 1 : k == centre ? lastBall : ls.remove((int)(Math.random() * ls.size()))));
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            c.ClearVel();
            c.angVel.clear();
            c.SetActive(Coin.Status.Active);
            c.curBaseY = c.boardBaseY;
            // Every ball, including index 0, gets the same starting orientation.
            Matrix.setRotateM(c.curRotMatrix, 0, 135, 0, 0, 1);
            Matrix.rotateM(c.curRotMatrix, 0, 90, 0, 1, 0);
        }
        // The cue ball goes to the head spot's x with y 0. SyncRackConfig places the others.
        aCoins[cueBallIdx].SetPos(headSpot.x, 0);
        SyncRackConfig(String.valueOf(cfg));
    }

    /** Puts the balls in the rack slots that the letters ('A' + ball number) name. */
    @Override
    void SyncRackConfig(String cfg)
    {
        // A string of the wrong length, or with letters outside B-P (balls 1-15), is ignored, and
        // the balls stay where they were.
        if (cfg == null || cfg.length() != rack.length / 2 || !cfg.matches("[B-P]*"))
            return;
        rackConfig = cfg;
        for (int k = 0; k < cfg.length(); k++)
            if (cfg.charAt(k) - 'A' < MAXCOINS)
                PlaceInRack(k, cfg.charAt(k) - 'A');
    }

    Vector2f SlotPos(int slot)
    {
        // u is the rack unit. Example: with radius 5 and a coinGap of 0, u = 5, and DIAMOND slot 1
        // (S3, -1) lies about 8.66 past the foot spot in x and 5 below it in y.
        float u = PoolBall.radius + coinGap;
        return new Vector2f(footSpot.x + rack[2 * slot] * u, footSpot.y + rack[2 * slot + 1] * u);
    }

    void PlaceInRack(int slot, int ball)
    {
        aCoins[ball].pos.CopyOf(SlotPos(slot));
    }

    /** The rack is set up again for a new break from behind the head string. */
    void Rerack()
    {
        ArrangeForOpeningShot();
        // AnalyzeStrokeOutcome counts nNumBreakShots down on the opening shot, so 1 marks the next
        // stroke as the single break.
        nNumBreakShots = 1;
        ballInHand = 1;
    }

    /** nextBall is the lowest ball on the table. */
    @Override
    protected void SetNextCameraTarget()
    {
        nextBall = -1;
        // Counting down and overwriting leaves the lowest active number. It stays -1 when no
        // numbered ball is active.
        for (int i = lastBall; i > 0; i--)
            if (aCoins[i].eActive == Coin.Status.Active)
                nextBall = i;
        nextLegalBall = nextBall < 0 ? -1 : LegalBalls();
        // The camera targets the foot spot on the break or when no numbered ball is left.
        nextCameraTarget.CopyOf(bOpeningShot || nextBall < 0 ? footSpot : aCoins[nextBall].pos);
    }

    /** The balls that may be hit first (bit per ball). */
    int LegalBalls()
    {
        // Only the lowest ball's bit. Subclasses return other masks, such as -1 for all balls.
        return 1 << nextBall;
    }

    int Remaining()
    {
        int n = 0;
        // Counts active numbered balls; index 0 is skipped.
        for (int i = 1; i < MAXCOINS; i++)
            if (aCoins[i].eActive == Coin.Status.Active)
                n++;
        return n;
    }

    Team TeamOf(int player)
    {
        // The team that holds a player's points and frames won.
        return arrTeams[arrPlayers[player].nTeamIdx];
    }

    @Override
    void AnalyzeStrokeOutcome()
    {
        // On the opening shot this uses up one of the break shots set by Rerack.
        if (bOpeningShot && nNumBreakShots > 0)
            nNumBreakShots--;
        potted = 0;
        // Sets bit i for each ball i lying in a pocket; in 9-ball only bits 1 to 9 can be set.
        for (int i = 1; i < MAXCOINS; i++)
            if (aCoins[i].eActive == Coin.Status.InPocket)
                potted |= 1 << i;

        // a push-out need not hit a legal ball or a rail; a scratch is still a foul. A stroke not
        // taken in time leaves the cue ball still: a foul for no ball struck.
        boolean pushOut = calledBall == -2 && !shotTimedOut, foul = false;
        // The timeout message leads, and the foul reasons are appended after it.
        StringBuilder msg = new StringBuilder(shotTimedOut ? _S(R.string.failed_execute_shot) : "");
        // The scratch is judged apart from the chain below, so it can add a second reason.
        if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket)
        {
            foul = true;
            msg.append(_S(R.string.foul_scratch));
        }
        // Only the first matching reason of these three is recorded, and a push-out skips all
        // three.
        if (!pushOut && firstCollIdx == -1)
        {
            foul = true;
            msg.append(_S(R.string.foul_fail_strike));
        }
        else if (!pushOut && !isLegalObjectAimedAt(firstCollIdx))
        {
            foul = true;
            msg.append(_S(R.string.foul_first_legal));
        }
        else if (!pushOut && railRule && !breakingShot && potted == 0 && (wallCollBits & 0x7fffffff) == 0)
        {
            foul = true;
            msg.append(_S(R.string.foul_one_rail2));
        }
        if (foul)
        {
            // After a foul the cue ball goes back in hand with ballInHand 2, not the 1 that Rerack
            // sets.
            aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
            ballInHand = 2;
        }
        else
            ballInHand = 0;
        // Copied before the flags are cleared, so Score and ShotMade still see the break.
        breakShot = breakingShot;
        bOpeningShot = breakingShot = false;
        // Starts false, so a Score that leaves it alone passes the turn.
        playAgain = false;

        // -1: play on, -2: a draw, else the winner
        int winner = Score(foul, pushOut, msg);

        // Only a push-out without a foul, in a game not yet decided, lets the other player hand
        // the shot back.
        canForceOpponentToShoot = pushOut && !foul && winner == -1;
        if (canForceOpponentToShoot)
            msg.append(_S(R.string.push_out));
        // The push-out is offered only on the stroke after the break, and only when the rules
        // allow it.
        canCallPushOut = pushOutRule && breakShot && winner == -1;
        // The call is spent with the stroke and must be made again for the next one.
        calledBall = calledPocket = -1;
        if (winner >= 0)
            Win(winner, msg);
        else if (winner == -2)
            msg.append(_S(R.string.draw));

        if (!foul && nCoinsPocketed > 0 && GetPlayerName(nCurPlayer) == "You")
        {
            GameSelection.maxBallsPottedInSingleStroke = Math.max(GameSelection.maxBallsPottedInSingleStroke, nCoinsPocketed);
            GameSelection.totalBallsPotted += nCoinsPocketed;
        }
        ClearPocketedCoins();
        // Passes -1 on a foul, otherwise the number of balls potted: potted = 0b0110 (balls 1 and
        // 2) gives 2.
        UpdateCashValue(foul ? -1 : Integer.bitCount(potted));
        // A decided game or a draw ends the board, so the turn is not passed.
        if (winner != -1)
            SetState(GameState.eBoardOver);
        else
            AssignNextPlayer(playAgain);
        // after the turn is given, so that the break prompt does not hide what happened
        if (msg.length() > 0)
            SetStatusMsg(msg.substring(0, msg.length() - 1), foul ? 1 : 0);
        else
            ClearStatusMsg();
    }

    /**
     * 9-ball: the last ball potted on a legal shot wins; potted on a foul or a push-out it is
     * spotted again. A legal shot that pots a ball plays on; each such ball is a point.
     */
    int Score(boolean foul, boolean pushOut, StringBuilder msg)
    {
        // A foul or a push-out never counts as made, whatever ShotMade says.
        boolean made = !foul && !pushOut && ShotMade();
        if ((potted & (1 << lastBall)) != 0)
        {
            // With calling on, the last ball wins only when it was the called ball; otherwise it
            // is spotted again like a fouled one.
            if (made && (!callShots || calledBall == lastBall))
                return nCurPlayer;
            // Spotted on the foot spot's x, and play goes on.
            ReSpotBall(lastBall, footSpot.x);
            msg.append(String.format(_S(R.string.ball_spotted), lastBall));
        }
        if (made)
            TeamOf(nCurPlayer).nTotalPoints += Integer.bitCount(potted & ~(1 << lastBall));
        playAgain = made;
        return -1;
    }

    boolean ShotMade()
    {
        // Any pot counts here; PoolRegular10Ball demands the called pot after the break.
        return potted != 0;
    }

    void Win(int winner, StringBuilder msg)
    {
        // framesWon counts games won. The statistics are updated unless the opponent is Self.
        TeamOf(winner).framesWon++;
        String name = GetPlayerName(winner);
        boolean you = name == "You";
        msg.append(you ? _S(R.string.you_win) : name + " " + _S(R.string.wins));
        if (GameSelection.opponent != GameSelection.Opponent.Self)
            GameSelection.UpdateStats(you ? 1 : 0, you ? 0 : 1, 0);
    }

    /**
     * The action button: the shooter after the break calls a push-out; after a push-out the
     * other player hands the shot back.
     */
    void OnActionButton()
    {
        if (!CanShowActionButton())
            return;
        // A pending push-out is handed back first. Otherwise the button marks the coming stroke as
        // a push-out with calledBall -2, which AnalyzeStrokeOutcome reads.
        if (canForceOpponentToShoot)
        {
            canForceOpponentToShoot = false;
            // The other board hands it back too: a move that calls ball -3 (SetCalledObjects).
            if (networkPlay && gsvrClient != null)
                gsvrClient.PositionAndShootStriker(aCoins[cueBallIdx].pos.x, aCoins[cueBallIdx].pos.y, 0, 0,
                        initOpeningShotAngle, 0, getCueSpinAndTilt(), (-3 << 16) | 0xffff, false);
            // false: the turn passes to the other player.
            AssignNextPlayer(false);
        }
        else
            calledBall = -2;
    }

    /** The opponent's call; ball -3 is his handing the shot back after a push-out. */
    @Override
    void SetCalledObjects(int calledObjects)
    {
        super.SetCalledObjects(calledObjects);
        // Any other call stays as super decoded it.
        if (calledBall != -3)
            return;
        // Cleared so that -3 is not taken for a real call on the next stroke.
        calledBall = -1;
        canForceOpponentToShoot = false;
        AssignNextPlayer(false);
    }

    /**
     * The computer's stroke: of the legal balls and their pockets, the pot with the straightest
     * cut; with the ball in hand the cue ball is put behind that ball. With no pot in view it
     * plays the nearest legal ball.
     */
    @Override
    boolean ComputeAutoplayerStroke(Vector2f[] positionAndStroke)
    {
        // The break uses PoolRegular8Ball's stroke.
        if (bOpeningShot || breakingShot)
            return super.ComputeAutoplayerStroke(positionAndStroke);
        Coin cue = aCoins[cueBallIdx];
        boolean inHand = cue.eActive == Coin.Status.RePosition;
        // friction averages rolling and sliding deceleration: (0.08 + 0.2) / 2 = 0.14. best starts
        // at a cosine of 0.2, so cuts wider than about 78 degrees are never chosen.
        float r = PoolBall.radius, friction = (PoolBall.friction + PoolBall.slipFric) / 2f, best = 0.2f;
        Vector2f[] pk = GetOffsetPocketPositions(), aims = new Vector2f[MAX_WALLS];
        float[] speeds = new float[MAX_WALLS];
        Vector2f S = null, dir = null;
        float len = 0;
        int target = -1;
        autoPlayPointCount = 0;
        for (int b = 1; b < MAXCOINS; b++)
        {
            if (aCoins[b].eActive != Coin.Status.Active || !isLegalObjectAimedAt(b))
                continue;
            Vector2f B = aCoins[b].pos;
            // target tracks the nearest legal ball for the fallback stroke, and it is kept even
            // when a pot is found.
            if (target < 0 || B.sub(cue.pos).Length2() < aCoins[target].pos.sub(cue.pos).Length2())
                target = b;
            for (int p = 0; p < NumPockets(); p++)
                for (int a = AimPoints(b, p, pk[p], aims, speeds) - 1; a >= 0; a--)
                {
                    // CP is the object ball's direction toward the aim point, and C is the contact
                    // position that StrikingCoinPreCollContactPos returns for it.
                    Vector2f CP = aims[a].sub(B).UnitVector(), C = StrikingCoinPreCollContactPos(r, r, aims[a], B);
                    // With the ball in hand, every offset pair in ballInHandOffsets is tried as a
                    // cue-ball spot: back along CP by the first value and sideways by the second.
                    // Otherwise only the cue ball's own place is tried.
                    for (int n = 0; n < (inHand ? ballInHandOffsets.length / 2 : 1); n++)
                    {
                        Vector2f S2 = !inHand ? cue.pos : GetBaseLinePosition(C.sub(CP.mul(ballInHandOffsets[2 * n]))
                                .add(CP.UnitNormal().mul(ballInHandOffsets[2 * n + 1])));
                        Vector2f SC = C.sub(S2).UnitVector();
                        // The cosine of the cut: 1 is a straight shot. A candidate must beat every
                        // earlier one.
                        float cos = SC.Dot(CP);
                        // The cheap angle test comes first, then whether the spot is free, then a
                        // clear path from the spot to contact.
                        if (cos <= best || inHand && !IsFree(S2) || !IsCoinPathObstacleFree(S2, C, cueBallIdx))
                            continue;
                        // Speed is worked back from the pocket. The object ball's needed start
                        // speed gives the cue ball's speed at impact, that speed projected through
                        // the cut gives the cue ball's needed start speed, and dividing by 0.16
                        // turns it into a stroke length.
                        float v = PreCollStrikingVel(MinRequiredInitVel(aims[a], B, speeds[a], friction), cueBallIdx, b);
                        // the stroke length for a cue ball speed, as in PoolRegular8Ball
                        len = MinRequiredInitVel(C, S2, CalcIncidentVelFromProjection(v, CP, SC), friction) / 0.16f;
                        best = cos;
                        S = S2;
                        dir = SC;
                        autoPlayPoints[0] = pk[p];
                        autoPlayPoints[1] = aims[a];
                        autoPlayPoints[2] = C;
                        autoPlayPoints[3] = S2;
                        autoPlayPointCount = 4;
                        // With calling on, the best pot found also becomes the call.
                        if (callShots)
                        {
                            calledBall = b;
                            calledPocket = p;
                        }
                    }
                }
        }
        if (S == null)
        {
            // no pot in view: a firm stroke at the nearest legal ball
            S = inHand ? GetBaseLinePosition(cue.pos) : cue.pos;
            // With no legal ball the stroke aims at the foot spot.
            dir = (target < 0 ? footSpot : aCoins[target].pos).sub(S).UnitVector();
            // Half of the longest allowed stroke.
            len = 0.5f * maxCuePower * maxCueTipOffset;
        }
        // Every stroke, found or fallback, is capped at maxCuePower * maxCueTipOffset.
        Vector2f stroke = dir.mul(Math.min(len, maxCuePower * maxCueTipOffset));
        IntroduceAutoPlayerError(stroke);
        positionAndStroke[0] = S;
        positionAndStroke[1] = stroke;
        return true;
    }

    /** No ball lies where the cue ball would be put. */
    boolean IsFree(Vector2f S)
    {
        for (int k = 1; k < MAXCOINS; k++)
            if (aCoins[k].eActive == Coin.Status.Active && S.sub(aCoins[k].pos).Length2() < PoolBall.dee2)
                return false;
        return true;
    }

    /**
     * Where the computer sends ball b to pot it in pocket p (at pk), with the speed it should have
     * there; the count of such points. Here the pocket itself, when the way is clear.
     */
    int AimPoints(int b, int p, Vector2f pk, Vector2f[] aims, float[] speeds)
    {
        // A blocked line from ball to pocket gives no aim point.
        if (!IsCoinPathObstacleFree(aCoins[b].pos, pk, b))
            return 0;
        aims[0] = pk;
        // The wanted speed at the pocket: 4 table units per step.
        speeds[0] = 4;
        return 1;
    }

    /** The push-out choices after the break or a push-out come back with a resumed game. */
    @Override
    protected void SaveGameExtra(java.nio.ByteBuffer bb)
    {
        super.SaveGameExtra(bb);
        // One byte after the parent's data: bit 0 is canCallPushOut and bit 1 is
        // canForceOpponentToShoot. LoadGameExtra must read it at the same place, after super.
        bb.put((byte) ((canCallPushOut ? 1 : 0) | (canForceOpponentToShoot ? 2 : 0)));
    }

    @Override
    protected void LoadGameExtra(java.nio.ByteBuffer bb) throws Exception
    {
        super.LoadGameExtra(bb);
        // The byte's sign extension does not matter, because only bits 0 and 1 are tested.
        int f = bb.get();
        canCallPushOut = (f & 1) != 0;
        canForceOpponentToShoot = (f & 2) != 0;
    }
}
