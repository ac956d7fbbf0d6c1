/*
 * Lists the games LoadGames returns. Each row shows the board's icon and name with the opponent
 * and, for pool and snooker boards, the table shape. A click copies that game's board, family and
 * shape into GameSelection and goes through OpponentsActivity.Start with its stored opponent and
 * player count, so a Facebook game still needs a sign-in.
 */
package omis.snooker.pool3d.GameSelection;

import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.GameSelection.GameSelection.GameParameters;
import omis.snooker.pool3d.Settings.GenericRowAdapter;
import omis.snooker.pool3d.Settings.IconRow;
import omis.snooker.pool3d.Settings.Settings;

/**
 * The games GameParameters.AddGame recorded, newest first; a row starts that game again.
 */
public class RecentActivity extends KBActivity
{
	// Name and icon of each BoardType, in its declaration order.
	static final int[] NAMES = { R.string.scrm, R.string.hcrm, R.string.rcrm, R.string.crok,
		R.string.pool8, R.string.pool9, R.string.pool6, R.string.pool7, R.string.pool10, R.string.pool3, R.string.pool8uk,
		R.string.poolStraight, R.string.rotationPool, R.string.poolDrill, R.string.poolDrill2, R.string.onePocket,
		R.string.caromBilliards, R.string.caromBilliardsOneCushion, R.string.caromBilliardsZeroCushion, R.string.billiard4Ball, R.string.bankPool,
		R.string.snooker15, R.string.snooker6, R.string.snooker10, R.string.poolDrill2, R.string.poolDrill2 };
	/**
	 * Both tables are indexed by BoardType ordinal and must keep one entry per constant, or a row
	 * lookup throws or shows another board.
	 */
	static final int[] ICONS = { R.drawable.scrm, R.drawable.hcrm, R.drawable.rcrm, R.drawable.crok,
		R.drawable.pool8, R.drawable.pool9, R.drawable.pool6, R.drawable.pool7ball, R.drawable.pool10, R.drawable.pool3, R.drawable.pool8uk,
		R.drawable.pool14_1, R.drawable.rotnpool, R.drawable.pooldrill, R.drawable.pooldrill, R.drawable.onepocket,
		R.drawable.caromblrd, R.drawable.caromblrd, R.drawable.caromblrd, R.drawable.blrd4ball, R.drawable.pool8,
		R.drawable.snooker, R.drawable.snooker6, R.drawable.snooker10, R.drawable.pooldrill, R.drawable.caromblrd };
	// Name of each PoolTableShapes, in its declaration order, as TableShape's pool and snooker lists name it.
	static final int[] SHAPES = { R.string.poolRect7, R.string.poolRect8, R.string.poolRect9, R.string.poolRnd, R.string.poolHex };
	/**
	 * Used instead of SHAPES for boards that Family puts in the Snooker family.
	 */
	static final int[] SNOOKER_SHAPES = { R.string.poolRect, R.string.poolRect7, R.string.poolRect9, R.string.poolRnd, R.string.poolHex };

	// The game family of a board, as the menu's tiles and ActivitySubGame's lists set it.
	static GameSelection.GameType Family(GameSelection.BoardType t)
	{
		// Works on ordinal ranges: 0 to 2 are carrom, 3 is Crokinole, Snooker and everything after
		// it are snooker except CaromDrill2, and the rest are pool. For example, Pool8Ball
		// (ordinal 4) gives Pool and Snooker6 gives Snooker.
		int b = t.ordinal();
		return b < 3 ? GameSelection.GameType.Carrom : b == 3 ? GameSelection.GameType.Crokinole
			: b >= GameSelection.BoardType.Snooker.ordinal() && t != GameSelection.BoardType.CaromDrill2 ? GameSelection.GameType.Snooker : GameSelection.GameType.Pool;
	}

	/**
	 * Kept as a field so a click at row position pos maps to the same entry the row was built
	 * from.
	 */
	List<GameParameters> games;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Settings.SetLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		((GlobalState)getApplication()).sendScreenHit("Recent Games");

		games = GameParameters.LoadGames(this);
		IconRow[] rows = new IconRow[games.size()];
		for(int i = 0; i < rows.length; i++)
		{
			GameParameters g = games.get(i);
			// Opponent names come from OpponentsActivity.TITLES, which follows the Opponent order.
			String desc = getString(OpponentsActivity.TITLES[g.opponent.ordinal()]);
			// Carrom and crokinole boards come first and have no table shape.
			if(g.boardType.ordinal() > GameSelection.BoardType.Crokinole.ordinal())
				desc += ", " + getString((Family(g.boardType) == GameSelection.GameType.Snooker ? SNOOKER_SHAPES : SHAPES)[g.tableShape.ordinal()]);
			rows[i] = new IconRow(ICONS[g.boardType.ordinal()], getString(NAMES[g.boardType.ordinal()]), desc);
		}

		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, rows, null));
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				GameParameters g = games.get(pos);
				// All three fields are set before Start. Start may still refuse a Facebook game
				// and return, leaving this selection in place.
				GameSelection.boardType = g.boardType;
				// Its family, whose variants the game screen's New game menu offers.
				GameSelection.gameType = Family(g.boardType);
				GameSelection.tableShape = g.tableShape;
				OpponentsActivity.Start(RecentActivity.this, g.opponent, g.numPlayers);
			}
		});
		LoadBannerAd();
	}
}
