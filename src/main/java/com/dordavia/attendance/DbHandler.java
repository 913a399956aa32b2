/*
 * Keeps the attendance app's local data in one SQLite database with three tables: a log of in and
 * out times, name/value option pairs, and a history of lr ids. Each public method gets the
 * writable database from the helper and runs one insert, update, delete or query. Results come
 * back as a new row id, an affected-row count, a single column value or null, or a list of string
 * maps. An open shift is a log row whose outtime is the text 'Pending': CheckTimeout and
 * CheckIntime read the newest such row, and UpdateTimeout fills in that row by its id. Changing
 * DB_VERSION drops and rebuilds every table.
 */
package com.dordavia.attendance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DbHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * deletes all stored data.
     */
    private static final int DB_VERSION = 3;
    /**
     * File name of the database in the app's private storage.
     */
    private static final String DB_NAME = "back_track";

    /**
     * Log table; despite its name, user_id is the autoincrement key of each log entry, not the id
     * of a person.
     */
    private static final String TABLE_USER_LOG = "user_log";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_DATE = "date_added";
    private static final String KEY_INTIME = "intime";
    private static final String KEY_OUTTIME = "outtime";
    private static final String KEY_SERVICE_TIME = "service_time";
    /**
     * Nothing in the schema makes option names unique, so one name can appear in several rows;
     * GetOption reads the one with the lowest id.
     */
    private static final String TABLE_OPTION = "options";
    private static final String KEY_OPTION_ID = "option_id";
    private static final String KEY_OPTION_NAME = "option_name";
    private static final String KEY_OPTION_VALUE = "option_value";
    /**
     * Each Insertlr call adds a row, and CheckLr_id reads the newest row by its autoincrement key.
     */
    private static final String TABLE_LR = "lr";
    private static final String KEY_LR_USER_ID = "lr_user_id";
    private static final String KEY_LR_ID = "lr_id";


    /**
     * No cursor factory is passed; the file is only created or upgraded when a method first calls
     * getWritableDatabase.
     */
    public DbHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // GetUsers extracts month and year with strftime, which only parses dates stored in a form
        // such as 2024-03-15. service_time is the only nullable column.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_USER_LOG + "(" + KEY_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_DATE + " DATE NOT NULL," + KEY_INTIME + " TEXT NOT NULL," + KEY_OUTTIME + " TEXT NOT NULL," + KEY_SERVICE_TIME + " TEXT )";
        db.execSQL(CREATE_TABLE);

        String CREATE_TABLE_OPTION = "CREATE TABLE " + TABLE_OPTION + "(" + KEY_OPTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_OPTION_NAME + " TEXT NOT NULL," + KEY_OPTION_VALUE + " TEXT NOT NULL )";
        db.execSQL(CREATE_TABLE_OPTION);

        String CREATE_TABLE_LR = "CREATE TABLE " + TABLE_LR + "(" + KEY_LR_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_LR_ID + " TEXT NOT NULL)";
        db.execSQL(CREATE_TABLE_LR);
    }

    /**
     * Every upgrade drops all three tables and recreates them empty, so log rows, options and lr
     * ids are all lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LR);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long InsertUser(String date, String intime, String outtime, String service_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        // String.valueOf turns a null date or intime into the text "null", so those columns never
        // fail NOT NULL. A null outtime is stored as null, the insert fails, and the method
        // returns -1.
        cValues.put(KEY_DATE, String.valueOf(date));
        cValues.put(KEY_INTIME, String.valueOf(intime));
        cValues.put(KEY_OUTTIME, outtime);
        cValues.put(KEY_SERVICE_TIME, service_time);
        long newRowId = db.insert(TABLE_USER_LOG, null, cValues);
        db.close();
        return newRowId;
    }

    /**
     * Appends rather than replaces; earlier lr ids stay until delete_lr_id empties the table.
     */
    public long Insertlr(String lr_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(KEY_LR_ID, String.valueOf(lr_id));
        long newRowId = db.insert(TABLE_LR, null, cValues);
        db.close();
        return newRowId;
    }

    /**
     * Rewrites date, intime and outtime of the matching row but leaves service_time as it was.
     * Returns the number of rows changed, which is 0 when no id matches.
     */
    public int UpdateUser(String date, String intime, String outtime, String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(KEY_DATE, date);
        cValues.put(KEY_INTIME, intime);
        cValues.put(KEY_OUTTIME, outtime);
        int count = db.update(TABLE_USER_LOG, cValues, KEY_USER_ID + " = ?", new String[]{String.valueOf(user_id)});
        return count;
    }

    /**
     * Returns one month's log rows, ordered by ascending id. Each row is a map with the keys
     * user_id, date, intime, outtime and service_time. mm is a month number from 1 to 12.
     */
    public ArrayList<HashMap<String, String>> GetUsers(int mm, int yyyy) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        // The month is cast to an integer so that a stored '03' matches mm = 3. The year is
        // compared as text. For example, mm=3 and yyyy=2024 match a date_added of '2024-03-15'.
        String query = "SELECT * FROM " + TABLE_USER_LOG + " WHERE cast(strftime('%m', " + KEY_DATE + ") AS INTEGER) = '" + mm + "' AND  strftime('%Y', " + KEY_DATE + ") = '" + yyyy + "'  ORDER BY " + KEY_USER_ID + " ASC";
        Log.d("query", query);
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            HashMap<String, String> user = new HashMap<String, String>();
            user.put("user_id", cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            user.put("date", cursor.getString(cursor.getColumnIndex(KEY_DATE)));
            user.put("intime", cursor.getString(cursor.getColumnIndex(KEY_INTIME)));
            user.put("outtime", cursor.getString(cursor.getColumnIndex(KEY_OUTTIME)));
            user.put("service_time", cursor.getString(cursor.getColumnIndex(KEY_SERVICE_TIME)));

            userList.add(user);
        }
        cursor.close();
        return userList;
    }

    /**
     * Returns the id of the newest row still marked 'Pending', or null when no shift is open.
     * MainActivity uses this to choose between the check-in and checkout screens.
     */
    public String CheckTimeout() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_LOG + " WHERE outtime='Pending' ORDER BY " + KEY_USER_ID + " DESC LIMIT 0,1";
        Cursor cursor = db.rawQuery(query, null);
        String user_id = null;
        if (cursor.moveToNext()) {
            user_id = cursor.getString(cursor.getColumnIndex(KEY_USER_ID));
        }
        cursor.close();
        return user_id;
    }

    /**
     * Returns the lr_id of the most recently inserted row, or null when the table is empty.
     */
    public String CheckLr_id() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_LR + " ORDER BY " + KEY_LR_USER_ID + " DESC LIMIT 0,1";
        Cursor cursor = db.rawQuery(query, null);
        String lr_id = null;
        if (cursor.moveToNext()) {
            lr_id = cursor.getString(cursor.getColumnIndex(KEY_LR_ID));
        }
        return lr_id;
    }

    /**
     * Picks the same row as CheckTimeout but returns its intime, so both describe the same open
     * shift.
     */
    public String CheckIntime() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_LOG + " WHERE outtime='Pending' ORDER BY " + KEY_USER_ID + " DESC LIMIT 0,1";
        Cursor cursor = db.rawQuery(query, null);
        String intime = null;
        if (cursor.moveToNext()) {
            intime = cursor.getString(cursor.getColumnIndex(KEY_INTIME));
        }
        cursor.close();
        return intime;
    }

    /**
     * Completes a shift by setting outtime and service_time on the row with the given id. Null
     * arguments are written as the text "null". Returns the number of rows updated.
     */
    public int UpdateTimeout(String user_id, String outtime, String service_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(KEY_OUTTIME, String.valueOf(outtime));
        cValues.put(KEY_SERVICE_TIME, String.valueOf(service_time));
        int count = db.update(TABLE_USER_LOG, cValues, KEY_USER_ID + " = ?", new String[]{String.valueOf(user_id)});
        return count;
    }

    /**
     * Returns a list with at most one map, or an empty list when the id is unknown. Unlike
     * GetUsers, the map has no service_time entry.
     */
    public ArrayList<HashMap<String, String>> GetUserById(String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM " + TABLE_USER_LOG + " WHERE " + KEY_USER_ID + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(user_id)});
        if (cursor.moveToNext()) {
            HashMap<String, String> user = new HashMap<String, String>();
            user.put("user_id", cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
            user.put("date", cursor.getString(cursor.getColumnIndex(KEY_DATE)));
            user.put("intime", cursor.getString(cursor.getColumnIndex(KEY_INTIME)));
            user.put("outtime", cursor.getString(cursor.getColumnIndex(KEY_OUTTIME)));
            userList.add(user);

        }
        cursor.close();
        return userList;
    }

    /**
     * Deletes the log row with this id; an unknown id changes nothing.
     */
    public void DeleteUser(String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER_LOG, KEY_USER_ID + " = ?", new String[]{String.valueOf(user_id)});
        db.close();
    }

    /**
     * Returns the value stored under the name, or null when no row has that name.
     */
    public String GetOption(String option_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> userList = new ArrayList<String>();
        String query = "SELECT * FROM " + TABLE_OPTION + " WHERE " + KEY_OPTION_NAME + "=? ORDER BY " + KEY_OPTION_ID + " ASC LIMIT 0,1";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(option_name)});
        String option_value = null;
        if (cursor.moveToNext()) {
            option_value = cursor.getString(cursor.getColumnIndex(KEY_OPTION_VALUE));
        }
        return option_value;
    }

    /**
     * Always adds a new row, even if the name exists. MainActivity therefore calls GetOption first
     * so LICENSE_KEY is stored only once.
     */
    public long InsertOption(String option_name, String option_value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put(KEY_OPTION_NAME, String.valueOf(option_name));
        cValues.put(KEY_OPTION_VALUE, String.valueOf(option_value));
        long newRowId = db.insert(TABLE_OPTION, null, cValues);
        db.close();
        return newRowId;
    }

    /**
     * Matches on option_id, so both the name and the value of that row can change. Returns the
     * number of rows updated.
     */
    public int UpdateOption(String option_id, String option_name, String option_value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put(KEY_OPTION_NAME, option_name);
        cValues.put(KEY_OPTION_VALUE, option_value);

        int count = db.update(TABLE_OPTION, cValues, KEY_OPTION_ID + " = ?", new String[]{String.valueOf(option_id)});
        db.close();
        return count;
    }

    /**
     * Removes the option row with this id.
     */
    public void DeleteOption(String option_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_OPTION, KEY_OPTION_ID + " = ?", new String[]{String.valueOf(option_id)});
        db.close();
    }

    /**
     * Empties the whole options table, including any saved LICENSE_KEY.
     */
    public void delete_options() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_OPTION);
        db.close();
    }

    /**
     * Empties the lr table, so CheckLr_id returns null afterwards.
     */
    public void delete_lr_id() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_LR);
        db.close();
    }

}
