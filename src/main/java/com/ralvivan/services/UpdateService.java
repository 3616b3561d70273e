package com.ralvivan.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.notification.UpdateProgress;
import com.ralvivan.util.HTTPRequest;
import com.ralvivan.util.SQLTimestamp;

/**
 * This class implements the service used by RalviVan to check whether a 
 * new version of the application is available or not.
 * 
 * It performs this task asking to a dedicated PHP script the version code 
 * of the application. This script also provides the string of the version 
 * number that can be used for graphical purposes.
 * 
 * If a new version is available, shows a Notification in the status bar to 
 * inform the user about the availability of a new version, that can be then 
 * downloaded through the marketplace.
 * 
 * It checks no more than once every UPDATE_INTERVAL_CHECK to reduce as much 
 * as possible the connection to the server and the consequent use of internet 
 * traffic by the user.
 * 
 */
public class UpdateService extends Service {

	private static final String TAG_NAME = "[UpdateService] ";
	private static final String TAG = "[WR]";
	
	/**
	 * String that point to the PHP script that provides the most recent 
	 * version code and version number of the app available.
	 */
	private static final String CSV_SOURCE = "http://updates.example/modules/android/update.php";
	
	/**
	 * String used to split the string received from the PHP script
	 */
	private static final String CSV_FIELD_SPLIT = "##";
	
	/**
	 * Minimum value of time desirable between two consecutive update checks
	 */
	private static final int UPDATE_INTERVAL_CHECK = 3;
	
	/**
	 * Indicates if an update is performed regardless to the UPDATE_INTERVAL_CHECK value
	 */
	private static boolean forceUpdate = false;
	
	/**
	 * String holding the version number as indicated in the manifest file
	 */
	private static String local_versionNumber = "";
	
	/**
	 * Integer holding the version code as indicated in the manifest file
	 */
	private static int local_versionCode = 1;
	
	/**
	 * The NotificationManager to view the new version notification to the 
	 * user as well as dismiss it.
	 */
	private static NotificationManager mNM = null;
	
	/**
	 * The binder used for the service.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Handler object to manage the thread send the Toast object
	 */
	final Handler mHandler = new Handler();
	
	@Override
	public void onCreate() {
		//adds CrashReportHandler
		CrashReportHandler.attach(this);
		
		Log.v(TAG, TAG_NAME + "onCreate - start");
		
		//first checks if there is internet connection
		if( ConnectionManager.isConnected(this) ) {
			
			//then checks if the last check is older than UPDATE_INTERVAL_CHECK, or the update is forced
			if( (new SQLTimestamp( PreferencesManager.getLastAppUpdateCheck(this) ) ).isAfter(UPDATE_INTERVAL_CHECK) || forceUpdate ) {
			
				// The local version is read on the main thread before the worker starts. If the
				// lookup fails, the previous values stay, initially code 1, so any remote code
				// above 1 counts as newer.
				PackageManager manager = getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
	
					local_versionCode = info.versionCode;
					local_versionNumber = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(TAG, TAG_NAME + "onCreate - exception / namenotfound");
				}
				//starts the waiting thread
				Thread thr = new Thread(null, mUpdateTask, "UpdateServiceTask");
				// The service stops itself right after this in every branch, including this one.
				// The check goes on in the started thread, which stopSelf() does not end.
				thr.start();
			
			} 
			//if the update check is not necessary
			else
				Log.d(TAG, TAG_NAME + "onCreate - no need to check for app updates");
		}
		//just a log, the app can still work
		else {
			Log.w(TAG, TAG_NAME + "onCreate - no internet connection");
		}
		
		//shut down the UpdateService
		stopSelf();
		
