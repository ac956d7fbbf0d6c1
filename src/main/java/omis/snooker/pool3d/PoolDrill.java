/*
 * Turns the 3-ball rules into a solo drill. The same player always shoots, and each stroke adds
 * one to the team's points. Score reracks and restarts the count both after a failed stroke and
 * after a clear. Score always returns -1, so the game never ends with a winner.
 */
package omis.snooker.pool3d;

/**
 * A drill for one player: five balls in a line across the table at the foot spot, to be cleared
 * a ball a stroke. A stroke that pots nothing, or a foul, sets the balls out again; a clear set
 * shows its strokes and counts one in the games column.
 */
public class PoolDrill extends PoolRegular3Ball
{
    PoolDrill()
    {
        // Five x/y pairs, so layout.length / 2 gives 5 balls and lastBall is 5.
        this(new float[] { 0, -12, 0, -6, 0, 0, 0, 6, 0, 12 });
    }

    PoolDrill(float[] layout)
    {
        super(layout.length / 2, layout);
    }

    @Override
    int GetNextPlayer()
    {
        return nCurPlayer;
    }

    @Override
    int Score(boolean foul, boolean pushOut, StringBuilder msg)
    {
        Team t = TeamOf(nCurPlayer);
        t.nTotalPoints++;
        // Set before any branch, so the shooter keeps the table whatever happens.
        playAgain = true;
        if (foul || potted == 0)
            msg.append(_S(R.string.drill_failed));
        else if (Remaining() == 0)
        {
            t.framesWon++;
            msg.append(String.format(_S(R.string.drill_cleared), t.nTotalPoints));
        }
        else
            return -1;
        // A failure and a clear both start a new count with a fresh rack.
        t.nTotalPoints = 0;
        Rerack();
        return -1;
    }

    @Override
    protected void UpdateScorePanel()
    {
        SetScorePanelText(GetPlayerScore(nCurPlayer), "", -1, -1);
    }
}
