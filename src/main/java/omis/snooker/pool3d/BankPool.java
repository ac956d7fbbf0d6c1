/*
 * Scores a potted ball only when it is the called ball and has touched a cushion, and aims the
 * computer's shots off a cushion. Owner returns -1 for every other potted ball, which the base
 * class treats as a ball that counts for nobody.
 */
package omis.snooker.pool3d;

/**
 * Bank pool: straight pool where a ball counts only when it is called and banked off a cushion
 * into the called pocket; any other ball potted is spotted again. The first to 8 wins.
 */
public class BankPool extends PoolStraight
{
    BankPool()
    {
        super(8);
    }

    @Override
    int Owner(int ball)
    {
        // Bit number ball of wallCollBits must be set: ball 5 counts only if calledBall is 5 and
        // bit 32 is on.
        return ball == calledBall && (wallCollBits & (1 << ball)) != 0 ? super.Owner(ball) : -1;
    }

    /** The computer plays the ball off a cushion: the points where it meets one on its way to the pocket. */
    @Override
    int AimPoints(int b, int p, Vector2f pk, Vector2f[] aims, float[] speeds)
    {
        int n = GetReboundPoints(pk, aCoins[b].pos, aims, new Vector2f[aims.length], b), m = 0;
        for (int i = 0; i < n; i++)
            if (IsCoinPathObstacleFree(aCoins[b].pos, aims[i], b) && IsCoinPathObstacleFree(aims[i], pk, b))
            {
                // The speed needed from the rebound point to the pocket is divided by eCush to
                // make up for what the cushion takes away.
                speeds[m] = MinRequiredInitVel(pk, aims[i], 4, (PoolBall.friction + PoolBall.slipFric) / 2f) / eCush;
                // Kept points are packed to the front of aims, so the first m entries line up with
                // speeds.
                aims[m++] = aims[i];
            }
        return m;
    }
}
