/*
 * Holds app-wide settings in static fields, with defaults set at class load. RestoreUserSettings
 * overwrites the aiming-line settings from the preferences file, and the Update helpers write
 * single keys back. SetLocale and Initialize set up language and device type for a context, and
 * RotateAmbLight changes the light arrays in place.
 */
package omis.snooker.pool3d.Settings;

import java.util.Locale;

import omis.snooker.pool3d.GameSelection.GameSelection;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The app's settings: static fields read by the screens and the game code, and the helpers that
 * keep them in the preferences file "pool3dPreferences".
 */
public class Settings
{
	public static final String PREFS = "pool3dPreferences";

	// Aiming lines; the value is the row of the list in TrajActivity and the stored ShowTrajectory.
	public enum CollisionVector
	{
		CueShort(0), CueLong(1), ObjShort(2), ObjLong(3), CueObjShort(4), None(5);

		private final int vec;
		CollisionVector(int vec) { this.vec = vec; }
		public int getVec() { return vec; }

		/**
		 * Maps a stored number back to its enum constant. For example, 3 gives ObjLong, and any
		 * value that matches no constant, such as 9, gives ObjShort.
		 */
		public static CollisionVector fromVec(int v)
		{
			for(CollisionVector c : values())
				if(c.vec == v) return c;
			return ObjShort;
		}
	}

	public enum BallTexture { Default, Fancy3, Fancy4, Fancy5, Fancy6, Fancy7, Fancy8, Fancy9, Fancy10, Fancy11, Fancy12, Fancy13 }

	public enum CueTexture { Cue01, Cue02, Cue03, Cue04, Cue05, Cue06, Cue07, Cue08, Cue09, Cue10, Cue11, Cue12, Cue13, Cue14, Cue15 }

	public enum GamePieceRenderQuality { Low, Medium, High }

	public enum UIControlsSize { Small, Normal, Large, ExtraLarge }

	// Autoplayer skill: the aiming error factor, 0 = no error.
	public enum APSkill
	{
		AP_FLAWLESS(0f), AP_EXPERT(0.25f), AP_GOOD(0.5f), AP_AVERAGE(0.75f), AP_BEGINNER(1f);

		private final float skill;
		APSkill(float skill) { this.skill = skill; }
		public float getSkillF() { return skill; }
	}

	public enum Scenery { Office, Outdoor, Club }

	public enum ScorePanelMode { Classic, Compact }

	public enum ShootOptions { ShootButton, Swipe }

	public static boolean slender = true;
	public static boolean showFBButton = false;
	public static boolean playServicesAutoSignIn = false;
	public static String versionName = "";
	// Installer package prefixes accepted as the app's install source.
	public static String Acquisitionid1 = "com.android.vending";
	public static String Acquisitionid2 = "com.google.android.feedback";
	public static String Acquisitionid3 = "com.google.market";
	public static boolean isGoogleTV = false;
	public static boolean aimlineMatch = false;

	public static CollisionVector eCollisionVector = CollisionVector.ObjShort;
	/**
	 * This starts equal to eCollisionVector, and RestoreUserSettings sets it equal again.
	 */
	public static CollisionVector eCurrentCollisionVector = CollisionVector.ObjShort;

