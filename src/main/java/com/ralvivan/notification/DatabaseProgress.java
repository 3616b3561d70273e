package com.ralvivan.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvivan.R;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseUpdater;

/**
 * This class implements the interface with progress bars that shows how the 
 * database update actually is going. 
 * 
 * It also retrieves values from a static class shared with all the instances 
 * of RalviVan. <em>DatabaseUpdater</em> in fact provide also progress values that 
 * must be refreshed in real time.
 */
public class DatabaseProgress extends Activity {
	
	/**
	 * Every class logs under the shared "[WR]" tag. This prefix tells which class wrote the line.
	 */
	private static final String TAG_NAME = "[DatabaseProgress] ";

	private static final String TAG = "[WR]";
	
	/**
	 * Max value for all the ProgressBar objects
	 */
	private static final int PROGRESS_MAX = 10000;
	
	/**
	 * Delay used to refresh the ProgressBar UI (in miliseconds)
	 */
	private static final int PROGRESS_UPDATE = 250;
	
	/**
	 * These views are looked up once in onCreate(), and updateUI() uses them on every refresh.
	 */
	TextView textConsoleCurrent;
	TextView textGameCurrent;
	TextView textCategoryCurrent;
	TextView textSubcategoryCurrent;
	
	TextView textConsoleTotal;
	TextView textGameTotal;
	TextView textCategoryTotal;
	TextView textSubcategoryTotal;
	
	ProgressBar progressConsole;
	ProgressBar progressGame;
	ProgressBar progressCategory;
	ProgressBar progressSubcategory;
	
	/**
	 * Handler object to manage the thread that refresh the UI
	 */
	final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //adds CrashReportHandler
        CrashReportHandler.attach(this);
                
