/*
 * Talks to four server scripts with GET requests whose parameters are joined by hand as key=value
 * pairs separated by "&". Each reply is plain text with fields separated by "##"; the methods
 * split it, check the field count, and either map the fields to the ContentValues keys that User
 * and DatabaseAdapter read, or reduce the reply to a boolean. A reply that fails its check gives
 * null or false, which User treats as a failed step.
 */
package com.ralvivan.user;

import android.content.ContentValues;
import android.util.Log;

import com.ralvivan.util.HTTPRequest;

public class UserHttp {
	// Log tags
	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[UserHttp] ";
	// Splitter used by HTTP PHP scripts to separate fields
	private static final String HTTP_FIELD_SPLIT = "##";
	// URLs of PHP scripts (authentication, stats, check, registration)
	private static final String HTTP_SOURCE_AUTH = "http://www.game-scores.example/modules/android/login.php";
	private static final String HTTP_SOURCE_STATS = "http://www.game-scores.example/modules/android/stats.php";
	private static final String HTTP_SOURCE_CHECK = "http://www.game-scores.example/modules/android/check.php";
	private static final String HTTP_SOURCE_REGISTER = "http://www.game-scores.example/modules/android/register.php";
	// Fields names to be send to PHP script
	private static final String HTTP_USER_ID = "user_id";
	private static final String HTTP_USER_LOGIN = "user_login";
	private static final String HTTP_USER_PASSWORD = "user_password";
	private static final String HTTP_USER_EMAIL = "user_email";
	private static final String HTTP_USER_FULLNAME = "user_fullname";
	private static final String HTTP_USER_COUNTRY = "user_country";
	private static final String HTTP_USER_BIRTHDAY = "user_birthday";

	public static ContentValues userInfo(String userLogin, String userPassword) {
		Log.v(TAG, TAG_NAME + "userInfo(" + userLogin + ") - start");
		ContentValues content = new ContentValues();
		// Login and password pass through HTTPRequest.encode before being joined into the query.
		String httpData = HTTP_USER_LOGIN + "=" + HTTPRequest.encode(userLogin) + "&" + HTTP_USER_PASSWORD + "=" + HTTPRequest.encode(userPassword);
		String[] httpFields = HTTPRequest.sendGetRequest(HTTP_SOURCE_AUTH, httpData).split(HTTP_FIELD_SPLIT);
		if (httpFields.length == 6 && httpFields[1].compareTo(userLogin) == 0) {
			Log.i(TAG, TAG_NAME + "userInfo - success");
			content.put("_id", httpFields[0]);
			content.put("user_login", httpFields[1]);
			content.put("user_email", httpFields[2]);
			content.put("user_country", httpFields[3]);
			content.put("user_level", httpFields[4]);
			content.put("user_token", httpFields[5]);
		} else {
			Log.e(TAG, TAG_NAME + "userInfo - failure");
			// null is the failure signal the User constructors test for.
			content = null;
		}
		Log.v(TAG, TAG_NAME + "userInfo - end");
		return content;
	}

	public static ContentValues userStats(String userID) {
		Log.v(TAG, TAG_NAME + "userStats(" + userID + ") - start");
		ContentValues content = new ContentValues();
		// The ID is sent without encoding; callers pass the numeric _id taken from userInfo.
		String httpData = HTTP_USER_ID + "=" + userID;
		String[] httpFields = HTTPRequest.sendGetRequest(HTTP_SOURCE_STATS, httpData).split(HTTP_FIELD_SPLIT);
		// Eight fields are required but only the first seven are read; because split drops
		// trailing empty fields, the eighth must be non-empty for the check to pass.
		if (httpFields.length == 8) {
			Log.i(TAG, TAG_NAME + "userStats - success");
			content.put("points_rank", httpFields[0]);
			content.put("points_total", httpFields[1]);
			content.put("medals_rank", httpFields[2]);
			content.put("medals_gold", httpFields[3]);
			content.put("medals_silver", httpFields[4]);
			content.put("medals_bronze", httpFields[5]);
			content.put("medals_total", httpFields[6]);
		} else {
			Log.i(TAG, TAG_NAME + "userStats - failure");
			content = null;
		}
		Log.v(TAG, TAG_NAME + "userStats - end");
		return content;
	}

