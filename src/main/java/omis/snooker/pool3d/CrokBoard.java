/*
 * Plays crokinole through GameBoard's hooks: the eight pegs are the board's walls and fixed
 * pieces, PocketAt sends a disc to the hole or the ditch, and the striker is always the player's
 * next unshot disc, with LinePoint and ToBaseLine giving points of his quarter of the outer line.
 * SetDefaultNextPlayerState decides each turn whether an opponent's disc must be hit,
 * ApplyCueImpulse and TrackCoinCollisions note whether one was, and AnalyzeStrokeOutcome then
 * removes fouling and outlying discs, banks twenties and scores the round once all 24 are shot.
 * nShot and twenties travel with the saved game.
 */
package omis.snooker.pool3d;

import java.nio.ByteBuffer;

import omis.snooker.pool3d.GameSelection.GameSelection;

/**
 * Crokinole, on a round board: the twenty hole in the centre, eight pegs on the fifteen ring, the
 * 15, 10 and 5 rings, the ditch round them. Each player has twelve discs (0-11 and 12-23), shot
 * in turn from his quarter of the outer line. While an opponent's disc is on the board a shot
 * must hit one, else the shot disc is removed; a disc that stops outside the 5 ring is removed;
 * a disc in the hole scores 20 at once. When all are shot the discs score by ring and the
 * difference goes to the higher; the first to 100 wins. Units: 12 to the inch.
 */
public class CrokBoard extends CarromBoardRound
{
    static final int DISCS = 12;
    /**
     * Radii from the centre in twelfths of an inch: the hole, the pegs, the 15, 10 and 5 rings,
     * and the playing surface, beyond which lies the ditch.
     */
    static final float DISC_R = 7.5f, HOLE_R = 8.3f, PEG_R = 2.2f, R15 = 48, R10 = 96, R5 = 144, SURF_R = 156;

    /**
     * nShot counts each player's discs already played this round; twenties holds the points each
     * has banked from the hole this round.
     */
    int[] nShot = new int[2], twenties = new int[2];
    /**
     * mustHit is set at the start of a turn when an opponent's disc is on the board; hitOpponent
     * records during the shot whether the striker touched one.
     */
    boolean mustHit, hitOpponent;
    /**
     * hole stays at the origin; AnalyzeStrokeOutcome tells a disc in the hole from one in the
     * ditch by its pocket centre lying at the origin.
     */
    private final Vector2f hole = new Vector2f(), ditch = new Vector2f();

    public CrokBoard()
    {
        // Discs 0 to 11 are the first player's, 12 to 23 the second's (see Owner).
        MAXCOINS = 2 * DISCS;
        boardR = 176;
        nPockets = 0;
        strikerMass = 1;
        eCush = 0.8f;
    }

    static int Owner(int i)
    {
        return i / DISCS;
    }

    @Override
    Coin NewCoin(int i)
    {
        return new CarromCoin(DISC_R, Owner(i) == 0 ? WHITE : BLACK, CarromCoin.discMesh);
    }

    /** The walls are the pegs. */
    @Override
    void BuildWalls()
    {
        numWalls = 8;
        walls = new Wall[8];
        fixedPieces = new Coin[8];
        for (int k = 0; k < 8; k++)
        {
            // Pegs at 22.5 + 45k degrees on the 15 ring, two on either side of each quarter line,
            // 22.5 degrees off it; peg 0 stands at about (44.3, 18.4).
            float a = Utils.DegToRad(22.5f + 45 * k);
            Wall w = walls[k] = new Wall();
            w.cornerCenter1.x = R15 * Utils.cosf(a);
            w.cornerCenter1.y = R15 * Utils.sinf(a);
            // Only the round corner is set, so each wall is a post of radius PEG_R; the matching
            // fixed piece draws it.
            w.cornerRadius1 = PEG_R;
            fixedPieces[k] = new CarromCoin(PEG_R, GREY, CarromCoin.pegMesh);
            fixedPieces[k].pos.CopyOf(w.cornerCenter1);
        }
    }

    @Override
    void AddMarks(MeshBuilder b)
    {
        Ring(b, 0, 0, SURF_R, boardR);
        Ring(b, 0, 0, 0, HOLE_R);
        for (float r : new float[] { R15, R10, R5 })
            Ring(b, 0, 0, r - 0.6f, r + 0.6f);
        for (int k = 0; k < 4; k++)
        {
            float c = Utils.cosf(Utils.DegToRad(45 + 90 * k)), s = Utils.sinf(Utils.DegToRad(45 + 90 * k));
            // Quarter lines from the 15 ring out to the 5 ring, at 45, 135, 225 and 315 degrees.
            Strip(b, R15 * c, R15 * s, R5 * c, R5 * s, 1);
        }
    }

