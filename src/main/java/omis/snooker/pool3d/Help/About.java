package omis.snooker.pool3d.Help;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import omis.snooker.pool3d.GameSelection.KBActivity;
import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.Settings;

public class About extends KBActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    	Settings.SetLocale(this); 
        
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.about);
        ((GlobalState)getApplication()).sendScreenHit("About Activity");

        
        // This placeholder is shown if the package lookup fails. The TextView03 text is expected
        // to hold a {0} token, which is replaced with whichever value ends up here.
        String versionName = "..";
	    try {
	    	versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {}
        TextView t = (TextView)findViewById(R.id.TextView03);
		t.setText(t.getText().toString().replace("{0}",versionName));
        
	    t = (TextView)findViewById(R.id.TextView05);
	    t.setLinksClickable(true);
	    t.setLinkTextColor(0xff77aadd);
	    t.setText("support@mail.example");
	    

	    t = (TextView)findViewById(R.id.TextView04);
	    t.setText("Copyright 2018-present, Example Studio.\n" + t.getText());
	    t = (TextView)findViewById(R.id.credits);
	    t.setText("\nPro Snooker 3D:\n\nBy EXAMPLE STUDIO\n\n");

    	
        Button btnFB = (Button)findViewById(R.id.btnFB);
        btnFB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	ShowFBLikeAlert();
    	    }
        });
        
        Button btnShare = (Button)findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
    			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    			shareIntent.setType("text/plain");
    			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try snooker pool");
    			String shareMessage = "Check out this 3D pool game for Android that I play often. It is called snooker pool.";
    			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
    			// createChooser makes the system list every app that accepts a text/plain send, so
    			// the player picks where the message goes.
    			startActivity(Intent.createChooser(shareIntent, "Share snooker pool with Friends"));
    	    }
        });
        
        
        LoadBannerAd();
        
    }
    
    private void ShowFBLikeAlert()
    {
		AlertDialog.Builder dialogBuilder =  new AlertDialog.Builder(this); 
	    // With cancel disabled, back or an outside tap does not close the dialog, and the player
	    // must tap one of its two buttons.
	    dialogBuilder.setCancelable(false);
	    dialogBuilder.setTitle(R.string.like_us );
	    dialogBuilder.setMessage(R.string.like_us_msg );
	    
	    dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
				   Uri uriUrl = Uri.parse("http://social.example/examplestudio");
				   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				   // The analytics event is sent after startActivity returns, so it records that
				   // the browser was asked to open, not that the page loaded.
				   startActivity(launchBrowser); 
				   
				   ((GlobalState)getApplication()).sendEvent(new HitBuilders.EventBuilder()
				    .setCategory("General")
				    .setAction("Like On Facebook"));	
	        }
	    });
	    
	    dialogBuilder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() 
	    {
	        // Empty: the dialog just closes on this tap with no further action.
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        }
	    });
		
        // Any exception from building or showing the dialog is swallowed, and in that case no
        // dialog appears.
        try {
		    AlertDialog dialog = dialogBuilder.create();
		    dialog.show();
        } catch(Exception e) { }
    }
}
