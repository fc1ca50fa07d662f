/*
 * Shows a battery screen that lists apps which appear to be running, shows the charge level and
 * temperature, and offers a button that opens BatteryKillingActivity. Before Marshmallow it builds
 * the list itself by matching installed non-system packages against running process names. On
 * Marshmallow and later it asks a UsagePresenter for usage stats and gets the list back through
 * the UsageContract.View callbacks. onCreate registers the battery and power receivers, binds
 * views and starts a 4-second rotating scan overlay. onResume either closes the screen when TinyDB
 * holds a power-saver timestamp from the last 30 seconds, or restarts the wave animation and
 * refreshes the list.
 */
package com.draterix.gmcleaner.BatterySaver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.BatterySaver.adapter.BatterySelectionAdapter;
import com.draterix.gmcleaner.BatterySaver.adapter.BatterySelectionAdapter2;
import com.draterix.gmcleaner.BatterySaver.masterenergize.animations.WaveView;
import com.draterix.gmcleaner.BatterySaver.masterenergize.animations.WaveViewHelper;
import com.draterix.gmcleaner.BatterySaver.masterenergize.database.BatteryStatisticsDatabaseOpenHelper;
import com.draterix.gmcleaner.BatterySaver.masterenergize.receivers.BatteryChangedReceiver;
import com.draterix.gmcleaner.BatterySaver.masterenergize.receivers.PowerSupplyPluggedInReceiver;
import com.draterix.gmcleaner.BatterySaver.masterenergize.receivers.PowerSupplyPulledOffReceiver;
import com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat.UsageContract;
import com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat.UsagePresenter;
import com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;
import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.cputemppackage.helper.BatteryHelper;
import com.draterix.gmcleaner.phoneboostpackage.model.AppInfo;
import com.draterix.gmcleaner.shareddatabse.TinyDB;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as the click listener for its own views and as the view side of the usage-stats contract,
 * so the presenter built in init reports results back to this instance.
 */
public class BatterySelectionAppActivity extends AppCompatActivity implements View.OnClickListener, UsageContract.View {

    // Battery Charging WaveView Animation //
    private WaveView waveView = null;
    /**
     * Null whenever no wave animation is active; landscape handling sets it back to null and hides
     * the wave view.
     */
    private WaveViewHelper waveViewHelper = null;

    // Battery Saver Database Instance //
    private BatteryStatisticsDatabaseOpenHelper batteryDbOpenHelper = null;
    private SQLiteDatabase batteryStatisticsDatabase = null;

    /**
     * Charge as a percentage, written by battery_changed; it becomes -1 when the level or scale it
     * receives is unusable.
     */
    int batteryChargingLevel = 0;
    public ArrayList<AppInfo> appInfosmaiin1;

    private LinearLayout adLayout;

    public ArrayList<AppInfo> appInfosmaiin2;

    /**
     * Static, so it outlives this instance, but initarrayList replaces it with an empty list on
     * every init before selectscanMem fills it.
     */
    public static ArrayList<AppInfo> appInfosmaiin;


    ImageView img_bat_scan;
    RelativeLayout rel_scan_mainlay;
    RecyclerView recycler_view;
    TextView txt_app_text, text_main_per;
    TinyDB tinyDB;
    TextView txt_hibernated;
    BatterySelectionAdapter adapter;
    /**
     * Makes sure the end of the scan pushes the charge level into the wave only once.
     */
    boolean is_check_wave = false;
    private TextView batteryPercent;
    SharedPreferences prefs;
    ImageView img_battery_kill_process, ivcputemp, ivcputemp_1;
    Button btnCool;
    static BatteryHelper battMan;
    int batterytemp;
    TextView tvtemp;
    TextView getTvtemp;
    ImageView img_battery;
    private TextView permissionMessage;
    private ProgressBar progressBar;
    ImageView line;
    TextView tempLevel;
    BatteryChangedReceiver batteryChangedReceiver;
    PowerSupplyPluggedInReceiver powerPluggedInReceiver;
    PowerSupplyPulledOffReceiver powerUnpluggedReceiver;
    /**
     * Only three icon slots exist, so at most the first three listed apps get an icon during the
     * scan.
     */
    ImageView[] img_scan_app = new ImageView[3];
    RotateAnimation rAnim;
    /**
     * Becomes true when the 4-second scan ends; resume_Again_WaveForm reads it to decide whether
     * to set the wave level.
     */
    boolean animFinish = false;
    int index = 0;
    BatterySelectionAdapter2 adapter2;

