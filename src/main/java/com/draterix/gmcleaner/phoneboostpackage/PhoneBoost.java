/*
 * Shows a boost screen that lists apps, animates their icons one after another across a phone
 * image, and counts the used-RAM label up to the current value. In onCreate, display() collects
 * icons and package names, and on releases up to API 25 also list rows, then starts the icon chain
 * in first_MyAnim. getCurrentRAM_Memory fills the RAM labels and starts a counting thread that
 * shares the field i with posted UI updates. The boost button calls killBackgroundApps, then
 * clearRecentTasks, which relies on the removeTask method looked up by reflection in onCreate, and
 * then opens BoostedActivity and closes this screen.
 */
package com.draterix.gmcleaner.phoneboostpackage;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draterix.gmcleaner.CacheCleaner.servicepack.ApkInfoExtractor;
import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.phoneboostpackage.adapter.GroupAdapter;
import com.draterix.gmcleaner.phoneboostpackage.model.ContactGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class PhoneBoost extends AppCompatActivity {
    LinearLayout firstpanel;
    ActivityManager actvityManager;
    ImageView img_phone_anim, btnBoost, img_cir_1, img_cir_2, img_cir_3, img_back;
    int usedram, percentUse;
    TextView tvramspace, tvramdetaill;
    /**
     * Package names collected by display() in the same order as the icons in drawableArrayList.
     * first_MyAnim removes only icons, so the two lists drift apart as the animation runs.
     */
    final ArrayList<String> Packages = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * i is the animated RAM counter, advanced by the thread in getCurrentRAM_Memory and read by
     * runnables posted to the UI thread; j keeps the used-RAM value in MB.
     */
    int i = 0, j = 0;

    /**
     * Reflective handle to ActivityManager.removeTask(int, int), set in onCreate. If the lookup
     * fails it stays null, and removeTask then catches the resulting exception and returns false.
     */
    private Method mRemoveTask;
    private ActivityManager mActivityManager = null;

    private LinearLayout adLayout;
    private ListView lvGroups;
    private GroupAdapter adapter;
    private ArrayList<ContactGroup> groupsList;
    ApkInfoExtractor apkInfoExtractor;
    PackageManager packageManager;
    /**
     * Queue of icons, filled by display() and consumed from the front by first_MyAnim, one icon
     * per animation run.
     */
    ArrayList<Drawable> drawableArrayList;

    /**
     * Read by the end listener in first_MyAnim; while it is false, each finished run starts the
     * next one.
     */
    boolean is_check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_phone_boost_1);
        apkInfoExtractor = new ApkInfoExtractor(this);
        drawableArrayList = new ArrayList<>();
        img_phone_anim = findViewById(R.id.img_phone_anim);
        btnBoost = findViewById(R.id.btnboost);
        lvGroups = findViewById(R.id.lvGroups);
        img_cir_1 = findViewById(R.id.img_cir_1);
        img_cir_2 = findViewById(R.id.img_cir_2);
        img_cir_3 = findViewById(R.id.img_cir_3);
        img_back = findViewById(R.id.img_back);
        is_check = false;
        rotateCirlcles_1();
        rotateCirlcles_2();
        rotateCirlcles_3();
        // Any lookup failure is only logged, so the screen still opens when removeTask is not
        // available.
        try {

            Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
            mActivityManager = (ActivityManager) this.getSystemService(
                    Context.ACTIVITY_SERVICE
            );
            mRemoveTask = activityManagerClass.getMethod("removeTask", int.class, int.class);
            mRemoveTask.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.i("MyActivityManager", "No Such Class Found Exception", e);
        } catch (Exception e) {
            Log.i("MyActivityManager", "General Exception occurred", e);
        }
        packageManager = getPackageManager();
        groupsList = new ArrayList<>();
        // display() fills groupsList and drawableArrayList and starts the icon animation before
        // the adapter is bound to the list.
        display();
        adapter = new GroupAdapter(this, R.layout.group_list_row, groupsList);
        lvGroups.setAdapter(adapter);

        // The RAM labels are found before getCurrentRAM_Memory, which writes to them at once and
        // from its counting thread.
        tvramspace = findViewById(R.id.tvramspace);
        tvramdetaill = findViewById(R.id.tvramdetaill);
        getCurrentRAM_Memory();

        btnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kills background processes, then removes recent tasks, then opens the result
                // screen; finish() keeps this screen out of the back stack.
                killBackgroundApps();
                clearRecentTasks();
                Intent intent = new Intent(PhoneBoost.this, BoostedActivity.class);
                startActivity(intent);
                finish();

            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    private void killBackgroundApps() {
        PackageManager pm = getPackageManager();

        List<ApplicationInfo> packages = apkInfoExtractor.GetAllInstalledApkInfo_info();
        ActivityManager am = (ActivityManager) getSystemService(this.ACTIVITY_SERVICE);

        final String myPackage = getApplicationContext().getPackageName();

        for (ApplicationInfo packageInfo : packages) {

            // ApplicationInfo.FLAG_SYSTEM has the bit value 1, so comparing the masked flags with
            // 1 tests that bit. System apps and this app are skipped; every other package gets a
            // killBackgroundProcesses call.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            if (packageInfo.packageName.equals(myPackage)) continue;
            am.killBackgroundProcesses(packageInfo.packageName);
        }
    }

    /**
     * getRecentTasks lists the most recent task first. The loop starts at index 1, so that first
     * task is kept: with 5 tasks, the other 4 are passed to removeTask with flags 0.
     */
    public void clearRecentTasks() {
        List<ActivityManager.RecentTaskInfo> mActivityList = this.mActivityManager.getRecentTasks(
                1000, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        for (int i = 1; i < mActivityList.size(); i++) {
            final int taskId = mActivityList.get(i).persistentId;
            this.removeTask(taskId, 0);
        }
    }

    /**
     * Deletes every entry of the app's data directory, which is taken as the parent of the cache
     * directory, except the one named "lib".
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes depth-first: for dir/a/b.txt it removes b.txt, then a, then dir. It returns false at
     * the first child that cannot be deleted, leaving the remaining siblings and the parent in
     * place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Calls the reflective removeTask on mActivityManager; any failure, including a missing
     * method, is logged and reported as false.
     */
    public boolean removeTask(int taskId, int flags) {
        try {
            return (Boolean) this.mRemoveTask.invoke(this.mActivityManager,
                    taskId, flags);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MyActivityManager", "Task removal failed", e);
            return false;
        }
    }


    /**
     * Fills the icon and package lists and, on older releases, the list rows, then starts the icon
     * animation chain at the end.
     */
    private void display() {
        // API 26 and above use usage stats. Older releases read running processes instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();

            // The query window reaches 100,000,000 ms back from now, about 27.8 hours, with stats
            // grouped per day.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 100000000, time);

            if (stats != null && stats.size() == 0) {
                Log.d("Executed app", "######### NO APP FOUND ##########");
            }
            if (stats != null && stats.size() > 0) {
                // Keyed by last time used, so lastKey() is the most recently used app
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    Log.d("Executed app", "usage stats executed : " + usageStats.getPackageName() + "\t\t ID: ");
                    // Two entries with the same last-used time share one key, so the later one
                    // replaces the earlier in the map.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    ApplicationInfo applicationInfo = null;
                    try {
                        // If the lookup fails, applicationInfo stays null; the access in the next
                        // block then throws, the outer catch takes it and the package is skipped.
                        applicationInfo = getPackageManager().getApplicationInfo(usageStats.getPackageName(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // Packages whose process name contains this app's package name are
                        // skipped.
                        if (applicationInfo.processName.contains(getPackageName())) {

                        } else {
                            // The current entry was just put into the map, so this check passes
                            // for each entry.
                            if (!mySortedMap.isEmpty()) {

                                String Package = usageStats.getPackageName();
                                if (isImportant(Package)) continue;
                                try {
                                    Drawable icon = packageManager.getApplicationIcon(Package);
                                    drawableArrayList.add(icon);
                                    // This branch collects only icons and package names; it adds
                                    // no rows to groupsList.
                                    Packages.add(Package);
                                } catch (PackageManager.NameNotFoundException e) {
                                    Toast.makeText(PhoneBoost.this, "error in getting icon", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // API 25 and below: lists running processes and measures each one's memory.
            actvityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = actvityManager.getRunningAppProcesses();
            ArrayList<String> Memory_Info = new ArrayList<>();
            Map<Integer, String> pidMap = new LinkedHashMap<>();
            // Kept in the order of procInfos, so Memory_Info holds one entry per process at that
            // process's index.
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
            }

            Collection<Integer> keys = pidMap.keySet();
            for (int key : keys) {
                // One pid per call, so each call returns a single MemoryInfo. Total PSS is
                // reported in KB, and integer division by 1024 gives whole MB: 153600 KB becomes
                // "150".
                int myMemPid[] = new int[]{key};
                Debug.MemoryInfo[] memoryInfo = actvityManager.getProcessMemoryInfo(myMemPid);
                for (Debug.MemoryInfo pidMemoryInfo : memoryInfo) {
                    Memory_Info.add(pidMemoryInfo.getTotalPss() / 1024 + "");
                }
            }
            int memory_position = 0;

            // states indexes both procInfos and Memory_Info. The two line up because Memory_Info
            // gets one entry per pid, in the same order.
            for (int states = 0; states < procInfos.size(); states++) {

                ActivityManager.RunningAppProcessInfo appProcess = procInfos.get(states);
                final String[] pkgList = appProcess.pkgList;

                for (int len = 0; len < pkgList.length; len++) {

                    String PackageName = pkgList[len];
                    ApplicationInfo applicationInfo;

                    try {
                        applicationInfo = this.getPackageManager().getApplicationInfo(PackageName, 0);
                        Drawable iconDrawable = packageManager.getApplicationIcon(applicationInfo);
                        drawableArrayList.add(iconDrawable);
                        String ApplicationName = (String) packageManager.getApplicationLabel(applicationInfo);
                        Packages.add(pkgList[len]);
                        String memory;

                        Random rn = new Random();
                        int GeneratedNumber;

                        try {
                            // Every package of a process shows that process's memory.
                            memory = Memory_Info.get(states);
                        } catch (Exception e) {

                            // Fallback when states has no memory entry: it picks a random index
                            // from 1 to size-1. With 5 entries, range is 4, nextInt gives 0 to 3,
                            // and adding 1 gives 1 to 4.
                            int range = Memory_Info.size() - 1 - 0;
                            GeneratedNumber = rn.nextInt(range) + 1;
                            memory = Memory_Info.get(GeneratedNumber);
                        }


                        // Builds a row such as "MEM: 150 Mb" with the app's label and icon.
                        groupsList.add(new ContactGroup(ApplicationName, iconDrawable, "MEM: " + memory + " Mb"));
                    } catch (PackageManager.NameNotFoundException e) {
                        Toast.makeText(PhoneBoost.this, "error in getting icon", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after both branches, so the icon chain starts only once drawableArrayList has been
        // filled.
        first_MyAnim();
    }


    /**
     * Reads system memory, fills both labels, then animates the first label from 0 up to the used
     * value.
     */
    private void getCurrentRAM_Memory() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The division by 1048576 is done on longs before the conversion to double, so both values
        // are whole MB. Totals of 4,294,967,296 bytes and 2,147,483,648 bytes used give 4096 MB
        // and 2048 MB, so percentUse is 50.
        double used = (mi.totalMem - mi.availMem) / 1048576L;
        double total = mi.totalMem / 1048576L;
        usedram = (int) used;
        percentUse = (int) (used * 100 / total);
        tvramspace.setText(usedram + " MB");
        tvramdetaill.setText(usedram + "MB / " + (int) total + "MB");
        j = usedram;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts the label up to usedram at one step per 30 ms, so 2048 MB takes about 61
                // seconds, and stops when the screen is destroyed. The posted text shows i as it is
                // when each post runs.
                while (i < usedram && !isDestroyed()) {
                    i = i + 1;

                    handler.post(new Runnable() {
                        public void run() {
                            // The runnable reads i when it runs, not when it was posted, so a
                            // delayed post may skip or repeat numbers.
                            tvramspace.setText(i + "MB");
                        }
                    });
                    try {

                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Exact matches only, so a package such as com.android.launcher3 is not counted as important.
     */
    private boolean isImportant(String pkgName) {
        return (pkgName.equals("android")
                || pkgName.equals("android.process.acore")
                || pkgName.equals("system")
                || pkgName.equals("com.android.phone")
                || pkgName.equals("com.android.systemui")
                || pkgName.equals("com.android.launcher"));
    }


    /**
     * Shows and animates the first queued icon, then removes it from the queue. When the animation
     * ends, the listener hides the image and calls this method again while is_check is false. With
     * 3 icons there are 3 runs; on the fourth call get(0) throws on the empty list, the catch
     * hides the image, and the chain stops.
     */
    public void first_MyAnim() {
        try {
            Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.phoneboost);
            translate.setFillAfter(false);
            img_phone_anim.setVisibility(View.VISIBLE);
            img_phone_anim.setImageDrawable(drawableArrayList.get(0));
            drawableArrayList.remove(0);
            img_phone_anim.startAnimation(translate);

            translate.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    img_phone_anim.setVisibility(View.INVISIBLE);
                    if (!is_check) first_MyAnim();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            img_phone_anim.setVisibility(View.INVISIBLE);
        }
    }

    public void rotateCirlcles_1() {
        // Pivot at 0.5 of the view's own size, so it spins about its center: clockwise once per
        // 1000 ms, at constant speed because of the linear interpolator, repeating forever.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1000);
        img_cir_1.startAnimation(anim);
    }

    public void rotateCirlcles_2() {
        // Going from 360 to 0 spins this circle counter-clockwise, faster than the others at 800
        // ms per turn.
        RotateAnimation anim = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(800);
        img_cir_2.startAnimation(anim);
    }

    public void rotateCirlcles_3() {
        // Same direction as the first circle but slower, at 1200 ms per turn, so the three rings
        // never line up in step.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1200);
        img_cir_3.startAnimation(anim);
    }

}
