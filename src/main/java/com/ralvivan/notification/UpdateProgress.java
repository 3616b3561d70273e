package com.ralvivan.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.services.UpdateService;

/**
 * This class implements the interface that shows the old and the new version 
 * number of the app, letting the user open the market page to download the 
 * new version or dismiss the update notification.
 * 
 * The version numbers are provided by <em>UpdateService</em> through 
 * setVersionNumbers().
 */
public class UpdateProgress extends Activity {
	
	/**
	 * Obtain the marketplace page to download WR!
	 */
	private static final String MARKET_URI = "market://search?q=pname:com.ralvivan";
	
	private static final String TAG_NAME = "[UpdateProgress] ";

	private static final String TAG = "[WR]";
	
	/**
	 * String showing the old version number
	 */
	private static String oldVersionNumber = "";
	
	/**
	 * String showing the new version number
	 */
	private static String newVersionNumber = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //adds CrashReportHandler
        CrashReportHandler.attach(this);
        
        Log.v(TAG, TAG_NAME + "onCreate - start");
                        
        // This must come before setContentView(), or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.progress_update);
        
        TextView textOldVersion = (TextView)findViewById(R.id.old_version);
        // The version strings are static and read only here. setVersionNumbers() must therefore
        // run before this activity is created, and a later call is not shown until it is created
        // again.
        textOldVersion.setText(oldVersionNumber);
        
        TextView textNewVersion = (TextView)findViewById(R.id.new_version);
        textNewVersion.setText(newVersionNumber);
        
        Button bUpdate = (Button)findViewById(R.id.progress_update_update);
        bUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Log.v(TAG, TAG_NAME + "onCreate - starting MARKET activity");
				
				// Whether or not the market opens, the update notification is cancelled and this
				// screen is closed afterwards.
				try {
					final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI) );
					startActivity(i);
				}
				catch (ActivityNotFoundException ex) {
					Log.e(TAG, TAG_NAME + "onCreate - exception / activitynotfound");
					showToast(R.string.market_not_found);
				}

				//cancel notification icon
				UpdateService.cancelNotification();
				//kill this UpdateProgress activity
				finish();
			}
		});
        
        Button bCancel = (Button)findViewById(R.id.progress_update_cancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.v(TAG, TAG_NAME + "onCreate - canceling UPDATE notification");
				
				//cancel notification icon
				UpdateService.cancelNotification();
				//kill this UpdateProgress activity
				finish();
			}			
		});
        
        
        Log.d(TAG, TAG_NAME + "onCreate - end");
	}
	
	/**
	 * Shows a small pop-up box containing the specified message 
	 */
	private void showToast(int message) {
    	Toast.makeText(UpdateProgress.this, message, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * Assign local values for old and new version number
	 */
	public static void setVersionNumbers(String oldVersion, String newVersion) {
		// UpdateService calls this from its worker thread when it finds a newer version code.
		oldVersionNumber = oldVersion;
		newVersionNumber = newVersion;
	}
	

}
