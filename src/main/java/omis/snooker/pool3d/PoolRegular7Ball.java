/*
 * Keeps the 9-ball rules with lastBall 7 and seven slots. ArrangeForOpeningShot puts the 7 in slot
 * min(4, 6) = 4, the pair (2, 0).
 */
package omis.snooker.pool3d;

/** 7-ball: 9-ball with seven balls racked in a hexagon, the 1 at the apex and the 7 in the centre. */
public class PoolRegular7Ball extends PoolRegular9Ball
{
    PoolRegular7Ball()
    {
        super(7, new float[] { 0, 0, 1, -S3, 1, S3, 3, -S3, 2, 0, 3, S3, 4, 0 });
    }
}
