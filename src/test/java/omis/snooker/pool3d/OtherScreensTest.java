/*
 * Drives three screens under Robolectric: the network join screen, the about screen and the native
 * ad fragment. Each test prepares the menu with Ui.menu, opens a screen, clicks its views and
 * checks the toasts, dialogs, stored preferences, static GameSelection fields and started intents
 * that follow. The join test depends on order. Its first launch opens the chat-terms screen, and
 * cancelling there finishes the join screen. Once the terms are accepted, a second launch goes
 * straight to the join form.
 */
package omis.snooker.pool3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.NativeAdFragment;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest
{
	/**
	 * The join screen is launched by its class name string, the form Ui.launch accepts here.
	 */
	private static final String JOIN = "omis.snooker.pool3d.GameSelection.JoinNetwork";

	@Test
	public void joinNetworkNeedsChatTermsAndANameThenStartsTheGame()
	{
		Ui.menu(true, 0);
		Activity jn = Ui.launch(JOIN);
		// With the terms not yet accepted, the join screen opens the terms screen for a result as
		// soon as it starts. The result comes back under this request code.
		IntentForResult terms = shadowOf(jn).getNextStartedActivityForResult();
		assertEquals(401, terms.requestCode);
		// Cancelling the terms screen shows a toast asking for acceptance and finishes the join
		// screen.
		shadowOf(jn).receiveResult(terms.intent, Activity.RESULT_CANCELED, null);
		assertEquals(jn.getString(R.string.must_accept_chat_terms), ShadowToast.getTextOfLatestToast());
		assertTrue(jn.isFinishing());

		// Pressing accept on the terms screen itself records the acceptance, so the next launch
		// below starts no terms screen.
		Ui.launch(terms.intent).findViewById(R.id.BtnAccept).performClick();
		jn = Ui.launch(JOIN);
		assertNull(shadowOf(jn).getNextStartedActivityForResult());
		// Joining the public board before any name is entered opens a dialog asking for a screen
		// name.
		jn.findViewById(R.id.btnJoinPub).performClick();
		assertEquals(jn.getString(R.string.choose_screen_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The check box is written to pool3dPreferences under aimlineMatch as soon as it is
		// clicked.
		jn.findViewById(R.id.checkBox1).performClick();
		assertTrue(Ui.prefs("pool3dPreferences").getBoolean("aimlineMatch", false));

		// The private join button stays disabled until both the player name and the board name
		// hold text.
		Button pvt = (Button)jn.findViewById(R.id.btnJoinPvt);
		assertFalse(pvt.isEnabled());
		((EditText)jn.findViewById(R.id.txtPlayerName)).setText(" You ");
		((EditText)jn.findViewById(R.id.txtBoardName)).setText("a<b>:c");
		assertTrue(pvt.isEnabled());
		// Worked example: the name " You " becomes "_You_", with the spaces replaced rather than
		// trimmed. The board "a<b>:c" becomes "abc", dropping the <, > and : characters, and that
		// id is also saved in pool3dNetworkPrefs.
		pvt.performClick();
		assertEquals("_You_", GameSelection.yourName);
		assertEquals("abc", GameSelection.privateBoardId);
		assertEquals("abc", Ui.prefs("pool3dNetworkPrefs").getString("privateBoardId", null));
		// Joining returns to ActivityMain with the extra that makes it clear its stack and start
		// the game.
		Intent back = shadowOf(jn).getNextStartedActivity();
		assertEquals("omis.snooker.pool3d.GameSelection.ActivityMain", back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("omis.snooker.pool3d.popAllAndStartGame", false));
	}

	/**
	 * Reads the current text of the TextView with the given id on the activity.
	 */
	private static String text(Activity a, int id)
	{
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionAndContactsAndShares()
	{
		Ui.menu(true, 0);
		Activity a = Ui.launch("omis.snooker.pool3d.Help.About");
		assertEquals("Version 1.0", text(a, R.id.TextView03));
		assertEquals("support@mail.example", text(a, R.id.TextView05));
		assertEquals("Copyright 2018-present, Example Studio.\nAll rights reserved.", text(a, R.id.TextView04));
		assertTrue(text(a, R.id.credits).contains("EXAMPLE STUDIO"));

		// Share does not send directly; it wraps an ACTION_SEND intent in a chooser.
		a.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The social button first asks for confirmation. The page opens only after the positive
		// button is clicked and the main looper has run its queued work.
		a.findViewById(R.id.btnFB).performClick();
		((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://social.example/examplestudio", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void nativeAdCloseButtonRemovesTheFragment()
	{
		// The fragment needs a host: a bare Activity whose content is a FrameLayout with id 1, the
		// container that both transactions add to.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity host = controller.get();
		FrameLayout box = new FrameLayout(host);
		box.setId(1);
		host.setContentView(box);
		NativeAdFragment f = new NativeAdFragment();
		host.getFragmentManager().beginTransaction().add(1, f).commitNow();
		// Idling the main looper lets the fragment build its view; adReceived is still false
		// because no ad arrives in the test.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(f.adReceived);

		// The close button inside the fragment removes it, and once pending transactions run the
		// container is empty.
		box.findViewById(R.id.btnClose).performClick();
		host.getFragmentManager().executePendingTransactions();
		assertFalse(f.isAdded());
		assertEquals(0, box.getChildCount());

		// The ad closing later, after it sent the user out of the app, finds the fragment gone.
		f.dismissNative();

		// The ad leaves the app after the activity saved its state.
		NativeAdFragment g = new NativeAdFragment();
		host.getFragmentManager().beginTransaction().add(1, g).commitNow();
		// The activity is paused, saves its state and stops before dismissNative runs, so the
		// removal has to go through after state was saved.
		controller.pause().saveInstanceState(new Bundle()).stop();
		g.dismissNative();
		host.getFragmentManager().executePendingTransactions();
		assertFalse(g.isAdded());
	}
}
