/*
 * Relays power-connected events to the battery screen: the activity passed in at construction is
 * stored and then notified on each broadcast.
 */
package com.draterix.gmcleaner.BatterySaver.masterenergize.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draterix.gmcleaner.BatterySaver.BatterySelectionAppActivity;

public class PowerSupplyPluggedInReceiver extends BroadcastReceiver {
	/**
	 * Used instead of onReceive's own context argument, and cast to BatterySelectionAppActivity,
	 * so any other Context type throws ClassCastException.
	 */
	Context context;

	public PowerSupplyPluggedInReceiver(Context _context) {
		super();
		this.context = _context;
	}

	/**
	 * Every broadcast calls plugged_in(true) on the BatterySelectionAppActivity given to the
	 * constructor.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		((BatterySelectionAppActivity)this.context).plugged_in(true);
	}

}
