/*
 * Opens a SQLite database with one baseinfo_db2 table of string key/value pairs; errors during
 * creation are printed and swallowed, and upgrades change nothing.
 */
package com.weltetia.sdk.baseinfo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseInfoDbHelper extends SQLiteOpenHelper {

    public BaseInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is ignored and null is passed instead, so the default cursor
        // factory is used.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS baseinfo_db2 (_key_ VARCHAR, _value_ VARCHAR)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
