/*
 * Adapts straight pool to one pocket. Owner credits a ball by which of the two player pockets it
 * went into, seen from the current shooter. AimPoints lets the computer aim only at the shooter's
 * own pocket. The target of 8 goes to the parent constructor, and shot calling is switched off
 * after it.
 */
package omis.snooker.pool3d;

/**
 * One pocket: each player owns one foot corner pocket (player 1 the +y one, player 2 the other);
 * a ball potted in a player's pocket is that player's point, whoever potted it, and the shooter
 * plays on after one in their own; balls in the other pockets are spotted again. No call is
 * needed. The first to 8 wins.
 */
public class OnePocketPool extends PoolStraight
{
    OnePocketPool()
    {
        super(8);
        callShots = false;
    }

    int PocketOfPlayer(int player)
    {
        // Player index 0 gets pocket 5 and player 1 gets pocket 4.
        return player == 0 ? 5 : 4;
    }

    @Override
    int Owner(int ball)
    {
        int k = PocketOf(ball);
        // Returns the shooter, the opponent, or -1 when the ball went into any other pocket.
        return k == PocketOfPlayer(nCurPlayer) ? nCurPlayer : k == PocketOfPlayer(1 - nCurPlayer) ? 1 - nCurPlayer : -1;
    }

    @Override
    int AimPoints(int b, int p, Vector2f pk, Vector2f[] aims, float[] speeds)
    {
        return p == PocketOfPlayer(nCurPlayer) ? super.AimPoints(b, p, pk, aims, speeds) : 0;
    }
}
