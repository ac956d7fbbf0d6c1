/*
 * Sets the carom game's required cushion count to zero and names its own game-server board type.
 */
package omis.snooker.pool3d;

/** Straight-rail carom billiards: the cue ball meets both other balls, no cushion needed. */
public class CaromBilliardsZeroCushion extends CaromBilliards
{
	CaromBilliardsZeroCushion()
	{
		minCushions = 0;
	}


	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("CaromBilliardsZeroCushionV20");
	}
}