    private GridLayoutManager gridLayoutManager;
    ImageView img_back;
    private UsageContract.Presenter presenter;

    private Handler handler1 = new Handler();
    /**
     * Counter stepped by the background thread in getbattery; it is never reset, so a later call
     * continues from its last value.
     */
    int k = 0;


    private ActivityManager mActivityManager = null;
    /**
     * Reflected handle looked up in init; it stays null if that lookup fails, and removeTask then
     * returns false.
     */
    private Method mRemoveTask;


    /**
     * Usage results from the presenter on Marshmallow and later; onUsageStatsRetrieved replaces
     * it, and the delayed icon runnables read it.
     */
    static public ArrayList<UsageStatsWrapper> usageStatsWrappersList;
    public static boolean is_clean_ok;


    int batteryj = 0;
    private Handler handler = new Handler();

    /**
     * Reads the charge once through a throwaway receiver. Because ACTION_BATTERY_CHANGED is
     * sticky, the receiver gets the current value right after it is registered. Example: level 180
     * and scale 200 give (180*100)/200 = 90, shown as 90%; a missing extra leaves -1.
     */
    private void getBatteryPercentage() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Unregisters before doing anything else, so the receiver handles only one
                // broadcast.
                context.unregisterReceiver(this);
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = -1;
                if (currentLevel >= 0 && scale > 0) {
                    level = (currentLevel * 100) / scale;
                }
                batteryPercent.setText("Battery Level Remaining: " + level + "%");
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so the title bar and
        // fullscreen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_kill_process_lay);
        tinyDB = new TinyDB(BatterySelectionAppActivity.this);
        // Receivers are registered before the views are bound. onDestroy unregisters all three.
        initstartReciver();
        // On Marshmallow and later without usage access, the usage access settings screen opens
        // first. init still binds the views, and onResume then shows grant_permission_message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isAccessGranted()) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        }
        init();
        waveView = findViewById(R.id.wave);
        // In landscape the wave is hidden instead of animated.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // On a new instance the helper field is still null here, so the else branch builds the
        // wave and gives it the charge level known so far.
        if (waveViewHelper != null) {

            if (!isLandscape) {
                waveViewHelper.setBatteryPercentage(batteryChargingLevel);
            } else {
                waveViewHelper.cancel();
                waveViewHelper = null;
                waveView.setVisibility(View.GONE);
            }
        } else {
            initializeBatteryAnimation(waveView);
            waveViewHelper.setBatteryPercentage(batteryChargingLevel);
        }

        // Starts the rotating overlay that covers the screen for 4 seconds.
        scanninganimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in initstartReciver is unregistered here.
        unregisterReceiver(batteryChangedReceiver);
        unregisterReceiver(powerPluggedInReceiver);
        unregisterReceiver(powerUnpluggedReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wave while the screen is paused; resume_Again_WaveForm starts it again.
        if (waveViewHelper != null)
            waveViewHelper.cancel();
    }


