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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import omis.snooker.pool3d.GameSelection.ActivityMain;
import omis.snooker.pool3d.GameSelection.GameSelection;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	@Test
	public void firstStartAsksForTheEulaOnce()
	{
		ActivityMain m = Ui.menu(false, 0).get();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(301, r.requestCode);
		Activity eula = Ui.launch(r.intent);
		eula.findViewById(R.id.BtnAccept).performClick();
		assertTrue(eula.isFinishing());
		shadowOf(m).receiveResult(r.intent, shadowOf(eula).getResultCode(), null);
		assertFalse(m.isFinishing());
		assertTrue(Ui.prefs("pool3dPreferences").getBoolean("EulaAccepted2", false));

		ActivityMain again = org.robolectric.Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void decliningTheEulaClosesTheApp()
	{
		ActivityMain m = Ui.menu(false, 0).get();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		Activity eula = Ui.launch(r.intent);
		eula.onBackPressed();
		shadowOf(m).receiveResult(r.intent, shadowOf(eula).getResultCode(), null);
		assertEquals(m.getString(R.string.license_not_accepted), ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
	}

	private static int colour(View v)
	{
		return ((ColorDrawable)v.getBackground()).getColor();
	}

	private static void yes()
	{
		((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
		ActivityMain again = org.robolectric.Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.btnRate).getVisibility());
	}

	@Test
	public void tilesOpenTheirScreens()
	{
		ActivityMain m = Ui.menu(true, 0).get();
		int[] tiles = { R.id.pool, R.id.snooker, R.id.carrom };
		int[] rows = { 17, 4, 3 };
		for(int i = 0; i < 3; i++)
		{
			m.findViewById(tiles[i]).performClick();
			assertEquals(rows[i], Ui.list(Ui.next(m)).getAdapter().getCount());
		}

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
}
