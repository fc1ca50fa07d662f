package com.draterix.gmcleaner.cputemppackage.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Reads the battery temperature from the sticky battery broadcast, and keeps the last reading in
 * the given preferences for when no broadcast is at hand.
 */
public class BatteryHelper {
    private static final String LAST_TEMPERATURE = "battery_temperature";

    private final SharedPreferences prefs;

    public BatteryHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * In tenths of a degree Celsius, as the broadcast gives it: 357 is 35.7 degrees.
     */
    public int getBatteryTemp(Context context) {
        // A null receiver registers nothing and returns the last sticky broadcast.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null || !battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return prefs.getInt(LAST_TEMPERATURE, 0);
        }
        int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        prefs.edit().putInt(LAST_TEMPERATURE, temperature).apply();
        return temperature;
    }
}
