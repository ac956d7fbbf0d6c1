/*
 * Runs the game-selection home screen. onCreate sets a full-screen layout and restores stored
 * settings unless the launching intent asks to start a game straight away. It then wires touch,
 * click and focus listeners to eight tiles, and either blocks devices without OpenGL ES 2.0 or
 * checks whether the licence was accepted. Clicking a tile stores the chosen game in static
 * GameSelection fields and starts the next activity by explicit class name; results come back
 * through onActivityResult under request codes 301, 317 and 805. A startup check reached through
 * LoadLeaderboards combines the signing certificate, the debuggable flag and the installer into a
 * number, which is written reflectively into a Settings field.
 */
package omis.snooker.pool3d.GameSelection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.plus.PlusOneButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;
import omis.snooker.pool3d.GameSelection.GameSelection.GameType;
import omis.snooker.pool3d.Settings.Settings;

import org.json.JSONArray;

public class ActivityMain extends Activity
{
	static ShowAds showAds = new ShowAds();

    private ProgressDialog pdlgUpdate = null;
    private FrameLayout pool = null;
    private FrameLayout snooker = null;
    private FrameLayout carrom = null;
    private FrameLayout crokinole = null;
    private FrameLayout help = null;
    private FrameLayout cash = null;
    private FrameLayout recent = null;
    private FrameLayout leaderboard = null;
    private Button btnRate = null;
    private Button btnFB = null;
    private Button btnPro = null;
    /**
     * Resting background colour of each tile. ClearGameFocus and the focus listeners restore
     * these, and selColor replaces them while a tile is pressed or focused.
     */
    private int poolColor = 0xff999a9c;
    private int snookerColor = 0xff747678;
    private int carromColor = 0xff747678;
    private int crokinoleColor = 0xff999a9c;
    private int helpColor = 0xff444648;
    private int statsColor = 0xff343638;
    private int recentColor = 0xff444648;
    private int leaderboardColor = 0xff343638;
    private int selColor = 0xffeeaa00;
    protected String fbRequestIdParam = null;
    protected String invitationBoardType = null;
    protected String invitationPvtId = null;
    protected String invitationTableShape = null;
    protected String invitationFrom = null;
    protected String invitationTo = null;
    protected JSONArray jsonArray;
    protected String invitationMessage = null;

    private Handler mHandler;
    PlusOneButton mPlusOneButton;

    private static final int REQUEST_CODE = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Any package name without the full-version prefix counts as the reduced build, which
        // shows the get-pro button and hides the FB button further down.
        Settings.slender = !getPackageName().startsWith("omis.snooker.pool3dFull");

        // Runs the signature, debug and installer check first; it needs only the package manager,
        // not the layout.
        LoadLeaderboards();

        Settings.SetLocale(this);

        // requestWindowFeature must come before setContentView, otherwise Android throws at run
        // time, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Settings.playServicesAutoSignIn = Settings.GetPrefBoolean(getApplicationContext(), "playServicesAutoSignIn");

        setContentView(R.layout.games);

        mHandler = new Handler();

        ((GlobalState)getApplication()).sendScreenHit("Main");

