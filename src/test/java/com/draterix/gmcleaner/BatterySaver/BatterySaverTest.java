/*
 * Drives the battery saver screens in Robolectric with frames paused. Apps are installed and
 * marked used through TestApps, and each activity is built from the intent the previous one
 * started. The clock is stepped by hand, so the scanner's timing, the wave and the hibernation run
 * frame by frame. One test withdraws usage access through the AppOpsManager shadow.
 */
package com.draterix.gmcleaner.BatterySaver;

import static com.draterix.gmcleaner.TestApps.install;
import static com.draterix.gmcleaner.TestApps.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatterySaverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // The screens loop their animations forever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Moves the clock a frame at a time, so that each frame runs.
     */
    private static void idle(long millis) {
        // Steps in 10 ms, so idle(3000) makes 300 steps. A length that is not a multiple of 10
        // rounds up: idle(15) moves 20 ms.
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void scansRecentAppsAndHibernatesThem() throws Exception {
        install("com.example.mail", "Mail", 0);
        install("com.example.game", "Game", 0);
        install("com.example.idle", "Idle", 0);
        used("com.example.mail", 1);
        used("com.example.game", 1);
        // Idle is installed but never used, and UsagePresenter skips the app's own package, so two
        // apps should be listed.
        used(app.getPackageName(), 1);

        BatteryScannerActivity scanner = Robolectric.buildActivity(BatteryScannerActivity.class).setup().get();
        idle(3000);
        assertTrue(scanner.isFinishing());
        // getNextStartedActivity returns and removes the oldest started intent, so each later call
        // sees the next one.
        Intent toSelection = shadowOf(scanner).getNextStartedActivity();

        ActivityController<BatterySelectionAppActivity> selectionController =
                Robolectric.buildActivity(BatterySelectionAppActivity.class, toSelection).setup();
        BatterySelectionAppActivity selection = selectionController.get();
        // Android delivers the battery broadcast after onCreate (Robolectric would deliver a sticky
        // one during registerReceiver, before the views are bound).
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 357));
        idle(4000);
        assertEquals("2 app(s) ", ((TextView) selection.findViewById(R.id.txt_app_text)).getText().toString());
        RecyclerView grid = selection.findViewById(R.id.recycler_view);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_app_name)).getText().toString());
        }
        assertEquals(Set.of("Mail", "Game"), names);
        // Level 45 of scale 100 shows as 45%, and temperature 357, in tenths of a degree, shows as
        // 35.7°C on the next line.
        assertEquals("45%", ((TextView) selection.findViewById(R.id.batteryLevel)).getText().toString());
        assertEquals("35.7°C", ((TextView) selection.findViewById(R.id.tempLevel)).getText().toString());
        assertEquals(R.drawable.batter2,
                shadowOf(((ImageView) selection.findViewById(R.id.img_battery)).getDrawable()).getCreatedFromResId());
        // The water rises to 45 %: below that line the wave's colour, above it nothing.
        idle(1000);
        View wave = selection.findViewById(R.id.wave);
        Bitmap bitmap = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // At 45 % the surface lies 0.55 of the height from the top and swings by 0.05 of it, so
        // between 0.50 and 0.60. The sample at 0.8 is under water and the one at 0.3 above it.
        assertEquals(selection.getResources().getColor(R.color.wave_front_col, null),
                bitmap.getPixel(wave.getWidth() / 2, wave.getHeight() * 4 / 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(wave.getWidth() / 2, wave.getHeight() * 3 / 10));

        selection.findViewById(R.id.img_battery_kill_process).performClick();
        Intent toKilling = shadowOf(selection).getNextStartedActivity();
        // The hibernation screen is asked for with the extra "aboveMarsh". Pausing the selection
        // screen lets it be resumed later, as when the user comes back.
        assertEquals("aboveMarsh", toKilling.getStringExtra("do"));
        selectionController.pause();

        BatteryKillingActivity killing = Robolectric.buildActivity(BatteryKillingActivity.class, toKilling).setup().get();
        // The shadow keeps only the latest package passed to killBackgroundProcesses. It is read
        // after every step and gathered in a set, which may also hold null from before the first
        // kill.
        ShadowActivityManager activityManager = shadowOf(app.getSystemService(android.app.ActivityManager.class));
        Set<String> killed = new HashSet<>();
        // Runs at most 4000 steps; the short real sleep lets work off the main thread move on
        // between frames.
        for (int step = 0; step < 4000 && !killing.isFinishing(); step++) {
            idle(10);
            killed.add(activityManager.getBackgroundPackage());
            Thread.sleep(5);
        }
        assertTrue(killing.isFinishing());
        assertTrue(killed.containsAll(Set.of("com.example.mail", "com.example.game")));

        // Back on the selection screen, the fresh hibernation closes it too.
        selectionController.resume();
        assertTrue(selection.isFinishing());

        // A second hibernation with the same extra, started straight away, shows the
        // already-hibernated text.
        BatteryKillingActivity again = Robolectric.buildActivity(BatteryKillingActivity.class,
                new Intent(app, BatteryKillingActivity.class).putExtra("do", "aboveMarsh")).setup().get();
        assertEquals("Already Hibernated", ((TextView) again.findViewById(R.id.txt_hib)).getText().toString());
    }

    @Test
    public void hibernatesEveryAppEvenWhenTheScreenLagsBehindTheCount() throws Exception {
        install("com.example.mail", "Mail", 0);
        install("com.example.game", "Game", 0);
        used("com.example.mail", 1);
        used("com.example.game", 1);
        BatterySelectionAppActivity selection = Robolectric.buildActivity(BatterySelectionAppActivity.class).setup().get();
        selection.findViewById(R.id.img_battery_kill_process).performClick();

        BatteryKillingActivity killing = Robolectric.buildActivity(BatteryKillingActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup().get();
        // The count reaches its end before the main thread gets to its steps.
        for (int wait = 0; wait < 400 && killing.i < 100; wait++) {
            Thread.sleep(50);
        }
        // By now up to 400 waits of 50 ms real time have let killing.i reach 100. These 100 ms of
        // frames then run the steps queued on the main thread.
        idle(100);
        // The static list is read straight off the class and must be empty once hibernation is
        // done.
        assertEquals(List.of(), BatterySelectionAppActivity.usageStatsWrappersList);
    }

    @Test
    public void leavingTheScanOpensNoSelectionScreen() {
        ActivityController<BatteryScannerActivity> scanner = Robolectric.buildActivity(BatteryScannerActivity.class).setup();
        scanner.get().onBackPressed();
        // The scan is left and destroyed before its 3000 ms run out; the idle then checks that
        // nothing starts afterwards.
        scanner.pause().stop().destroy();
        idle(3000);
        assertNull(shadowOf(scanner.get()).getNextStartedActivity());
    }

    @Test
    public void withNoRecentAppThereIsNothingToHibernate() {
        BatterySelectionAppActivity selection = Robolectric.buildActivity(BatterySelectionAppActivity.class).setup().get();

        // With no app marked used, the screen shows its no-app text and starts an activity whose
        // extra is "finish".
        assertEquals(selection.getString(R.string.battery_no_app_hibernated_text),
                ((TextView) selection.findViewById(R.id.txt_hibernated)).getText().toString());
        assertEquals("finish", shadowOf(selection).getNextStartedActivity().getStringExtra("do"));
    }

    @Test
    public void withoutUsageAccessAsksForIt() {
        // MODE_IGNORED is not MODE_ALLOWED, so UsagePresenter's access check fails.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);

        BatterySelectionAppActivity selection = Robolectric.buildActivity(BatterySelectionAppActivity.class).setup().get();
        // Creating the screen opens the usage access settings on its own. Clicking the message
        // toasts and opens them again, and the later getNextStartedActivity sees that new intent
        // because this one is already taken.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(selection).getNextStartedActivity().getAction());
        View message = selection.findViewById(R.id.grant_permission_message);
        assertEquals(View.VISIBLE, message.getVisibility());

        message.performClick();
        assertEquals("You have to give permission of UsageAccess in order to use this.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(selection).getNextStartedActivity().getAction());
    }
}
