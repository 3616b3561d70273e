/*
 * Brings the local consoles, games, categories and subcategories tables in line with a remote
 * server. checkUpdates fetches the server's last-change dates and compares each one with the date
 * saved in preferences. For each stale table it calls that table's update method, which asks for a
 * row count and then pages through the rows in blocks of SQL_LIMIT, writing them through
 * DatabaseAdapter. Tables run in a fixed order, and the first failure stops the run after saving
 * an error code; the next run reads that code to decide whether rows are deleted before being
 * re-created. All state is static, so the progress counters written during a run can be read
 * through the public getters and scaled into bar positions.
 */
package com.ralvivan.database;

import android.content.Context;
import android.util.Log;

import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.util.HTTPRequest;
import com.ralvivan.util.SQLTimestamp;

/**
 * Every member is static, so a second checkUpdates call resets and shares the same counters and
 * flags as the first.
 */
public class DatabaseUpdater {
	
	//
	// Final constants
	//
	
	// Log
	private static final String TAG 				= "[WR]";
	private static final String TAG_NAME 			= "[DatabaseUpdater] ";
	
	// ERRORS
	private static final int ERROR_UPDATE_CONSOLES 				= 1;
	/**
	 * Codes follow table order, consoles first. The update methods compare the saved code with
	 * their own using >=, so a stored 2 makes consoles and games delete each row before
	 * re-creating it, while subcategories (4) do not.
	 */
	private static final int ERROR_UPDATE_GAMES 					= 2;
	private static final int ERROR_UPDATE_CATEGORIES 			= 3;
	private static final int ERROR_UPDATE_SUBCATEGORIES 		= 4;
	private static final int ERROR_UPDATE_NONE 					= 5;
	
	// HTTP
	private static final String TIMESTAMP_SOURCE 		= "http://www.scores.example/modules/android/timestamp.php";
	private static final String CSV_SOURCE 				= "http://www.scores.example/csv.php";
	private static final String CSV_GET_CONSOLES 		= "mode=consoles";
	private static final String CSV_GET_GAMES 			= "mode=games";
	private static final String CSV_GET_CATEGORIES 		= "mode=categories";
	private static final String CSV_GET_SUBCATEGORIES 	= "mode=subcategories";
	private static final String CSV_GET_START 			= "&start=";
	private static final String CSV_GET_LIMIT 			= "&limit=";
	private static final String CSV_GET_LAST_MODIFIED	= "&last=";
	/**
	 * Rows in a server reply are separated by the line marker, and fields within a row by the
	 * field marker. Both go through String.split, which treats them as regular expressions, and
	 * neither contains a character with special regex meaning.
	 */
	private static final String CSV_FIELD_SPLIT 		= "##";
	private static final String CSV_LINE_SPLIT 			= "<br>";
	/**
	 * Page size for row requests: a total of 2500 is fetched with start values 0, 1000 and 2000.
	 */
	private static final int SQL_LIMIT					= 1000;
	
	//
	// Inner variables (all of them private static)
	//
	
	// QUERIES:
	private static int progressLastError 				= 0;
	/**
	 * True only while localGetRequest waits on a paged row request; the count and timestamp
	 * requests leave it false.
	 */
	private static boolean progressLoading 				= false;
	/**
	 * Changed only through setProgressUpdating; nothing else in this class reads or writes it.
	 */
	private static boolean progressUpdating 			= false;
	/**
	 * True when the table was already current at its last check. Set false just before its update
	 * starts, and left false if that update fails.
	 */
	private static boolean progressConsoleUpdated		= false;
	private static boolean progressGameUpdated			= false;
	private static boolean progressCategoryUpdated		= false;
	private static boolean progressSubcategoryUpdated	= false;
	
	// PROGRESS
	// Total of each table (objects to update)
	private static int progressConsoleTotal 				= 0;
	private static int progressGameTotal 					= 0;
	private static int progressCategoryTotal				= 0;
	private static int progressSubcategoryTotal				= 0;
	// Current status of last load
	private static int progressConsoleCurrent				= 0;
	private static int progressGameCurrent					= 0;
	private static int progressCategoryCurrent				= 0;
	private static int progressSubcategoryCurrent			= 0;
	// Secondary current objects for progress information
	private static int progressConsoleLoaded 				= 0;
	private static int progressGameLoaded 					= 0;
	private static int progressCategoryLoaded				= 0;
	private static int progressSubcategoryLoaded			= 0;
	
