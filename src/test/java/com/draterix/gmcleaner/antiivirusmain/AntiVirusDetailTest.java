/*
 * Drives the antivirus results screen under Robolectric. The test seeds the shared list
 * Constant.virusInfectedFolders with three real files on emulated storage, two entries naming
 * settings problems and one path inside an apk. It then opens MainAntiVirusDetail with the scan
 * counts as string extras. Each row is found by its heading through row and its resolve or ignore
 * button is clicked. The test then checks file deletion, row removal, the stored protection flag,
 * and the service or activity the screen started. Rescan must start MainAntiVirus and finish this
 * screen.
 */
package com.draterix.gmcleaner.antiivirusmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.service.MediaListenerService;
import com.draterix.gmcleaner.shareddatabse.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The row whose heading reads head, or null.
     */
    private static View row(MainAntiVirusDetail detail, String head) {
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // Lays the list out at a fixed 1000 by 5000 px so the RecyclerView binds its rows; without
        // a measure and layout it has no children to search. Rows that fall outside that height
        // are not children, so they are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Compares the whole heading text. When no row matches, including a row the screen
            // removed, the loop ends and null is returned, which the test uses to assert removal.
            if (((TextView) row.findViewById(R.id.text_virus_head)).getText().toString().equals(head)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void resultsScreenResolvesIgnoresAndRescans() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File threat = AntiVirusScanTest.write(new File(storage, "Download/setup.exe"));
        File ignored = AntiVirusScanTest.write(new File(storage, "docs/run.bat"));
        File copy = AntiVirusScanTest.write(new File(storage, "Download/setup-1.exe"));
        // Starts from an empty list so the screen shows exactly the six entries added below.
        Constant.virusInfectedFolders.clear();
        Constant.virusInfectedFolders.add(threat);
        Constant.virusInfectedFolders.add(ignored);
        Constant.virusInfectedFolders.add(copy);
        // These two entries are not files: their names are the settings problems, and the headings
        // used for them below are those same names.
        Constant.virusInfectedFolders.add(new File("/Real-Time Protection: Disabled"));
        Constant.virusInfectedFolders.add(new File("/USB Debugging Enabled"));
        // Builds an absolute path under the working directory's data/app/com.example.bad-1 folder,
        // with split appended straight after base.apk and /x/payload.exe after that. The test
        // expects this row's heading to be (unknown), and its resolve to ask to uninstall
        // com.example.bad, the package name without the dash number.
        Constant.virusInfectedFolders.add(new File(new File("data/app/com.example.bad-1/base.apk").getAbsolutePath()
                + "split" + "/x/payload.exe"));

        // Both counts are passed as strings, and the labels checked below show them as given.
        Intent results = new Intent(app, MainAntiVirusDetail.class)
                .putExtra(Constant.total_items_scanned, "7")
                .putExtra(Constant.found_virus, "6");
        MainAntiVirusDetail detail = Robolectric.buildActivity(MainAntiVirusDetail.class, results).setup().get();
        assertEquals("Found Problems : 6", ((TextView) detail.findViewById(R.id.txt_found_virus_no)).getText().toString());
        assertEquals(" Scanned Items : 7", ((TextView) detail.findViewById(R.id.txt_virus_total_scanned)).getText().toString());

        // Resolving a file entry must delete the file from storage and drop its row.
        row(detail, "setup.exe").findViewById(R.id.txt_resolve).performClick();
        assertFalse(threat.exists());
        assertNull(row(detail, "setup.exe"));
        // A dash number in a plain file name must not change how the file is handled: setup-1.exe
        // is deleted just like setup.exe.
        row(detail, "setup-1.exe").findViewById(R.id.txt_resolve).performClick();
        assertFalse(copy.exists());

        // Ignore removes the row but leaves the file on disk.
        row(detail, "run.bat").findViewById(R.id.txt_ignore).performClick();
        assertTrue(ignored.exists());
        assertNull(row(detail, "run.bat"));

        // Resolving the protection entry must store true under Real_Time_Protection and start
        // MediaListenerService.
        row(detail, "Real-Time Protection: Disabled").findViewById(R.id.txt_resolve).performClick();
        assertTrue(new TinyDB(app).getBoolean(Constant.Real_Time_Protection));
        assertEquals(MediaListenerService.class.getName(),
                shadowOf(detail).getNextStartedService().getComponent().getClassName());

        row(detail, "USB Debugging Enabled").findViewById(R.id.txt_resolve).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

        row(detail, "(unknown)").findViewById(R.id.txt_resolve).performClick();
        Intent uninstall = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        // After six clicks over six entries, exactly three entries must still be in the shared
        // list.
        assertEquals(3, Constant.virusInfectedFolders.size());

        // Rescan opens the scan screen and closes this one.
        detail.findViewById(R.id.img_rescan).performClick();
        assertEquals(MainAntiVirus.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
