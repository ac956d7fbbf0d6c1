/*
 * Keeps every 9-ball rule and changes only lastBall to 6 and the rack to Triangle(3), whose slot
 * 4, min(4, 5), is where ArrangeForOpeningShot puts the 6.
 */
package omis.snooker.pool3d;

/** 6-ball: 9-ball with six balls racked in a triangle, the 6 in the middle of the back row. */
public class PoolRegular6Ball extends PoolRegular9Ball
{
    PoolRegular6Ball()
    {
        super(6, Triangle(3));
    }
}
