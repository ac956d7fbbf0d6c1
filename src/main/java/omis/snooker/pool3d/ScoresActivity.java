/*
 * Shows the four statistics from GameSelection as a full-screen list of rows that have text but no
 * icon. The values are read once in onCreate, so they do not change while the screen stays open.
 */
package omis.snooker.pool3d;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.KBActivity;
import omis.snooker.pool3d.Settings.GenericRowAdapter;
import omis.snooker.pool3d.Settings.IconRow;
import omis.snooker.pool3d.Settings.Settings;

/**
 * The statistics the boards gather in GameSelection: games won and lost, balls potted and the
 * most potted in one stroke.
 */
public class ScoresActivity extends KBActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This runs before setContentView so that the layout and getString use the stored
		// language.
		Settings.SetLocale(this);
		// Window features have to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		((GlobalState)getApplication()).sendScreenHit("Stats");

		int[] labels = { R.string.stats_won, R.string.stats_lost, R.string.stats_potted, R.string.stats_max_stroke };
		int[] values = { GameSelection.gamesWon, GameSelection.gamesLost, GameSelection.totalBallsPotted, GameSelection.maxBallsPottedInSingleStroke };
		IconRow[] rows = new IconRow[labels.length];
		for(int i = 0; i < rows.length; i++)
			rows[i] = new IconRow(-1, getString(labels[i]), String.valueOf(values[i]));
		((ListView)findViewById(R.id.ListView01)).setAdapter(new GenericRowAdapter(this, rows, null));
		LoadBannerAd();
	}
}
