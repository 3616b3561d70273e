/*
 * Prepares and locates the app's storage. initPhoneFolders records the internal data path and the
 * package name, and ensures the databases and shared_prefs folders exist. initCardFolders records
 * the external storage root and ensures a pictures folder with a thumbs subfolder. initAssets
 * seeds the database and the system preferences file from bundled assets when they are missing.
 * The folder getters only join the recorded static strings, so they give the intended paths only
 * after the matching init method has run.
 */
package com.ralvivan.manager;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.database.DatabaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageManager {

	
	private static final String TAG 				= "[WR]";
	private static final String TAG_NAME			= "[StorageManager] ";
	
	private static final String FOLDER_SEPARATOR	= "/";	
	private static final String FOLDER_DATABASES	= "databases";
	private static final String FOLDER_PREFERENCES	= "shared_prefs";
	private static final String FOLDER_PICTURES_NAME= "wii-records.com";
	private static final String FOLDER_THUMBS_NAME	= "thumbs";
	private static final String ASSET_PREFERENCE	= "system.mp3";
	private static final String ASSET_DATABASE		= "database.mp3";
	
	
	
	/**
	 * Set by the init methods. FOLDER_DATA is the data directory path appended to itself, so
	 * "/data" becomes "/data/data", the parent of each package's private folder.
	 */
	private static String FOLDER_DATA 				= "";
	private static String FOLDER_PACKAGE 			= "";
	private static String FOLDER_ROOT_SD 			= "";
	
	
	public static boolean initPhoneFolders(Context ctx){
		
		Log.v(TAG,TAG_NAME+"initPhoneFolders - start");
		

		/* Initialize datafolder location */
		FOLDER_DATA				= new StringBuilder(Environment.getDataDirectory().toString()).append(Environment.getDataDirectory().toString()).toString();
		
		/* Get package name */
		FOLDER_PACKAGE			= ctx.getPackageName();
		
		/* Check folder structure /data/data/<package>/databases */
		File databaseFolder 	= new File(new StringBuilder(FOLDER_DATA).append(FOLDER_SEPARATOR).append(FOLDER_PACKAGE).toString(),FOLDER_DATABASES);	
		// mkdir creates one level only, so the package folder must already exist; a failure
		// returns before the preferences folder is checked.
		if(!databaseFolder.exists() && !databaseFolder.mkdir()) {
			Log.e(TAG,TAG_NAME+"initPhoneFolders - databases folder");
			Log.v(TAG,TAG_NAME+"initPhoneFolders(false) - end");
			return false;
		}

		/* Check folder structure /data/data/<package>/shared_prefs */
		File preferenceFolder 	= new File(new StringBuilder(FOLDER_DATA).append(FOLDER_SEPARATOR).append(FOLDER_PACKAGE).toString(),FOLDER_PREFERENCES);
		if(!preferenceFolder.exists() && !preferenceFolder.mkdir()) {
			Log.e(TAG,TAG_NAME+"initPhoneFolders - preference folder");
			Log.v(TAG,TAG_NAME+"initPhoneFolders(false) - end");
			return false;
		}

		Log.v(TAG,TAG_NAME+"initPhoneFolders(true) - end");
		
		return true;
	}
	

	
	public static boolean initCardFolders(){
		
		Log.v(TAG,TAG_NAME+"initFolders - start");
		

		/* Initialize folder location */
		File sdroot	 			= Environment.getExternalStorageDirectory();
		// Recorded even when the card is not writable, so the picture getters still return paths
		// in that case.
		FOLDER_ROOT_SD			= sdroot.toString();
		
		/* Check folder structure /sdcard/wii-records.com */
		if(sdroot.canWrite()){

			// Without write access the folders are skipped and the method still returns true;
			// checkExternalStorage reports writability separately.
			File pictureFolder 	= new File(FOLDER_ROOT_SD, FOLDER_PICTURES_NAME);
			if(!pictureFolder.exists() && !pictureFolder.mkdir()) {
				Log.e(TAG,TAG_NAME+"initCardFolders - pictures folder");
				Log.v(TAG,TAG_NAME+"initCardFolders(false) - end");
				return false;
			}
			
			/* Check folder structure /sdcard/wii-records.com/thumbs */
			File thumbFolder 	= new File(new StringBuilder(FOLDER_ROOT_SD).append(FOLDER_SEPARATOR).append(FOLDER_PICTURES_NAME).toString(),FOLDER_THUMBS_NAME);
			// The thumbs folder is created only after its parent, since mkdir does not create
			// missing parents.
			if(!thumbFolder.exists() && !thumbFolder.mkdir()) {
				Log.e(TAG,TAG_NAME+"initCardFolders - thumbs folder");
				Log.v(TAG,TAG_NAME+"initCardFolders(false) - end");
				return false;
			}
			
		}

		Log.v(TAG,TAG_NAME+"initCardFolders(true) - end");
		
		return true;
	}
	
	
	public static boolean initAssets(Context ctx){
		
		Log.v(TAG,TAG_NAME+"initAssets - start");
		InputStream is;
		
		try{
			/* Copy database file if doesn't exist */
			is 						= ctx.getAssets().open(ASSET_DATABASE);
			// Needs initPhoneFolders to have run, since the target comes from getDatabasesFolder,
			// which has no trailing separator and so gets one appended here.
			File databaseFile 		= new File(new StringBuilder(StorageManager.getDatabasesFolder()).append(FOLDER_SEPARATOR).append(DatabaseAdapter.DATABASE_NAME).toString());
			if(!databaseFile.exists()){
				// A failed copy only shows a toast, and the method still returns true; only an
				// IOException from opening an asset makes it return false.
				if(!copyStreamToFile(is, databaseFile)){
					Toast.makeText(ctx, R.string.no_space_left, Toast.LENGTH_LONG).show();
				}
			}
			
			
			/* Copy preference file if doesn't exist */
			is 						= ctx.getAssets().open(ASSET_PREFERENCE);
			// Targets shared_prefs/system.xml, the file behind PreferencesManager's system store,
			// so the bundled values are what that store reads when the file was missing.
			File preferenceFile 	= new File(new StringBuilder(StorageManager.getPreferencesFolder()).append(FOLDER_SEPARATOR).append(PreferencesManager.PREFS_SYSTEM_NAME).append(".xml").toString());
			if(!preferenceFile.exists()){
				if(!copyStreamToFile(is, preferenceFile)){
					Toast.makeText(ctx, R.string.no_space_left, Toast.LENGTH_LONG).show();
				}
			}
			

			
		}
		catch(IOException e){
			Log.e(TAG,TAG_NAME+"initAssets - exception / io");
			return false;
		}
		
		
		Log.v(TAG,TAG_NAME+"initAssets(true) - end");
		return true;
	}
	
	
	private static boolean copyStreamToFile(InputStream inputStream, File file){
		
		Log.v(TAG,TAG_NAME+"copyStreamToFile - start");
				
	    // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
	    byte[] buf 				= new byte[1024];
	    int len;
	    OutputStream outputStream;
	    
	    try {
	    	
	        // createNewFile does nothing when the file already exists, and the FileOutputStream
	        // then truncates it.
	        file.createNewFile();
	        outputStream = new FileOutputStream(file);
	        
	        while ((len =inputStream.read(buf)) > 0){
	            outputStream.write(buf, 0, len);
	        }
	        
	        outputStream.flush();
	        outputStream.close();
	        inputStream.close();

	    }
	    catch (IOException e) {
	    	// A part-written file is removed, so the next launch copies the asset again.
	    	file.delete();
	    	return false;
	    }
	    
	    return true;
	}
	
	
	
	
	private static boolean renameFile(String folder, String old_filename, String new_filename){

		Log.v(TAG,TAG_NAME+"renameFile("+old_filename+","+new_filename+") - start");
		boolean result 	= false;
		// The folder is joined to the name without a separator, so it must end in one;
		// getPicturesFolder and getThumbsFolder do, e.g. "/sdcard/wii-records.com/" plus "a.jpg".
		File old_file	= new File(new StringBuilder(folder).append(old_filename).toString());
		File new_file	= new File(new StringBuilder(folder).append(new_filename).toString());
		
		// Returns false when the source is missing or is a directory.
		if(!old_file.isFile()){
			Log.e(TAG,TAG_NAME+"renameFile - file doesn't exist");
			Log.v(TAG,TAG_NAME+"renameFile(false) - end");
			return result;
		}
		else{
			try{
				// renameTo returns false on failure; a SecurityException is logged and also yields
				// false.
				result = old_file.renameTo(new_file);
			}
			catch(SecurityException e){
				Log.e(TAG,TAG_NAME+"renameFile - exception / security");
			}
			Log.v(TAG,TAG_NAME+"renameFile("+result+") - end");
			return result;
		}
		
	}

	
	
	/**
	 * Internal folders come back without a trailing separator, while the card folders below end
	 * with one.
	 */
	public static String getDatabasesFolder() {
		
		return new StringBuilder(FOLDER_DATA).append(FOLDER_SEPARATOR).append(FOLDER_PACKAGE).append(FOLDER_SEPARATOR).append(FOLDER_DATABASES).toString();
	}

	public static String getPreferencesFolder() {

		return new StringBuilder(FOLDER_DATA).append(FOLDER_SEPARATOR).append(FOLDER_PACKAGE).append(FOLDER_SEPARATOR).append(FOLDER_PREFERENCES).toString();
	}

	public static String getPicturesFolder(){
		
		return new StringBuilder(FOLDER_ROOT_SD).append(FOLDER_SEPARATOR).append(FOLDER_PICTURES_NAME).append(FOLDER_SEPARATOR).toString();
	}
	
	public static String getThumbsFolder(){
		
		return new StringBuilder(FOLDER_ROOT_SD).append(FOLDER_SEPARATOR).append(FOLDER_PICTURES_NAME).append(FOLDER_SEPARATOR).append(FOLDER_THUMBS_NAME).append(FOLDER_SEPARATOR).toString();
	}
	
	public static boolean renamePicture(String old_filename, String new_filename){
		
		return renameFile(getPicturesFolder(), old_filename, new_filename);
	}
	
	public static boolean renameThumb(String old_filename, String new_filename){
		
		return renameFile(getThumbsFolder(), old_filename, new_filename);
	}
	
	
	
	
	
	/**
	 * True only when the external storage root is currently writable; creates nothing.
	 */
	public static boolean checkExternalStorage(){
		
		Log.v(TAG, TAG_NAME+"checkExternalStorage - start");
		boolean result	= false;
		File sdroot		= Environment.getExternalStorageDirectory();
		if(sdroot.canWrite()){
			result = true;
		}
		Log.v(TAG, TAG_NAME+"checkExternalStorage("+result+") - end");
		return result;
	}
	


}
