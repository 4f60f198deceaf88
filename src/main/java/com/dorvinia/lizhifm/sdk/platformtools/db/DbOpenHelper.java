/*
 * Opens the SQLite file "lizhifm.db" at schema version 1 and creates its eight tables from the
 * statements in TABLES.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables DbProvider serves, with the columns its query falls back to.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Every statement uses IF NOT EXISTS, so running the list again over an existing database
     * leaves tables that are already there, and their rows, untouched. The column "like" is quoted
     * because LIKE is an SQL keyword.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY, contact_name TEXT, contact_type INTEGER, contact_data TEXT)",
            "CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY, other_id INTEGER, post_time INTEGER, send_state INTEGER, read_state INTEGER, message_data TEXT)",
            "CREATE TABLE IF NOT EXISTS relations (_id INTEGER PRIMARY KEY, contact_id INTEGER, relationship INTEGER)",
            "CREATE TABLE IF NOT EXISTS favorites (_id INTEGER PRIMARY KEY, contact_id INTEGER, \"like\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS fans (_id INTEGER PRIMARY KEY, contact_id INTEGER, \"like\" INTEGER)",
            "CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY, contact_data TEXT)",
            "CREATE TABLE IF NOT EXISTS request_friend (_id INTEGER PRIMARY KEY, contact_id INTEGER, msg TEXT)",
            "CREATE TABLE IF NOT EXISTS find_friend (_id INTEGER PRIMARY KEY, data TEXT)"
    };

    public DbOpenHelper(Context context) {
        super(context, "lizhifm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * An upgrade only reruns onCreate. Missing tables are added, but this code never changes or
     * drops columns of existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
