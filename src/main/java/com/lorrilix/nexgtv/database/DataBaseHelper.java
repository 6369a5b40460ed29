/*
 * Keeps a local SQLite store with two tables: one holds user rows built from the cached profile
 * response, and the other holds saved search terms. addUserDetail parses the profile JSON kept in
 * shared preferences and inserts it, and getAllUserData reads it back into a LoginBean.
 * addSearchData, getSearchData and deleteSearchData manage the search list, while deleteTable and
 * deleteAllData clear a whole table. Each public method opens the database through
 * getWritableDatabase, which runs onCreate on first use and onUpgrade when DATABASE_VERSION rises.
 */
package com.lorrilix.nexgtv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorrilix.nexgtv.models.LoginBean;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper {

    //DATABASE DETAILS
    private static final int DATABASE_VERSION  = 1;
    /**
     * Name of the database file; changing it makes the helper open a different, empty database.
     */
    private static final String DATABASE_NAME   = "nexgtv";

    //TABLES
    private static final String TABLE_USER      = "user";
    private static final String TABLE_SEARCH    = "search";

    //USER TABLE
    private static final String KEY_ID          = "id";
    private static final String KEY_USER_ID     = "user_id";
    private static final String KEY_USER_NAME   = "username";
    private static final String KEY_FIRST_NAME  = "first_name";
    private static final String KEY_LAST_NAME   = "last_name";
    private static final String KEY_MOBILE      = "mobile";
    private static final String KEY_EMAIL       = "email";
    private static final String KEY_DOB         = "dob";
    private static final String KEY_USER_IMAGE  = "user_image";
    private static final String KEY_FB_ID       = "fb_id";
    private static final String KEY_TWITTER_ID  = "tw_id";
    private static final String KEY_GPLUS_ID    = "g_id";
    private static final String KEY_SESSION_ID  = "sessionId";
    private static final String KEY_JOINED_ON   = "joined";
    private static final String KEY_LAST_ACTIVED_ON = "last_active";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_LAST_USED_DEVICE_ID = "last_used_device_id";
    private static final String KEY_OPERATOR = "operator";

    //SEARCH TABLE
    private static final String KEY_SEARCH_NAME = "search_name";

    /**
     * Kept so addUserDetail can read the cached profile from shared preferences.
     */
    Context mContext;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id has no uniqueness rule, so each addUserDetail call adds another row.
        // addUserDetail never fills joined, last_active, last_used_device_id or operator, so those
        // columns stay null.
        String CREATE_USER_TABLE = " CREATE TABLE " + TABLE_USER + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_USER_ID + " TEXT, " +
                KEY_USER_NAME + " TEXT, " +
                KEY_FIRST_NAME + " TEXT, " +
                KEY_LAST_NAME + " TEXT, " +
                KEY_MOBILE + " TEXT, " +
                KEY_EMAIL + " TEXT, " +
                KEY_DOB + " TEXT, " +
                KEY_USER_IMAGE + " TEXT, " +
                KEY_FB_ID + " TEXT, " +
                KEY_GPLUS_ID + " TEXT, " +
                KEY_TWITTER_ID + " TEXT, " +
                KEY_SESSION_ID + " TEXT, " +
                KEY_JOINED_ON + " TEXT, " +
                KEY_LAST_ACTIVED_ON + " TEXT, " +
                KEY_LAST_USED_DEVICE_ID + " TEXT, " +
                KEY_OPERATOR + " TEXT )";
        db.execSQL(CREATE_USER_TABLE);

        String CREATE_SEARCH_TABLE = " CREATE TABLE " + TABLE_SEARCH + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_SEARCH_NAME + " TEXT )";
        db.execSQL(CREATE_SEARCH_TABLE);

        Log.w("database creates", CREATE_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both tables are dropped before they are recreated, so every stored user row and search
        // term is lost on any version change. Dropping first keeps the CREATE TABLE statements in
        // onCreate from failing on tables that already exist.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
        // Create tables again
        onCreate(db);
    }

    public void addUserDetail() {
        // Reads the raw profile JSON cached in shared preferences; when none is stored, nothing is
        // written.
        String userProfileResponse = AppSharedPrefrence.getString(mContext, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (userProfileResponse != null) {
            try {
                JSONObject userProfileObject = new JSONObject(userProfileResponse);
                // Only a response whose error_code is the string "200" is stored; any other code
                // is ignored without a message.
                String errorCode = userProfileObject.getString("error_code");
                if (errorCode.equals("200")) {
                    JSONObject jsonObject = userProfileObject.getJSONObject("result");
                    // getString throws JSONException when a key is absent, so a profile lacking
                    // any of these fields skips the insert and lands in the catch below. Only
                    // sessionId is optional, and it falls back to an empty string.
                    String mobile = jsonObject.getString("mobile");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String userImage = jsonObject.getString("user_image");
                    String fbId = jsonObject.getString("fb_id");
                    String twitterId = jsonObject.getString("tw_id");
                    String gplusId = jsonObject.getString("g_id");
                    String email = jsonObject.getString("email");
                    String sessionId = jsonObject.has("sessionId") ? jsonObject.getString("sessionId") : "";
                    String dob = jsonObject.getString("dob");
                    // The user id is nested as result._id.$id rather than stored as a plain
                    // string.
                    JSONObject userIDObject = jsonObject.getJSONObject("_id");
                    String userID = userIDObject.getString("$id");

                    //insert user data into the database
                    SQLiteDatabase db = this.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put(KEY_USER_ID, userID);
                    // The username column joins the two names with a space, so first name "A" and
                    // last name "B" become "A B".
                    values.put(KEY_USER_NAME, (firstName + " " + lastName));
                    values.put(KEY_FIRST_NAME, firstName);
                    values.put(KEY_LAST_NAME, lastName);
                    values.put(KEY_MOBILE, mobile);
                    values.put(KEY_USER_IMAGE, userImage);
                    values.put(KEY_FB_ID, fbId);
                    values.put(KEY_GPLUS_ID, gplusId);
                    values.put(KEY_TWITTER_ID, twitterId);
                    values.put(KEY_SESSION_ID, sessionId);
                    values.put(KEY_EMAIL, email);
                    values.put(KEY_DOB, dob);

                    // Adds a new row on each call, and the connection is closed once the row is
                    // written.
                    db.insert(TABLE_USER, null, values);
                    db.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the term as a new row, so repeated searches for the same text produce duplicate rows,
     * and getSearchData returns all of them.
     */
    public void addSearchData(String searchName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SEARCH_NAME, searchName);
        db.insert(TABLE_SEARCH, null, values);
        db.close();
    }

    public List<String> getSearchData() {
        List<String> searchList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Sorted by the term text in ascending order, not by insertion order. SQLite's default
        // text comparison is binary, so uppercase letters sort before lowercase.
        String selectQuery = " SELECT * FROM " + TABLE_SEARCH + " ORDER BY " + "  " + KEY_SEARCH_NAME + " ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        int rowCount = cursor.getCount();

        // Counts down from getCount, so the body runs once per row. With 3 rows it runs for 2, 1
        // and 0; with an empty table it never reads from the cursor.
        while(--rowCount >= 0)  {
            String searchName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SEARCH_NAME));
            searchList.add(searchName);
            cursor.moveToNext();
        }
        cursor.close();
        return searchList;
    }

    /**
     * Removes every row whose term matches exactly, duplicates included. The term is bound as an
     * argument rather than spliced into the SQL.
     */
    public void deleteSearchData(String searchName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SEARCH,  KEY_SEARCH_NAME + " = ?", new String[]{searchName});
    }

    /**
     * Returns an empty LoginBean when the table has no rows. With several rows, each row
     * overwrites the same bean, so the last row read wins.
     */
    public LoginBean getAllUserData() {
        LoginBean loginBean = new LoginBean();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = " SELECT * FROM " + TABLE_USER;
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        int rowCount = cursor.getCount();

        while(--rowCount >= 0)  {
            loginBean.setFirst_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIRST_NAME)));
            loginBean.setLast_name(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LAST_NAME)));
            loginBean.setId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
            loginBean.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_NAME)));
            loginBean.setMobile(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MOBILE)));
            loginBean.setUser_image(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_IMAGE)));
            loginBean.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL)));
            loginBean.setDob(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOB)));

            cursor.moveToNext();
        }
        cursor.close();
        return loginBean;
    }

    /**
     * Empties the named table but keeps its schema. The name is concatenated into the SQL, so it
     * must be an existing table name such as "search".
     */
    public void deleteTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + tableName);
    }

    //delete all rows of the given table
    public boolean deleteAllData(int index, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete with a null where clause removes all rows and returns how many it removed. The
        // result is true only when at least one row existed, so an already empty table gives
        // false.
        return db.delete(table, null, null) > 0;
    }
}
