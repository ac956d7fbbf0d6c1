/*
 * Loads an ad into a screen's banner view in the ad-supported build, showing the view when an ad
 * arrives and hiding it when loading fails.
 */
package omis.snooker.pool3d.GameSelection;

import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.Settings;
import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Ads of the ad-supported (slender) build: the banner at the foot of a screen shows only once an
 * ad has loaded.
 */
public class ShowAds
{
	void LoadBanner(Activity a)
	{
		final NativeExpressAdView banner = (NativeExpressAdView)a.findViewById(R.id.adBanner);
		// Screens whose layout has no adBanner view, and the full build, get nothing.
		if(banner == null || !Settings.slender)
			return;

		banner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				banner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				banner.setVisibility(View.GONE);
			}
		});
		banner.loadAd(new AdRequest.Builder().build());
	}
}
