package com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat;

import java.text.SimpleDateFormat;

public class DateUtils {

    // Format the last-used date from the wrapper in the short date style.
    public static String format(UsageStatsWrapper data) {
        // getLastTimeUsed is epoch milliseconds, shown in the default locale and time zone.
        return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(data.getUsageStats().getLastTimeUsed());
    }
}
