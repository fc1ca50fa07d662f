package com.draterix.gmcleaner.BatterySaver.masterenergize.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per power supply event: when it happened (eventTime, in seconds) and whether the supply
 * was plugged in (1) or pulled off (0).
 */
public class PowerEventsTable {
    private static final String TABLE_NAME = "powerEvents";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "eventTime INTEGER NOT NULL, pluggedIn INTEGER NOT NULL)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