        // Window features must be requested before setContentView(), or Android throws. The
        // spinner then stays hidden until updateUI() reads isProgressLoading().
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.updater);
        setProgressBarIndeterminateVisibility(false);
                
        Log.d(TAG, TAG_NAME + "onCreate - start");
                        
        textConsoleCurrent         = (TextView)findViewById(R.id.updater_console_num);
        textGameCurrent            = (TextView)findViewById(R.id.updater_game_num);
        textCategoryCurrent        = (TextView)findViewById(R.id.updater_category_num);
        textSubcategoryCurrent     = (TextView)findViewById(R.id.updater_subcategory_num);
        
        textConsoleTotal           = (TextView)findViewById(R.id.updater_console_total);
        textGameTotal              = (TextView)findViewById(R.id.updater_game_total);
        textCategoryTotal          = (TextView)findViewById(R.id.updater_category_total);
        textSubcategoryTotal       = (TextView)findViewById(R.id.updater_subcategory_total);
        
        progressConsole            = (ProgressBar)findViewById(R.id.progress_console);
        progressGame               = (ProgressBar)findViewById(R.id.progress_game);
        progressCategory           = (ProgressBar)findViewById(R.id.progress_category);
        progressSubcategory        = (ProgressBar)findViewById(R.id.progress_subcategory);
        
        
        /*
         * Starts the thread that refresh the UI. This thread is started by 
         * each instance of DatabaseProgress (hopefully only one at time)
         */
        Thread thr = new Thread(null, mTask, "UpdateProgressTask");
        // The loop checks isProgressUpdating() before its first sleep. If no update is running
        // when this screen opens, no refresh is ever posted and the views keep their layout
        // values.
        thr.start();
        
        Log.d(TAG, TAG_NAME + "onCreate - end");
        
	}//onCreate
	
	/**
	 * Thread created to continuously refresh the UI and its components
	 */
	final Runnable mTask = new Runnable() {
		
		@Override
        public void run() {
            /*
             * Loop untill the static DatabaseUpdater is working
             */
			while( DatabaseUpdater.isProgressUpdating() ) {
				// This loop runs off the main thread and never touches views itself. It only posts
				// to mHandler, which was created on the main thread along with this activity, so
				// updateUI() runs there. With PROGRESS_UPDATE at 250 ms this gives up to four
				// refreshes per second. A refresh is also posted after the sleep during which
				// updating ended, so the final values are drawn once more before the loop exits.
				try {
					//wait PROGRESS_UPDATE milliseconds before refreshing the UI
					Thread.sleep(PROGRESS_UPDATE);
                } catch (InterruptedException e) {
					// An interrupt only shortens this wait, and the loop goes on.
					e.printStackTrace();
				}
                // Request to the main thread to update the UI
                mHandler.post(mUpdateResults);
			}//while loop
		}
	};
	
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateUI();
		}
	};
	
	/**
	 * Update the UI according to the values stored in DatabaseUpdater
	 */
	private void updateUI() {
		
		setProgressBarIndeterminateVisibility(DatabaseUpdater.isProgressLoading());
		
		// 1.a - updates progress bar if still not finished (console)
		if(! DatabaseUpdater.isProgressConsoleUpdated() )  {
			// Each getter receives PROGRESS_MAX as its full scale, and a finished stage is set to
			// exactly PROGRESS_MAX. For example, a getter result of 2500 is a quarter of this
			// scale.
			progressConsole.setProgress( DatabaseUpdater.getProgressConsole(PROGRESS_MAX) );
			progressConsole.setSecondaryProgress( DatabaseUpdater.getProgressSecondaryConsole(PROGRESS_MAX) );
		}
		//otherwise it shows finished
		else {
			// Once a stage is done the bar is forced full, and its secondary progress keeps the
			// last value set.
			progressConsole.setProgress(PROGRESS_MAX);
		}
		
		// 1.b - updates update status (console)
		textConsoleCurrent.setText( String.valueOf( DatabaseUpdater.getProgressConsoleCurrent() ) );
		// Current and total sit in separate views, for example "12" and "/40".
		textConsoleTotal.setText( "/" + String.valueOf( DatabaseUpdater.getProgressConsoleTotal() ) );
		
		
		// 2.a - updates progress bar if still not finished (game)
		if(! DatabaseUpdater.isProgressGameUpdated() )  {
			progressGame.setProgress( DatabaseUpdater.getProgressGame(PROGRESS_MAX) );
			progressGame.setSecondaryProgress( DatabaseUpdater.getProgressSecondaryGame(PROGRESS_MAX) );
		}
		//otherwise it shows finished
		else {
			progressGame.setProgress(PROGRESS_MAX);
		}
		
		// 2.b - updates update status (game)
		textGameCurrent.setText( String.valueOf( DatabaseUpdater.getProgressGameCurrent() ) );
		textGameTotal.setText( "/" + String.valueOf( DatabaseUpdater.getProgressGameTotal() ) );

		
		// 3.a - updates progress bar if still not finished (category)
		if(! DatabaseUpdater.isProgressCategoryUpdated() )  {
			progressCategory.setProgress( DatabaseUpdater.getProgressCategory(PROGRESS_MAX) );
			progressCategory.setSecondaryProgress( DatabaseUpdater.getProgressSecondaryCategory(PROGRESS_MAX) );
		}
		//otherwise it shows finished
		else {
			progressCategory.setProgress(PROGRESS_MAX);
		}
		
		// 3.b - updates update status (category)
		textCategoryCurrent.setText( String.valueOf( DatabaseUpdater.getProgressCategoryCurrent() ) );
		textCategoryTotal.setText( "/" + String.valueOf( DatabaseUpdater.getProgressCategoryTotal() ) );
		
		
		// 4.a - updates progress bar if still not finished (subcategory)
		if(! DatabaseUpdater.isProgressSubcategoryUpdated() )  {
			progressSubcategory.setProgress( DatabaseUpdater.getProgressSubcategory(PROGRESS_MAX) );
			progressSubcategory.setSecondaryProgress( DatabaseUpdater.getProgressSecondarySubcategory(PROGRESS_MAX) );
		}
		//otherwise it shows finished
		else {
			progressSubcategory.setProgress(PROGRESS_MAX);
		}
		
		// 4.b - updates update status (subcategory)
		textSubcategoryCurrent.setText( String.valueOf( DatabaseUpdater.getProgressSubcategoryCurrent() ) );
		textSubcategoryTotal.setText( "/" + String.valueOf( DatabaseUpdater.getProgressSubcategoryTotal() ) );
	}
	
	

}
