package com.ralvivan.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.RalviVan;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.StorageManager;
import com.ralvivan.util.HTTPPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * This class implements the service used by RalviVan to send locally saved 
 * records to the server.
 * 
 * The service is set to check for not-yet-sent records every 
 * RECORDS_CHECK_INTERVAL seconds.
 */
public class RecordService extends Service {

	private static final String TAG_NAME = "[RecordService] ";
	private static final String TAG = "[WR]";
	
	/**
	 * How much time (in seconds) the service waits before checking again for
	 * records to be sent.
	 */
	private static final int RECORDS_CHECK_INTERVAL = 300;
	
	/**
	 * Indicates whether the service is running or not.
	 */
	private static boolean isRunning = false;
	
	/**
	 * The worker thread of the service started last. An older worker stops at its next loop
	 * check.
	 */
	private static Thread worker;
	
	/**
	 * Handler object to manage the thread send the Toast object
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Keep trace of the number of records sent (to be shown by a {@link Toast} 
	 * object).
	 */
	private static int recordsSent = 0;
	
	/**
	 * The NotificationManager to view the notification to the user as well 
	 * as dismiss it when the service has finished sending the records.
	 */
	private NotificationManager mNM;
	
	/**
	 * The binder used for the service.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		//adds CrashReportHandler
		CrashReportHandler.attach(this);
		
		Log.v(TAG, TAG_NAME + "onCreate - start");
		
		//obtain a reference to the notification manager object
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// This must be true before the thread starts, because the worker loop exits as soon as it
		// reads false.
		isRunning = true;
		
		//run the thread
		worker = new Thread(null, mRecordsTask, "RecordServiceTask");
        worker.start();
		
		Log.v(TAG, TAG_NAME + "onCreate - end");
	}
	
	@Override
	public void onDestroy() {
		
		Log.v(TAG, TAG_NAME + "onDestroy - start");
		
		// The worker ends its wait now and then stops, so a restarted service runs one worker.
		isRunning = false;
		worker.interrupt();
		
		Log.v(TAG, TAG_NAME + "onDestroy - end");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * This is the service used to send all the locally saved records to the
	 * server.
	 * 
	 * It is a sort of script that run every RECORDS_CHECK_INTERVAL seconds
	 * until the RecordService isn't shutted down.
	 * For each loop, it gets all the pending records and tries to send them to 
	 * the server, marking as sent the ones that were successful.
	 * In order to perform these operations, it makes use of the following
	 * important objects:
	 * 
	 * - {@link DatabaseAdapter}
	 * - {@link HTTPPost}
	 * - {@link NotificationManager}
	 * - {@link Toast}
	 * 
	 * Every notification object is handled thanks to a {@link Handler} object.
	 */
	final Runnable mRecordsTask = new Runnable() {

		@Override
		public void run() {
			Log.v(TAG, TAG_NAME + "mRecordsTask - start");
			
			// isRunning is checked once per cycle, after the wait and the sending. A
			// setRunning(false) call therefore takes effect only at the end of the current cycle,
			// up to five minutes plus sending time later. onDestroy() clears this flag and cuts
			// the wait short.
			while(isRunning && worker == Thread.currentThread()) {
				
				// Wait RECORDS_CHECK_INTERVAL seconds before checking records to 
				// be sent
				try {
					// 300 s * 1000 = 300000 ms. The first check also waits this long, so nothing
					// is sent right when the service starts.
					Thread.sleep(RECORDS_CHECK_INTERVAL * 1000);
				} catch (InterruptedException e) {
					// An interrupt only cuts the wait short, and the check below still runs.
					Log.e(TAG, TAG_NAME + "mRecordsTask - exception / interrupted");
				}
				
				//finds out if there is internet connection
				if( ConnectionManager.isConnected(getBaseContext() ) ) {
					
					//find the records not yet sent
					Cursor notSentRecords = DatabaseAdapter.fetchRecordsPending( getBaseContext() );
					
					//check that there is at least one record to send
					if (notSentRecords != null && notSentRecords.getCount() > 0) {
						
						// A null cursor counts as no pending records. The notification is shown
						// only while a non-empty batch is being sent, and it is dismissed after
						// that batch.
						Log.d(TAG, TAG_NAME + "mRecordsTask - " + notSentRecords.getCount() + " records to be sent");
						
						//show the notification while sending records
						showNotification();
						
						//execute for each record row fetched
						while (notSentRecords.moveToNext()) {
							
							//obtain the record id in string format, just to be used in the Log tag
							String record_id_string = notSentRecords.getString( notSentRecords.getColumnIndexOrThrow("_id") );
							
							// The _id is read as text for logging and then parsed.
							// getColumnIndexOrThrow() throws if the cursor has no _id column.
							Log.d(TAG, TAG_NAME + "mRecordsTask - record " + record_id_string);							
							
							//obtain the id of the current record
							long record_id = Long.parseLong( record_id_string );
							//tries to send the record
							boolean status = sendRecord(record_id);
							// recordsSent counts the successes in this batch. After the batch,
							// showToast() reports the count on the main thread and resets it.
							if(status)
								recordsSent++;
						}
						
						//dismiss the notification
						dismissNotification();
						
						//posts the toast message through the Handle object
						mHandler.post(mShowToast);
						
					}//if at least one record to be sent is found
					else
						Log.d(TAG, TAG_NAME + "mRecordsTask - no records to be sent");
					
					// the cursor is read; closing it frees it before the next cycle
					if (notSentRecords != null)
						notSentRecords.close();
				}
				else
					Log.w(TAG, TAG_NAME + "onCreate - no internet connection");

			}//while loop
		
			
			Log.v(TAG, TAG_NAME + "mRecordsTask - end");
		}
	};//mRecordsTask
	
