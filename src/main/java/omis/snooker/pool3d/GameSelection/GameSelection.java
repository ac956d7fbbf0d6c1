/*
 * Keeps the menu's current choice of game family, board, table shape, opponent and player count in
 * static fields that the other screens read and set, along with the local player's win, loss and
 * potting statistics. LoadStats reads the statistics from the shared preferences and remembers the
 * application context. UpdateStats and UpdatePlayServicesStats write back through that context, so
 * nothing is saved until LoadStats or AddGame has run. GameParameters keeps a short list of
 * recently launched games as one string in the same preferences.
 */
package omis.snooker.pool3d.GameSelection;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.PlayGames;

import omis.snooker.pool3d.Settings.Settings;

/**
 * What the player picked in the menu (game family, variant, table, opponent, network names) and
 * the statistics the boards gather.
 */
public class GameSelection
{
	public enum GameType { Pool, Snooker, Carrom, Crokinole }

	/**
	 * RecentActivity indexes its name and icon tables by this order and its Family method tests
	 * ordinal ranges, so adding or moving a constant means updating both. Recorded recent games
	 * store the names, so renaming a constant drops those entries.
	 */
	public enum BoardType
	{
		SquareCarrom, HexCarrom, RoundCarrom, Crokinole,
		Pool8Ball, Pool9Ball, Pool6Ball, Pool7Ball, Pool10Ball, Pool3Ball, Pool8BallUK,
		PoolStraight, RotationPool, PoolDrill, PoolDrill2, OnePocket,
		CaromBilliards, CaromBilliardsOneCushion, CaromBilliardsZeroCushion, Billiard4Ball, BankPool,
		Snooker, Snooker6, Snooker10, SnookerDrill2, CaromDrill2
	}

	/**
	 * RecentActivity's shape name tables follow this order.
	 */
	public enum PoolTableShapes { Regular, Regular8, Regular9, Round, Hexagonal }

	// Self: practice alone; Computer: the autoplayer; Local: a second player on this device.
	public enum Opponent { Self, Computer, Local, Network, Facebook }

	public static GameType gameType = GameType.Pool;
	public static BoardType boardType = BoardType.Pool8Ball;
	public static PoolTableShapes tableShape = PoolTableShapes.Regular;
	public static Opponent opponent = Opponent.Self;
	public static int numPlayers = 1;

	public static int numGamesPlayed = 0;
	public static boolean ratingAdded = false;

	public static String yourName = "";
	public static String privateBoardId = "";
	public static boolean joinPvt = false;

	public static boolean opponentPlayed = false;

	// Statistics of the local player, kept in pool3dPreferences.
	public static int gamesWon = 0;
	public static int gamesLost = 0;
	public static int gamesAbandoned = 0;
	public static int maxBallsPottedInSingleStroke = 0;
	public static int totalBallsPotted = 0;

	/**
	 * Set by LoadStats or the first AddGame. The application context is kept rather than an
	 * activity, so no screen stays referenced.
	 */
	private static Context appContext;

