package omis.snooker.pool3d;

/** A board that pool3dRenderer creates; its game comes with [pool-variants]. */
public class BankPool extends PoolRegular8Ball
{
}
