/*
 * Builds a Snooker board whose constructor is given ten reds.
 */
package omis.snooker.pool3d;

/** Snooker with ten reds. */
public class Snooker10 extends Snooker
{
	Snooker10()
	{
		super(10);
	}
}
