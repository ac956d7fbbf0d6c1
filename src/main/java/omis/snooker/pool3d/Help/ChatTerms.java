/*
 * Shows the chat terms as HTML in a WebView, with an accept button when the caller asks for one.
 * Accepting records ChatTermsAccepted in the pool3dNetworkPrefs preferences, returns result code 1
 * to the caller and closes the screen.
 */
package omis.snooker.pool3d.Help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.Settings;

public class ChatTerms extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    	Settings.SetLocale(this); 
        
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.chatterms);

        WebView webView = (WebView) findViewById(R.id.WebView01);
        InputStream htmlStream = getResources().openRawResource(R.raw.chatterms);
        InputStreamReader isr = new InputStreamReader(htmlStream);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder content = new StringBuilder();
        try
        {
            String line;
            // Lines are rejoined with '\n'. If reading fails partway, whatever was read so far is
            // still shown.
            while(( line = reader.readLine() ) != null)
            {
                content.append( line ).append( '\n' );
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch(Exception e)
            {
            }
        }

        // The raw-resource base URL lets relative links or images in the HTML resolve to other raw
        // resources.
        webView.loadDataWithBaseURL("file:///android_res/raw/", content.toString(), "text/html", "UTF-8", null);
        
        webView.setBackgroundColor(Color.BLACK);
        
        Helpers.DisableWebViewHardwareAccel(webView);
        
        View acceptButton = findViewById(R.id.BtnAccept);
        
        acceptButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    			public void onClick(View v) 
        		{
    				SharedPreferences userSettings = getSharedPreferences("pool3dNetworkPrefs", MODE_PRIVATE);  
                	SharedPreferences.Editor editor = userSettings.edit();  
                	editor.putBoolean( "ChatTermsAccepted", true);  
                    // commit writes synchronously, so the flag is stored before the result is set
                    // and the activity finishes.
                    editor.commit();
                    
    			    setResult(1);

    				finish();
    			}
    	});
        
	    Bundle extras = getIntent().getExtras();
	    // Visibility is set only when extras exist. Without them the button keeps whatever
	    // visibility the layout gives it.
	    if(extras != null) 
	    	if(extras.getBoolean("omis.snooker.pool3d.ChatButtons"))
	    		acceptButton.setVisibility(View.VISIBLE);
	    	else
	    		acceptButton.setVisibility(View.GONE);

    }
}
