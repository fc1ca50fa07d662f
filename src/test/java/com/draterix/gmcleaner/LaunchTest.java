/*
 * Starts the activity behind the package's launcher entry. For each label and class pair, it finds
 * the button whose tag is that class name, checks its label and clicks it. It then checks that the
 * started intent names that class and resolves against the manifest.
 */
package com.draterix.gmcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensEachScreen() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage("com.draterix.gmcleaner");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();

        String[][] buttons = {
                {"Battery Saver", "com.draterix.gmcleaner.BatterySaver.BatteryScannerActivity"},
                {"CPU Cooler", "com.draterix.gmcleaner.cputemppackage.CpuTemperature"},
                {"Cool Down", "com.draterix.gmcleaner.cputemppackage.Cooled"},
                {"Phone Boost", "com.draterix.gmcleaner.phoneboostpackage.PhoneBoost"},
                {"Antivirus", "com.draterix.gmcleaner.antiivirusmain.MainAntiVirus"},
        };
        for (String[] button : buttons) {
            // findViewWithTag compares tags with equals, so the tag must be exactly the class
            // name. A missing button gives null, and the next line fails.
            Button found = (Button) start.getWindow().getDecorView().findViewWithTag(button[1]);
            assertEquals(button[0], found.getText().toString());
            found.performClick();
            // Each click's intent is taken off the queue here, so the next button's check sees
            // only its own.
            Intent opened = shadowOf(start).getNextStartedActivity();
            assertEquals(button[1], opened.getComponent().getClassName());
            assertNotNull("declared in the manifest", packageManager.resolveActivity(opened, 0));
        }
    }
}
