/*
 * Builds the app's activities under Robolectric in the order a user reaches them. menu seeds the
 * preferences and a GL ES 2.0 device before building the main menu, next and launch follow the
 * intents an activity starts, and row clicks a list entry.
 */
package omis.snooker.pool3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import omis.snooker.pool3d.GameSelection.ActivityMain;

/** Starts the app as a person would and follows the screens it opens. */
final class Ui
{
	static SharedPreferences prefs(String file)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
	}

	/** ActivityMain on a device with OpenGL ES 2.0, the EULA accepted or not, after n games. */
	static ActivityController<ActivityMain> menu(boolean eulaAccepted, int gamesPlayed)
	{
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		// commit writes synchronously, so the values are in place before the activity is built.
		prefs("pool3dPreferences").edit().putBoolean("EulaAccepted2", eulaAccepted).putInt("numGamesPlayed", gamesPlayed).commit();
		return Robolectric.buildActivity(ActivityMain.class).setup();
	}

	static Activity launch(Intent intent)
	{
		try
		{
			// A missing class fails the test through AssertionError; a class that is not an
			// Activity makes asSubclass throw ClassCastException.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		}
		catch(ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	static Activity launch(String className)
	{
		return launch(new Intent().setClassName("omis.snooker.pool3d", className));
	}

	/** The screen that the last action of a opened. */
	static Activity next(Activity a)
	{
		// getNextStartedActivity removes the intent it returns, so next and nextClass each consume
		// one; call only one of them per started screen.
		return launch(shadowOf(a).getNextStartedActivity());
	}

	static String nextClass(Activity a)
	{
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static ListView list(Activity a)
	{
		return (ListView)a.findViewById(R.id.ListView01);
	}

	static void row(Activity a, int pos)
	{
		ListView lv = list(a);
		// The row view comes from the adapter, and pos serves as both position and id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}
}
