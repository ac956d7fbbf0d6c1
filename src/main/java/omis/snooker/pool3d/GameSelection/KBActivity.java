/*
 * Gives the list screens and About one helper that loads the banner ad through
 * ActivityMain.showAds.
 */
package omis.snooker.pool3d.GameSelection;

import android.app.Activity;

/**
 * Base of the list screens and About: shows the ad banner of their layouts.
 */
public class KBActivity extends Activity
{
	// Call after setContentView.
	protected void LoadBannerAd()
	{
		ActivityMain.showAds.LoadBanner(this);
	}
}
