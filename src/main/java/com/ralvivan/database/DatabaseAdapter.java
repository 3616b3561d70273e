package com.ralvivan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * All access goes through static methods that share one helper and one open database. Each public
 * method calls openDatabase first, so callers never open or close the database themselves. No
 * table declares foreign keys: categories and subcategories are linked only by matching game_id
 * and category_name values.
 */
public class DatabaseAdapter {
    
    /* global database parameters */
    public static final String DATABASE_NAME = "wii-records.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table on the next open,
     * including users, stats and pending records.
     */
    private static final int DATABASE_VERSION = 1;
    
    /* fixed table names */
    public static final String DATABASE_USERS_TABLE = "users";
    public static final String DATABASE_STATS_TABLE = "stats";
    public static final String DATABASE_CONSOLES_TABLE = "consoles";
    public static final String DATABASE_GAMES_TABLE = "games";
    public static final String DATABASE_CATEGORIES_TABLE = "categories";
    public static final String DATABASE_SUBCATEGORIES_TABLE = "subcategories";
    public static final String DATABASE_RECORDS_TABLE = "records";
    
    /* users table parameters */
    public static final String USER_ID = "_id";
    public static final String USER_LOGIN = "user_login";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_COUNTRY = "user_country";
    public static final String USER_LEVEL = "user_level";
    public static final String USER_TOKEN = "user_token";
    
    /* stats table parameters */
    public static final String STATS_ID = "_id";
    public static final String STATS_POINTS_RANK = "points_rank";
    public static final String STATS_POINTS_TOTAL = "points_total";
    public static final String STATS_MEDALS_RANK = "medals_rank";
    public static final String STATS_MEDALS_GOLD = "medals_gold";
    public static final String STATS_MEDALS_SILVER = "medals_silver";
    public static final String STATS_MEDALS_BRONZE = "medals_bronze";
    public static final String STATS_MEDALS_TOTAL = "medals_total";
    
    /* consoles table parameters */
    public static final String CONSOLE_ID = "_id";
    public static final String CONSOLE_NAME = "console_name";
    public static final String CONSOLE_SYMBOL = "console_symbol";
    
    /* games table parameters */
    public static final String GAME_ID = "_id";
    public static final String GAME_CONSOLE = "game_console";
    public static final String GAME_NAME = "game_name";
    
    /* categories table parameters */
    public static final String CATEGORY_ID = "_id";
    public static final String CATEGORY_GAME = "game_id";
    /**
     * Must stay equal to SUBCATEGORY_CATEGORY. Subcategories point to their category by this text
     * rather than by id, and fetchSubcategoryInfo reads the subcategory column through this
     * constant.
     */
    public static final String CATEGORY_NAME = "category_name";
    
    /* subcategories table parameters */
    public static final String SUBCATEGORY_ID = "_id";
    public static final String SUBCATEGORY_GAME = "game_id";
    public static final String SUBCATEGORY_CATEGORY = "category_name";
    public static final String SUBCATEGORY_SUBNAME = "category_subname";
    public static final String SUBCATEGORY_TYPE = "category_type";
    
    /* records table parameters */
    public static final String RECORD_ID = "_id";
    public static final String RECORD_USER = "user_id";
    public static final String RECORD_CATEGORY = "category_id";
    /**
     * SQLite gives the declared type "long" numeric affinity, so 64-bit values are stored as
     * integers.
     */
    public static final String RECORD_VALUE = "record_value";
    public static final String RECORD_STATUS = "record_status";
    
    /* available record status */
    public static final int RECORD_STATUS_PENDING = 0;
    public static final int RECORD_STATUS_SENT = 1;
    
    /* misc stuffs */
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[DatabaseAdapter] ";
    
    /**
     * Opened lazily by openDatabase and kept for the life of the process. The helper keeps the
     * Context it was first built with.
     */
    private static DatabaseHelper mDbHelper = null;
    private static SQLiteDatabase mDb = null;
    
    /**
     * State for deleteCategory(Context, String): how many subcategories of
     * currentGame/currentCategory have been passed in so far. It persists between calls and is
     * shared by all callers.
     */
    private static int currentCount = 0;
    private static String currentGame = "";
    private static String currentCategory = "";
    
    /* create table user statement */
    private static final String DATABASE_USERS_CREATE = 
        "CREATE TABLE " + DATABASE_USERS_TABLE + " " +
        "(" +
            USER_ID + " integer primary key, " + 
            USER_LOGIN + " varchar(64) not null, " + 
            USER_EMAIL + " varchar(64) not null, " +
            USER_COUNTRY + " varchar(64) not null, " +
            USER_LEVEL + " integer not null, " +
            USER_TOKEN + " varchar(64) not null" +
        ")";
    
