/*
 * Plays straight pool on the fifteen-ball triangle, to 50 points unless another target is given.
 * Score walks the bits of potted, then credits or respots each ball and charges the foul point. It
 * tests both players against target before it calls RackAgain, so a winning stroke never re-racks.
 * RackAgain clears the rack area first and only then fills it, so no new ball lands on a ball left
 * there.
 */
package omis.snooker.pool3d;

/**
 * Straight pool (14.1): any ball may be hit; when the called ball drops into the called pocket,
 * every ball potted by the stroke is a point and the shooter plays on; otherwise the balls
 * potted are spotted again. A foul costs a point. When one ball is left the other fourteen are
 * racked again. The first to the target wins.
 */
public class PoolStraight extends PoolRegular10Ball
{
    final int target;

    PoolStraight()
    {
        this(50);
    }

    PoolStraight(int target)
    {
        super(15, Triangle(5));
        this.target = target;
    }

    @Override
    int LegalBalls()
    {
        return -1;
    }

    /** The player a potted ball counts for, or -1 when it is spotted again. */
    int Owner(int ball)
    {
        return CalledShotMade() ? nCurPlayer : -1;
    }

    @Override
    int Score(boolean foul, boolean pushOut, StringBuilder msg)
    {
        for (int i = 1; i < MAXCOINS; i++)
            if ((potted & (1 << i)) != 0)
            {
                // A foul respots every potted ball, whatever was called. Otherwise Owner names the
                // shooter when the called shot went in: the called ball in its pocket with ball 9
                // also dropping gives two points and another turn.
                int p = foul ? -1 : Owner(i);
                if (p < 0)
                    ReSpotBall(i, footSpot.x);
                else
                {
                    TeamOf(p).nTotalPoints++;
                    playAgain |= p == nCurPlayer;
                }
            }
        if (foul)
            TeamOf(nCurPlayer).nTotalPoints--;
        // The shooter is tested first, since only the shooter's total can change in this stroke.
        for (int p : new int[] { nCurPlayer, 1 - nCurPlayer })
            if (TeamOf(p).nTotalPoints >= target)
                return p;
        if (Remaining() <= 1)
            RackAgain(msg);
        return -1;
    }

    /**
     * The potted balls go back in the rack, the apex left free while a ball is still on the
     * table; a ball or the cue ball in the way of the rack is moved to the head of the table.
     */
    void RackAgain(StringBuilder msg)
    {
        // With one ball left, slot starts at 1 and the apex slot 0 stays free; with none left, the
        // rack fills from the apex.
        int slot = Remaining();
        for (int i = 0; i < MAXCOINS; i++)
            for (int k = 0; k < rack.length / 2 && aCoins[i].eActive == Coin.Status.Active; k++)
                if (SlotPos(k).sub(aCoins[i].pos).Length2() < PoolBall.dee2)
                {
                    if (i == cueBallIdx)
                    {
                        aCoins[i].SetActive(Coin.Status.RePosition);
                        ballInHand = 1;
                    }
                    else
                        ReSpotBall(i, headSpot.x);
                }
        for (int i = 1; i < MAXCOINS; i++)
            if (aCoins[i].eActive != Coin.Status.Active)
            {
                Vector2f p = SlotPos(slot++);
                AddMarshalCoin(i, p.x, p.y, Coin.Status.Active);
                aCoins[i].curBaseY = aCoins[i].boardBaseY;
            }
        msg.append(_S(R.string.reracked));
    }
}
