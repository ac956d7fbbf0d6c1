/*
 * Collects a screen name and an optional private board name before a network game. onCreate first
 * checks a stored chat-terms flag and, if it is unset, launches ChatTerms for result 401;
 * onActivityResult closes this screen if that is cancelled. The fields are prefilled from the
 * "pool3dNetworkPrefs" store, the private-join button is enabled only while a board name is
 * present, and the aimline checkbox writes straight through to Settings. onClick sanitizes the
 * input, saves it to GameSelection and the same preferences, and returns to ActivityMain to start
 * the game.
 */
package omis.snooker.pool3d.GameSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import omis.snooker.pool3d.GlobalState;
import omis.snooker.pool3d.R;
import omis.snooker.pool3d.Settings.Settings;

public class JoinNetwork extends Activity implements View.OnClickListener
{
    /**
     * Both buttons are disabled once a join starts, which blocks a second tap from starting it
     * again.
     */
    private Button btnJoinPub;
    private Button btnJoinPvt;

    private EditText tbPlayerName;
    private EditText tbBoardName;
    private CheckBox cbAimlines;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Settings.SetLocale(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.networkdlg);

        GlobalState gs = (GlobalState)getApplication();
        gs.sendScreenHit("Join Network Activity");
        // The same store and keys are written back in onClick, so values saved by a previous join
        // reappear here.
        SharedPreferences userSettings= getSharedPreferences("pool3dNetworkPrefs", Activity.MODE_PRIVATE);
        boolean chatTermsAccepted= userSettings.getBoolean("ChatTermsAccepted", false);

        if (!chatTermsAccepted)
        {
            Intent intent = new Intent();
            intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.Help.ChatTerms");
            // Request code 401 must match the check in onActivityResult. The rest of onCreate
            // still runs, so the form is built beneath the terms screen.
            this.startActivityForResult(intent, 401);
            // results are handled, below...
        }

        btnJoinPub= (Button)this.findViewById(R.id.btnJoinPub);
        btnJoinPvt= (Button)this.findViewById(R.id.btnJoinPvt);

        tbPlayerName = (EditText)this.findViewById(R.id.txtPlayerName);
        tbBoardName = (EditText)this.findViewById(R.id.txtBoardName);

        cbAimlines= (CheckBox)this.findViewById(R.id.checkBox1);
        Settings.aimlineMatch= Settings.GetPrefBoolean(this.getApplicationContext(), "aimlineMatch");
        cbAimlines.setChecked(Settings.aimlineMatch);

        // Either value is null on a first run, before anything has been saved.
        GameSelection.yourName= userSettings.getString("yourName", null);
        GameSelection.privateBoardId= userSettings.getString("privateBoardId", null);

        tbPlayerName.setText(GameSelection.yourName);
        tbBoardName.setText(GameSelection.privateBoardId);

        // The initial enabled state has to be set here, because the text watcher is attached only
        // after the field is filled and so does not fire for the stored value.
        btnJoinPvt.setEnabled(GameSelection.privateBoardId != null && GameSelection.privateBoardId.length() > 0);

        cbAimlines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.aimlineMatch = isChecked;
                Settings.UpdatePrefBoolean(JoinNetwork.this.getApplicationContext(), "aimlineMatch", isChecked);
            }
        }
        );

        btnJoinPub.setOnClickListener(this);
        btnJoinPvt.setOnClickListener(this);

        tbBoardName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw field text, while onClick checks the sanitized text.
                JoinNetwork.this.btnJoinPvt.setEnabled(tbBoardName.getText().toString().length() > 0);
            }
        });
    }

    protected void dismissSoftKeyboard()
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        dismissSoftKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a cancel of request 401 is acted on, so an accepted result leaves the form open.
        if (requestCode == 401 && resultCode==Activity.RESULT_CANCELED)
        {
            Toast t= Toast.makeText(this, R.string.must_accept_chat_terms, Toast.LENGTH_LONG);

            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();

            finish();
        }
    }

    protected String Sanitize(String s, int len)
    {
        String result= s.replace('\n', ' ').replace("<", "").replace(">", "").replace('&', '-').replace('#', '-').replace(":", "").replace(";", "").replace("/", "").replace("=", "");

        result= result.replace('\r',' ');
        result= result.replace('\u001a', '-');

        if (result.length() > len) result= result.substring(0, len);

        return result;
    }

    @Override
    public void onClick(View v)
    {
        int btnID = v.getId();

        if (btnID == R.id.btnJoinPub || btnID == R.id.btnJoinPvt)
        {
            // Trimmed before sanitizing and cut to 12 characters. This value decides only whether
            // the name counts as empty.
            String playerName = Sanitize(tbPlayerName.getText().toString().trim(), 12);

            // A name left empty once trimmed and sanitized only shows a prompt. Nothing is saved or
            // started.
            if (playerName.length() == 0) {
                AlertDialog.Builder db = new AlertDialog.Builder(this);

                db.setCancelable(false);
                db.setTitle(R.string.choose_screen_name);
                db.setMessage(R.string.choose_screen_name_msg);

                db.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }
                );
                {
                    // An exception while building or showing the dialog is swallowed, and then no
                    // prompt appears.
                    try
                    {
                        AlertDialog dlg = db.create();
                        dlg.show();
                    }
                    catch (Exception e)
                    {
                    }
                }
            } else {
                // The board name is not trimmed and is cut to 20 characters.
                String boardName= Sanitize(tbBoardName.getText().toString(), 20);
                // Set even when the tap does not go on to start a game.
                GameSelection.joinPvt= (btnID == R.id.btnJoinPvt);

                // A public join goes ahead even with an empty board name. A private join needs a
                // non-empty board name after sanitizing, so a field holding only "<>" enables the
                // button, but tapping it does nothing.
                if (btnID == R.id.btnJoinPub || boardName.length() > 0) {
                    // button up the buttons and save the user info
                    btnJoinPub.setEnabled(false);
                    btnJoinPvt.setEnabled(false);

                    // The name is read again from the field so that the "you" check sees it before
                    // sanitizing. Any casing, such as "YOU", becomes "_You_", which is then
                    // sanitized and cut to 12 characters.
                    GameSelection.yourName= tbPlayerName.getText().toString().trim();

                    if (GameSelection.yourName.toLowerCase().compareTo("you") == 0) {
                        GameSelection.yourName = "_You_";
                    }

                    GameSelection.yourName=Sanitize(GameSelection.yourName, 12);
                    GameSelection.privateBoardId= boardName;

                    SharedPreferences userSettings = getSharedPreferences("pool3dNetworkPrefs", Activity.MODE_PRIVATE);

                    SharedPreferences.Editor editor = userSettings.edit();
                    editor.putString("yourName", GameSelection.yourName);
                    editor.putString("privateBoardId", GameSelection.privateBoardId);
                    // commit writes synchronously, so the values are stored before ActivityMain is
                    // started.
                    editor.commit();

                    GlobalState gs = (GlobalState) getApplication();
                    gs.sendEvent(new HitBuilders.EventBuilder().setCategory("General").setAction(GameSelection.joinPvt ? "Starting Private Game" : "Starting Public Game"));

                    Intent intent= new Intent();
                    // Clears this screen and anything else above ActivityMain, and hands the
                    // intent to the existing instance with popAllAndStartGame set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // set package and pass the intent extras

                    intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.ActivityMain");
                    intent.putExtra("omis.snooker.pool3d.popAllAndStartGame", true);
                    startActivity(intent);
                }
            }
        }
    }
}
