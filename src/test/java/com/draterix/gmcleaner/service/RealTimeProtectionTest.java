/*
 * Tests real-time protection. One test creates MediaListenerService over the emulated Download
 * folder, writes an exe and two zip archives, and waits for the shared
 * Constant.virusInfectedFolders list, a toast, and notification 786 that opens
 * MainAntiVirusDetail. The other sends download-complete broadcasts and checks that the service
 * starts only when the Real_Time_Protection flag in TinyDB is true and ActivityManager does not
 * list the service as running. waitFor bridges the service's background work and the main looper.
 */
package com.draterix.gmcleaner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.antiivirusmain.MainAntiVirusDetail;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.shareddatabse.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RealTimeProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Alternates the main looper's due work with 10 ms of real sleep, up to 1000 times or about 10
     * s, and fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < 1000 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void watchingServiceFlagsNewFilesAndArchives() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        // The user folder photos exists before the service starts; photos.zip is written beside it
        // later.
        File photo = new File(downloads, "photos/cat.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "content".getBytes());
        // Empties the shared findings list before the service starts, so only what this test
        // causes is found.
        Constant.virusInfectedFolders.clear();
        // Only onCreate runs, with no start command, and the service must already be watching
        // after it.
        Robolectric.buildService(MediaListenerService.class).create();

        File game = new File(downloads, "game.exe");
        Files.write(game.toPath(), "content".getBytes());
        waitFor(() -> Constant.virusInfectedFolders.contains(game.getAbsoluteFile()));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("game.exe found virus !"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 786 is the notification id the service is expected to post under.
        Notification notification = shadowOf(notifications).getNotification(786);
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(MainAntiVirusDetail.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cleared so the next wait sees only a notification posted for the archive.
        notifications.cancelAll();
        File pack = zip(new File(downloads, "pack.zip"));
        // The archive's scan notifies last, after recording its findings and removing its extraction;
        // each event of the archive's writing starts one more such scan.
        waitFor(() -> shadowOf(notifications).getNotification(786) != null);
        assertTrue(Constant.virusInfectedFolders.contains(pack.getAbsoluteFile()));
        // The archive's entry is recorded at its extraction path inside pack/packextracted, beside
        // the archive.
        assertTrue(Constant.virusInfectedFolders.contains(new File(downloads, "pack/packextracted/evil.scr")));
        // The pack folder holding the extraction must then be removed.
        waitFor(() -> !new File(downloads, "pack").exists());

        // Beside a folder of the archive's name, only the extraction inside it goes.
        File photos = zip(new File(downloads, "photos.zip"));
        waitFor(() -> Constant.virusInfectedFolders.contains(photos.getAbsoluteFile()));
        waitFor(() -> !new File(downloads, "photos/photosextracted").exists());
        // The user's photos folder and the photo in it must survive.
        assertTrue(photo.exists());
    }

    /**
     * Unlike AntiVirusScanTest.zip, this creates no parent folders, so the Download folder must
     * already exist.
     */
    private static File zip(File file) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("evil.scr"));
            out.write("content".getBytes());
            out.closeEntry();
        }
        return file;
    }

    @Test
    public void downloadStartsTheWatchingServiceOnlyWhenProtectionIsOnAndItIsNotRunning() {
        TinyDB tinyDB = new TinyDB(app);
        Intent downloaded = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Protection is off by default, so this broadcast starts nothing.
        app.sendBroadcast(downloaded);
        // Delivers the broadcast to its receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        tinyDB.putBoolean(Constant.Real_Time_Protection, true);
        app.sendBroadcast(downloaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service is now reported as running, so the third broadcast must start nothing more.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MediaListenerService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        app.sendBroadcast(downloaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
