/*
 * Builds a list of opponent choices, one row per Opponent constant, or only the first when the
 * intent asks for solo play. A click hands that opponent and a player count to Start. Start, which
 * RecentActivity also calls, writes GameSelection.opponent and numPlayers and then opens either
 * the network join screen or ActivityMain, with an extra asking it to start the selected game.
 */
package omis.snooker.pool3d.GameSelection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.GenericRowAdapter;
import omis.snooker.pool3d.Settings.IconRow;
import omis.snooker.pool3d.Settings.Settings;

/**
 * Lets the player pick the opponent (only Self when opened with SoloOnly), sets
 * GameSelection.opponent and numPlayers, then starts the game through ActivityMain.
 */
public class OpponentsActivity extends KBActivity
{
	// Row i offers GameSelection.Opponent.values()[i]; these follow the same order.
	static final int[] TITLES = { R.string.opp_self, R.string.opp_computer, R.string.opp_local, R.string.opp_network, R.string.opp_facebook };
	/**
	 * Each description takes one format argument, the autoplayer's skill name, which getString
	 * fills in during onCreate.
	 */
	static final int[] DESCS = { R.string.opp_self_desc, R.string.opp_computer_desc, R.string.opp_local_desc, R.string.opp_network_desc, R.string.opp_facebook_desc };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Settings.SetLocale(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		((GlobalState)getApplication()).sendScreenHit("Select Opponent");

		// With SoloOnly only row 0, Self, is built, so a click can only pick a one-player game.
		boolean soloOnly = getIntent().getBooleanExtra("omis.snooker.pool3d.SoloOnly", false);
		// The skill name is the apSkill array entry at the position of the current autoplayer
		// level.
		String skill = getResources().getStringArray(R.array.apSkill)[Settings.eAPSkillLevel.ordinal()];
		IconRow[] rows = new IconRow[soloOnly ? 1 : TITLES.length];
		for(int i = 0; i < rows.length; i++)
			rows[i] = new IconRow(-1, getString(TITLES[i]), getString(DESCS[i], skill));

		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, rows, null));
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Alone one player; every other opponent makes two.
				Start(OpponentsActivity.this, GameSelection.Opponent.values()[pos], pos == 0 ? 1 : 2);
			}
		});
		LoadBannerAd();
	}

	/**
	 * Starts the chosen board against o with n players: Network through JoinNetwork, Facebook only
	 * when signed in there, the others at once through ActivityMain.
	 */
	static void Start(Activity a, GameSelection.Opponent o, int n)
	{
		// Checked before any field is set, so a refused Facebook pick leaves the previous
		// selection intact.
		if(o == GameSelection.Opponent.Facebook && AccessToken.getCurrentAccessToken() == null)
		{
			Toast.makeText(a, R.string.fb_not_signed_in, Toast.LENGTH_LONG).show();
			return;
		}
		GameSelection.opponent = o;
		GameSelection.numPlayers = n;

		Intent intent = new Intent();
		if(o == GameSelection.Opponent.Network)
			intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.JoinNetwork");
		else
		{
			// CLEAR_TOP with SINGLE_TOP returns to the running ActivityMain and closes the screens
			// above it. The intent is delivered to that instance instead of creating a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.ActivityMain");
			intent.putExtra("omis.snooker.pool3d.popAllAndStartGame", true);
		}
		a.startActivity(intent);
	}
}
