package com.ralvivan.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseUpdater;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.notification.DatabaseProgress;
import com.ralvivan.util.SQLTimestamp;

public class DatabaseService extends Service {

	private static final String TAG_NAME = "[DatabaseService] ";

	private static final String TAG = "[WR]";
	
	/**
	 * Minimum value of time desirable between two consecutive update checks
	 */
	private static final int UPDATE_INTERVAL_CHECK = 2;
	
	/**
	 * Indicates if the last update has been executed correctly
	 */
	private static boolean lastUpdateSuccess = false;
	
	/**
	 * Indicates if an update is performed regardless to the UPDATE_INTERVAL_CHECK value
	 */
	private static boolean forceUpdate = false;
	
	private final IBinder mBinder = new LocalBinder();

	private NotificationManager mNM = null;
	
	@Override
	public void onCreate() {
		//adds CrashReportHandler
		CrashReportHandler.attach(this);
		
		Log.v(TAG, TAG_NAME + "onCreate - start");
		
		// This is read before the connectivity check. The worker starts only when the device is
		// online and either the last check is older than UPDATE_INTERVAL_CHECK or forceUpdate is
		// set.
		SQLTimestamp lastCheck = new SQLTimestamp( PreferencesManager.getLastDatabaseUpdateCheck(this) );
		
		//first checks if there is internet connection
		if( ConnectionManager.isConnected(this) ) {
			//then checks if the last check is older than UPDATE_INTERVAL_CHECK, or the update is forced
			if( lastCheck.isAfter(UPDATE_INTERVAL_CHECK) || forceUpdate ) {
		
				// starts the task
				Thread thr = new Thread(null, mTask, "DatabaseServiceTask");
				// mNM is assigned only on this path. onDestroy() uses mNM != null to know that a
				// worker ran, so on every other path no result toast appears.
				thr.start();
				
				//get a reference to the NotificationManager object
				mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			
				// notify the user that the database update has started
				showNotification();
			} 
			//if the database check is not necessary
			else {
				Log.d(TAG, TAG_NAME + "onCreate - no need to check for database updates");
				//shut down the DatabaseService
				stopSelf();
			}
		}
		//just a log, the app can still work and just use the old database
		else {
			// No worker starts here, so forceUpdate stays set and a forced request applies again
			// at the next start.
			Log.w(TAG, TAG_NAME + "onCreate - no internet connection");
			//shut down the DatabaseService
			stopSelf();
		}
		
		Log.v(TAG, TAG_NAME + "onCreate - end");
	}//onCreate

	
	/**
	 * The task performed in background by this service
	 *
	 * @see DatabaseUpdater.checkUpdates()
	 */
    Runnable mTask = new Runnable() {
    	
        @Override
        public void run() {
            Log.v(TAG, TAG_NAME + "checkUpdates - thread start");
                        
        	// DatabaseProgress keeps refreshing its bars exactly while this flag is true. It is
        	// therefore raised before checkUpdates() and lowered right after it.
        	DatabaseUpdater.setProgressUpdating(true);
            // lastUpdateSuccess is written before stopSelf() below, so onDestroy() reports this
            // run's outcome.
            lastUpdateSuccess = DatabaseUpdater.checkUpdates( getBaseContext() );
            DatabaseUpdater.setProgressUpdating(false);
            
            // stops the service as soon as the task's finished
			DatabaseService.this.stopSelf();
            
            Log.v(TAG, TAG_NAME + "checkUpdates - thread end");
        }
    };
    
    @Override
    public void onDestroy() {

    	Log.v(TAG, TAG_NAME + "onDestroy - start");
    	
    	//remove the notification
    	if (mNM != null) {
    		// This uses the same id as showNotification(), where the title string resource doubles
    		// as the notification id.
    		mNM.cancel(R.string.notification_database_title);

			// A successful automatic run with no updates stays silent. Forced runs report success,
			// and a failure is always reported.
			if (lastUpdateSuccess) {
				//if there was at least one update
				if (DatabaseUpdater.getUpdatesTotal() > 0 || forceUpdate ) {
					//shows a "good update" message
					Toast.makeText(this,
							R.string.notification_database_end_success,
							Toast.LENGTH_LONG).show();
				}
				// otherwise don't show for the automatic instant update
			} 
			//shows a "something went wrong" message
			else {
				Toast.makeText(this,
						R.string.notification_database_end_failure,
						Toast.LENGTH_LONG).show();
			}
			// This is reset only after a run that started a worker.
			forceUpdate = false;
		}
		
		Log.v(TAG, TAG_NAME + "onDestroy - end");
    }

    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	DatabaseService getService() {
            return DatabaseService.this;
        }
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
        
    	Log.v(TAG, TAG_NAME + "showNotification - start");
    	
    	// Set the icon, scrolling text and timestamp
    	CharSequence text = getText(R.string.notification_database_text);
    	CharSequence title = getText(R.string.notification_database_title);
    	
        // The PendingIntent to launch our activity if the user selects this notification
    	final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
    			new Intent(this, DatabaseProgress.class), 0);

        // Set the info for the views that show in the notification panel.
        Notification notification = new Notification(R.drawable.updating, title, System.currentTimeMillis());
        // Tapping the notification opens DatabaseProgress so the user can watch the update.
        notification.setLatestEventInfo(this, getText(R.string.notification_database_title), text, contentIntent);

        // Send the notification.
        mNM.notify(R.string.notification_database_title, notification);
        
        Log.v(TAG, TAG_NAME + "showNotification - end");
    }
    
    /**
     * Force the update even if it is not necessary
     */
    public static void setForceUpdate(boolean status) {
    	// This is read at the next onCreate(), so it must be set before the service is started.
    	forceUpdate = status;
    }
}
