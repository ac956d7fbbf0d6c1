/*
 * Remembers the name of the last reported screen and logs each screen view and each event hit
 * under the Analytics tag. sendEvent labels every event with that remembered name, so a screen
 * should call sendScreenHit before it sends events.
 */
package omis.snooker.pool3d;

import java.util.Map;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

/**
 * The application object. Screens report their screen views and events here; the analytics
 * service is a stand-in (stubs/), so the hits are built and written to the log.
 */
public class GlobalState extends Application
{
	private static final String TAG = "Analytics";

	private String screenName = "";

	public void sendScreenHit(String screenName)
	{
		this.screenName = screenName;
		Log.d(TAG, "screen " + screenName);
	}

	public void sendEvent(HitBuilders.EventBuilder b)
	{
		// The map of hit parameters that the builder returns is logged as it is, through its
		// toString.
		Map<String, String> hit = b.build();
		Log.d(TAG, "event " + hit + " on " + screenName);
	}
}
