/*
 * Shows a second-level game list for the game family already stored in GameSelection.gameType.
 * onCreate fills the shared icons array with one row builder, attaches the matching click
 * listener, and binds the rows to the list through GenericRowAdapter. Each listener turns the
 * tapped row position into a GameSelection.boardType, so the row order in a builder and the case
 * order in its listener must stay in step. The listener then hands off to OpenNextScreen, or to
 * OpenNextScreenNoOpponent for drill rows, which pick the next activity from the table-shape
 * option and send the choice along as intent extras.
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

public class ActivitySubGame extends KBActivity {

    /**
     * Set by exactly one CreateRows method during onCreate and read by the adapter right after. If
     * gameType matches none of the four switch cases it stays null, and null is what the adapter
     * receives.
     */
    IconRow[] icons= null;

    /**
     * Tells the next screen which table family to offer. None means there is no table-shape step,
     * which is how the carrom and crokinole listeners skip straight to opponent choice. The value
     * travels as its name() string in an intent extra.
     */
    enum TableShapeOption {
        None, Pool, Snooker
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Settings.SetLocale(this);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);

        GlobalState gs = (GlobalState)getApplication();
        gs.sendScreenHit("Select Game Type");

        ListView lv = (ListView)this.findViewById(R.id.ListView01);

        // Copies the stored collision setting into the current one each time this screen is
        // created, so a game started from here begins from the saved value.
        Settings.eCurrentCollisionVector= Settings.eCollisionVector;

        // Each case pairs a row builder with its listener. The position a listener receives is an
        // index into the array that the builder in the same case created.
        switch (GameSelection.gameType)
        {
            case Pool:
                CreateRowsPool();
                lv.setOnItemClickListener(listItemClickPool);
                break;
            case Snooker:
                CreateRowsSnooker();
                lv.setOnItemClickListener(listItemClickSnooker);

                break;
            case Carrom:
                CreateRowsCarrom();
                lv.setOnItemClickListener(listItemClickCarrom);

                break;
            case Crokinole:
                CreateRowsCrokinole();
                lv.setOnItemClickListener(listItemClickCrokinole);

                break;
        }

        // Built after the switch so that it sees the array the chosen builder just assigned.
        GenericRowAdapter adapter = new GenericRowAdapter(this, icons, null);
        lv.setAdapter(adapter);
        LoadBannerAd();
    }

    /**
     * Positions 0, 1 and 2 map to square, hex and round carrom in listItemClickCarrom.
     */
    void CreateRowsCarrom()
    {
        IconRow[] icons = new IconRow[3];

        icons[0] = new IconRow(R.drawable.scrm, this.getString(R.string.scrm));
        icons[1] = new IconRow(R.drawable.hcrm, this.getString(R.string.hcrm));
        icons[2] = new IconRow(R.drawable.rcrm, this.getString(R.string.rcrm));

        this.icons= icons;
    }

    void CreateRowsCrokinole()
    {
        // A single row, so position 0 is the only one the crokinole listener handles.
        icons = new IconRow[1];

        icons[0] = new IconRow(R.drawable.crok, this.getString(R.string.crok));
    }

    void CreateRowsPool()
    {
        // Seventeen slots filled by index++ from 0 to 16: positions 0–9 are pocket games, 10–13
        // carom billiards variants and 14–16 drills, matching the cases in listItemClickPool.
        // Adding a row without enlarging the array throws ArrayIndexOutOfBoundsException.
        icons= new IconRow[17];
        int index = 0;
        icons[index++] = new IconRow(R.drawable.pool8, this.getString(R.string.pool8));
        icons[index++] = new IconRow(R.drawable.pool9, this.getString(R.string.pool9));
        icons[index++] = new IconRow(R.drawable.pool8uk, this.getString(R.string.pool8uk));
        icons[index++] = new IconRow(R.drawable.pool10, this.getString(R.string.pool10));
        icons[index++] = new IconRow(R.drawable.pool3, this.getString(R.string.pool3));
        icons[index++] = new IconRow(R.drawable.pool7ball, this.getString(R.string.pool7));
        icons[index++] = new IconRow(R.drawable.pool6, this.getString(R.string.pool6));
        icons[index++] = new IconRow(R.drawable.pool14_1, this.getString(R.string.poolStraight));
        icons[index++] = new IconRow(R.drawable.rotnpool, this.getString(R.string.rotationPool));
        icons[index++] = new IconRow(R.drawable.onepocket, this.getString(R.string.onePocket));

        icons[index++] = new IconRow(R.drawable.caromblrd, this.getString(R.string.caromBilliards));
        icons[index++] = new IconRow(R.drawable.caromblrd, this.getString(R.string.caromBilliardsOneCushion));
        icons[index++] = new IconRow(R.drawable.caromblrd, this.getString(R.string.caromBilliardsZeroCushion));
        icons[index++] = new IconRow(R.drawable.blrd4ball, this.getString(R.string.billiard4Ball));

        icons[index++] = new IconRow(R.drawable.pooldrill, this.getString(R.string.poolDrill2));
        icons[index++] = new IconRow(R.drawable.pooldrill, this.getString(R.string.poolDrill));
        icons[index++] = new IconRow(R.drawable.caromblrd, this.getString(R.string.poolDrill2));
    }

    void CreateRowsSnooker()
    {
        // Position 3 is the drill row, the only snooker row routed through
        // OpenNextScreenNoOpponent.
        icons= new IconRow[4];
        int index = 0;
        icons[index++] = new IconRow(R.drawable.snooker, this.getString(R.string.snooker15));
        icons[index++] = new IconRow(R.drawable.snooker6, this.getString(R.string.snooker6));
        icons[index++] = new IconRow(R.drawable.snooker10, this.getString(R.string.snooker10));
        icons[index++] = new IconRow(R.drawable.pooldrill, this.getString(R.string.poolDrill2));
    }

    /**
     * For example, tapping row 3 sets Pool10Ball and calls OpenNextScreen(false, Pool), which
     * opens TableShape with the TableShapeOption extra "Pool". Rows 14–16 set both flags, so they
     * go through OpenNextScreenNoOpponent instead.
     */
    protected OnItemClickListener listItemClickPool = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                           long id)
        {
            boolean soloOnly= false;
            boolean noOpponent= false;

            // A position outside 0–16 leaves boardType at whatever it held before, and the next
            // screen still opens.
            switch (position)
            {
                case 0:
                    GameSelection.boardType= GameSelection.BoardType.Pool8Ball;
                    break;
                case 1:
                    GameSelection.boardType= GameSelection.BoardType.Pool9Ball;
                    break;
                case 2:
                    GameSelection.boardType= GameSelection.BoardType.Pool8BallUK;
                    break;
                case 3:
                    GameSelection.boardType= GameSelection.BoardType.Pool10Ball;
                    break;
                case 4:
                    GameSelection.boardType= GameSelection.BoardType.Pool3Ball;
                    break;
                case 5:
                    GameSelection.boardType= GameSelection.BoardType.Pool7Ball;
                    break;
                case 6:
                    GameSelection.boardType= GameSelection.BoardType.Pool6Ball;
                    break;
                case 7:
                    GameSelection.boardType= GameSelection.BoardType.PoolStraight;
                    break;
                case 8:
                    GameSelection.boardType= GameSelection.BoardType.RotationPool;
                    break;
                case 9:
                    GameSelection.boardType= GameSelection.BoardType.OnePocket;
                    break;
                case 10:
                    GameSelection.boardType= GameSelection.BoardType.CaromBilliards;
                    break;
                case 11:
                    GameSelection.boardType= GameSelection.BoardType.CaromBilliardsOneCushion;
                    break;
                case 12:
                    GameSelection.boardType= GameSelection.BoardType.CaromBilliardsZeroCushion;
                    break;
                case 13:
                    GameSelection.boardType= GameSelection.BoardType.Billiard4Ball;
                    break;
                case 14:
                    soloOnly= true;
                    noOpponent= true;
                    GameSelection.boardType= GameSelection.BoardType.PoolDrill2;
                    break;
                case 15:
                    soloOnly= true;
                    noOpponent= true;
                    GameSelection.boardType= GameSelection.BoardType.PoolDrill;
                    break;
                case 16:
                    soloOnly= true;
                    noOpponent= true;
                    GameSelection.boardType= GameSelection.BoardType.CaromDrill2;
                    break;
            }

            // soloOnly is only ever set together with noOpponent, so OpenNextScreen always receives
            // false from this listener.
            if (noOpponent)
                OpenNextScreenNoOpponent(TableShapeOption.Pool);
            else OpenNextScreen(soloOnly, TableShapeOption.Pool);
        }
    };

    /**
     * Tapping row 3 sets SnookerDrill2 and calls OpenNextScreenNoOpponent(Snooker), which sets the
     * opponent to Self and opens TableShape with NoOpponent true. Rows 0–2 go to TableShape
     * through OpenNextScreen with SoloOnly false.
     */
    protected OnItemClickListener listItemClickSnooker = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                           long id)
        {
            boolean soloOnly= false;
            boolean noOpponent= false;

            switch (position)
            {
                case 0:
                    GameSelection.boardType= GameSelection.BoardType.Snooker;
                    break;
                case 1:
                    GameSelection.boardType= GameSelection.BoardType.Snooker6;
                    break;
                case 2:
                    GameSelection.boardType= GameSelection.BoardType.Snooker10;
                    break;
                case 3:
                    soloOnly= true;
                    noOpponent= true;
                    GameSelection.boardType= GameSelection.BoardType.SnookerDrill2;
                    break;
            }

            if (noOpponent)
                OpenNextScreenNoOpponent(TableShapeOption.Snooker);
            else OpenNextScreen(soloOnly, TableShapeOption.Snooker);
        }
    };

    /**
     * Every carrom row goes through OpenNextScreen with the None option, which opens
     * OpponentsActivity directly with no table-shape step.
     */
    protected OnItemClickListener listItemClickCarrom = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                           long id)
        {
            switch (position)
            {
                case 0:
                    GameSelection.boardType= GameSelection.BoardType.SquareCarrom;
                    break;
                case 1:
                    GameSelection.boardType= GameSelection.BoardType.HexCarrom;
                    break;
                case 2:
                    GameSelection.boardType= GameSelection.BoardType.RoundCarrom;
                    break;
            }

            OpenNextScreen(false, TableShapeOption.None);
        }
    };

    /**
     * Only position 0 exists here. Like carrom, it skips the table-shape screen.
     */
    protected OnItemClickListener listItemClickCrokinole = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                           long id)
        {
            switch (position)
            {
                case 0:
                    GameSelection.boardType= GameSelection.BoardType.Crokinole;
                    break;
            }

            OpenNextScreen(false, TableShapeOption.None);
        }
    };

    /**
     * The SoloOnly extra is always sent. With None, the target is OpponentsActivity. Otherwise the
     * target is TableShape, which also receives the option name, for example "Snooker". Targets
     * are named by package and class strings, so renaming those classes means updating these
     * strings.
     */
    void OpenNextScreen(boolean soloOnly, TableShapeOption tsOption)
    {
        Intent intent = new Intent();
        intent.putExtra("omis.snooker.pool3d.SoloOnly", soloOnly);

        if (tsOption == TableShapeOption.None)
        {
            intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.OpponentsActivity");
        }
        else {
            intent.putExtra("omis.snooker.pool3d.TableShapeOption", tsOption.name());

            intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.TableShape");
        }
        startActivity(intent);
    }

    void OpenNextScreenNoOpponent(TableShapeOption tsOption)
    {
        // Set before any activity starts, so the opponent step is settled as Self whichever branch
        // runs.
        GameSelection.opponent= GameSelection.Opponent.Self;

        if (tsOption == TableShapeOption.None) {
            Intent intent = new Intent();
            // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing ActivityMain and
            // delivers this intent to that instance rather than creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // set package and pass the intent extras

            intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.ActivityMain");
            intent.putExtra("omis.snooker.pool3d.popAllAndStartGame", true);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent();
            // Unlike OpenNextScreen, this sends NoOpponent and no SoloOnly extra.
            intent.putExtra("omis.snooker.pool3d.NoOpponent", true);
            intent.putExtra("omis.snooker.pool3d.TableShapeOption", tsOption.name());

            intent.setClassName("omis.snooker.pool3d", "omis.snooker.pool3d.GameSelection.TableShape");

            startActivity(intent);
        }
    }
}