    /* create table stats statement */
    private static final String DATABASE_STATS_CREATE = 
        "CREATE TABLE " + DATABASE_STATS_TABLE + " " +
        "(" +
            STATS_ID + " integer primary key, " + 
            STATS_POINTS_RANK + " varchar(16) not null, " + 
            STATS_POINTS_TOTAL + " integer not null, " +
            STATS_MEDALS_RANK + " varchar(16) not null, " +
            STATS_MEDALS_GOLD + " integer not null, " +
            STATS_MEDALS_SILVER + " integer not null, " + 
            STATS_MEDALS_BRONZE + " integer not null, " +
            STATS_MEDALS_TOTAL + " integer not null" +
        ")";
    
    /* create table consoles statement */
    private static final String DATABASE_CONSOLES_CREATE = 
        "CREATE TABLE " + DATABASE_CONSOLES_TABLE + " " +
        "(" +
            CONSOLE_ID + " integer primary key, " + 
            CONSOLE_NAME + " varchar(64) not null, " + 
            CONSOLE_SYMBOL + " varchar(16) not null" +
        ")";
    
    /* create table games statement */
    private static final String DATABASE_GAMES_CREATE = 
        "CREATE TABLE " + DATABASE_GAMES_TABLE + " " +
        "(" +
            GAME_ID + " integer primary key, " + 
            GAME_NAME + " varchar(64) not null, " + 
            GAME_CONSOLE + " integer not null" +
        ")";
    
    /* create table categories statement */
    private static final String DATABASE_CATEGORIES_CREATE = 
        "CREATE TABLE " + DATABASE_CATEGORIES_TABLE + " " +
        "(" +
            CATEGORY_ID + " integer primary key autoincrement, " + 
            CATEGORY_GAME + " integer not null, " + 
            CATEGORY_NAME + " varchar(64) not null" + 
        ")";
    
    /* create table subcategories statement */
    private static final String DATABASE_SUBCATEGORIES_CREATE = 
        "CREATE TABLE " + DATABASE_SUBCATEGORIES_TABLE + " " +
        "(" +
            SUBCATEGORY_ID + " integer primary key, " + 
            SUBCATEGORY_GAME + " integer not null, " + 
            SUBCATEGORY_CATEGORY + " varchar(64) not null, " + 
            SUBCATEGORY_SUBNAME + " varchar(64) not null, " + 
            SUBCATEGORY_TYPE + " integer not null" + 
        ")";
    
    /* create table records statement */
    private static final String DATABASE_RECORDS_CREATE = 
        "CREATE TABLE " + DATABASE_RECORDS_TABLE + " " +
        "(" +
            RECORD_ID + " integer primary key, " + 
            RECORD_USER + " integer not null, " + 
            RECORD_CATEGORY + " integer not null, " + 
            RECORD_VALUE + " long not null, " + 
            RECORD_STATUS + " integer not null" + 
        ")";
    
    /**
     * Implicit join of the three tables. It returns a row only when the subcategory's game and
     * that game's console both exist, so such a subcategory looks unknown to fetchSubcategoryInfo.
     * The selected games._id comes back under the column name "_id".
     */
    public static final String DATABASE_SELECT_SUBCATEGORY = 
    	"SELECT "+ DATABASE_CONSOLES_TABLE + "." + CONSOLE_SYMBOL + ", "+
    				DATABASE_GAMES_TABLE + "." + GAME_ID + ", "+
    				DATABASE_GAMES_TABLE + "." + GAME_NAME + ", "+
    				DATABASE_SUBCATEGORIES_TABLE + "." + SUBCATEGORY_CATEGORY + ", "+
    				DATABASE_SUBCATEGORIES_TABLE + "." + SUBCATEGORY_SUBNAME + ", "+
    				DATABASE_SUBCATEGORIES_TABLE + "." + SUBCATEGORY_TYPE + " "+
    	"FROM "+ DATABASE_CONSOLES_TABLE + ", " + 
		             DATABASE_GAMES_TABLE + ", " + 
		             DATABASE_SUBCATEGORIES_TABLE + " " +
		"WHERE "+ DATABASE_SUBCATEGORIES_TABLE + "." + SUBCATEGORY_ID + " = ? " + 
				"AND "+ DATABASE_SUBCATEGORIES_TABLE + "." + SUBCATEGORY_GAME + " = " + DATABASE_GAMES_TABLE + "." + GAME_ID + " " +
		        "AND "+ DATABASE_GAMES_TABLE + "." + GAME_CONSOLE + " = " + DATABASE_CONSOLES_TABLE + "." + CONSOLE_ID;
    
