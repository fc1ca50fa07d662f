package com.draterix.gmcleaner.BatterySaver.masterenergize.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Fills the WaveView up to the battery level and keeps its waves moving until cancelled.
 */
public class WaveViewHelper {
    private final WaveView waveView;
    private float waterLevelRatio;
    private AnimatorSet animatorSet;

    public WaveViewHelper(WaveView waveView) {
        this.waveView = waveView;
    }

    /**
     * 45 fills the glass to 0.45, and the water rises to it again.
     */
    public void setBatteryPercentage(int percentage) {
        waterLevelRatio = percentage / 100f;
        start();
    }

    public void start() {
        cancel();
        ObjectAnimator waveShift = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShift.setRepeatCount(ValueAnimator.INFINITE);
        waveShift.setDuration(1500);
        waveShift.setInterpolator(new LinearInterpolator());
        ObjectAnimator waterLevel = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, waterLevelRatio);
        waterLevel.setDuration(1000);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(waveShift, waterLevel);
        animatorSet.start();
    }

    /**
     * Stops the waves where they are; the water stays at its level.
     */
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        waveView.setWaterLevelRatio(waterLevelRatio);
    }
}
