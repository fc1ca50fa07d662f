/*
 * A mutable holder for one app. Each field keeps its Java default (null, or 0 for the numbers)
 * until its setter runs, and each getter returns what was last set.
 */
package com.draterix.gmcleaner.phoneboostpackage.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the battery saver lists it: label, package, version, icon and the pid of
 * its running process.
 */
public class AppInfo {
    private String appname;
    private String pname;
    private String versionName;
    private int versionCode;
    private Drawable icon;
    /**
     * Reads 0 until setPid runs, and that cannot be told apart from a pid set to 0.
     */
    private int pid;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
