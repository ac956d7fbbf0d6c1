// Stand-in for the online game server that GameServer.GameServerClient talks to (see below).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the online game server that GameServer.GameServerClient talks to. It serves on the
 * loopback only: it pairs two players on a public board of the same board type, or on a private
 * board by its name, keeps each board's rack, relays strokes and chat in order between the two, and
 * frees a board on AbandonBoard, telling the other player. The app never starts it.
 * Start: java -cp target/classes gameserver.GameServer [port]
 */
public class GameServer
{
	static class Board
	{
		String id, type, name, rack;	// name is null for a public board
		String[] playerIDs = new String[2], names = new String[2];
		List<String> msgs = new ArrayList<String>();	// "seat payload", seq = index + 1
		int abandonedBy = -1;
	}

	private final Map<String, Board> boards = new HashMap<String, Board>();
	private int nextId;

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : omis.snooker.pool3d.GameServer.GameServerClient.DEFAULT_PORT;
		HttpServer s = Start(port);
		System.out.println("Game server stand-in on http://127.0.0.1:" + s.getAddress().getPort());
	}

	/** Starts a server on the loopback; port 0 picks a free one. */
	public static HttpServer Start(int port) throws Exception
	{
		final GameServer gs = new GameServer();
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				String answer;
				int code = 200;
				try
				{
					Map<String, String> p = Form(ex.getRequestBody());
					synchronized (gs)
					{
						answer = gs.Handle(ex.getRequestURI().getPath(), p);
					}
				}
				catch (Exception e)
				{
					code = 400;
					answer = e.getMessage();
				}
				byte[] b = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(code, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		s.start();
		return s;
	}

	static Map<String, String> Form(InputStream in) throws Exception
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : bo.toString("UTF-8").split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	String Handle(String path, Map<String, String> p) throws Exception
	{
		if (path.equals("/JoinBoard"))
			return Join(p.get("playerName"), p.get("boardType"), p.get("boardName"), p.get("rack"));
		Board b = boards.get(p.get("boardID"));
		int seat = b == null ? -1 : (p.get("playerID").equals(b.playerIDs[0]) ? 0 : p.get("playerID").equals(b.playerIDs[1]) ? 1 : -1);
		if (seat < 0)
			throw new Exception("no such board");
		if (path.equals("/Send"))
		{
			b.msgs.add(seat + " " + p.get("msg"));
			return "seq=" + b.msgs.size() + "\n";
		}
		if (path.equals("/Poll"))
			return Poll(b, seat, Integer.parseInt(p.get("after")));
		if (path.equals("/AbandonBoard"))
		{
			// With an opponent on the board it stays until the opponent's next poll tells him.
			if (b.playerIDs[1 - seat] == null || b.abandonedBy >= 0)
				boards.remove(b.id);
			else
				b.abandonedBy = seat;
			return "ok\n";
		}
		throw new Exception("unknown request " + path);
	}

	String Join(String name, String type, String boardName, String rack)
	{
		boolean pvt = boardName != null && boardName.length() > 0;
		Board b = null;
		for (Board c : boards.values())
		{
			if (c.type.equals(type) && c.abandonedBy < 0 && (pvt ? boardName.equals(c.name) : c.name == null))
			{
				if (pvt && c.playerIDs[1] != null)
					throw new IllegalStateException("board " + boardName + " is full");
				if (c.playerIDs[1] == null)
					b = c;
			}
		}
		int seat = 1;
		if (b == null)
		{
			b = new Board();
			b.id = "B" + (++nextId);
			b.type = type;
			b.name = pvt ? boardName : null;
			b.rack = rack;
			boards.put(b.id, b);
			seat = 0;
		}
		b.playerIDs[seat] = "P" + (++nextId);
		b.names[seat] = name;
		return "boardID=" + b.id + "\nplayerID=" + b.playerIDs[seat] + "\nseat=" + seat + "\nrack=" + b.rack + "\n";
	}

	String Poll(Board b, int seat, int after)
	{
		int waiting = 0;
		for (Board c : boards.values())
			if (c != b && c.name == null && c.type.equals(b.type) && c.playerIDs[1] == null && c.abandonedBy < 0)
				waiting++;
		StringBuilder sb = new StringBuilder();
		sb.append("boardsAvailable=").append(waiting).append('\n');
		sb.append("opponent=").append(b.names[1 - seat] == null ? "" : b.names[1 - seat]).append('\n');
		for (int i = after; i < b.msgs.size(); i++)
		{
			String m = b.msgs.get(i);
			if (m.charAt(0) != (char)('0' + seat))
				sb.append("m=").append(i + 1).append(' ').append(m.substring(2)).append('\n');
		}
		if (b.abandonedBy == 1 - seat)
		{
			boards.remove(b.id);
			sb.append("abandoned=1\n");
		}
		return sb.toString();
	}
}
