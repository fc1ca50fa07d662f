/*
 * Shows a scanning screen for about 3 seconds and then replaces itself with
 * BatterySelectionAppActivity. onCreate loads preferences, binds views and reads the battery
 * temperature through BatteryHelper. It then starts two animation loops. The scan line alternates
 * between a low and a high translation, and the icon alternates fading out and in, with each
 * animation starting the other from its end handler. A delayed post on the shared handler opens
 * the next screen, and onDestroy clears that handler.
 */
package com.draterix.gmcleaner.BatterySaver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.cputemppackage.helper.BatteryHelper;

import java.util.List;

public class BatteryScannerActivity extends AppCompatActivity{

    ImageView line;
    ImageView ivcputemp, ivcputemp_1, img_back;

    private LinearLayout adLayout;
    Button btnCool;
    TextView getTvtemp, tvtemp;
    SharedPreferences prefs;
    /**
     * Static, so each onCreate replaces the instance with one built from that screen's prefs.
     */
    static BatteryHelper battMan;
    int batterytemp;
    int batteryj = 0;

    private Handler handler = new Handler();

    // used for catching back button press
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);

        // prefs is loaded before init because init passes it to the BatteryHelper constructor.
        prefs = getSharedPreferences("MyPrefs",
                MODE_PRIVATE);
        setContentView(R.layout.activity_battery_scanning);

        init();

        animate(line, R.anim.translateline_low_bat);
        animate_fade_out_1(ivcputemp);

        // After 3000 ms this opens the app selection screen and finishes this one, so going back
        // does not return to the scan.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = new Intent(BatteryScannerActivity.this, BatterySelectionAppActivity.class);


                BatteryScannerActivity.this.startActivity(resultIntent);
                BatteryScannerActivity.this.finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the scan drops the pending step, so the selection screen does not open.
        handler.removeCallbacksAndMessages(null);
    }

  private void init() {
      img_back = findViewById(R.id.img_back);
        ivcputemp = findViewById(R.id.ivcputemp);
        ivcputemp_1 = findViewById(R.id.ivcputemp_1);
        battMan = new BatteryHelper(prefs);
        // Integer division drops the remainder, so a reading of 357 becomes 35.
        batterytemp = battMan.getBatteryTemp(this)/10;
        line=findViewById(R.id.scanline);

    }


    /**
     * Fades the image out. animate_fade_out_2 then fades it back in and calls this again, so the
     * pair keeps looping on ivcputemp.
     */
    public void animate_fade_out_1(final ImageView imgvw) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        imgvw.startAnimation(anim);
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
                animate_fade_out_2(ivcputemp);
            }
        });
    }

    public void animate_fade_out_2(final ImageView imgvw) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        imgvw.startAnimation(anim);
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
                animate_fade_out_1(ivcputemp);
            }
        });
    }

    /**
     * Runs the given animation and then the high translation. The high translation's end handler
     * starts the low one again, so the line keeps moving between the two.
     */
    public void animate(final ImageView imgvw,int animId)
    {
        Animation anim = AnimationUtils.loadAnimation(this, animId);

        imgvw.startAnimation(anim);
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
                animate_high(imgvw,R.anim.translateline_high_bat);
            }
        });

    }
    public void animate_high(final ImageView imgvw,int animId) {
        Animation anim = AnimationUtils.loadAnimation(this, animId);

        imgvw.startAnimation(anim);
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
                animate(imgvw,R.anim.translateline_low_bat);
            }
        });
    }

    /**
     * Stops the background processes of each installed package whose FLAG_SYSTEM bit is clear,
     * skipping this app's own package name.
     */
    private void killBackgroundApps()
    {
        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
        String myPackage = this.getApplicationContext().getPackageName();
        for (ApplicationInfo packageInfo : packages) {
            if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
                continue;
            }
            if(packageInfo.packageName.equals(myPackage))
                continue;
            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
        }
    }

    /**
     * True only when an active network exists and is connected or connecting. No active network
     * gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * 100 steps of 70 ms take about 7 seconds. Then, on the UI thread, it stops all three
     * animations and finishes 2 seconds later.
     */
    public void cooldown() {
        new Thread(new Runnable() {
            public void run() {
                while (batteryj < 100) {
                    batteryj++;
                    handler.post(new Runnable() {
                        public void run() {
                        }
                    });
                    try {
                        // Sleep for 70 milli seconds.
                        // Just to display the progress slowly
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (batteryj == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            line.clearAnimation();
                            ivcputemp.clearAnimation();
                            ivcputemp_1.clearAnimation();
                            // The finish is posted on the same handler that onDestroy clears, and
                            // it runs 2000 ms after the animations are cleared.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);

                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Finds running processes whose process name equals pname. It kills each by pid and asks the
     * system to stop background processes for every package that process hosts. A null process
     * list does nothing.
     */
    public void clean(String pname)
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procinfos = am.getRunningAppProcesses();

        if (procinfos != null) {

            for (int i = 0; i < procinfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo procinfo = procinfos.get(i);
                String[] pkgList = procinfo.pkgList;
                String pkg = procinfos.get(i).processName;
                boolean selectedForKill = false;
                if (pkg.equals(pname)) {
                    selectedForKill = true;
                }
                if (selectedForKill) {
                    // A failure for one process is printed, and the loop goes on to the remaining
                    // processes.
                    try {
                        android.os.Process.killProcess(procinfo.pid);
                        for (int j = 0; j < pkgList.length; j++) {
                            am.killBackgroundProcesses(pkgList[j]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
