/*
 * Holds app-wide static values: lists of files and drawables that any class can fill or read, a
 * base URL string, and a set of fixed string values. None of the fields is final, so each one can
 * be reassigned as well as changed in place. The lists live as long as the process does.
 */
package com.draterix.gmcleaner.config;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;

public class Constant {


    /**
     * Each list starts empty and nothing here clears it, so its entries persist across screens
     * until some other code removes them.
     */
    public static ArrayList<File>  virusInfectedApps = new ArrayList<>();
    public static ArrayList<File>  apklist = new ArrayList<>();

    public static String baseAPIUrl = "http://cleaner-api.example/App/wp-content/Anti-Virus/";
    public static ArrayList<File> virusInfectedFolders = new ArrayList<>();


    public static String neverShowAgian ="neverShow" ;
    public static String bolPrivacyChecked ="checked";
    public static String bolGetSimChangeAlerts ="AntiTheftSimChangeAlerts";
    public static String mCurrentSimNumber ="SimNo";
    public static String No_ads ="noads";
    public static String Real_Time_Protection = "Real_Time_Protection";
    public static String total_items_scanned = "total_items_scanned";
    public static String found_virus = "found_virus";
    public static String PowerSaver_Battery_CHeck = "PowerSaver_Battery_check";
    public static String PowerSaver_Battery = "PowerSaver_Battery";




    public static ArrayList<File> virusInfectedFolders_2 = new ArrayList<>();
    public static ArrayList<Drawable> config_drawableArrayList = new ArrayList<>();
}