	//
	// Purpose		: check for every table if an update is necessary. If it is, update it. Do nothing if not.
	// Parameter	: context (to handle the preferences and the database)
	// Response 	: true for finished, false for exception
	// 
	public static boolean checkUpdates(Context context) {
		Log.v(TAG, TAG_NAME + "checkUpdates - start");
		
		// Counters are reset on every call so a previous run's totals never skew the bars; the
		// Updated flags are not reset and change only as each table is reached.
		progressConsoleTotal 		= 0;
		progressConsoleCurrent 		= 0;
		progressConsoleLoaded 		= 0;
		progressGameTotal 			= 0;
		progressGameCurrent 		= 0;
		progressGameLoaded 			= 0;
		progressCategoryTotal		= 0;
		progressCategoryCurrent		= 0;
		progressCategoryLoaded		= 0;
		progressSubcategoryTotal	= 0;
		progressSubcategoryCurrent	= 0;
		progressSubcategoryLoaded	= 0;
		
		// An empty reply is treated as a failed request.
		String remote = HTTPRequest.sendGetRequest(TIMESTAMP_SOURCE, "");
		if(remote.compareTo("") == 0) {
			Log.e(TAG, TAG_NAME + "checkUpdates - error");
			return false;
		}
		
		// The reply must be exactly four lines: the server date, then the consoles, games and
		// categories dates. Any other count aborts without touching preferences.
		String[] remote_results = remote.split(CSV_LINE_SPLIT);
		if(remote_results.length != 4) {
			return false;
		}
		
		String remote_current 			= remote_results[0];		// Current server date
		String remote_consoles 			= remote_results[1];		// Last update on consoles
		String remote_games 			= remote_results[2];		// Last update on games
		String remote_categories 		= remote_results[3];
		String remote_subcategories 	= remote_results[3];
		
		String local_consoles 			= PreferencesManager.getLastConsoleUpdate(context);
		String local_games 				= PreferencesManager.getLastGameUpdate(context);
		String local_categories 		= PreferencesManager.getLastCategoryUpdate(context);
		String local_subcategories		= PreferencesManager.getLastSubcategoryUpdate(context);
		
		// IMPORTANT: load the last error occurred before continuing
		progressLastError = PreferencesManager.getLastUpdateError(context);
				
		// A table whose remote date is not newer than the saved one is skipped and marked as
		// updated. Otherwise its saved date is sent as the starting point, and the remote date is
		// stored only after the update succeeds, so a failure makes the next check resend the same
		// starting point.
		if(isUpdated(remote_consoles, local_consoles) == false) {
			Log.i(TAG, TAG_NAME + "checkUpdates - consoles not updated");
			progressConsoleUpdated = false;
			if(updateConsoles(context, local_consoles) == false) {
				// If the update needs a restart, return false without saving the last update
				PreferencesManager.setLastUpdateError(context, ERROR_UPDATE_CONSOLES);
				// Tables after this one are not reached in this run, and their Updated flags keep
				// whatever values they already had.
				return false;
			}
			// Saving here, before the next table starts, means a later failure does not repeat
			// this table's download.
			PreferencesManager.setLastConsoleUpdate(context, remote_consoles);
		} else {
			progressConsoleUpdated = true;
		}
		if(isUpdated(remote_games, local_games) == false) {
			Log.i(TAG, TAG_NAME + "checkUpdates - games not updated");
			progressGameUpdated = false;
			if(updateGames(context, local_games) == false) {
				// If the update needs a restart, return false without saving the last update
				PreferencesManager.setLastUpdateError(context, ERROR_UPDATE_GAMES);
				return false;
			}
			PreferencesManager.setLastGameUpdate(context, remote_games);
		} else {
			progressGameUpdated = true;
		}
		if(isUpdated(remote_categories, local_categories) == false) {
			Log.i(TAG, TAG_NAME + "checkUpdates - categories not updated");
			progressCategoryUpdated = false;
			if(updateCategories(context, local_categories) == false) {
				// If the update needs a restart, return false without saving the last update
				PreferencesManager.setLastUpdateError(context, ERROR_UPDATE_CATEGORIES);
				return false;
			}
			PreferencesManager.setLastCategoryUpdate(context, remote_categories);
		} else {
			progressCategoryUpdated = true;
		}
		if(isUpdated(remote_subcategories, local_subcategories) == false) {
			Log.i(TAG, TAG_NAME + "checkUpdates - subcategories not updated");
			progressSubcategoryUpdated = false;
			if(updateSubcategories(context, local_subcategories) == false) {
				// If the update needs a restart, return false without saving the last update
				PreferencesManager.setLastUpdateError(context, ERROR_UPDATE_SUBCATEGORIES);
				return false;
			}
			PreferencesManager.setLastSubcategoryUpdate(context, remote_subcategories);
		} else {
			progressSubcategoryUpdated = true;
		}
		
		//
		// Finished:
		// 		- Update the current reminder status
		//		- Clear error log
		// 		- return true for finished
		//		
		PreferencesManager.setLastDatabaseUpdateCheck(context, remote_current);
		// Replaces any stored failure code once all four tables have been handled.
		PreferencesManager.setLastUpdateError(context, ERROR_UPDATE_NONE);
		Log.v(TAG, TAG_NAME + "checkUpdates - end");
		return true;
	}
	
