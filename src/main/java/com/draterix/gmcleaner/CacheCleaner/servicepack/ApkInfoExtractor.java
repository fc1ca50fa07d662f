/*
 * Hands back the package manager's list of installed applications for the stored context, asked
 * with no extra flags.
 */
package com.draterix.gmcleaner.CacheCleaner.servicepack;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * Lists the apps installed on the device.
 */
public class ApkInfoExtractor {
    private final Context context;

    public ApkInfoExtractor(Context context) {
        this.context = context;
    }

    public List<ApplicationInfo> GetAllInstalledApkInfo_info() {
        return context.getPackageManager().getInstalledApplications(0);
    }
}