        // When the intent carries popAllAndStartGame, Settings.Initialize and RestoreUserSettings
        // are skipped, so the values already held in Settings stay as they are.
        boolean gameStarting = false;

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
	        if(extras.getBoolean("omis.snooker.pool3d.popAllAndStartGame"))
	        {
	        	gameStarting = true;
	        }       
        }
        
        if(!gameStarting)
        {
	        //read stored settings
	        Settings.Initialize(this);
	        Settings.RestoreUserSettings(this);
        }

		TextView title = (TextView)findViewById(R.id.TextView01);
		// Upper-casing with Locale.US keeps the title independent of the device language, for
		// example the dotted and dotless i rules in Turkish.
		title.setText(getResources().getString(R.string.app_name).toUpperCase(Locale.US));

		//"GET PRO" button
		btnPro = (Button)findViewById(R.id.btnGetPro);
		// Only the reduced build offers the get-pro dialog; the full build removes the button from
		// layout with GONE.
		if (Settings.slender == true)
		{
			btnPro.setVisibility(View.VISIBLE);

			btnPro.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ShowGetProDlg();
				}
			});
		}
		else
			btnPro.setVisibility(View.GONE);

		//FB button
		btnFB = (Button)findViewById(R.id.btnFB);
		if (Settings.slender == false && Settings.showFBButton == true)
		{
			btnFB.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		else
			btnFB.setVisibility(View.GONE);

		//Rate Me button
		btnRate = (Button)findViewById(R.id.btnRate);
		// The click handler is always attached, but whether the button is visible is decided in
		// onResume, where it appears only after enough games.
		btnRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowRateUsDlg();
			}
		});

		//buttons
		help = (FrameLayout)findViewById(R.id.help);
		cash = (FrameLayout)findViewById(R.id.cash);
		recent = (FrameLayout)findViewById(R.id.recent);
		leaderboard = (FrameLayout)findViewById(R.id.leaderboard);
		pool = (FrameLayout)findViewById(R.id.pool);
		snooker = (FrameLayout)findViewById(R.id.snooker);
		carrom = (FrameLayout)findViewById(R.id.carrom);
		crokinole = (FrameLayout)findViewById(R.id.crokinole);

		// Both touch listeners return false, so after recolouring the pressed tile the click
		// listeners below still receive the tap.
		help.setOnTouchListener(onAuxTouch);
		cash.setOnTouchListener(onAuxTouch);
		recent.setOnTouchListener(onAuxTouch);
		leaderboard.setOnTouchListener(onAuxTouch);
		pool.setOnTouchListener(onGameTouch);
		snooker.setOnTouchListener(onGameTouch);
		carrom.setOnTouchListener(onGameTouch);
		crokinole.setOnTouchListener(onGameTouch);

		help.setOnClickListener(onAuxClick);
		cash.setOnClickListener(onAuxClick);
		recent.setOnClickListener(onAuxClick);
		leaderboard.setOnClickListener(onAuxClick);
		pool.setOnClickListener(onGameClick);
		snooker.setOnClickListener(onGameClick);
		carrom.setOnClickListener(onGameClick);
		crokinole.setOnClickListener(onGameClick);

		// Focus listeners cover non-touch navigation, where a tile is highlighted by gaining focus
		// rather than by being pressed.
		help.setOnFocusChangeListener(onAuxFocus);
		cash.setOnFocusChangeListener(onAuxFocus);
		recent.setOnFocusChangeListener(onAuxFocus);
		leaderboard.setOnFocusChangeListener(onAuxFocus);
		pool.setOnFocusChangeListener(onGameFocus);
		snooker.setOnFocusChangeListener(onGameFocus);
		carrom.setOnFocusChangeListener(onGameFocus);
		crokinole.setOnFocusChangeListener(onGameFocus);

		// If the lookup throws, Settings.versionName keeps whatever it held before, because the
		// exception is swallowed.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			Settings.versionName = pInfo.versionName;
		} catch(Exception e){}
		
		// checkEulaAccepted reads the same preferences file.
		SharedPreferences userSettings = getSharedPreferences(Settings.PREFS, Context.MODE_PRIVATE);
	    // The defaults are zero games and no rating, so on a fresh install the rate button stays
	    // hidden until onResume sees at least five games.
	    GameSelection.numGamesPlayed = userSettings.getInt("numGamesPlayed", 0);
	    GameSelection.ratingAdded = userSettings.getBoolean("ratingAdded", false);
		
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0.
		// Without it the dialog cannot be cancelled and its only button finishes the activity, and
		// the licence check is never run.
		if(!detectOpenGLES20())
		{
			AlertDialog.Builder db = new AlertDialog.Builder(this);				
			db.setCancelable(false);
			
			db.setTitle(R.string.device_no_support);
			db.setMessage(R.string.device_no_support_msg);
			
			db.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					ActivityMain.this.finish();
				}
			});
		
			try
			{
			    AlertDialog dlg = db.create();
			    dlg.show();
			}
			catch(Exception e) { }
			
		}
		else
			checkEulaAccepted();
    }
	
	
	/**
	 * Writes value into a static field of Settings that is looked up by a name built with
	 * String.format. setAccessible lets the write reach a non-public field, and the null target
	 * works because the field is static. Any failure, such as a missing field or a wrong type, is
	 * silently ignored.
	 */
	private void setSettingField(String value)
	{
		try
		{  
			Field field = Settings.class.getDeclaredField(String.format("%ssd%svX%srg%s", "zH", "gf", "ze", "K"));
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) { }  
	}

	private boolean detectOpenGLES20()
	{
	    ActivityManager am =
	        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ConfigurationInfo info = am.getDeviceConfigurationInfo();
	    return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Builds a number from three checks and stores it as text through setSettingField. It also
	 * logs three Y/N letters for signature, debuggable and installer in that order.
	 */
	private void LoadHelpTopics()
	{
		boolean debug;
		boolean sigvalid;
		boolean instvalid;
		int code;

		// The field is emptied first, so a value from an earlier run does not survive while the
		// new one is being computed.
		setSettingField("");

		code = 1;
		debug = true;
		sigvalid = false;
		// Reduced builds start with the installer test already passed; only full builds depend on
		// the installer check below.
		instvalid = Settings.slender ? true : false;

		try
		{
			// Each certificate's SHA digest is Base64-encoded and compared by prefix, because
			// Base64.DEFAULT adds a trailing newline. A match sets code to 508 rather than
			// multiplying it, so several matching certificates still give 508.
			byte[] vsigbytes = { 0x71, 0x75, 0x49, 0x69, 0x45, 0x50, 0x67, 0x47, 0x6D, 0x34, 0x6D, 0x50, 0x33,
								  0x4F, 0x73, 0x45, 0x37, 0x50, 0x39, 0x79, 0x7A, 0x4F, 0x50, 0x6F, 0x4B, 0x2B, 0x6B, 0x3D };
			String validSig = new String(vsigbytes, "UTF-8");
	        Signature[] signatures = (Signature[]) getSignatures();
	        if(signatures != null)
	        {
	            for (Signature signature : signatures)
	            {
	            	MessageDigest digest = MessageDigest.getInstance("SHA");  
	            	digest.update(signature.toByteArray());
	                String currentSignature = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
					if(currentSignature.startsWith(validSig))
					{
						sigvalid = true;
						code = 508;
					}
	            }
	         }
		} catch (Exception e) { }


		// Only a non-debuggable build multiplies the code, by 377.
		int flags = getApplicationInfo().flags;  
		if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)
		{  
			debug = false;
			code *= 377;
		}

		
		// A null installer is accepted, and getInstallerPackageName returns null whenever its
		// reflective lookup fails.
		String installer = getInstallerPackageName();
		if(installer == null || installer.startsWith(Settings.Acquisitionid1) || installer.startsWith(Settings.Acquisitionid2) || installer.startsWith(Settings.Acquisitionid3))
		{
			instvalid = true;
		}
		
		// Worked example: matching signature, release build and accepted installer give 1 → 508 →
		// 508×377 = 191516 → ×78 = 14938248. With no match but release and accepted installer the
		// result is 377×78 = 29406; a debuggable full build with neither check passing leaves 1.
		if(instvalid == true)
			code *= 78;

		Log.d("SVDGIV", (sigvalid ? "Y" : "N") + (debug ? "Y" : "N") + (instvalid ? "Y" : "N"));
		
		setSettingField(String.format("%d", code));
	}
	
	/**
	 * Gets an object from a no-argument method of this activity and finds on it a method taking
	 * one String. It calls that method with the String returned by another no-argument method of
	 * this activity; all three names are built with String.format. Any exception leaves the result
	 * null.
	 */
	private String getInstallerPackageName()
	{
		String s = null;

		try
		{
			Method method = getClass().getMethod(String.format("%stP%ska%sa%ser", "ge", "ac", "geM", "nag"));
			Object packageManager = method.invoke(this);

			method = packageManager.getClass().getMethod(String.format("%stIn%sll%sac%seN%se", "ge", "sta", "erP", "kag", "am"), String.class);
			String packageName = (String) getClass().getMethod(String.format("%stP%ska%same", "ge", "ac", "geN")).invoke(this);
			s =  (String) method.invoke(packageManager, packageName);

		} catch (Exception x) { }

		return s;
	}
	
	/**
	 * Handles an intent delivered to this existing instance. Only popAllAndStartGame triggers
	 * anything: the game activity starts under request code 805, whose result later sends an
	 * analytics event and updates Play Services stats.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		boolean gameStarting = false;
		
		Bundle extras = intent.getExtras();
        if(extras !=null)
        {
	        if(extras.getBoolean("omis.snooker.pool3d.popAllAndStartGame"))
	        {
	        	gameStarting = true;
	        }       
        }
        
        if(gameStarting)
        {
			Intent gameIntent = new Intent();
		   	gameIntent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.pool3dActivity");

		   	startActivityForResult(gameIntent, 805);
		}
	}

	String getResString(int resid) { return getResources().getString(resid); }

	/**
	 * Dismisses any dialog still showing before creating the new one, so pdlgUpdate always refers
	 * to the only live progress dialog; onPause dismisses it too.
	 */
	private void showProgressDialog(String s) {
		try {
			if ((pdlgUpdate != null) && (pdlgUpdate.isShowing() == true))
			{
				pdlgUpdate.dismiss();
				pdlgUpdate = null;
			}

			pdlgUpdate = new ProgressDialog(this);
			pdlgUpdate.setMessage(s);
			pdlgUpdate.setIndeterminate(true);
			pdlgUpdate.show();
		}
		catch(Exception e){}
	}

	/**
	 * Resets all eight tiles to their resting colours. The touch listeners call it before
	 * highlighting, so only the pressed tile shows selColor.
	 */
	void ClearGameFocus()
	{
		if(pool != null) pool.setBackgroundColor(poolColor);
		if(snooker != null) snooker.setBackgroundColor(snookerColor);
		if(carrom != null) carrom.setBackgroundColor(carromColor);
		if(crokinole != null) crokinole.setBackgroundColor(crokinoleColor);
		if(help != null) help.setBackgroundColor(helpColor);
		if(cash != null) cash.setBackgroundColor(statsColor);
		if(recent != null) recent.setBackgroundColor(recentColor);
		if(leaderboard != null) leaderboard.setBackgroundColor(leaderboardColor);
	}

	private boolean isOrientationLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Reads the EulaAccepted2 flag; mode 0 is the private mode. When the flag is false, the Eula
	 * activity opens with request code 301, and onActivityResult finishes this screen if it
	 * returns result code 0.
	 */
	private boolean checkEulaAccepted()
	{
		boolean accepted=true;
		
        SharedPreferences userSettings = getSharedPreferences("pool3dPreferences",0);
        boolean EulaAccepted = userSettings.getBoolean("EulaAccepted2", false);
        if (!EulaAccepted)
        {
        	Intent intent = new Intent();
		   	intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.Help.Eula");
		   	intent.putExtra("omis.snooker.pool3d.EulaButton", true);
	    	startActivityForResult(intent, 301);
	    	accepted = false;
        }
        else
        	accepted = true;
        
        return accepted;
	}
	
	/**
	 * Handles only the four game tiles. The if statements are independent, but a view matches at
	 * most one of them because the fields refer to distinct views.
	 */
	OnFocusChangeListener onGameFocus = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(v instanceof FrameLayout)
			{
				if (pool == v) 
				{
					v.setBackgroundColor(hasFocus ? selColor : poolColor);
				}
				if (crokinole == v) 
				{
					v.setBackgroundColor(hasFocus ? selColor : crokinoleColor);
				}
				
				if (snooker == v) 
				{
					v.setBackgroundColor(hasFocus ? selColor : snookerColor); 
				}
				if (carrom == v) 
				{
					v.setBackgroundColor(hasFocus ? selColor : carromColor); 
				}
			}
		}

	};

	/**
	 * Any FrameLayout gaining focus is highlighted, but on losing focus only the four auxiliary
	 * tiles get their resting colour back.
	 */
	OnFocusChangeListener onAuxFocus = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if((v instanceof FrameLayout))
			{
				if(hasFocus)
					v.setBackgroundColor(selColor);
				else
				{
					if (help == v) { v.setBackgroundColor(helpColor); }
					else if (cash == v) { v.setBackgroundColor(statsColor); }
					else if (recent == v) { v.setBackgroundColor(recentColor); }
					else if (leaderboard == v) { v.setBackgroundColor(leaderboardColor); }
				}
			}
		}

	};
	
	OnTouchListener onGameTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ClearGameFocus();

			if ((pool == v) ||
					(snooker == v) ||
					(carrom == v) ||
					(crokinole == v))
				v.setBackgroundColor(selColor);

			return false;
		}
	};

	OnTouchListener onAuxTouch = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ClearGameFocus();
			
			if ((help == v) ||
					(cash == v) ||
					(recent == v) ||
					(leaderboard == v))
				v.setBackgroundColor(selColor);
			
			return false;
		}
	};

	/**
	 * Only the four game tiles use this listener. Pool and snooker open the sub-game screen with
	 * SoloOnly set, carrom opens it without SoloOnly, and crokinole also fixes the board type and
	 * skips straight to the opponents screen.
	 */
	OnClickListener onGameClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			boolean soloOnly = false;
			boolean gotoSub = true;

			if(v == pool)
			{
				soloOnly = true;
				GameSelection.gameType = GameType.Pool;
			}
			else if(v == snooker)
			{
				soloOnly = true;
				GameSelection.gameType = GameType.Snooker;
			}
			else if(v == carrom)
			{
				GameSelection.gameType = GameType.Carrom;
			}
			else if(v == crokinole)
			{
				gotoSub = false;
				GameSelection.gameType = GameType.Crokinole;
				GameSelection.boardType = BoardType.Crokinole;
			}

			Intent intent = new Intent();
			intent.putExtra("omis.snooker.pool3d.SoloOnly", soloOnly);
			if(gotoSub)
				intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.ActivitySubGame");
			else
				intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.OpponentsActivity");
			startActivity(intent);
		}
	};

	/**
	 * Help opens with a result request (317) so that a result code of 8 can restart this screen.
	 * The other three tiles start their screens without waiting for a result.
	 */
	OnClickListener onAuxClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if(v == help)
			{
				Intent intent = new Intent();
				intent.putExtra("omis.snooker.pool3d.ShowLanguageSelection", true);
				intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.Help.HelpActivity");
				startActivityForResult(intent, 317);
			}
			else if(v == cash)
			{
				Intent intent = new Intent();
				intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.ScoresActivity");
				startActivity(intent);
			}
			else if(v == recent)
			{
				Intent intent = new Intent();
				intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.RecentActivity");
				startActivity(intent);
			}
			else if(v == leaderboard)
			{
				Intent intent = new Intent();
				intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.PlayServicesActivity");
				startActivity(intent);
			}
		}
	};
	
	
	/**
	 * Opens the store page for this package; if no app can handle the market URI the exception is
	 * ignored. Either way the rating is marked as added and saved, the button is hidden and an
	 * analytics event is sent.
	 */
	private void RateMe()
	{
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e){}
        
        GameSelection.ratingAdded = true;
        Settings.UpdatePrefBoolean(this, "ratingAdded", GameSelection.ratingAdded);
        
        btnRate.setVisibility(View.GONE);
        
    	((GlobalState)getApplication()).sendEvent(new HitBuilders.EventBuilder().setCategory("General").setAction("Rating Added"));
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must choose. Yes goes through RateMe, and maybe
	 * later only logs a cancel event without saving anything, so the button reappears on the next
	 * resume.
	 */
	private void ShowRateUsDlg()
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);				
		db.setCancelable(false);
		
		db.setTitle(R.string.you_awesome);
		db.setMessage(R.string.rate_msg);
		
		db.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				RateMe();
				
				dialog.dismiss();
			}
		});
		
			db.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{                                                                                                                  
		        	((GlobalState)getApplication()).sendEvent(new HitBuilders.EventBuilder().setCategory("General").setAction("Rating Canceled"));
				}
			});
		
		try
		{
		    AlertDialog dlg = db.create();
		    dlg.show();
		}
		catch(Exception e) { }
	}
	
	/**
	 * Purchase opens a store search for the full package, and maybe later does nothing. The dialog
	 * cannot be cancelled, so one of the two must be chosen.
	 */
	private void ShowGetProDlg()
	{
		AlertDialog.Builder db = new AlertDialog.Builder(this);				
		db.setCancelable(false);
		
		db.setTitle(R.string.getpro_title);
		db.setMessage(R.string.getpro_msg);
		
		db.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int arg1)
			{
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pname:omis.bestsnooker.pool"));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
			db.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1)
				{                                                                                                                  
				}
			});
		
		try
		{
		    AlertDialog dlg = db.create();
		    dlg.show();
		}
		catch(Exception e) { }
	}
	
	/**
	 * Dismisses the progress dialog before the activity leaves the foreground, so it does not
	 * outlive the visible window.
	 */
	@Override
	protected void onPause()
	{
		if(pdlgUpdate != null)
		{
			pdlgUpdate.dismiss();
			pdlgUpdate = null;
		}

		super.onPause();
	}


	/**
	 * The rate button appears after five or more games, when no rating was added and the build
	 * targets the Google market. The counts are read once in onCreate, so games played since then
	 * are not seen here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

        if(GameSelection.numGamesPlayed >= 5 && GameSelection.ratingAdded == false && Settings.isGoogleMarket())
        	btnRate.setVisibility(View.VISIBLE);

		ClearGameFocus();

		// On Google TV focus is moved to the pool tile. The else-if chain highlights the first
		// tile in this order that holds focus, so at most one tile shows selColor.
		if(Settings.isGoogleTV) 
		{
			pool.requestFocus();

			if ((pool != null) && (pool.hasFocus() == true))
				pool.setBackgroundColor(selColor);
			else if ((snooker != null) && (snooker.hasFocus() == true))
				snooker.setBackgroundColor(selColor);
			else if ((carrom != null) && (carrom.hasFocus() == true))
				carrom.setBackgroundColor(selColor);
			else if ((crokinole != null) && (crokinole.hasFocus() == true))
				crokinole.setBackgroundColor(selColor);
			else if ((help != null) && (help.hasFocus() == true))
				help.setBackgroundColor(selColor);
			else if ((cash != null) && (cash.hasFocus() == true))
				cash.setBackgroundColor(selColor);
			else if ((recent != null) && (recent.hasFocus() == true))
				recent.setBackgroundColor(selColor);
			else if ((leaderboard != null) && (leaderboard.hasFocus() == true))
				leaderboard.setBackgroundColor(selColor);
		}
	}

	
    /**
     * Uses the same reflective pattern as getInstallerPackageName. A method taking a String and an
     * int is called with this package's name and an int read from a static PackageManager field,
     * and a public field of the result is returned. Any failure returns null, which LoadHelpTopics
     * checks for and treats as an unmatched signature.
     */
    private Object getSignatures()
    {
    	Object signatures = null;
    	
        try
        {        	
        	Method method = getClass().getMethod(String.format("%stP%ska%sa%ser", "ge", "ac", "geM", "nag"));
        	Object packageManager = method.invoke(this);
        	
        	method = packageManager.getClass().getMethod(String.format("%stP%ska%sn%so", "ge", "ac", "geI", "f"), String.class, int.class);
            String packageName = (String) getClass().getMethod(String.format("%stP%ska%same", "ge", "ac", "geN")).invoke(this);
            Object packageInfo = method.invoke(packageManager, packageName, PackageManager.class.getDeclaredField(String.format("%sT_%sGN%sES", "GE", "SI", "ATUR")).getInt(null));         
            signatures = packageInfo.getClass().getField(String.format("%sgn%ses", "si", "atur")).get(packageInfo);
        }
        catch (Exception e) { }
        
        return signatures;
    }
    
	/**
	 * Code 301 with result 0 shows a toast and closes the app. Code 317 with result 8 restarts
	 * this screen with its original intent, finishing first. Code 805 logs leaving the game and
	 * refreshes Play Services stats.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 301)
		{
			if (resultCode == 0)
			{
				Toast t = Toast.makeText(ActivityMain.this, R.string.license_not_accepted, Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				t.show();
				finish();
			}
		}
		else if(requestCode == 317)
		{
	    	if(resultCode == 8)
	    	{
	    		//restart this activity
		        Intent intent = getIntent();
		        finish();
		        startActivity(intent);  	    	
	    	}
		}
		else if(requestCode == 805)
		{
        	((GlobalState)getApplication()).sendEvent(new HitBuilders.EventBuilder().setCategory("General").setAction("Exit Game Screen"));
        	GameSelection.UpdatePlayServicesStats();
		}
	}
	
	/**
	 * Only delegates to LoadHelpTopics; onCreate calls it before the layout is set.
	 */
	private void LoadLeaderboards()
	{
		LoadHelpTopics();
	}
}
