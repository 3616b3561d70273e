/*
 * Shows the current user's records in three tabs (pending, sent and all) and lets a pending record
 * be sent from its context menu. Each tab shares one ListView: switching tabs runs a database
 * query and binds a new IconicAdapter, which fills each row with the thumbnail and subcategory
 * details. A send runs on two threads. mPostTask posts the record through HTTPPost. mUiTask polls
 * the static flags every PROGRESS_SENDER ms and hands mUpdateUi to the main-thread handler, which
 * updates the sender dialog. That dialog's views are cached in fields by onCreateDialog and
 * refreshed by onPrepareDialog, so both threads and the dialog depend on isSendingRecord,
 * isRecordSent and currentRecord.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.StorageManager;
import com.ralvivan.util.HTTPPost;
import com.ralvivan.util.ScoreConverter;
import com.ralvivan.wrappers.RecordWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Creates the records view.
 */
public class SelectRecord extends TabActivity implements TabHost.TabContentFactory {

	private final static String TAG = "[WR]";
	private final static String TAG_NAME = "[SelectRecord] ";
	
	private static final String TAB_PENDING = "pending";
	private static final String TAB_SENT = "sent";
	private static final String TAB_ALL = "all";
	
	/**
	 * Id of the tab on screen, set by the tab listener and by createTabContent and read by
	 * updateTabs and the context menu; it is compared by reference with the TAB_ constants, and
	 * while it is empty neither method matches any tab.
	 */
	private static String currentTab = "";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_HELPER = 1;
	private static final int DIALOG_SENDER = 2;
	private static final int DIALOG_CONNECTION = 3;
	
	/**
	 * True from the moment a send is started until mPostTask finishes; it keeps mUiTask looping
	 * and blocks a second send from starting meanwhile.
	 */
	private static boolean isSendingRecord = false;
	/**
	 * Whether the last send reached the site, so the dialog tells a sent record from one left
	 * pending.
	 */
	private static boolean isRecordSent = false;
	/**
	 * Milliseconds between progress refreshes, so about four dialog updates per second while
	 * sending.
	 */
	private final static int PROGRESS_SENDER = 250;
	
	private static long currentRecord = 0;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it from mUiTask run
	 * where views may be touched.
	 */
	final Handler mUiHandler = new Handler();
	
	private ListView list = null;
	private TextView text = null;
	/**
	 * These three stay null until the sender dialog is first built, which is why onPrepareDialog
	 * checks them.
	 */
	private TextView status = null;
	private ImageView screenshot = null;
	private ProgressBar progressbar = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        CrashReportHandler.attach(this);
        
        Log.v(TAG, TAG_NAME + "onCreate - start");
        
        setContentView(R.layout.record_list);
        
        list = (ListView) findViewById(R.id.record_list);
        text = (TextView) findViewById(R.id.record_text);
        
        TabHost tabhost = getTabHost();
        
        TabHost.TabSpec tabspec = tabhost.newTabSpec(TAB_PENDING);
        // Every tab uses this activity as its content factory, and createTabContent hands back the
        // same list each time.
        tabspec.setContent(this);
        tabspec.setIndicator(getText(R.string.tab_pending),  getResources().getDrawable(R.drawable.star_pending));
        tabhost.addTab(tabspec);
        
        tabspec = tabhost.newTabSpec(TAB_SENT);
        tabspec.setContent(this);
        tabspec.setIndicator(getText(R.string.tab_sent),  getResources().getDrawable(R.drawable.star_sent));
        tabhost.addTab(tabspec);
        
        tabspec = tabhost.newTabSpec(TAB_ALL);
        tabspec.setContent(this);
        tabspec.setIndicator(getText(R.string.tab_all),  getResources().getDrawable(R.drawable.star_all));
        tabhost.addTab(tabspec);
        
        tabhost.setCurrentTab(0);
        
