package com.draterix.gmcleaner.BatterySaver.masterenergize.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per battery state change: when it happened (eventTime, in seconds), whether the battery
 * was charging (chargingState, 0 when discharging) and its level in percent (chargingLevel).
 */
public class RawBatteryStatisicsTable {
    private static final String TABLE_NAME = "rawBatteryStats";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "eventTime INTEGER NOT NULL, chargingState INTEGER NOT NULL, chargingLevel INTEGER NOT NULL)");
    }

    /**
     * The rows are raw history, so a new schema starts the table afresh.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