	private static SharedPreferences prefs(Context c)
	{
		return c.getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE);
	}

	// Network play needs the screen name that JoinNetwork sets.
	public static boolean AllowNetworkPlay()
	{
		return yourName != null && yourName.length() > 0;
	}

	public static void LoadStats(Context c)
	{
		appContext = c.getApplicationContext();
		// A key not yet stored reads as 0, so a fresh install starts from zero.
		SharedPreferences p = prefs(c);
		gamesWon = p.getInt("statsWon", 0);
		gamesLost = p.getInt("statsLost", 0);
		gamesAbandoned = p.getInt("statsAbandoned", 0);
		totalBallsPotted = p.getInt("totalBallsPotted", 0);
		maxBallsPottedInSingleStroke = p.getInt("maxBallsPottedInSingleStroke", 0);
	}

	private static void SaveStats()
	{
		if(appContext == null)
			return;
		// commit writes before returning, so the counts are stored even if the process ends right
		// after.
		prefs(appContext).edit()
			.putInt("statsWon", gamesWon)
			.putInt("statsLost", gamesLost)
			.putInt("statsAbandoned", gamesAbandoned)
			.putInt("totalBallsPotted", totalBallsPotted)
			.putInt("maxBallsPottedInSingleStroke", maxBallsPottedInSingleStroke)
			.putInt("numGamesPlayed", numGamesPlayed)
			.commit();
	}

	/**
	 * Takes counts to add. For example, (0, 0, 1) raises gamesAbandoned while numGamesPlayed stays
	 * the same, and every call saves at once.
	 */
	public static void UpdateStats(int won, int lost, int abandoned)
	{
		gamesWon += won;
		gamesLost += lost;
		gamesAbandoned += abandoned;
		// A game won or lost is a finished game; ActivityMain offers the rating after five.
		numGamesPlayed += won + lost;
		SaveStats();
	}

	// Saves the stats and hands them to the Play Games leaderboards (sent only when signed in).
	public static void UpdatePlayServicesStats()
	{
		SaveStats();
		// Nothing is submitted before the context is set. The scores sent are the running totals
		// and the largest single-stroke count, not this game's.
		if(appContext == null)
			return;
		PlayGames.submitScore(appContext, "gamesWon", gamesWon);
		PlayGames.submitScore(appContext, "totalBallsPotted", totalBallsPotted);
		PlayGames.submitScore(appContext, "maxBallsPottedInSingleStroke", maxBallsPottedInSingleStroke);
	}

	/** One launched game, as RecentActivity lists it. */
	public static class GameParameters
	{
		public BoardType boardType;
		public PoolTableShapes tableShape;
		public Opponent opponent;
		public int numPlayers;

		public GameParameters(BoardType b, PoolTableShapes t, Opponent o, int n)
		{
			boardType = b;
			tableShape = t;
			opponent = o;
			numPlayers = n;
		}

		/**
		 * Gives for example "Pool8Ball,Regular,Computer,2". Enum names hold no comma or semicolon,
		 * so LoadGames can split on them.
		 */
		String Encode()
		{
			return boardType.name() + "," + tableShape.name() + "," + opponent.name() + "," + numPlayers;
		}

		// Records p (null: the current selection) as the newest of at most 10 recent games.
		public static void AddGame(GameParameters p, Context ctx)
		{
			// Lets SaveStats work even when LoadStats hasn't run yet.
			if(appContext == null)
				appContext = ctx.getApplicationContext();
			if(p == null)
				p = new GameParameters(GameSelection.boardType, GameSelection.tableShape, GameSelection.opponent, GameSelection.numPlayers);
			String s = p.Encode();
			// The new game goes first, then up to nine older entries in their stored order, with
			// any copy of the new one skipped. With ten stored and the new game among them, it
			// moves to the front and the other nine stay. With ten stored and the game new, the
			// oldest falls off.
			StringBuilder sb = new StringBuilder(s);
			int n = 1;
			for(GameParameters g : LoadGames(ctx))
			{
				String e = g.Encode();
				if(n < 10 && !e.equals(s))
				{
					sb.append(';').append(e);
					n++;
				}
			}
			prefs(ctx).edit().putString("recentGames", sb.toString()).commit();
		}

		// The recorded games, newest first.
		public static List<GameParameters> LoadGames(Context ctx)
		{
			List<GameParameters> list = new ArrayList<GameParameters>();
			String s = prefs(ctx).getString("recentGames", "");
			// An empty or missing value splits into one empty entry, which fails the field count
			// and gives an empty list.
			for(String e : s.split(";"))
			{
				String[] f = e.split(",");
				if(f.length != 4)
					continue;
				try
				{
					// valueOf rejects a name no longer in the enum and parseInt rejects a bad
					// count, both with IllegalArgumentException (NumberFormatException is a
					// subclass). Such an entry is dropped instead of failing the whole list.
					list.add(new GameParameters(BoardType.valueOf(f[0]), PoolTableShapes.valueOf(f[1]),
							Opponent.valueOf(f[2]), Integer.parseInt(f[3])));
				}
				catch(IllegalArgumentException ex)
				{
				}
			}
			return list;
		}
	}
}
