/*
 * Shows a native express ad with a close button in a fragment, and removes the fragment when the
 * button is tapped, the ad is closed, or the ad sends the user out of the app. The public
 * adReceived flag turns true only when a load succeeds. All three exits go through dismissNative,
 * which does nothing once the fragment has no activity.
 */
package omis.snooker.pool3d.GameSelection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.Settings;

public class NativeAdFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts false, and this class only ever sets it to true.
     */
    public boolean adReceived= false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity ctx= getActivity();
        if (ctx != null)
            Settings.SetLocale(ctx);

        View v = null;
        // Without a parent container no view is inflated, and the fragment shows nothing.
        if (container == null) {
            return null;
        }

        v = inflater.inflate(R.layout.nativead, container, false);

        Button btnClose= (Button)v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        final NativeExpressAdView adView = (NativeExpressAdView) v.findViewById(R.id.adView);

        // The emulator and the listed device id are marked as test devices for this request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(request);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NativeAdFragment.this.adReceived = true;
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                dismissNative();
            }

            @Override
            public void onAdLeftApplication() {
                dismissNative();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        dismissNative();
    }

    /**
     * Does nothing once the fragment is detached, as when the ad closes after it sent the user out
     * of the app. The removal may come after the activity has saved its state.
     */
    public void dismissNative() {
        Activity ctx= getActivity();
        if (ctx != null)
            ctx.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