	public static float touchSensitivity = 1.0f;
	public static boolean enableSounds = true;
	public static boolean resumeLastSession = true;
	public static UIControlsSize eUIControlsSize = UIControlsSize.Normal;
	public static float fieldOfView = 15;
	public static boolean showScenery = true;
	public static boolean useGlFinish = false;
	public static boolean enableCueMultiTouch = true;
	public static float sceneryRotn = 0;
	public static boolean trainingCueBall = false;
	public static GamePieceRenderQuality eGamePieceRenderQuality = GamePieceRenderQuality.High;
	public static int poolTableColor = 0x1E6E32;
	public static int poolTableBorder = 0;
	public static boolean hidePrompts = false;
	public static float restitution = 0.95f;
	public static float poolCushRest = 0.8f;
	public static float poolCushComprFactor = 0.1f;
	public static BallTexture ePoolBallTexture = BallTexture.Default;
	public static CueTexture eCueTexture = CueTexture.Cue01;
	public static boolean useVBOs = true;
	// Scene light: a direction (w = 0) and the axes of the light box reflected by the balls.
	public static float[] lightPosDefault = { 0.3f, 1.0f, 0.4f, 0.0f };
	public static float[] lightBoxXAxis = { 1.0f, 0.0f, 0.0f };
	public static float[] lightBoxYAxis = { 0.0f, 0.0f, 1.0f };
	public static ScorePanelMode eScorePanelMode = ScorePanelMode.Classic;
	public static ShootOptions eShootOption = ShootOptions.Swipe;
	public static boolean elasticShots = false;
	public static boolean resetFreeViewCamera = false;
	public static boolean tableSpots = true;
	public static APSkill eAPSkillLevel = APSkill.AP_GOOD;
	public static boolean showShadows = true;
	public static Scenery eScenery = Scenery.Office;

	private static SharedPreferences prefs(Context c)
	{
		// Mode 0 is Context.MODE_PRIVATE, and every helper here reads and writes this one file.
		return c.getSharedPreferences(PREFS, 0);
	}

	// Applies the language stored under "language" (a language code); nothing stored: no change.
	public static void SetLocale(Context c)
	{
		// A missing key also gives the empty string, so both cases leave the locale alone.
		String lang = prefs(c).getString("language", "");
		if(lang.length() == 0)
			return;
		Locale locale = new Locale(lang);
		// This also changes the process default locale, which String.format and Locale-dependent
		// formatting use.
		Locale.setDefault(locale);
		Resources res = c.getResources();
		// The current configuration is copied and changed, and then updateConfiguration applies it
		// to this context's resources.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void Initialize(Context c)
	{
		PackageManager pm = c.getPackageManager();
		// FEATURE_LEANBACK is reported by devices that provide the TV interface.
		isGoogleTV = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
	}

	public static void RestoreUserSettings(Context c)
	{
		SharedPreferences p = prefs(c);
		// The current values serve as fallbacks, so a missing key keeps the value the field
		// already had.
		eCollisionVector = CollisionVector.fromVec(p.getInt("ShowTrajectory", eCollisionVector.getVec()));
		eCurrentCollisionVector = eCollisionVector;
		aimlineMatch = p.getBoolean("aimlineMatch", aimlineMatch);
		// The statistics are loaded here with the same context, and ScoresActivity later reads
		// them from GameSelection.
		GameSelection.LoadStats(c);
	}

	public static boolean GetPrefBoolean(Context c, String key)
	{
		// A key that was never stored reads as false.
		return prefs(c).getBoolean(key, false);
	}

	public static void UpdatePrefBoolean(Context c, String key, boolean v)
	{
		// Each call opens its own editor, and commit() writes to the file before returning.
		prefs(c).edit().putBoolean(key, v).commit();
	}

	public static void UpdatePrefInt(Context c, String key, int v)
	{
		prefs(c).edit().putInt(key, v).commit();
	}

	// This build is the one sold through Google Play.
	public static boolean isGoogleMarket()
	{
		return true;
	}

	// Turns the scene light and its light box by 45 degrees about the vertical axis.
	public static void RotateAmbLight()
	{
		// Both values are cos 45° = sin 45° ≈ 0.7071.
		float c = (float)Math.cos(Math.PI / 4), s = (float)Math.sin(Math.PI / 4);
		for(float[] v : new float[][] { lightPosDefault, lightBoxXAxis, lightBoxYAxis })
		{
			float x = v[0], z = v[2];
			v[0] = c * x + s * z;
			// This turns the vector about y, leaving y and w untouched. For example, lightBoxXAxis
			// (1, 0, 0) becomes (0.7071, 0, -0.7071). The arrays are changed in place, so every
			// reader sees the new values, and eight calls come back to the start.
			v[2] = -s * x + c * z;
		}
	}
}
