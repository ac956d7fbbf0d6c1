package omis.snooker.pool3d;

/** A board that pool3dRenderer creates; its game comes with [pool-variants]. */
public class PoolRegular6Ball extends PoolRegular8Ball
{
}
