/*
 * Runs two network boards in one JVM against a local GameServer on a free port, each joined under
 * its own player name. Boards reach their client through the one static GameBoard.gsvrClient, so
 * until() swaps each table's own client into that slot before its frame and reads it back after,
 * and a direct call that sends must first put the sender's client there. sameRest() is the point
 * of agreement: both boards at rest with equal positions. tearDown abandons the clients and clears
 * the static state so the next test starts fresh.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.GameServer;
import omis.snooker.pool3d.GameBoard.GameState;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameServer.GameServerClient;
import omis.snooker.pool3d.Settings.Settings;

/** Two game screens in one JVM, each board with its own client, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class NetworkPlayTest
{
    HttpServer server;
    Table ta, tb;
    GameServerClient ca, cb;
    GameSelection.BoardType type = GameSelection.BoardType.Pool8Ball;

    /** A network game of the type (8-ball) for the player; its board joins in its first frame. */
    Table join(String name) throws Exception
    {
        Table.settings();
        GameSelection.yourName = name;
        GameSelection.joinPvt = false;
        // The slot is cleared so the new board makes a client of its own instead of reusing the
        // other player's.
        GameBoard.gsvrClient = null;
        return new Table(type, GameSelection.Opponent.Network);
    }

    /** Ann, then Bob, join a board of the type on the 7-foot table; Ann (seat 0) is to break. */
    void pair(GameSelection.BoardType t) throws Exception
    {
        type = t;
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
        // Port 0 lets the system choose a free port, which is read back for the client's address.
        server = GameServer.Start(0);
        GameServerClient.serviceUri = "http://127.0.0.1:" + server.getAddress().getPort();
        ta = join("Ann");
        // The client the new board left in the slot is saved before the next join replaces it.
        ca = GameBoard.gsvrClient;
        until(() -> ta.b().State == GameState.eNetworkWaitOpponent);
        tb = join("Bob");
        cb = GameBoard.gsvrClient;
        until(() -> ta.b().State == GameState.ePositionStriker && tb.b().State == GameState.eNetworkPlayerActive);
        // Seat 0 acts first, so its client goes back in the slot.
        GameBoard.gsvrClient = ca;
    }

    /** Ann's break from (0, 0) pots the 1 at (0, 50) and she plays on; then only the balls listed stay. */
    void breakThenLay(int[] balls, float... xy) throws Exception
    {
        ta.place();
        // Both tables get the same layout so the break, the cue ball at (0, 0) into the 1 at (0,
        // 50), plays out the same on each.
        ta.layout(new int[] { 0, 1 }, 0, 0, 0, 50);
        tb.layout(new int[] { 0, 1 }, 0, 0, 0, 50);
        ta.shoot(0, 50, 0.4f);
        until(this::sameRest);
        assertTrue(ta.b().selfPlayer);
        ta.layout(balls, xy);
        tb.layout(balls, xy);
        GameBoard.gsvrClient = ca;
    }

    /** Frames of both tables, each with its client in the one static slot, until c holds. */
    void until(BooleanSupplier c) throws Exception
    {
        // At most 500 rounds with 10 ms sleeps, about five seconds, so server replies can arrive
        // between frames; the condition is checked once more at the end.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++)
        {
            // A frame may replace or clear its board's client, so the slot is read back; a null
            // marks a dropped client.
            if (ta != null) { GameBoard.gsvrClient = ca; ta.frames(1); ca = GameBoard.gsvrClient; }
            if (tb != null) { GameBoard.gsvrClient = cb; tb.frames(1); cb = GameBoard.gsvrClient; }
            Thread.sleep(10);
        }
        assertTrue(c.getAsBoolean());
    }

    /** Both boards rest, the balls in the same places, the player whose turn it is to play. */
    boolean sameRest()
    {
        // A board is not at rest while a stroke begins or runs, after the board is over, or while
        // it is in eNetworkPlayerActive although its own player has the turn.
        for (GameBoard g : new GameBoard[] { ta.b(), tb.b() })
            if (g.State == GameState.eBeginStroke || g.State == GameState.eStrokeInProgress || g.State == GameState.eBoardOver
                    || g.State == GameState.eNetworkPlayerActive && g.selfPlayer)
                return false;
        return java.util.Arrays.equals(ta.positions(), tb.positions());
    }

    @After
    public void tearDown()
    {
        // Both clients abandon the board before the server stops.
        for (GameServerClient c : new GameServerClient[] { ca, cb })
            if (c != null) c.AbandonBoard();
        if (server != null) server.stop(0);
        GameBoard.gsvrClient = null;
        GameSelection.yourName = "";
    }

    @Test
    public void twoPlayersOnOneEightBallBoard() throws Exception
    {
        server = GameServer.Start(0);
        GameServerClient.serviceUri = "http://127.0.0.1:" + server.getAddress().getPort();
        ta = join("Ann");
        ca = GameBoard.gsvrClient;
        PoolRegular8Ball a = (PoolRegular8Ball) ta.b();
        until(() -> a.State == GameState.eNetworkWaitOpponent);
        tb = join("Bob");
        cb = GameBoard.gsvrClient;
        PoolRegular8Ball b = (PoolRegular8Ball) tb.b();

        // Both racks are Ann's; Ann (seat 0) breaks while Bob's board waits for her stroke.
        until(() -> a.State == GameState.ePositionStriker && b.State == GameState.eNetworkPlayerActive);
        assertEquals(a.rackConfig, b.rackConfig);
        assertTrue(sameRest());
        assertEquals("Bob", a.GetPlayerName(1));
        assertEquals("Ann", b.GetPlayerName(0));

        // Each stroke is played on the other board to the same outcome: the break, then a cue ball
        // potted by whoever has the turn, twice, so each time the turn passes with ball in hand.
        GameBoard.gsvrClient = ca;
        ta.shoot(a.footSpot.x, 0, 1);
        until(this::sameRest);
        for (int k = 0; k < 2; k++)
        {
            assertEquals(a.nCurPlayer, b.nCurPlayer);
            assertNotEquals(a.selfPlayer, b.selfPlayer);
            int cur = a.nCurPlayer;
            // The cue ball at (0, 50) shot at (0, 100), where no ball lies, is potted, so the turn
            // passes with ball in hand.
            ta.layout(new int[] { 0, 3, 8, 12 }, 0, 50, 100, -50, -100, -50, 100, 50);
            tb.layout(new int[] { 0, 3, 8, 12 }, 0, 50, 100, -50, -100, -50, 100, 50);
            GameBoard.gsvrClient = a.selfPlayer ? ca : cb;
            (a.selfPlayer ? ta : tb).shoot(0, 100, 0.4f);
            until(this::sameRest);
            assertEquals(1 - cur, a.nCurPlayer);
            assertEquals(1 - cur, b.nCurPlayer);
            assertEquals(GameState.ePositionStriker, (a.selfPlayer ? a : b).State);
            assertEquals(GameState.eNetworkPlayerActive, (a.selfPlayer ? b : a).State);
        }

        // A chat line arrives, on one line.
        GameBoard.gsvrClient = cb;
        // The newline arrives as a space, after the sender's name.
        b.SendChat("nice\nbreak");
        until(() -> "Bob: nice break".equals(a.statusMsg));

        // Ann leaves the game: her board is abandoned (a frame left counts), Bob is told.
        int abandoned = GameSelection.gamesAbandoned;
        // The clean-up is handled on the frame below, run with the first player's client in the
        // slot, so that client is abandoned and cleared.
        ta.r.AddUserCommand(UserCommandType.CleanUp);
        GameBoard.gsvrClient = ca;
        ta.frames(1);
        assertNull(GameBoard.gsvrClient);
        assertEquals(abandoned + 1, GameSelection.gamesAbandoned);
        // With ta null, until() drives only the second table until its client drops.
        ta = null;
        until(() -> cb == null);
        assertEquals("Ann " + b._S(R.string.net_left), b.statusMsg);
    }

    @Test
    public void withTheServerDownJoiningFailsWithAMessage() throws Exception
    {
        HttpServer down = GameServer.Start(0);
        GameServerClient.serviceUri = "http://127.0.0.1:" + down.getAddress().getPort();
        // Stopped at once, so the address points at a port with nothing listening.
        down.stop(0);
        ta = join("Ann");
        ca = GameBoard.gsvrClient;
        GameBoard a = ta.b();
        until(() -> ca == null);
        assertTrue(a.statusMsg.startsWith(a._S(R.string.net_error)));
        assertEquals(GameState.eNetworkPlayerActive, a.State);

        // A Facebook friend's game: the player is not signed in, and is told so.
        ca = null;
        GameBoard.gsvrClient = null;
        Table tf = new Table(GameSelection.BoardType.Pool8Ball, GameSelection.Opponent.Facebook);
        assertEquals(a._S(R.string.fb_not_signed_in), tf.b().statusMsg);
        assertNull(GameBoard.gsvrClient);
    }

    @Test
    public void aNineBallPushOutAndItsPassingBackEndTheSameOnBothBoards() throws Exception
    {
        pair(GameSelection.BoardType.Pool9Ball);
        PoolRegular9Ball a = (PoolRegular9Ball) ta.b(), b = (PoolRegular9Ball) tb.b();
        // After the break only the cue ball at (0, 0), the 2 at (-100, -50) and the 9 at (100,
        // -50) stay.
        breakThenLay(new int[] { 0, 2, 9 }, 0, 0, -100, -50, 100, -50);
        a.OnActionButton();
        ta.shoot(-100, 100, 0.2f);
        until(this::sameRest);
        assertEquals(1, b.nCurPlayer);
        assertEquals(a._S(R.string.push_out).trim(), b.statusMsg);
        assertEquals(a.statusMsg, b.statusMsg);
        // Bob hands the shot back: Ann plays it on both boards.
        GameBoard.gsvrClient = cb;
        // The pass back goes through the second player's client.
        b.OnActionButton();
        until(() -> a.selfPlayer && sameRest());
        assertEquals(0, b.nCurPlayer);
        assertFalse(b.CanShowActionButton());
    }

    @Test
    public void aTenBallCalledShotEndsTheSameOnBothBoards() throws Exception
    {
        pair(GameSelection.BoardType.Pool10Ball);
        PoolRegular10Ball a = (PoolRegular10Ball) ta.b(), b = (PoolRegular10Ball) tb.b();
        breakThenLay(new int[] { 0, 10 }, 0, 0, 0, -50);
        // Ann calls the 10 for the pocket it drops into: she wins on both boards.
        for (Vector2f p : new Vector2f[] { a.aCoins[10].pos, a.pockets[3] })
        {
            a.cueTarget.CopyOf(p);
            // Each pick is a ray from height 100 straight down onto the point; the first selects
            // the 10, the second pocket 3, and together they make the call.
            a.PickCoin(new Vector3f(p.x, 100, p.y), new Vector3f(0, -1, 0), 150);
        }
        ta.shoot(0, -50, 0.4f);
        // The frame count is read on the second board, so the win has to arrive there.
        until(() -> b.arrTeams[0].framesWon + b.arrTeams[1].framesWon > 0);
        assertEquals(1, a.arrTeams[0].framesWon);
        assertEquals(1, b.arrTeams[0].framesWon);
    }

    @Test
    public void withTheAimingLinesBoxOffANetworkGameDrawsNone() throws Exception
    {
        pair(GameSelection.BoardType.Pool8Ball);
        ta.place();
        ta.aim(0, 0);
        // The frame after each change of aimlineMatch shows its effect on the drawn lines.
        Settings.aimlineMatch = true;
        ta.frames(1);
        assertEquals(GameState.eShootStriker, ta.b().State);
        assertTrue(ta.b().nTrajLineVerts > 0);
        Settings.aimlineMatch = false;
        ta.frames(1);
        assertEquals(0, ta.b().nTrajLineVerts);
    }

    @Test
    public void aCarromOpponentsArrivalReplacesTheWaitingMessage() throws Exception
    {
        pair(GameSelection.BoardType.SquareCarrom);
        // Once the opponent has arrived neither board keeps a status message, and the first player
        // is asked to place.
        assertNull(ta.b().statusMsg);
        assertNull(tb.b().statusMsg);
        assertEquals(ta.b()._S(R.string.crm_place), ta.b().actionMsg);
    }
}
