/*
 * Plays single strokes on square, hexagonal and round carrom boards and on crokinole. It checks
 * the penalty for a pocketed striker, keeping the turn after pocketing one's own coin, the return
 * of an uncovered queen and the removal of a crokinole disc that misses. Each test builds a board
 * with table(), moves the striker or coins by hand and shoots at a table point with t.shoot(x, y,
 * power). inLine() puts a coin between the striker and the aim point, so a shot at that point
 * meets it head on.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;

/** The carrom boards and crokinole, each played through the renderer by two local players. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class CarromTest
{
    private static Table table(BoardType type)
    {
        Table.settings();
        return new Table(type, GameSelection.Opponent.Self);
    }

    /** Puts coin i on the line from the striker to (x, y), dist from the striker. */
    private static void inLine(GameBoard b, int i, float x, float y, float dist)
    {
        // Example: a striker at (-60, -101) and a target at (80, -138.6) give d along (140, -37.6)
        // scaled to length 1, and a coin 60 along d lies on the shot's path.
        Vector2f s = b.aCoins[0].pos, d = new Vector2f(x, y).sub(s).UnitVector();
        b.aCoins[i].SetPos(s.x + dist * d.x, s.y + dist * d.y);
    }

    @Test
    public void squareCarromPocketedStrikerCostsACoin()
    {
        Table t = table(BoardType.SquareCarrom);
        CarromBoardSquare b = (CarromBoardSquare) t.b();
        b.aCoins[1].SetActive(Coin.Status.Inactive);   // a white coin pocketed before
        b.aCoins[0].SetPos(94, -101);
        t.shoot(139.4f, -139.4f, 0.3f);                  // into the corner pocket
        // With one white already off the board, the pocketed striker costs another white, which
        // leaves 9.
        assertEquals(9, b.Left(CarromBoardSquare.WHITE));
        assertEquals(1, b.nCurPlayer);
        assertEquals(1, b.statusMsgType);
    }

    @Test
    public void hexCarromOwnCoinInASixthPocketKeepsTheTurn()
    {
        Table t = table(BoardType.HexCarrom);
        CarromBoardSquare b = (CarromBoardSquare) t.b();
        b.aCoins[0].SetPos(-60, -101);
        inLine(b, 1, 80, -138.6f, 60);
        t.shoot(80, -138.6f, 0.3f);                      // the pocket in the corner at 300 degrees
        assertEquals(Coin.Status.Inactive, b.aCoins[1].eActive);
        // Player 0 keeps the turn and goes on to place the striker again.
        assertEquals(0, b.nCurPlayer);
        assertEquals(GameBoard.GameState.ePositionStriker, b.State);
    }

    @Test
    public void roundCarromUncoveredQueenReturns()
    {
        Table t = table(BoardType.RoundCarrom);
        CarromBoardSquare b = (CarromBoardSquare) t.b();
        b.aCoins[0].SetPos(80, -101);
        inLine(b, CarromBoardSquare.QUEEN, 106.4f, 106.4f, 60);
        t.shoot(106.4f, 106.4f, 0.36f);
        assertEquals(Coin.Status.Inactive, b.aCoins[CarromBoardSquare.QUEEN].eActive);
        assertEquals(0, b.nCurPlayer);
        t.shoot(0, 0, 0.1f);                             // no coin of his follows her
        assertEquals(Coin.Status.Active, b.aCoins[CarromBoardSquare.QUEEN].eActive);
        // The queen is back at the board's centre: its position has a length under 0.01.
        assertEquals(0, b.aCoins[CarromBoardSquare.QUEEN].pos.Length(), 0.01f);
        assertEquals(1, b.nCurPlayer);
    }

    @Test
    public void crokinoleShotMissingTheOpponentIsRemoved()
    {
        Table t = table(BoardType.Crokinole);
        CrokBoard b = (CrokBoard) t.b();
        t.shoot(0, 0, 0.22f);                            // the first disc stays in the 10 ring
        assertEquals(Coin.Status.Active, b.aCoins[0].eActive);
        // The turn has passed to player 1.
        assertEquals(1, b.nCurPlayer);
        t.shoot(100, 60, 0.15f);                         // wide of it, yet inside the 5 ring
        // The disc at index CrokBoard.DISCS, the one the second shot played, is taken off, and the
        // turn returns to player 0.
        assertEquals(Coin.Status.Inactive, b.aCoins[CrokBoard.DISCS].eActive);
        assertEquals(1, b.statusMsgType);
        assertEquals(0, b.nCurPlayer);
    }
}
