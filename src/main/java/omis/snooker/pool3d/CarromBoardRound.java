package omis.snooker.pool3d;

/** A board that pool3dRenderer creates; its game comes with [carrom-crokinole]. */
public class CarromBoardRound extends GameBoard
{
}
