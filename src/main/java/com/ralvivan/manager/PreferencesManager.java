/*
 * Stores app state in two SharedPreferences files opened in private mode. The user store holds the
 * user id and the current console, game, category, subcategory and type selections. The system
 * store holds string timestamps of the last data loads and update checks, plus the last update
 * error code. Every public getter and setter forwards a fixed key to one generic private helper
 * per value kind, and each helper first calls initPreferences, so callers need no setup step and
 * both stores are opened once, then reused from static fields.
 */
package com.ralvivan.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferencesManager {
	
	
	/**
	 * Store names passed to getSharedPreferences; the system name is public because StorageManager
	 * builds the seeded system.xml path from it.
	 */
	private static final String PREFS_USER_NAME 						= "user";
	public static final String PREFS_SYSTEM_NAME						= "system";
	
	/**
	 * Keys inside the stores: the timestamp, last-check and error keys go to the system store, the
	 * user id and selection keys to the user store.
	 */
	private static final String PREFS_USER	 							= "user_id";
	private static final String PREFS_TIMESTAMP_CONSOLES 				= "consoles_lastmodified";
	private static final String PREFS_TIMESTAMP_GAMES					= "games_lastmodified";
	private static final String PREFS_TIMESTAMP_CATEGORIES				= "categories_lastmodified";
	private static final String PREFS_TIMESTAMP_SUBCATEGORIES			= "subcategories_lastmodified";	
	private static final String PREFS_TIMESTAMP_LASTCHECK				= "lastcheck";
	private static final String PREFS_UPDATE_LASTCHECK					= "updatecheck";
	private static final String PREFS_SELECTED_CONSOLE 					= "selected_console";
	private static final String PREFS_SELECTED_GAME 					= "selected_game";
	private static final String PREFS_SELECTED_CATEGORY					= "selected_category";
	private static final String PREFS_SELECTED_SUBCATEGORY				= "selected_subcategory";
	private static final String PREFS_SELECTED_TYPE						= "selected_type";
	private static final String PREFS_ERROR_UPDATE						= "error_update";
	
	
	
	/**
	 * Kept in static fields so later calls reuse them; once set, the Context given to
	 * initPreferences is no longer used for opening.
	 */
	private static SharedPreferences userSharedPreferences;
	private static SharedPreferences systemSharedPreferences;

	
	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[PreferenceManager] ";
	
	/**
	 * Opens each store only if its field is still null, so repeated calls are cheap; always
	 * returns true.
	 */
	public static boolean initPreferences(Context ctx){

		if(userSharedPreferences == null){
			userSharedPreferences  		= ctx.getSharedPreferences(PREFS_USER_NAME,0);
		}
		
		if(systemSharedPreferences == null){
			systemSharedPreferences  	= ctx.getSharedPreferences(PREFS_SYSTEM_NAME,0);
		}
		
		return true;
	}
	
	private static long getUserID(Context ctx){
		
		long user_id = 0;
		Log.v(TAG, TAG_NAME + "getUserID - start");
		initPreferences(ctx);	
		// Returns 0 when no user id has been stored yet.
		user_id = userSharedPreferences.getLong(PREFS_USER, 0);	
		Log.v(TAG, TAG_NAME + "getUserID("+user_id+") - end");
		return user_id;
	}
	
	private static void setUserID(Context ctx, String user_id){
		
		Log.v(TAG, TAG_NAME + "setUserID("+user_id+") - start");
		initPreferences(ctx);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		// The id arrives as text and is parsed as an int, so a non-numeric or out-of-int-range
		// string throws NumberFormatException before anything is written; for example "42" is
		// stored as the long 42.
		editor.putLong(PREFS_USER, Integer.parseInt(user_id));
		// commit writes synchronously; a false result is logged but not reported to the caller.
		boolean result = editor.commit();
		Log.v(TAG, TAG_NAME + "setUserID("+result+") - end");
	}
	
	
	private static String getLastUpdate (Context ctx, String timestamp){
		
		Log.v(TAG,TAG_NAME+"getLastUpdate("+timestamp+") - start");
		initPreferences(ctx);
		// A missing timestamp reads as the string "0", so callers get a value rather than null
		// before the first update is recorded.
		String lastupdate = systemSharedPreferences.getString(timestamp,"0");	
		Log.v(TAG,TAG_NAME+"getLastUpdate("+lastupdate+") - end");
		return lastupdate;
	}
	
	
	private static void setLastUpdate (Context ctx, String timestamp, String current_date){
		
		Log.v(TAG,TAG_NAME+"setLastUpdate("+timestamp+","+current_date+") - start");
		initPreferences(ctx);
		SharedPreferences.Editor editor = systemSharedPreferences.edit();
		editor.putString(timestamp, current_date);
		boolean result = editor.commit();
		Log.v(TAG,TAG_NAME+"setLastUpdate("+result+") - end");
	}
	
	
	
	private static long getSelectedItem (Context ctx, String item){
		
		Log.v(TAG,TAG_NAME+"getSelectedItem("+item+") - start");
		initPreferences(ctx);
		// An unset selection reads as 0.
		long selected_item = userSharedPreferences.getLong(item,0);	
		Log.v(TAG,TAG_NAME+"getSelectedItem("+selected_item+") - end");
		return selected_item;
	}
	
	private static void setSelectedItem (Context ctx, String item, long selection){
		
		Log.v(TAG,TAG_NAME+"setSelectedItem("+item+","+selection+") - start");
		initPreferences(ctx);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putLong(item, selection);
		boolean result = editor.commit();
		Log.v(TAG,TAG_NAME+"setSelectedItem("+result+") - end");
	}
	
	private static int getLastError (Context ctx, String type){
		
		Log.v(TAG,TAG_NAME+"getLastError("+type+") - start");
		initPreferences(ctx);
		// An unset error code reads as 0.
		int error = systemSharedPreferences.getInt(type,0);	
		Log.v(TAG,TAG_NAME+"getLastError("+error+") - end");
		return error;
	}
	
	private static void setLastError (Context ctx, String type, int error){
		
		Log.v(TAG,TAG_NAME+"setLastError("+type+","+error+") - start");
		initPreferences(ctx);
		SharedPreferences.Editor editor = systemSharedPreferences.edit();
		editor.putInt(type, error);
		boolean result = editor.commit();
		Log.v(TAG,TAG_NAME+"setLastError("+result+") - end");
	}
	
	/**
	 * The public accessors below pair each stored value with its fixed key and forward to the
	 * matching private helper.
	 */
	public static long getCurrentUser(Context ctx){
		return getUserID(ctx);
	}
	
	public static void setCurrentUser(Context ctx, String user_id){
		setUserID(ctx, user_id);
	}
	
	
	/**
	 * Timestamps are kept as opaque strings; nothing here parses or compares them.
	 */
	public static String getLastConsoleUpdate (Context ctx){
		return getLastUpdate(ctx, PREFS_TIMESTAMP_CONSOLES);
	}
	
	public static void setLastConsoleUpdate (Context ctx, String timestamp){
		setLastUpdate(ctx,PREFS_TIMESTAMP_CONSOLES,timestamp);
	}
	
	public static String getLastGameUpdate (Context ctx){
		return getLastUpdate(ctx, PREFS_TIMESTAMP_GAMES);
	}
	
	public static void setLastGameUpdate (Context ctx, String timestamp){
		setLastUpdate(ctx,PREFS_TIMESTAMP_GAMES,timestamp);
	}

	public static String getLastCategoryUpdate (Context ctx){
		return getLastUpdate(ctx, PREFS_TIMESTAMP_CATEGORIES);
	}
	
	public static void setLastCategoryUpdate (Context ctx, String timestamp){
		setLastUpdate(ctx,PREFS_TIMESTAMP_CATEGORIES,timestamp);
	}
	
	public static String getLastSubcategoryUpdate (Context ctx){
		return getLastUpdate(ctx, PREFS_TIMESTAMP_SUBCATEGORIES);
	}
	
	public static void setLastSubcategoryUpdate (Context ctx, String timestamp){
		setLastUpdate(ctx,PREFS_TIMESTAMP_SUBCATEGORIES,timestamp);
	}
	
	
	/**
	 * The last-check values share the string helpers with the data timestamps and sit in the same
	 * system store.
	 */
	public static String getLastDatabaseUpdateCheck (Context ctx){
		return getLastUpdate(ctx, PREFS_TIMESTAMP_LASTCHECK);
	}
	
	public static void setLastDatabaseUpdateCheck (Context ctx, String timestamp){
		setLastUpdate(ctx,PREFS_TIMESTAMP_LASTCHECK,timestamp);
	}

	
	public static String getLastAppUpdateCheck (Context ctx){
		return getLastUpdate(ctx, PREFS_UPDATE_LASTCHECK);
	}
	
	public static void setLastAppUpdateCheck (Context ctx, String timestamp){
		setLastUpdate(ctx,PREFS_UPDATE_LASTCHECK,timestamp);
	}
	
	
	/**
	 * Selections are longs in the user store; setting one leaves the others unchanged.
	 */
	public static long getSelectedConsole(Context ctx){
		return getSelectedItem(ctx, PREFS_SELECTED_CONSOLE);
	}
	
	public static void setSelectedConsole(Context ctx, long selection){
		setSelectedItem(ctx, PREFS_SELECTED_CONSOLE, selection);
	}
	
	public static long getSelectedGame(Context ctx){
		return getSelectedItem(ctx, PREFS_SELECTED_GAME);
	}
	
	public static void setSelectedGame(Context ctx, long selection){
		setSelectedItem(ctx, PREFS_SELECTED_GAME, selection);
	}
	
	public static long getSelectedCategory(Context ctx){
		return getSelectedItem(ctx, PREFS_SELECTED_CATEGORY);
	}
	
	public static void setSelectedCategory(Context ctx, long selection){
		setSelectedItem(ctx, PREFS_SELECTED_CATEGORY, selection);
	}
	
	public static long getSelectedSubcategory(Context ctx){
		return getSelectedItem(ctx, PREFS_SELECTED_SUBCATEGORY);
	}
	
	public static void setSelectedSubcategory(Context ctx, long selection){
		setSelectedItem(ctx, PREFS_SELECTED_SUBCATEGORY, selection);
	}
	
	public static long getSelectedType(Context ctx){
		return getSelectedItem(ctx, PREFS_SELECTED_TYPE);
	}
	
	public static void setSelectedType(Context ctx, long selection){
		setSelectedItem(ctx, PREFS_SELECTED_TYPE, selection);
	}
	
	
	public static int getLastUpdateError (Context ctx){
		return getLastError(ctx, PREFS_ERROR_UPDATE);
	}
	
	/**
	 * Overwrites the single stored error code; no history is kept.
	 */
	public static void setLastUpdateError (Context ctx, int error){
		setLastError(ctx,PREFS_ERROR_UPDATE,error);
	}

	
	
	
}
