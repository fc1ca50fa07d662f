/*
 * Registers fake installed apps and fake usage records with Robolectric's shadow package manager
 * and usage-stats manager, so screens under test can find them. Call install first to create a
 * package, then used to give that package a daily usage record.
 */
package com.draterix.gmcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Other apps on the device, as the screens find them in Robolectric's package and usage-stats
 * managers.
 */
public final class TestApps {

    /**
     * Sets the package name on both the PackageInfo and its ApplicationInfo, and reuses it as the
     * process name. The label goes in nonLocalizedLabel, so loadLabel returns it unchanged. Flags
     * such as FLAG_SYSTEM mark the app as a system app.
     */
    public static void install(String packageName, String label, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.processName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    public static void used(String packageName, long minutesAgo) {
        // Minutes become milliseconds: 30 minutes ago gives now minus 1,800,000 ms.
        long lastUsed = System.currentTimeMillis() - minutesAgo * 60_000;
        Context context = RuntimeEnvironment.getApplication();
        // The record covers the one minute before lastUsed, with one minute in the foreground, and
        // is filed under the daily interval.
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(lastUsed - 60_000).setLastTimeStamp(lastUsed)
                        .setLastTimeUsed(lastUsed).setTotalTimeInForeground(60_000).build());
    }
}
