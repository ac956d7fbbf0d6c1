/*
 * Reuses the square carrom game with a 72-sided outline of radius 160 and shorter player lines,
 * keeping four pockets.
 */
package omis.snooker.pool3d;

/**
 * Round carrom: the square board's game on a round board (a 72-sided outline) of radius 160,
 * with four pockets in its rim on the diagonals.
 */
public class CarromBoardRound extends CarromBoardSquare
{
    public CarromBoardRound()
    {
        sides = 72;
        boardR = 160;
        baseHalf = 80;
    }
}
