/*
 * Runs the app's main screen. On creation it sets up phone and card folders, assets, the
 * connection and preference managers, starts the database, record and update services, and loads
 * into the static user field the user whose ID was saved in preferences. Each resume rebuilds the
 * layout from that user's validity: an empty screen whose button opens account selection, or a
 * player screen with refreshed stats whose button starts game selection for a result. The options
 * menu shows its user group only for a valid user and leads to help, about and connection dialogs,
 * a forced update, records or accounts.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.manager.StorageManager;
import com.ralvivan.services.DatabaseService;
import com.ralvivan.services.RecordService;
import com.ralvivan.services.UpdateService;
import com.ralvivan.user.User;

import java.io.File;

/**
 * This is the main activity.
 * 
 */
public class RalviVan extends Activity
{

    // constants
    private static final int DIALOG_HELPER = 1;
    /**
     * Dialog IDs passed to showDialog and matched in onCreateDialog; they must stay distinct from
     * each other.
     */
    private static final int DIALOG_ABOUT  = 2;
    private static final int DIALOG_CONNECTION = 3;
    /**
     * Request code for startActivityForResult, a separate numbering from the dialog IDs, so
     * sharing the value 2 with DIALOG_ABOUT does not clash.
     */
    private static final int ACTIVITY_SELECT = 2;
    /**
     * Every log line uses this shared tag, and TAG_NAME prefixes each message with the class it
     * comes from.
     */
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[RalviVan] ";


    // static global objects, can be created once
    public static ConnectionManager connManager;
    public static DatabaseAdapter mDbHelper;
    /**
     * Set in onCreate and read by onResume, onPrepareOptionsMenu and updateScreen; being static,
     * it is shared by every instance of this activity and replaced each time onCreate runs.
     */
    public static User user;



    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CrashReportHandler.attach(this);

        // init phone folders
        StorageManager.initPhoneFolders(this);

        // init card folders
        StorageManager.initCardFolders();
        
        // init Assets
        StorageManager.initAssets(this);
        
        // initialize the connection manager
        ConnectionManager.initConnection(this);

        // initialize the preferences manager
        PreferencesManager.initPreferences(this);
       
        // different services are started at the beginning of the application
        {
            // start database update service
            Intent dbService = new Intent(this, DatabaseService.class);
            // Each startService creates the service only if it is not running, otherwise it just
            // delivers the intent again; these calls repeat every time onCreate runs, such as
            // after a configuration change.
            startService(dbService);

            // start record update service
            Intent recordService = new Intent(this, RecordService.class);
            startService(recordService);
            
            // start update service
            Intent updateService = new Intent(this, UpdateService.class);
            startService(updateService);
        }

        // retrieves the current user from previous sessions
        long currentID  = PreferencesManager.getCurrentUser(this);
        // The saved ID is read only after initPreferences ran above; onResume then decides which
        // screen to show from this user's isValid.
        user = new User(this, currentID);

