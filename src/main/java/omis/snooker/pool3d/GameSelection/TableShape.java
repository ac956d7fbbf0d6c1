/*
 * Lets the player pick a pool table shape from a five-row list, then moves on in the game setup
 * flow. onCreate resets the shared GameSelection.tableShape to Regular, reads the setup flags from
 * the launching intent and builds the rows. The click listener then overwrites tableShape by row
 * position and calls OpenNextScreen. When NoOpponent was passed, that method returns to
 * ActivityMain to start the game at once; otherwise it opens OpponentsActivity and passes SoloOnly
 * along. The chosen shape reaches later screens only through the static field, not through intent
 * extras.
 */
package omis.snooker.pool3d.GameSelection;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.GenericRowAdapter;
import omis.snooker.pool3d.Settings.IconRow;
import omis.snooker.pool3d.Settings.Settings;

public class TableShape extends KBActivity 
{

    protected OnItemClickListener listItemClick		= new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			 	// The mapping goes by position alone, so both lists built in createRows must keep
			 	// the same order. Rows 0 to 4 give Regular, Regular8, Regular9, Round and
			 	// Hexagonal, whichever list is shown.
			 	switch(pos)
			 	{
				 	case 0: GameSelection.tableShape = GameSelection.PoolTableShapes.Regular; break;
				 	case 1: GameSelection.tableShape = GameSelection.PoolTableShapes.Regular8; break;
				 	case 2: GameSelection.tableShape = GameSelection.PoolTableShapes.Regular9; break;
				 	case 3: GameSelection.tableShape = GameSelection.PoolTableShapes.Round; break;
				 	case 4: GameSelection.tableShape = GameSelection.PoolTableShapes.Hexagonal; break;
				 	default : break;
			 	}
			 	
			 	TableShape.this.OpenNextScreen();
  
		}
	};
	
	IconRow []icons = null;
	
	boolean soloOnly = false;
	boolean noOpponent = false;
	String tsOption = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	Settings.SetLocale(this); 
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        
        ((GlobalState)getApplication()).sendScreenHit("Select Table Shape");

        // Each time the screen opens, the shared field goes back to Regular before any row is
        // tapped.
        GameSelection.tableShape = GameSelection.PoolTableShapes.Regular;

	    Bundle extras = getIntent().getExtras();
	    if(extras != null) {
		    soloOnly = extras.getBoolean("omis.snooker.pool3d.SoloOnly");
		    noOpponent = extras.getBoolean("omis.snooker.pool3d.NoOpponent");
		    tsOption = extras.getString("omis.snooker.pool3d.TableShapeOption");
	    }

		icons = createRows();
	    ListView listView = (ListView) findViewById(R.id.ListView01);
	    listView.setAdapter( new GenericRowAdapter(this, icons, null) ); 
	    listView.setOnItemClickListener(listItemClick);
	    LoadBannerAd();
    }

	void OpenNextScreen() { 
		if(noOpponent) {
			Intent intent = new Intent();
			// CLEAR_TOP with SINGLE_TOP brings back the existing ActivityMain and closes every
			// screen stacked above it. That instance receives this intent instead of a new one
			// being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.ActivityMain");
			intent.putExtra("omis.snooker.pool3d.popAllAndStartGame", true);
			startActivity(intent);
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("omis.snooker.pool3d.SoloOnly", soloOnly);
			intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.OpponentsActivity");
			startActivity(intent); 
		}
	}

	IconRow[] createRows() {
		IconRow[] icons = null;
        Resources res = getResources();
		// tsOption comes from the TableShapeOption extra and is dereferenced here, so that extra
		// must be present. Any value other than Snooker, in any letter case, gives the second
		// list.
		if(tsOption.equalsIgnoreCase("Snooker")) {
        	icons = new IconRow[] 
        			{
        					new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect)),
        					new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect7)),
        					new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect9)),
        					new IconRow(R.drawable.poolrnd, res.getString(R.string.poolRnd)),
         					new IconRow(R.drawable.poolhex, res.getString(R.string.poolHex)),
        			};
		}
		else {
        	icons = new IconRow[] 
        			{
        					new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect7)),
        					new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect8)),
        					new IconRow(R.drawable.poolrect, res.getString(R.string.poolRect9)),
        					new IconRow(R.drawable.poolrnd, res.getString(R.string.poolRnd)),
         					new IconRow(R.drawable.poolhex, res.getString(R.string.poolHex)),
        			};
		}
		
		return icons;
	}
}
