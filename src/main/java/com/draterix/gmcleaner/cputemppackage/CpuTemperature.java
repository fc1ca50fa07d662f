/*
 * Shows a CPU temperature check and then a cooling countdown. onCreate reads a battery temperature
 * through BatteryHelper and starts two animation loops that never end on their own: a scan line
 * moving low and high, and two board images fading in turn. A first thread counts to 100 with no
 * delay. After it, the UI thread shows the temperature, asks the system to kill the background
 * processes of non-system apps, and starts cooldown. cooldown counts a second counter to 100 at 70
 * ms per step, then clears the animations and closes the activity after 2 seconds.
 */
package com.draterix.gmcleaner.cputemppackage;

import android.app.ActivityManager;
import android.content.Context;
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

public class CpuTemperature extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, and setContentView below
        // sets it; asking later throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The preferences are opened before BatteryHelper is built, because its constructor
        // receives them.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);


        setContentView(R.layout.activity_cpu_temperature_1);
        tvnumber = findViewById(R.id.tvnumbers);
        tvCooling = findViewById(R.id.tvBoosting);
        ivcputemp= findViewById(R.id.ivcputemp);
        ivcputemp_1= findViewById(R.id.ivcputemp_1);

        tvtemp = findViewById(R.id.batteryTemp);
        battMan =  new BatteryHelper(prefs);

        // This is integer division, so the remainder is dropped; for example, a reading of 357
        // becomes 35.
        temp= battMan.getBatteryTemp(this)/10;
        line=findViewById(R.id.scanline);
        // These two calls start the scan line loop and the board cross-fade loop. Both keep
        // running until cooldown clears them.
        animate(line, R.anim.translateline_low);
        animate_fade_out_1(ivcputemp);


        Thread counter = new Thread(new Runnable() {
            public void run() {
                // There is no sleep in this loop, so it reaches 100 almost at once, and each
                // posted runnable shows whatever value i holds when it runs.
                while (i < 100) {
                    i = i + 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvtemp.setText(i + "%");

                        }
                    });
                }

                if(i==100){
                    // runOnUiThread from a background thread queues this on the main queue behind
                    // the earlier handler posts. The temperature text therefore replaces the
                    // percentages, and the kill step runs before cooldown starts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tvtemp.setText("Temperature  :"+temp+"℃");
                            killBackgroundApps();
                            cooldown();

                        }

                    });

                }

            }


        });
        counter.start();
    }


    /**
     * i drives the first count and j drives cooldown. Neither is reset, so each instance runs one
     * pass of each.
     */
    int i = 0;
    int j=0;
    int temp;
    TextView tvnumber,tvtemp,tvCooling;
    TextView getTvtemp;
    ImageView line,ivcputemp,ivcputemp_1;
    Button btnCool;
    private Handler handler = new Handler();
    private LinearLayout adLayout;

    SharedPreferences prefs;
    /**
     * The field is static, so every instance shares one helper, and each onCreate replaces it.
     */
    static BatteryHelper battMan;

    /**
     * This method and animate_fade_out_2 call each other from onAnimationEnd, making an endless
     * cycle. Each one brings its own board image to the front, fades it out, and then hands over
     * to the other image.
     */
    public void animate_fade_out_1(final ImageView iv) {
        ivcputemp.bringToFront();
        ivcputemp.setImageResource(R.drawable.cpu_boardaa);
        ivcputemp_1.setImageResource(R.drawable.cpu_board_2bb);
        Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        iv.startAnimation(fadeout);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivcputemp_1.setImageResource(R.drawable.cpu_board_2bb);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_fade_out_2(ivcputemp_1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * The mirror of animate_fade_out_1: it fades ivcputemp_1 and then calls animate_fade_out_1
     * again when the fade ends.
     */
    public void animate_fade_out_2(final ImageView iv) {
        ivcputemp_1.bringToFront();
        ivcputemp_1.setImageResource(R.drawable.cpu_board_2bb);
        ivcputemp.setImageResource(R.drawable.cpu_boardaa);
        Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        iv.startAnimation(fadeout);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivcputemp.setImageResource(R.drawable.cpu_boardaa);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_fade_out_1(ivcputemp);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * This method and animate_high start each other when an animation ends, moving the view back
     * and forth without end. On each start they set ivcputemp, whatever iv is: cpu_boardaa for the
     * low move and cpu_board_2bb for the high one.
     */
    public void animate(final ImageView iv,final int animId) {

        Animation anim = AnimationUtils.loadAnimation(this, animId);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivcputemp.setImageResource(R.drawable.cpu_boardaa);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_high(iv,R.anim.translateline_high);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void animate_high(final ImageView iv,final int animId) {

        Animation anim = AnimationUtils.loadAnimation(this, animId);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivcputemp.setImageResource(R.drawable.cpu_board_2bb);


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate(iv,R.anim.translateline_low);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Lists every installed application and asks ActivityManager to kill the background processes
     * of each non-system package except this app. killBackgroundProcesses needs the
     * KILL_BACKGROUND_PROCESSES permission and throws a SecurityException without it.
     */
    private void killBackgroundApps() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();

        // skip system apps and this app itself
        for (ApplicationInfo apps : installedApps) {
            // FLAG_SYSTEM is the bit with value 1, so masking the flags and comparing the result
            // with 1 tests that single bit.
            if ((apps.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            if (apps.packageName.equals(myPackage))
                continue;

            mActivityManager.killBackgroundProcesses(apps.packageName);

        }
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    /**
     * Starts a second worker thread with 100 steps and a 70 ms sleep after each, about 7 seconds
     * in all. Each step is posted through the main-thread handler to update tvnumber.
     */
    public void cooldown() {
        Thread counter = new Thread(new Runnable() {
            public void run() {
                while(j < 100){
                    j = j + 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvnumber.setText(j+"%");
                            // Only a runnable that reads 100 shows the finished text. It reads j
                            // when it runs, not when it was posted.
                            if(j==100){
                                tvCooling.setText("\n\n\n\nCooled !!");
                            }
                        }
                    });



                    try {
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The loop only ends once j reaches 100, going up by one from 0, so this holds on
                // a normal exit.
                if(j==100){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The animations are cleared first. The finished screen then stays 2
                            // seconds before finish, while the main thread goes on drawing.
                            line.clearAnimation();
                            ivcputemp.clearAnimation();
                            ivcputemp_1.clearAnimation();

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


        });
        counter.start();
    }

}