	//
	// Purpose		: create the consoles changed since the last update (deleting them first after a failed update)
	// Parameter	: context (to handle the database), last_update (branch point to find new consoles)
	// Response 	: true for updated, false for error
	// 
	private static boolean updateConsoles(Context context, String last_update) {
		Log.v(TAG, TAG_NAME + "updateConsoles - start");
		
		// The first request carries no start or limit and is expected to return only a row count,
		// possibly wrapped in line markers that are stripped before parsing.
		String result = HTTPRequest.sendGetRequest(CSV_SOURCE, 
				CSV_GET_CONSOLES + CSV_GET_LAST_MODIFIED + last_update);
		if(result.compareTo("") == 0) {
			Log.e(TAG, TAG_NAME + "updateConsoles - error");
			return false;
		} else {
			// parseCount gives -1 for a non-numeric reply, which ends the update as an error; a
			// count of 0 skips the loop and reports success.
			progressConsoleTotal = parseCount(result.replace(CSV_LINE_SPLIT, ""));
			if(progressConsoleTotal < 0) {
				progressConsoleTotal = 0;
				Log.e(TAG, TAG_NAME + "updateConsoles - error");
				return false;
			}
			Log.d(TAG, TAG_NAME + "updateConsoles - " + progressConsoleTotal + " new");
			// Each pass requests one page. With 2500 rows, j takes the values 0, 1000 and 2000,
			// and the last page holds 500 rows.
			for(int j = 0; j < progressConsoleTotal; j+= SQL_LIMIT) {
				result = localGetRequest(CSV_SOURCE, 
						CSV_GET_CONSOLES + CSV_GET_START + j + CSV_GET_LIMIT + SQL_LIMIT + 
						CSV_GET_LAST_MODIFIED + last_update);
				String[] result_lines = result.split(CSV_LINE_SPLIT);
				// The loop below skips the first line of each page, so a one-line page carries no
				// rows and ends the update as a failure.
				if(result_lines.length == 1) {
					return false;
				} else {
					// Example: a page starting at 2000 with 501 lines sets the loaded counter to
					// 2500.
					progressConsoleLoaded = j + result_lines.length - 1;
					Log.d(TAG, TAG_NAME + "updateConsoles - " + Integer.toString(j + 1) + " to " + Integer.toString(j + result_lines.length - 1));
					for(int i = 1; i < result_lines.length; i++) {
						progressConsoleCurrent ++;
						String[] result_fields = result_lines[i].split(CSV_FIELD_SPLIT);
						// A row needs at least three fields; fewer stops the whole update, and
						// rows already written stay in the database.
						if(result_fields.length < 3) {
							Log.e(TAG, TAG_NAME + "updateConsoles - error");
							return false;
						}
						// With a stored code of 1 or more, the row is removed by its first field
						// before being created again.
						if(progressLastError >= ERROR_UPDATE_CONSOLES) {
							DatabaseAdapter.deleteConsole(context, result_fields[0]);
						}
						DatabaseAdapter.createConsole(context, result_fields[0], result_fields[1], result_fields[2]);
					}
				}
			}
			Log.v(TAG, TAG_NAME + "updateConsoles - end");
			return true;
		}
	}
	