    /*
     * Open the game records database. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an exception to signal the failure
     * 
     * @param context the Context within which to work
     * @throws SQLException if the database could be neither opened or created
     */
    private static void openDatabase(Context context) {
        // Only the first call builds the helper, so later Context arguments are not used for it.
        if(mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        // getWritableDatabase runs onCreate the first time the file is opened, and otherwise
        // returns the database that is already open.
        mDb = mDbHelper.getWritableDatabase();
    }
    
    /**
     * Rebuilds consoles, games, categories and subcategories as empty tables, leaving users, stats
     * and records untouched. mDb is used without calling openDatabase, so another method of this
     * class must have opened it first.
     */
    public static void cleanup() {
        Log.v(TAG, TAG_NAME + "cleanup - start");
        mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_CONSOLES_TABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_GAMES_TABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_CATEGORIES_TABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_SUBCATEGORIES_TABLE);
        mDb.execSQL(DATABASE_CONSOLES_CREATE);
        mDb.execSQL(DATABASE_GAMES_CREATE);
        mDb.execSQL(DATABASE_CATEGORIES_CREATE);
        mDb.execSQL(DATABASE_SUBCATEGORIES_CREATE);
        Log.v(TAG, TAG_NAME + "cleanup - end");
    }
    
    /**
     * Create a new users using the args provided. If the user is successfully created a non-zero rowid is returned.
     * 
     * @param id
     * @param login
     * @param email
     * @param country
     * @param level
     * @param token
     * @return rowId or -1 if failed
     */
    public static long createUser(Context context, String id, String login, String email, String country,
            String level, String token) {
        openDatabase(context);
        
        ContentValues initialValues = new ContentValues();
        // parseInt throws NumberFormatException for a non-numeric id or level. The given id
        // becomes _id, so inserting the same id twice makes insert return -1.
        initialValues.put(USER_ID, Integer.parseInt(id));
        initialValues.put(USER_LOGIN, login);
        initialValues.put(USER_EMAIL, email);
        initialValues.put(USER_COUNTRY, country);
        initialValues.put(USER_LEVEL, Integer.parseInt(level));
        initialValues.put(USER_TOKEN, token);

        return mDb.insert(DATABASE_USERS_TABLE, null, initialValues);
    }
    
    /**
     * Create a new stats using the args provided. If the stats is successfully created a non-zero rowid is returned.
     *
     * @param id
     * @param points_rank
     * @param points_total
     * @param medals_rank
     * @param medals_gold
     * @param medals_silver
     * @param medals_bronze
     * @param medals_total
     * @return rowId or -1 if failed
     */
    public static long createStats(Context context, String id, String points_rank, String points_total, String medals_rank,
                                 String medals_gold, String medals_silver, String medals_bronze, String medals_total) {
        openDatabase(context);
        
        ContentValues initialValues = new ContentValues();
        // Ranks stay text while totals must parse as integers. A non-numeric total throws
        // NumberFormatException before anything is written.
        initialValues.put(STATS_ID, Integer.parseInt(id));
        initialValues.put(STATS_POINTS_RANK, points_rank);
        initialValues.put(STATS_POINTS_TOTAL, Integer.parseInt(points_total));
        initialValues.put(STATS_MEDALS_RANK, medals_rank);
        initialValues.put(STATS_MEDALS_GOLD, Integer.parseInt(medals_gold));
        initialValues.put(STATS_MEDALS_SILVER, Integer.parseInt(medals_silver));
        initialValues.put(STATS_MEDALS_BRONZE, Integer.parseInt(medals_bronze));
        initialValues.put(STATS_MEDALS_TOTAL, Integer.parseInt(medals_total));

        return mDb.insert(DATABASE_STATS_TABLE, null, initialValues);
    }
    
    /**
     * Create a new console using the args provided.
     * 
     * @param id
     * @param console_name
     * @param console_symbol
     */
    public static void createConsole(Context context, String id, String console_name, String console_symbol) {
        openDatabase(context);
        
        try {
            // Positional VALUES must follow the column order of DATABASE_CONSOLES_CREATE: _id,
            // name, symbol. The symbol is stored wrapped in brackets, so "X" becomes "[X]". SQL
            // failures such as a duplicate id are logged and not rethrown.
            mDb.execSQL("INSERT INTO " + DATABASE_CONSOLES_TABLE + " " +
                    "VALUES (?, ?, ?);",
                    new Object[] { id, console_name, "[" + console_symbol + "]" });

        } catch (SQLException e) {
            Log.e(TAG, TAG_NAME + "createConsole - exception / sql");
        }
    }
    
    /**
     * Create a new game using the args provided.
     * 
     * @param id
     * @param console_id
     * @param game_name
     */
    public static void createGame(Context context, String id, String console_id, String game_name) {
        openDatabase(context);
        
        try {
            // The table's column order is _id, name, console, so game_name comes before console_id
            // here, although the parameters list them the other way round.
            mDb.execSQL("INSERT INTO " + DATABASE_GAMES_TABLE + " " +
                    "VALUES (?, ?, ?);",
                    new Object[] { id, game_name, console_id });

        } catch (SQLException e) {
            Log.e(TAG, TAG_NAME + "createGame - exception / sql");
        }
    }
    
