package omis.snooker.pool3d;

/** A board that pool3dRenderer creates; its game comes with [carom-snooker]. */
public class CaromBilliardsZeroCushion extends CaromBilliards
{
}
