/*
 * Plays short scripted strokes in each pool variant through Table, with Table.Driver installed as
 * a Robolectric shadow. Each test checks the rules its board applies: fouls, called shots,
 * scoring, turn passing, re-racking and game end. A test builds and places a table, sets chosen
 * balls with lay, optionally calls a ball and a pocket, then shoots. It then reads the board's
 * status message, current player and team points. Some tests queue a NewGame user command and run
 * one frame, then check that a variant's special state survives the resumed game on the new board
 * from t.b().
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;

/** Each pool variant played through the renderer, by two players on one device unless said. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class PoolVariantsTest
{
    /**
     * Runs before every test so each starts from Table.settings() and the Regular shape;
     * GameSelection fields are static and would otherwise carry over from the previous test.
     */
    @Before
    public void setUp()
    {
        Table.settings();
        // the layouts below are on the 7-foot table
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
    }

    private static Table table(BoardType type)
    {
        // Builds a two-player local table of the given type and places it; tests call place()
        // again before each fresh layout.
        Table t = new Table(type, GameSelection.Opponent.Local);
        t.place();
        return t;
    }

    /** The layout of Table, with the legal balls of the turn taken from it. */
    private static void lay(Table t, int[] balls, float... xy)
    {
        t.layout(balls, xy);
        // SetNextCameraTarget is called after the balls move, so the board works out the legal
        // balls from the new layout.
        t.b().SetNextCameraTarget();
    }

    /** The player taps p (a ball or a pocket) to call it. */
    private static void call(GameBoard b, Vector2f p)
    {
        // The point is stored as cueTarget first. PickCoin then casts a ray straight down from
        // height 100 above it. Calling a ball and then a pocket this way is how the tests below
        // name a shot.
        b.cueTarget.CopyOf(p);
        b.PickCoin(new Vector3f(p.x, 100, p.y), new Vector3f(0, -1, 0), 150);
    }

    private static String msg(GameBoard b, int id)
    {
        // Each string fetched with _S ends in one extra character; dropping it lets the text be
        // matched inside or against statusMsg.
        String s = b._S(id);
        return s.substring(0, s.length() - 1);
    }

    private static int points(GameBoard b, int player)
    {
        // Points are kept per team, so the player's team index selects the total.
        return b.arrTeams[b.arrPlayers[player].nTeamIdx].nTotalPoints;
    }

    @Test
    public void nineBall()
    {
        Table t = table(BoardType.Pool9Ball);
        PoolRegular9Ball b = (PoolRegular9Ball) t.b();
        // The 3 hit first while the 1 is on the table: a foul, the other player has the ball in hand.
        lay(t, new int[] { 0, 1, 3, 9 }, 0, 0, -100, -50, 0, 50, 100, -50);
        // Pairs follow the ball order: cue ball 0 at (0,0), the 1 at (-100,-50), the 3 at (0,50)
        // and the 9 at (100,-50). The stroke toward (0,50) therefore meets the 3 first.
        t.shoot(0, 50, 0.4f);
        assertTrue(b.statusMsg.startsWith(msg(b, R.string.foul_first_legal)));
        assertEquals(1, b.nCurPlayer);
        assertEquals(2, b.ballInHand);
        // The 9 potted on a legal shot wins.
        t.place();
        // Only the cue ball and the 9 remain, with the 9 straight ahead at (0,50).
        lay(t, new int[] { 0, 9 }, 0, 0, 0, 50);
        t.shoot(0, 50, 0.4f);
        assertEquals(GameState.eBoardOver, b.State);
        assertEquals(1, b.arrTeams[1].framesWon);
    }

    @Test
    public void nineBallPushOut()
    {
        Table t = table(BoardType.Pool9Ball);
        PoolRegular9Ball b = (PoolRegular9Ball) t.b();
        lay(t, new int[] { 0, 1, 2, 9 }, 0, 0, 0, 50, -100, -50, 100, -50);
        t.shoot(0, 50, 0.4f);
        // After the break the shooter may push out (also in the game resumed then): a stroke
        // that need not hit a ball.
        t.r.AddUserCommand(UserCommandType.NewGamePool9);
        // One frame processes the queued command, which replaces the board, so b must be fetched
        // again from t.b().
        t.frames(1);
        b = (PoolRegular9Ball) t.b();
        assertTrue(b.CanShowActionButton());
        b.OnActionButton();
        // This stroke is the push out: the turn moves to player 1 and the status reads push_out.
        t.shoot(-100, 100, 0.2f);
        assertEquals(1, b.nCurPlayer);
        assertEquals(msg(b, R.string.push_out), b.statusMsg);
        // The other player hands the shot back.
        b.OnActionButton();
        assertEquals(0, b.nCurPlayer);
        // Once the shot is handed back, the action button is no longer offered.
        assertFalse(b.CanShowActionButton());
    }

    @Test
    public void tenBallIsCalled()
    {
        Table t = table(BoardType.Pool10Ball);
        PoolRegular10Ball b = (PoolRegular10Ball) t.b();
        // The break needs no call: the 1 potted counts and the player goes on.
        lay(t, new int[] { 0, 1, 10 }, 0, 0, 0, 50, 100, -50);
        t.shoot(0, 50, 0.4f);
        // nCurPlayer stays 0, so the potted 1 counted on the break.
        assertEquals(0, b.nCurPlayer);
        // The 10 called for the other side pocket: it is spotted and the turn passes.
        lay(t, new int[] { 0, 10 }, 0, 0, 0, -50);
        call(b, b.aCoins[10].pos);
        call(b, b.pockets[0]);
        t.shoot(0, -50, 0.4f);
        assertEquals(Coin.Status.Active, b.aCoins[10].eActive);
        assertEquals(1, b.nCurPlayer);
        // Called in the pocket it drops into, the 10 wins.
        lay(t, new int[] { 0, 10 }, 0, 0, 0, -50);
        call(b, b.aCoins[10].pos);
        // The layout matches the previous stroke; only the called pocket differs, 0 before and 3
        // now, so the outcome depends on the call alone.
        call(b, b.pockets[3]);
        t.shoot(0, -50, 0.4f);
        assertEquals(GameState.eBoardOver, b.State);
        assertEquals(1, b.arrTeams[1].framesWon);
    }

    @Test
    public void threeBallCountsStrokes()
    {
        Table t = table(BoardType.Pool3Ball);
        PoolRegular3Ball b = (PoolRegular3Ball) t.b();
        // The third stroke clears the rack: the balls are racked for the other player.
        lay(t, new int[] { 0, 2 }, 0, 0, 0, 50);
        // Strokes are counted as team points. Starting from 2, this stroke makes 3, so the rack is
        // set again with 3 balls for player 1.
        b.arrTeams[0].nTotalPoints = 2;
        t.shoot(0, 50, 0.4f);
        assertEquals(3, points(b, 0));
        assertEquals(1, b.nCurPlayer);
        assertEquals(3, b.Remaining());
        // Four strokes against three: the first player wins.
        t.place();
        lay(t, new int[] { 0, 1 }, 0, 0, 0, -50);
        // Player 1 starts at 3 and this stroke makes 4. With fewer strokes, team 0 wins the frame.
        b.arrTeams[1].nTotalPoints = 3;
        t.shoot(0, -50, 0.4f);
        assertEquals(4, points(b, 1));
        assertEquals(GameState.eBoardOver, b.State);
        assertEquals(1, b.arrTeams[0].framesWon);
    }

    @Test
    public void ukEightBallGivesTwoVisits()
    {
        Table t = table(BoardType.Pool8BallUK);
        PoolUK8Ball b = (PoolUK8Ball) t.b();
        // A break that sends one ball to a rail is a foul: the other player has two visits.
        int[] balls = { 0, 1, 9, 8 };
        // Cue ball at (40,0), the 1 at (40,30), the 9 at (-100,-50) and the 8 at (-100,50). The
        // same layout is reused for every stroke below.
        float[] xy = { 40, 0, 40, 30, -100, -50, -100, 50 };
        lay(t, balls, xy);
        t.shoot(40, 30, 0.2f);
        // The status names player 1 in the two_visits message.
        assertTrue(b.statusMsg.contains(String.format(b._S(R.string.two_visits), b.GetPlayerName(1))));
        assertEquals(1, b.nCurPlayer);
        // The visit owed comes back with a resumed game.
        t.r.AddUserCommand(UserCommandType.NewGamePool8UK);
        t.frames(1);
        // visits is read on the board that replaced b, before b is reassigned to it.
        assertEquals(1, ((PoolUK8Ball) t.b()).visits);
        b = (PoolUK8Ball) t.b();
        // A miss ends the first visit, and the player stays at the table; a second miss passes it.
        t.place();
        lay(t, balls, xy);
        t.shoot(40, 30, 0.2f);
        // After the first miss player 1 still shoots; after the second miss the turn moves to
        // player 0.
        assertEquals(1, b.nCurPlayer);
        lay(t, balls, xy);
        t.shoot(40, 30, 0.2f);
        assertEquals(0, b.nCurPlayer);
    }

    @Test
    public void straightPoolRacksAgain()
    {
        Table t = table(BoardType.PoolStraight);
        PoolStraight b = (PoolStraight) t.b();
        // The called ball in the called pocket is a point; the one ball left brings back the rack.
        lay(t, new int[] { 0, 4, 9 }, 0, 0, 0, 50, -100, -50);
        // The 4 is called first and pocket 0 second, before the stroke.
        call(b, b.aCoins[4].pos);
        call(b, b.pockets[0]);
        t.shoot(0, 50, 0.4f);
        assertEquals(1, points(b, 0));
        assertEquals(0, b.nCurPlayer);
        // After the re-rack 15 balls are on the table, and player 0 keeps shooting because the
        // called pot scored.
        assertEquals(15, b.Remaining());
        assertTrue(b.statusMsg.contains(msg(b, R.string.reracked)));
    }

    @Test
    public void rotationScoresTheNumbers()
    {
        Table t = table(BoardType.RotationPool);
        RotationPool b = (RotationPool) t.b();
        // The 3, the lowest ball, potted scores 3: 58 + 3 reaches 61 and wins.
        lay(t, new int[] { 0, 3, 7 }, 0, 0, 0, 50, -100, -50);
        // The score is preset on team 0, so only this pot's value is added to it.
        b.arrTeams[0].nTotalPoints = 58;
        t.shoot(0, 50, 0.4f);
        assertEquals(61, points(b, 0));
        assertEquals(GameState.eBoardOver, b.State);
    }

    @Test
    public void onePocketCountsOwnPockets()
    {
        Table t = table(BoardType.OnePocket);
        OnePocketPool b = (OnePocketPool) t.b();
        int[] balls = { 0, 3, 9, 10 };
        // Cue ball at (130,-50) and the 3 at (160,-71.4). Shot there, the 3 falls in pocket 4,
        // which counts for player 1. The first stroke, by player 0, gives player 1 a point and the
        // turn; the second, by player 1, raises their total to 2.
        float[] xy = { 130, -50, 160, -71.4f, -100, -50, -100, 50 };
        // A ball in the other player's pocket is their point, and the turn passes.
        lay(t, balls, xy);
        t.shoot(160, -71.4f, 0.2f);
        assertEquals(4, b.PocketOf(3));
        assertEquals(1, points(b, 1));
        assertEquals(1, b.nCurPlayer);
        // In one's own pocket it is one's point, and one plays on.
        lay(t, balls, xy);
        t.shoot(160, -71.4f, 0.2f);
        assertEquals(2, points(b, 1));
        assertEquals(1, b.nCurPlayer);
    }

    @Test
    public void bankPoolCountsBanks()
    {
        Table t = table(BoardType.BankPool);
        BankPool b = (BankPool) t.b();
        int[] balls = { 0, 2, 9, 10 };
        // Called and potted straight in, the ball is spotted again and the turn passes.
        lay(t, balls, 0, 0, 0, 50, -100, -50, -100, 50);
        call(b, b.aCoins[2].pos);
        call(b, b.pockets[0]);
        t.shoot(0, 50, 0.4f);
        // The potted ball is spotted again as Active and scores nothing.
        assertEquals(Coin.Status.Active, b.aCoins[2].eActive);
        assertEquals(0, points(b, 0));
        assertEquals(1, b.nCurPlayer);
        // Off the cushion into the called corner, it counts.
        lay(t, balls, 100, 80, 150, 88, -100, -50, -100, 50);
        call(b, b.aCoins[2].pos);
        call(b, b.pockets[5]);
        t.shoot(150, 88, 0.3f);
        assertEquals(1, points(b, 1));
        assertEquals(1, b.nCurPlayer);
    }

    @Test
    public void drillSetsTheBallsAgain()
    {
        // A single player with Opponent.Self; the board is placed below rather than through
        // table().
        Table t = new Table(BoardType.PoolDrill, GameSelection.Opponent.Self);
        PoolDrill b = (PoolDrill) t.b();
        // A stroke that hits nothing fails: the five balls are set out again.
        t.place();
        t.shoot(b.headSpot.x, 100, 0.2f);
        assertTrue(b.statusMsg.contains(msg(b, R.string.drill_failed)));
        assertEquals(5, b.Remaining());
        // After the failure the board returns to ePositionStriker.
        assertEquals(GameState.ePositionStriker, b.State);
        // The last ball potted clears the set in five strokes.
        t.place();
        lay(t, new int[] { 0, 3 }, 0, 0, 0, 50);
        // Four strokes are preset, so this pot is the fifth, and drill_cleared is formatted with
        // 5.
        b.arrTeams[0].nTotalPoints = 4;
        t.shoot(0, 50, 0.4f);
        assertTrue(b.statusMsg.contains(String.format(msg(b, R.string.drill_cleared), 5)));
        assertEquals(1, b.arrTeams[0].framesWon);
        // In the solo drill the player stays 0 after clearing.
        assertEquals(0, b.nCurPlayer);
    }
}
