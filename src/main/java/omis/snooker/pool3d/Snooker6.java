/*
 * Builds a Snooker board whose constructor is given six reds.
 */
package omis.snooker.pool3d;

/** Snooker with six reds. */
public class Snooker6 extends Snooker
{
	Snooker6()
	{
		super(6);
	}
}
