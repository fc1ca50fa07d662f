/*
 * Pairs a presenter that fetches usage stats with a view that receives either the results or a
 * no-permission notice.
 */
package com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat;

import java.util.List;

public interface UsageContract {

    interface View {
        void onUserHasNoPermission();

        void onUsageStatsRetrieved(List<UsageStatsWrapper> resultList);
    }

    interface Presenter {
        void retrieveUsageStats();
    }
}
