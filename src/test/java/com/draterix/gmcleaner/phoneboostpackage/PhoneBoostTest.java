/*
 * Tests the phone boost flow under Robolectric. PhoneBoost is given a fake memory state, two user
 * apps with distinct icons and a system app, each with a recent usage record. The test watches the
 * icon that passes across the screen, the RAM text, and which app the boost button stops. The
 * intent PhoneBoost starts is then fed to BoostedActivity, and its timed reveal and close are
 * checked by stepping the looper. A second test binds one ContactGroup through GroupAdapter and
 * reads the resulting row.
 */
package com.draterix.gmcleaner.phoneboostpackage;

import static com.draterix.gmcleaner.TestApps.install;
import static com.draterix.gmcleaner.TestApps.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.phoneboostpackage.adapter.GroupAdapter;
import com.draterix.gmcleaner.phoneboostpackage.model.ContactGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // The rings spin forever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Gives each package a solid-colour icon derived from its name's hash and returns the very
     * object registered. ColorDrawable has no equals of its own, so the list and set checks below
     * compare these icons by identity.
     */
    private Drawable installWithIcon(String packageName) {
        install(packageName, packageName, 0);
        Drawable icon = new ColorDrawable(packageName.hashCode());
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
        return icon;
    }

    /**
     * Runs the main-thread work that falls due within the next millis of looper time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void boostStopsAppsAndOpensTheBoostedScreen() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sizes in bytes, 1048576 bytes to the MB.
        memory.totalMem = 4096L * 1048576;
        memory.availMem = 2048L * 1048576;
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        shadowOf(activityManager).setMemoryInfo(memory);
        Drawable mailIcon = installWithIcon("com.example.mail");
        Drawable gameIcon = installWithIcon("com.example.game");
        install("com.android.systemui", "System UI", ApplicationInfo.FLAG_SYSTEM);
        // Last used 30, 20 and 10 minutes ago, so mail is the oldest and System UI the most
        // recent.
        used("com.example.mail", 30);
        used("com.example.game", 20);
        used("com.android.systemui", 10);

        ActivityController<PhoneBoost> boostController = Robolectric.buildActivity(PhoneBoost.class).setup();
        PhoneBoost boost = boostController.get();
        assertEquals("2048MB / 4096MB", ((TextView) boost.findViewById(R.id.tvramdetaill)).getText().toString());
        ImageView passing = boost.findViewById(R.id.img_phone_anim);
        List<Drawable> passed = new ArrayList<>();
        // Runs 100 steps of 50 ms, 5 s of looper time in all. Each distinct icon seen while the
        // view is visible is recorded once, in order of first appearance.
        for (int step = 0; step < 100; step++) {
            if (passing.getVisibility() == View.VISIBLE && !passed.contains(passing.getDrawable())) {
                passed.add(passing.getDrawable());
            }
            idle(50);
        }
        // Only the two user apps' icons may pass; the system app's never shows.
        assertEquals(2, passed.size());
        assertEquals(Set.of(mailIcon, gameIcon), new HashSet<>(passed));
        String counted = ((TextView) boost.findViewById(R.id.tvramspace)).getText().toString();
        // The freed count must be a whole number of MB no larger than the 2048 MB free; the text
        // itself serves as the failure message.
        assertTrue(counted, counted.matches("\\d+MB") && Integer.parseInt(counted.replace("MB", "")) <= 2048);

        boost.findViewById(R.id.btnboost).performClick();
        // The apps come from ApkInfoExtractor; the system app is left alone.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertFalse(boost.removeTask(1, 0));
        assertTrue(boost.isFinishing());
        // Taken before the controller destroys the screen, then used to start BoostedActivity
        // below.
        Intent toBoosted = shadowOf(boost).getNextStartedActivity();
        boostController.pause().stop().destroy();

        // The boosted screen runs no endless animation: frames may move the clock themselves.
        ShadowChoreographer.setPaused(false);
        BoostedActivity boosted = Robolectric.buildActivity(BoostedActivity.class, toBoosted).setup().get();
        // At 700 ms the rocket is hidden, the first star shown and the centre image still hidden.
        // The centre image shows by 1700 ms, and the screen closes between 1700 and 2700 ms.
        idle(700);
        assertEquals(View.INVISIBLE, boosted.findViewById(R.id.img_rocket).getVisibility());
        assertEquals(View.VISIBLE, boosted.findViewById(R.id.img_star_1).getVisibility());
        assertEquals(View.INVISIBLE, boosted.findViewById(R.id.centerImage).getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, boosted.findViewById(R.id.centerImage).getVisibility());
        assertFalse(boosted.isFinishing());
        idle(1000);
        assertTrue(boosted.isFinishing());
    }

    @Test
    public void groupRowShowsNameMemoryAndIcon() {
        Drawable icon = new ColorDrawable(0xFF00FF00);
        List<ContactGroup> groups = List.of(new ContactGroup("Mail", icon, "MEM: 150 Mb"));
        // A null convertView leaves the adapter no row to reuse, so a new one must be built.
        View row = new GroupAdapter(app, R.layout.group_list_row, groups).getView(0, null, new FrameLayout(app));

        assertEquals("Mail", ((TextView) row.findViewById(R.id.tvGroupName)).getText().toString());
        assertEquals("MEM: 150 Mb", ((TextView) row.findViewById(R.id.TvMemoryInfo)).getText().toString());
        // The row must show the very Drawable held by the group.
        assertSame(icon, ((ImageView) row.findViewById(R.id.contactIcon)).getDrawable());
    }
}
