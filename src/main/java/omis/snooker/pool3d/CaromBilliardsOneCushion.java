/*
 * Sets the carom game's required cushion count to one and names its own game-server board type.
 */
package omis.snooker.pool3d;

/** Carom billiards in which the cue ball must touch one cushion before it meets the second ball. */
public class CaromBilliardsOneCushion extends CaromBilliards
{
	CaromBilliardsOneCushion()
	{
		minCushions = 1;
	}


	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("CaromBilliardsOneCushionV20");
	}
}
