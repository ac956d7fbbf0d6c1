/*
 * Plays rotation on the fifteen-ball triangle. Score adds up the numbers of the legally potted
 * balls, keeps the shooter at the table after any legal pot, and ends the game at TARGET or on an
 * empty table.
 */
package omis.snooker.pool3d;

/**
 * Rotation: fifteen balls, the lowest on the table hit first; each ball potted on a legal shot
 * scores its number and the shooter plays on; balls potted on a foul are spotted again. 61
 * points win.
 */
public class RotationPool extends PoolRegular9Ball
{
    static final int TARGET = 61;

    RotationPool()
    {
        super(15, Triangle(5));
    }

    @Override
    int Score(boolean foul, boolean pushOut, StringBuilder msg)
    {
        Team t = TeamOf(nCurPlayer);
        for (int i = 1; i < MAXCOINS; i++)
            if ((potted & (1 << i)) != 0)
            {
                if (foul)
                    ReSpotBall(i, footSpot.x);
                else
                    t.nTotalPoints += i;
            }
        playAgain = !foul && potted != 0;
        if (t.nTotalPoints >= TARGET)
            return nCurPlayer;
        // all 120 points gone at 60 each
        return Remaining() == 0 ? -2 : -1;
    }
}
