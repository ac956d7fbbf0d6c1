/*
 * Walks the menu screens reached from ActivityMain: opponent choice, help entries and the language
 * change, statistics, recent games and the leaderboard. Screens are opened by clicking menu
 * buttons and list rows through the Ui helpers. Results are read from the static GameSelection
 * fields, shared preferences, toasts, dialogs and started intents. startsTheGame finishes the
 * round trip shared by every game-starting path: the screen sends a clear-top intent back to
 * ActivityMain, which, once given it through newIntent, starts the game activity for a result.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import omis.snooker.pool3d.GameSelection.ActivityMain;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.Opponent;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * Builds the adapter's view for the row with no recycled view and reads one TextView from it,
	 * so rows work whether or not they are on screen.
	 */
	private static String row(Activity a, int pos, int id)
	{
		ListView lv = Ui.list(a);
		return ((TextView)lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** The intent a screen sent to ActivityMain starts the game there. */
	private static void startsTheGame(ActivityController<ActivityMain> mc, Activity from)
	{
		// Takes the next intent the screen started, which must be the return to ActivityMain.
		Intent back = shadowOf(from).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("omis.snooker.pool3d.popAllAndStartGame", false));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Handing the intent to the existing ActivityMain through newIntent matches how a
		// clear-top start reaches it.
		mc.newIntent(back);
		IntentForResult game = shadowOf(mc.get()).getNextStartedActivityForResult();
		assertEquals("omis.snooker.pool3d.pool3dActivity", game.intent.getComponent().getClassName());
	}

	@Test
	public void opponentChoiceSetsOpponentAndPlayersAndStartsTheGame()
	{
		ActivityController<ActivityMain> mc = Ui.menu(true, 0);
		ActivityMain m = mc.get();
		m.findViewById(R.id.crokinole).performClick();
		Activity opp = Ui.next(m);
		// The crokinole button leads to an opponent list with five rows.
		assertEquals(5, Ui.list(opp).getAdapter().getCount());
		// Without a sign-in, row 4 shows a toast and starts nothing.
		Ui.row(opp, 4);
		assertEquals(opp.getString(R.string.fb_not_signed_in), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(opp).getNextStartedActivity());
		Ui.row(opp, 3);
		assertEquals("omis.snooker.pool3d.GameSelection.JoinNetwork", Ui.nextClass(opp));
		// Row 1 selects the computer and sets two players.
		Ui.row(opp, 1);
		assertEquals(Opponent.Computer, GameSelection.opponent);
		assertEquals(2, GameSelection.numPlayers);
		startsTheGame(mc, opp);

		// Help's aiming lines go on to the opponents with SoloOnly: practice only.
		m.findViewById(R.id.help).performClick();
		Activity help = Ui.launch(shadowOf(m).getNextStartedActivityForResult().intent);
		Ui.row(help, 8);
		Activity traj = Ui.next(help);
		Ui.row(traj, 0);
		opp = Ui.next(traj);
		// Reached this way, the list offers one row, which sets Opponent.Self with one player.
		assertEquals(1, Ui.list(opp).getAdapter().getCount());
		Ui.row(opp, 0);
		assertEquals(Opponent.Self, GameSelection.opponent);
		assertEquals(1, GameSelection.numPlayers);
		startsTheGame(mc, opp);
	}

	@Test
	public void helpOpensEachEntryAndANewLanguageRestartsTheMenu()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		m.findViewById(R.id.help).performClick();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		Activity help = Ui.launch(r.intent);
		Ui.row(help, 3);
		// Row 3 opens a dialog with the how-to text instead of a new screen.
		assertEquals(help.getString(R.string.howto_carrom), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		String[] screens = { "Help.About", "Help.Eula", "Help.ChatTerms", "GameSelection.TrajActivity" };
		// Rows 5 to 8 open the four screens in this order. The Eula and ChatTerms screens opened
		// from help hide their accept button.
		for(int i = 0; i < screens.length; i++)
		{
			Ui.row(help, 5 + i);
			Activity a = Ui.next(help);
			assertEquals("omis.snooker.pool3d." + screens[i], a.getClass().getName());
			if(i == 1 || i == 2)
				assertEquals(View.GONE, a.findViewById(R.id.BtnAccept).getVisibility());
		}

		// Row 9 opens a language dialog with two items. Item 1 stores "de" and finishes help.
		Ui.row(help, 9);
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("de", Ui.prefs("pool3dPreferences").getString("language", null));
		assertTrue(help.isFinishing());
		// Help's result is delivered to ActivityMain by hand under the same request intent. The
		// menu then finishes and starts itself again, and the relaunched menu shows its help label
		// from German resources.
		shadowOf(m).receiveResult(r.intent, shadowOf(help).getResultCode(), null);
		assertTrue(m.isFinishing());
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("Hilfe", ((TextView)((android.view.ViewGroup)again.findViewById(R.id.help)).getChildAt(0)).getText().toString());
	}

	@Test
	public void statsShowWhatAFinishedGameAdded()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		// What a board does: count the potted balls, then report the win.
		GameSelection.totalBallsPotted += 3;
		GameSelection.maxBallsPottedInSingleStroke = 2;
		// Rows 0 and 1 read 1 and 0 after UpdateStats(1, 0, 0); rows 2 and 3 show the potted total
		// 3 and the single-stroke maximum 2.
		GameSelection.UpdateStats(1, 0, 0);
		m.findViewById(R.id.cash).performClick();
		Activity s = Ui.next(m);
		String[] expected = { "1", "0", "3", "2" };
		for(int i = 0; i < expected.length; i++)
			assertEquals(expected[i], row(s, i, R.id.rowDesc));
	}

	@Test
	public void aRecentGameStartsAgain()
	{
		ActivityController<ActivityMain> mc = Ui.menu(true, 0);
		ActivityMain m = mc.get();
		GameSelection.boardType = GameSelection.BoardType.Snooker6;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular8;
		GameSelection.opponent = Opponent.Computer;
		GameSelection.numPlayers = 2;
		// Two games are added, and the Crokinole one, added last, appears as row 0, so the list is
		// newest first.
		GameSelection.GameParameters.AddGame(null, m);
		GameSelection.boardType = GameSelection.BoardType.Crokinole;
		GameSelection.gameType = GameSelection.GameType.Crokinole;
		GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;
		GameSelection.opponent = Opponent.Self;
		GameSelection.numPlayers = 1;
		GameSelection.GameParameters.AddGame(null, m);

		m.findViewById(R.id.recent).performClick();
		Activity rec = Ui.next(m);
		assertEquals(m.getString(R.string.crok), row(rec, 0, R.id.rowText));
		// The row description joins the opponent, the table shape and its size.
		assertEquals("Computer, Rectangular Table, 7 ft", row(rec, 1, R.id.rowDesc));
		Ui.row(rec, 1);
		assertEquals(GameSelection.BoardType.Snooker6, GameSelection.boardType);
		// gameType was never set for the snooker entry, yet it reads Snooker after the pick; the
		// stored entry sets it.
		assertEquals(GameSelection.GameType.Snooker, GameSelection.gameType);
		assertEquals(GameSelection.PoolTableShapes.Regular8, GameSelection.tableShape);
		assertEquals(Opponent.Computer, GameSelection.opponent);
		assertEquals(2, GameSelection.numPlayers);
		startsTheGame(mc, rec);
	}

	@Test
	public void leaderboardScreenShowsNotSignedIn()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		m.findViewById(R.id.leaderboard).performClick();
		Activity ps = Ui.next(m);
		// Without a sign-in, the button shows ps_not_signed_in; the auto sign-in check box is
		// stored right away.
		ps.findViewById(R.id.btnSignIn).performClick();
		assertEquals(ps.getString(R.string.ps_not_signed_in), ((TextView)ps.findViewById(R.id.psStatus)).getText().toString());
		ps.findViewById(R.id.chkAutoSignIn).performClick();
		assertTrue(Ui.prefs("pool3dPreferences").getBoolean("playServicesAutoSignIn", false));
	}
}