	//
	// Purpose		: create the new games (deleting them first after a failed update)
	// Parameter	: context (to handle the database), last_update (branch point to find new games)
	// Response 	: true for updated, false for error
	// 
	private static boolean updateGames(Context context, String last_update) {
		Log.v(TAG, TAG_NAME + "updateGames - start");
		
		// Same count-then-page scheme as updateConsoles, using the games mode and the games
		// counters.
		String result = HTTPRequest.sendGetRequest(CSV_SOURCE, 
				CSV_GET_GAMES + CSV_GET_LAST_MODIFIED + last_update);
		if(result.compareTo("") == 0) {
			Log.e(TAG, TAG_NAME + "updateGames - error");
			return false;
		} else {
			progressGameTotal = parseCount(result.replace(CSV_LINE_SPLIT, ""));
			if(progressGameTotal < 0) {
				progressGameTotal = 0;
				Log.e(TAG, TAG_NAME + "updateGames - error");
				return false;
			}
			Log.d(TAG, TAG_NAME + "updateGames - " + progressGameTotal + " new");
			for(int j = 0; j < progressGameTotal; j+= SQL_LIMIT) {
				result = localGetRequest(CSV_SOURCE, 
						CSV_GET_GAMES + CSV_GET_START + j + CSV_GET_LIMIT + SQL_LIMIT + 
						CSV_GET_LAST_MODIFIED + last_update);
				String[] result_lines = result.split(CSV_LINE_SPLIT);
				if(result_lines.length == 1) {
					return false;
				} else {
					progressGameLoaded = j + result_lines.length - 1;
					Log.d(TAG, TAG_NAME + "updateGames - " + Integer.toString(j + 1) + " to " + Integer.toString(j + result_lines.length - 1));
					for(int i = 1; i < result_lines.length; i++) {
						progressGameCurrent ++;
						String[] result_fields = result_lines[i].split(CSV_FIELD_SPLIT);
						if(result_fields.length < 3) {
							Log.e(TAG, TAG_NAME + "updateGames - error");
							return false;
						}
						// Deletion before creation needs a stored code of 2 or more, so a code
						// stored by a consoles failure (1) does not trigger it.
						if(progressLastError >= ERROR_UPDATE_GAMES) {
							DatabaseAdapter.deleteGame(context, result_fields[0]);
						}
						DatabaseAdapter.createGame(context, result_fields[0], result_fields[1], result_fields[2]);
					}
				}
			}
			Log.v(TAG, TAG_NAME + "updateGames - end");
			return true;
		}
	}
		
	/**
	 * Pages through changed categories like the other tables, but each row is either a removal or
	 * a replacement, and the saved error code plays no part.
	 */
	private static boolean updateCategories(Context context, String last_update) {
		Log.v(TAG, TAG_NAME + "updateCategories - start");
		
		String result = HTTPRequest.sendGetRequest(CSV_SOURCE, 
				CSV_GET_CATEGORIES + CSV_GET_LAST_MODIFIED + last_update);
		if(result.compareTo("") == 0) {
			Log.e(TAG, TAG_NAME + "updateCategories - error");
			return false;
		} else {
			progressCategoryTotal = parseCount(result.replace(CSV_LINE_SPLIT, ""));
			if(progressCategoryTotal < 0) {
				progressCategoryTotal = 0;
				Log.e(TAG, TAG_NAME + "updateCategories - error");
				return false;
			}
			Log.d(TAG, TAG_NAME + "updateCategories - " + progressCategoryTotal + " new");
			for(int j = 0; j < progressCategoryTotal; j+= SQL_LIMIT) {
				result = localGetRequest(CSV_SOURCE, 
						CSV_GET_CATEGORIES + CSV_GET_START + j + CSV_GET_LIMIT + SQL_LIMIT +  
						CSV_GET_LAST_MODIFIED + last_update);
				String[] result_lines = result.split(CSV_LINE_SPLIT);
				if(result_lines.length == 1) {
					return false;
				} else {
					progressCategoryLoaded = j + result_lines.length - 1;
					Log.d(TAG, TAG_NAME + "updateCategories - " + Integer.toString(j + 1) + " to " + Integer.toString(j + result_lines.length - 1));
					for(int i = 1; i < result_lines.length; i++) {
						progressCategoryCurrent ++;
						String[] result_fields = result_lines[i].split(CSV_FIELD_SPLIT);
						
						if(result_fields.length < 3) {
							Log.e(TAG, TAG_NAME + "updateCategories - error");
							return false;
						}
						// If the first field equals 0, remove
						if(result_fields[0].compareTo("0") == 0) {
							DatabaseAdapter.deleteCategory(context, result_fields[2]);
						} else {
							// Else, create or replace by overwriting
							DatabaseAdapter.deleteCategory(context, result_fields[0], result_fields[1], result_fields[2]);
							DatabaseAdapter.createCategory(context, result_fields[0], result_fields[1]);
						}
					}
				}
			}
			Log.v(TAG, TAG_NAME + "updateCategories - end");
			return true;
		}
	}
	