	/**
	 * Same request and acceptance test as userInfo, but keeps none of the fields and returns only
	 * whether it passed.
	 */
	public static boolean userAuth(String userLogin, String userPassword) {
		Log.v(TAG, TAG_NAME + "userAuth(" + userLogin + ") - start");
		boolean success = false;
		String httpData = HTTP_USER_LOGIN + "=" + HTTPRequest.encode(userLogin) + "&" + HTTP_USER_PASSWORD + "=" + HTTPRequest.encode(userPassword);
		String[] httpFields = HTTPRequest.sendGetRequest(HTTP_SOURCE_AUTH, httpData).split(HTTP_FIELD_SPLIT);
		if (httpFields.length == 6 && httpFields[1].compareTo(userLogin) == 0) {
			Log.i(TAG, TAG_NAME + "userAuth - success");
			success = true;
		} else {
			Log.i(TAG, TAG_NAME + "userAuth - failure");
			success = false;
		}
		Log.v(TAG, TAG_NAME + "userAuth(" + success + ") - end");
		return success;
	}

	public static boolean userCheck(String userLogin, String userEmail) {
		Log.v(TAG, TAG_NAME + "userCheck(" + userLogin + ", " + userEmail + ") - start");
		// Starts true and is cleared only by a known conflict or a reply of the wrong shape.
		boolean success = true;
		String httpData = HTTP_USER_LOGIN + "=" + HTTPRequest.encode(userLogin) + "&" + HTTP_USER_EMAIL + "=" + HTTPRequest.encode(userEmail);
		String[] httpFields = HTTPRequest.sendGetRequest(HTTP_SOURCE_CHECK, httpData).split(HTTP_FIELD_SPLIT);
		// A two-field reply passes unless field 1 is exactly "login" or "email", so any other text
		// there counts as available; any other field count fails.
		if (httpFields.length == 2) {
			if (httpFields[1].compareTo("login") == 0) {
				Log.e(TAG, TAG_NAME + "userCheck - login already exists");
				success = false;
			}
			if (httpFields[1].compareTo("email") == 0) {
				Log.e(TAG, TAG_NAME + "userCheck - e-mail already exists");
				success = false;
			}
		} else {
			Log.e(TAG, TAG_NAME + "userCheck - unknown error");
			success = false;
		}
		Log.v(TAG, TAG_NAME + "userCheck(" + success + ") - end");
		return success;
	}

	public static boolean userRegister(String userLogin, String userPassword, String userEmail, String userFullname, String userCountry, String userBirthday) {
		Log.v(TAG, TAG_NAME + "userRegister(" + userLogin + ", " + userEmail + ", " + userFullname + ", " + userCountry + ", " + userBirthday +  ") - start");
		boolean success = true;
		String httpData = HTTP_USER_LOGIN + "=" + HTTPRequest.encode(userLogin) + "&" + HTTP_USER_PASSWORD + "=" + HTTPRequest.encode(userPassword) + "&" + HTTP_USER_EMAIL + "=" + HTTPRequest.encode(userEmail) + "&" + HTTP_USER_FULLNAME + "=" + HTTPRequest.encode(userFullname) + "&" + HTTP_USER_COUNTRY + "=" + HTTPRequest.encode(userCountry) + "&" + HTTP_USER_BIRTHDAY + "=" + HTTPRequest.encode(userBirthday);
		String httpResponse = HTTPRequest.sendGetRequest(HTTP_SOURCE_REGISTER, httpData);
		// Only the exact reply "error" counts as failure; any other text, including an empty
		// reply, is taken as success.
		if (httpResponse.compareTo("error") == 0) {
			Log.e(TAG, TAG_NAME + "userRegister - error");
			success = false;
		}
		Log.v(TAG, TAG_NAME + "userRegister(" + success + ") - end");
		return success;
	}
}
