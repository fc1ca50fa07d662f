/*
 * Accepts broadcasts but takes no action on them, because onReceive has an empty body.
 */
package com.draterix.gmcleaner.BatterySaver.masterenergize.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
