/*
 * Opens or creates the private reminders.db and makes sure the _items table exists before handing
 * the database back. Any SQLiteException raised while opening or creating the table becomes a null
 * result, so every caller has to check for null before using the database.
 */
package com.dalbera.tinyreminders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Opens the reminders database, creating its table when absent. Dates are in ms; remind time and
 * repeat interval are spinner positions.
 */
class DatabaseOpener {

    /**
     * Returns null when the database can't be opened.
     */
    SQLiteDatabase open(Context context) {
        try {
            SQLiteDatabase database = context.openOrCreateDatabase("reminders.db", Context.MODE_PRIVATE, null);
            // IF NOT EXISTS lets this statement run on every open without failing once the table
            // is already there.
            database.execSQL("CREATE TABLE IF NOT EXISTS _items (" +
                "_id INTEGER PRIMARY KEY, " +
                "_text TEXT, " +
                "_date INTEGER, " +
                "_remind_time INTEGER, " +
                "_repeat_interval INTEGER, " +
                "_done INTEGER)");
            return database;
        } catch (SQLiteException exception) {
            return null;
        }
    }
}
