package com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the view with the installed apps, other than this one, that have usage statistics in
 * the last day, or tells it that usage access is not granted.
 */
public class UsagePresenter implements UsageContract.Presenter {
    private static final long WINDOW_MILLIS = 24 * 60 * 60 * 1000L;

    private final Context context;
    private final UsageContract.View view;

    public UsagePresenter(Context context, UsageContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void retrieveUsageStats() {
        if (!hasUsageAccess()) {
            view.onUserHasNoPermission();
            return;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - WINDOW_MILLIS, now);

        // The view casts the list, so it has to be an ArrayList.
        ArrayList<UsageStatsWrapper> recentApps = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        if (stats != null) {
            for (UsageStats usageStats : stats) {
                String packageName = usageStats.getPackageName();
                // Several intervals may name one app; this app never hibernates itself.
                if (packageName.equals(context.getPackageName()) || !listed.add(packageName)) {
                    continue;
                }
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    recentApps.add(new UsageStatsWrapper(usageStats, packageManager.getApplicationIcon(info),
                            packageManager.getApplicationLabel(info).toString()));
                } catch (PackageManager.NameNotFoundException e) {
                    // Uninstalled since it was used: nothing to hibernate.
                }
            }
        }
        view.onUsageStatsRetrieved(recentApps);
    }

    private boolean hasUsageAccess() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED;
    }
}
