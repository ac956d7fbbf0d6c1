/*
 * Talks to the game server through HTTP form posts whose answers are lines of key=value text.
 * JoinBoard starts one background thread that waits for any earlier board's release and joins a
 * board. It then loops: post every queued message in order, poll for messages newer than the last
 * one seen, and sleep 100 ms. The UI side only queues messages and reads the public fields. The
 * running flag, shared between threads, ends the loop, and AbandonBoard clears it and releases the
 * board.
 */
package omis.snooker.pool3d.GameServer;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's client of the game server. It joins a public board of a board type or a private
 * board by its name, sends the local player's moves and chat lines in order, and polls for the
 * opponent's, which it hands to the board through a Listener on its own background thread.
 */
public class GameServerClient
{
	public static final int DEFAULT_PORT = 47310;

	// The server's address: the setting "omis.snooker.pool3d.gameServer" if given, else the
	// game server stand-in on this machine.
	public static String serviceUri = System.getProperty("omis.snooker.pool3d.gameServer", "http://127.0.0.1:" + DEFAULT_PORT);

	/** What the board is told; every call comes on the client's background thread. */
	public interface Listener
	{
		/**
		 * Implementations that touch views must pass that work to the UI thread themselves.
		 */
		void OnBoardJoined(VirtualBoard vb);
		void OnOpponentJoined(String name);
		void OnOpponentMove(float ballX, float ballY, float strokeDX, float strokeDY, float openingShotAngle, float stroke, int cueSpinAndTilt, int calledObjects, boolean shoot);
		void OnOpponentArrangeForOpeningShot(float openingShotAngle);
		void OnChat(String line);
		void OnOpponentLeft();
		void OnNetworkError(String msg);
	}

	/** The board on the server: its ids, the local player's seat (0 breaks) and its rack. */
	public static class VirtualBoard
	{
		/**
		 * Filled from the join answer's boardID, playerID and rack lines; the ids are sent with
		 * every later request.
		 */
		public String boardID, playerID, rack;
		public int seat;
	}

	/**
	 * Set by the worker thread once the join answer is parsed. okToSendRequest and AbandonBoard
	 * treat null as not yet joined.
	 */
	public VirtualBoard virtualBoard;
	public int boardsAvailable;
	public String opponentName;
	// The last error was a failed connection (no answer), not the server's answer.
	public boolean connectionFailed;

	private final Listener listener;
	/**
	 * Encoded messages waiting to go, guarded by their own monitor. UI calls append, and the
	 * worker removes the head only after its post succeeds.
	 */
	private final LinkedList<String> outbox = new LinkedList<String>();
	/**
	 * Volatile because the UI thread clears it while the worker thread tests it between requests.
	 */
	private volatile boolean running;
	private long lastPositionSent;
	/**
	 * Sequence number of the last message received, sent as after so each poll returns only newer
	 * messages.
	 */
	private int lastSeq;
	// The last board left: a join waits until it is abandoned, so it can't be paired on it.
	private static AsyncTask<String, Void, Boolean> leaving;