    private void initstartReciver() {
        batteryChangedReceiver = new BatteryChangedReceiver(this);
        registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        powerPluggedInReceiver = new PowerSupplyPluggedInReceiver(this);
        powerUnpluggedReceiver = new PowerSupplyPulledOffReceiver(this);
        // The plug-state receivers are registered inside a try, so an exception there is only
        // logged and does not stop onCreate.
        try {
            registerReceiver(powerPluggedInReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
            registerReceiver(powerUnpluggedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 4000 ms it stops the rotation, hides the scan overlay and passes the charge level to
     * the wave once, guarded by is_check_wave.
     */
    private void scanninganimation() {
        rotateCirlcles();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animFinish = true;
                rAnim.cancel();

                rel_scan_mainlay.setVisibility(View.GONE);
                // animFinish was set just above, so this check always passes when the runnable
                // runs.
                if (animFinish) {
                    if (waveViewHelper != null && is_check_wave == false) {
                        is_check_wave = true;
                        waveViewHelper.setBatteryPercentage(batteryChargingLevel);
                    }
                }

                if (appInfosmaiin.size() == 0) {
                }

            }
        }, 4000);
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Cut-off 30 seconds in the past. Example: a saved time 10,000 ms ago is later than now
        // minus 30,000, so the screen closes without refreshing.
        long activityTime = System.currentTimeMillis() - 30000L;

        if (tinyDB.getLong(Constant.PowerSaver_Battery, 0) > activityTime) {
            // The boolean chooses between closing directly and first opening
            // BatteryKillingActivity with "finish". The flag is cleared on both paths, so it takes
            // effect once.
            if (tinyDB.getBoolean(Constant.PowerSaver_Battery_CHeck)) {
                tinyDB.putBoolean(Constant.PowerSaver_Battery_CHeck, false);
                finish();
            } else {
                Intent i = new Intent(this, BatteryKillingActivity.class);
                i.putExtra("do", "finish");
                startActivity(i);
                tinyDB.putBoolean(Constant.PowerSaver_Battery_CHeck, false);
                finish();
            }
        } else {
            // The wave is restored first, then the list and its counters.
            resume_Again_WaveForm();
            resume_Again_Adapter();
        }
    }

    /**
     * Spins img_bat_scan around its own centre, one full turn every 1000 ms with no easing, until
     * scanninganimation cancels it.
     */
    public void rotateCirlcles() {


        rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rAnim.setRepeatCount(Animation.INFINITE);
        rAnim.setInterpolator(new LinearInterpolator());
        rAnim.setDuration(1000);
        img_bat_scan.startAnimation(rAnim);

    }

    /**
     * Recreates all four lists, dropping anything a previous init collected.
     */
    private void initarrayList() {
        usageStatsWrappersList = new ArrayList<>();
        appInfosmaiin = new ArrayList<>();
        appInfosmaiin1 = new ArrayList<>();
        appInfosmaiin2 = new ArrayList<>();
    }

    private void initwidgets() {

        img_scan_app[0] = findViewById(R.id.img_scan_app_1);
        img_scan_app[1] = findViewById(R.id.img_scan_app_2);
        img_scan_app[2] = findViewById(R.id.img_scan_app_3);
        progressBar = findViewById(R.id.progress_bar);
        permissionMessage = findViewById(R.id.grant_permission_message);
        tempLevel = findViewById(R.id.tempLevel);
        permissionMessage.setOnClickListener(this);
        img_bat_scan = findViewById(R.id.img_bat_scan);
        img_battery = findViewById(R.id.img_battery);
        img_back = findViewById(R.id.img_back);
        ivcputemp = findViewById(R.id.ivcputemp);
        ivcputemp_1 = findViewById(R.id.ivcputemp_1);
        // These preferences back the BatteryHelper used to read the temperature below.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        battMan = new BatteryHelper(prefs);
        batterytemp = battMan.getBatteryTemp(this);
        // Integer division drops the remainder, so a reading of 357 becomes 35.
        batterytemp = batterytemp / 10;
        line = findViewById(R.id.scanline);
        rel_scan_mainlay = findViewById(R.id.rel_scan_mainlay);
        text_main_per = findViewById(R.id.text_main_per);
        txt_hibernated = findViewById(R.id.txt_hibernated);
        txt_app_text = findViewById(R.id.txt_app_text);
        img_battery_kill_process = findViewById(R.id.img_battery_kill_process);
        img_battery_kill_process.setOnClickListener(this);
        recycler_view = findViewById(R.id.recycler_view);
        // Four apps per row.
        gridLayoutManager = new GridLayoutManager(this, 4);
        recycler_view.setLayoutManager(gridLayoutManager);
        batteryPercent = findViewById(R.id.batteryLevel);
        // The overlay starts visible; scanninganimation hides it after 4 seconds.
        rel_scan_mainlay.setVisibility(View.VISIBLE);
    }


    /**
     * Sets up the lists and views, then picks a path by platform level. Marshmallow and later only
     * set up adapter2 and the presenter and leave the data to resume_Again_Adapter. Older versions
     * scan right away and bind the result. The reflective lookup runs last on both paths.
     */
    private void init() {

        initarrayList();

        initwidgets();


        // The progress bar stays as laid out here; resume_Again_Adapter shows it while usage stats
        // load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionMessage.setVisibility(View.GONE);
            adapter2 = new BatterySelectionAdapter2();
            recycler_view.setAdapter(adapter2);
            presenter = new UsagePresenter(this, this);

        } else {
            progressBar.setVisibility(View.GONE);
            permissionMessage.setVisibility(View.GONE);


            // Fills appInfosmaiin synchronously before its size is checked below.
            selectscanMem();


            // When nothing was found, BatteryKillingActivity is opened with "finish".
            if (appInfosmaiin.size() == 0) {
                txt_app_text.setText("");
                txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
                Intent i = new Intent(this, BatteryKillingActivity.class);
                i.putExtra("do", "finish");
                startActivity(i);
            } else {
                txt_app_text.setText(appInfosmaiin.size() + " app(s) ");

                // Only indexes 0, 1 and 2 are scheduled, at 1, 2 and 3 seconds, so the icons
                // appear one by one during the 4-second scan.
                for (int i = 0; i < appInfosmaiin.size(); i++) {
                    if (i == 0) {
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(appInfosmaiin.get(finalI).getIcon());
                            }
                        }, 1000);

                    } else if (i == 1) {
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                img_scan_app[finalI].setImageDrawable(appInfosmaiin.get(finalI).getIcon());

                            }
                        }, 2000);
                    } else if (i == 2) {
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(appInfosmaiin.get(finalI).getIcon());
                            }
                        }, 3000);
                    }
                }
            }
            // Binds the scanned list to the grid even when it is empty.
            adapter = new BatterySelectionAdapter(BatterySelectionAppActivity.this, appInfosmaiin);
            recycler_view.setAdapter(adapter);

        }


        // Gets ActivityManager.removeTask through reflection and makes it accessible. Any failure
        // is logged and leaves mRemoveTask null.
        try {

            Class<?> c = Class.forName("android.app.ActivityManager");
            mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            mRemoveTask = c.getMethod("removeTask", int.class, int.class);

            mRemoveTask.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.i("MyActivityManager", "No Such Class Found Exception", e);
        } catch (Exception e) {
            Log.i("MyActivityManager", "General Exception occurred", e);
        }
    }


    /**
     * Collects installed packages that lack FLAG_SYSTEM, then matches them by exact name against
     * running services and running processes, skipping this app's own package. Only the process
     * pass adds entries to appInfosmaiin; the service pass just records a pid. Example: a process
     * named exactly after its package is matched, while one named "com.example.app:remote" is not.
     */
    public void selectscanMem() {
        //get a list of installed apps.

        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();

        String packageName = this.getApplicationContext().getPackageName();

        List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
        ArrayList<AppInfo> appInfoslist = new ArrayList<>();
        for (int i = 0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);
            if (!isSystemPackage(packageInfo)) {
                AppInfo appInfos = new AppInfo();
                appInfos.setAppname(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                appInfos.setPname(packageInfo.packageName);
                appInfos.setVersionName(packageInfo.versionName);
                appInfos.setVersionCode(packageInfo.versionCode);
                appInfos.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));

                appInfoslist.add(appInfos);
            }
        }

        // Asks for at most 50 running services.
        List<ActivityManager.RunningServiceInfo> procInfos = mActivityManager.getRunningServices(50);

        ArrayList<AppInfo> infoslist = new ArrayList<>();

        for (int i = 0; i < procInfos.size(); i++) {
            ActivityManager.RunningServiceInfo procInfo = procInfos.get(i);

            for (int j = 0; j < appInfoslist.size(); j++) {
                if (procInfo.process.equals(appInfoslist.get(j).getPname())) {
                    if (!packageName.equals(appInfoslist.get(j).getPname())) {
                        appInfoslist.get(j).setPid(procInfo.pid);
                    }
                }

            }
        }


        // Guards against a null process list before matching.
        if (pids != null) {
            for (int i = 0; i < pids.size(); i++) {
                for (int j = 0; j < appInfoslist.size(); j++) {
                    ActivityManager.RunningAppProcessInfo info = pids.get(i);
                    if (info.processName.equals(appInfoslist.get(j).getPname())) {
                        if (!packageName.equals(appInfoslist.get(j).getPname())) {
                            appInfoslist.get(j).setPid(info.pid);
                            appInfosmaiin.add(appInfoslist.get(j));
                        }
                    }
                }
            }
        }
    }

    // Get % of current battery.
    public int getbattery() {
        // On Marshmallow and later the capacity property is used directly. Otherwise the level
        // comes from the sticky battery intent: level 45 and scale 50 give 0.9, truncated to 90.
        // The value is returned at once, while the counting thread below is still running.
        int batteryLevel = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        } else {

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = registerReceiver(null, ifilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            float batteryPct = level / (float) scale;
            batteryLevel = (int) (batteryPct * 100);
        }
        final int finalBatLevel = batteryLevel;


        // Background thread that steps k from its current value past the level, sleeping 30 ms per
        // step (about 1.5 s for a level of 50), then calls getBatteryPercentage.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (k <= finalBatLevel) {
                    k++;

                    handler1.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Registered from this worker thread, but Context.registerReceiver with no handler
                // delivers onReceive on the main thread, so the text update runs there.
                getBatteryPercentage();

            }
        }).start();

        return finalBatLevel;
    }

    //To remove system apps from our list
    private boolean isSystemPackage(PackageInfo packageInfo) {
        // True for packages flagged as part of the system image, which selectscanMem leaves out.
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    @Override
    public void onClick(View view) {
        // Tells BatteryKillingActivity through the "do" extra which platform path produced the
        // list.
        switch (view.getId()) {
            case R.id.img_battery_kill_process:

                Intent i = new Intent(this, BatteryKillingActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    i.putExtra("do", "aboveMarsh");
                } else {
                    i.putExtra("do", "belowMarsh");
                }

                startActivity(i);
                break;

            case R.id.grant_permission_message:
                // Explains the requirement, then opens the system usage-access settings.
                Toast.makeText(this, "You have to give permission of UsageAccess in order to use this.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                break;


        }
    }


    /**
     * Recent tasks come back most recent first, so index 0 is skipped and every other task, up to
     * 1000, goes to removeTask.
     */
    public void clearRecentTasks() {

        List<ActivityManager.RecentTaskInfo> tasks = mActivityManager.getRecentTasks(1000, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        for (int i = 1; i < tasks.size(); i++) {
            removeTask(tasks.get(i).persistentId, 0);
        }
    }

    /**
     * Calls the reflected removeTask. Any exception, including the one from a null handle, is
     * logged and turned into false.
     */
    public boolean removeTask(int taskID, int flags) {

        try {
            //noinspection PrimitiveArrayArgumentCanBeVarargs
            return (boolean) mRemoveTask.invoke(mActivityManager, new Object[]{taskID, flags});

        } catch (Exception e) {

            e.printStackTrace();

            Log.i("MyActivityManager", "Task removal failed", e);

            return false;

        }

    }

    /**
     * Plays fade_out on the given view; when it ends, fade_in starts on ivcputemp. Together with
     * animate_fade_out_2 this loops until the view's animation is replaced.
     */
    public void animate_fade_out_1(final ImageView v) {

        Animation fadeOut = AnimationUtils.loadAnimation(BatterySelectionAppActivity.this, R.anim.fade_out);
        v.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_fade_out_2(ivcputemp);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Mirror of animate_fade_out_1: plays fade_in, then hands back to fade_out on ivcputemp.
     */
    public void animate_fade_out_2(final ImageView v) {

        Animation fadeIn = AnimationUtils.loadAnimation(BatterySelectionAppActivity.this, R.anim.fade_in);
        v.startAnimation(fadeIn);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_fade_out_1(ivcputemp);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    //Line animation top to bottom.
    public void animate(final ImageView iv, int id) {


        // Plays the given animation on the scan line; when it ends, animate_high runs the
        // high-line animation, which in turn calls back here with the low-line animation, so the
        // line moves up and down without end.
        Animation anim = AnimationUtils.loadAnimation(BatterySelectionAppActivity.this, id);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animate_high(iv, R.anim.translateline_high_bat);


            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void animate_high(final ImageView iv, int id) {


        // Other half of the line loop; when it ends it calls animate with the low-line animation.
        Animation anim = AnimationUtils.loadAnimation(BatterySelectionAppActivity.this, id);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animate(iv, R.anim.translateline_low_bat);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Reads the app-op mode for usage stats for this app's own uid. On KitKat and below mode stays
     * 0, which equals MODE_ALLOWED, so the result is true there. A missing package gives false.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * On Marshmallow and later it queries usage over the last 1,000,000 ms (about 16.7 minutes)
     * and keys each entry by last-used time in a TreeMap, so the last key is the most recently
     * used package. Entries with the same time overwrite each other. On older versions it takes
     * the first running process. It returns "NULL" when no usage stats come back.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> usageStatsList2 = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    time - 1000 * 1000, time);
            Map<String, UsageStats> aggregatedStatsMap = usm.queryAndAggregateUsageStats(time - 1000 * 1000, time);
            if (usageStatsList2 != null && usageStatsList2.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : usageStatsList2) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    Log.e("adapter", "Current App in foreground is: " + currentApp);

                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            currentApp = mActivityManager.getRunningAppProcesses().get(0).processName;
        }
        return currentApp;
    }

    /**
     * Presenter callback with the loaded stats. The cast requires the presenter to hand over an
     * ArrayList.
     */
    @Override
    public void onUsageStatsRetrieved(List<UsageStatsWrapper> usageStats) {
        showProgressBar(false);
        permissionMessage.setVisibility(View.GONE);
        usageStatsWrappersList = (ArrayList<UsageStatsWrapper>) usageStats;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result shows the no-apps text and opens BatteryKillingActivity with
            // "finish", as the pre-Marshmallow path does.
            if (usageStatsWrappersList.size() == 0) {
                txt_app_text.setText("");
                txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
                Intent i = new Intent(this, BatteryKillingActivity.class);
                i.putExtra("do", "finish");

                startActivity(i);
            } else {
                for (int i = 0; i < usageStatsWrappersList.size(); i++) {
                    if (i == 0) {
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(usageStatsWrappersList.get(finalI).getAppIcon());
                            }
                        }, 1000);

                    } else if (i == 1) {
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                img_scan_app[finalI].setImageDrawable(usageStatsWrappersList.get(finalI).getAppIcon());

                            }
                        }, 2000);
                    } else if (i == 2) {
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(usageStatsWrappersList.get(finalI).getAppIcon());
                            }
                        }, 3000);
                    }
                }
                txt_app_text.setText(usageStatsWrappersList.size() + " app(s) ");
                txt_hibernated.setText(getResources().getString(R.string.battery_app_hibernated_text));
            }
            // The grid is updated on both branches, including with an empty list.
            adapter2.setList(usageStatsWrappersList);
        }
    }

    /**
     * Presenter callback when usage access is missing: hides the spinner and shows the tappable
     * permission message.
     */
    @Override
    public void onUserHasNoPermission() {
        showProgressBar(false);
        permissionMessage.setVisibility(View.VISIBLE);
    }

    private void showProgressBar(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Converts level and scale to a percentage, picks one of three battery images and shows the
     * temperature. Example: 45 of 100 gives 45 and batter2. An invalid scale gives -1, which is at
     * most 20 and so shows batter1. A temp of 312 is shown as 31.2°C.
     */
    public void battery_changed(int currentLevel, int scale, int plugged, int temp) {
        batteryChargingLevel = -1;
        if (currentLevel >= 0 && scale > 0) {
            batteryChargingLevel = (currentLevel * 100) / scale;
        }

        batteryPercent.setText(batteryChargingLevel + "%");
        if (batteryChargingLevel <= 20) {
            img_battery.setImageResource(R.drawable.batter1);
        } else if (batteryChargingLevel > 20 && batteryChargingLevel <= 60) {
            img_battery.setImageResource(R.drawable.batter2);
        } else if (batteryChargingLevel > 60 && batteryChargingLevel <= 100) {
            img_battery.setImageResource(R.drawable.batter3);
        }
        float tempa = temp / 10.0f;
        tempLevel.setText( tempa + "°C");

    }

    public void plugged_out(final boolean usbCharge) {

    }

    public void plugged_in(final boolean usbCharge) {

    }


    /**
     * Builds the circular wave with a 5-pixel white border and creates its helper. The getColor
     * overload that takes a theme is only used from Marshmallow on.
     */
    private void initializeBatteryAnimation(WaveView waveView) {

        int frontColor, backColor, borderColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            frontColor = getResources().getColor(R.color.wave_front_col, null);
            backColor = getResources().getColor(R.color.wave_back_col, null);
            borderColor = getResources().getColor(R.color.white, null);
        } else {
            frontColor = getResources().getColor(R.color.wave_front_col);
            backColor = getResources().getColor(R.color.wave_back_col);
            borderColor = getResources().getColor(R.color.white);
        }

        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setWaveColor(backColor, frontColor);
        int borderWidth = 5;
        waveView.setBorder(borderWidth, borderColor);
        waveView.setVisibility(View.VISIBLE);
        waveViewHelper = new WaveViewHelper(waveView);
    }

    /**
     * On Marshmallow and later with access granted, it first shows the count from the previous
     * results, then shows the spinner and asks the presenter to reload; the answer arrives in
     * onUsageStatsRetrieved or onUserHasNoPermission. Before Marshmallow it rebinds the list from
     * the last scan without scanning again.
     */
    public void resume_Again_Adapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            if (isAccessGranted()) {
                if (usageStatsWrappersList.size() == 0) {
                    txt_app_text.setText("");
                    txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
                } else {
                    txt_app_text.setText(usageStatsWrappersList.size() + " app(s) ");
                }
                showProgressBar(true);
                presenter.retrieveUsageStats();

            } else {
                permissionMessage.setVisibility(View.VISIBLE);

            }
        } else {

            // Hides the kill button when the scan found nothing; it stays in layout because it is
            // INVISIBLE rather than GONE.
            if (appInfosmaiin.size() < 1) {
                img_battery_kill_process.setVisibility(View.INVISIBLE);
            }

            if (appInfosmaiin.size() == 0) {
                txt_app_text.setText("");
                txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
            } else {
                txt_app_text.setText(appInfosmaiin.size() + " app(s) ");
            }
            adapter = new BatterySelectionAdapter(BatterySelectionAppActivity.this, appInfosmaiin);
            recycler_view.setAdapter(adapter);


        }
    }

    /**
     * Restarts an existing wave in portrait or removes it in landscape. If none exists, a portrait
     * wave is built, and it gets the charge level only after the scan has finished, so the level
     * is not set while the scan overlay is still running.
     */
    public void resume_Again_WaveForm() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (waveViewHelper != null) {
            if (!isLandscape) {
                waveViewHelper.start();
            } else {
                waveViewHelper.cancel();
                waveViewHelper = null;
                waveView.setVisibility(View.GONE);
            }
        } else if (!isLandscape) {
            initializeBatteryAnimation(waveView);
            if (animFinish) {
                waveViewHelper.setBatteryPercentage(batteryChargingLevel);
            }
        }
    }
}
