/*
 * Runs a timed cooling progress screen. Six snow images and a pulsing boundary image animate while
 * a background thread counts from 1 to 100. Each count is posted to the main thread, which updates
 * the percentage text and the circular seek bar. At 100 it swaps to a finished image and text, and
 * a delayed task later stops every animation and closes the activity. The counter field is shared
 * between the worker thread and the runnables it posts.
 */
package com.draterix.gmcleaner.cputemppackage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draterix.gmcleaner.R;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class Cooled extends AppCompatActivity {

    TextView tvnumber,tvCooling;
    ImageView ivgood;
    ImageView boundary2, snow1, snow2, snow3, snow4, snow5, snow6;

    /**
     * The counter thread writes this, and each posted runnable reads it only when it runs on the
     * main thread. A runnable can therefore see a later value than the one current when it was
     * posted.
     */
    int i = 0;
    /**
     * Built without a looper argument while the activity is being created on the main thread, so
     * everything posted through it runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Loads an animation resource and starts it on the view. It is used once for each snow image.
     */
    public void animate(ImageView iv, int animId) {
        Animation anim = AnimationUtils.loadAnimation(this, animId);
        iv.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooled);
        boundary2 = findViewById(R.id.boundary2);
        tvnumber = findViewById(R.id.tvnumbers);
        tvCooling = findViewById(R.id.tvBoosting);
        ivgood = findViewById(R.id.centerImage);

        snow1 = findViewById(R.id.snow1);
        snow2 = findViewById(R.id.snow2);
        snow3 = findViewById(R.id.snow3);
        snow4 = findViewById(R.id.snow4);
        snow5 = findViewById(R.id.snow5);
        snow6 = findViewById(R.id.snow6);
        // Each snow image gets its own translate resource, except snow6 and snow5, which share
        // small_trans1.
        animate(snow1, R.anim.small_trans4);
        animate(snow3, R.anim.small_trans5);
        animate(snow4, R.anim.small_trans2);
        animate(snow6, R.anim.small_trans1);
        animate(snow2, R.anim.small_trans3);
        animate(snow5, R.anim.small_trans1);
        animateSet(boundary2);

        Thread counter = new Thread(new Runnable() {
            public void run() {
                // There are 100 steps with a 70 ms sleep after each, so the count takes about 7
                // seconds in all.
                while (i < 100) {
                    i = i + 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvnumber.setText(i + "%");
                            // The seek bar is looked up again on every tick instead of being kept
                            // in a field.
                            CircularSeekBar seekbar = findViewById(R.id.seek_bar);
                            seekbar.setProgress(i);

                            // Only a runnable that reads 100 switches the screen to its finished
                            // state.
                            if (i == 100) {
                                ivgood.setVisibility(View.VISIBLE);
                                tvCooling.setText("\n\n\n\nCooled !!");
                                tvnumber.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                    try {
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        // An interruption is only printed, and the loop carries on counting.
                        e.printStackTrace();
                    }
                }
                // The loop only ends once i reaches 100, going up by one from 0, so this holds on
                // a normal exit.
                if(i==100){
                    // The finished screen stays up for 3 seconds, while the main thread goes on
                    // drawing, before the animations stop and the activity closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boundary2.clearAnimation();
                            snow1.clearAnimation();
                            snow2.clearAnimation();
                            snow3.clearAnimation();
                            snow4.clearAnimation();
                            snow5.clearAnimation();
                            snow6.clearAnimation();
                            Cooled.this.finish();

                        }
                    }, 3000);

                }

            }


        });
        counter.start();

    }

    /**
     * Combines the scale animation from the resource with an alpha fade from fully visible to
     * invisible over 1500 ms. The fade repeats forever, so it runs until the delayed task clears
     * it.
     */
    private void animateSet(ImageView iv) {

        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillEnabled(true);

        Animation image_scale = AnimationUtils.loadAnimation(this,R.anim.anime_scale);
        animSet.addAnimation(image_scale);

        Animation a = new AlphaAnimation(1.00f, 0.00f);
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(1500);
        a.setRepeatCount(Animation.INFINITE);
        animSet.addAnimation(a);
        iv.startAnimation(animSet);
    }

    /**
     * Back closes the screen at once instead of waiting for the count to finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