    /** The hole (at the origin) takes a disc whose centre passes near it; the ditch one off the board. */
    @Override
    Vector2f PocketAt(Coin c)
    {
        float d = c.pos.Length();
        // The centre has to pass within HOLE_R less half the disc's radius: 8.3 - 3.75 = 4.55 for
        // a disc.
        if (d < HOLE_R - 0.5f * c.GetRadius())
            return hole;
        if (d <= SURF_R)
            return null;
        // A disc off the surface goes to a point on the same ray 10 beyond it: a centre at (160,
        // 0) gives (166, 0).
        c.pos.mul((SURF_R + 10) / d, ditch);
        return ditch;
    }

    /** The player's quarter of the outer line, the bottom one for the first player. */
    @Override
    void LinePoint(float t, Vector2f out)
    {
        // t from -1 to 1 spans 90 degrees of the 5 ring about the player's centre angle; for the
        // first player t = 0.5 is 292.5 degrees.
        float a = Utils.DegToRad((nCurPlayer % 2 == 0 ? 270 : 90) + 45 * t);
        out.x = R5 * Utils.cosf(a);
        out.y = R5 * Utils.sinf(a);
    }

    @Override
    void ToBaseLine(Vector2f p)
    {
        // The point's angle from the player's centre angle, wrapped into -π..π and clamped to one
        // quarter: a point at 0 degrees for the first player gives π/2, so t = 2 clamps to 1,
        // which is 315 degrees.
        double a = Math.atan2(p.y, p.x) - (nCurPlayer % 2 == 0 ? -Math.PI / 2 : Math.PI / 2);
        a = Math.atan2(Math.sin(a), Math.cos(a));
        LinePoint((float) Math.max(-1, Math.min(1, a / (Math.PI / 4))), p);
    }

    /** The player's next disc. */
    @Override
    protected int GetStrikerIndex()
    {
        int p = nCurPlayer % 2;
        // Capped at 11, so after all twelve are shot the index still names the player's last disc.
        return p * DISCS + Math.min(DISCS - 1, nShot[p]);
    }

    @Override
    boolean isLegalObjectAimedAt(int i)
    {
        // No target (i < 0) is always legal; while mustHit, aiming at one's own disc is not.
        return i < 0 || !mustHit || Owner(i) != nCurPlayer % 2;
    }

    /** All discs wait off the board. */
    @Override
    public void ArrangeForOpeningShot()
    {
        bOpeningShot = true;
        for (Coin c : aCoins)
        {
            // Velocity and sinking state are cleared and every disc is inactive, so at the start
            // no disc is drawn or collides.
            c.ClearVel();
            c.SetActive(Coin.Status.Inactive);
            c.curBaseY = c.boardBaseY;
            c.fallingInPocket = 0;
        }
    }

    @Override
    boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
    {
        // Cleared before the base ResetGame, whose AssignNextPlayer reaches
        // SetDefaultNextPlayerState and GetStrikerIndex with these counts.
        nShot[0] = nShot[1] = twenties[0] = twenties[1] = 0;
        return super.ResetGame(bClearPoints, switchPlayers);
    }

    @Override
    void SetDefaultNextPlayerState()
    {
        int o = 1 - nCurPlayer % 2;
        mustHit = false;
        // The opponent's discs still Active decide mustHit before the base picks the striker and
        // restarts the shot clock.
        for (int i = o * DISCS; i < (o + 1) * DISCS; i++)
            mustHit |= aCoins[i].eActive == Coin.Status.Active;
        super.SetDefaultNextPlayerState();
    }

    @Override
    protected void ApplyCueImpulse(int pickedCoin)
    {
        // Cleared before the flick; TrackCoinCollisions sets it again while the stroke runs.
        hitOpponent = false;
        super.ApplyCueImpulse(pickedCoin);
    }

    @Override
    protected void TrackCoinCollisions()
    {
        int s = GetStrikerIndex();
        // o1 and o2 hold the contact being reported; it counts when one side is the striker and
        // the other a disc of the other player.
        if ((o1 == s && Owner(o2) != Owner(s)) || (o2 == s && Owner(o1) != Owner(s)))
            hitOpponent = true;
    }

    static int RingScore(Coin c)
    {
        // Scored by the disc's far edge, so a disc across a ring line gets the lower ring: centred
        // at 40 it reaches 47.5, within 48, for 15; centred at 41 it reaches 48.5 and scores 10.
        float d = c.pos.Length() + c.GetRadius();
        return d <= R15 ? 15 : d <= R10 ? 10 : 5;
    }

    @Override
    void AnalyzeStrokeOutcome()
    {
        int p = nCurPlayer % 2, s = GetStrikerIndex();
        // A shot out of time, or one that had to hit an opponent's disc and missed, is a foul.
        boolean foul = shotTimedOut || (mustHit && !hitOpponent);
        String msg = null;
        // Pocketed discs are banked here, and an Active disc whose centre ends beyond the 5 ring
        // is taken off.
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            // A disc in the hole scores 20 for its owner, except the fouling striker.
            if (c.eActive == Coin.Status.InPocket && c.pocketCenter.Length2() == 0 && !(foul && i == s))
            {
                twenties[Owner(i)] += 20;
                msg = _S(R.string.crk_twenty);
            }
            else if (c.eActive == Coin.Status.Active && c.pos.Length() > R5)
                c.SetActive(Coin.Status.Inactive);
        }
        if (foul)
        {
            // The fouling disc goes off wherever it stopped.
            aCoins[s].SetActive(Coin.Status.Inactive);
            msg = _S(shotTimedOut ? R.string.failed_execute_shot : R.string.crk_missed);
        }
        // Hole and ditch discs become Inactive here, so they take no ring score at the end of the
        // round.
        ClearPocketedCoins();
        bOpeningShot = false;
        nShot[p]++;
        // The round goes on while either player has discs left; turns alternate through
        // AssignNextPlayer(false).
        if (nShot[0] < DISCS || nShot[1] < DISCS)
        {
            if (msg != null)
                SetStatusMsg(msg, foul ? 1 : 0);
            AssignNextPlayer(false);
            return;
        }

