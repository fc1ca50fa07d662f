/*
 * Runs the hibernation screen. It walks through the apps picked on the selection screen and stops
 * their background processes one at a time while a circular bar fills from 0 to 100. It then plays
 * a closing animation and records when it finished. onCreate picks the path from the "do" extra:
 * "aboveMarsh" reads the static BatterySelectionAppActivity.usageStatsWrappersList and
 * "belowMarsh" reads the static appInfosmaiin, and this screen empties each list from the front. A
 * worker thread raises the counter and posts each value to the main thread, which handles an app
 * whenever the counter reaches nextStep.
 */
package com.draterix.gmcleaner.BatterySaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.shareddatabse.TinyDB;
import com.skyfishjy.library.RippleBackground;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.lang.reflect.Method;
import java.util.List;

public class BatteryKillingActivity extends AppCompatActivity {

    CircleSeekBar progress;
    /**
     * Progress counter from 0 to 100. It is written by the worker thread in startthreadBelow or
     * startthreadAbove and read by the runnables that thread posts to the main thread.
     */
    int i = 0;
    ImageView img_icon;
    TextView txt_hib;
    RippleBackground rippleBackground;
    int nextStep = 0;
    TextView txt_curr_app;
    TextView txt_total_apps;
    /**
     * One-based position of the app being handled. It is shown when the run starts and raised at
     * each step, though each step then clears the text.
     */
    int currapp = 1;
    ImageView img_icon_top;
    int addition = 0;
    ActivityManager amgr;
    TinyDB tinyDB;

    private Handler handler = new Handler();
    private ActivityManager mActivityManager = null;

    /**
     * Hidden ActivityManager.removeTask(int, int), looked up by reflection in init. It stays null
     * if the lookup fails.
     */
    private Method mRemoveTask;

