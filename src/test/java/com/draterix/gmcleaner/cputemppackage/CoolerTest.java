/*
 * Tests the CPU cooling screens under Robolectric with native graphics and frames paused.
 * runUntilClosed steps the main looper in 10 ms slices with short real sleeps, collecting each
 * percentage shown and the moment the Cooled text first appears. It then asserts the screen stayed
 * up for a given hold before finishing. The first test seeds a battery temperature and two apps
 * before starting CpuTemperature. The second starts Cooled alone and reads the dial's drawn
 * pixels.
 */
package com.draterix.gmcleaner.cputemppackage;

import static com.draterix.gmcleaner.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.draterix.gmcleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the dial check reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoolerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // The screens loop their animations forever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Lets the screen's counting threads run, and collects the counts shown, until it closes. The
     * counts are read when the main thread gets to them, so some are skipped. The finished screen
     * stays up for holdMillis of the main thread's clock before it closes.
     */
    private static Set<String> runUntilClosed(Activity activity, long holdMillis) throws InterruptedException {
        Set<String> counts = new HashSet<>();
        // Looper time at the start of the step in which Cooled first showed; -1 until then.
        long cooledAt = -1;
        // At most 3000 steps, which is 30 s of looper time.
        for (int step = 0; step < 3000 && !activity.isFinishing(); step++) {
            // Read before idleFor, so cooledAt can be up to 10 ms earlier than the text change,
            // which makes the hold check lenient by that much.
            long stepStart = SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            counts.add(((TextView) activity.findViewById(R.id.tvnumbers)).getText().toString());
            // Uses endsWith because the text is preceded by line breaks.
            if (cooledAt < 0 && ((TextView) activity.findViewById(R.id.tvBoosting)).getText().toString().endsWith("Cooled !!")) {
                cooledAt = stepStart;
            }
            // Gives the screen's counting threads real time to move on.
            Thread.sleep(5);
        }
        assertTrue(activity.isFinishing());
        // With holdMillis 2000, for example, the screen may finish no sooner than 2000 ms of
        // looper time after the step in which Cooled first showed.
        assertTrue(cooledAt >= 0 && SystemClock.uptimeMillis() - cooledAt >= holdMillis);
        return counts;
    }

    @Test
    public void cpuCoolerShowsTemperatureStopsAppsAndCools() throws Exception {
        // Sent sticky so a receiver registered later still gets it. EXTRA_TEMPERATURE is in tenths
        // of a degree, so 357 means 35.7, and the expected label shows 35 with the fraction
        // dropped.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 357));
        // A system app and a user app: the last package passed to killBackgroundProcesses must be
        // the user app.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.mail", "Mail", 0);

        CpuTemperature cooler = Robolectric.buildActivity(CpuTemperature.class).setup().get();
        Set<String> counts = runUntilClosed(cooler, 2000);

        assertEquals("Temperature  :35℃", ((TextView) cooler.findViewById(R.id.batteryTemp)).getText().toString());
        assertEquals("com.example.mail",
                shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // More than 20 distinct counts shows the percentage climbed in steps and reached 100%.
        assertTrue(counts.size() > 20 && counts.contains("100%"));
        assertEquals("\n\n\n\nCooled !!", ((TextView) cooler.findViewById(R.id.tvBoosting)).getText().toString());
    }

    @Test
    public void coolDownFillsTheDialThenCloses() throws Exception {
        Cooled cooled = Robolectric.buildActivity(Cooled.class).setup().get();
        Set<String> counts = runUntilClosed(cooled, 3000);

        assertTrue(counts.size() > 20 && counts.contains("100%"));
        assertEquals(View.VISIBLE, cooled.findViewById(R.id.centerImage).getVisibility());
        assertEquals("\n\n\n\nCooled !!", ((TextView) cooled.findViewById(R.id.tvBoosting)).getText().toString());

        // At 100 the dial's ring is filled all round: its leftmost point is no longer grey.
        View dial = cooled.findViewById(R.id.seek_bar);
        Bitmap bitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(bitmap));
        // In the CircleSeekBar drawing used here, the ring's stroke lies between min/24 and min/8
        // from the left edge when the view is no wider than tall. x = min/14 falls inside it: for
        // a 280 px view, x is 20, within 11.7 to 35.
        int stroke = Math.min(dial.getWidth(), dial.getHeight()) / 14;
        // The screen is expected to have set the reached colour to cyan.
        assertEquals(Color.CYAN, bitmap.getPixel(stroke, dial.getHeight() / 2));
    }
}
