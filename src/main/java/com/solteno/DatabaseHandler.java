package com.solteno;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Handle Database
 * Only last row of Book Status is saved
 * Update saves Book Temporary data
 * <br><b>Methods used : </b>onCreate, onUpgrade, addStatus, getStatus, updateStatus</br>
 **/
class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "bookManager";

    // Table names
    private static final String TABLE_MARKER = "markers";
    private static final String TABLE_BOOKINGS = "bookings";
    // Table Columns names
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PASS = "password";
    private static final String KEY_STATUS_BOOK = "status";


    /**
     * Raising DATABASE_VERSION runs onUpgrade, which drops both tables and all stored rows.
     */
    DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, name, password, status; getStatus reads index 3 as the status.
        String CREATE_BOOKINGS_TABLE = "CREATE TABLE " + TABLE_BOOKINGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PASS + " TEXT," + KEY_STATUS_BOOK + " TEXT" + ")";

        db.execSQL(CREATE_BOOKINGS_TABLE);


        String CREATE_MARKER_TABLE = "CREATE TABLE " + TABLE_MARKER + "("
                + KEY_LAT + " TEXT,"
                + KEY_LON + " TEXT" + ")";

        db.execSQL(CREATE_MARKER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKINGS);
        // No migration: every upgrade starts from empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKER);
        // Create tables again
        onCreate(db);
    }

    // Adding Book Temporary Data
    void addStatus(Booking booking) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_NAME, booking.getName());
        values.put(KEY_PASS, booking.getPass());
        values.put(KEY_STATUS_BOOK, booking.getStatus());

        // Clearing the table first keeps at most one booking row.
        db.delete(TABLE_BOOKINGS, null, null);
        // Inserting Row
        db.insert(TABLE_BOOKINGS, null, values);
        db.close(); // Closing database connection
    }


    // Getting Temporary Status of Booking
    public String getStatus() {
        // "false" is returned when there is no row, when the status is not "true", or on any
        // exception.
        String bookingStatus = "false";

        try{
            SQLiteDatabase db = this.getWritableDatabase();


            Cursor cursor = db.rawQuery("SELECT " + " * FROM " + TABLE_BOOKINGS, null);
            if (cursor != null)
                cursor.moveToFirst();

            // On an empty table moveToFirst fails, so there is no status to read; "false" is returned.
            if (cursor != null && cursor.getCount() > 0 && cursor.getString(3).equals("true")) {

                bookingStatus = cursor.getString(3);
                // return status
                cursor.close();
                db.close();

                return bookingStatus;
            } else {
                if (cursor != null)
                    cursor.close();
                db.close();
                return bookingStatus;
            }
        }

        catch (Exception exception) {
            return bookingStatus;
        }
    }

    // Updating  Temporary single booking
    void updateStatus(String name, String password, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Sets the status on every row; name and password are not part of the statement.
        Cursor cursorupdate = db.rawQuery("UPDATE " + TABLE_BOOKINGS + " SET " + KEY_STATUS_BOOK + "=?",
                new String[]{status});
        // rawQuery runs the statement only when the cursor is first moved, so moveToFirst is what
        // applies the update.
        if (cursorupdate != null)
            cursorupdate.moveToFirst();

        cursorupdate.close();
        db.close(); // Closing database connection
    }

}