    /**
     * Create a new category using the args provided.
     * 
     * @param game_id
     * @param category_name
     */
    public static void createCategory(Context context, String game_id, String category_name) {
        openDatabase(context);
        
        try {
            // NULL lets the autoincrement key assign the id. Nothing prevents the same game and
            // name from being inserted more than once.
            mDb.execSQL("INSERT INTO " + DATABASE_CATEGORIES_TABLE + " " +
                    "VALUES (NULL, ?, ?);",
                    new Object[] { game_id, category_name });

        } catch (SQLException e) {
            Log.e(TAG, TAG_NAME + "createCategory - exception / sql");
        }
    }
    
    /**
     * Create a new subcategory using the args provided.
     * 
     * @param id
     * @param game_id
     * @param category_name
     * @param category_subname
     * @param category_type
     */
    public static void createSubcategory(Context context, String id, String game_id, String category_name,
            String category_subname, String category_type) {
        openDatabase(context);
        
        try {
            // Order must match DATABASE_SUBCATEGORIES_CREATE: _id, game_id, category_name,
            // subname, type.
            mDb.execSQL("INSERT INTO " + DATABASE_SUBCATEGORIES_TABLE + " " +
                    "VALUES (?, ?, ?, ?, ?);",
                    new Object[] { id, game_id, category_name, category_subname, category_type });

        } catch (SQLException e) {
            Log.e(TAG, TAG_NAME + "createSubcategory - exception / sql");
        }
    }
    
    /**
     * Create a new records using the args provided. If the game record is successfully created a non-zero
     * rowid is returned. New records start as pending.
     * 
     * @param user_id
     * @param category_id
     * @param record_value
     * @return rowId or -1 if failed
     */
    public static long createRecord(Context context, String user_id, long category_id, long record_value) {
        openDatabase(context);
        
        ContentValues initialValues = new ContentValues();
        // _id is not set, so SQLite assigns the next rowid. Only user_id goes through parseInt;
        // category and value are already numbers.
        initialValues.put(RECORD_USER, Integer.parseInt(user_id));
        initialValues.put(RECORD_CATEGORY, category_id);
        initialValues.put(RECORD_VALUE, record_value);
        // New records always start pending and are returned by fetchRecordsPending until
        // updateRecordStatus changes their status.
        initialValues.put(RECORD_STATUS, RECORD_STATUS_PENDING);
        
        return mDb.insert(DATABASE_RECORDS_TABLE, null, initialValues);
    }
    
