/*
 * Runs a device scan screen and shows each finding in a RecyclerView fed from
 * Constant.virusInfectedFolders, which the settings checks and the worker tasks append to. A
 * loader thread first counts files under the storage roots and queues the base.apk paths of
 * launchable apps. The app phase extracts one apk per task and walks it for flagged file
 * extensions, moving progress from 0 to 60 percent, and its last task starts the file phase. The
 * file phase walks each root in turn for the same extensions, moving progress up to 100 percent,
 * and gives every archive it finds its own extraction task. The queues are lists whose head is the
 * item being worked on.
 */
package com.draterix.gmcleaner.antiivirusmain;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.antiivirusmain.adapters.SingleGroupAdapter;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.service.MediaListenerService;
import com.draterix.gmcleaner.shareddatabse.TinyDB;
import com.skyfishjy.library.RippleBackground;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MainAntiVirus extends AppCompatActivity {
    ImageView img_scan_rotate;
    ImageView img_det;
    TextView text_dir;
    TextView text_files;
    TextView textdirfile;
    TextView text_percentage;
    RotateAnimation rAnim;
    RippleBackground rippleBackground;
    ImageView img_back;
    /**
     * Every regular file the file phase visits is appended here, flagged or not. Its size is the
     * count of files done that drives the 60 to 100 percent progress; it is not a list of
     * findings.
     */
    ArrayList<File> virusArrayList;
    ArrayList<File> virusArrayListApp;
    /**
     * Queue of storage roots that hold at least one file, filled by getTotalFiles. The head is the
     * root BackTaskFile is walking, and it is removed when that walk ends.
     */
    ArrayList<String> stringArrayListdir;
    /**
     * Queue of base.apk paths for the app phase. It stays index-aligned with drawableArrayList and
     * applist_filter, because BackTaskApp removes index 0 from all three together.
     */
    ArrayList<String> stringArrayListdirApp;
    /**
     * One entry per archive found by the file phase. BackTaskUnZIp reads only its size, removing
     * the head as each task ends, to tell when the last archive has finished.
     */
    ArrayList<String> stringArrayListdirzipfiles;
    /**
     * Gets each apk path that BackTaskApp extracts; BackTaskUnZIpApp uses its size the same way,
     * as a count of pending archives.
     */
    ArrayList<String> stringArrayListdirzipfilesApp;
    /**
     * Sum of the file counts of the roots queued in stringArrayListdir. It is the divisor of the
     * file-phase progress and the item count sent to the detail screen.
     */
    int totalfiles = 0;
    int totalfiles_cache = 0;
    int totalfiles_sd = 0;
    int totalfiles_data = 0;
    int totalfiles_root = 0;
    int totalfiles_external = 0;

    /**
     * Number of apps queued for the app phase, fixed when loading ends; the divisor of the 0 to 60
     * percent progress.
     */
    int totalfiles_app = 0;
    /**
     * Read by BackTaskUnZIpApp's last callback to decide whether it starts a BackTaskApp on the
     * next queued apk; init sets it false.
     */
    boolean is_check_app_condition = false;
    Animation in;
    Animation out;
    RelativeLayout rel_app_anim;
    ImageView img_app_anim;
    ImageView img_app_scan_bar;
    private Handler imageSwitcherHandler;
    ImageSwitcher img_app_1;
    ImageSwitcher img_app_2;
    ImageSwitcher img_app_3;
    ImageSwitcher img_app_4;

    private int animationCounter = 1;
    BackTaskFile backTaskFile;

    private RecyclerView recyclerView;
    private SingleGroupAdapter singleGroupAdapter;
    private PackageManager packageManager = null;
    private List<ApplicationInfo> applist = null;

    List<ApplicationInfo> applist_4 = null;
    /**
     * Launchable apps whose apk is queued, in queue order; the icon of the first one is shown when
     * the app phase starts.
     */
    List<ApplicationInfo> applist_filter;
    /**
     * Icons in the same order as stringArrayListdirApp, shown one by one as each apk is scanned.
     */
    ArrayList<Drawable> drawableArrayList;
    BackTaskApp backTaskApp;
    AnimatorSet setapp;
    TinyDB tinyDB;
    /**
     * Set true once every root has been walked.
     */
    boolean is_check_cond = false;
    boolean is_check_condApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds the content, which is
        // why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lay_antivirus);
        packageManager = getPackageManager();
        init();

        // The back button cancels the file task held in backTaskFile before leaving; an exception
        // while cancelling is printed, and leaving still happens.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (backTaskFile != null)
                        backTaskFile.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onBackPressed();
            }
        });

        // Order matters. LoadApplications runs getTotalFiles in the background, so that
        // stringArrayListdir is filled before it starts the app phase, and the app phase then hands
        // over to the file phase.
        startMyAnimation();
        // With real-time protection on, the listener service is started if it is not already
        // running. With it off, an entry whose path names that state is added to the findings, so
        // it shows in the list and counts toward the result.
        if (tinyDB.getBoolean(Constant.Real_Time_Protection)) {
            checkRealTime();
        } else {
            File file=new File("/Real-Time Protection: Disabled");
            Constant.virusInfectedFolders.add(file);
            updateMyRecycler();
        }
        checkunknown();
        checkUSB();
        new LoadApplications().execute();

        // The detail screen gets both numbers as strings: the summed file count, and the number of
        // entries in the shared finding list, which includes the entries added by the settings
        // checks.
        img_det.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainAntiVirus.this, MainAntiVirusDetail.class);
                intent.putExtra(Constant.total_items_scanned, totalfiles + "");
                intent.putExtra(Constant.found_virus, Constant.virusInfectedFolders.size() + "");
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the views and empties every queue and every shared list in Constant, so a new visit
     * starts with no findings from an earlier scan. It has to run before any check or task, since
     * those append to these lists.
     */
    private void init() {
        drawableArrayList = new ArrayList<>();
        tinyDB = new TinyDB(this);

        stringArrayListdir = new ArrayList<>();
        stringArrayListdirApp = new ArrayList<>();
        stringArrayListdirzipfiles = new ArrayList<>();
        stringArrayListdirzipfilesApp = new ArrayList<>();
        virusArrayList = new ArrayList<>();
        virusArrayListApp = new ArrayList<>();
        is_check_app_condition = false;
        rippleBackground = findViewById(R.id.content);
        img_scan_rotate = findViewById(R.id.img_scan_rotate);
        img_scan_rotate.setVisibility(View.VISIBLE);

        img_det = findViewById(R.id.img_det);
        img_det.setVisibility(View.GONE);
        text_dir = findViewById(R.id.text_dir);
        text_files = findViewById(R.id.text_files);
        textdirfile = findViewById(R.id.textdirfile);
        text_percentage = findViewById(R.id.text_percentage);
        img_back = findViewById(R.id.img_back);

        rel_app_anim = findViewById(R.id.rel_app_anim);
        rel_app_anim.setVisibility(View.VISIBLE);

        img_app_anim = findViewById(R.id.img_app_anim);
        img_app_scan_bar = findViewById(R.id.img_app_scan_bar);

        recyclerView = findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        stringArrayListdir.clear();
        stringArrayListdirzipfiles.clear();
        stringArrayListdirApp.clear();
        applist_filter = new ArrayList<>();
        applist_filter.clear();
        stringArrayListdirzipfilesApp.clear();

        Constant.virusInfectedFolders.clear();
        Constant.virusInfectedFolders_2.clear();
        Constant.virusInfectedApps.clear();
        drawableArrayList.clear();
        setapp = new AnimatorSet();
    }

    /**
     * Starts the app phase on the head of the apk queue and shows that app's icon. If the queue is
     * empty, get(0) throws, and the catch goes straight to the file phase, so a device with no
     * queued apks still has its files scanned.
     */
    public void startscanningapp() {
        try {
            backTaskApp = new BackTaskApp();
            text_percentage.setText("0%");
            text_dir.setText("Scanning Application");
            img_app_anim.setImageDrawable(applist_filter.get(0).loadIcon(packageManager));
            animate(img_app_scan_bar, R.anim.translateline_hor);
            backTaskApp.execute(stringArrayListdirApp.get(0));
        } catch (Exception e) {
            startscanning();
            e.printStackTrace();
        }
    }

    /**
     * Hides the app-phase panel and starts one BackTaskFile on the first root; each later root is
     * started from the previous task's onPostExecute.
     */
    public void startscanning() {
        end_App_animation();

        // With no root holding a file there is nothing to walk, and the scan is complete.
        if (stringArrayListdir.isEmpty()) {
            myScanCompleted();
            return;
        }
        backTaskFile = new BackTaskFile();
        text_dir.setText("Scanning Files");
        backTaskFile.execute(stringArrayListdir.get(0));
    }


    public void startMyAnimation() {
        rippleBackground.startRippleAnimation();
        rotateCirlcles();

    }

    /**
     * Spins the scan image one full turn every 1000 ms around its own centre, at constant speed,
     * until myScanCompleted clears it.
     */
    public void rotateCirlcles() {
        rAnim = new RotateAnimation(0f, +360f, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rAnim.setRepeatCount(RotateAnimation.INFINITE);
        rAnim.setInterpolator(new LinearInterpolator());
        rAnim.setDuration(1000);
        img_scan_rotate.startAnimation(rAnim);

    }

    /**
     * Counts regular files by recursion, adding each subdirectory's count, and skips entries that
     * are neither files nor directories. A null listFiles result, as for an unreadable folder or a
     * plain file, counts as 0. Example: a folder with two files and a subfolder holding three
     * gives 5.
     */
    public int numberOfFiles(File directory) {
        int files = 0;
        File[] fList = directory.listFiles();
        if (fList != null)
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isDirectory()) {
                    files += numberOfFiles(fList[i]);
                } else if (fList[i].isFile()) {
                    files++;
                }
            }
        return files;
    }

    /**
     * Runs on LoadApplications' worker thread, so the root queue and totalfiles are ready before
     * onPostExecute starts the app phase. A root is queued only when it holds at least one file.
     * When external storage is not mounted, the app's own files folder is counted instead.
     * Example: 10 cached files and 240 on external storage queue both roots and make totalfiles
     * 250.
     */
    public void getTotalFiles() {

        if (Environment.getDownloadCacheDirectory() != null) {
            File directory = new File(Environment.getDownloadCacheDirectory().toString());
            totalfiles_cache = 0;
            totalfiles_cache = numberOfFiles(directory);
            if (totalfiles_cache > 0) {
                Log.i("file", " CacheDirectory : " + totalfiles_cache);
                stringArrayListdir.add(Environment.getDownloadCacheDirectory().toString());
                // totalfiles is added to here and never reset in this method, so it relies on
                // starting at 0.
                totalfiles = totalfiles + totalfiles_cache;
            }
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directory = new File(Environment.getExternalStorageDirectory().toString());
            totalfiles_sd = 0;
            totalfiles_sd = numberOfFiles(directory);
            if (totalfiles_sd > 0) {
                Log.i("file", " ExternalStorageDirectory sd exists : " + totalfiles_sd);
                stringArrayListdir.add(Environment.getExternalStorageDirectory().toString());
                totalfiles = totalfiles + totalfiles_sd;
            }
        } else {
            File directory = new File(getFilesDir().toString());
            totalfiles_sd = 0;
            totalfiles_sd = numberOfFiles(directory);
            if (totalfiles_sd > 0) {
                Log.i("file", " ExternalStorageDirectory sd exists not : " + totalfiles_sd);
                stringArrayListdir.add(getFilesDir().toString());
                totalfiles = totalfiles + totalfiles_sd;
            }
        }


    }

    /**
     * Deletes the children before the folder itself, since File.delete does not remove a directory
     * that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Makes a single folder level with mkdir, so it succeeds only when the parent exists. It
     * returns the File whether or not the folder was created.
     */
    public File createFolder(String toCreate) {
        File folder = new File(toCreate);
        boolean success = true;

        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {
        } else {
        }
        return folder;
    }

    /**
     * Returns true only when every entry name, resolved against destPath and made canonical, is
     * destPath itself or lies below it. Example: with destPath /sdcard/a/aextracted, the entry
     * ../../b resolves to /sdcard/b, so false is returned and the callers extract nothing from
     * that archive. A file ZipFile cannot open, such as a rar that is not in zip format, throws an
     * IOException and also gives false.
     */
    private boolean entriesStayInside(String zipPath, String destPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            String dest = new File(destPath).getCanonicalPath();
            // The trailing separator keeps a sibling folder such as /sdcard/a/aextracted2 from
            // passing the prefix test.
            String base = dest + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destPath, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(dest) && !target.startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps only the apps the package manager can give a launch intent for, in input order; an app
     * whose lookup throws is left out.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        List<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    /**
     * Ends the scan: shows 100 % and the result button. The detail image is used when the shared
     * list has any entry, the settings-check entries included, and the back image otherwise.
     * Either one pulses, and the spinning image stops and hides.
     */
    public void myScanCompleted() {
        text_percentage.setText("100 %");
        img_det.setVisibility(View.VISIBLE);
        if (Constant.virusInfectedFolders.size() > 0) {
            img_det.setVisibility(View.VISIBLE);
            img_det.setImageResource(R.drawable.detail_btn);
            zoomanim_in_out(img_det);
        } else {
            img_det.setImageResource(R.drawable.back_btn);
            zoomanim_in_out(img_det);
        }
        img_scan_rotate.clearAnimation();
        img_scan_rotate.setVisibility(View.INVISIBLE);

    }


    /**
     * Adds an entry naming the state when the secure setting that allows installs from unknown
     * sources reads 1. If the setting is missing, the exception is printed and nothing is added.
     */
    public void checkunknown() {
        try {
            boolean enabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            if (enabled) {

                File file = new File("/Unknown Resources Enabled");
                Constant.virusInfectedFolders.add(file);
                updateMyRecycler();

            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void checkUSB() {
        // The adb setting is read with a default of 0, so a missing value counts as off and adds
        // nothing.
        if (Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
            //adb is on
            File file = new File("/USB Debugging Enabled");
            Constant.virusInfectedFolders.add(file);
            updateMyRecycler();
        }

    }

    public void checkwifi() {

        WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        // getSSID returns the name wrapped in double quotes; the regex strips one surrounding
        // pair, so a quoted Home becomes Home and can be compared with ScanResult.SSID.
        String connected_wifi = wifiManager.getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");

        if (results != null) {
            // Each scan result for the connected name whose capabilities mention none of WPA2,
            // WPA, WEP or AES adds one entry, so two open access points sharing the name add two.
            for (ScanResult result : results) {

                if (connected_wifi.equals(result.SSID)) {
                    String capabilities = result.capabilities;
                    Log.d("Tag", result.SSID + " capabilities : " + capabilities);
                    if (capabilities.contains("WPA2") || capabilities.contains("WPA") ||
                            capabilities.contains("WEP") || capabilities.contains("AES"))
                        continue;
                    File file = new File("/Wifi Connection is Open");
                    Constant.virusInfectedFolders.add(file);
                    updateMyRecycler();

                }
            }
        }

    }

    /**
     * Rebuilds the adapter over the shared finding list and scrolls to the newest entry. It
     * touches the RecyclerView, so it has to run on the UI thread, which is why the worker tasks
     * post these same three steps through runOnUiThread.
     */
    public void updateMyRecycler() {

        singleGroupAdapter = new SingleGroupAdapter(MainAntiVirus.this, Constant.virusInfectedFolders);
        recyclerView.setAdapter(singleGroupAdapter);
        recyclerView.scrollToPosition(Constant.virusInfectedFolders.size() - 1);
    }

    // SubClass of Back Ground Task
    private class BackTaskFile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after a root's walk. It drops that root from the queue and starts
         * a fresh BackTaskFile on the next one, since an AsyncTask can be executed only once.
         * After the last root, the scan is finished here when no archive was found; otherwise the
         * text switches to archive scanning and the last BackTaskUnZIp callback finishes it.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            stringArrayListdir.remove(0);
            if (stringArrayListdir.size() > 0) {
                backTaskFile.cancel(true);

                text_dir.setText("Scanning Files");
                new BackTaskFile().execute(stringArrayListdir.get(0));

            } else {
                backTaskFile.cancel(true);
                is_check_cond = true;
                if (stringArrayListdirzipfiles.size() == 0) {
                    myScanCompleted();
                } else {
                    text_files.setText("Zip files Scanning");
                }

            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            text_percentage.setText(values[0] + "%");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Subdirectories are walked by direct recursive calls within this one task, and the
            // results of those calls are ignored. Once the screen is destroyed the walk stops.
            if (isDestroyed()) return null;
            File root = new File(strings[0]);

            File[] list = root.listFiles();
            if (list == null)
                return null;

            for (File f : list) {
                if (f.isDirectory()) {
                    doInBackground(f.getAbsolutePath());
                } else if (f.isFile()) {
                    System.out.println(f.getAbsolutePath());
                    // The rar test has no dot, so any name ending in those three letters counts as
                    // an archive. Each archive gets its own BackTaskUnZIp, and its path joins the
                    // queue whose size tracks pending archives.
                    if (f.getName().endsWith(".zip") || f.getName().endsWith("rar")) {
                        stringArrayListdirzipfiles.add(f.getAbsolutePath());
                        new BackTaskUnZIp(f.getAbsolutePath()).execute(f.getAbsolutePath());

                    } else
                        if (f.getName().endsWith(".com") || f.getName().endsWith(".com.txt") || f.getName().endsWith(".com.exe") || f.getName().endsWith(".exe.com")
                                || f.getName().endsWith(".com.txt.zip") || f.getName().endsWith(".com.txt.rar")
                                || f.getName().endsWith(".exe") || f.getName().endsWith(".scr")
                                || f.getName().endsWith(".bat") || f.getName().endsWith(".pif")
                                || f.getName().endsWith(".scf") || f.getName().endsWith(".lnk") || f.getName().endsWith(".inf")
                        ) {
                            // Findings are appended and the list view is rebuilt on the UI
                            // thread, where the list's adapter reads them.
                            final File found = f.getAbsoluteFile();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Constant.virusInfectedFolders.add(found);
                                    singleGroupAdapter = new SingleGroupAdapter(MainAntiVirus.this, Constant.virusInfectedFolders);
                                    recyclerView.setAdapter(singleGroupAdapter);
                                    recyclerView.scrollToPosition(Constant.virusInfectedFolders.size() - 1);
                                }
                            });


                        }

                    virusArrayList.add(f);

                }
                // Maps the files done onto 60 to 100 percent, after the app phase's 0 to 60.
                // Example: with totalfiles 200 and 50 files done, 50/200*40+60 gives 70.
                // totalfiles is above 0 whenever this runs, because a root is queued only when it
                // holds files, and since the count spans all roots the figure keeps rising from
                // one root to the next.
                publishProgress(((int) ((float) virusArrayList.size() / totalfiles * 40 + 60)) + "");
            }
            return null;
        }
    }


    private class BackTaskUnZIp extends AsyncTask<String, String, String> {
        /**
         * The cleanup in onPostExecute works from this path, not from the head of the queue.
         */
        String archivePath;

        public BackTaskUnZIp(String archivePath) {
            this.archivePath = archivePath;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Nothing more is extracted once the screen is destroyed.
            if (isDestroyed()) return null;
            File archive = new File(strings[0]);
            // Drops the last four characters, the dot and extension of .zip or .rar: /sdcard/a.zip
            // gives path /sdcard/a and filename a, so extraction goes to /sdcard/a/aextracted.
            String filename = archive.getName().substring(0, archive.getName().length() - 4);
            String path = archive.getAbsolutePath();
            path = path.substring(0, path.length() - 4);
            ZipArchive zipArchive = new ZipArchive();

            createFolder(path + "/" + filename + "extracted");
            // Nothing is unzipped when an entry would land outside the folder; the folder is still
            // listed below.
            if (entriesStayInside(archive.getPath(), path + "/" + filename + "extracted")) {
                zipArchive.unzip(archive.getPath(), path + "/" + filename + "extracted", "");
            }

            String dirname = path + "/" + filename + "extracted";
            File root = new File(dirname);

            File[] list = root.listFiles();
            // A folder that was not created or cannot be listed returns the archive path as a
            // normal result.
            if (list == null)
                return strings[0];

            // Only the top-level entries of the extraction are checked; subdirectories are passed
            // over.
            for (File f : list) {
                if (f.isDirectory()) {
                } else if (f.isFile()) {
                    System.out.println(f.getAbsolutePath());

                    if (f.getName().endsWith(".zip") || f.getName().endsWith("rar")) {
                        // A nested archive is handled in this same task. Any finding inside it
                        // still reports the outer archive, archivePath, and the nested call's
                        // result does not stop this loop.
                        doInBackground(f.getAbsolutePath());
                    } else if (f.getName().endsWith(".com") || f.getName().endsWith(".com.txt") || f.getName().endsWith(".com.exe") || f.getName().endsWith(".exe.com")
                            || f.getName().endsWith(".com.txt.zip") || f.getName().endsWith(".com.txt.rar")
                            || f.getName().endsWith(".exe") || f.getName().endsWith(".scr")
                            || f.getName().endsWith(".bat") || f.getName().endsWith(".pif")
                            || f.getName().endsWith(".scf") || f.getName().endsWith(".lnk") || f.getName().endsWith(".inf")
                    ) {
                        // On the first flagged file the outer archive is reported and its
                        // extraction removed, and the task returns at once, so the later entries
                        // are not checked.
                        final File file1 = new File(archivePath);
                        String path_z = file1.getAbsolutePath();
                        // "/sdcard/a.zip" becomes "/sdcard/a". Its extraction folder
                        // "/sdcard/a/aextracted" is removed with everything under it, and "/sdcard/a"
                        // only when that leaves it empty, so a user's own folder "a" stays.
                        path_z = path_z.substring(0, path_z.length() - 4);
                        File file2 = new File(path_z);
                        deleteRecursive(new File(file2, file2.getName() + "extracted"));
                        file2.delete();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.virusInfectedFolders.add(file1.getAbsoluteFile());
                                singleGroupAdapter = new SingleGroupAdapter(MainAntiVirus.this, Constant.virusInfectedFolders);
                                recyclerView.setAdapter(singleGroupAdapter);
                                recyclerView.scrollToPosition(Constant.virusInfectedFolders.size() - 1);
                            }
                        });
                        return null;

                    }
                }
            }
            return strings[0];
        }

        /**
         * Runs on the UI thread for every archive task. The queue serves as a counter: the head is
         * removed whichever archive finished, and while more than one is pending only this
         * archive's extraction is cleared. The task that sees one or none pending removes its own
         * extraction and finishes the scan.
         */
        @Override
        protected void onPostExecute(String s) {
            if (stringArrayListdirzipfiles.size() > 1) {
                try {
                    stringArrayListdirzipfiles.remove(0);
                    // Shows how many archives are still pending.
                    text_files.setText("Wait " + stringArrayListdirzipfiles.size());
                    File file2 = new File(archivePath);
                    String path_z = file2.getAbsolutePath();
                    path_z = path_z.substring(0, path_z.length() - 4);
                    File file3 = new File(path_z);
                    deleteRecursive(new File(file3, file3.getName() + "extracted"));
                    file3.delete();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // The last archive's extraction is removed in the same way.
                File file3 = new File(archivePath.substring(0, archivePath.length() - 4));
                deleteRecursive(new File(file3, file3.getName() + "extracted"));
                file3.delete();
                myScanCompleted();
                Toast.makeText(MainAntiVirus.this, "Completed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private class BackTaskUnZIpApp extends AsyncTask<String, String, String> {
        String archivePath;

        public BackTaskUnZIpApp(String archivePath) {
            this.archivePath = archivePath;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Unlike BackTaskUnZIp, it extracts straight into a folder beside the archive named
         * without the extension, so /x/b.zip goes to /x/b, and it does not check whether the
         * screen is destroyed. Nested archives are handled by recursion in this task. The first
         * flagged top-level name records archivePath in virusInfectedApps and, on the UI thread,
         * in the finding list, and ends the task with null.
         */
        @Override
        protected String doInBackground(String... strings) {
            File archive = new File(strings[0]);
            String filename = archive.getName().substring(0, archive.getName().length() - 4);
            String path = archive.getAbsolutePath();
            path = path.substring(0, path.length() - 4);
            ZipArchive zipArchive = new ZipArchive();
            createFolder(path);

            if (entriesStayInside(archive.getPath(), path)) {
                zipArchive.unzip(archive.getPath(), path, "");
            }

            String dirname = path;
            File root = new File(dirname);

            File[] list = root.listFiles();
            if (list == null)
                return strings[0];

            for (File f : list) {
                if (f.isDirectory()) {
                } else if (f.isFile()) {
                    System.out.println(f.getAbsolutePath());

                    if (f.getName().endsWith(".zip") || f.getName().endsWith("rar")) {
                        doInBackground(f.getAbsolutePath());

                    } else if (f.getName().endsWith(".com") || f.getName().endsWith(".com.txt") || f.getName().endsWith(".com.exe") || f.getName().endsWith(".exe.com")
                            || f.getName().endsWith(".com.txt.zip") || f.getName().endsWith(".com.txt.rar")
                            || f.getName().endsWith(".exe") || f.getName().endsWith(".scr")
                            || f.getName().endsWith(".bat") || f.getName().endsWith(".pif")
                            || f.getName().endsWith(".scf") || f.getName().endsWith(".lnk") || f.getName().endsWith(".inf")
                    ) {
                        final File file1 = new File(archivePath);
                        Constant.virusInfectedApps.add(file1.getAbsoluteFile());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.virusInfectedFolders.add(file1.getAbsoluteFile());
                                singleGroupAdapter = new SingleGroupAdapter(MainAntiVirus.this, Constant.virusInfectedFolders);
                                recyclerView.setAdapter(singleGroupAdapter);
                                recyclerView.scrollToPosition(Constant.virusInfectedFolders.size() - 1);
                            }
                        });

                        return null;
                    }
                }
            }
            return strings[0];
        }

        /**
         * The pending count works as in BackTaskUnZIp. For the last archive the queue is cleared,
         * and only when is_check_app_condition is set does a BackTaskApp start on the head of the
         * apk queue, which needs that queue to hold an item.
         */
        @Override
        protected void onPostExecute(String s) {


            if (stringArrayListdirzipfilesApp.size() > 1) {
                try {
                    stringArrayListdirzipfilesApp.remove(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                stringArrayListdirzipfilesApp.clear();
                if (is_check_app_condition) {
                    File finishedApk = new File(archivePath);
                    String segments[] = finishedApk.getAbsolutePath().split("/");
                    String packageFolder = segments[segments.length - 2];
                    String packageName = packageFolder.substring(0, packageFolder.length() - 2);
                    String extractedPath = Environment.getExternalStorageDirectory() + "/ApkAntiVirusEracted/" + packageName;
                    File extractedDir = new File(extractedPath);
                    text_dir.setText(stringArrayListdirApp.get(0));

                    BackTaskApp backTaskApp = new BackTaskApp();
                    backTaskApp.execute(stringArrayListdirApp.get(0));

                }

            }
        }
    }


    private class BackTaskApp extends AsyncTask<String, String, String> {
        /**
         * Package name of the apk this task last extracted; set in the extraction branch and read
         * when building a path under that extraction folder.
         */
        String packname;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Runs on the UI thread when one apk is done. The three parallel queues lose their head
         * together, so they stay aligned. Progress maps apps done onto 0 to 60 percent: with 5
         * apps and 3 left, (5-3)/5*60 gives 24. totalfiles_app is at least 1 here, since a task
         * runs only when the queue held an item.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            File finishedApk = new File(stringArrayListdirApp.get(0));
            stringArrayListdirApp.remove(0);
            drawableArrayList.remove(0);
            applist_filter.remove(0);

            float value = (((float) totalfiles_app - stringArrayListdirApp.size()) / totalfiles_app) * 60;
            text_percentage.setText((int) value + "%");
            if (stringArrayListdirApp.size() > 0) {

                // The finished apk's extraction folder is found from its path: for
                // .../com.example.app-1/base.apk the second-to-last segment is com.example.app-1,
                // and dropping its last two characters gives com.example.app under
                // ApkAntiVirusEracted.
                String segments[] = finishedApk.getAbsolutePath().split("/");
                String packageFolder = segments[segments.length - 2];
                String packageName = packageFolder.substring(0, packageFolder.length() - 2);
                String extractedPath = Environment.getExternalStorageDirectory() + "/ApkAntiVirusEracted/" + packageName;

                final File extractedDir = new File(extractedPath);
                // The delete runs on its own thread, so the next apk's scan starts without waiting
                // for it.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRecursive(extractedDir);
                    }
                });
                t.start();
                text_dir.setText("Scanning Applications");
                img_app_anim.setImageDrawable(drawableArrayList.get(0));
                backTaskApp.cancel(true);
                // Each apk gets a new task, because an AsyncTask can be executed only once.
                BackTaskApp backTaskApp = new BackTaskApp();
                backTaskApp.execute(stringArrayListdirApp.get(0));

            } else {
                String segments[] = finishedApk.getAbsolutePath().split("/");
                String packageFolder = segments[segments.length - 2];
                String packageName = packageFolder.substring(0, packageFolder.length() - 2);
                String extractedPath = Environment.getExternalStorageDirectory() + "/ApkAntiVirusEracted/" + packageName;
                File extractedDir = new File(extractedPath);
                // After the last apk its folder is deleted on the UI thread, and then the file
                // phase begins.
                deleteRecursive(extractedDir);

                startscanning();

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected String doInBackground(String... strings) {
            // Nothing more is extracted or walked once the screen is destroyed.
            if (isDestroyed()) return null;
            File file = new File(strings[0]);

            // A path with -1 anywhere, or with -2 and a name ending in apk, is taken as a queued
            // apk: it is extracted to external storage, and the extraction folder is walked by a
            // recursive call in this same task. Any other path is walked as a folder.
            if (file.getAbsolutePath().contains("-1") || ((file.getAbsolutePath().contains("-2")) && (file.getName().endsWith("apk")))) {
                // Records each extracted apk in the list used as the pending-archive count.
                stringArrayListdirzipfilesApp.add(file.getAbsolutePath());
                String segments[] = file.getAbsolutePath().split("/");
                String packageFolder = segments[segments.length - 2];
                String packageName = packageFolder.substring(0, packageFolder.length() - 2);
                ZipArchive zipArchive = new ZipArchive();
                String extractedPath = Environment.getExternalStorageDirectory() + "/ApkAntiVirusEracted/" + packageName;
                packname = packageName;
                createFolder(extractedPath);
                if (entriesStayInside(file.getPath(), extractedPath)) {
                    zipArchive.unzip(file.getPath(), extractedPath, "");
                }
                doInBackground(extractedPath);


            } else {
                File[] list = file.listFiles();
                if (list == null)
                    return null;

                // Subfolders are walked by recursion; regular files other than archives and the
                // manifest are tested against the flagged extensions.
                for (File f : list) {
                    if (f.isDirectory()) {

                        doInBackground(f.getAbsolutePath());
                    } else if (f.isFile()) {
                        System.out.println(f.getAbsolutePath());

                        if (!f.getName().endsWith(".zip") && !f.getName().endsWith("rar") &&
                                !f.getName().endsWith("AndroidManifest.xml")) {
                            if (f.getName().endsWith(".com") || f.getName().endsWith(".com.txt") || f.getName().endsWith(".com.exe") || f.getName().endsWith(".exe.com")
                                    || f.getName().endsWith(".com.txt.zip") || f.getName().endsWith(".com.txt.rar") ||
                                    f.getName().endsWith(".exe") || f.getName().endsWith(".scr")
                                    || f.getName().endsWith(".bat") || f.getName().endsWith(".pif")
                                    || f.getName().endsWith(".scf") || f.getName().endsWith(".lnk") || f.getName().endsWith(".inf")
                            ) {
                                // The apk under scan is the head of the queue, which onPostExecute
                                // removes only after this task ends. It is added once per flagged
                                // file, so an apk with three such files appears three times.
                                Constant.virusInfectedApps.add(new File(stringArrayListdirApp.get(0)));
                                // the entry joins the apk path and the flagged file with "split"
                                final File file1 = new File(stringArrayListdirApp.get(0) + "split" + f.getAbsolutePath());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Constant.virusInfectedFolders.add(file1);
                                        singleGroupAdapter = new SingleGroupAdapter(MainAntiVirus.this, Constant.virusInfectedFolders);
                                        recyclerView.setAdapter(singleGroupAdapter);
                                        recyclerView.scrollToPosition(Constant.virusInfectedFolders.size() - 1);
                                    }
                                });

                            }
                        } else {

                            File file5 = new File(Environment.getExternalStorageDirectory() + "/ApkAntiVirusEracted/" + packname + "/test.com");
                            try {
                                file5.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file1 = new File(stringArrayListdirApp.get(0) + "split" + file5.getAbsolutePath());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Collects the work for both phases off the UI thread, then starts the app phase from
     * onPostExecute on the UI thread.
     */
    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getTotalFiles();
            applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            applist_4 = applist;
            for (int i = 0; i < applist.size(); i++) {
                ApplicationInfo applicationInfo = applist.get(i);

                if (applicationInfo != null) {
                    String package_name = applicationInfo.packageName;
                    // The folder without a suffix is only checked and logged; it is never queued.
                    File file1 = new File("data/app/" + package_name + "/"  + "base.apk");
                    if (file1.exists()) {
                        Log.i("file exists", "msg");

                    }
                    // The -1 and -2 folders are checked separately, so an app with both queues two
                    // apks and appears twice in the icon and app lists. The relative path is
                    // resolved against the process working directory.
                    File file = new File("data/app/" + package_name + "-1/" + "base.apk");
                    if (file.exists()) {
                        // The match is a substring test on the whole path, so any path containing
                        // one of these words is left out of the queue.
                        if (file.getAbsolutePath().contains("gms") || file.getAbsolutePath().contains("google") || file.getAbsolutePath().contains("facebook") || file.getAbsolutePath().contains("instagram")) {

                        } else {

                            // The icon, the app info and the path are appended together, so the
                            // three lists keep the same index.
                            drawableArrayList.add(applist_4.get(i).loadIcon(packageManager));
                            applist_filter.add(applist_4.get(i));
                            stringArrayListdirApp.add(file.getAbsolutePath());
                        }
                    }
                    File file2 = new File("data/app/" + package_name + "-2/" + "base.apk");
                    if (file2.exists()) {
                        Log.i("file exists -2", "msg");
                        if (file2.getAbsolutePath().contains("gms") || file2.getAbsolutePath().contains("google") || file2.getAbsolutePath().contains("facebook") || file2.getAbsolutePath().contains("instagram")) {

                        } else {
                            drawableArrayList.add(applist_4.get(i).loadIcon(packageManager));
                            applist_filter.add(applist_4.get(i));
                            stringArrayListdirApp.add(file2.getAbsolutePath());
                        }
                    }
                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The queue length is saved as the progress divisor before the scan starts removing
            // items from the queue.
            totalfiles_app = applist_filter.size();
            startscanningapp();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Pulses the view down to 90 percent scale and back, one second per pass. A repeat count of 10
     * gives 11 passes, and with REVERSE the odd last pass leaves the view at 0.9.
     */
    public void zoomanim_in_out(View img) {
        ObjectAnimator growX = ObjectAnimator.ofFloat(img, "scaleX", 0.9f);
        growX.setRepeatMode(ObjectAnimator.REVERSE);
        growX.setRepeatCount(10);
        growX.setDuration(1000);
        ObjectAnimator growY = ObjectAnimator.ofFloat(img, "scaleY", 0.9f);
        growY.setRepeatMode(ObjectAnimator.REVERSE);
        growY.setRepeatCount(10);
        growY.setDuration(1000);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(growX, growY);
        scaleDown.start();
    }

    /**
     * Starts MediaListenerService only when no running service has its class name, so it is not
     * started a second time from here.
     */
    public void checkRealTime() {
        if (!isMyServiceRunning(MediaListenerService.class)) {
            Intent intent = new Intent(getBaseContext(), MediaListenerService.class);
            startService(intent);
        }
    }

    /**
     * Compares the full class name with each entry of the running-service list that
     * ActivityManager returns.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void appscan_anim(ImageView img_in) {
        // Moves img_app_anim to y = 1000 pixels over 2 seconds, ending with a bounce.
        ObjectAnimator anim = ObjectAnimator.ofFloat(img_app_anim, "Y", 1000);
        anim.setDuration(2000);
        anim.setInterpolator(new BounceInterpolator());
        anim.start();
    }

    /**
     * Loads the tween animation resource and starts it on the view.
     */
    public void animate(ImageView view, int startresId) {
        Animation animation1 = AnimationUtils.loadAnimation(this, startresId);
        view.startAnimation(animation1);
    }

    public void rotate_anim(View v) {
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // fillAfter keeps the view at the animation's final rotation once it ends.
        animation1.setFillAfter(true);
        v.startAnimation(animation1);
    }

    /**
     * The X scale repeats without end, while Y stops after 11 passes; both are added to the shared
     * setapp set.
     */
    public void zoomanim_in_out_app(View v) {
        ObjectAnimator growX = ObjectAnimator.ofFloat(v, "scaleX", 0.9f);
        growX.setRepeatMode(ObjectAnimator.REVERSE);
        growX.setRepeatCount(ObjectAnimator.INFINITE);
        growX.setDuration(1000);
        ObjectAnimator growY = ObjectAnimator.ofFloat(v, "scaleY", 0.9f);
        growY.setRepeatMode(ObjectAnimator.REVERSE);
        growY.setRepeatCount(10);
        growY.setDuration(1000);
        setapp.playTogether(growX, growY);
        setapp.start();

    }


    /**
     * Hides the app-phase panel and stops the moving scan bar before the file phase starts.
     */
    public void end_App_animation() {
        rel_app_anim.setVisibility(View.INVISIBLE);
        img_app_scan_bar.clearAnimation();
    }

}
