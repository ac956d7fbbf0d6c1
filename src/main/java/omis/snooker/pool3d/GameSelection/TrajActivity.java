/*
 * Lets the player choose which aiming or collision lines are drawn, marks the current choice with
 * a radio icon, then continues the game setup. createRows builds one row per entry of the
 * collVector string array and marks the row whose index equals the stored vector's getVec value. A
 * tap stores the chosen CollisionVector in the static Settings fields. OpenNextScreen then saves
 * it as the ShowTrajectory preference and goes either straight to the game or to the opponents
 * screen, as TableShape does.
 */
package omis.snooker.pool3d.GameSelection;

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
import omis.snooker.pool3d.Settings.GenericRowAdapter;
import omis.snooker.pool3d.Settings.IconRow;
import omis.snooker.pool3d.Settings.Settings;

public class TrajActivity extends KBActivity 
{

    protected OnItemClickListener listItemClick		= new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			 	// Positions 0, 1, 3, 4 and 5 have their own cases. Position 2 and any other index
			 	// fall to the default, so a tap on row 2 sets ObjShort.
			 	switch(pos)
			 	{
			 	case 0: Settings.eCollisionVector = Settings.CollisionVector.CueShort; break;
			 	case 1: Settings.eCollisionVector = Settings.CollisionVector.CueLong; break;
			 	case 3: Settings.eCollisionVector = Settings.CollisionVector.ObjLong; break;
			 	case 4: Settings.eCollisionVector = Settings.CollisionVector.CueObjShort; break;
			 	case 5: Settings.eCollisionVector = Settings.CollisionVector.None; break;
			 	default : Settings.eCollisionVector = Settings.CollisionVector.ObjShort; break;
			 	}
			 	// The game started next draws the choice just made.
			 	Settings.eCurrentCollisionVector = Settings.eCollisionVector;
			 	
				TrajActivity.this.OpenNextScreen();

		}
	};
	IconRow []icons = null;
	
	boolean soloOnly = false;
	boolean noOpponent = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	Settings.SetLocale(this); 

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main);
        // createRows reads only the current Settings value, not the extras, so running it before
        // the extras are read does not change the rows.
        createRows();    
        
        ((GlobalState)getApplication()).sendScreenHit("Select Aiming Lines");

	    Bundle extras = getIntent().getExtras();
	    if(extras != null) {
		    soloOnly = extras.getBoolean("omis.snooker.pool3d.SoloOnly");
		    noOpponent = extras.getBoolean("omis.snooker.pool3d.NoOpponent");
	    }

	    ListView listView = (ListView) findViewById(R.id.ListView01);
	    listView.setAdapter( new GenericRowAdapter(this, icons, null) ); 
	    listView.setOnItemClickListener(listItemClick);
	    LoadBannerAd();
    }
    
	
	void OpenNextScreen() { 
	    // The stored int is the same getVec value that createRows compares row indices against
	    // when it marks the selected row.
	    Settings.UpdatePrefInt(this, "ShowTrajectory", Settings.eCollisionVector.getVec());

		if(noOpponent) {
			Intent intent = new Intent();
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


	void createRows() {
		String[] list = getResources().getStringArray(R.array.collVector);
		String[] listDesc = getResources().getStringArray(R.array.collVectorDesc);
		
		int len = list.length;
        icons = new IconRow[ len ];
        
        // collVectorDesc is indexed by the same i, so it needs at least as many entries as
        // collVector. Every row but the selected one gets -1 in place of an icon.
        for(int i = 0; i < len  ; ++i)
        {
        	boolean selected = (i ==  Settings.eCollisionVector.getVec());
      	    icons[i] = new IconRow( (selected ? R.drawable.radio : -1), list[i], listDesc[i]);
        }     
        
	}
}