        Log.v(TAG, TAG_NAME + "onCreate - end");
    }



    /*
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(TAG, TAG_NAME + "onResume - start");


        // onResume displays different screen upon selection
        if  (user.isValid() == false)
        {
            // no player selected
            Log.d(TAG, TAG_NAME + "onResume - no player selected");
            
            // The layout is chosen on every resume rather than once in onCreate, so the screen
            // follows the user's validity each time the activity comes back to the foreground.
            setContentView(R.layout.main_empty);
            setTitle(R.string.title_default);
                     
            // SELECT ACCOUNT
            Button bAccount = (Button)this.findViewById(R.id.add_account);
            // The button is looked up after setContentView, because findViewById searches only the
            // layout currently set; before it, the lookup would return null.
            bAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    Log.i(TAG, TAG_NAME + "onCreate - starting ACCOUNT activity");

                    Intent account = new Intent(RalviVan.this, SelectAccount.class);
                    startActivity(account);
                }
            });
        }
        else
        {
            Log.d(TAG, TAG_NAME + "onResume - player " + user.getUserID() + " selected");

            setContentView(R.layout.main_player);
            setTitle(R.string.title_default);

            // update user stats
            user.refreshStats(this);
            // Must run after main_player is set and after refreshStats, since updateScreen looks
            // up that layout's views and copies the user's stats into them.
            updateScreen();
                       
            // SELECT
            Button bSelect = (Button)this.findViewById(R.id.main_send_button);
            bSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    Log.v(TAG, TAG_NAME + "onCreate - starting SELECT activity");

                    Intent select = new Intent(RalviVan.this, SelectGame.class);
                    RalviVan.this.startActivityForResult(select, ACTIVITY_SELECT);
                }
            });
        }
        
        Log.v(TAG, TAG_NAME + "onResume - end");
    } // onResume



    /*
     * @see android.app.Activity#onCreateDialog()
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Log.v(TAG, TAG_NAME + "onCreateDialog(" + id + ") - start");

        // Stays null for an id not handled below. onCreateDialog runs once per id and later
        // showDialog calls reuse the same dialog, so each builder here, including the version
        // lookup, runs only the first time.
        Dialog dialog = null;    	
        AlertDialog.Builder helperDialog;
        AlertDialog.Builder aboutDialog;
        AlertDialog.Builder connectionDialog;

        switch(id)
        {

        case DIALOG_HELPER:
            
            helperDialog = new AlertDialog.Builder(this);
            helperDialog.setIcon(R.drawable.dialog_alert);
            helperDialog.setTitle(R.string.help);
            helperDialog.setMessage(R.string.help_main);
            // The listener only logs; the AlertDialog closes itself when its button is clicked.
            helperDialog.setNeutralButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Log.i(TAG, TAG_NAME + "onClick - dismiss help dialog");
                }
            });
            dialog = helperDialog.create();
            break;

            
        case DIALOG_ABOUT:
            
            LayoutInflater factory = LayoutInflater.from(this);
            // Inflated separately so the version TextView can be filled before the view is handed
            // to the builder.
            final View aboutView = factory.inflate(R.layout.main_about, null);

            aboutDialog = new AlertDialog.Builder(this);
            aboutDialog.setIcon(R.drawable.dialog_alert);
            aboutDialog.setTitle(R.string.about);
            aboutDialog.setView(aboutView);

            // add the version text based on the one present in the manifest
            PackageManager manager;
            PackageInfo info;
            // Flags 0 ask for no extra package data, versionName comes from the manifest; if the
            // lookup fails, the version view keeps the layout's own text and the dialog is still
            // built.
            try {
                manager = this.getPackageManager();
                info = manager.getPackageInfo(this.getPackageName(), 0);

                TextView version = (TextView)aboutView.findViewById(R.id.version);
                version.setText(info.versionName);
                
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, TAG_NAME + "onCreateDialog - exception / namenotfound");
            }
            
            aboutDialog.setNeutralButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Log.i(TAG, TAG_NAME + "onClick - dismiss about dialog");
                }
            });

            dialog = aboutDialog.create();
            break;

            
        case DIALOG_CONNECTION:
            connectionDialog = new AlertDialog.Builder(this);
            connectionDialog.setIcon(R.drawable.dialog_alert);
            connectionDialog.setTitle(R.string.data_connection);
            connectionDialog.setMessage(R.string.data_connection_down);
            connectionDialog.setNeutralButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Log.i(TAG, TAG_NAME + "onClick - dismiss connection dialog");
                }
            });
            dialog = connectionDialog.create();
            break;
        }
        
        Log.v(TAG, TAG_NAME + "onCreateDialog - end");
        return dialog;
    } // onCreateDialog



    /*
         * @see android.app.Activity#onCreateOptionsMenu(Menu menu)
         */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    } // onCreateOptionsMenu(Menu menu)



    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Called before the menu is displayed, so the user group's visibility follows the user
        // current at that moment, not when the menu was first inflated.
        if (user.isValid() == false)
        {
            menu.setGroupVisible(R.id.menu_user_group, false);
        }
        else
        {
            menu.setGroupVisible(R.id.menu_user_group, true);
        }

        return true;
    }



    /*
         * @see android.app.Activity#onMenuItemSelected(int, MenuItem)
         */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // True reports the item as handled; only ids not matched below go to the superclass, whose
        // answer is returned instead.
        boolean result = true;

        switch(item.getItemId())
        {
        case R.id.menu_help:
            // call a pop-up to display the contextual help window
            Log.i(TAG, TAG_NAME + "onMenuItemSelected - HELP");
            showDialog(DIALOG_HELPER);
            break;
        case R.id.menu_update: // UPDATE
            Log.i(TAG, TAG_NAME + "onMenuItemSelected - UPDATE");
            
            // Without a data connection no update is attempted; the connection dialog is shown
            // instead.
            if (ConnectionManager.isConnected(this) == false)
            {
                Log.d(TAG, TAG_NAME + "onClick - data connection is down (UPDATE)");
                showDialog(DIALOG_CONNECTION);
            }
            else
            {
                // force the 'update service'
                UpdateService.setForceUpdate(true);
                // The force flag is set on the class before startService, which only queues the
                // start, so the flag is already in place when the service handles this intent.
                Intent changeService = new Intent(this, UpdateService.class);
                startService(changeService);
            }
            break;
        case R.id.menu_records: // RECORDS
            Log.i(TAG, TAG_NAME + "onMenuItemSelected - RECORDS");

            Intent records = new Intent(this, SelectRecord.class);
            startActivity(records);            
            break;
        case R.id.menu_add: // ADD
            Log.i(TAG, TAG_NAME + "onMenuItemSelected - ACCOUNT");

            Intent account = new Intent(this, SelectAccount.class);
            startActivity(account);
            break;
        case R.id.menu_about: // ABOUT     
            Log.i(TAG, TAG_NAME + "onMenuItemSelected - ABOUT");
            showDialog(DIALOG_ABOUT);
            break;
        default:
            // Lets the superclass handle ids not matched above.
            result = super.onMenuItemSelected(featureId, item);
        }

        return result;
    } // onMenuItemSelected    



    /**
     * updates user information depending on data stored in the User instance
     */
    private void updateScreen()
    {
        // Expects main_player to be the current layout, as onResume sets it just before calling
        // this; with another layout the lookups below return null.
        TextView loginText;
        TextView rankingPointsText;
        TextView rankingMedalsText;
        TextView totalPointsText;
        TextView totalMedalsText;
        TextView goldMedalsText;
        TextView silverMedalsText;
        TextView bronzeMedalsText;

        // retrieve text GUI elements
        loginText = (TextView)findViewById(R.id.main_user_login);
        rankingPointsText = (TextView)findViewById(R.id.points_ranking);
        rankingMedalsText = (TextView)findViewById(R.id.medals_ranking);
        totalPointsText = (TextView)findViewById(R.id.points_total);
        totalMedalsText = (TextView)findViewById(R.id.medals_total);
        goldMedalsText = (TextView)findViewById(R.id.medals_gold);
        silverMedalsText = (TextView)findViewById(R.id.medals_silver);
        bronzeMedalsText = (TextView)findViewById(R.id.medals_bronze);

        // images are only shown when they are set
        if (user.getUserMii().compareTo("") != 0)
        {
            // Only a non-empty name is looked up, otherwise the ImageView keeps whatever the
            // layout provides; getFileStreamPath resolves the name inside the app's private files
            // folder.
            File file_mii = getFileStreamPath(user.getUserMii());
            ImageView imView_mii = (ImageView)findViewById(R.id.main_mii);
            imView_mii.setImageURI(Uri.parse(file_mii.toString()));
        }

        if (user.getUserFlag().compareTo("") != 0)
        {
            // Same rule as the picture above: an empty flag name leaves the layout's image in
            // place.
            File file_flag = getFileStreamPath(user.getUserFlag());
            ImageView imView_flag = (ImageView)findViewById(R.id.main_flag);
            imView_flag.setImageURI(Uri.parse(file_flag.toString()));
        }

        loginText.setText(user.getUserLogin());
        rankingPointsText.setText(user.getStatsPointsRank());
        rankingMedalsText.setText(user.getStatsMedalsRank());

        totalPointsText.setText(user.getStatsPointsTotal());
        totalMedalsText.setText(user.getStatsMedalsTotal());
        goldMedalsText.setText(user.getStatsMedalsGold());
        silverMedalsText.setText(user.getStatsMedalsSilver());
        bronzeMedalsText.setText(user.getStatsMedalsBronze());
    } // updateScreen
}
