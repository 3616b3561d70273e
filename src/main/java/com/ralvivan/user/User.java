/*
 * Builds an in-memory user profile in one of three ways: from an ID already in the local database,
 * by logging in through UserHttp, or by registering and then logging in. The network paths fetch
 * account info and stats, and store them through DatabaseAdapter only when that ID is not stored
 * yet. Every constructor then ends in setUser, which reloads all fields from the database, so the
 * database is the one source of the object's values. A failure at any step leaves the ID at 0,
 * which blanks every field and makes isValid false.
 */
package com.ralvivan.user;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ralvivan.database.DatabaseAdapter;

public class User {
	// Log tags
	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[User] ";
	// User check constants
	public static final int ERROR_NONE = 0;
	public static final int ERROR_ALREADY_EXISTS = 1;
	public static final int ERROR_REGISTRATION = 2;

	// User info fields
	private boolean valid = false;
	/**
	 * Info fields are strings, userID included, because they are copied straight from
	 * ContentValues; these empty defaults are also what an invalid user keeps.
	 */
	private String userID = "";
	private String userLogin = "";
	private String userEmail = "";
	private String userCountry = "";
	private String userLevel = "";
	private String userToken = "";
	private String userMii = "";
	private String userFlag = "";
	// User stats fields
	private String statsPointsRank = "";
	/**
	 * Stats are kept as the strings stored in the database, with no parsing.
	 */
	private String statsPointsTotal = "";	
	private String statsMedalsRank = "";
	private String statsMedalsGold = "";		
	private String statsMedalsSilver = "";
	private String statsMedalsBronze = "";
	private String statsMedalsTotal = "";
	// User check last error
	private int lastError = ERROR_NONE;

	// Constructor: load account with given user ID
	public User(Context context, long userID) {
		// Looks the ID up in the local database only and makes no network call, so an ID not
		// stored yet gives an invalid user.
		Log.v(TAG, TAG_NAME + "User(" + userID + ") - start");
		setUser(context, userID);
		Log.v(TAG, TAG_NAME + "User - end");
	}

	// Constructor: realize authentication and fetch user ID
	public User(Context context, String userLogin, String userPassword) {
		Log.v(TAG, TAG_NAME + "User(" + userLogin + ") - start");
		// Stays "0" when authentication fails, which sends setUser into its invalid branch.
		String userID = "0";
		ContentValues contentInfo = UserHttp.userInfo(userLogin, userPassword);
		if (contentInfo != null) {
			// The server's _id is parsed with Long.valueOf below, so a non-numeric ID throws
			// NumberFormatException.
			userID = contentInfo.getAsString("_id");
			// The stats request is sent before the stored check, and its result is only written
			// when the user is new.
			ContentValues contentStats = UserHttp.userStats(userID);
			// An account already stored is left as it is: the fresh info is not written over it,
			// so the object shows the stored values.
			if (isUserCreated(context, Long.valueOf(userID)) == false) {
				Log.i(TAG, TAG_NAME + "User - creating user");
				createUser(context, contentInfo);
				createStats(context, contentStats, userID);
			}
		}
		// Runs on success and failure alike; the object's fields always come from the database,
		// never directly from contentInfo.
		setUser(context, Long.valueOf(userID));
		Log.v(TAG, TAG_NAME + "User - end");
	}

	// Constructor: do registration and authentication, then fetch user ID
	public User(Context context, String userLogin, String userPassword,
			String userEmail, String userFullname, String userCountry, String userBirthday) {
		Log.v(TAG, TAG_NAME + "User(" + userLogin + ", "
				+ userEmail + ", " + userFullname + ", " + userCountry + ", " + userBirthday + ") - start");
		// 0 stays the value on every failing branch below, so setUser ends with an invalid user.
		long userID = 0;
		// Each step must pass before the next runs, and each failure sets its own lastError code.
		if (UserHttp.userCheck(userLogin, userEmail) == true) {
			if (UserHttp.userRegister(userLogin, userPassword, userEmail, userFullname, userCountry, userBirthday) == true) {
				ContentValues contentInfo = UserHttp.userInfo(userLogin, userPassword);
				if (contentInfo != null) {
					userID = Long.valueOf(contentInfo.getAsString("_id"));
					ContentValues contentStats = UserHttp.userStats(String.valueOf(userID));
					if (isUserCreated(context, userID) == false) {
						Log.i(TAG, TAG_NAME + "User - creating user");
						createUser(context, contentInfo);
						createStats(context, contentStats, String.valueOf(userID));
					}

				} else {
					// A login failure after a successful registration leaves lastError at
					// ERROR_NONE, so only isValid shows it.
					Log.e(TAG, TAG_NAME + "User - login failed");
				}
			} else {
				Log.e(TAG, TAG_NAME + "User - registration failed");
				lastError = ERROR_REGISTRATION;
			}
		} else {
			Log.e(TAG, TAG_NAME + "User - login/e-mail check failed");
			lastError = ERROR_ALREADY_EXISTS;
		}
		setUser(context, userID);
		Log.v(TAG, TAG_NAME + "User - end");
	}