    private AnimatorSet animatorSet;
    private boolean animationRunning = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_kill_all_process);
        String messsage = getIntent().getStringExtra("do");
        init();

        // Cutoff of 30 seconds ago. A stored PowerSaver_Battery time later than this counts as a
        // recent run, and that time is written when the closing animation in animateMyButtonzoomin
        // ends.
        long lastMills = System.currentTimeMillis() - (1000 * 30);

        if (  (tinyDB.getLong(Constant.PowerSaver_Battery, 0)  >lastMills)) {
            txt_total_apps.setVisibility(View.GONE);
            txt_curr_app.setVisibility(View.GONE);
            txt_hib.setText("Already Hibernated");
            beforeFinish();
        } else {


            // The three extras are different strings, so at most one of these branches runs. Any
            // other value starts no run and leaves the bar as it is.
            if (messsage.equals("finish")) {
                txt_total_apps.setVisibility(View.GONE);
                txt_curr_app.setVisibility(View.GONE);
                txt_hib.setText("Already Hibernated");
                beforeFinish();
            }
            if (messsage.equals("aboveMarsh")) {

                int first1 = 100;
                try {
                    txt_total_apps.setText("/" + BatterySelectionAppActivity.usageStatsWrappersList.size());
                    int uusageApps = BatterySelectionAppActivity.usageStatsWrappersList.size();
                    // nextStep is the progress value at which the next app is handled, and
                    // addition is the gap between apps. With 4 apps, 100 / 4 = 25, so apps are
                    // handled at 25, 50, 75 and 100. With 3 apps, integer division gives 33, 66
                    // and 99.
                    nextStep = first1 / uusageApps;
                    addition = nextStep;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                startthreadAbove();

            }
            if (messsage.equals("belowMarsh")) {

                int first = 100;
                try {
                    txt_total_apps.setText("/" + BatterySelectionAppActivity.appInfosmaiin.size());
                    int uusageApps = BatterySelectionAppActivity.appInfosmaiin.size();
                    nextStep = first / uusageApps;
                    addition = nextStep;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                startthreadBelow();
            }
        }

    }

    /**
     * Binds the views, colours the bar and looks up removeTask. onCreate calls it before the
     * 30-second check because that check and both start methods read the fields it sets.
     */
    private void init() {
        tinyDB = new TinyDB(this);
        rippleBackground = findViewById(R.id.content);
        progress = findViewById(R.id.progress);
        img_icon = findViewById(R.id.img_icon);
        txt_hib = findViewById(R.id.txt_hib);
        txt_curr_app = findViewById(R.id.txt_curr_app);
        txt_total_apps = findViewById(R.id.txt_total_apps);
        img_icon_top = findViewById(R.id.img_icon_top);
        progress.setReachedColor(getResources().getColor(R.color.green_croller));
        progress.setUnreachedColor(getResources().getColor(R.color.bat_prog_inner));
        progress.setPointerColor(getResources().getColor(R.color.green_croller));
        try {
            Class<?> cls = Class.forName("android.app.ActivityManager");
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // removeTask is not public API, so it is fetched by name with an (int, int) signature.
            // Any failure is only logged and leaves mRemoveTask null.
            mRemoveTask = cls.getMethod("removeTask", Integer.TYPE, Integer.TYPE);
            mRemoveTask.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.i("MyActivityManager", "No Such Class Found Exception", e);
        } catch (Exception e) {
            Log.i("MyActivityManager", "General Exception occurred", e);
        }
    }

    /**
     * Removes each recent task except the first entry, which getRecentTasks lists as the most
     * recent task.
     */
    public void clearRecentTasks() {
        List<ActivityManager.RecentTaskInfo> recentTasks = mActivityManager
                .getRecentTasks(1000, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        for (int i = 1; i < recentTasks.size(); i++) {
            removeTask(recentTasks.get(i).persistentId, 0);
        }
    }

    /**
     * Returns the result of the reflected call, or false when the call throws. That includes the
     * case where init left mRemoveTask null.
     */
    public boolean removeTask(int taskId, int flags) {
        try {
            return (Boolean) mRemoveTask.invoke(mActivityManager, taskId, flags);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MyActivityManager", "Task removal failed", e);
            return false;
        }
    }

    /**
     * Asks the system to stop the background processes of every installed package whose
     * FLAG_SYSTEM bit is clear and whose name is not "mypackage", and then kills the given pid.
     */
    public void clean(String pname, int pid)
    {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ApplicationInfo packageInfo : packages) {
            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
                continue;
            }
            if(packageInfo.packageName.equals("mypackage"))
                continue;
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
        }

        android.os.Process.killProcess(pid);
        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
    }

    /**
     * Same package sweep as clean, but it kills no pid. startthreadAbove calls it.
     */
    public void cleanabove(String pname)
    {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ApplicationInfo packageInfo : packages) {
            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
                continue;
            }
            if(packageInfo.packageName.equals("mypackage"))
                continue;
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
        }
    }

    /**
     * Below path. It shows the first app's icon, then a worker thread raises i by 1 every 40 ms,
     * which takes about 4 seconds to reach 100. appInfosmaiin must not be empty here, since get(0)
     * runs before the thread starts.
     */
    public void startthreadBelow() {
        amgr=(ActivityManager)getSystemService(ACTIVITY_SERVICE);

        amgr.getRunningAppProcesses();
        img_icon.setImageDrawable(BatterySelectionAppActivity.appInfosmaiin.get(0).getIcon());
        txt_curr_app.setText(""+currapp);
        new Thread(new Runnable() {
            public void run() {
                while (i < 100) {
                    i++;

                    // Update the progress bar and display the
                    //current value in the text view
                    handler.post(new Runnable() {
                        public void run() {
                            progress.setCurProcess(i);
                            // This runs on the main thread, so currapp, nextStep and the list are
                            // only changed there. When the bar reaches or has passed nextStep, the
                            // head of the list is cleaned and removed, and nextStep moves on by
                            // addition.
                            if(i >= nextStep){
                                currapp=currapp+1;
                                try {
                                    // clean sweeps all non-system packages and kills the head
                                    // app's pid, and the killBackgroundProcesses call below
                                    // targets the head package again before it is dropped.
                                    BatteryKillingActivity.this.clean(BatterySelectionAppActivity.appInfosmaiin.get(0).getPname(),BatterySelectionAppActivity.appInfosmaiin.get(0).getPid());
                                    img_icon.setImageDrawable(BatterySelectionAppActivity.appInfosmaiin.get(0).getIcon());
                                    amgr.killBackgroundProcesses(BatterySelectionAppActivity.appInfosmaiin.get(0).getPname());
                                    // Dropping the head makes the next app index 0 for the
                                    // following step, so the list shrinks by one per step.
                                    BatterySelectionAppActivity.appInfosmaiin.remove(0);
                                    // After the last app is removed, this get(0) throws. The catch
                                    // absorbs it, so nextStep still advances.
                                    img_icon.setImageDrawable(BatterySelectionAppActivity.appInfosmaiin.get(0).getIcon());
                                    txt_curr_app.setText("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // With 3 apps and an addition of 33, steps fire at 33, 66 and 99.
                                // nextStep then becomes 132, which i never reaches, so nothing
                                // fires at 100.
                                nextStep=nextStep+addition;
                            }
                        }
                    });
                    try {
                        // Sleep briefly
                        // Just to display the progress slowly
                        Thread.sleep(40);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The loop only exits with i at 100. This runnable is queued on the main thread
                // after the last posted step, so the final app is handled before beforeFinish
                // runs.
                if (i == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            beforeFinish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Above path. It runs the same flow over usageStatsWrappersList but steps every 100 ms, so the
     * bar takes about 10 seconds. Each step passes the head's package name to cleanabove.
     */
    public void startthreadAbove() {
        amgr=(ActivityManager)getSystemService(ACTIVITY_SERVICE);

        img_icon.setImageDrawable(BatterySelectionAppActivity.usageStatsWrappersList.get(0).getAppIcon());
        txt_curr_app.setText(""+currapp);
        new Thread(new Runnable() {
            public void run() {
                while (i < 100) {
                    i++;

                    // Update the progress bar and display the
                    //current value in the text view
                    handler.post(new Runnable() {
                        public void run() {
                            progress.setCurProcess(i);
                            if(i >= nextStep){
                                currapp=currapp+1;
                                try {
                                    BatteryKillingActivity.this.cleanabove(BatterySelectionAppActivity.usageStatsWrappersList.get(0).getUsageStats().getPackageName());
                                    img_icon.setImageDrawable(BatterySelectionAppActivity.usageStatsWrappersList.get(0).getAppIcon());
                                    amgr.killBackgroundProcesses(BatterySelectionAppActivity.usageStatsWrappersList.get(0).getUsageStats().getPackageName());
                                    BatterySelectionAppActivity.usageStatsWrappersList.remove(0);
                                    img_icon.setImageDrawable(BatterySelectionAppActivity.usageStatsWrappersList.get(0).getAppIcon());
                                    txt_curr_app.setText("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                nextStep=nextStep+addition;
                            }
                        }
                    });
                    try {
                        // Sleep briefly
                        // Just to display the progress slowly
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (i == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            beforeFinish();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Switches to the finished view and starts the closing animation. That animation's end handler
     * saves the time read by the 30-second check in onCreate, so the "Already Hibernated" path
     * also refreshes that time.
     */
    public void beforeFinish() {
        progress.setVisibility(View.GONE);
        txt_hib.setVisibility(View.VISIBLE);
        img_icon.setVisibility(View.GONE);

        img_icon_top.setImageResource(R.drawable.bat_circle);
        animateMyButtonzoomin(img_icon_top);
    }

    /**
     * Shrinks the view to 0.9 and back once. X takes 1000 ms each way and Y takes 500 ms, so the
     * set ends after about 2 seconds and then finishes the activity.
     */
    public void zoomanim_in_out(View view)
    {

        ObjectAnimator objectAnimatorscaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f);
        objectAnimatorscaleX.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorscaleX.setRepeatCount(1);
        objectAnimatorscaleX.setDuration(1000);
        ObjectAnimator objectAnimatorscaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f);
        objectAnimatorscaleY.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorscaleY.setRepeatCount(1);
        objectAnimatorscaleY.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(objectAnimatorscaleX, objectAnimatorscaleY);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            @Override
            public void onAnimationPause(Animator animator) {
                super.onAnimationPause(animator);
            }

            @Override
            public void onAnimationResume(Animator animator) {
                super.onAnimationResume(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }

        });
    }
    /**
     * Plays objectanimbar on the view. When it ends, it stores the current time and the check
     * flag, then closes the screen.
     */
    public void animateMyButtonzoomin(final ImageView imageView)
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.objectanimbar);
        imageView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
              tinyDB.putLong(Constant.PowerSaver_Battery,System.currentTimeMillis());
                tinyDB.putBoolean(Constant.PowerSaver_Battery_CHeck,true);
                        finish();

            }
        });
    }
}