    /**
     * Delete the user with the given user ID
     * 
     * @param user_id id of the user to delete
     */
    public static void deleteUser(Context context, long user_id) {
        openDatabase(context);
        
        try {
            mDb.execSQL("DELETE FROM " + DATABASE_USERS_TABLE + " " +
                        "WHERE " + USER_ID + " = " + user_id);
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "deleteUser - exception / sql");
        }
    }

    /**
     * Delete the stats with the given stats ID
     *
     * @param user_id id of the stats to delete
     */
    public static void deleteStats(Context context, long user_id) {
        openDatabase(context);

        try {
            mDb.execSQL("DELETE FROM " + DATABASE_STATS_TABLE + " " +
                        "WHERE " + STATS_ID + " = " + user_id);
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "deleteStats - exception / sql");
        }
    }
    
    /**
     * Delete the console with the given console ID
     * 
     * @param console_id id of the console to delete
     */
    public static void deleteConsole(Context context, String console_id) {
        openDatabase(context);
        
        try {
            mDb.execSQL("DELETE FROM " + DATABASE_CONSOLES_TABLE + " " +
                        "WHERE " + CONSOLE_ID + " = ?", new Object[] { console_id });
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "deleteUser - exception / sql");
        }
    }
    
    /**
     * Delete the game with the given id
     * 
     * @param game_id id of the game to delete
     */
    public static void deleteGame(Context context, String game_id) {
        openDatabase(context);
        
        try {
            mDb.execSQL("DELETE FROM " + DATABASE_GAMES_TABLE + " " +
                        "WHERE " + GAME_ID + " = ?", new Object[] { game_id });
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "deleteGame - exception / sql");
        }
    }
    
    /**
     * Delete the category with the given name associated with a subcategory belonging to the given game
     * and whose id is subcategory_id
     * 
     * @param game_id id of the game
     * @param category_name category name to delete
     * @param subcategory_id id of the subcategory that is to be deleted
     */
    public static void deleteCategory(Context context, String game_id, String category_name, String subcategory_id) {
        openDatabase(context);
        
        try {
            // Only SQLException is caught, so a non-numeric subcategory_id throws
            // NumberFormatException out of this method.
            ContentValues subcategoryInfo = fetchSubcategoryInfo(context, Long.parseLong(subcategory_id));
            
            // The ContentValues is empty when the subcategory, its game or that game's console is
            // missing. In that case the caller's game_id is used.
            if(subcategoryInfo.size() > 0) {
                String game = subcategoryInfo.get(GAME_ID).toString();
                
                // When the subcategory is found, both branches delete under its own game id,
                // because this branch runs only when game_id equals that id.
                if(game_id.compareTo(game) == 0) {
                    // Removes every category row with this game and name, including repeated
                    // inserts of the same pair.
                    mDb.execSQL("DELETE FROM " + DATABASE_CATEGORIES_TABLE + " " +
                                "WHERE " + CATEGORY_GAME + " = ? AND "
                                         + CATEGORY_NAME + " = ?", new Object[] { game_id, category_name });
                }
                else {
                    mDb.execSQL("DELETE FROM " + DATABASE_CATEGORIES_TABLE + " " +
                                "WHERE " + CATEGORY_GAME + " = ? AND "
                                         + CATEGORY_NAME + " = ?", new Object[] { game, category_name });
                }
            }
            else {
                mDb.execSQL("DELETE FROM " + DATABASE_CATEGORIES_TABLE + " " +
                        "WHERE " + CATEGORY_GAME + " = ? AND "
                                 + CATEGORY_NAME + " = ?", new Object[] { game_id, category_name });
            }
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "deleteCategory - exception / sql");
        }
    }
    
    /**
     * Delete a category provided a subcategory_id of one of its subcategories
     * 
     * @param subcategory_id id of the subcategory
     */
    public static void deleteCategory(Context context, String subcategory_id) {
        openDatabase(context);
        
        // parseLong throws NumberFormatException for a non-numeric id.
        ContentValues subcategoryInfo = fetchSubcategoryInfo(context, Long.parseLong(subcategory_id));
        
        // An unknown subcategory is neither counted nor deletes anything.
        if(subcategoryInfo.size() > 0) {
            String game_id = subcategoryInfo.get(GAME_ID).toString();
            String category_name = subcategoryInfo.get(CATEGORY_NAME).toString();         
            
            // restart counting when a different category is being processed
            if(currentGame.compareTo(game_id) != 0 || currentCategory.compareTo(category_name) != 0) {
                currentGame = game_id;
                currentCategory = category_name;
                currentCount = 0;
            }
            
            // The total is read from the subcategories still in the table, so this must run before
            // deleteSubcategory removes them. Example: for a category with 3 subcategories, the
            // third consecutive call deletes the category; a call for another category in between
            // restarts the count at 1.
            ++currentCount;
            
            // the category is only removed once all of its subcategories have been processed
            Cursor mCursor = fetchSubcategoriesByCategoryName(context, Long.valueOf(game_id), category_name);
            if(mCursor != null && currentCount == mCursor.getCount()) {
                deleteCategory(context, game_id, category_name, subcategory_id);
            }
            
            mCursor.close();
        }
    }
    
    /**
     * Delete a subcategory provided a subcategory_id of one of its subcategories
     * 
     * @param subcategory_id id of the subcategory
     */
    public static void deleteSubcategory(Context context, String subcategory_id) {
        openDatabase(context);
        
        try {
            mDb.execSQL("DELETE FROM " + DATABASE_SUBCATEGORIES_TABLE + " " +
                        "WHERE " + SUBCATEGORY_ID + " = ?", new Object[] { subcategory_id });
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "deleteSubcategory - exception / sql");
        }
    }
     
    /**
     * Update the record's status with the given status
     * 
     * @param record_id id of the record to update its status
     * @param status new record status value
     */
    public static void updateRecordStatus(Context context, long record_id, int status) {
        openDatabase(context);
        
        try {
            // status is written as given, with no check against the RECORD_STATUS_* values.
            mDb.execSQL("UPDATE " + DATABASE_RECORDS_TABLE + " " +
                        "SET " + RECORD_STATUS + " = " + status + " WHERE " + RECORD_ID + " = " + record_id);
        } catch(SQLException e) {
            Log.e(TAG, TAG_NAME + "updateRecordStatus - exception / sql");
        }
    }

    /**
     * Return a Cursor over the list of all users in the database
     * 
     * @return Cursor over all users
     */
    public static Cursor fetchAllUsers(Context context) {
        openDatabase(context);
        
        // Email, level and token are left out; fetchUserInfo returns them. Rows are sorted by
        // login.
        return mDb.query(DATABASE_USERS_TABLE, new String[] { USER_ID, USER_LOGIN, USER_COUNTRY }, 
                null, null, null, null, USER_LOGIN);
    }

    /**
     * Return a Cursor over the list of all consoles in the database
     * 
     * @return Cursor over all consoles
     */
    public static Cursor fetchAllConsoles(Context context) {
        openDatabase(context);
        
        return mDb.query(DATABASE_CONSOLES_TABLE, new String[] { CONSOLE_ID, CONSOLE_NAME }, 
                null, null, null, null, CONSOLE_NAME);
    }
    
    /**
     * Return a Cursor over the list of all games by console in the database
     * 
     * @return Cursor over all games by console
     */
    public static Cursor fetchGamesByConsole(Context context, long console_id) {
        openDatabase(context);
        
        // Sorted by game name.
        return mDb.query(DATABASE_GAMES_TABLE, new String[] { GAME_ID, GAME_NAME, GAME_CONSOLE }, 
                GAME_CONSOLE + "=" + console_id, null, null, null, GAME_NAME);
    }
    
    /**
     * Return a Cursor over the list of all categories by game in the database
     * 
     * @return Cursor over all categories by game
     */
    public static Cursor fetchCategoriesByGame(Context context, long game_id) {
        openDatabase(context);
        
        return mDb.query(DATABASE_CATEGORIES_TABLE, new String[] { CATEGORY_ID, CATEGORY_NAME }, 
                CATEGORY_GAME + "=" + game_id, null, null, null, CATEGORY_NAME);
    }

    /**
     * Return a Cursor over the list of all subcategories by category in the database
     * 
     * @return Cursor over all subcategories by category
     */
    public static Cursor fetchSubcategoriesByCategory(Context context, long game_id, long category_id) {
        openDatabase(context);
        
        // Subcategories store the category name, not its id, so the id is resolved to a name
        // first. An unknown id yields "", which matches only subcategories with an empty category
        // name.
        String category_name = fetchCategoryName(context, category_id);
        
        return fetchSubcategoriesByCategoryName(context, game_id, category_name);
    }
    
    /**
     * Return a Cursor over the list of all subcategories by category_name in the database
     * 
     * @return Cursor over all subcategories by category_name
     */
    public static Cursor fetchSubcategoriesByCategoryName(Context context, long game_id, String category_name) {
        openDatabase(context);
        
        // Distinct rows, sorted by subname. String.valueOf turns a null name into the text "null".
        return mDb.query(true, DATABASE_SUBCATEGORIES_TABLE, new String[] {SUBCATEGORY_ID, SUBCATEGORY_SUBNAME},
                SUBCATEGORY_GAME + "=" + game_id + " AND " +
                SUBCATEGORY_CATEGORY + "=?", new String[] {String.valueOf(category_name)},
                null, null, SUBCATEGORY_SUBNAME, null);
    }
    
    /**
     * Return a Cursor over the list of all pending records in the database
     * 
     * @return Cursor over all pending records
     */
    public static Cursor fetchRecordsPending(Context context) {
        openDatabase(context);
        
        // Ordered by _id, so pending records come back in id order.
        return mDb.query(DATABASE_RECORDS_TABLE, 
                new String[] {RECORD_ID, RECORD_USER, RECORD_CATEGORY, RECORD_VALUE, RECORD_STATUS},
                RECORD_STATUS + "=" + RECORD_STATUS_PENDING, null, null, null, RECORD_ID);
    }
    
    /**
     * Return a Cursor over the list of all records of a user in the database
     * 
     * @return Cursor over all records of a user
     */
    public static Cursor fetchRecordsByUser(Context context, long user_id) {
        openDatabase(context);
        
        return mDb.query(DATABASE_RECORDS_TABLE, 
                new String[] {RECORD_ID, RECORD_USER, RECORD_CATEGORY, RECORD_VALUE, RECORD_STATUS},
                RECORD_USER + "=" + user_id, null, null, null, RECORD_ID);
    }
    
    /**
     * Return a Cursor over the list of all records by status of a user in the database
     * 
     * @return Cursor over all records by status of a user
     */
    public static Cursor fetchRecordsByUserByStatus(Context context, long user_id, long record_status) {
        openDatabase(context);
        
        return mDb.query(DATABASE_RECORDS_TABLE, 
                new String[] {RECORD_ID, RECORD_USER, RECORD_CATEGORY, RECORD_VALUE, RECORD_STATUS},
                RECORD_USER + "=" + user_id + " AND " + RECORD_STATUS + "=" + record_status, null, null, null, RECORD_ID);
    }
    
    /**
     * Return the name of the requested category
     * 
     * @return category name, or an empty string if the category is unknown
     */
    public static String fetchCategoryName(Context context, long category_id) {
        openDatabase(context);
        
        // Distinct query. Only the first row's name is used.
        Cursor mCursor = mDb.query(true, DATABASE_CATEGORIES_TABLE,
                    			   new String[] {CATEGORY_NAME},
                    			   CATEGORY_ID + "=" + category_id,
                    			   null, null, null, CATEGORY_NAME, null);
                    
        String category_name = "";
        
        if(mCursor != null && mCursor.getCount() != 0) {
            mCursor.moveToFirst();
            category_name = mCursor.getString(mCursor.getColumnIndex(CATEGORY_NAME));
        }
        
        mCursor.close();
        
        return category_name;
    }
    
    /**
     * Return the category type of the requested subcategory
     * 
     * @return category type, or -1 if the subcategory is unknown
     */
    public static int fetchSubcategoryType(Context context, long subcategory_id) {
        openDatabase(context);
        
        Cursor mCursor = mDb.query(true, DATABASE_SUBCATEGORIES_TABLE,
                    			   new String[] {SUBCATEGORY_TYPE},
                    			   SUBCATEGORY_ID + "=" + subcategory_id,
                    			   null, null, null, null, null);
                    
        // -1 is returned when no subcategory has this id.
        int category_type = -1;
        
        if(mCursor != null && mCursor.getCount() != 0) {
            mCursor.moveToFirst();
            category_type = mCursor.getInt(mCursor.getColumnIndex(SUBCATEGORY_TYPE));
        }
        
        mCursor.close();
        
        return category_type;
    }
    
    /**
     * Return all the information for the given user_id
     * 
     * @return ContentValues argument list (can be passed directly to the DB)
     */
    public static ContentValues fetchUserInfo(Context context, long user_id) {
        openDatabase(context);
        
        Cursor mCursor = mDb.query(true, DATABASE_USERS_TABLE, new String[] { 
                                    USER_ID, USER_LOGIN, USER_EMAIL, USER_COUNTRY, USER_LEVEL, USER_TOKEN },
                                    USER_ID + "=" + user_id,
                                    null, null, null, null, null);
        
        // Returned empty when no user matches, so callers can test size(). Every value, including
        // the numeric columns, is stored as a String, like the String parameters of createUser.
        ContentValues userInfo = new ContentValues();
        
        if(mCursor != null && mCursor.getCount() != 0) {
            Log.d(TAG, TAG_NAME + "fetchUserInfo(" + user_id + ")");
            mCursor.moveToFirst();
            userInfo.put(USER_ID, mCursor.getString(mCursor.getColumnIndexOrThrow(USER_ID)));
            userInfo.put(USER_LOGIN, mCursor.getString(mCursor.getColumnIndexOrThrow(USER_LOGIN)));
            userInfo.put(USER_EMAIL, mCursor.getString(mCursor.getColumnIndexOrThrow(USER_EMAIL)));
            userInfo.put(USER_COUNTRY, mCursor.getString(mCursor.getColumnIndexOrThrow(USER_COUNTRY)));
            userInfo.put(USER_LEVEL, mCursor.getString(mCursor.getColumnIndexOrThrow(USER_LEVEL)));
            userInfo.put(USER_TOKEN, mCursor.getString(mCursor.getColumnIndexOrThrow(USER_TOKEN)));
        }
        
        mCursor.close();
        
        return userInfo;
    }

    /**
     * Return all the stats for the given user_id
     *
     * @return ContentValues argument list (can be passed directly to the DB)
     */
    public static ContentValues fetchUserStats(Context context, long user_id) {
        openDatabase(context);

        // Stats rows are keyed by the user id, as in createStats and deleteStats.
        Cursor mCursor = mDb.query(true, DATABASE_STATS_TABLE, new String[] {
                                    STATS_ID, STATS_POINTS_RANK, STATS_POINTS_TOTAL, STATS_MEDALS_RANK, STATS_MEDALS_GOLD,
                                    STATS_MEDALS_SILVER, STATS_MEDALS_BRONZE, STATS_MEDALS_TOTAL },
                                    STATS_ID + "=" + user_id,
                null, null, null, null, null);

        // Empty when the user has no stats row. All values are stored as Strings.
        ContentValues userStats = new ContentValues();

        if(mCursor != null && mCursor.getCount() != 0) {
            Log.d(TAG, TAG_NAME + "fetchUserStats(" + user_id + ")");
            mCursor.moveToFirst();
            userStats.put(STATS_ID, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_ID)));
            userStats.put(STATS_POINTS_RANK, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_POINTS_RANK)));
            userStats.put(STATS_POINTS_TOTAL, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_POINTS_TOTAL)));
            userStats.put(STATS_MEDALS_RANK, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_MEDALS_RANK)));
            userStats.put(STATS_MEDALS_GOLD, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_MEDALS_GOLD)));
            userStats.put(STATS_MEDALS_SILVER, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_MEDALS_SILVER)));
            userStats.put(STATS_MEDALS_BRONZE, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_MEDALS_BRONZE)));
            userStats.put(STATS_MEDALS_TOTAL, mCursor.getString(mCursor.getColumnIndexOrThrow(STATS_MEDALS_TOTAL)));

        }

        mCursor.close();

        return userStats;
    }
    
    /**
     * Return all the information for the given subcategory_id
     * 
     * @return ContentValues argument list (can be passed directly to the DB)
     */
    public static ContentValues fetchSubcategoryInfo(Context context, long subcategory_id) {
        openDatabase(context);
        
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(subcategory_id);
        
        Cursor mCursor = mDb.rawQuery(DATABASE_SELECT_SUBCATEGORY , selectionArgs);
        
        // Empty when the join finds nothing; deleteCategory checks size() for this.
        ContentValues subcategoryInfo = new ContentValues();
        
        if(mCursor != null && mCursor.getCount() != 0) {
            mCursor.moveToFirst();
            subcategoryInfo.put(CONSOLE_SYMBOL, mCursor.getString(mCursor.getColumnIndexOrThrow(CONSOLE_SYMBOL)));
            subcategoryInfo.put(GAME_NAME, mCursor.getString(mCursor.getColumnIndexOrThrow(GAME_NAME)));
            subcategoryInfo.put(CATEGORY_NAME, mCursor.getString(mCursor.getColumnIndexOrThrow(CATEGORY_NAME)));
            subcategoryInfo.put(SUBCATEGORY_SUBNAME, mCursor.getString(mCursor.getColumnIndexOrThrow(SUBCATEGORY_SUBNAME)));
            subcategoryInfo.put(SUBCATEGORY_TYPE, mCursor.getString(mCursor.getColumnIndexOrThrow(SUBCATEGORY_TYPE)));
            // "_id" here is games._id, the only _id the join selects, so this holds the game id,
            // not the subcategory id.
            subcategoryInfo.put(GAME_ID, mCursor.getString(mCursor.getColumnIndexOrThrow(GAME_ID)));
        }
        
        mCursor.close();
        
        return subcategoryInfo;
    }
    
    /**
     * Return all the information for the given record_id
     * 
     * @return ContentValues argument list (can be passed directly to the DB)
     */
    public static ContentValues fetchRecordInfo(Context context, long record_id) {
        openDatabase(context);
        
        Cursor mCursor = mDb.query(true, DATABASE_RECORDS_TABLE, new String[] { RECORD_ID, RECORD_USER, RECORD_CATEGORY, 
                                      RECORD_VALUE, RECORD_STATUS }, RECORD_ID + "=" + record_id,
                                      null, null, null, null, null);
        
        // Empty when no record has this id. All values, including status, are stored as Strings.
        ContentValues recordInfo = new ContentValues();
        
        if(mCursor != null && mCursor.getCount() != 0) {
            Log.d(TAG, TAG_NAME + "fetchRecordInfo(" + record_id + ")");
            mCursor.moveToFirst();
            recordInfo.put(RECORD_ID, mCursor.getString(mCursor.getColumnIndexOrThrow(RECORD_ID)));
            recordInfo.put(RECORD_USER, mCursor.getString(mCursor.getColumnIndexOrThrow(RECORD_USER)));
            recordInfo.put(RECORD_CATEGORY, mCursor.getString(mCursor.getColumnIndexOrThrow(RECORD_CATEGORY)));
            recordInfo.put(RECORD_VALUE, mCursor.getString(mCursor.getColumnIndexOrThrow(RECORD_VALUE)));
            recordInfo.put(RECORD_STATUS, mCursor.getString(mCursor.getColumnIndexOrThrow(RECORD_STATUS)));
        }
        
        mCursor.close();
        
        return recordInfo;
    }
    
    // A simple SQL helper class to Perform on Database
    private static class DatabaseHelper extends SQLiteOpenHelper {

        // constructor
        DatabaseHelper(Context context) {
            // The version passed here decides whether onUpgrade runs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.v(TAG, TAG_NAME + "onCreate - start");
            Log.d(TAG, TAG_NAME + "onCreate - creating databases");
            // No table references another, so the creation order does not matter.
            db.execSQL(DATABASE_USERS_CREATE);
            db.execSQL(DATABASE_STATS_CREATE);
            db.execSQL(DATABASE_CONSOLES_CREATE);
            db.execSQL(DATABASE_GAMES_CREATE);
            db.execSQL(DATABASE_CATEGORIES_CREATE);
            db.execSQL(DATABASE_SUBCATEGORIES_CREATE);
            db.execSQL(DATABASE_RECORDS_CREATE);
            Log.v(TAG, TAG_NAME + "onCreate - end");
        }

        // onUpgrade method is used to upgrade the Database table.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.v(TAG, TAG_NAME + "onUpgrade - start");
            Log.w(TAG, TAG_NAME + "onUpgrade - upgrading from version " + oldVersion + " to " + newVersion);
            // These literal names must stay in step with the DATABASE_*_TABLE constants. A table
            // not dropped here would still exist, and onCreate's CREATE TABLE for it would fail.
            db.execSQL("DROP TABLE IF EXISTS users");
            db.execSQL("DROP TABLE IF EXISTS stats");
            db.execSQL("DROP TABLE IF EXISTS consoles");
            db.execSQL("DROP TABLE IF EXISTS games");
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("DROP TABLE IF EXISTS subcategories");
            db.execSQL("DROP TABLE IF EXISTS records");
            // All tables are recreated empty, so all local data is lost, including records still
            // pending.
            onCreate(db);
            Log.v(TAG, TAG_NAME + "onUpgrade - start");
        }
    }
}
