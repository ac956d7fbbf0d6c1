/*
 * Shows whether the player is signed in to Google Play Games and offers a sign-in button while
 * they are not. The auto sign-in checkbox is kept in step with Settings and the stored preference.
 */
package omis.snooker.pool3d.GameSelection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.games.PlayGames;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.Settings;

/**
 * The leaderboard tile's screen: whether the player is signed in to Google Play Games, a sign-in
 * button and the playServicesAutoSignIn option (sign in on opening this screen).
 */
public class PlayServicesActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Settings.SetLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playservices);
		((GlobalState)getApplication()).sendScreenHit("Play Services");

		CheckBox auto = (CheckBox)findViewById(R.id.chkAutoSignIn);
		auto.setChecked(Settings.playServicesAutoSignIn);
		auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton b, boolean on)
			{
				Settings.playServicesAutoSignIn = on;
				// Stored as well as set in memory, so the choice survives a restart.
				Settings.UpdatePrefBoolean(PlayServicesActivity.this, "playServicesAutoSignIn", on);
			}
		});
		findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ShowStatus(PlayGames.signIn(PlayServicesActivity.this));
			}
		});
		// The || short-circuits: when already signed in no sign-in is tried, and otherwise one is
		// tried only if auto sign-in is on. The status shown is whatever results.
		ShowStatus(PlayGames.isSignedIn(this) || (Settings.playServicesAutoSignIn && PlayGames.signIn(this)));
	}

	void ShowStatus(boolean signedIn)
	{
		((TextView)findViewById(R.id.psStatus)).setText(signedIn ? R.string.ps_signed_in : R.string.ps_not_signed_in);
		// Once signed in, the button is removed from the layout entirely rather than just hidden.
		findViewById(R.id.btnSignIn).setVisibility(signedIn ? View.GONE : View.VISIBLE);
	}
}
