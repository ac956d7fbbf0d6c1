// Stand-in for Google Mobile Ads' NativeExpressAdView (a discontinued ad format). The ad service
// is not rebuilt: loadAd loads nothing and tells the listener
// onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout
{
	private AdListener listener;

	public NativeExpressAdView(Context context)
	{
		super(context);
	}

	public NativeExpressAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener l)
	{
		listener = l;
	}

	// The answer comes later on the main thread, as a real load would.
	public void loadAd(AdRequest request)
	{
		// The real view throws when the ad size or unit id is unset; this one checks neither.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if(listener != null)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
