package com.ralvivan.crashreport;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralvivan.R;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.util.HTTPRequest;

/**
 * Screen that receives a stack trace in EXTRA_STACKTRACE and sends a report once, when it is
 * created. The close button only finishes the activity.
 */
public class CrashReportActivity extends Activity {

	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[CrashReportActivity] ";
	
	public static final String EXTRA_STACKTRACE = "com.ralvivan.stackTrace";
	
	private static final String HTTP_CRASH_URL = "http://www.scores.example/modules/android/crash.php";
	private static final String HTTP_PARAM_VERSION = "version";
	private static final String HTTP_PARAM_USER = "user";
	private static final String HTTP_PARAM_STACK = "stack";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//
		// Design
		//
		
		// Titlebar cleanup - hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// View Layout
		setContentView(R.layout.crash_report);
		
		Button bClose = (Button) findViewById(R.id.close);
		
		bClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//
		// Parameters
		//
		
		String stackTrace = getIntent().getStringExtra(EXTRA_STACKTRACE);
		
		//
		// Execution
		//
		
		// Print information through logcat
		Log.w(TAG, TAG_NAME + "onCreate - start");
		
		// If connected, send crash report
		if (ConnectionManager.isConnected(this)) {
			// Without a connection nothing is sent, and the report is not kept to send later.
			sendCrash(stackTrace);
		}
	}
	
	/**
	 * Sends the version, the device ANDROID_ID and the stack as one GET query. Whitespace is
	 * swapped for markers, so "at A\n\tat B" becomes "at_s_A_n__t_at_s_B", and the stack is then
	 * URL-encoded, so a '#', '&', '=' or '%' in it reaches the site whole.
	 */
	private void sendCrash(String stack) {
		// Replace line breaks, empty spaces and tabulations
		stack = stack.replace("\n", "_n_");
		stack = stack.replace(" ", "_s_");
		stack = stack.replace("\t", "_t_");
		stack = HTTPRequest.encode(stack);
		
		String version = "";
		String user 	= "";
		
		user = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		PackageManager manager 	= getPackageManager();
		PackageInfo info 		= null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the version stays empty and the report is still sent.
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, TAG_NAME + "onCreate - exception / namenotfound");
		}
		
		// Prepare parameters data
		String params = HTTP_PARAM_VERSION + "=" + version + "&" +
						HTTP_PARAM_USER + "=" + user + "&" + 
						HTTP_PARAM_STACK + "=" + stack;
		
		// Send data in a classic HTTPRequest
		String result = HTTPRequest.sendGetRequest(HTTP_CRASH_URL, params);
		Log.d(TAG, TAG_NAME + "sendCrash - " + result);
	}
}
