/*
 * A started, unbound service that keeps a RecursiveFileObserver on the external storage root for
 * as long as it lives. It also defines two scan tasks. BackTaskFile walks a directory tree and
 * hands each archive to BackTaskUnZIp. BackTaskUnZIp extracts the archive beside itself, checks
 * the extracted top level for listed executable-style extensions, records hits in
 * Constant.virusInfectedFolders, shows a Toast and removes the extraction. Both tasks rely on
 * deleteRecursive, createFolder and entriesStayInside and append scanned files to virusArrayList.
 */
package com.draterix.gmcleaner.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.draterix.gmcleaner.config.Constant;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MediaListenerService extends Service {
    /**
     * Held in a field because a FileObserver that is garbage collected stops delivering events.
     */
    RecursiveFileObserver recursiveFileObserver;
    public static FileObserver observer;
    ArrayList<File> filesArrayList;
    ArrayList<File> virusArrayList;
    ArrayList<String> stringArrayList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and builds a new observer.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        filesArrayList = new ArrayList<>();
        virusArrayList = new ArrayList<>();
        stringArrayList = new ArrayList<>();

        startWatching();
    }

    private void startWatching() {
        String storageDir = (Environment.getExternalStorageDirectory().toString()) + "/";
        // the observer starts watching on construction
        recursiveFileObserver = new RecursiveFileObserver(storageDir, MediaListenerService.this.getBaseContext());
    }

    /**
     * Children are deleted first because File.delete removes a directory only once it is empty;
     * the boolean results are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * mkdir creates only the last path element, so the parent must already exist; the File is
     * returned whether or not it was made.
     */
    public File createFolder(String folderName) {
        File file = new File(folderName);
        if (!file.exists()) {
            if (file.mkdir()) {
            }
        }
        return file;
    }

    /**
     * Returns true only when every entry, resolved against destDir with ".." and links removed,
     * lands on destDir or inside it. Example: with destDir "/sdcard/a/aextracted", entry "x/b.exe"
     * becomes "/sdcard/a/aextracted/x/b.exe" and passes, while "../../b.exe" becomes
     * "/sdcard/b.exe" and fails. The separator in basePrefix stops a sibling such as
     * "/sdcard/a/aextracted2" from passing. Any IOException, including one from a file that is not
     * a readable ZIP, gives false.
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
     * Extracts one archive and scans its top level; archivePath is the archive whose extraction
     * folder is removed on a hit.
     */
    private class BackTaskUnZIp extends AsyncTask<String, String, String> {
        String archivePath;

        public BackTaskUnZIp(String archivePath) {
            this.archivePath = archivePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            File archive = new File(params[0]);

            // Cutting four characters drops ".zip" or ".rar": "/sdcard/a.zip" gives filename "a"
            // and filepath "/sdcard/a", so the extraction folder is "/sdcard/a/aextracted".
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

                        // The nested call's result is ignored; after a hit inside it has deleted
                        // this extraction, the loop goes on, and the remaining entries fail isFile
                        // and are passed over.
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
                                // archivePath is never changed by the nested call, so a hit
                                // inside a nested archive still removes the outer archive's
                                // extraction folder.
                                final File file = new File(archivePath);
                                // Records the outer archive rather than the matching inner file;
                                // the return below skips the remaining entries and the clean-up at
                                // the end, which the deletion here already covers.
                                Constant.virusInfectedFolders.add(file.getAbsoluteFile());
                                // Example: archivePath "/sdcard/a.zip" removes the extraction
                                // folder "/sdcard/a/aextracted", and "/sdcard/a" only when that
                                // leaves it empty, so a user's own folder "a" stays.
                                String filepath1 = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4);
                                File folder_to_detelefile = new File(filepath1);
                                deleteRecursive(new File(folder_to_detelefile, folder_to_detelefile.getName() + "extracted"));
                                folder_to_detelefile.delete();

                                // A Toast needs a Looper, so it is shown from the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(),
                                                file.getAbsoluteFile() + " found virus !",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                                return null;

                            }

                        // Reached for each top-level file that is not a hit, including a nested
                        // archive after its own scan.
                        virusArrayList.add(files[i]);

                    } else if (files[i].isDirectory()) {

                    }
                }

            }

            // A clean archive's extraction is removed in the same way.
            deleteRecursive(directory);
            new File(filepath).delete();
            // A clean finish returns the archive path and a hit returns null; onPostExecute
            // ignores both.
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {


        }
    }

    /**
     * Walks a directory tree on one background thread, calling itself for each subdirectory, and
     * queues a separate BackTaskUnZIp for each archive it meets.
     */
    private class BackTaskFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {

            // listFiles gives null for a path that is not a readable directory; the call then
            // returns null with nothing done.
            File directory = new File(params[0]);

            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {

                    if (file.isFile()) {
                        System.out.println(file.getAbsolutePath());

                        if (file.getName().endsWith(".zip") || file.getName().endsWith("rar")) {

                            new BackTaskUnZIp(file.getAbsolutePath()).execute(file.getAbsolutePath());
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

                            // Unlike BackTaskUnZIp this loop does not stop at a hit, so the file
                            // is also appended to virusArrayList below, as is every other file
                            // listed.
                            Constant.virusInfectedFolders.add(file.getAbsoluteFile());

                            // A Toast needs a Looper, so it is shown from the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(),
                                            file.getAbsolutePath() + " found virus !",
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                        }

                        virusArrayList.add(file);
                    } else if (file.isDirectory()) {
                        doInBackground(file.getAbsolutePath());
                    }
                }

            }


            return null;
        }
    }

}