        // End of the round
        int[] pts = { twenties[0], twenties[1] };
        // Every disc still Active adds its ring score for its owner to the banked twenties.
        for (int i = 0; i < MAXCOINS; i++)
            if (aCoins[i].eActive == Coin.Status.Active)
                pts[Owner(i)] += RingScore(aCoins[i]);
        // With pts {35, 20} the first player takes 15; a tie gives w = 1 with diff 0, which adds
        // nothing.
        int w = pts[0] > pts[1] ? 0 : 1, diff = Math.abs(pts[0] - pts[1]);
        Team t = arrTeams[arrPlayers[w].nTeamIdx];
        String name = GetPlayerName(w);
        t.nTotalPoints += diff;
        // 1 makes the base's eBoardOver step start the next round with the totals kept; 0, set
        // below when the game is won, clears them.
        boardOverType = 1;
        msg = diff == 0 ? _S(R.string.crk_round_drawn) : String.format(_S(R.string.crk_round), name, diff);
        if (t.nTotalPoints >= 100)
        {
            // The game is won; the next round starts a new game.
            t.framesWon++;
            boardOverType = 0;
            msg += " " + String.format(_S(R.string.crk_game), name);
            // Stats count only against another player; the local player won when the winner's name
            // is "You", as GetPlayerName gives for him.
            if (GameSelection.opponent != GameSelection.Opponent.Self)
                GameSelection.UpdateStats("You".equals(name) ? 1 : 0, "You".equals(name) ? 0 : 1, 0);
        }
        SetStatusMsg(msg, 0);
        UpdateScorePanel();
        SetState(GameState.eBoardOver);
    }

    @Override
    protected String GetPlayerScore(int i)
    {
        return GetPlayerName(i) + "\n" + _S(R.string.points) + " " + arrTeams[arrPlayers[i].nTeamIdx].nTotalPoints
                + "\n" + _S(R.string.crk_discs) + " " + (DISCS - nShot[i % 2]);
    }

    @Override
    protected void SaveGameExtra(ByteBuffer bb)
    {
        bb.putInt(nShot[0]).putInt(nShot[1]).putInt(twenties[0]).putInt(twenties[1]);
    }

    @Override
    protected void LoadGameExtra(ByteBuffer bb) throws Exception
    {
        nShot[0] = bb.getInt();
        nShot[1] = bb.getInt();
        twenties[0] = bb.getInt();
        twenties[1] = bb.getInt();
    }

    /**
     * From the first clear place of the quarter: at an opponent's disc, firmly, when one must be
     * hit; else at the hole, to stop there.
     */
    @Override
    boolean ComputeAutoplayerStroke(Vector2f[] ps)
    {
        int s = GetStrikerIndex(), o = 1 - nCurPlayer % 2;
        Vector2f from = new Vector2f(), centre = new Vector2f();
        // t runs 0, 0.125, -0.125, 0.25, -0.25 and so on to ±1, trying the middle of the quarter
        // first and working outwards; the loop ends when t reaches 1.125.
        for (float t = 0; t <= 1; t = (t > 0) ? -t : 0.125f - t)
        {
            LinePoint(t, from);
            // Only while mustHit: the first Active opponent's disc with a clear path from this
            // line point.
            for (int i = o * DISCS; mustHit && i < (o + 1) * DISCS; i++)
            {
                if (aCoins[i].eActive == Coin.Status.Active && PathClear(from, aCoins[i].pos, s, i, DISC_R))
                {
                    // 0.7 of the stroke a fully drawn cue gives (maxCuePower × maxCueTipOffset).
                    SetAutoStroke(ps, from, aCoins[i].pos, 0.7f * maxCuePower * maxCueTipOffset);
                    return true;
                }
            }
            if (!mustHit && PathClear(from, centre, s, s, DISC_R))
            {
                // Every line point lies R5 from the centre, so the stroke is sized for that
                // distance.
                SetAutoStroke(ps, from, centre, StrokeFor(R5, 0.3f));
                return true;
            }
        }
        // No clear line anywhere: a blind stroke from the middle of the quarter, sized for R5 -
        // R10 = 48.
        LinePoint(0, from);
        SetAutoStroke(ps, from, centre, StrokeFor(R5 - R10, 0));
        autoPlayerBlindStroke = true;
        return true;
    }
}
