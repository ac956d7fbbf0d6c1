/*
 * Hosts the game on the UI thread. Touches, menu choices and life-cycle events reach the GL thread
 * through the renderer's command queue or glView.queueEvent, while keys and the trackball go to
 * the renderer on the UI thread. The renderer outlives a screen rebuilt for a configuration change
 * and is rebound to the new Activity, and CleanUp is posted only when the screen finishes. The
 * cloth-colour and chat dialogs are built on demand from handler messages or menu items and
 * dismissed when the screen is destroyed.
 */
package omis.snooker.pool3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.GameSelection.GameSelection.BoardType;
import omis.snooker.pool3d.Settings.Settings;

/**
 * The game screen: a GLSurfaceView (OpenGL ES 2.0) that pool3dRenderer draws. Touches become the
 * renderer's HandleTouchEvent command (run on the GL thread); keys and the trackball go to the
 * renderer directly, Back first to the board. The options menu posts the renderer commands the HUD
 * and the keys do not. The boards talk back through GameBoard.alertHandler (handled here on the UI
 * thread). ActivityMain opens this screen for result 805.
 */
public class pool3dActivity extends Activity
{
	// Messages of GameBoard.alertHandler
	static final int MSG_SHOW_TABLE_COLOR_PICKER = 31, MSG_HIDE_TABLE_COLOR_PICKER = 32;

	// Options menu items; the new-game items follow as MENU_NEW_GAME + 1 + index into NEW_GAMES.
	static final int MENU_RESUME = 1, MENU_BIRDS_EYE = 2, MENU_RESTART = 3, MENU_UNDO = 4, MENU_REDO = 5,
			MENU_REPLAY = 6, MENU_TABLE_COLORS = 7, MENU_BORDERS = 8, MENU_SCENERY = 9, MENU_BALL_SET = 10,
			MENU_CUE = 11, MENU_SOUND = 12, MENU_SLOW_MOTION = 13, MENU_PAN_MODE = 14, MENU_CONCEDE = 15,
			MENU_CHAT = 16, MENU_AIMING_LINES = 17, MENU_NEW_GAME = 100;

	// The variants a running game can switch to, by game family (drills are started from the menu only)
	static final Object[][] NEW_GAMES = {
		{ GameSelection.GameType.Pool, BoardType.Pool8Ball, UserCommandType.NewGamePool8, R.string.pool8 },
		{ GameSelection.GameType.Pool, BoardType.Pool9Ball, UserCommandType.NewGamePool9, R.string.pool9 },
		{ GameSelection.GameType.Pool, BoardType.Pool8BallUK, UserCommandType.NewGamePool8UK, R.string.pool8uk },
		{ GameSelection.GameType.Pool, BoardType.Pool10Ball, UserCommandType.NewGamePool10, R.string.pool10 },
		{ GameSelection.GameType.Pool, BoardType.Pool3Ball, UserCommandType.NewGamePool3, R.string.pool3 },
		{ GameSelection.GameType.Pool, BoardType.Pool7Ball, UserCommandType.NewGamePool7, R.string.pool7 },
		{ GameSelection.GameType.Pool, BoardType.Pool6Ball, UserCommandType.NewGamePool6, R.string.pool6 },
		{ GameSelection.GameType.Pool, BoardType.PoolStraight, UserCommandType.NewGamePoolStraight, R.string.poolStraight },
		{ GameSelection.GameType.Pool, BoardType.RotationPool, UserCommandType.NewGameRotationPool, R.string.rotationPool },
		{ GameSelection.GameType.Pool, BoardType.OnePocket, UserCommandType.NewGameOnePocket, R.string.onePocket },
		{ GameSelection.GameType.Pool, BoardType.BankPool, UserCommandType.NewGameBankPool, R.string.bankPool },
		{ GameSelection.GameType.Pool, BoardType.CaromBilliards, UserCommandType.NewGameCaromBilliards, R.string.caromBilliards },
		{ GameSelection.GameType.Pool, BoardType.CaromBilliardsOneCushion, UserCommandType.NewGameCaromBilliardsOneCushion, R.string.caromBilliardsOneCushion },
		{ GameSelection.GameType.Pool, BoardType.CaromBilliardsZeroCushion, UserCommandType.NewGameCaromBilliardsZeroCushion, R.string.caromBilliardsZeroCushion },
		{ GameSelection.GameType.Pool, BoardType.Billiard4Ball, UserCommandType.NewGameBilliard4Ball, R.string.billiard4Ball },
		{ GameSelection.GameType.Snooker, BoardType.Snooker, UserCommandType.NewGameSnooker, R.string.snooker15 },
		{ GameSelection.GameType.Snooker, BoardType.Snooker6, UserCommandType.NewGameSnooker6, R.string.snooker6 },
		{ GameSelection.GameType.Snooker, BoardType.Snooker10, UserCommandType.NewGameSnooker10, R.string.snooker10 },
		{ GameSelection.GameType.Carrom, BoardType.SquareCarrom, UserCommandType.NewGameSquareCarrom, R.string.scrm },
		{ GameSelection.GameType.Carrom, BoardType.HexCarrom, UserCommandType.NewGameHexCarrom, R.string.hcrm },
		{ GameSelection.GameType.Carrom, BoardType.RoundCarrom, UserCommandType.NewGameRoundCarrom, R.string.rcrm } };

