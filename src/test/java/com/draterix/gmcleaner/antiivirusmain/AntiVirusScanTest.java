/*
 * Runs the antivirus scan screen MainAntiVirus end to end under Robolectric with frames paused.
 * Each test lays out files, zip archives and fake installed apps on emulated storage or under the
 * working directory's data folder. It starts the screen and steps the main looper through scan
 * until the detail button shows. The listed rows are then compared with the names expected to be
 * flagged by file ending, archive contents, apk contents and device settings. write and zip are
 * package-visible so AntiVirusDetailTest can use them too.
 */
package com.draterix.gmcleaner.antiivirusmain;

import static com.draterix.gmcleaner.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.shareddatabse.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the emulated external storage, set in mountStorage before each test.
     */
    private File storage;

    @Before
    public void mountStorage() {
        // The scan's rotation loops forever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Marks storage as mounted before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void removeInstalledApks() {
        // installApp writes apks under data in the working directory, outside emulated storage, so
        // they are deleted here and do not outlast the test.
        delete(new File("data"));
    }

    /**
     * Deletes depth first, children before their folder, because a folder must be empty to be
     * deleted. listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Creates any missing parent folders, then writes the seven bytes of content, replacing any
     * existing file. Returns the same File so it can be used straight in asserts.
     */
    static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "content".getBytes());
        return file;
    }

    /**
     * Writes one entry per name, each holding content. Names are used as given, so ../escape.exe
     * makes an entry that points outside its extraction folder; with no names the archive is
     * empty. Closing the stream at the end of the try block writes the zip's central directory.
     */
    static File zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write("content".getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * An app with a launcher entry, whose installed apk (as the scan finds it, relative to the
     * working directory) holds the given entries.
     */
    private void installApp(String packageName, String label, String... apkEntries) throws Exception {
        // Flag 0 makes this a non-system app.
        install(packageName, label, 0);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The path is relative, so the apk lands in the process working directory as
        // data/app/<package>-1/base.apk; removeInstalledApks deletes it after the test.
        zip(new File("data/app/" + packageName + "-1/base.apk"), apkEntries);
    }

    /**
     * Runs the scan until it shows its detail button, and returns the rows it listed.
     */
    private static List<String> scan(MainAntiVirus antiVirus) throws InterruptedException {
        // Runs up to 2000 steps, each of 10 ms looper time plus 5 ms real sleep. The sleep lets
        // the scan's background work move on, while idleFor runs main-thread work and frames as
        // they fall due. The assert below fails after at most 20 s of looper time and about 10 s
        // of sleep.
        for (int step = 0; step < 2000 && antiVirus.findViewById(R.id.img_det).getVisibility() != View.VISIBLE; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, antiVirus.findViewById(R.id.img_det).getVisibility());
        RecyclerView list = antiVirus.findViewById(R.id.recyclerview);
        // Lays the list out at 1000 by 5000 px so the RecyclerView binds its rows; only rows
        // within that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text_virus)).getText().toString());
        }
        return rows;
    }

    @Test
    public void scansAppsAndFilesAndListsTheFindings() throws Exception {
        // Sets up three files to be flagged by ending or archive content, a text file and a clean
        // archive that should pass, an app whose apk holds an exe, and ADB set to 1. Protection is
        // left off.
        write(new File(storage, "Download/setup.exe"));
        write(new File(storage, "docs/run.bat"));
        write(new File(storage, "notes.txt"));
        zip(new File(storage, "pack.zip"), "evil.scr");
        zip(new File(storage, "clean.zip"), "readme.txt");
        installApp("com.example.bad", "Bad App", "assets/payload.exe");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);

        MainAntiVirus antiVirus = Robolectric.buildActivity(MainAntiVirus.class).setup().get();
        List<String> rows = scan(antiVirus);

        // The first three rows have a fixed order: the two settings findings, then the app by its
        // label. The file rows that follow have no fixed order, so they are sorted before
        // comparing.
        assertEquals(List.of("Real-Time Protection: Disabled", "USB Debugging Enabled", "Bad App"), rows.subList(0, 3));
        assertEquals(List.of("pack.zip", "run.bat", "setup.exe"), rows.subList(3, rows.size()).stream().sorted().toList());
        assertEquals("100 %", ((TextView) antiVirus.findViewById(R.id.text_percentage)).getText().toString());
        assertEquals(R.drawable.detail_btn,
                shadowOf(((ImageView) antiVirus.findViewById(R.id.img_det)).getDrawable()).getCreatedFromResId());
        assertTrue(new File(storage, "notes.txt").exists());
        // No extraction folder for the app's apk may be left on storage after the scan.
        assertFalse(new File(storage, "ApkAntiVirusEracted/com.example.bad").exists());
    }

    @Test
    public void flagsOnlyTheListedEndingsAndExtractsNoArchiveThatLeavesItsFolder() throws Exception {
        // Turns protection on so no settings row appears and only file rows remain.
        new TinyDB(app).putBoolean(Constant.Real_Time_Protection, true);
        // Already in sorted order, since the rows are sorted before the compare; l.txt, m.apk,
        // n.exe.bak and o.comx below must not be listed.
        List<String> flagged = List.of("a.com", "b.com.txt", "c.com.exe", "d.exe.com", "e.exe", "f.scr",
                "g.bat", "h.pif", "i.scf", "j.lnk", "k.inf");
        for (String name : flagged) {
            write(new File(storage, "mix/" + name));
        }
        for (String name : List.of("l.txt", "m.apk", "n.exe.bak", "o.comx")) {
            write(new File(storage, "mix/" + name));
        }
        // An archive holding one exe and one entry whose name climbs out of its extraction folder.
        zip(new File(storage, "slip.zip"), "evil.exe", "../escape.exe");

        List<String> rows = scan(Robolectric.buildActivity(MainAntiVirus.class).setup().get());

        assertEquals(flagged, rows.stream().sorted().toList());
        // slip.zip is not among the expected rows, and neither of its entries may exist on disk
        // afterwards: an archive with an entry outside its folder is expected not to be extracted
        // at all.
        assertFalse(new File(storage, "slip/escape.exe").exists());
        assertFalse(new File(storage, "slip/slipextracted/evil.exe").exists());
    }

    @Test
    public void archiveScanKeepsTheUserFolderOfItsNameAndListsPathsWithADashNumber() throws Exception {
        new TinyDB(app).putBoolean(Constant.Real_Time_Protection, true);
        // A user folder named photos shares its name with photos.zip; extraction happens inside it
        // as photos/photosextracted, and the photo must survive.
        File photo = write(new File(storage, "photos/cat.jpg"));
        zip(new File(storage, "photos.zip"), "evil.exe");
        // A folder name with a dash number must not stop its file from being listed.
        write(new File(storage, "Camera-1/run.bat"));

        List<String> rows = scan(Robolectric.buildActivity(MainAntiVirus.class).setup().get());

        assertEquals(List.of("photos.zip", "run.bat"), rows.stream().sorted().toList());
        assertTrue(photo.exists());
        assertFalse(new File(storage, "photos/photosextracted").exists());
    }

    @Test
    public void withNothingFoundTheButtonGoesBack() throws Exception {
        new TinyDB(app).putBoolean(Constant.Real_Time_Protection, true);
        // Holds only a harmless file, so nothing is listed and the button shows the back image
        // instead of the detail image.
        write(new File(storage, "notes.txt"));

        MainAntiVirus antiVirus = Robolectric.buildActivity(MainAntiVirus.class).setup().get();

        assertEquals(List.of(), scan(antiVirus));
        assertEquals(R.drawable.back_btn,
                shadowOf(((ImageView) antiVirus.findViewById(R.id.img_det)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoFileToScanTheScanStillEnds() throws Exception {
        // Storage holds no file at all; scan still asserts that the button appears, so the scan
        // must reach its end.
        new TinyDB(app).putBoolean(Constant.Real_Time_Protection, true);

        assertEquals(List.of(), scan(Robolectric.buildActivity(MainAntiVirus.class).setup().get()));
    }

    @Test
    public void storageIsCountedInTheBackgroundAndLeavingStopsTheScan() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is queued in this list instead of running, so the test decides when it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        File threat = write(new File(storage, "Download/setup.exe"));
        installApp("com.example.bad", "Bad App", "assets/payload.exe");

        ActivityController<MainAntiVirus> controller = Robolectric.buildActivity(MainAntiVirus.class).setup();
        // Still 0 right after setup, because the counting task has not run yet.
        assertEquals(0, controller.get().totalfiles);

        // The screen is torn down before any background work runs. The queued tasks then run one
        // at a time, each followed by the main thread's pending work, and any task they queue
        // joins the list.
        controller.pause().stop().destroy();
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Leaving must stop the scan: nothing is extracted and the file is never recorded. The
        // list holds absolute files, hence getAbsoluteFile.
        assertFalse(new File(storage, "ApkAntiVirusEracted").exists());
        assertFalse(Constant.virusInfectedFolders.contains(threat.getAbsoluteFile()));
    }
}
