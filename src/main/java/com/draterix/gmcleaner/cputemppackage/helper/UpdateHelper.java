/*
 * Holds a RemoteViews reference that can be given at construction or replaced later through
 * setViews.
 */
package com.draterix.gmcleaner.cputemppackage.helper;

import android.widget.RemoteViews;

public class UpdateHelper {
    RemoteViews views;

    public UpdateHelper(RemoteViews views) {
        this.views = views;
    }

    public UpdateHelper() {
    }

    public void setViews(RemoteViews views) {
        this.views = views;
    }
}
