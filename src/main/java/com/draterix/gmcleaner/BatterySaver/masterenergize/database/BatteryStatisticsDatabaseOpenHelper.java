/*
 * Opens the SQLite file batteryUsageStatistics.db and hands each lifecycle event to the two table
 * classes, raw battery statistics first and power events second. Android calls onCreate only when
 * the file does not exist yet, and onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION.
 */
package com.draterix.gmcleaner.BatterySaver.masterenergize.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BatteryStatisticsDatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "batteryUsageStatistics.db";
    /**
     * Raising this number makes the next open call onUpgrade with the stored and new versions,
     * e.g. 1 and 2.
     */
    public static final int DATABASE_VERSION = 1;

    public BatteryStatisticsDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        RawBatteryStatisicsTable.onCreate(sqLiteDatabase);
        PowerEventsTable.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        RawBatteryStatisicsTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        PowerEventsTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RawBatteryStatisicsTable.onDowngrade(db, oldVersion, newVersion);
        PowerEventsTable.onDowngrade(db, oldVersion, newVersion);
    }
}
