/*
 * Handles broadcasts by starting MediaListenerService when the stored Real_Time_Protection flag is
 * true and that service is not already running. A new TinyDB is opened from the receiving context
 * on each broadcast, so the flag is read fresh every time.
 */
package com.draterix.gmcleaner.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.shareddatabse.TinyDB;

public class DownloadListenerService extends BroadcastReceiver {
    TinyDB tinyDB;

    public DownloadListenerService() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tinyDB = new TinyDB(context);

        if (tinyDB.getBoolean(Constant.Real_Time_Protection)) {
            if (!isMyServiceRunning(MediaListenerService.class, context)) {
                Intent in = new Intent(context, MediaListenerService.class);
                context.startService(in);
            }

        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match is made by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