	GLSurfaceView glView;
	/**
	 * It is kept across screen rebuilds by onRetainNonConfigurationInstance, and the board it
	 * holds survives with it.
	 */
	pool3dRenderer renderer;
	GestureDetector gestures;
	/**
	 * Both are kept so that later messages and onDestroy can dismiss them; each is null until
	 * first shown.
	 */
	AlertDialog colorPicker, chatWindow;
	/**
	 * This is the text view of the newest chat window, replaced each time one opens, and
	 * MSG_CHAT_LINE appends to it.
	 */
	TextView chatText;
	/**
	 * Set once the gesture detector consumes an event and cleared on the release or cancel, so the
	 * rest of that gesture never reaches the table.
	 */
	boolean doubleTapHandled;

	/**
	 * It is bound to the main looper, so messages sent from the GL thread open their dialogs on
	 * the UI thread.
	 */
	final Handler alertHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_SHOW_TABLE_COLOR_PICKER:
				ShowTableColorPicker();
				break;
			case MSG_HIDE_TABLE_COLOR_PICKER:
				// The picker may never have been shown, hence the null check.
				if(colorPicker != null) colorPicker.dismiss();
				break;
			case GameBoard.MSG_CHAT_WINDOW:
				// msg.obj carries the chat log so far as a String.
				ShowChatWindow((String) msg.obj);
				break;
			case GameBoard.MSG_CHAT_LINE:
				// Lines that arrive while no chat window is showing are not appended anywhere
				// here.
				if(chatWindow != null && chatWindow.isShowing()) chatText.append((String) msg.obj + "\n");
				break;
			case GameBoard.MSG_JOIN_NETWORK_ALERT:
				// Yes passes J to the renderer on the UI thread with a null event, taking the same
				// path as a key press.
				new AlertDialog.Builder(pool3dActivity.this).setMessage((String) msg.obj)
					.setPositiveButton(R.string.yes, (d, w) -> renderer.HandleKeyDown(KeyEvent.KEYCODE_J, null))
					.setNegativeButton(R.string.not_now, null).show();
				break;
			case GameBoard.MSG_OPTIONS_MENU:
				// Lets the board open the options menu, as the menu key would.
				openOptionsMenu();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Settings.SetLocale(this);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A screen made again (e.g. on rotation) keeps the renderer, and with it the board.
		renderer = (pool3dRenderer) getLastNonConfigurationInstance();
		// A new renderer starts a fresh board. A retained renderer only needs this Activity as its
		// context, since the previous one is being destroyed.
		if(renderer == null)
			renderer = new pool3dRenderer(this);
		else
			renderer.SetContext(this);
		// The handler is set on every creation, so board messages reach this screen rather than
		// the destroyed one.
		renderer.setAlertHandler(alertHandler);

		glView = new GLSurfaceView(this);
		// The client version must be set before setRenderer, which starts the GL thread.
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(renderer);
		glView.setFocusableInTouchMode(true);
		setContentView(glView);

