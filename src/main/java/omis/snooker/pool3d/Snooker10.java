package omis.snooker.pool3d;

/** A board that pool3dRenderer creates; its game comes with [carom-snooker]. */
public class Snooker10 extends PoolRegular8Ball
{
}
