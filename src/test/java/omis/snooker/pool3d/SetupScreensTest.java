/*
 * Follows the setup path from the main menu. The sub-game list sets GameSelection.boardType and
 * opens either the table-shape screen or the opponents screen. The table-shape list sets the shape
 * and then moves on to opponents or starts the game. The aiming-lines screen shows the stored
 * trajectory choice and stores a new one. Choices land in the static GameSelection and Settings
 * fields and in pool3dPreferences, where later screens and the game read them.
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import omis.snooker.pool3d.GameSelection.ActivityMain;
import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest
{
	private static final String OPPONENTS = "omis.snooker.pool3d.GameSelection.OpponentsActivity";

	/**
	 * Reads the rowText of a list row by building its adapter view directly.
	 */
	private static String rowText(Activity a, int pos)
	{
		ListView lv = Ui.list(a);
		return ((TextView)lv.getAdapter().getView(pos, null, lv).findViewById(R.id.rowText)).getText().toString();
	}

	@Test
	public void subGameRowsSetTheBoardAndOpenTheNextScreen()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		m.findViewById(R.id.pool).performClick();
		Activity sub = Ui.next(m);
		// Row 1 of the pool list selects 9-ball and opens TableShape with the "Pool" option.
		Ui.row(sub, 1);
		assertEquals(GameSelection.BoardType.Pool9Ball, GameSelection.boardType);
		Intent i = shadowOf(sub).getNextStartedActivity();
		assertEquals("omis.snooker.pool3d.GameSelection.TableShape", i.getComponent().getClassName());
		assertEquals("Pool", i.getStringExtra("omis.snooker.pool3d.TableShapeOption"));

		// The opponent is set to Network first, to show that row 14 resets it to Self and marks
		// the intent with NoOpponent.
		GameSelection.opponent = GameSelection.Opponent.Network;
		Ui.row(sub, 14);
		i = shadowOf(sub).getNextStartedActivity();
		assertEquals(GameSelection.BoardType.PoolDrill2, GameSelection.boardType);
		assertEquals(GameSelection.Opponent.Self, GameSelection.opponent);
		assertTrue(i.getBooleanExtra("omis.snooker.pool3d.NoOpponent", false));

		m.findViewById(R.id.carrom).performClick();
		sub = Ui.next(m);
		// Carrom row 1 selects hex carrom and goes straight to the opponents screen, without a
		// table-shape step.
		Ui.row(sub, 1);
		assertEquals(GameSelection.BoardType.HexCarrom, GameSelection.boardType);
		assertEquals(OPPONENTS, Ui.nextClass(sub));
	}

	@Test
	public void tableShapeListsSetTheShapeAndStartTheGame()
	{
		ActivityController<ActivityMain> mc = Ui.menu(true, 0);
		ActivityMain m = mc.get();
		m.findViewById(R.id.pool).performClick();
		Activity sub = Ui.next(m);
		Ui.row(sub, 0);
		Activity ts = Ui.next(sub);
		// The first shape row is the 7-foot rectangle for pool and the plain rectangle for
		// snooker.
		assertEquals(m.getString(R.string.poolRect7), rowText(ts, 0));
		Ui.row(ts, 3);
		assertEquals(GameSelection.PoolTableShapes.Round, GameSelection.tableShape);
		assertEquals(OPPONENTS, Ui.nextClass(ts));

		m.findViewById(R.id.snooker).performClick();
		sub = Ui.next(m);
		Ui.row(sub, 3);
		ts = Ui.next(sub);
		assertEquals(m.getString(R.string.poolRect), rowText(ts, 0));
		// For snooker, the Hexagonal row returns to ActivityMain with the clear-top and start
		// extras instead of opening the opponents list.
		Ui.row(ts, 4);
		assertEquals(GameSelection.PoolTableShapes.Hexagonal, GameSelection.tableShape);
		Intent back = shadowOf(ts).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("omis.snooker.pool3d.popAllAndStartGame", false));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		mc.newIntent(back);
		IntentForResult game = shadowOf(m).getNextStartedActivityForResult();
		// The game activity is started for a result under this request code.
		assertEquals(805, game.requestCode);
		assertEquals("omis.snooker.pool3d.pool3dActivity", game.intent.getComponent().getClassName());
	}

	@Test
	public void aimingLinesShowTheStoredChoiceAndStoreTheNewOne()
	{
		// The value is stored before the menu starts so that the screen reads 3 when it opens.
		Ui.prefs("pool3dPreferences").edit().putInt("ShowTrajectory", 3).commit();
		Ui.menu(true, 0);
		Activity t = Ui.launch("omis.snooker.pool3d.GameSelection.TrajActivity");
		ListView lv = Ui.list(t);
		assertEquals(6, lv.getAdapter().getCount());
		// Of the six rows, only the stored choice, row 3, shows its icon.
		for(int i = 0; i < 6; i++)
			assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE,
					lv.getAdapter().getView(i, null, lv).findViewById(R.id.rowIcon).getVisibility());
		// Row 5 sets the collision vector to None, stores 5 and opens the opponents screen.
		Ui.row(t, 5);
		assertEquals(Settings.CollisionVector.None, Settings.eCollisionVector);
		assertEquals(5, Ui.prefs("pool3dPreferences").getInt("ShowTrajectory", -1));
		assertEquals(OPPONENTS, Ui.nextClass(t));
	}
}