		// Only double taps are taken from the detector; all other gestures go to the renderer as
		// raw touches.
		gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// The renderer's answer decides whether the rest of this touch stream is held back
				// from the table.
				return renderer.OnDoubleTap(e);
			}
		});
		// MotionEvent.obtain copies the event, because the system may reuse e after onTouch
		// returns while the GL thread reads the copy later.
		glView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				// A double tap the renderer handled is not also a touch of the table, up to its release.
				if(gestures.onTouchEvent(e))
					doubleTapHandled = true;
				else if(!doubleTapHandled)
					renderer.AddUserCommand(UserCommandType.HandleTouchEvent, MotionEvent.obtain(e));
				// The flag is cleared only after the lift or cancel event has been filtered, so
				// that event is also withheld after a double tap.
				if(e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)
					doubleTapHandled = false;
				// The touch is always consumed, so the view keeps receiving the whole gesture,
				// including moves and the release.
				return true;
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The system hands this object to the next onCreate through
		// getLastNonConfigurationInstance.
		return renderer;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// GLSurfaceView needs the Activity's resume and pause forwarded to restart and stop its GL
		// thread.
		glView.onResume();
		// The renderer takes this from its queue on the GL thread, not here.
		renderer.AddUserCommand(UserCommandType.ActivityResumed);
	}

	@Override
	protected void onPause()
	{
		// Only a finishing screen cleans up. A pause for rotation or for another screen keeps the
		// board as it is.
		if(isFinishing())
		{
			// Leaving the game: network play ends and the board's GL objects go, on the GL thread
			// while its context is still there (GLSurfaceView runs queued events before it pauses).
			renderer.AddUserCommand(UserCommandType.CleanUp);
			// Runs the queued commands, CleanUp included, on the GL thread right away, without
			// waiting for a frame to be drawn.
			glView.queueEvent(() -> renderer.HandleUserCommands());
		}
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The dialogs are dismissed so their windows do not outlive the Activity.
		if(colorPicker != null) colorPicker.dismiss();
		if(chatWindow != null) chatWindow.dismiss();
		// A screen rebuilt on rotation has already installed its own handler, so the shared
		// handler is cleared only while it is still this one.
		if(GameBoard.alertHandler == alertHandler) renderer.setAlertHandler(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The renderer sees every key first, Back included, and returns true for keys it used.
		if(renderer.HandleKeyDown(keyCode, event))
			return true;
		// Back that the board did not take leaves the game.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The renderer acts on the release of J (join a waiting network player).
		if(keyCode == KeyEvent.KEYCODE_J)
			return renderer.HandleKeyDown(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		// Default handling runs only when the renderer does not use the motion.
		return renderer.HandleTrackballEvent(event) || super.onTrackballEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Items are added for every game, and onPrepareOptionsMenu hides those the current board
		// or mode cannot use.
		menu.add(0, MENU_RESUME, 0, R.string.menu_resume);
		menu.add(0, MENU_RESTART, 0, R.string.menu_restart);
		// The sub-menu keeps only variants of the running family. For example, with gameType
		// Snooker, rows 15, 16 and 17 of NEW_GAMES become ids 116, 117 and 118.
		SubMenu sm = menu.addSubMenu(0, MENU_NEW_GAME, 0, R.string.menu_new_game);
		for(int i = 0; i < NEW_GAMES.length; i++)
			if(NEW_GAMES[i][0] == GameSelection.gameType)
				sm.add(0, MENU_NEW_GAME + 1 + i, 0, (Integer) NEW_GAMES[i][3]);
		if(!sm.hasVisibleItems())
			menu.removeItem(MENU_NEW_GAME);	// crokinole has no other variant
		menu.add(0, MENU_BIRDS_EYE, 0, R.string.menu_birds_eye);
		menu.add(0, MENU_UNDO, 0, R.string.menu_undo);
		menu.add(0, MENU_REDO, 0, R.string.menu_redo);
		menu.add(0, MENU_REPLAY, 0, R.string.menu_replay);
		menu.add(0, MENU_AIMING_LINES, 0, R.string.menu_aiming_lines);
		menu.add(0, MENU_TABLE_COLORS, 0, R.string.menu_table_colors);
		menu.add(0, MENU_BORDERS, 0, R.string.menu_borders);
		menu.add(0, MENU_SCENERY, 0, R.string.menu_scenery);
		menu.add(0, MENU_BALL_SET, 0, R.string.menu_ball_set);
		menu.add(0, MENU_CUE, 0, R.string.menu_cue);
		menu.add(0, MENU_SOUND, 0, R.string.menu_sound);
		menu.add(0, MENU_SLOW_MOTION, 0, R.string.menu_slow_motion);
		menu.add(0, MENU_PAN_MODE, 0, R.string.menu_pan_mode);
		menu.add(0, MENU_CONCEDE, 0, R.string.menu_concede);
		menu.add(0, MENU_CHAT, 0, R.string.menu_chat);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Chat shows only during network play.
		menu.findItem(MENU_CHAT).setVisible(GameBoard.networkPlay);
		// Only what the board can do, by the tools panel's checks: the cue goes with the table's skins.
		boolean skins = renderer.board.CanRotateCueTextures();
		menu.findItem(MENU_TABLE_COLORS).setVisible(skins);
		menu.findItem(MENU_BORDERS).setVisible(skins);
		menu.findItem(MENU_CUE).setVisible(skins);
		menu.findItem(MENU_BALL_SET).setVisible(renderer.board.CanRotateCoinTextures());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// New-game ids run from MENU_NEW_GAME + 1 to MENU_NEW_GAME + NEW_GAMES.length. For
		// example, id 118 maps back to row 17 and queues NewGameSnooker10.
		if(id > MENU_NEW_GAME && id <= MENU_NEW_GAME + NEW_GAMES.length)
		{
			renderer.AddUserCommand((UserCommandType) NEW_GAMES[id - MENU_NEW_GAME - 1][2]);
			return true;
		}
		switch(id)
		{
		// The renderer's synthetic keys
		case MENU_RESUME: PostKey(10000); break;
		case MENU_BIRDS_EYE: PostKey(10003); break;
		case MENU_RESTART: PostKey(10500); break;
		// From here on, the items are queued for the GL thread rather than run on the UI thread.
		case MENU_UNDO: renderer.AddUserCommand(UserCommandType.UndoStroke); break;
		case MENU_REDO: renderer.AddUserCommand(UserCommandType.RedoStroke); break;
		case MENU_REPLAY: renderer.AddUserCommand(UserCommandType.ReplayStroke); break;
		case MENU_TABLE_COLORS: renderer.AddUserCommand(UserCommandType.RotateTableColors); break;
		case MENU_BORDERS: renderer.AddUserCommand(UserCommandType.RotateTableBorders); break;
		case MENU_SCENERY: renderer.AddUserCommand(UserCommandType.SwitchScenery); break;
		case MENU_BALL_SET: renderer.AddUserCommand(UserCommandType.RotateCoinTextures); break;
		case MENU_CUE: renderer.AddUserCommand(UserCommandType.RotateCueTextures); break;
		case MENU_SOUND:
			// As key D: the setting flips here and the board shows its new state.
			Settings.enableSounds = !Settings.enableSounds;
			renderer.AddUserCommand(UserCommandType.ToggleSound);
			break;
		case MENU_SLOW_MOTION: renderer.AddUserCommand(UserCommandType.ToggleSlowMotion); break;
		case MENU_PAN_MODE: renderer.AddUserCommand(UserCommandType.TogglePanMode); break;
		case MENU_CONCEDE: renderer.AddUserCommand(UserCommandType.ConcedeGame); break;
		case MENU_CHAT: renderer.AddUserCommand(UserCommandType.OpenChatWindow); break;
		case MENU_AIMING_LINES:
			// TrajActivity restarts the game through ActivityMain, which closes this screen.
			Intent intent = new Intent();
			intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.TrajActivity");
			intent.putExtra("omis.snooker.pool3d.NoOpponent", true);
			startActivity(intent);
			break;
		default:
			// Ids this screen did not add go to the Activity's default handling.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	void PostKey(int keyCode)
	{
		// Sends a built key-down event straight to the renderer on the UI thread, the same path a
		// real key takes through onKeyDown.
		renderer.HandleKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** Swatches of PoolRegular8Ball.tableClothColors; the one tapped becomes the cloth colour. */
	void ShowTableColorPicker()
	{
		// A request while the picker is open is ignored, so only one picker exists at a time.
		if(colorPicker != null && colorPicker.isShowing())
			return;
		// Swatches are 40 dp tall; at density 2.0 that is 80 pixels.
		final int size = (int) (40 * getResources().getDisplayMetrics().density);
		GridView grid = new GridView(this);
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter()
		{
			public int getCount() { return PoolRegular8Ball.tableClothColors.length; }
			public Object getItem(int i) { return PoolRegular8Ball.tableClothColors[i]; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, ViewGroup parent)
			{
				// A recycled swatch view is reused and only recoloured.
				if(v == null)
				{
					v = new View(pool3dActivity.this);
					v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				}
				// Whatever the top byte of the stored colour holds, OR-ing 0xFF000000 makes the
				// swatch fully opaque.
				v.setBackgroundColor(0xFF000000 | PoolRegular8Ball.tableClothColors[i]);
				return v;
			}
		});
		grid.setOnItemClickListener((parent, v, pos, id) -> {
			// The colour is read on the UI thread. The board change is queued to the GL thread,
			// which checks at run time that a board still exists.
			final int color = PoolRegular8Ball.tableClothColors[pos];
			glView.queueEvent(() -> { if(renderer.board != null) renderer.board.SetTableColor(color); });
			// colorPicker is already assigned by the time a swatch can be tapped, because the
			// click arrives after show() returns.
			colorPicker.dismiss();
		});
		colorPicker = new AlertDialog.Builder(this).setTitle(R.string.menu_table_colors).setView(grid).show();
	}

	/** The chat so far, lines that arrive while it is open, and a line to send to the opponent. */
	void ShowChatWindow(String log)
	{
		// A fresh layout is built each time, and chatText is replaced so that MSG_CHAT_LINE
		// appends to the newest window.
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.VERTICAL);
		chatText = new TextView(this);
		chatText.setText(log);
		final EditText line = new EditText(this);
		v.addView(chatText);
		v.addView(line);
		// Send hands the typed line to the board on the UI thread, if a board exists. AlertDialog
		// buttons dismiss the dialog by default, so the window then closes.
		chatWindow = new AlertDialog.Builder(this).setTitle(R.string.menu_chat).setView(v)
			.setPositiveButton(R.string.chat_send, (d, w) -> { if(renderer.board != null) renderer.board.SendChat(line.getText().toString()); })
			.show();
	}
}
