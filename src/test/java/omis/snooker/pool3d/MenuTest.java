/*
 * Checks the start menu: the licence screen on first start, the title, buttons and tile highlight,
 * which screen each tile opens, and that every row of every game list builds the board it names
 * with the right number of object balls. Ui.menu builds ActivityMain with the licence flag and a
 * count of games played, and results of launched screens are handed back to it with receiveResult.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import omis.snooker.pool3d.GameSelection.ActivityMain;
import omis.snooker.pool3d.GameSelection.GameSelection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Table.Driver.class)
public class MenuTest
{
	@Test
	public void firstStartAsksForTheEulaOnce()
	{
		// With false the licence is not yet accepted, so the menu starts the licence screen for
		// result at once.
		ActivityMain m = Ui.menu(false, 0).get();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(301, r.requestCode);
		Activity eula = Ui.launch(r.intent);
		eula.findViewById(R.id.BtnAccept).performClick();
		assertTrue(eula.isFinishing());
		// The menu learns the choice only when the licence screen's result code is handed back;
		// accepting keeps it open and stores EulaAccepted2.
		shadowOf(m).receiveResult(r.intent, shadowOf(eula).getResultCode(), null);
		assertFalse(m.isFinishing());
		assertTrue(Ui.prefs("pool3dPreferences").getBoolean("EulaAccepted2", false));

		// A second menu built after acceptance starts nothing for result.
		ActivityMain again = org.robolectric.Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void decliningTheEulaClosesTheApp()
	{
		ActivityMain m = Ui.menu(false, 0).get();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		Activity eula = Ui.launch(r.intent);
		// Back leaves a result code that the menu treats as declining.
		eula.onBackPressed();
		shadowOf(m).receiveResult(r.intent, shadowOf(eula).getResultCode(), null);
		assertEquals(m.getString(R.string.license_not_accepted), ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
	}

	private static int colour(View v)
	{
		// Throws ClassCastException if the view's background is not a ColorDrawable.
		return ((ColorDrawable)v.getBackground()).getColor();
	}

	private static void yes()
	{
		((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's effect is posted to the main looper; idling runs it before the test looks
		// for a started activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void menuShowsTitleGetProTileHighlightAndRateButton()
	{
		ActivityMain m = Ui.menu(true, 5).get();
		assertEquals("POOL 3D", ((TextView)m.findViewById(R.id.TextView01)).getText().toString());

		View pro = m.findViewById(R.id.btnGetPro);
		assertEquals(View.VISIBLE, pro.getVisibility());
		pro.performClick();
		yes();
		assertEquals("market://search?q=pname:omis.bestsnooker.pool", shadowOf(m).getNextStartedActivity().getDataString());

		View pool = m.findViewById(R.id.pool);
		// A touch down alone is enough to highlight the pool tile; the other tiles keep their own
		// colours.
		pool.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0xffeeaa00, colour(pool));
		assertEquals(0xff747678, colour(m.findViewById(R.id.snooker)));
		assertEquals(0xff444648, colour(m.findViewById(R.id.help)));

		View rate = m.findViewById(R.id.btnRate);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		yes();
		assertEquals("market://details?id=omis.snooker.pool3d", shadowOf(m).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, rate.getVisibility());
		// A new menu also hides the button, so the choice to rate outlives the activity.
		ActivityMain again = org.robolectric.Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.btnRate).getVisibility());
	}

	@Test
	public void tilesOpenTheirScreens()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		int[] tiles = { R.id.pool, R.id.snooker, R.id.carrom };
		// The number of rows in the lists opened by the pool, snooker and carrom tiles.
		int[] rows = { 17, 4, 3 };
		for(int i = 0; i < 3; i++)
		{
			m.findViewById(tiles[i]).performClick();
			assertEquals(rows[i], Ui.list(Ui.next(m)).getAdapter().getCount());
		}

		// Crokinole has no list: its tile sets the board type and goes straight to the opponents
		// screen.
		m.findViewById(R.id.crokinole).performClick();
		assertEquals("omis.snooker.pool3d.GameSelection.OpponentsActivity", Ui.nextClass(m));
		assertEquals(GameSelection.BoardType.Crokinole, GameSelection.boardType);

		m.findViewById(R.id.cash).performClick();
		assertEquals("omis.snooker.pool3d.ScoresActivity", Ui.nextClass(m));
		m.findViewById(R.id.recent).performClick();
		assertEquals("omis.snooker.pool3d.GameSelection.RecentActivity", Ui.nextClass(m));
		m.findViewById(R.id.leaderboard).performClick();
		assertEquals("omis.snooker.pool3d.GameSelection.PlayServicesActivity", Ui.nextClass(m));
		m.findViewById(R.id.help).performClick();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(317, r.requestCode);
		assertEquals("omis.snooker.pool3d.Help.HelpActivity", r.intent.getComponent().getClassName());
		assertTrue(r.intent.getBooleanExtra("omis.snooker.pool3d.ShowLanguageSelection", false));
	}

	/** Every row of every game list opens its board, racked with the object balls of its game. */
	@Test
	public void everyRowOfEveryListOpensItsBoard()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		Table.settings();
		Object[][] rows = { // tile, row, board, object balls racked
			{ R.id.pool, 0, PoolRegular8Ball.class, 15 }, { R.id.pool, 1, PoolRegular9Ball.class, 9 },
			{ R.id.pool, 2, PoolUK8Ball.class, 15 }, { R.id.pool, 3, PoolRegular10Ball.class, 10 },
			{ R.id.pool, 4, PoolRegular3Ball.class, 3 }, { R.id.pool, 5, PoolRegular7Ball.class, 7 },
			{ R.id.pool, 6, PoolRegular6Ball.class, 6 }, { R.id.pool, 7, PoolStraight.class, 15 },
			{ R.id.pool, 8, RotationPool.class, 15 }, { R.id.pool, 9, OnePocketPool.class, 15 },
			{ R.id.pool, 10, CaromBilliards.class, 2 }, { R.id.pool, 11, CaromBilliardsOneCushion.class, 2 },
			{ R.id.pool, 12, CaromBilliardsZeroCushion.class, 2 }, { R.id.pool, 13, Billiard4Ball.class, 3 },
			{ R.id.pool, 14, PoolDrill2.class, 6 }, { R.id.pool, 15, PoolDrill.class, 5 },
			{ R.id.pool, 16, CaromDrill2.class, 2 }, { R.id.snooker, 0, Snooker.class, 21 },
			{ R.id.snooker, 1, Snooker6.class, 12 }, { R.id.snooker, 2, Snooker10.class, 16 },
			{ R.id.snooker, 3, SnookerDrill2.class, 12 }, { R.id.carrom, 0, CarromBoardSquare.class, 19 },
			{ R.id.carrom, 1, CarromBoardHex.class, 19 }, { R.id.carrom, 2, CarromBoardRound.class, 19 },
			{ R.id.crokinole, 0, CrokBoard.class, 0 } };
		for(Object[] r : rows)
		{
			m.findViewById((Integer)r[0]).performClick();
			// Only the tiles with a game list need a row picked.
			if((Integer)r[0] != R.id.crokinole)
				Ui.row(Ui.next(m), (Integer)r[1]);
			// The board is built from the type and opponent the menu left in GameSelection.
			GameBoard b = new Table(GameSelection.boardType, GameSelection.opponent).b();
			int n = 0;
			// Counting starts at index 1, leaving ball 0 out of the object-ball count.
			for(int k = 1; k < b.MAXCOINS; k++)
				n += b.aCoins[k].eActive == Coin.Status.Active ? 1 : 0;
			assertEquals(r[2], b.getClass());
			assertEquals(r[3], n);
		}
	}
}
