/*
 * Lets the user pick a console, game, category and subcategory from four chained spinners filled
 * from database cursors, then take a picture and record a score for the chosen subcategory. Each
 * spinner's selection listener stores the chosen row id in a static field and in the preferences,
 * then fills the next spinner for that id, so one selection flows down to every level below it.
 * The take button starts the camera activity, whose result starts the score activity, whose result
 * creates a record and renames the temporary picture and thumb after the record id. The static
 * fields are shared with other classes through the public getters and setters.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvivan.camera.ImageCapture;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.database.DatabaseUpdater;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.manager.StorageManager;
import com.ralvivan.services.DatabaseService;

public class SelectGame extends Activity {

	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[SelectGame] ";

	/**
	 * Public extra keys; this class uses the first two when it sends the subcategory id and type
	 * to the score activity.
	 */
	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_TYPE = "category_type";
	public static final String CATEGORY_PICTURE = "category_picture";

	/**
	 * Request codes that onActivityResult uses to tell the picture result from the score result.
	 */
	private static final int ACTIVITY_SCORE = 2;
	private static final int ACTIVITY_PICTURE = 1;

	private static final int DIALOG_HELPER = 1;
	private static final int DIALOG_CONNECTION = 2;

	/**
	 * Static, so the selections outlive any one instance and other classes can read them; onCreate
	 * reloads them from the preferences.
	 */
	private static long currentConsole = 0;
	private static long currentGame = 0;
	private static long currentCategory = 0;
	private static long currentSubcategory = 0;
	private static long currentType = 0;
	/**
	 * Temporary picture name returned by the camera activity, kept until the score result arrives
	 * and renames the file.
	 */
	private static String currentPicture = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, TAG_NAME + "onCreate - start");
		super.onCreate(savedInstanceState);
		CrashReportHandler.attach(this);
		setContentView(R.layout.games);

		// restore the last selections from the preferences
		currentConsole = PreferencesManager.getSelectedConsole(this);
		currentGame = PreferencesManager.getSelectedGame(this);
		currentCategory = PreferencesManager.getSelectedCategory(this);
		currentSubcategory = PreferencesManager.getSelectedSubcategory(this);
		currentType = PreferencesManager.getSelectedType(this);

		Button bTake = (Button) findViewById(R.id.select_take);
		bTake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.i(TAG, TAG_NAME + "onClick - starting PICTURE activity");

				// Without external storage the camera activity is never started, so no picture or
				// score flow begins.
				if (!StorageManager.checkExternalStorage()) {
					Toast.makeText(SelectGame.this,
							R.string.sdcard_unavailable, Toast.LENGTH_LONG)
							.show();
				} else {
					Intent iPicture = new Intent(SelectGame.this,
							ImageCapture.class);
					startActivityForResult(iPicture, ACTIVITY_PICTURE);
				}
			}
		});

		// Filling the console spinner starts the cascade, because each level's selection listener
		// fills the level below it.
		showConsoles();

		Log.v(TAG, TAG_NAME + "onCreate - end");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.v(TAG, TAG_NAME + "onCreateDialog(" + id + ") - start");
		Dialog dialog = null;

		// Any id other than the two dialog constants falls through and returns null.
		switch (id) {
		case DIALOG_HELPER:
			AlertDialog.Builder helperDialog = new AlertDialog.Builder(this);
			helperDialog.setIcon(R.drawable.dialog_alert);
			helperDialog.setTitle(R.string.help);
			helperDialog.setMessage(R.string.help_games);
			helperDialog.setNeutralButton(getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.i(TAG, TAG_NAME
									+ "onClick - dismiss help dialog");
						}
					});
			dialog = helperDialog.create();
			break;

		case DIALOG_CONNECTION:
			AlertDialog.Builder connectionDialog = new AlertDialog.Builder(this);
			connectionDialog.setIcon(R.drawable.dialog_alert);
			connectionDialog.setTitle(R.string.data_connection);
			connectionDialog.setMessage(R.string.data_connection_down);
			connectionDialog.setNeutralButton(getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.i(TAG, TAG_NAME
									+ "onClick - dismiss connection dialog");
						}
					});
			dialog = connectionDialog.create();
			break;
		}

		Log.v(TAG, TAG_NAME + "onCreateDialog - end");
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, TAG_NAME + "onActivityResult(" + requestCode + ","
				+ resultCode + ") - start");

		switch (requestCode) {
		case ACTIVITY_SCORE:
			if (resultCode == RESULT_OK) {
				Log.i(TAG, TAG_NAME + "onActivityResult - creating record");

				String user_id = RalviVan.user.getUserID();
				// Both extras default to 0 when the score activity leaves them out.
				long category_id = data.getLongExtra(SelectScore.EXTRA_CATEGORY, 0);
				long record_value = data.getLongExtra(SelectScore.EXTRA_SCORE, 0);
				// The new record's id becomes the file name base, for example record 42 gives
				// "42.jpg".
				long record_id = DatabaseAdapter.createRecord(this, user_id,
						category_id, record_value);

				// The renamed files are scanned through MediaScannerConnection.scanFile, which opens
				// and waits for its own connection.

				// try to rename the temporary picture file
				if (StorageManager.renamePicture(currentPicture, record_id
						+ ".jpg")) {
					// On success the renamed file, such as the pictures folder plus "42.jpg", is
					// passed to the media scanner.
					Log.i(TAG, TAG_NAME
							+ "onActivityResult(ACTIVITY_SCORE) - rename picture success");

					// scan the renamed picture
					MediaScannerConnection.scanFile(this, new String[] { StorageManager.getPicturesFolder()
							+ record_id + ".jpg" }, null, null);
				} else {
					Log.e(TAG, TAG_NAME
							+ "onActivityResult(ACTIVITY_SCORE) - rename picture failure");
					Toast.makeText(this, R.string.picture_failure,
							Toast.LENGTH_LONG).show();
				}

				// try to rename the temporary thumb file
				if (StorageManager.renameThumb(currentPicture, record_id
						+ ".jpg")) {
					// The thumb is renamed whether or not the picture rename worked, so one can
					// succeed while the other fails; the record is kept in both cases.
					Log.i(TAG, TAG_NAME
							+ "onActivityResult(ACTIVITY_SCORE) - rename thumb success");

					// scan the renamed thumb
					MediaScannerConnection.scanFile(this, new String[] { StorageManager.getThumbsFolder()
							+ record_id + ".jpg" }, null, null);
				} else {
					Log.e(TAG, TAG_NAME
							+ "onActivityResult(ACTIVITY_SCORE) - rename thumb failure");
					Toast.makeText(this, R.string.picture_failure,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// No record is created and currentPicture is not renamed when the score activity
				// does not return RESULT_OK.
				Log.e(TAG, TAG_NAME
						+ "onActivityResult(ACTIVITY_SCORE) - score activity result");
				Toast.makeText(this, R.string.invalid_score, Toast.LENGTH_LONG)
						.show();
			}

			break;

		case ACTIVITY_PICTURE:
			if (resultCode == RESULT_OK) {
				Log.i(TAG, TAG_NAME + "onActivityResult - starting SCORE activity");

				// The name must be stored before the score activity starts, because the
				// ACTIVITY_SCORE branch reads it later to rename the files.
				currentPicture = data.getStringExtra(ImageCapture.PICTURE_FILENAME);

				Intent iScore = new Intent(this, SelectScore.class);
				// The subcategory id and type are cast to int before they are put into the intent,
				// so the score activity receives int extras.
				iScore.putExtra(SelectGame.CATEGORY_ID, (int) currentSubcategory);
				iScore.putExtra(SelectGame.CATEGORY_TYPE, (int) currentType);
				startActivityForResult(iScore, ACTIVITY_SCORE);
			}

			break;
		}

		Log.v(TAG, TAG_NAME + "onActivityResult - end");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.games_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_help:
			Log.i(TAG, TAG_NAME + "onMenuItemSelected - HELP");
			showDialog(DIALOG_HELPER);
			break;

		case R.id.menu_update:
			Log.i(TAG, TAG_NAME + "onMenuItemSelected - UPDATE");

			// When the connection check fails, the update service is not started and the
			// connection dialog is shown.
			if (!ConnectionManager.isConnected(this)) {
				Log.d(TAG, TAG_NAME
						+ "onClick - data connection is down (UPDATE)");
				showDialog(DIALOG_CONNECTION);
			} else {
				// avoid multiple service calls
				if (!DatabaseUpdater.isProgressUpdating()) {
					// The force flag is set before the service starts, and neither happens while
					// an update is already in progress.
					DatabaseService.setForceUpdate(true);
					startService(new Intent(this, DatabaseService.class));
				}
			}

			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}

	/**
	 * Fills the top spinner with every console and restores the saved console; the selection then
	 * drives showGames.
	 */
	private void showConsoles() {
		Log.v(TAG, TAG_NAME + "showConsoles - start");

		Cursor c = DatabaseAdapter.fetchAllConsoles(this);
		// Handing the cursor to the activity ties its lifecycle to the activity's lifecycle
		// instead of closing it here.
		startManagingCursor(c);

		String[] from = new String[] { "console_name" };
		int[] to = new int[] { R.id.spinner_item };

		final Spinner s = (Spinner) findViewById(R.id.spinner_console);
		SimpleCursorAdapter items = new SimpleCursorAdapter(this,
				R.layout.spinner, c, from, to);
		items.setDropDownViewResource(R.layout.spinner_item);

		s.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The spinner's item id is the row id from the cursor, not the list position, so
				// it matches the ids stored in the preferences.
				currentConsole = s.getSelectedItemId();
				setCurrentConsole(getBaseContext(), currentConsole);
				Log.i(TAG, TAG_NAME + "onItemSelected - Selecting console "
						+ currentConsole);
				showGames(currentConsole);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		s.setAdapter(items);
		// The saved id is restored only after the adapter is set, since setSpinnerSelection
		// searches the adapter's rows.
		setSpinnerSelection(s, currentConsole);

		Log.v(TAG, TAG_NAME + "showConsoles - end");
	}

	/**
	 * Loads the games of one console into the second spinner and restores the saved game; each
	 * later selection fills the categories.
	 */
	private void showGames(long console_id) {
		Log.v(TAG, TAG_NAME + "showGames(" + console_id + ") - start");

		Cursor c = DatabaseAdapter.fetchGamesByConsole(this, console_id);
		startManagingCursor(c);

		String[] from = new String[] { "game_name" };
		int[] to = new int[] { R.id.spinner_item };

		final Spinner s = (Spinner) findViewById(R.id.spinner_game);
		SimpleCursorAdapter items = new SimpleCursorAdapter(this,
				R.layout.spinner, c, from, to);
		items.setDropDownViewResource(R.layout.spinner_item);

		s.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Persisting the game also keeps currentGame current for showSubcategories, which
				// reads that static field.
				currentGame = s.getSelectedItemId();
				setCurrentGame(getBaseContext(), currentGame);
				Log.i(TAG, TAG_NAME + "onItemSelected - Selecting game "
						+ currentGame);
				showCategories(currentGame);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		s.setAdapter(items);
		// If the saved game is not in this console's list, the spinner keeps its default position.
		setSpinnerSelection(s, currentGame);

		Log.v(TAG, TAG_NAME + "showGames - end");
	}

	/**
	 * Loads the categories of one game into the third spinner; each selection persists the
	 * category and fills the subcategories.
	 */
	private void showCategories(long game_id) {
		Log.v(TAG, TAG_NAME + "showCategories(" + game_id + ") - start");

		Cursor c = DatabaseAdapter.fetchCategoriesByGame(this, game_id);
		startManagingCursor(c);

		String[] from = new String[] { "category_name" };
		int[] to = new int[] { R.id.spinner_item };

		final Spinner s = (Spinner) findViewById(R.id.spinner_category);
		SimpleCursorAdapter items = new SimpleCursorAdapter(this,
				R.layout.spinner, c, from, to);
		items.setDropDownViewResource(R.layout.spinner_item);

		s.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				currentCategory = s.getSelectedItemId();
				setCurrentCategory(getBaseContext(), currentCategory);
				Log.i(TAG, TAG_NAME + "onItemSelected - Selecting category "
						+ currentCategory);
				showSubcategories(currentCategory);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		s.setAdapter(items);
		setSpinnerSelection(s, currentCategory);

		Log.v(TAG, TAG_NAME + "showCategories - end");
	}

	/**
	 * Fills the last spinner; this level starts nothing else, but its selection sets the
	 * subcategory and type that the score activity receives.
	 */
	private void showSubcategories(long category_id) {
		Log.v(TAG, TAG_NAME + "showSubcategories(" + category_id + ") - start");

		// The query is narrowed by currentGame as well as the given category id.
		Cursor c = DatabaseAdapter.fetchSubcategoriesByCategory(this,
				currentGame, category_id);
		startManagingCursor(c);

		String[] from = new String[] { "category_subname" };
		int[] to = new int[] { R.id.spinner_item };

		final Spinner s = (Spinner) findViewById(R.id.spinner_subcategory);
		SimpleCursorAdapter items = new SimpleCursorAdapter(this,
				R.layout.spinner, c, from, to);
		items.setDropDownViewResource(R.layout.spinner_item);

		s.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				currentSubcategory = s.getSelectedItemId();
				setCurrentSubcategory(getBaseContext(), currentSubcategory);
				// The type is looked up in the database on every subcategory selection and stored
				// next to the id, so the two are updated together.
				setCurrentType(getBaseContext(), DatabaseAdapter
						.fetchSubcategoryType(getBaseContext(),
								currentSubcategory));
				Log.i(TAG, TAG_NAME + "onItemSelected - Selecting subcategory "
						+ currentSubcategory);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		s.setAdapter(items);
		setSpinnerSelection(s, currentSubcategory);

		Log.v(TAG, TAG_NAME + "showSubcategories - end");
	}

	/**
	 * Scans every position and selects the one whose item id equals the selection. For example,
	 * ids 3, 7, 9 and selection 7 select position 1. If no id matches, the spinner keeps its
	 * current position; if several match, the last one wins.
	 */
	private static void setSpinnerSelection(Spinner spinner, long selection) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemIdAtPosition(i) == selection) {
				spinner.setSelection(i);
			}
		}
	}

	/**
	 * Returns the value held in memory; reading it does not touch the preferences.
	 */
	public static long getCurrentConsole() {
		return currentConsole;
	}

	/**
	 * Each setter updates the static field and the matching preference together, so a later
	 * onCreate reloads the same value.
	 */
	public static void setCurrentConsole(Context context, long currentConsole) {
		SelectGame.currentConsole = currentConsole;
		PreferencesManager.setSelectedConsole(context, currentConsole);
	}

	/**
	 * Read as-is from the static field, the same value that showSubcategories passes into its
	 * query.
	 */
	public static long getCurrentGame() {
		return currentGame;
	}

	public static void setCurrentGame(Context context, long currentGame) {
		SelectGame.currentGame = currentGame;
		PreferencesManager.setSelectedGame(context, currentGame);
	}

	public static long getCurrentCategory() {
		return currentCategory;
	}

	/**
	 * Called from the category listener before the subcategories are loaded.
	 */
	public static void setCurrentCategory(Context context, long currentCategory) {
		SelectGame.currentCategory = currentCategory;
		PreferencesManager.setSelectedCategory(context, currentCategory);
	}

	public static long getCurrentSubcategory() {
		return currentSubcategory;
	}

	public static void setCurrentSubcategory(Context context,
			long currentSubcategory) {
		SelectGame.currentSubcategory = currentSubcategory;
		PreferencesManager.setSelectedSubcategory(context, currentSubcategory);
	}

	/**
	 * Holds the type stored by the subcategory listener or restored in onCreate; the picture
	 * result casts it to int for the score activity.
	 */
	public static long getCurrentType() {
		return currentType;
	}

	/**
	 * Called with the value from DatabaseAdapter.fetchSubcategoryType, so the stored type follows
	 * the latest subcategory selection.
	 */
	public static void setCurrentType(Context context, long currentType) {
		SelectGame.currentType = currentType;
		PreferencesManager.setSelectedType(context, currentType);
	}
}