        // Attached after setCurrentTab(0), so only later tab switches pass through it; each switch
        // records the tab and reloads the list with that tab's query.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Log.v(TAG, TAG_NAME + "CHANGED - " + tabId);
				currentTab = tabId;
				if(tabId == TAB_PENDING) {
					Log.i(TAG, TAG_NAME + "onTabChanged - changing to PENDING tab");
					showRecordsPending();
				} else if(tabId == TAB_SENT) {
					Log.i(TAG, TAG_NAME + "onTabChanged - changing to SENT tab");
					showRecordsSent();
				} else if(tabId == TAB_ALL) {
					Log.i(TAG, TAG_NAME + "onTabChanged - changing to ALL tab");
					showRecordsAll();
				}
			}
        });
        
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(list);
        
        Log.v(TAG, TAG_NAME + "onCreate - end");
    }
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	Log.v(TAG, TAG_NAME + "onPrepareDialog(" + id + ") - start");
    	
        switch (id) {
	        case DIALOG_SENDER:
	    		// The cached dialog is reused on later showDialog calls, so the thumbnail is
	    		// reloaded for whichever record is now currentRecord.
	    		if(screenshot != null) {
	    			File file_screenshot = new File(StorageManager.getThumbsFolder(), currentRecord + ".jpg");
	    	        screenshot.setImageURI(Uri.parse(file_screenshot.toString()));
	    		}
	    		if(status != null) {
	    			// Same state text as mUpdateUi, so a dialog reopened after the polling thread
	    			// has stopped still shows the final outcome.
	    			if(isSendingRecord) {
	    				progressbar.setVisibility(ProgressBar.VISIBLE);
	    				status.setText(R.string.sending);
	    			} else {
	    				progressbar.setVisibility(ProgressBar.INVISIBLE);
	    				status.setText(isRecordSent ? R.string.sent : R.string.not_sent);
	    			}
	    		}
	    		break;
        }
        
        Log.v(TAG, TAG_NAME + "onPrepareDialog - end");
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	Log.v(TAG, TAG_NAME + "onCreateDialog(" + id + ") - start");
    	
    	final Dialog dialog;
    	
    	switch(id) {
	    	case DIALOG_HELPER:
    	    	AlertDialog.Builder helperDialog = new AlertDialog.Builder(this);
    	    	helperDialog.setIcon(R.drawable.dialog_alert);
    	    	helperDialog.setTitle(R.string.help);
    	    	helperDialog.setMessage(R.string.help_record);
    	    	helperDialog.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
    	    		@Override
    	    		public void onClick(DialogInterface dialog, int whichButton) {
    	    			Log.i(TAG, TAG_NAME + "onClick - dismiss help dialog");
    	    		}
    	    	});
    	    	dialog = helperDialog.create();
    	    	break;
	        case DIALOG_SENDER:
	           	LayoutInflater factorySender = LayoutInflater.from(this);
	        	// The sender layout is inflated without a parent; it must contain status_text,
	        	// sender_screenshot and progress.
	        	final View senderView = factorySender.inflate(R.layout.sender, null);
	        	AlertDialog.Builder senderDialog = new AlertDialog.Builder(this);
	        	senderDialog.setIcon(R.drawable.star_sent);
	        	senderDialog.setTitle(R.string.send_record);
	        	senderDialog.setView(senderView);
	        	
	        	// Kept in fields so onPrepareDialog and mUpdateUi can change this dialog later.
	        	status = (TextView) senderView.findViewById(R.id.status_text);
	    		screenshot = (ImageView) senderView.findViewById(R.id.sender_screenshot);
	    		progressbar = (ProgressBar) senderView.findViewById(R.id.progress);
	    		File file_screenshot = new File(StorageManager.getThumbsFolder(), currentRecord + ".jpg");
		        screenshot.setImageURI(Uri.parse(file_screenshot.toString()));
	    	
	    		// Hide only closes the dialog; the send threads keep running, and the list is
	    		// reloaded with the pending query whichever tab is current.
	    		senderDialog.setNegativeButton(getText(R.string.hide), new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				Log.i(TAG, TAG_NAME + "onClick - dismiss dialog");
	    				showRecordsPending();
	    			}
	    		});
	    		dialog = senderDialog.create();
	        	break;
	        case DIALOG_CONNECTION:
		    	AlertDialog.Builder connectionDialog = new AlertDialog.Builder(this);
		    	connectionDialog.setIcon(R.drawable.dialog_alert);
		    	connectionDialog.setTitle(R.string.data_connection);
		    	connectionDialog.setMessage(R.string.data_connection_down);
		    	connectionDialog.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			Log.i(TAG, TAG_NAME + "onClick - dismiss connection dialog");
		    		}
		    	});
		    	dialog = connectionDialog.create();
	        	break;
	        default:
	        	// Unknown ids produce no dialog.
	        	dialog = null;
    	}
    	
    	Log.v(TAG, TAG_NAME + "onCreateDialog - end");
    	
    	return dialog;
    }
    
    /**
     * Called with each tab's tag; it records the tag, fills the shared list for it and returns
     * that list as the tab's content.
     */
    public View createTabContent(String tag) {
    	Log.v(TAG, TAG_NAME + "createTabContent(" + tag + ") - start");
    	
    	currentTab = tag;
    	updateTabs();
    	
    	Log.v(TAG, TAG_NAME + "createTabContent - end");
    	
    	return list;
    }
    
    /** Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.records_menu, menu);
		
		return true;
	}
	
	/** Creates context menu */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.records_context, menu);
		
		menu.setHeaderTitle(R.string.menu_records_header);

		// The send group is shown only on the pending tab and hidden on sent and all; any other
		// value leaves it as the menu resource sets it.
		if(currentTab == TAB_PENDING) {
			menu.setGroupVisible(R.id.menu_records_group, true);
		} else if(currentTab == TAB_SENT) {
			menu.setGroupVisible(R.id.menu_records_group, false);
		} else if(currentTab == TAB_ALL) {
			menu.setGroupVisible(R.id.menu_records_group, false);
		}
	}
	
	/** Handles item selections. */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_records_help:
				Log.i(TAG, TAG_NAME + "onMenuItemSelected - HELP");
				showDialog(DIALOG_HELPER);
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/** Handles context menu selections. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_records_send:
				Log.i(TAG, TAG_NAME + "onContextItemSelected - showing SENDER dialog");
				// Connectivity is checked first; when the data connection is down, no thread
				// starts and only the connection dialog appears.
				if(ConnectionManager.isConnected(this)) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					// While a send is running, a second request starts nothing and just reopens
					// the dialog with the current progress.
					if(!isSendingRecord) {
						// Row id from the cursor adapter. It is also the file name of the record's
						// picture and thumbnail. Kept while a send runs, so the dialog shows the
						// record being sent.
						currentRecord = info.id;
						// Set before the threads start so mUiTask's loop does not find it false
						// and exit at once.
						isSendingRecord = true;
						// One thread does the network post; the other only drives the progress
						// display.
						Thread thrPost = new Thread(null, mPostTask, "SenderPostTask");
						thrPost.start();
						Thread thrUi = new Thread(null, mUiTask, "SenderProgressTask");
						thrUi.start();
					}
					// The sender dialog is created here in the same main-thread call that started
					// the threads, so its views exist before any mUpdateUi post can run.
					showDialog(DIALOG_SENDER);
				} else {
					Log.d(TAG, TAG_NAME + "onClick - data connection is down (SEND)");
					showDialog(DIALOG_CONNECTION);
				}
				return true;
			case R.id.menu_records_cancel:
				// Cancel does nothing beyond closing the menu.
				Log.i(TAG, TAG_NAME + "onContextItemSelected - CANCEL");
				return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Posts the full picture plus the record's ids and value. The sent status is stored only on a
	 * successful post; on a missing picture or a failed post it returns false and the record stays
	 * pending.
	 */
	private boolean sendRecord(long id) {
		Log.v(TAG, TAG_NAME + "sendRecord(" + id + ") - start");
		
		boolean result = true;
	
		try {
			// The stored row supplies the user, category and value that go with the picture; each
			// key is read as a long.
			ContentValues recordInfo = DatabaseAdapter.fetchRecordInfo(this, id);
			long user_id = recordInfo.getAsLong("user_id");
			long category_id = recordInfo.getAsLong("category_id");
			long record_value = recordInfo.getAsLong("record_value");
			
			// The full picture is named after the row id, for example id 42 gives 42.jpg in the
			// pictures folder; if it is missing, the stream constructor throws and the method
			// returns false.
			File image = new File(StorageManager.getPicturesFolder(), id + ".jpg");
			FileInputStream stream = new FileInputStream(image);
			
			HTTPPost http = new HTTPPost(id, user_id, category_id, record_value);
			
			// The file length is passed along with the stream for the post; only a true result
			// marks the row as sent.
			if(http.postRecord(stream, image.length())) {
				Log.i(TAG, TAG_NAME + "sendRecord - record sent successfully");
				DatabaseAdapter.updateRecordStatus(this, id, DatabaseAdapter.RECORD_STATUS_SENT);
			} else {
				Log.e(TAG, TAG_NAME + "sendRecord - record not sent");
				result = false;
			}
		} catch(FileNotFoundException e) {
			Log.e(TAG, TAG_NAME + "sendRecord - exception / filenotfound");
			result = false;
		}
		
		Log.v(TAG, TAG_NAME + "sendRecord(" + result + ") - end");
		
		return result;
	}
	
	/**
	 * The result is stored in isRecordSent before isSendingRecord is cleared, so any refresh that
	 * sees sending over already sees the outcome.
	 */
	final Runnable mPostTask = new Runnable() {
        public void run() {
        	Log.v(TAG, TAG_NAME + "mPostTask - start");
        	
        	// send record
        	isSendingRecord = true;
        	isRecordSent = sendRecord(currentRecord);
        	isSendingRecord = false;
        	
        	Log.v(TAG, TAG_NAME + "mPostTask - end");
        }
    };
    
    /**
     * Sleeps, then posts one refresh, and repeats while the send is running; a send that ends
     * during the sleep still gets one last post showing the final result.
     */
    final Runnable mUiTask = new Runnable() {
        public void run() {
        	while(isSendingRecord) {
        		try {
	        		Thread.sleep(PROGRESS_SENDER);
        		} catch(InterruptedException e) {
        			Log.e(TAG, TAG_NAME + "mUiTask - exception / interrupted");
        		}
        		// Posting to the handler moves the view changes onto the main thread.
        		mUiHandler.post(mUpdateUi);
        	}
        }
    };
    
    /**
     * Uses progressbar and status without null checks; by the time it runs, the sender dialog has
     * been built.
     */
    final Runnable mUpdateUi = new Runnable() {
        public void run() {
        	if(isSendingRecord) {
        		progressbar.setVisibility(ProgressBar.VISIBLE);
        		status.setText(R.string.sending);
        	} else {
        		progressbar.setVisibility(ProgressBar.INVISIBLE);
        		status.setText(isRecordSent ? R.string.sent : R.string.not_sent);
        	}
        }
    };
	
	/**
	 * Reloads the list for currentTab, the same dispatch the tab listener does.
	 */
	private void updateTabs() {
		Log.v(TAG, TAG_NAME + "updateTabs - start");
		
		if(currentTab == TAB_PENDING) {
			showRecordsPending();
		} else if(currentTab == TAB_SENT) {
			showRecordsSent();
		} else if(currentTab == TAB_ALL) {
			showRecordsAll();
		}
		
		Log.v(TAG, TAG_NAME + "updateTabs - end");
	}
	
	private void showRecordsPending() {
		// Selects the current user's pending records; showRecordsSent selects the sent ones.
		Cursor recordsCursor = DatabaseAdapter.fetchRecordsByUserByStatus(this, Long.valueOf(RalviVan.user.getUserID()), DatabaseAdapter.RECORD_STATUS_PENDING);
        // The activity manages the cursor's lifecycle, and each reload adds another managed
        // cursor.
        startManagingCursor(recordsCursor);
        
        text.setText(R.string.records_pending);
        // The empty from/to arrays bind no columns; getView fills every row itself.
        list.setAdapter(new IconicAdapter(this, recordsCursor, new String[] {}, new int[] {}));
	}
	
	private void showRecordsSent() {
		Cursor recordsCursor = DatabaseAdapter.fetchRecordsByUserByStatus(this, Long.valueOf(RalviVan.user.getUserID()), DatabaseAdapter.RECORD_STATUS_SENT);
        startManagingCursor(recordsCursor);
        
        text.setText(R.string.records_sent);
        list.setAdapter(new IconicAdapter(this, recordsCursor, new String[] {}, new int[] {}));
	}
	
	private void showRecordsAll() {
		Cursor recordsCursor = DatabaseAdapter.fetchRecordsByUser(this, Long.valueOf(RalviVan.user.getUserID()));
        startManagingCursor(recordsCursor);
        
        text.setText(R.string.records_all);
        list.setAdapter(new IconicAdapter(this, recordsCursor, new String[] {}, new int[] {}));
	}
	
    /**
     * The cursor adapter's item is the cursor moved to that position, so this reads one column of
     * that row as text.
     */
    private String getModel(int position, int column) {
        return(((Cursor) list.getAdapter().getItem(position)).getString(column));
    }
	
	/**
	 * An inner class, so getView can use the activity's getModel and getBaseContext.
	 */
	class IconicAdapter extends SimpleCursorAdapter {
        Activity context;
        
        IconicAdapter(Activity context, Cursor c, String[] from, int[] to) {      
            super(context, R.layout.record_row, c, from, to);
            this.context = context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            RecordWrapper wrapper = null;
            
            // New rows get a RecordWrapper stored as their tag; recycled rows reuse it so their
            // child views are not looked up again.
            if(row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(R.layout.record_row, null);
                wrapper = new RecordWrapper(row);
                row.setTag(wrapper);
            } else {
                wrapper = (RecordWrapper) row.getTag();
            }
            
            // cursor columns: 0 = record id, 2 = category id, 3 = record value
            ContentValues subcategoryInfo = DatabaseAdapter.fetchSubcategoryInfo(getBaseContext(), Long.valueOf(getModel(position, 2)));

            // The thumbnail is named after the record id, matching the file the sender dialog
            // shows.
            File file_screenshot = new File(StorageManager.getThumbsFolder(), getModel(position, 0) + ".jpg");
            wrapper.getScreenshot().setImageURI(Uri.parse(file_screenshot.toString()));
            
            wrapper.getGame().setText(subcategoryInfo.get("game_name").toString());
            wrapper.getCategory().setText(subcategoryInfo.get("category_name").toString());
            wrapper.getSubcategory().setText(subcategoryInfo.get("category_subname").toString());
            // The stored value is formatted by ScoreConverter according to the category's type.
            wrapper.getValue().setText(ScoreConverter.convertValue(getModel(position, 3), subcategoryInfo.get("category_type").toString()));
            
            return(row);
        }       
    }
}
