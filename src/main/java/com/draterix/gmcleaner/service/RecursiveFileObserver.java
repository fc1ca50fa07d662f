/*
 * Watches a directory tree by putting one SingleFileObserver on each directory that exists when
 * startWatching runs; each forwards its events, with the full path, to onEvent. onEvent posts the
 * work to the main thread. There an archive is handed to BackTaskUnZIp, and a file with a listed
 * extension is recorded in Constant.virusInfectedFolders and announced by notification and Toast.
 * BackTaskUnZIp extracts the archive beside itself after entriesStayInside checks its entries,
 * scans the top level and removes the extraction. stopWatching must run before startWatching can
 * build a fresh set of observers.
 */
package com.draterix.gmcleaner.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.antiivirusmain.MainAntiVirusDetail;
import com.draterix.gmcleaner.config.Constant;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RecursiveFileObserver extends FileObserver {
    /**
     * A mask of finished writes and moves only; the context constructor watches with ALL_EVENTS
     * instead.
     */
    public static int CHANGES_ONLY = CLOSE_WRITE | MOVED_FROM | MOVE_SELF;
    List<SingleFileObserver> mObservers;
    String mPath;
    int mMask;
    /**
     * Every file that reaches the main-thread handler is appended, hit or not; startWatching
     * replaces all three lists with empty ones.
     */
    ArrayList<File> virusArrayList;
    ArrayList<File> filesArrayList;
    ArrayList<String> stringArrayList;
    Context context;

    public RecursiveFileObserver(String path, Context context) {
        this(path, ALL_EVENTS);
        this.context = context;
        startWatching();

    }

    public RecursiveFileObserver(String path, int mask) {
        // super registers the root with FileObserver, but the overriding startWatching never
        // starts that registration; events arrive only through the SingleFileObserver instances,
        // the first of which watches the root itself.
        super(path, mask);
        mPath = path;
        mMask = mask;
    }

    @Override
    public void onEvent(int event, final String path) {
        // A single new file can raise several of these events, such as CREATE, MODIFY and
        // CLOSE_WRITE, so the same file can be handled more than once.
        if (event == FileObserver.CREATE || event == CLOSE_WRITE || event == MODIFY || event == MOVED_TO && !new File(path).getName().equals(".probe")) {
            Log.d("MediaListenerService", "File created [" + mPath + path + "]");

            // FileObserver delivers events on its own background thread, so the work is posted to
            // the main looper, where the Toast has a Looper and the AsyncTask is started.
            final Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);

                    if (file.getName().endsWith(".zip") || file.getName().endsWith("rar")) {

                        new BackTaskUnZIp(file.getAbsolutePath(), context).execute(file.getAbsolutePath());
                    }

                    else if (file.getName().endsWith(".com") ||
                            file.getName().endsWith(".com.txt") ||
                            file.getName().endsWith(".com.exe") ||
                            file.getName().endsWith(".exe.com") ||
                            file.getName().endsWith(".com.txt.zip") ||
                            file.getName().endsWith(".com.txt.rar") ||
                            file.getName().endsWith(".exe") ||
                            file.getName().endsWith(".scr") ||
                            file.getName().endsWith(".bat") ||
                            file.getName().endsWith(".pif") ||
                            file.getName().endsWith(".scf") ||
                            file.getName().endsWith(".lnk") ||
                            file.getName().endsWith(".inf")
                    ) {

                        // The hit is recorded and announced without returning, so it also falls
                        // through to the append below.
                        Constant.virusInfectedFolders.add(file.getAbsoluteFile());
                        showNotificationwrong(context);

                        Toast.makeText(context,
                                file.getAbsolutePath() + " found virus !",
                                Toast.LENGTH_LONG).show();

                    }

                    virusArrayList.add(file);
                }
            });


        }
    }

    @Override
    public void startWatching() {
        filesArrayList = new ArrayList<>();
        virusArrayList = new ArrayList<>();
        stringArrayList = new ArrayList<>();
        // The lists are reset before this check, so a second call while watching empties them but
        // keeps the existing observers.
        if (mObservers != null) return;
        mObservers = new ArrayList<>();
        // An explicit stack walks the tree depth first without recursion. Every popped directory
        // gets an observer, even one whose listFiles returns null. A directory created later gets
        // no observer until stopWatching and startWatching rebuild the tree.
        Stack<String> stack = new Stack<>();
        stack.push(mPath);

        while (!stack.empty()) {
            String parent = stack.pop();
            mObservers.add(new SingleFileObserver(parent, mMask));
            File path = new File(parent);
            File[] files = path.listFiles();
            if (files == null) continue;
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                    stack.push(files[i].getPath());
                }
            }
        }
        for (int i = 0; i < mObservers.size(); i++)
            mObservers.get(i).startWatching();
    }

    @Override
    public void stopWatching() {
        // Setting mObservers to null after stopping them is what lets the next startWatching walk
        // the tree again.
        if (mObservers == null) return;

        for (int i = 0; i < mObservers.size(); ++i)
            mObservers.get(i).stopWatching();

        mObservers.clear();
        mObservers = null;
    }

    /**
     * FileObserver hands this class names relative to its own directory, so it prefixes its path
     * before passing the event up. A root such as "/sdcard/" yields "/sdcard//x.zip", which File
     * treats as "/sdcard/x.zip".
     */
    private class SingleFileObserver extends FileObserver {
        private String mPath;

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            String newPath = mPath + "/" + path;
            RecursiveFileObserver.this.onEvent(event, newPath);
        }
    }

    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public File createFolder(String folderName) {
        File file = new File(folderName);
        if (!file.exists()) {
            if (file.mkdir()) {
            }
        }
        return file;
    }

    /**
     * Canonical paths resolve ".." and links: under destDir "/sdcard/a/aextracted", entry
     * "../../b.exe" becomes "/sdcard/b.exe", fails the prefix test and gives false. A file that is
     * not a readable ZIP also gives false, through the IOException branch.
     */
    private boolean entriesStayInside(String zipPath, String destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String base = new File(destDir).getCanonicalPath();
            String basePrefix = base + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(basePrefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Extracts one archive and scans its top level; on a hit it records the inner file and the
     * archive, removes the archive's extraction folder and posts a notification.
     */
    private class BackTaskUnZIp extends AsyncTask<String, String, String> {
        String archivePath;
        Context context;

        public BackTaskUnZIp(String archivePath, Context context) {
            this.archivePath = archivePath;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            File archive = new File(params[0]);

            // Four characters are cut to drop ".zip" or ".rar": "/sdcard/a.rar" gives filename
            // "a", filepath "/sdcard/a" and the extraction folder "/sdcard/a/aextracted".
            String filename = archive.getName()
                    .substring(0, archive.getName().length() - 4);
            String filepath = archive.getAbsolutePath().substring(0, archive.getAbsolutePath().length() - 4);
            final ZipArchive zipArchive = new ZipArchive();

            createFolder(filepath + "/" + filename + "extracted");

            // When entriesStayInside refuses the archive, nothing is extracted and the listing
            // below finds an empty folder.
            if (entriesStayInside(archive.getPath(), filepath + "/" + filename + "extracted")) {
                zipArchive.unzip(archive.getPath(), filepath + "/" + filename + "extracted", "");
            }

            final String unzipedFilePath = filepath + "/" + filename + "extracted";
            File directory = new File(unzipedFilePath);

            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    if (files[i].isFile()) {
                        System.out.println(files[i].getAbsolutePath());

                        // A nested archive keeps this task's archivePath, so a hit inside it
                        // removes the outer archive's extraction folder.
                        if (files[i].getName().endsWith(".zip") || files[i].getName().endsWith("rar")) {
                            // nested archive is scanned in the same task
                            doInBackground(files[i].getAbsolutePath());
                        } else
                            if (files[i].getName().endsWith(".com") ||
                                    files[i].getName().endsWith(".com.txt") || files[i].getName().endsWith(".com.exe") ||
                                    files[i].getName().endsWith(".exe.com") || files[i].getName().endsWith(".com.txt.zip") ||
                                    files[i].getName().endsWith(".com.txt.rar") || files[i].getName().endsWith(".exe") ||
                                    files[i].getName().endsWith(".scr") || files[i].getName().endsWith(".bat")
                                    || files[i].getName().endsWith(".pif") || files[i].getName().endsWith(".scf") ||
                                    files[i].getName().endsWith(".lnk") || files[i].getName().endsWith(".inf")
                            ) {

                                // The matching inner file is recorded first and the outer archive
                                // next, so one hit adds two entries to the shared collection.
                                Constant.virusInfectedFolders.add(files[i].getAbsoluteFile());


                                // Example: archivePath "/sdcard/a.zip" removes the extraction
                                // folder "/sdcard/a/aextracted", and "/sdcard/a" only when that
                                // leaves it empty, so a user's own folder "a" stays.
                                File file = new File(archivePath);
                                Constant.virusInfectedFolders.add(file.getAbsoluteFile());
                                String filepath1 = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4);
                                File folder_to_detelefile = new File(filepath1);
                                deleteRecursive(new File(folder_to_detelefile, folder_to_detelefile.getName() + "extracted"));
                                folder_to_detelefile.delete();
                                // Posted from this background thread; the return right after skips
                                // the remaining entries and the clean-up below.
                                showNotificationwrong(context);

                                return null;

                            }

                        virusArrayList.add(files[i]);

                    } else if (files[i].isDirectory()) {

                    }
                }

            }

            // A clean archive's extraction is removed in the same way.
            deleteRecursive(directory);
            new File(filepath).delete();
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {


        }
    }

    /**
     * Posts one notification that opens MainAntiVirusDetail when tapped, plays the default
     * notification sound and clears itself on tap.
     */
    private void showNotificationwrong(Context mContext) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Anti Virus")
                    .setContentText("Check File for virus");

            Intent resultIntent = new Intent(mContext, MainAntiVirusDetail.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            builder.setSound(defaultSoundUri);
            builder.setAutoCancel(true);
            NotificationManager mNotificationManager =

                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = builder.build();

            // The fixed id makes each new hit replace the previous notification instead of adding
            // another.
            mNotificationManager.notify(786, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