	/**
	 * Same paging as the other tables, but each row must carry five fields, all passed to
	 * createSubcategory.
	 */
	private static boolean updateSubcategories(Context context, String last_update) {
		Log.v(TAG, TAG_NAME + "updateSubcategories - start");
		
		String result = HTTPRequest.sendGetRequest(CSV_SOURCE, 
				CSV_GET_SUBCATEGORIES + CSV_GET_LAST_MODIFIED + last_update);
		if(result.compareTo("") == 0) {
			Log.e(TAG, TAG_NAME + "updateSubcategories - error");
			return false;
		} else {
			progressSubcategoryTotal = parseCount(result.replace(CSV_LINE_SPLIT, ""));
			if(progressSubcategoryTotal < 0) {
				progressSubcategoryTotal = 0;
				Log.e(TAG, TAG_NAME + "updateSubcategories - error");
				return false;
			}
			Log.d(TAG, TAG_NAME + "updateSubcategories - " + progressSubcategoryTotal + " new");
			for(int j = 0; j < progressSubcategoryTotal; j+= SQL_LIMIT) {
				result = localGetRequest(CSV_SOURCE, 
						CSV_GET_SUBCATEGORIES + CSV_GET_START + j + CSV_GET_LIMIT + SQL_LIMIT +  
						CSV_GET_LAST_MODIFIED + last_update);
				String[] result_lines = result.split(CSV_LINE_SPLIT);
				if(result_lines.length == 1) {
					return false;
				} else {
					progressSubcategoryLoaded = j + result_lines.length - 1;
					Log.d(TAG, TAG_NAME + "updateSubcategories - " + Integer.toString(j + 1) + " to " + Integer.toString(j + result_lines.length - 1));
					for(int i = 1; i < result_lines.length; i++) {
						progressSubcategoryCurrent ++;
						String[] result_fields = result_lines[i].split(CSV_FIELD_SPLIT);
						
						if(result_fields.length < 5) {
							Log.e(TAG, TAG_NAME + "updateSubcategories - error");
							return false;
						}
						// Needs a stored code of 4 or more, which covers
						// ERROR_UPDATE_SUBCATEGORIES and ERROR_UPDATE_NONE.
						if(progressLastError >= ERROR_UPDATE_SUBCATEGORIES) {
							DatabaseAdapter.deleteSubcategory(context, result_fields[0]);
						}
						// Create or replace by overwriting
						DatabaseAdapter.createSubcategory(context, result_fields[0], result_fields[1], result_fields[2], result_fields[3], result_fields[4]);
					}
				}
			}
			Log.v(TAG, TAG_NAME + "updateSubcategories - end");
			return true;
		}
	}
	
	//
	// Purpose		: compare two String date (SQL format) to know if an update is necessary (strict type comparison)
	// Parameter	: remote date, local date
	// Response		: false for update needed, true for no update needed
	// 
	private static boolean isUpdated(String remote, String local) {
		// Returns the negation of isNewer, so true means the local copy needs nothing and false
		// starts an update.
		SQLTimestamp remoteTimestamp = new SQLTimestamp(remote);
		SQLTimestamp localTimestamp = new SQLTimestamp(local);
		return !(remoteTimestamp.isNewer(localTimestamp));
	}
	
	//
	// Purpose		: update progress reminder before executing an HTTPRequest
	// Parameter	: page, parameters
	// Response		: the result of the HTTPRequest as a String value
	// 
	private static String localGetRequest(String page, String parameters) {
		// The flag brackets only this request, so isProgressLoading reports the page download and
		// not the database writes that follow.
		progressLoading = true;
		String result = HTTPRequest.sendGetRequest(page, parameters);
		progressLoading = false;
		return result;
	}
	
