/*
 * Opens the main menu under Robolectric with the EULA flag as stored (false when unset). It prints
 * the visible views as an indented tree, then names the activity the menu started, if any.
 */
package omis.snooker.pool3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: ActivityMain under Robolectric, and prints what its screen holds (README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		Activity main = Ui.menu(Ui.prefs("pool3dPreferences").getBoolean("EulaAccepted2", false), 0).get();
		System.out.println("== " + main.getClass().getName());
		print(main, main.getWindow().getDecorView(), "");
		Intent next = shadowOf(main).getNextStartedActivity();
		if(next != null)
			System.out.println("== opens " + next.getComponent().getClassName());
	}

	private static void print(Activity a, View v, String indent)
	{
		// An invisible view hides its whole subtree.
		if(v.getVisibility() != View.VISIBLE)
			return;
		// Views without a positive id print no name, and children of an unnamed view keep the
		// parent's indent, so the tree nests only under named views.
		String id = v.getId() > 0 ? a.getResources().getResourceEntryName(v.getId()) : "";
		if(!id.isEmpty() || v instanceof TextView)
			System.out.println(indent + v.getClass().getSimpleName() + " " + id
				+ (v instanceof TextView ? " \"" + ((TextView)v).getText() + "\"" : ""));
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				print(a, ((ViewGroup)v).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
	}
}
