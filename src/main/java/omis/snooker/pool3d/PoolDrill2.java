/*
 * Keeps PoolDrill's rules and scoring and changes only the layout, to six slots with x from 0 down
 * to -25 in steps of 5 and y at 0.
 */
package omis.snooker.pool3d;

/** The second drill: six balls in a line up the table from the foot spot. */
public class PoolDrill2 extends PoolDrill
{
    PoolDrill2()
    {
        super(new float[] { 0, 0, -5, 0, -10, 0, -15, 0, -20, 0, -25, 0 });
    }
}
