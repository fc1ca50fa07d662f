package com.draterix.gmcleaner.BatterySaver.masterenergize.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.draterix.gmcleaner.BatterySaver.BatterySelectionAppActivity;

public class BatteryChangedReceiver extends BroadcastReceiver {
    Context context;

    public BatteryChangedReceiver(Context _context) {
        super();
        this.context = _context;
    }

    /**
     * Reports to the BatterySelectionAppActivity given to the constructor, whatever context the
     * broadcast arrives with.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Any missing extra is passed on as -1.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        ((BatterySelectionAppActivity)this.context).battery_changed(level, scale, plugged, temperature);
    }

}