	// Checks whether given user ID is stored in DB or not
	private boolean isUserCreated(Context context, long userID) {
		Log.v(TAG, TAG_NAME + "isUserCreated(" + userID	+ ") - start");
		boolean isCreated = false;
		ContentValues currContent = DatabaseAdapter.fetchUserInfo(context, userID);
		// A null or empty row from fetchUserInfo counts as not stored.
		if (currContent != null && currContent.size() > 0) {
			isCreated = true;
		}
		Log.v(TAG, TAG_NAME + "isUserCreated(" + isCreated + ") - end");
		return isCreated;
	}

	// Creates user in DB with given content
	private void createUser(Context context, ContentValues content) {
		Log.v(TAG, TAG_NAME + "createUser - start");
		// Copies the six keys written by UserHttp.userInfo; ContentValues.getAsString gives null
		// for any key that is absent.
		DatabaseAdapter.createUser(context, content.getAsString("_id"),
				content.getAsString("user_login"),
				content.getAsString("user_email"),
				content.getAsString("user_country"),
				content.getAsString("user_level"),
				content.getAsString("user_token"));
		Log.v(TAG, TAG_NAME + "createUser - end");
	}

	// Creates stats in DB with given content
	private void createStats(Context context, ContentValues content, String userID) {
		Log.v(TAG, TAG_NAME + "createStats - start");
		// A failed stats fetch writes nothing, so a new user can be stored with info but no stats
		// row.
		if (content != null) {
			DatabaseAdapter.createStats(context, userID,
					content.getAsString("points_rank"),
					content.getAsString("points_total"),
					content.getAsString("medals_rank"),
					content.getAsString("medals_gold"),
					content.getAsString("medals_silver"),
					content.getAsString("medals_bronze"),
					content.getAsString("medals_total"));
		}
		Log.v(TAG, TAG_NAME + "createStats - end");
	}

	// Updates user stats in DB
	public void updateStats(Context context, String userID) {
		Log.v(TAG, TAG_NAME + "updateStats - start");
		ContentValues contentStats = UserHttp.userStats(userID);
		// The stored stats are replaced only when the site answered; a failed fetch keeps them
		if (contentStats != null) {
			// Delete then create replaces the row; Long.valueOf throws NumberFormatException for a
			// non-numeric userID.
			DatabaseAdapter.deleteStats(context, Long.valueOf(userID));
		}
		createStats(context, contentStats, userID);
		Log.v(TAG, TAG_NAME + "updateStats - end");
	}

	// Updates user stats in local user object from DB
	public void refreshStats(Context context) {
		Log.v(TAG, TAG_NAME + "refreshStats - start");
		// Reads the database only, so updateStats must run first to pick up server changes; on an
		// invalid user userID is "" and Long.valueOf throws NumberFormatException.
		setUserStats(DatabaseAdapter.fetchUserStats(context, Long.valueOf(userID)));
		Log.v(TAG, TAG_NAME + "refreshStats - end");
	}

	// Sets user object fields from DB with given user ID
	private void setUser(Context context, long userID) {
		Log.v(TAG, TAG_NAME + "setUser(" + userID + ") - start");
		// The 0 test skips the database query for the failure value the constructors pass.
		if (userID == 0 || isUserCreated(context, userID) == false) {
			Log.d(TAG, TAG_NAME + "setUser - invalid user");
			// Every field is reset so a failed object holds no values from an earlier load.
			setUserInfo(false, "", "", "", "", "", "");
			setUserStats("", "", "", "", "", "", "");
		} else {
			Log.d(TAG, TAG_NAME + "setUser - valid user");
			// Info and stats come from two separate queries on the same ID.
			setUserInfo(DatabaseAdapter.fetchUserInfo(context, userID));
			setUserStats(DatabaseAdapter.fetchUserStats(context, userID));
		}
		Log.v(TAG, TAG_NAME + "setUser - end");
	}

	// Sets info fields from given content
	private void setUserInfo(ContentValues content) {
		Log.v(TAG, TAG_NAME + "setUserInfo - start");
		// Marks the object valid, since the caller has already found the row.
		setUserInfo(true, content.getAsString("_id"),
				content.getAsString("user_login"),
				content.getAsString("user_email"),
				content.getAsString("user_country"),
				content.getAsString("user_level"),
				content.getAsString("user_token"));
		Log.v(TAG, TAG_NAME + "setUserInfo - end");
	}