	//
	// Purpose		: read a count sent by the server
	// Parameter	: value
	// Response		: the count, or -1 if the value is not a number
	// 
	private static int parseCount(String value) {
		try {
			// Surrounding whitespace is trimmed first, so a reply of " 42\n" reads as 42; an empty
			// or non-numeric reply gives -1.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	//
	// Public getters and setters
	//
	
	// FLAG(S)
	public static boolean isProgressLoading() {
		return progressLoading;
	}
	public static boolean isProgressUpdating() {
		return progressUpdating;
	}
	public static boolean isProgressConsoleUpdated() {
		return progressConsoleUpdated;
	}
	public static boolean isProgressGameUpdated() {
		return progressGameUpdated;
	}
	public static boolean isProgressCategoryUpdated() {
		return progressCategoryUpdated;
	}
	public static boolean isProgressSubcategoryUpdated() {
		return progressSubcategoryUpdated;
	}
	public static void setProgressUpdating(boolean updating) {
		// This is the only writer of progressUpdating; checkUpdates neither sets nor reads it.
		progressUpdating = updating;
	}
	// TOTALS
	public static int getProgressConsoleTotal() {
		return progressConsoleTotal;
	}
	public static int getProgressConsoleCurrent() {
		return progressConsoleCurrent;
	}
	public static int getProgressGameTotal() {
		return progressGameTotal;
	}
	public static int getProgressGameCurrent() {
		return progressGameCurrent;
	}
	public static int getProgressCategoryTotal() {
		return progressCategoryTotal;
	}
	public static int getProgressCategoryCurrent() {
		return progressCategoryCurrent;
	}
	public static int getProgressSubcategoryTotal() {
		return progressSubcategoryTotal;
	}
	public static int getProgressSubcategoryCurrent() {
		return progressSubcategoryCurrent;
	}
	// PROGRESSES
	public static int getProgressConsole(int progressMax) {
		int total = progressConsoleTotal;
		// A zero total is replaced by 1 so the division cannot fail; with no rows the current
		// counter is also 0, giving 0. Example: 250 rows of 1000 with progressMax 100 gives
		// 250*100/1000 = 25.
		if(total == 0) {
			total = 1;
		}
		return progressConsoleCurrent * progressMax / total;
	}
	public static int getProgressSecondaryConsole(int progressMax) {
		int total = progressConsoleTotal;
		if(total == 0) {
			total = 1;
		}
		// Same scaling applied to the loaded counter, so this secondary bar leads the primary one
		// by the rows of the latest page not yet written.
		return progressConsoleLoaded * progressMax / total;
	}
	public static int getProgressGame(int progressMax) {
		int total = progressGameTotal;
		if(total == 0) {
			total = 1;
		}
		// Scaled the same way as the console bars, using the games counters.
		return progressGameCurrent * progressMax / total;
	}
	public static int getProgressSecondaryGame(int progressMax) {
		int total = progressGameTotal;
		if(total == 0) {
			total = 1;
		}
		return progressGameLoaded * progressMax / total;
	}
	public static int getProgressCategory(int progressMax) {
		int total = progressCategoryTotal;
		if(total == 0) {
			total = 1;
		}
		// Scaled the same way as the console bars, using the categories counters.
		return progressCategoryCurrent * progressMax / total;
	}
	public static int getProgressSecondaryCategory(int progressMax) {
		int total = progressCategoryTotal;
		if(total == 0) {
			total = 1;
		}
		return progressCategoryLoaded * progressMax / total;
	}
	public static int getProgressSubcategory(int progressMax) {
		int total = progressSubcategoryTotal;
		if(total == 0) {
			total = 1;
		}
		// Scaled the same way as the console bars, using the subcategories counters.
		return progressSubcategoryCurrent * progressMax / total;
	}
	public static int getProgressSecondarySubcategory(int progressMax) {
		int total = progressSubcategoryTotal;
		if(total == 0) {
			total = 1;
		}
		return progressSubcategoryLoaded * progressMax / total;
	}
	// INFORMATION
	public static int getUpdatesTotal() {
		// Sum of the four counts from the current check. A table skipped as current, or not
		// reached, adds 0 because checkUpdates reset its total.
		return progressConsoleTotal + progressGameTotal + progressCategoryTotal + progressSubcategoryTotal;
	}
}