		Log.v(TAG, TAG_NAME + "onCreate - end");
	}
	
	/**
	 * Returns the local binder of the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * This is the service used by the application to check whether a new 
	 * version of the application is available.
	 * 
	 * This thread sends a request to CSV_SOURCE, that answers with the 
	 * remote version code, version number and timestamp, and compares the 
	 * remote version code with {@link UpdateService.local_versionCode}.
	 * 
	 * If a newest version is available, it triggers a notification in the 
	 * status bar, that informs the user about the availability of a new 
	 * version of the app. 
	 * It is possible to upgrade it by clicking on this notification, that 
	 * redirects to {@link UpdateProgress} class in charge to trigger the 
	 * download of the new application (through the market page).
	 * 
	 * If no updates are available and the check was forced, it outputs a 
	 * Toast message that shows this message for few seconds.
	 */
	Runnable mUpdateTask = new Runnable() {	
		@Override
		public void run() {
			
			Log.v(TAG, TAG_NAME + "mUpdateTask - thread start");
			
			
			//contacts the server to obtain the CSV file containing versionCode, versionNumber and timestamp
			String result =
				HTTPRequest.sendGetRequest(CSV_SOURCE, "");
			
			// An empty reply means the request failed, and a reply not of the form
			// "code##number##timestamp" (an error or login page) counts as failed too. Neither
			// forceUpdate nor the last check time changes, so the next start checks again.
			if (!result.matches("\\d{1,9}##.+##.+")) {
				Log.e(TAG, TAG_NAME + "mUpdateTask - app update check");
				// Only a user-forced check reports the failure, and automatic checks stay silent.
				if(forceUpdate) //if the user ask for an update he has to be aware about errors!
					mHandler.post(mErrorToast);
			} 
			else {
				//obtain the string array
				final String[] result_fields = result.split(CSV_FIELD_SPLIT);
				// The reply has the form "code##number##timestamp"; for example,
				// "7##1.2##<timestamp>" gives code 7 and number "1.2". split() takes a regex, and
				// "##" has no special characters. The code is later compared as an integer, so a
				// remote "10" is newer than a local 9, which a string comparison would not give.
				final String remote_versionCode = result_fields[0];
				final String remote_versionNumber = result_fields[1];
				final String remote_timestamp = result_fields[2]; 
				
				
				//if the Android package is newer
				if( Integer.valueOf(remote_versionCode) > local_versionCode ) {
					
					Log.i(TAG, TAG_NAME + "mUpdateTask - new version available (" + local_versionCode + " -> " + remote_versionCode + ")");
					
					// These values are set before the notification appears, because UpdateProgress
					// reads them only once, when it opens.
					UpdateProgress.setVersionNumbers(local_versionNumber, remote_versionNumber);
					
					//instantiates the status bar notification manager
					mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					
					//shows the new version notification
					showNotification();
			        
			        //shows a "new update is available" message
			        mHandler.post(mNewToast);
					
				}
				//package last version
				else {
					// An automatic check that finds no new version stays silent.
					Log.d(TAG, TAG_NAME + "mUpdateTask - no new version available (" + local_versionCode + ")");
					if(forceUpdate) //if the user ask for an update he is told that none is available
						mHandler.post(mNoneToast);
				}
				
				// This is reached only with a valid reply. The force flag is cleared, and the
				// server's timestamp, not the device clock, becomes the last check time that
				// UPDATE_INTERVAL_CHECK is measured from.
				forceUpdate = false;
				PreferencesManager.setLastAppUpdateCheck( UpdateService.this.getBaseContext(), remote_timestamp);
				
			}//valid result string
			
			Log.v(TAG, TAG_NAME + "mUpdateTask - thread end");
			
		}
	};
	
	/**
	 * Runnable object used by the {@link Handler} to show the Toast message
	 * with an error message.
	 */
	final Runnable mErrorToast = new Runnable() {
		// Toasts are posted to mHandler, which was created on the main thread with the service,
		// because Toast needs a Looper thread and the worker thread has none.
		public void run() {
			showToast(R.string.notification_update_error);
		}
	};
	
	/**
	 * Runnable object used by the {@link Handler} to show the Toast message
	 * telling that no update is available.
	 */
	final Runnable mNoneToast = new Runnable() {
		public void run() {
			showToast(R.string.notification_update_none);
		}
	};
	
	/**
	 * Runnable object used by the {@link Handler} to show the Toast message
	 * with an information message.
	 */
	final Runnable mNewToast = new Runnable() {
		public void run() {
			showToast(R.string.notification_update_new);
		}
	};
	
	/**
	 * Show a small pop-up box containing the specified message.
	 * 
	 * @param message The value of the message to be shown in the Toast
	 * 
	 */
	private void showToast(int message) {
		Toast.makeText( UpdateService.this, message, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Show a notification about the new version available.
	 */
	private void showNotification() {
	    
		Log.v(TAG, TAG_NAME + "showNotification - start");
		
		// Set the icon, scrolling text and timestamp
		CharSequence text = getText(R.string.notification_update_text);
		CharSequence title = getText(R.string.notification_update_title);
		
	    // The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0,
				new Intent(UpdateService.this, UpdateProgress.class), 0);
	
	    // Set the info for the views that show in the notification panel.
		Notification notification = new Notification(R.drawable.updating, title, System.currentTimeMillis());
		// Tapping opens UpdateProgress. The id R.string.notification_update_title must match the
		// one in cancelNotification().
		notification.setLatestEventInfo(this, getText(R.string.notification_update_title), text, contentIntent);
	
	    // Send the notification.
	    mNM.notify(R.string.notification_update_title, notification);
	    
	    Log.v(TAG, TAG_NAME + "showNotification - end");
	}
	
    /**
     * Force the update even if it is not necessary
     */
    public static void setForceUpdate(boolean status) {
    	forceUpdate = status;
    }
    
    /**
     * mNM is static so that UpdateProgress can cancel the notification through this static method.
     * It stays null until a newer version is found, so calling this before then does nothing.
     */
    public static void cancelNotification() {
    	if(mNM != null)
    		mNM.cancel(R.string.notification_update_title);
    }
    
    /**
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	UpdateService getService() {
            return UpdateService.this;
        }
    }

}
