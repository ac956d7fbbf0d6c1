/*
 * Holds one static helper that switches a WebView to a software layer, so that it draws without
 * hardware acceleration.
 */
package omis.snooker.pool3d.Help;

import android.view.View;
import android.webkit.WebView;

public class Helpers
{
	// Software rendering for the web views of the terms screens.
	static void DisableWebViewHardwareAccel(WebView w)
	{
		w.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
