/*
 * Lets the user type a score for a subcategory and returns it to the caller. The subcategory id
 * and type come from the launching intent, and the type picks one of three input layouts: integer,
 * time or decimal. On a button press, the fields for that type are parsed with ScoreConverter. A
 * valid score goes back with the subcategory id as a RESULT_OK result; an invalid one shows a
 * toast and keeps the screen open.
 */
package com.ralvivan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.util.ScoreConverter;

/**
 * Score selection screen.
 */
public class SelectScore extends Activity {
	
	private final static String TAG = "[WR]";
	private final static String TAG_NAME = "[SelectScore] ";
	
	/**
	 * Keys under which the result intent carries the score and the subcategory id, both as longs.
	 */
	public final static String EXTRA_SCORE = "score";
	public final static String EXTRA_CATEGORY = "category";
	
	/**
	 * -1 means not supplied, which checkSubcategory rejects.
	 */
	private long subcategoryId = -1;
	private long subcategoryType = -1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CrashReportHandler.attach(this);
		
		Log.v(TAG, TAG_NAME + "onCreate - start");
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		Intent i = getIntent();
		// The extras are read as ints and widened to long; a missing extra gives -1.
		subcategoryId = i.getIntExtra(SelectGame.CATEGORY_ID, -1);
		subcategoryType = i.getIntExtra(SelectGame.CATEGORY_TYPE, -1);
		
		if(checkSubcategory(subcategoryId, subcategoryType)) {
			// Types come in pairs: 0–1 integer, 2–3 time, 4–5 decimal. A type above 5 passes the
			// check but sets no layout.
			switch((int) subcategoryType) {
				case 0:
				case 1:
					setContentView(R.layout.score_integer);
					Log.d(TAG, TAG_NAME + "onCreate - integer");
					break;
				case 2:
				case 3:
					setContentView(R.layout.score_time);
					Log.d(TAG, TAG_NAME + "onCreate - time");
					break;
				case 4:
				case 5:
					setContentView(R.layout.score_decimal);
					Log.d(TAG, TAG_NAME + "onCreate - decimal");
					break;
				default:
					break;
			}
		} else {
			Log.e(TAG, TAG_NAME + "onCreate - invalid subcategory");
		}
		
		Button bSend = (Button) findViewById(R.id.score_button);
		// Without a valid subcategory no layout is set: the screen closes with no score
		if (bSend == null) {
			finish();
			return;
		}
		bSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.v(TAG, TAG_NAME + "onClick - start");
				
				// Stays 0 if the type matches no case.
				long score = 0;
				
				switch((int) subcategoryType) {
					case 0:
					case 1:
						EditText scoreInteger = (EditText) findViewById(R.id.score_integer);
						score = ScoreConverter.parseInteger(scoreInteger);
						break;
					case 2:
					case 3:
						EditText scoreTimeHour = (EditText) findViewById(R.id.score_time_hour);
						EditText scoreTimeMinute = (EditText) findViewById(R.id.score_time_minute);
						EditText scoreTimeSecond = (EditText) findViewById(R.id.score_time_second);
						EditText scoreTimeMillisecond = (EditText) findViewById(R.id.score_time_millisecond);
						
						score = ScoreConverter.parseTime(scoreTimeHour, scoreTimeMinute, scoreTimeSecond, scoreTimeMillisecond);
						break;
					case 4:
					case 5:
						EditText scoreDecimalInt = (EditText) findViewById(R.id.score_decimal_int);
						EditText scoreDecimalFloat = (EditText) findViewById(R.id.score_decimal_float);
						
						score = ScoreConverter.parseDecimal(scoreDecimalInt, scoreDecimalFloat);
						break;
					default:
						break;
				}
				
				// isScoreValid takes no argument and is called right after the parse above; only a
				// true result returns data to the caller.
				if(ScoreConverter.isScoreValid()) {
					Intent i = new Intent();
					i.putExtra(EXTRA_SCORE, score);
					i.putExtra(EXTRA_CATEGORY, subcategoryId);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Log.e(TAG, TAG_NAME + "onClick - invalid score / " + score);
					// The screen stays open so the user can correct the entry.
					Toast.makeText(SelectScore.this, R.string.invalid_score, Toast.LENGTH_LONG).show();
				}
				
				Log.v(TAG, TAG_NAME + "onClick - end");
			}
		});
		
		Log.v(TAG, TAG_NAME + "onCreate - end");
	}
	
	/**
	 * Both values must be non-negative; for example, id 7 with type 3 passes, while the default -1
	 * in either fails.
	 */
	private boolean checkSubcategory(long subcategoryId, long subcategoryType) {
		Log.v(TAG, TAG_NAME + "checkSubcategory(" + subcategoryId + "," + subcategoryType + ")");
		
		if(subcategoryId >= 0 && subcategoryType >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
