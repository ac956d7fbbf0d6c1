/*
 * Shows a full-screen list of help rows. The first five rows are game families with icons, and
 * each opens a dialog with its how-to-play text. The rows after them start the About, EULA,
 * chat-terms and aiming-line screens by explicit class name, or open the language picker. The
 * boolean intent extra ShowLanguageSelection decides whether that last language row exists at all.
 * Picking a language stores its code in the shared preferences and ends the activity with result
 * 8, and the caller acts on that result.
 */
package omis.snooker.pool3d.Help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.GameSelection.KBActivity;
import omis.snooker.pool3d.Settings.GenericRowAdapter;
import omis.snooker.pool3d.Settings.IconRow;
import omis.snooker.pool3d.Settings.Settings;

/**
 * Help: how to play each game family, About, the EULA, the chat terms, the aiming lines and, when
 * opened with ShowLanguageSelection, the language. A new language returns result 8.
 */
public class HelpActivity extends KBActivity
{
	// Rows 0-4 show a how-to-play text; the rows after them open the other entries.
	static final int[] FAMILIES = { R.string.tile_pool, R.string.tile_snooker, R.string.carom_billiards, R.string.tile_carrom, R.string.tile_crokinole };
	/**
	 * Parallel to FAMILIES: entry i of ICONS and of HOWTO belongs to family i, so the three arrays
	 * must keep the same length and order.
	 */
	static final int[] ICONS = { R.drawable.pool8, R.drawable.snooker, R.drawable.caromblrd, R.drawable.scrm, R.drawable.crok };
	static final int[] HOWTO = { R.string.howto_pool, R.string.howto_snooker, R.string.howto_carom, R.string.howto_carrom, R.string.howto_crokinole };
	/**
	 * Order matters here. The click handler maps row FAMILIES.length + j to entry j, and
	 * help_language must stay last so that dropping one row removes only it.
	 */
	static final int[] ENTRIES = { R.string.help_about, R.string.help_eula, R.string.help_chat, R.string.help_aim, R.string.help_language };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Called before setContentView and before every getString below.
		Settings.SetLocale(this);
		// Window features must be requested before setContentView adds the content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		((GlobalState)getApplication()).sendScreenHit("Help");

		boolean language = getIntent().getBooleanExtra("omis.snooker.pool3d.ShowLanguageSelection", false);
		// Five family rows plus five entry rows, less one when the language row is hidden: 10 rows
		// or 9.
		IconRow[] rows = new IconRow[FAMILIES.length + ENTRIES.length - (language ? 0 : 1)];
		for(int i = 0; i < FAMILIES.length; i++)
			rows[i] = new IconRow(ICONS[i], getString(FAMILIES[i]));
		// The bound is rows.length rather than ENTRIES.length, so with 9 rows j stops at 3 and
		// help_language is left out.
		for(int j = 0; FAMILIES.length + j < rows.length; j++)
			rows[FAMILIES.length + j] = new IconRow(-1, getString(ENTRIES[j]), j == 3 ? getString(R.string.help_aim_desc) : null);

		ListView lv = (ListView)findViewById(R.id.ListView01);
		lv.setAdapter(new GenericRowAdapter(this, rows, null));
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// A family row shows its how-to text in a dialog and starts no activity.
				if(pos < FAMILIES.length)
				{
					new AlertDialog.Builder(HelpActivity.this).setTitle(FAMILIES[pos]).setMessage(HOWTO[pos])
						.setPositiveButton(R.string.ok, null).show();
					return;
				}
				Intent intent = new Intent();
				// pos - 5 is the entry index: 0 About, 1 EULA, 2 chat terms, 3 aiming lines, 4
				// language.
				switch(pos - FAMILIES.length)
				{
				case 0: intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.Help.About"); break;
				case 1:
					intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.Help.Eula");
					intent.putExtra("omis.snooker.pool3d.EulaButton", false);
					break;
				case 2:
					intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.Help.ChatTerms");
					intent.putExtra("omis.snooker.pool3d.ChatButtons", false);
					break;
				case 3:
					// TrajActivity stores the choice and always goes on. With SoloOnly it goes to
					// the opponent screen offering only practice, so Back still returns here.
					intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.TrajActivity");
					intent.putExtra("omis.snooker.pool3d.SoloOnly", true);
					break;
				// Only index 4 reaches default, because no other row lies past entry 3. It shows a
				// dialog instead of starting an activity.
				default: ChooseLanguage(); return;
				}
				startActivity(intent);
			}
		});
		LoadBannerAd();
	}

	// Stores the chosen language where Settings.SetLocale reads it; result 8 restarts the menu.
	void ChooseLanguage()
	{
		// languageCodes and languageNames must list the same languages in the same order, because
		// the index tapped in the names picks the code.
		final String[] codes = getResources().getStringArray(R.array.languageCodes);
		new AlertDialog.Builder(this).setTitle(R.string.help_language).setItems(R.array.languageNames, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// commit() writes synchronously, so the code is stored before finish() returns
				// result 8 to the caller.
				getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE).edit().putString("language", codes[which]).commit();
				setResult(8);
				finish();
			}
		}).show();
	}
}
