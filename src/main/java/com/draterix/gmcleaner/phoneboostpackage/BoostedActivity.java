/*
 * Plays a short full-screen celebration and then closes itself. Half a second after creation a
 * rocket animation starts; when it ends the rocket is hidden, three star animations start
 * together, the center image appears 1000 ms later, and the activity finishes 2000 ms after the
 * rocket ended. Meanwhile a background thread steps the shared counter i from 0 to 100 with 1 ms
 * pauses, posting runnables to the UI thread that do nothing. Everything after the rocket hangs
 * off the rocket's end listener, so if that animation cannot load, the stars, the image and the
 * finish never happen.
 */
package com.draterix.gmcleaner.phoneboostpackage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.draterix.gmcleaner.R;

import tyrantgit.explosionfield.ExplosionField;

public class BoostedActivity extends AppCompatActivity {
    ExplosionField explosionField;
    ImageView ivgood, img_rocket, img_star_1, img_star_2, img_star_3;

    /**
     * Counter written only by the background thread started in onCreate; it runs from 0 up to 100.
     */
    int i = 0;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and fullscreen flags are requested before setContentView, which the framework
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boosted_1);
        // Attaches an ExplosionField to this activity's window.
        explosionField = ExplosionField.attach2Window(this);
        ivgood = findViewById(R.id.centerImage);
        img_rocket = findViewById(R.id.img_rocket);
        img_star_1 = findViewById(R.id.img_star_1);
        img_star_2 = findViewById(R.id.img_star_2);
        img_star_3 = findViewById(R.id.img_star_3);

        // A Handler made on the UI thread posts to the main looper, so first_MyAnim runs on the UI
        // thread 500 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                first_MyAnim();
            }
        }, 500);

        // With a 1 ms sleep per step, the 100 steps take at least about 100 ms. The loop exits
        // only once i reaches 100, so the check after it passes whenever i started at 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (i < 100) {
                    i = i + 1;
                    handler.post(new Runnable() {

                        public void run() {
                        }

                    });
                    try {
                        // Sleep 1ms
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps counting.
                        e.printStackTrace();
                    }
                }
                if (i == 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * Combines the scale from anime_scale with a fade from 1 to 0 over 1500 ms; an INFINITE repeat
     * count repeats the fade forever.
     */
    private void animateSet(ImageView ivgood) {
        // The set plays its children together: first the scale loaded from anime_scale, then the
        // alpha fade added below.
        AnimationSet set = new AnimationSet(true);
        set.setFillEnabled(true);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anime_scale);
        set.addAnimation(animation);
        // Reassigning the local variable does not affect the scale animation, which the set
        // already holds.
        animation = new AlphaAnimation(1f, 0f);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        animation.setInterpolator(interpolator);
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(animation);
        ivgood.startAnimation(set);
    }

    /**
     * Starts the rocket and schedules the rest of the sequence from its end callback. The listener
     * is attached after startAnimation but still takes effect, because the animation only begins
     * on a later frame of this same UI thread.
     */
    public void first_MyAnim() {
        try {
            Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.phoneboostrocket);
            // Without fill-after, the rocket snaps back to its laid-out position when the
            // animation ends, which is why it is hidden right afterwards.
            translate.setFillAfter(false);
            img_rocket.setVisibility(View.VISIBLE);
            img_rocket.startAnimation(translate);

            translate.setAnimationListener(new Animation.AnimationListener() {
                // Timeline measured from the rocket's end: all three stars start at once, the
                // center image shows at +1000 ms and the activity finishes at +2000 ms.
                public void onAnimationEnd(Animation animation) {
                    img_rocket.clearAnimation();
                    img_rocket.setVisibility(View.INVISIBLE);
                    star1_MyAnim();
                    star2_MyAnim();
                    star3_MyAnim();

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ivgood.setVisibility(View.VISIBLE);

                        }

                    }, 1000);
                    // Posted separately from the 1000 ms runnable, so finish() does not wait for
                    // that runnable; both delays count from the same moment.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);

                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        } catch (Exception e) {
            // On failure the rocket is hidden and no finish is scheduled, so the screen stays open
            // until the user leaves it.
            e.printStackTrace();
            img_rocket.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Star 1 becomes visible only when its animation actually starts, and its animation is cleared
     * on end so it returns to its laid-out state.
     */
    public void star1_MyAnim() {
        try {
            Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scalvpn1);
            translate.setFillAfter(false);
            img_star_1.startAnimation(translate);
            translate.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {

                    img_star_1.clearAnimation();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    img_star_1.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void star2_MyAnim() {
        try {
            // Star 2 uses its own resource, scalvpn2, and leaves its animation in place when it
            // ends.
            Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scalvpn2);
            translate.setFillAfter(false);
            img_star_2.startAnimation(translate);
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    img_star_2.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void star3_MyAnim() {
        try {
            // Star 3 loads the same scalvpn1 resource as star 1, so both move alike relative to
            // their own positions. Unlike star 1, it is made visible before starting as well as in
            // onAnimationStart.
            Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scalvpn1);
            translate.setFillAfter(false);
            img_star_3.setVisibility(View.VISIBLE);
            img_star_3.startAnimation(translate);
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    img_star_3.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