	// Sets info fields with specific values
	private void setUserInfo(boolean valid, String userID, String userLogin,
			String userEmail, String userCountry, String userLevel, String userToken) {
		Log.v(TAG, TAG_NAME + "setUserInfo(" + valid + ", " + userID + ", "
				+ userLogin + ", " + userEmail + ", " + userCountry + ", "
				+ userLevel + ") - start");
		setValid(valid);
		setUserID(userID);
		setUserLogin(userLogin);
		setUserEmail(userEmail);
		setUserCountry(userCountry);
		setUserLevel(userLevel);
		setUserToken(userToken);
		// Both file names are built from the user ID: ID "42" gives "mii_42.jpg" and
		// "flag_42.gif", and an invalid user's "" gives "mii_.jpg".
		setUserMii(userID);
		setUserFlag(userID);
		Log.v(TAG, TAG_NAME + "setUserInfo - end");
	}

	// Sets stats fields from given content
	private void setUserStats(ContentValues content) {
		Log.v(TAG, TAG_NAME + "setUserStats - start");
		setUserStats(content.getAsString("points_rank"),
				content.getAsString("points_total"),
				content.getAsString("medals_rank"),
				content.getAsString("medals_gold"),
				content.getAsString("medals_silver"),
				content.getAsString("medals_bronze"),
				content.getAsString("medals_total"));
		Log.v(TAG, TAG_NAME + "setUserStats - end");
	}

	// Sets stats fields with specific values
	private void setUserStats(String pointsRank, String pointsTotal,
			String medalsRank, String medalsGold, String medalsSilver, String medalsBronze, String medalsTotal) {
		Log.v(TAG, TAG_NAME + "setUserStats(" + pointsRank + "," + pointsTotal
				+ "," + medalsRank + "," + medalsGold + "," + medalsSilver + ","
				+ medalsBronze + "," + medalsTotal + ") - start");
		setStatsPointsRank(pointsRank);
		setStatsPointsTotal(pointsTotal);
		setStatsMedalsRank(medalsRank);
		setStatsMedalsGold(medalsGold);
		setStatsMedalsSilver(medalsSilver);
		setStatsMedalsBronze(medalsBronze);
		setStatsMedalsTotal(medalsTotal);
		Log.v(TAG, TAG_NAME + "setUserStats - end");
	}

	// Getters & Setters
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserMii() {
		return userMii;
	}

	public void setUserMii(String userID) {
		// Takes the user ID, not a file name, and stores the full local name made from the
		// UserFiles prefix and extension.
		this.userMii = UserFiles.FILE_MII_PREFIX + userID + UserFiles.FILE_MII_EXTENSION;
	}

	public String getUserFlag() {
		return userFlag;
	}

	public void setUserFlag(String userID) {
		// Builds the name from whatever is passed; setUserInfo passes the user ID here.
		this.userFlag = UserFiles.FILE_FLAG_PREFIX + userID	+ UserFiles.FILE_FLAG_EXTENSION;
	}

	public String getStatsPointsRank() {
		return statsPointsRank;
	}

	public void setStatsPointsRank(String statsPointsRank) {
		this.statsPointsRank = statsPointsRank;
	}

	public String getStatsPointsTotal() {
		return statsPointsTotal;
	}

	public void setStatsPointsTotal(String statsPointsTotal) {
		this.statsPointsTotal = statsPointsTotal;
	}

	public String getStatsMedalsRank() {
		return statsMedalsRank;
	}

	public void setStatsMedalsRank(String statsMedalsRank) {
		this.statsMedalsRank = statsMedalsRank;
	}

	public String getStatsMedalsGold() {
		return statsMedalsGold;
	}

	public void setStatsMedalsGold(String statsMedalsGold) {
		this.statsMedalsGold = statsMedalsGold;
	}

	public String getStatsMedalsSilver() {
		return statsMedalsSilver;
	}

	public void setStatsMedalsSilver(String statsMedalsSilver) {
		this.statsMedalsSilver = statsMedalsSilver;
	}

	public String getStatsMedalsBronze() {
		return statsMedalsBronze;
	}

	public void setStatsMedalsBronze(String statsMedalsBronze) {
		this.statsMedalsBronze = statsMedalsBronze;
	}

	public String getStatsMedalsTotal() {
		return statsMedalsTotal;
	}

	public void setStatsMedalsTotal(String statsMedalsTotal) {
		this.statsMedalsTotal = statsMedalsTotal;
	}

	/**
	 * ERROR_NONE unless the registration constructor failed its availability check or its
	 * registration step.
	 */
	public int getLastError() {
		return lastError;
	}
}
