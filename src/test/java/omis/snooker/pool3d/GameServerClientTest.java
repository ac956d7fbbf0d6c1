package omis.snooker.pool3d;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import omis.snooker.pool3d.GameServer.GameServerClient;

@RunWith(RobolectricTestRunner.class)
public class GameServerClientTest
{
	HttpServer server;

	/** Writes each call down as a line, for the test to wait on. */
	static class Recorder implements GameServerClient.Listener
	{
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public void OnBoardJoined(GameServerClient.VirtualBoard vb) { events.add("joined " + vb.boardID + " " + vb.seat + " " + vb.rack); }
		public void OnOpponentJoined(String name) { events.add("opponent " + name); }
		public void OnOpponentMove(float x, float y, float dx, float dy, float ang, float stroke, int spin, int called, boolean shoot)
		{ events.add("move " + x + " " + y + " " + dx + " " + dy + " " + ang + " " + stroke + " " + spin + " " + called + " " + shoot); }
		public void OnOpponentArrangeForOpeningShot(float ang) { events.add("arrange " + ang); }
		public void OnChat(String line) { events.add("chat " + line); }
		public void OnOpponentLeft() { events.add("left"); }
		public void OnNetworkError(String msg) { events.add("error " + msg); }

		String Next(String prefix) throws Exception
		{
			for (String e; (e = events.poll(5, TimeUnit.SECONDS)) != null; )
				if (e.startsWith(prefix)) return e;
			return null;
		}
	}

	Recorder ra = new Recorder(), rb = new Recorder();
	GameServerClient a = new GameServerClient(ra), b = new GameServerClient(rb);

	@Before
	public void setUp() throws Exception
	{
		server = GameServer.Start(0);
		GameServerClient.serviceUri = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		a.AbandonBoard();
		b.AbandonBoard();
		server.stop(0);
	}

	String Pair(String boardName, String type) throws Exception
	{
		a.JoinBoard("Ann", type, boardName, "ABCDEFGHIJKLMNO");
		String ja = ra.Next("joined");
		b.JoinBoard("Bob", type, boardName, "ONMLKJIHGFEDCBA");
		String jb = rb.Next("joined");
		assertEquals("opponent Bob", ra.Next("opponent"));
		assertEquals("opponent Ann", rb.Next("opponent"));
		assertEquals(ja.replace(" 0 ", " 1 "), jb);
		return jb;
	}

	@Test
	public void publicBoardPairsSameTypeWithOneRack() throws Exception
	{
		Recorder rc = new Recorder();
		GameServerClient c = new GameServerClient(rc);
		c.JoinBoard("Cy", "CaromBilliardsV20", null, "_NOTUSED_");
		assertTrue(rc.Next("joined").endsWith(" 0 _NOTUSED_"));
		assertTrue(Pair(null, "Pool8BallV20").endsWith(" 1 ABCDEFGHIJKLMNO"));
		c.AbandonBoard();
	}

	@Test
	public void privateBoardPairsByName() throws Exception
	{
		Recorder rc = new Recorder();
		GameServerClient c = new GameServerClient(rc);
		c.JoinBoard("Cy", "Pool8BallV20", null, "ZZZZZZZZZZZZZZZ");
		rc.Next("joined");
		Pair("club", "Pool8BallV20");
		c.AbandonBoard();
	}

	@Test
	public void strokesAndChatArriveInOrder() throws Exception
	{
		Pair(null, "Pool8BallV20");
		a.ArrangeForOpeningShot(12.5f);
		a.PositionAndShootStriker(-140.25f, 3.5f, -60f, 0.125f, 12.5f, 1.0f, 0x8080, 3, true);
		b.SendChat("nice\nbreak");
		assertEquals("arrange 12.5", rb.Next("arrange"));
		assertEquals("move -140.25 3.5 -60.0 0.125 12.5 1.0 32896 3 true", rb.events.poll(5, TimeUnit.SECONDS));
		assertEquals("chat nice break", ra.Next("chat"));
	}

	@Test
	public void abandoningTellsTheOtherAndFreesTheBoard() throws Exception
	{
		Pair(null, "Pool8BallV20");
		a.AbandonBoard();
		assertEquals("left", rb.Next("left"));
		GameServerClient c = new GameServerClient(ra);
		c.JoinBoard("Cy", "Pool8BallV20", null, "ZZZZZZZZZZZZZZZ");
		assertTrue(ra.Next("joined").endsWith(" 0 ZZZZZZZZZZZZZZZ"));
		c.AbandonBoard();
	}

	@Test
	public void joiningWithServerDownFailsWithMessage() throws Exception
	{
		server.stop(0);
		a.JoinBoard("Ann", "Pool8BallV20", null, "ABCDEFGHIJKLMNO");
		String e = ra.Next("error");
		assertNotNull(e);
		assertTrue(e.length() > "error ".length());
		assertNull(a.virtualBoard);
	}
}
