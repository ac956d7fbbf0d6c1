/*
 * Scores by strokes, not pots. Score adds 1 per stroke, or 2 on a foul, and keeps the shooter at
 * the table. When the rack is empty it either reracks for the other player, whose count is still
 * 0, or compares totals: the lower wins and equal totals give -2, a draw. LegalBalls returns -1,
 * every bit set, and the rail rule is off.
 */
package omis.snooker.pool3d;

/**
 * 3-ball: each player in turn breaks the three balls and plays until all are down. The strokes
 * taken, and one more for each foul, are the score; after both have played the lower score
 * wins. Any ball may be hit first, and a stroke need not reach a rail.
 */
public class PoolRegular3Ball extends PoolRegular9Ball
{
    PoolRegular3Ball()
    {
        // Triangle(2) gives three slots, one per ball.
        this(3, Triangle(2));
    }

    PoolRegular3Ball(int lastBall, float[] rack)
    {
        super(lastBall, rack);
        railRule = false;
    }

    @Override
    int LegalBalls()
    {
        return -1;
    }

    @Override
    int Score(boolean foul, boolean pushOut, StringBuilder msg)
    {
        Team t = TeamOf(nCurPlayer), other = TeamOf(1 - nCurPlayer);
        // A foul costs its stroke plus one penalty stroke, hence 2.
        t.nTotalPoints += foul ? 2 : 1;
        playAgain = true;
        if (Remaining() > 0)
            return -1;
        msg.append(String.format(_S(R.string.rack_cleared), GetPlayerName(nCurPlayer), t.nTotalPoints));
        // the other player has not played yet: the balls are racked for them
        if (other.nTotalPoints == 0)
        {
            // Rerack also sets ballInHand for the new break. playAgain false hands the table to
            // the other player.
            Rerack();
            playAgain = false;
            return -1;
        }
        // Example: 6 strokes against the other's 8 makes nCurPlayer the winner; 8 against 8
        // returns -2.
        return t.nTotalPoints < other.nTotalPoints ? nCurPlayer : t.nTotalPoints > other.nTotalPoints ? 1 - nCurPlayer : -2;
    }

    @Override
    protected String GetPlayerScore(int i)
    {
        // Swaps the points label for the strokes label in the inherited score text.
        return super.GetPlayerScore(i).replace(_S(R.string.points), _S(R.string.strokes));
    }
}
