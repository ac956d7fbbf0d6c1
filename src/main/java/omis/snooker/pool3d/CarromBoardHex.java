/*
 * Reuses the square carrom game with six sides and six corner pockets at radius 171. The first
 * corner sits at 0 degrees, and the player lines are shorter.
 */
package omis.snooker.pool3d;

/**
 * Hexagonal carrom: the square board's game on a hexagon with a pocket in each of its six
 * corners; the players face two opposite sides (296 apart, as on the square board).
 */
public class CarromBoardHex extends CarromBoardSquare
{
    public CarromBoardHex()
    {
        sides = nPockets = 6;
        boardR = 171;
        startAng = 0;
        baseHalf = 60;
    }
}
