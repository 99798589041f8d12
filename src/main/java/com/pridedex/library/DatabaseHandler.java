/*
 * Keeps the app's local SQLite state: a login row for the current user, a verification flag, a
 * profile row, first-offer records, network info, receipt images waiting to be uploaded, a capped
 * list of notifications and a city list used for autocomplete. Each method gets the helper's
 * database, reads or writes one table, and many close the connection before returning. Methods
 * that return a Cursor leave reading and closing it to the caller. Many reads take the first row
 * of a table with no WHERE clause, so they assume the login, validation and profile tables each
 * hold a single row.
 */
package com.pridedex.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseHandler extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 9;

	// Database Name
	private static final String DATABASE_NAME = "fyda";

	// Login table name
	private static final String TABLE_LOGIN = "login";

	// Verification table name
	private static final String TABLE_VALIDATION = "validate";

	// Register User Profile
	private static final String TABLE_REGISTER = "register_user";
	
	// First Offer Table Name
	private static final String TABLE_FIRST_OFFER = "first_offer";
	
	// Pending Receipts Table Name
	private static final String TABLE_PENDING_RECEIPTS = "pending_receipts";
	
	// Notifications Table Name
	private static final String TABLE_NOTIFICATIONS = "notifications";

	// Network info Table Name
	private static final String TABLE_NETWORK_INFO = "network_info";
	
	// Cities Table Name
	private static final String TABLE_CITIES = "cities";
	
	// Max allowed notifications
	private static final int MAX_NOTIFICATIONS = 15;
	
	// Login Table Columns names
	private static final String KEY_ID = "id";
	/**
	 * Readers such as getMobileString and getUserDetails fetch login columns by position from
	 * SELECT *, so the column order in the login table matters: 0 id, 1 mobile_number, 2 email, 3
	 * uid, 4 facebook_id, 5 share_id.
	 */
	private static final String KEY_MOBILENUMBER = "mobile_number";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_UID = "uid";
	private static final String KEY_FB_ID = "facebook_id";
	private static final String KEY_SHARE_ID = "share_id"; 

	// Verification Table Column Names
	private static final String KEY_VERIFIED = "verified";

	// Profile Table Column Names
	private static final String KEY_NAME = "name";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_INCOME = "income";
	private static final String KEY_AGE = "age";
	private static final String KEY_CITY = "city";
	
	// First Offer Table Column Names
	private static final String KEY_FIRST_OFFER_TAKEN = "first_offer";
	private static final String KEY_FIRST_OFFER_AMOUNT = "first_offer_amount";
	private static final String KEY_ID_FIRST_OFFER = "id";

	// Pending Receipts Table Column Names
	private static final String KEY_RECEIPT_ID = "receipt_id";
	private static final String KEY_BRAND_ID = "brand_id";
	private static final String KEY_IMAGE_PATH = "image_path";
	private static final String KEY_IMAGE_UPLOADED = "image_uploaded";
	
	// Notification Table Column Names
	private static final String KEY_NOTE_TITLE = "note_title";
	private static final String KEY_NOTE_MSG = "note_msg";
	private static final String KEY_NOTE_MSG_TYPE = "msg_type";
	private static final String KEY_NOTE_BRAND_ID = "note_brand_id";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_NOTE_READ = "note_read";

	// Network Info Table Column Names
	private static final String KEY_NETWORK_CODE = "network_code";
	private static final String KEY_NETWORK_PLAN = "network_plan";
	private static final String KEY_NETWORK_CIRCLE = "network_circle";
	
	// Cities Table Column Names
	private static final String KEY_CITY_NAME = "city_name";
	
	// Database Creation Statements
	private String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_MOBILENUMBER
			+ " VARCHAR," + KEY_EMAIL + " TEXT UNIQUE," + KEY_UID
			+ " TEXT," + KEY_FB_ID + " TEXT," + KEY_SHARE_ID + " TEXT" + ")";

	/**
	 * checkAuthorised reads column index 3, which is verified in this column order.
	 */
	private String CREATE_VERIFICATION_TABLE = "CREATE TABLE "
			+ TABLE_VALIDATION + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_UID + " INTEGER," + KEY_MOBILENUMBER + " TEXT ,"
			+ KEY_VERIFIED + " INTEGER" + ")";

	private String CREATE_PROFILE_TABLE = "CREATE TABLE " + TABLE_REGISTER
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
			+ KEY_MOBILENUMBER + " TEXT," + KEY_GENDER + " TEXT,"
			+ KEY_INCOME + " TEXT," + KEY_AGE + " TEXT," + KEY_CITY
			+ " TEXT," + KEY_EMAIL + " TEXT" + ")";

	/**
	 * getAmount reads column index 2, which is first_offer_amount in this order.
	 */
	private String CREATE_FIRST_OFFER_TABLE = "CREATE TABLE " + TABLE_FIRST_OFFER
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FIRST_OFFER_TAKEN + " INT, " + KEY_FIRST_OFFER_AMOUNT + " INT" + ")";
	
	/**
	 * setNetworkInfo always targets id 1. On an empty table the first insert gets rowid 1, so
	 * later updates by id 1 hit that row.
	 */
	private String CREATE_NETWORK_INFO_TABLE = "CREATE TABLE " + TABLE_NETWORK_INFO
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NETWORK_CODE + " VARCHAR, " + KEY_NETWORK_CIRCLE + " VARCHAR, " + 
			KEY_NETWORK_PLAN + " INT" +  ")";

	/**
	 * Holds one row per image path. addReceiptImages sets image_uploaded to 0, and
	 * updateReceiptImage deletes the row once it is given the matching receipt and path.
	 */
	private String CREATE_PENDING_RECEIPTS_TABLE = "CREATE TABLE " + TABLE_PENDING_RECEIPTS
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RECEIPT_ID + " INTEGER, " + KEY_BRAND_ID + " INTEGER, " + 
			KEY_IMAGE_PATH + " VARCHAR, " + KEY_IMAGE_UPLOADED + " INTEGER" +  ")";
	
	/**
	 * SQLite fills timestamp with CURRENT_TIMESTAMP in UTC at insert time; getAllNotifications
	 * converts it to local time. note_read stays null until updateNotification sets it to 1.
	 */
	private String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NOTE_TITLE + " VARCHAR, " + KEY_NOTE_MSG + " VARCHAR, " + 
			KEY_NOTE_MSG_TYPE + " VARCHAR, " + KEY_NOTE_BRAND_ID + " INTEGER, " + KEY_NOTE_READ + " INTEGER, " + KEY_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * Because city_name is UNIQUE, inserting a city that is already stored fails and db.insert
	 * returns -1 instead of throwing, so updateCities can be rerun with overlapping lists.
	 */
	private String CREATE_CITIES_TABLE = "CREATE TABLE " + TABLE_CITIES
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CITY_NAME + " TEXT UNIQUE, " + KEY_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * Only records the file name and version. The file is opened, and created or upgraded, on the
	 * first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file does not exist yet, and creates all eight tables.
		db.execSQL(CREATE_NOTIFICATIONS_TABLE);
		db.execSQL(CREATE_PENDING_RECEIPTS_TABLE);
		db.execSQL(CREATE_LOGIN_TABLE);
		db.execSQL(CREATE_PROFILE_TABLE);
		db.execSQL(CREATE_FIRST_OFFER_TABLE);
		db.execSQL(CREATE_VERIFICATION_TABLE);
		db.execSQL(CREATE_NETWORK_INFO_TABLE);
		db.execSQL(CREATE_CITIES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables and recreate them
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NETWORK_INFO);
		// oldVersion and newVersion are ignored. The login, validation, register, first_offer and
		// pending_receipts tables keep both their schema and their rows across upgrades.
		db.execSQL(CREATE_NETWORK_INFO_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
		db.execSQL(CREATE_NOTIFICATIONS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
		db.execSQL(CREATE_CITIES_TABLE);
	}

	/**
	 * Storing user details in database
	 */
	public void addUser(String mobileNumber, String uid, String shareid,
			String u_code) {
		// Inserts a new login row on every call. email is left null, and SQLite allows several
		// NULLs in a UNIQUE column, so repeated calls are not rejected.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_MOBILENUMBER, mobileNumber); // Mobile Number
		values.put(KEY_UID, uid); // User ID
		values.put(KEY_SHARE_ID, shareid);
		values.put(KEY_FB_ID, u_code);

		// Inserting Row
		db.insert(TABLE_LOGIN, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Has no WHERE clause, so it rewrites every login row. It returns the number of rows changed,
	 * which is 0 on an empty table, because nothing is inserted.
	 */
	public int updateUser(String mobileNumber, String uid, String u_code) {
		SQLiteDatabase db = this.getWritableDatabase();
		int toReturn;

		ContentValues values = new ContentValues();
		values.put(KEY_MOBILENUMBER, mobileNumber); // Mobile Number
		values.put(KEY_UID, uid); // User ID
		values.put(KEY_FB_ID, u_code);

		// Updating Row
		toReturn = db.update(TABLE_LOGIN, values, null, null);
		db.close(); // Closing database connection

		return toReturn;
	}

	/**
	 * Updating the stored user code
	 * 
	 * @return number of rows updated
	 */
	public int updateUCode(String u_code) {
		SQLiteDatabase db = this.getWritableDatabase();
		int toReturn;

		ContentValues values = new ContentValues();
		values.put(KEY_FB_ID, u_code);

		// Updating Row
		toReturn = db.update(TABLE_LOGIN, values, null, null);
		db.close(); // Closing database connection

		return toReturn;
	}

	/**
	 * Getting user data from database
	 */
	public String getUCode() {
		// Returns "" when the login table is empty; otherwise it returns the first row's
		// facebook_id, which may be null if that column was never set.
		String uCode = "";
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT facebook_id FROM " + TABLE_LOGIN;

		Cursor cursor = db.rawQuery(selectQuery, null);

		// Move to first row
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			uCode = cursor.getString(0);
		}
		return uCode;
	}

	/**
	 * Returns "" when the login table is empty; otherwise it returns the first row's share_id.
	 */
	public String getShareId() {
		String shareId = "";
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT share_id FROM " + TABLE_LOGIN;

		Cursor cursor = db.rawQuery(selectQuery, null);

		// Move to first row
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			shareId = cursor.getString(0);
		}
		return shareId;
	}
	
		
	/**
	 * Works as an upsert on id 1: it updates first and inserts only when no row changed. On update
	 * network_circle keeps its old value; on insert it is null.
	 */
	public void setNetworkInfo(String network_code, int network_plan) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NETWORK_CODE, network_code); 
		values.put(KEY_NETWORK_PLAN, network_plan); 
		
		int rowsUpdated;
		rowsUpdated = db.update(TABLE_NETWORK_INFO, values, KEY_ID + " = ?", new String[] { String.valueOf(1) });

		if (rowsUpdated == 0) {
			// Inserting Row
			db.insert(TABLE_NETWORK_INFO, null, values);
		}

		db.close(); // Closing database connection
	}

	/**
	 * Same upsert on id 1, but it also writes network_circle.
	 */
	public void setNetworkInfo(String network_code, int network_plan,
			String circle) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NETWORK_CODE, network_code); 
		values.put(KEY_NETWORK_PLAN, network_plan); 
		values.put(KEY_NETWORK_CIRCLE, circle);
		
		int rowsUpdated;
		rowsUpdated = db.update(TABLE_NETWORK_INFO, values, KEY_ID + " = ?", new String[] { String.valueOf(1) });

		if (rowsUpdated == 0) {
			// Inserting Row
			db.insert(TABLE_NETWORK_INFO, null, values);
		}

		db.close(); // Closing database connection
	}
	
	
	
	/**
	 * The cursor's columns are id, network_code, network_circle and network_plan, in that order.
	 */
	public Cursor getNetworkInfo() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String selectQuery = "SELECT  * FROM " + TABLE_NETWORK_INFO;

		Cursor cursor = db.rawQuery(selectQuery, null);

		return cursor;
	}
	
	/**
	 * Inserts on every call, but checkAuthorised reads only the first row, so later rows do not
	 * change its answer.
	 */
	public void addAuthorised(int verified, String uid, String mobile) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_UID, uid);
		values.put(KEY_MOBILENUMBER, mobile);
		values.put(KEY_VERIFIED, verified);

		// Inserting Row
		db.insert(TABLE_VALIDATION, null, values);

	}

	/**
	 * Checking whether the user is verified
	 */
	public boolean checkAuthorised() {
		// Returns true only when the first validation row has verified equal to 1. For example,
		// verified 0 or an empty table gives false.
		boolean toReturn = false;
		String countQuery = "SELECT  * FROM " + TABLE_VALIDATION;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			int verified = cursor.getInt(3);
			if (verified == 1)
				toReturn = true;

		}
		return toReturn;
	}

	/**
	 * Chooses between update and insert by whether the login table has rows, not the register
	 * table. It returns 1 after an update, which has no WHERE clause and so hits every profile
	 * row, and 0 after an insert.
	 */
	public int addProfileData(String name, String email, String contact,
			String gender, String income, String age, String city) {

		SQLiteDatabase db = this.getWritableDatabase();
		int toReturn;

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name); // Name
		values.put(KEY_EMAIL, email); // Email
		values.put(KEY_MOBILENUMBER, contact); // Mobile Number
		values.put(KEY_GENDER, gender);
		values.put(KEY_INCOME, income);
		values.put(KEY_AGE, age);
		values.put(KEY_CITY, city);

		if (getUserID().getCount() > 0) {

			// getUserID closes the helper's shared database, so it is fetched again here before
			// writing.
			db = this.getWritableDatabase();
			db.update(TABLE_REGISTER, values, null, null);
			toReturn = 1;
		} else {

			// Inserting Row
			db = this.getWritableDatabase();
			db.insert(TABLE_REGISTER, null, values);
			toReturn = 0;
		}

		db.close(); // Closing database connection

		return toReturn;
	}

	/**
	 * Updates only the profile row with id 1; if no profile row exists yet, nothing is written.
	 */
	public void updateProfileData(String name, String email, String contact,
			String gender, String income, String age, String city) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name); 
		values.put(KEY_EMAIL, email); 
		values.put(KEY_MOBILENUMBER, contact);
		values.put(KEY_GENDER, gender); 
		values.put(KEY_INCOME, income); 
		values.put(KEY_AGE, age);
		values.put(KEY_CITY, city); 

			// Updating Row
			db.update(TABLE_REGISTER, values, KEY_ID + " = ?", new String[] { String.valueOf(1) });

		db.close(); // Closing database connection
	}

	// first offer

	public void addFirstOffer(int firstOffer, int amount) {
		// Appends a row on each call. getAmount reads the last row, so the most recent amount
		// wins, and getRowCountFirstOffer counts every row.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FIRST_OFFER_TAKEN, firstOffer);
		values.put(KEY_FIRST_OFFER_AMOUNT, amount);
		// Inserting Row
		db.insert(TABLE_FIRST_OFFER, null, values);
		db.close();
	}
	
	/**
	 * Returns the new row id cast to int, or -1 when the insert fails.
	 */
	public int addNotification(String msgTitle, String msg, String msgType, int noteBrandId) {
		this.getWritableDatabase();
		int toReturn;
		
		ContentValues values = new ContentValues();
		values.put(KEY_NOTE_TITLE, msgTitle);
		values.put(KEY_NOTE_MSG, msg);
		values.put(KEY_NOTE_MSG_TYPE, msgType);
		values.put(KEY_NOTE_BRAND_ID, noteBrandId);
		// Inserting Row
		SQLiteDatabase db = this.getWritableDatabase();
		
		toReturn = (int) db.insert(TABLE_NOTIFICATIONS, null, values);
		
		// Keep only the allowed number of notifications by deleting the oldest rows
		String countQuery = "Select id FROM " + TABLE_NOTIFICATIONS;
		// After the insert, the table is trimmed to MAX_NOTIFICATIONS rows by deleting the first
		// rows this query returns.
		Cursor cursor = db.rawQuery(countQuery, null);
		
		if(cursor.getCount() > MAX_NOTIFICATIONS) {
			// The array is used only for its length, the surplus count. For example, 17 rows gives
			// 17 - 15 = 2 deletions, leaving 15.
			String[] idsToDelete = new String[cursor.getCount() - MAX_NOTIFICATIONS];
			cursor.moveToFirst();
			for (int i = 0; i < idsToDelete.length; i++) {
				int id = cursor.getInt(0);
				// Turns the int id into the String form that delete's whereArgs needs.
				String row = new StringBuilder().append(id).toString();
				db.delete(TABLE_NOTIFICATIONS, "id=?", new String[]{row});
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return toReturn;
	}
	
	/**
	 * Inserts each array element as a city. It returns the result of the last insert attempt: a
	 * row id, or -1 when that city already existed, the insert failed or the array was empty. An
	 * element that cannot be read as a string is logged and skipped.
	 */
	public int updateCities(JSONArray cities) {
		SQLiteDatabase db;
		int toReturn = -1;
		
		this.getWritableDatabase();
		db = this.getWritableDatabase();
		for(int i=0; i<cities.length(); i++) {
			ContentValues values = new ContentValues();
			try {
				values.put(KEY_CITY_NAME, cities.getString(i));
				toReturn = (int) db.insert(TABLE_CITIES, null, values);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.close();
		return toReturn;
	}
	
	/**
	 * Does a prefix match by appending "%" to the pattern, for example "Ban" becomes "Ban%". Any %
	 * or _ in the pattern also act as wildcards, and an empty pattern returns every city. SQLite's
	 * LIKE ignores case for ASCII letters, and results come back sorted by name.
	 */
	public ArrayList<String> getCitiesSuggestions(String pattern) {
        ArrayList<String> suggestions = new ArrayList<String>();
        
        SQLiteDatabase db = this.getReadableDatabase();
        String[] arguments = new String[1];
        arguments[0] = pattern + "%";
        Cursor cursor = db.rawQuery("SELECT " + KEY_CITY_NAME + " FROM " + TABLE_CITIES + " WHERE " + KEY_CITY_NAME + " LIKE ? ORDER BY " + KEY_CITY_NAME, arguments);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
           		suggestions.add( cursor.getString(0) );
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return suggestions;
    }
	
	
	/**
	 * Marks one notification as read. It returns the number of rows changed, which is 0 when
	 * noteId matches no row.
	 */
	public int updateNotification(int noteId) {
		SQLiteDatabase db = this.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(KEY_NOTE_READ , 1);
		int result = db.update(TABLE_NOTIFICATIONS, cv, "id=" + noteId, null);
		
		return result;
	}
	
	public Cursor getAllNotifications() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The extra datetime(...) column is the last column of each row and holds the timestamp in
		// local time. Rows are ordered newest first, and the caller must close the cursor.
		String selectQuery = "SELECT *, datetime(" + KEY_TIMESTAMP + ", 'localtime') FROM " + TABLE_NOTIFICATIONS + " ORDER BY timestamp DESC";
		
		Cursor cursor = db.rawQuery(selectQuery, null);

		return cursor;
	}
	
	/**
	 * Adds one pending row per path, all with the same receipt and brand ids. It returns -1 if any
	 * insert failed and 1 otherwise, including for an empty array, where nothing is inserted.
	 */
	public int addReceiptImages(int receipt_id, int brand_id, String[] image_paths) {
		SQLiteDatabase db = this.getWritableDatabase();
		int toReturn = 1;
		
		for(int i=0; i<image_paths.length; i++) {
			ContentValues values = new ContentValues();
			values.put(KEY_RECEIPT_ID, receipt_id);
			values.put(KEY_BRAND_ID, brand_id);
			values.put(KEY_IMAGE_PATH, image_paths[i]);
			values.put(KEY_IMAGE_UPLOADED, 0);
			db = this.getWritableDatabase();
			long rowId;
			
			rowId = db.insert(TABLE_PENDING_RECEIPTS, null, values);
			
			if(rowId == -1) {
				toReturn = -1;
			}
		}
		db.close();
		return toReturn;
	}
	
	/**
	 * Despite its name, it deletes the pending rows that match both the receipt id and the path,
	 * and returns how many were removed.
	 */
	public int updateReceiptImage(int receipt_id, String image_path) {
		SQLiteDatabase db = this.getWritableDatabase();
		int toReturn;
		// A null path never matches a stored row
		if (image_path == null) {
			db.close();
			return 0;
		}
		toReturn = db.delete(TABLE_PENDING_RECEIPTS, KEY_RECEIPT_ID + "=? AND " + KEY_IMAGE_PATH + "=?",
				new String[] { String.valueOf(receipt_id), image_path });
		
		db.close();
		
		return toReturn;
	}
	
	/**
	 * Returns the amount from the last first_offer row, or 0 when the table is empty.
	 */
	public int getAmount() {
		int amount = 0;

		String countQuery;
		countQuery = "SELECT  * FROM " + TABLE_FIRST_OFFER;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		if (cursor.getCount() > 0) {
			cursor.moveToLast();
			amount = cursor.getInt(2);
		}
			
		db.close();
		cursor.close();

		return amount;
	}

	/**
	 * Storing user details in database
	 */
	public void addUserFacebook(String uid, String fbid) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_UID, uid); // User ID
		values.put(KEY_FB_ID, fbid); // Facebook Id

		// Inserting Row
		db.insert(TABLE_LOGIN, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Getting user data from database
	 */

	public Cursor getProfileDetail() {
		// Returns a cursor over every profile row; the caller reads and closes it.
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_REGISTER;
		Cursor cursor = db.rawQuery(selectQuery, null);

		return cursor;
	}

	/**
	 * Getting user data from database
	 */
	public HashMap<String, String> getUserDetails() {
		// The map keys take login columns 1, 2 and 3 by position, which are mobile_number, email
		// and uid, so "name" holds the mobile number. The map is empty when there are no login
		// rows.
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			user.put("name", cursor.getString(1));
			user.put("email", cursor.getString(2));
			user.put("uid", cursor.getString(3));
		}
		cursor.close();
		db.close();
		// return user
		return user;
	}

	/**
	 * Getting the number of rows in the login table
	 */
	public int getRowCount() {

		// Counts login rows; 0 means no user has been stored.
		String countQuery;
		int rowCount;
		countQuery = "SELECT  * FROM " + TABLE_LOGIN;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		rowCount = cursor.getCount();
		db.close();
		cursor.close();

		// return row count
		return rowCount;
	}

	public int getRowCountFirstOffer() {

		String countQuery;
		int rowCount;
		countQuery = "SELECT  * FROM " + TABLE_FIRST_OFFER;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		rowCount = cursor.getCount();
		db.close();
		cursor.close();

		return rowCount;
	}

	/**
	 * Getting User ID from database
	 */
	public Cursor getUserID() {
		String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// getCount runs the query before the database is closed. addProfileData uses only this
		// count.
		cursor.getCount();
		db.close();

		// return cursor
		return cursor;
	}

	/**
	 * Getting User ID from database
	 */
	public int getJustUserID() {
		// Returns -1 when there is no login row. Otherwise it returns the first row's uid, which
		// is stored as text and read back with getInt.
		String countQuery = "SELECT uid FROM " + TABLE_LOGIN;
		int uId = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		
		if(cursor.getCount()>0) {
			cursor.moveToFirst();
			uId = cursor.getInt(0);
		}
		
		db.close();
		cursor.close();

		// return user id
		return uId;
	}
	
	/**
	 * Getting user data from database
	 */
	public Cursor getMobile() {
		String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// getCount runs the query before the database is closed, as in getUserID.
		cursor.getCount();
		db.close();
		// return cursor
		return cursor;
	}

	public String getMobileString() {
		String mobileNo = "";
		String countQuery = "SELECT * FROM " + TABLE_LOGIN;
		int rowCount;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		rowCount = cursor.getCount();
		if (rowCount > 0) {
			cursor.moveToFirst();
			// Column 1 of the login table is mobile_number. The method returns "" when the table
			// is empty.
			mobileNo = cursor.getString(1);
		}
		db.close();
		// return mobile number
		return mobileNo;

	}

	/**
	 * Delete the whole database
	 */
	public static void clearDB(Context context) {
		// Deletes the whole database file. The next access through a helper creates it again
		// through onCreate with empty tables.
		context.deleteDatabase(DATABASE_NAME);
	}

	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_LOGIN, null, null);
		db.delete(TABLE_REGISTER, null, null);
		db.close();
	}

}
