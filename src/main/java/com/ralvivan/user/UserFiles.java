/*
 * Downloads a user's picture or country flag from fixed server folders through HTTPRequest into a
 * stream the caller opens, falling back to a default file when the requested one cannot be
 * fetched. It also supplies the prefixes and extensions User uses to name local files.
 */
package com.ralvivan.user;

import android.util.Log;

import com.ralvivan.util.HTTPRequest;

import java.io.FileOutputStream;

public class UserFiles {
	// Log tags
	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[UserFiles] ";
	// Filenames with extensions
	public static final String FILE_MII_PREFIX = "mii_";
	public static final String FILE_MII_EXTENSION = ".jpg";
	public static final String FILE_FLAG_PREFIX = "flag_";
	public static final String FILE_FLAG_EXTENSION = ".gif";
	// Default filenames when download fails
	private static final String FILE_MII_DEFAULT = "0.jpg";
	private static final String FILE_FLAG_DEFAULT = "United Nations.gif";

	// Generic method to download user photos (Miis, flags); false when neither file could be had
	private static boolean downloadUserFile(FileOutputStream file, String dir, String filenameSrc, String filenameDef) {
		boolean success = true;
		// The && tries the default only after the requested file fails; both attempts write into
		// the same stream, and false means neither download succeeded.
		if (HTTPRequest.sendDownloadRequest(file, dir, filenameSrc) == false
				&& HTTPRequest.sendDownloadRequest(file, dir, filenameDef) == false) {
			Log.v(TAG, TAG_NAME + "onClick - file download failed");
			success = false;
		}
		return success;
	}

	// Specific methods to download user photos
	public static boolean downloadMii(FileOutputStream file, String userID) {
		// Remote name is the ID plus extension, e.g. "42.jpg".
		return downloadUserFile(file, HTTPRequest.HTTP_FOLDER_MIIS, userID + FILE_MII_EXTENSION, FILE_MII_DEFAULT);
	}

	public static boolean downloadFlag(FileOutputStream file, String country) {
		// The country string is used as the remote file name without change.
		return downloadUserFile(file, HTTPRequest.HTTP_FOLDER_FLAGS, country + FILE_FLAG_EXTENSION, FILE_FLAG_DEFAULT);
	}
}