	/**
	 * Try to send a single record via HTTP POST. It performs all the needed steps,
	 * in particular:
	 * - Fetch the record information from the database
	 * - Obtains the picture linked to the record
	 * - Call the {@link HTTPPost.postRecord()} function
	 * - Marks the record as sent if successful
	 * 
	 * @param record_id the ID of the record to be sent via HTTP POST
	 * @return either to confirm or not if the record has been sent successfully
	 */
	private boolean sendRecord(long record_id) {
		
		Log.v(TAG, TAG_NAME + "sendRecord(" + record_id + ") - start");
		
		//value returned by the http post to inform whether it has been successful
		boolean record_sent = true;
		
		// The picture is expected at <pictures folder>/<record_id>.jpg, for example 42.jpg for
		// record 42. If the file is missing, FileNotFoundException makes this return false and the
		// record status is left unchanged.
		try{
				
			//gets the record information
			ContentValues recordInfo = DatabaseAdapter.fetchRecordInfo(this, record_id);
			// The record row must supply user_id, category_id and record_value, which go into the
			// HTTP POST together with the picture.
			long user_id = recordInfo.getAsLong("user_id");
			long category_id = recordInfo.getAsLong("category_id");
			long record_value = recordInfo.getAsLong("record_value");
						
			//obtains the actual picture
			File imgFile = new File( StorageManager.getPicturesFolder(), record_id + ".jpg");
			//obtains an input stream out of it, to be used to send the JPG file content
			FileInputStream fis = new FileInputStream(imgFile);
				
			//try to send the record (obviously only if there is internet connection)
			HTTPPost http = new HTTPPost(record_id, user_id, category_id, record_value);
				
			//updates the record status on the database if the posting was successful
			if (http.postRecord(fis, imgFile.length() )) {
				Log.i(TAG, TAG_NAME + "sendRecord - record sent successfully");
				// The sent status is written only after the server accepted the post. A failed record
				// keeps its status.
				DatabaseAdapter.updateRecordStatus(this, record_id, DatabaseAdapter.RECORD_STATUS_SENT);
			} else {
				Log.e(TAG, TAG_NAME + "sendRecord - record not sent");
				record_sent = false;
			}
			
		}
		//if the picture associated with the record is not found
		catch(FileNotFoundException e) {
			Log.e(TAG, TAG_NAME + "sendRecord - exception / filenotfound");			
			record_sent = false;
		}
				
		Log.v(TAG, TAG_NAME + "sendRecord(" + record_sent + ") - end");
		return record_sent;
	}
	
	
	/**
	 * Runnable object used by the {@link Handler} to show the Toast message.
	 */
	final Runnable mShowToast = new Runnable() {
		// This runs through mHandler, which was created on the main thread with the service, so
		// the Toast is made on a Looper thread as Toast requires.
		public void run() {
			showToast();
		}
	};
	
	/**
	 * Show a small pop-up box containing a message about the number of
	 * sent records.
	 */
	private void showToast() {
		
		// Nothing is shown for a batch with no successes, but the counter is still reset.
		if( recordsSent > 0 ) {
			
			String message;
			// Exactly one record takes the singular text, as in "1 " + singular. Three records
			// give "3 " + plural.
			if(recordsSent == 1) {
				message = recordsSent + " " + getText(R.string.notification_record_success_singular);
			}
			else {
				message = recordsSent + " " + getText(R.string.notification_record_success_plural);
			}
			//shows a "n records sent/saved" message
			Toast.makeText( RecordService.this, message, Toast.LENGTH_LONG).show();
			
		}
		
		//reset the counter of sent records
		recordsSent = 0;
	}

	/**
     * Show a notification while this service is running, warning the user
     * that the service is sending records to the server.
     */
    private void showNotification() {
        
    	Log.v(TAG, TAG_NAME + "showNotification - start");
    	
    	// Set the icon, scrolling text and timestamp
    	CharSequence text = getText(R.string.notification_record_text);
    	CharSequence title = getText(R.string.notification_record_title);
    	
        // The PendingIntent to launch our activity if the user selects this notification
    	final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
    			new Intent(this, RalviVan.class), 0);

        // Set the info for the views that show in the notification panel.
        Notification notification = new Notification(R.drawable.updating, title, System.currentTimeMillis());
        notification.setLatestEventInfo(this, getText(R.string.notification_record_title), text, contentIntent);

        // Send the notification.
        mNM.notify(R.string.notification_record_title, notification);
        
        Log.v(TAG, TAG_NAME + "showNotification - end");
    }
    
    private void dismissNotification() {
    	// This uses the same id as showNotification(), so it removes that notification.
    	mNM.cancel(R.string.notification_record_title);
    }
    
    /**
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	RecordService getService() {
            return RecordService.this;
        }
    }
    
    public static boolean isRunning() {
		return isRunning;
	}

	/**
	 * Clearing this flag is the only way the worker loop ends.
	 */
	public static void setRunning(boolean isRunning) {
		RecordService.isRunning = isRunning;
	}

}