	public GameServerClient(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Encodes the pairs as a UTF-8 form body, so (playerName, "A B") becomes playerName=A+B. The
	 * body is written before returning, so the caller only reads the answer and disconnects.
	 */
	public static HttpURLConnection PrepareConnection(String url, int connectTimeout, int readTimeout, List<Pair<String,String>> pairs) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (Pair<String,String> p : pairs)
		{
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(p.second, "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		c.setConnectTimeout(connectTimeout);
		c.setReadTimeout(readTimeout);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		return c;
	}

	/** Posts the pairs (name, value, name, value...) to serviceUri + path; returns the answer's lines. */
	private static List<String> Post(String path, String... kv) throws Exception
	{
		List<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		for (int i = 0; i < kv.length; i += 2)
			pairs.add(new Pair<String,String>(kv[i], kv[i + 1]));
		HttpURLConnection c = PrepareConnection(serviceUri + path, 8000, 8000, pairs);
		try
		{
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception(android.text.TextUtils.join(" ", Read(c.getErrorStream())));
			return Read(c.getInputStream());
		}
		finally
		{
			c.disconnect();
		}
	}

	private static List<String> Read(java.io.InputStream in) throws Exception
	{
		List<String> lines = new ArrayList<String>();
		if (in == null) return lines;
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String s; (s = r.readLine()) != null; ) lines.add(s);
		r.close();
		return lines;
	}

	private static String Value(List<String> lines, String key)
	{
		for (String s : lines)
			if (s.startsWith(key + "=")) return s.substring(key.length() + 1);
		return null;
	}

	/**
	 * Joins the private board named privateBoardId, or a public board of boardType when it is null
	 * or empty, on a background thread that then relays moves until the board is left. The rack
	 * becomes the board's rack if this player opens the board; the board's rack comes back in
	 * virtualBoard either way.
	 */
	public void JoinBoard(final String playerName, final String boardType, final String privateBoardId, final String rack)
	{
		// Set before the thread starts, so an AbandonBoard during the join is seen at the check
		// below.
		running = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AsyncTask<String, Void, Boolean> l = leaving;
					if (l != null)
						l.get(8, TimeUnit.SECONDS);
					List<String> a = Post("/JoinBoard", "playerName", playerName, "boardType", boardType,
							"boardName", privateBoardId == null ? "" : privateBoardId, "rack", rack);
					VirtualBoard vb = new VirtualBoard();
					vb.boardID = Value(a, "boardID");
					vb.playerID = Value(a, "playerID");
					vb.rack = Value(a, "rack");
					vb.seat = Integer.parseInt(Value(a, "seat"));
					// Stored before the running check, so AbandonBoard, called here or later, can
					// release it.
					virtualBoard = vb;
					if (!running)
					{
						// Left while joining: the board is freed at once.
						AbandonBoard();
						return;
					}
					listener.OnBoardJoined(vb);
					while (running)
					{
						String msg;
						while (running && (msg = Peek()) != null)
						{
							Post("/Send", "boardID", vb.boardID, "playerID", vb.playerID, "msg", msg);
							synchronized (outbox) { outbox.removeFirst(); }
						}
						if (running) Poll(vb);
						if (running) Thread.sleep(100);
					}
				}
				catch (Exception e)
				{
					// Errors after the board was left are dropped. Otherwise the first error stops
					// the loop and is reported once.
					if (running)
					{
						running = false;
						connectionFailed = e instanceof java.io.IOException;
						listener.OnNetworkError(e.getMessage() != null ? e.getMessage() : e.toString());
					}
				}
			}
		}, "GameServerClient").start();
	}

	private String Peek()
	{
		synchronized (outbox) { return outbox.peek(); }
	}

	private void Poll(VirtualBoard vb) throws Exception
	{
		List<String> a = Post("/Poll", "boardID", vb.boardID, "playerID", vb.playerID, "after", Integer.toString(lastSeq));
		boardsAvailable = Integer.parseInt(Value(a, "boardsAvailable"));
		String opp = Value(a, "opponent");
		if (opponentName == null && opp.length() > 0)
		{
			opponentName = opp;
			listener.OnOpponentJoined(opp);
		}
		for (String s : a)
		{
			if (!s.startsWith("m=")) continue;
			// A line "m=8 C hello there" splits into 8, C and the whole text, and the limit of 3
			// keeps the chat's spaces. lastSeq becomes 8.
			String[] f = s.substring(2).split(" ", 3);
			lastSeq = Integer.parseInt(f[0]);
			if (f[1].equals("C"))
				listener.OnChat(f.length > 2 ? f[2] : "");
			else if (f[1].equals("A"))
				listener.OnOpponentArrangeForOpeningShot(Float.parseFloat(f[2]));
			else
			{
				// Any other kind is a move of nine space-separated values, in the order
				// PositionAndShootStriker writes them.
				String[] v = f[2].split(" ");
				listener.OnOpponentMove(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3]),
						Float.parseFloat(v[4]), Float.parseFloat(v[5]), Integer.parseInt(v[6]), Integer.parseInt(v[7]), Boolean.parseBoolean(v[8]));
			}
		}
		// Checked after this answer's messages are delivered, so the opponent's last move arrives
		// before OnOpponentLeft.
		if ("1".equals(Value(a, "abandoned")))
		{
			running = false;
			listener.OnOpponentLeft();
		}
	}

	private void Queue(String msg)
	{
		synchronized (outbox) { outbox.add(msg); }
	}

	/** Position updates are sent at most every 100 ms, and only when nothing else waits to go. */
	public boolean okToSendRequest()
	{
		synchronized (outbox)
		{
			// For example, with the last position sent at 1000 ms, a call at 1080 ms gets false
			// and one at 1100 ms gets true, provided the outbox is empty.
			return running && virtualBoard != null && outbox.isEmpty() && System.currentTimeMillis() - lastPositionSent >= 100;
		}
	}

	/** Sends the cue ball's position and the stroke; shoot is true when the stroke is played. */
	public void PositionAndShootStriker(float ballX, float ballY, float strokeDX, float strokeDY, float openingShotAngle, float stroke, int cueSpinAndTilt, int calledObjects, boolean shoot)
	{
		lastPositionSent = System.currentTimeMillis();
		Queue("S " + ballX + " " + ballY + " " + strokeDX + " " + strokeDY + " " + openingShotAngle + " " + stroke + " " + cueSpinAndTilt + " " + calledObjects + " " + shoot);
	}

	public void ArrangeForOpeningShot(float openingShotAngle)
	{
		Queue("A " + openingShotAngle);
	}

	public void SendChat(String line)
	{
		// Line breaks become spaces because the server's answers are read line by line, and a chat
		// must stay one line.
		Queue("C " + line.replace('\n', ' ').replace('\r', ' '));
	}

	/** Stops relaying and frees the board on the server, which tells the other player. */
	public void AbandonBoard()
	{
		running = false;
		// If the join answer hasn't come yet, the worker thread releases the board itself once it
		// arrives. leaving is replaced, so the next join waits for this release.
		if (virtualBoard != null)
			leaving = new AbandonBoardTask().execute(virtualBoard.boardID, virtualBoard.playerID);
	}
}
