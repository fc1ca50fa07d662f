package com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat;

import android.app.usage.UsageStats;
import android.graphics.drawable.Drawable;

/**
 * One recently used app: its usage statistics with the icon and label to show for it.
 */
public class UsageStatsWrapper {
    private final UsageStats usageStats;
    private final Drawable appIcon;
    private final String appName;

    public UsageStatsWrapper(UsageStats usageStats, Drawable appIcon, String appName) {
        this.usageStats = usageStats;
        this.appIcon = appIcon;
        this.appName = appName;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }
}
