/*
 * Drives the real menu and game-screen activities: play() picks a game in the menu, start() builds
 * the game activity from the intent the menu started for result, and a Table wraps that activity's
 * renderer so tests run frames by hand. Gpu records the index count of every glDrawElements call,
 * shownMenu reads the popup options menu out of the window manager, and sortedPositions compares
 * racks whichever ball sits where. Menu picks and touches take effect only on a later frame, so
 * tests call frames(1) after them.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import omis.snooker.pool3d.GameSelection.ActivityMain;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameScreenTest.Gpu.class)
public class GameScreenTest
{
	/** The driver of Table, and the index counts of the triangles drawn. */
	@Implements(GLES20.class)
	public static class Gpu extends Table.Driver
	{
		/**
		 * Static, so it collects draws from every board in the JVM until play() clears it.
		 */
		static List<Integer> drawn = new ArrayList<>();

		@Implementation
		protected static void glDrawElements(int mode, int count, int type, int offset) { drawn.add(count); }

		@Implementation
		protected static void glDrawElements(int mode, int count, int type, Buffer indices) { drawn.add(count); }
	}

	ActivityController<ActivityMain> mc;
	/**
	 * The menu's start-for-result request; its intent builds the game screen and its request code
	 * is checked.
	 */
	IntentForResult game;
	ActivityController<pool3dActivity> gc;
	Table t;

	/** After n games the player picks pool, 8-ball, the first table and the computer in the menu. */
	pool3dActivity play(int n)
	{
		Gpu.drawn.clear();
		mc = Ui.menu(true, n);
		pick(R.id.pool, 0, 0, 1);
		Table.settings();
		return start();
	}

	/** In the menu the player taps a game's tile, then the rows given; ActivityMain is asked for the game. */
	void pick(int tile, int... rows)
	{
		Activity a = mc.get();
		a.findViewById(tile).performClick();
		for(int row : rows)
		{
			a = Ui.next(a);
			Ui.row(a, row);
		}
		// The activity started by the last row picked is handed back to ActivityMain as a new
		// intent, which is how the selection reaches it before start() looks for the game screen.
		mc.newIntent(shadowOf(a).getNextStartedActivity());
	}

	/** The game screen that ActivityMain opened, driven as its GLSurfaceView drives it. */
	pool3dActivity start()
	{
		game = shadowOf(mc.get()).getNextStartedActivityForResult();
		mc.pause().stop();
		// The menu is paused and stopped first, as when the game screen covers it; setup() then
		// takes the game activity through create, start and resume.
		gc = Robolectric.buildActivity(pool3dActivity.class, game.intent).setup();
		t = new Table(gc.get().renderer);
		return gc.get();
	}

	/** The items of the options menu that the game screen shows. */
	List<MenuItem> shownMenu(pool3dActivity g)
	{
		// The options menu popup is posted to the main looper, so the looper is idled first; the
		// newest window is taken as the popup and its first child as the list of items.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> w = ((ShadowWindowManagerImpl) Shadow.extract(g.getWindowManager())).getViews();
		ListView list = (ListView) ((ViewGroup) w.get(w.size() - 1)).getChildAt(0);
		List<MenuItem> items = new ArrayList<>();
		for(int i = 0; i < list.getCount(); i++)
			items.add((MenuItem) list.getItemAtPosition(i));
		return items;
	}

	static float[] sortedPositions(GameBoard b)
	{
		float[] p = new float[b.MAXCOINS];
		// Each active ball becomes x * 10000 + y and each inactive one NaN, so a ball at (12, -3)
		// gives 119997; sorting puts NaNs last and removes any dependence on ball numbers.
		for(int i = 0; i < p.length; i++)
			p[i] = b.aCoins[i].eActive == Coin.Status.Active ? b.aCoins[i].pos.x * 10000 + b.aCoins[i].pos.y : Float.NaN;
		Arrays.sort(p);
		return p;
	}

	@Test
	public void eightBallFromTheMenuOpensOnItsTable()
	{
		pool3dActivity g = play(0);
		assertEquals(805, game.requestCode);
		PoolRegular8Ball b = (PoolRegular8Ball) g.renderer.board;
		assertEquals(GameSelection.Opponent.Computer, GameSelection.opponent);
		assertSame(g, b.context);
		// Three indices per face, so a draw of numFaces * 3 indices shows the table mesh was
		// drawn.
		assertTrue(Gpu.drawn.contains(b.tableMesh.numFaces * 3));
	}

	@Test
	public void restartFromTheMenuRacksAgain()
	{
		pool3dActivity g = play(0);
		GameBoard first = g.renderer.board;
		float[] rack = sortedPositions(first);
		// The old board is altered, so an equal rack afterwards must come from the new board.
		first.aCoins[3].SetActive(Coin.Status.Inactive);
		first.aCoins[0].SetPos(10, 10);
		shadowOf(g).clickMenuItem(pool3dActivity.MENU_RESTART);
		t.frames(1);
		assertNotSame(first, g.renderer.board);
		assertArrayEquals(rack, sortedPositions(g.renderer.board), 0);
	}

	@Test
	public void theColourPickerSetsTheCloth() throws InterruptedException
	{
		pool3dActivity g = play(0);
		shadowOf(g).clickMenuItem(pool3dActivity.MENU_TABLE_COLORS);
		t.frames(1);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		// c is the colour at index 5, the one clicked; the loop below waits up to about two
		// seconds for the setting.
		int c = PoolRegular8Ball.tableClothColors[5];
		// The colour is set on the GL thread.
		for(int i = 0; i < 200 && Settings.poolTableColor != c; i++)
			Thread.sleep(10);
		assertEquals(c, Settings.poolTableColor);
		// The third cloth component must be c's low byte over 255; a low byte of 0x80 would give
		// 128 / 255, about 0.502.
		assertEquals((c & 0xFF) / 255f, ((PoolRegular8Ball) g.renderer.board).curClothColor[2], 1e-6);
		assertFalse(g.colorPicker.isShowing());
	}

	@Test
	public void backLeavesToTheMenuThatAsksForARatingAfterFiveGames()
	{
		// Four games are counted at the start, so the game won below makes five, and the rate
		// button is expected back in the menu.
		pool3dActivity g = play(4);
		PoolRegular8Ball b = (PoolRegular8Ball) g.renderer.board;
		t.place();
		t.shoot(b.footSpot.x, 0, 1);
		t.untilPlayerTurn();
		// Only the cue ball and the 8 stay, with groups taken as given, so potting the 8 at (0,
		// 50) ends the game.
		b.tableOpen = 1;
		t.layout(new int[] { 0, 8 }, 0, 0, 0, 50);
		t.shoot(0, 50, 0.4f);
		assertEquals(GameBoard.GameState.eBoardOver, b.State);
		assertEquals(5, Ui.prefs("pool3dPreferences").getInt("numGamesPlayed", 0));

		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(g.isFinishing());
		gc.pause().stop().destroy();
		// The menu is handed the cancelled result before it restarts and resumes.
		shadowOf(mc.get()).receiveResult(game.intent, Activity.RESULT_CANCELED, null);
		mc.restart().resume();
		assertEquals(View.VISIBLE, mc.get().findViewById(R.id.btnRate).getVisibility());
	}

	@Test
	public void theChatWindowShowsTheChatAndLinesThatArrive()
	{
		pool3dActivity g = play(0);
		// The window message carries the chat so far; the line message appends its text plus a
		// newline, giving the joined text checked below.
		g.alertHandler.obtainMessage(GameBoard.MSG_CHAT_WINDOW, "Bob: hi\n").sendToTarget();
		g.alertHandler.obtainMessage(GameBoard.MSG_CHAT_LINE, "Bob: ready?").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(g.chatWindow.isShowing());
		assertEquals("Bob: hi\nBob: ready?\n", g.chatText.getText().toString());
	}

	@Test
	public void aimingLinesChosenInAGameShowInThatGame()
	{
		pool3dActivity g = play(0);
		PoolRegular8Ball b = (PoolRegular8Ball) g.renderer.board;
		t.place();
		t.shoot(b.footSpot.x, 0, 1);
		t.untilPlayerTurn();
		t.frames(1);
		assertTrue(b.nTrajLineVerts > 0);
		float[] pos = t.positions();
		shadowOf(g).clickMenuItem(pool3dActivity.MENU_AIMING_LINES);
		// The aiming-lines item opens a settings list; its row 5 is picked, and what that row
		// starts is later handed to ActivityMain as a new intent.
		Activity a = Ui.next(g);
		Ui.row(a, 5);
		// ActivityMain, brought back to the top, closes the game screen and opens it again.
		g.finish();
		gc.pause().stop().destroy();
		mc.newIntent(shadowOf(a).getNextStartedActivity());
		mc.restart().resume();
		// Equal positions show the game resumed; zero aiming-line vertices show the row picked
		// took effect.
		start();
		assertArrayEquals(pos, t.positions(), 0);
		assertEquals(0, t.b().nTrajLineVerts);
		Settings.eCollisionVector = Settings.CollisionVector.ObjShort;	// for the tests that follow
	}

	@Test
	public void aGameLeftWithBackComesBackAndRestartRacksAgain()
	{
		pool3dActivity g = play(0);
		float[] rack = sortedPositions(g.renderer.board);
		t.place();
		t.shoot(((PoolRegular8Ball) g.renderer.board).footSpot.x, 0, 1);
		t.untilPlayerTurn();
		float[] pos = t.positions();
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gc.pause().stop().destroy();
		shadowOf(mc.get()).receiveResult(game.intent, Activity.RESULT_CANCELED, null);
		mc.restart().resume();
		// Picking 8-ball again brings back the game left with back, with the positions saved
		// before it.
		pick(R.id.pool, 0, 0, 1);
		g = start();
		assertArrayEquals(pos, t.positions(), 0);
		shadowOf(g).clickMenuItem(pool3dActivity.MENU_RESTART);
		t.frames(1);
		assertArrayEquals(rack, sortedPositions(g.renderer.board), 0);
	}

	@Test
	public void theToolsPanelOpensTheOptionsMenu()
	{
		pool3dActivity g = play(0);
		for(int control : new int[] { GameBoard.HUD_TOOLS, GameBoard.HUD_TOOL0 + 11 })
		{
			RectF r = g.renderer.board.hudRect[control];
			// Each control is tapped at its rectangle's centre with a down and an up, then a frame
			// lets the board act on the tap.
			g.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
			g.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
			t.frames(1);
		}
		assertEquals(pool3dActivity.MENU_RESUME, shownMenu(g).get(0).getItemId());
	}

	@Test
	public void carromsMenuHasNoSkinItems()
	{
		mc = Ui.menu(true, 0);
		pick(R.id.carrom, 0, 1);
		pool3dActivity g = start();
		g.openOptionsMenu();
		List<Integer> ids = new ArrayList<>();
		for(MenuItem item : shownMenu(g))
			ids.add(item.getItemId());
		assertTrue(ids.contains(pool3dActivity.MENU_SCENERY));
		for(int skin : new int[] { pool3dActivity.MENU_TABLE_COLORS, pool3dActivity.MENU_BORDERS, pool3dActivity.MENU_BALL_SET, pool3dActivity.MENU_CUE })
			assertFalse(ids.contains(skin));
	}

	@Test
	public void newGameBankPoolStartsABankPoolBoard()
	{
		pool3dActivity g = play(0);
		g.openOptionsMenu();
		// The third item of the options menu holds the submenu of games; bank pool is found by its
		// title.
		SubMenu games = shownMenu(g).get(2).getSubMenu();
		for(int i = 0; i < games.size(); i++)
			if(games.getItem(i).getTitle().equals(g.getString(R.string.bankPool)))
				games.performIdentifierAction(games.getItem(i).getItemId(), 0);
		t.frames(1);
		assertTrue(g.renderer.board instanceof BankPool);
	}
}
