/*
 * Binds each scan finding, a File in a list shared with the caller, to a row with an icon, a
 * title, a message, and Resolve and Ignore buttons. An entry's path decides its kind. App entries
 * show the installed app's icon and label, and Resolve opens the system uninstall prompt. Entries
 * whose names end in fixed phrases either open a settings screen or turn on real-time protection,
 * and open Wi-Fi entries do nothing. Resolve deletes any other entry from disk and removes its
 * row. Ignore removes any entry's row and leaves the file or setting untouched.
 */
package com.draterix.gmcleaner.antiivirusmain.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.config.Constant;
import com.draterix.gmcleaner.service.MediaListenerService;
import com.draterix.gmcleaner.shareddatabse.TinyDB;

import java.io.File;
import java.util.ArrayList;

public class MainAntiVirusDetailAdapter extends RecyclerView.Adapter<MainAntiVirusDetailAdapter.MyViewHolder> {

    long timeadd = 0;
    ArrayList<File> files;
    private Context context;
    private Cursor dataCursor;
    private int color;
    /**
     * Used to save the Constant.Real_Time_Protection flag when a disabled-protection entry is
     * resolved.
     */
    TinyDB tinyDB;

    /**
     * The list is kept by reference, so the removals made by Resolve and Ignore also change the
     * caller's list.
     */
    public MainAntiVirusDetailAdapter(Context context, ArrayList<File> files, String total_items_scanned, String found_virus) {

        this.context = context;
        this.files = files;
        this.total_items_scanned = total_items_scanned;
        this.found_virus = found_virus;
        tinyDB = new TinyDB(context);
    }

    String total_items_scanned, found_virus;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with parent and false gives the row the RecyclerView's layout params without
        // attaching it. The RecyclerView attaches the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lay_virus_detail_adapter, parent, false);

        final MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The name is the text after the last '/', so "/sdcard/a/b.zip" gives "b.zip". A path with
        // no '/' gets lastIndexOf -1 and is kept whole.
        String path = files.get(position).getAbsolutePath();
        String filename = path.substring(path.lastIndexOf("/") + 1);

        // Entries that the app scan joined with "split", with "-1", "-2" or "base.apk" in them,
        // are treated as installed apps; other files stay files. The package
        // name is the second-to-last '/' segment of the text before "split", minus its last two
        // characters. For example, "com.example.app-1" gives "com.example.app".
        if (path.contains("split") && (path.contains("-1") || path.contains("-2") || path.contains("base.apk"))) {
            // Trace for "/data/app/com.example.app-1/base.apksplit/x": parts[0] is
            // "/data/app/com.example.app-1/base.apk". Splitting that on '/' gives "", "data",
            // "app", "com.example.app-1" and "base.apk", so index length-2, which is 3, picks the
            // package folder.
            String[] parts = path.split("split");
            String apkPath = parts[0];
            String flaggedPath = parts[1];

            String[] segments = apkPath.split("/");
            String packageFolder = segments[segments.length - 2];
            String packageName = packageFolder.substring(0, packageFolder.length() - 2);
            // The zip icon is set first, so the row still has an image if the package is not
            // installed and the icon lookup throws.
            holder.img_bug.setImageResource(R.drawable.zipfile);
            Drawable drawable = null;
            try {
                drawable = context.getPackageManager().getApplicationIcon(packageName);
                holder.img_bug.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final PackageManager pm = context.getPackageManager();
            // If the lookup fails, this stays null and the title falls back to "(unknown)".
            ApplicationInfo applicationInformation = null;
            try {
                applicationInformation = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }

            final String applicationName = (String) ((applicationInformation != null) ? pm.getApplicationLabel(applicationInformation) : "(unknown)");
            holder.text_virus_head.setText(applicationName);
            holder.text_virus.setText(context.getResources().getString(R.string.fount_threat_app));

        } else {
            // The suffix checks run in this order and the first match wins. "zip" has no dot, so a
            // name like "backupzip" also counts as a zip.
            if (filename.endsWith("zip")) {
                holder.img_bug.setImageResource(R.drawable.zipfile);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat));
            } else if (filename.endsWith("Real-Time Protection: Disabled")) {
                holder.img_bug.setImageResource(R.drawable.gernal_bug);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat_real));
            } else if (filename.endsWith("USB Debugging Enabled")) {
                holder.img_bug.setImageResource(R.drawable.next_virues_debug_icon);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat_usb));
            } else if (filename.endsWith("Unknown Resources Enabled")) {
                holder.img_bug.setImageResource(R.drawable.next_virues_download_btn);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat_unknown));
            } else if (filename.endsWith("Wifi Connection is Open")) {
                holder.img_bug.setImageResource(R.drawable.gernal_bug);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat_wifi));
            } else if (filename.endsWith(".txt")) {
                holder.img_bug.setImageResource(R.drawable.txtfile);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat));
            } else if (filename.endsWith(".exe")) {
                holder.img_bug.setImageResource(R.drawable.exefile);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat));
            } else {
                holder.img_bug.setImageResource(R.drawable.gernal_bug);
                holder.text_virus.setText(context.getResources().getString(R.string.fount_threat));
            }

            // Non-app rows use the bare file name as their title, so a settings entry shows its
            // own phrase.
            holder.text_virus_head.setText(filename);
        }

        // Resolve classifies the entry again with the same path and suffix rules as the display
        // code above. The two sets of branches must stay in step, or a row could show one kind and
        // act as another.
        holder.txt_resolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path = files.get(position).getAbsolutePath();
                String filename = path.substring(path.lastIndexOf("/") + 1);

                if (path.contains("split") && (path.contains("-1") || path.contains("-2") || path.contains("base.apk"))) {
                    String[] parts = path.split("split");
                    String apkPath = parts[0];
                    String flaggedPath = parts[1];

                    String[] segments = apkPath.split("/");
                    String packageFolder = segments[segments.length - 2];
                    String packageName = packageFolder.substring(0, packageFolder.length() - 2);
                    holder.img_bug.setImageResource(R.drawable.zipfile);
                    Uri packageUri = Uri.parse("package:" + packageName);
                    // packageUri is Uri version of package name
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageUri);
                    // This only opens the uninstall prompt. The row stays in the list whether or
                    // not the user confirms.
                    context.startActivity(uninstallIntent);

                } else if (filename.endsWith("zip")) {
                    // Deletes the file, or the files under a directory, and then drops the row.
                    // notifyDataSetChanged rebinds the visible rows, so their listeners are set
                    // again with the new positions.
                    deleteRecursive(files.get(position));
                    files.remove(position);
                    notifyDataSetChanged();
                } else if (filename.endsWith("Real-Time Protection: Disabled")) {
                    // Saves the protection flag as on and starts MediaListenerService only if no
                    // running instance is reported. This entry is not removed from the list.
                    tinyDB.putBoolean(Constant.Real_Time_Protection, true);
                    if (!isMyServiceRunning(MediaListenerService.class, context)) {
                        Intent intent = new Intent(context, MediaListenerService.class);
                        context.startService(intent);
                    }
                    Toast.makeText(context, "Real Time Protection is Enabled", Toast.LENGTH_SHORT).show();
                } else if (filename.endsWith("USB Debugging Enabled")) {
                    // This only opens the developer settings screen. The user has to switch
                    // debugging off there, and the row stays.
                    Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    context.startActivity(intent1);
                } else if (filename.endsWith("Unknown Resources Enabled")) {
                    // This opens the security settings screen and leaves the row in place.
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    context.startActivity(intent);
                } else if (filename.endsWith("Wifi Connection is Open")) {
                    // Nothing to resolve for open Wi-Fi entries
                } else if (filename.endsWith(".txt")) {
                    deleteRecursive(files.get(position));
                    files.remove(position);
                    notifyDataSetChanged();
                } else if (filename.endsWith(".exe")) {
                    deleteRecursive(files.get(position));
                    files.remove(position);
                    notifyDataSetChanged();
                } else {
                    deleteRecursive(files.get(position));
                    files.remove(position);
                    notifyDataSetChanged();
                }

            }
        });

        holder.txt_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore removes an entry of any kind without deleting its file or changing a
                // setting.
                files.remove(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // There is one row layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public int getItemCount() {

        // The count follows the shared list, so it drops as entries are resolved or ignored.
        return files.size();
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_ver_line, img_bug;
        TextView text_virus, text_virus_head, txt_resolve, txt_ignore;

        /**
         * Looks up each row's views once, when the holder is created, so binding does not search
         * the layout again.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            img_ver_line = itemView.findViewById(R.id.img_ver_line);
            img_bug = itemView.findViewById(R.id.img_bug);
            text_virus = itemView.findViewById(R.id.text_virus);
            text_virus_head = itemView.findViewById(R.id.text_virus_head);
            txt_resolve = itemView.findViewById(R.id.txt_resolve);
            txt_ignore = itemView.findViewById(R.id.txt_ignore);

        }

    }

    // Deletes the files inside a directory tree; directories themselves are kept
    public void deleteRecursive(File fileOrDirectory) {
        // The recursion enters every subdirectory, and files are deleted leaf by leaf as it goes.
        if (fileOrDirectory.isDirectory()) {
            File[] fileArray = fileOrDirectory.listFiles();
            for (File child : fileArray) {
                deleteRecursive(child);
            }
        } else {
            fileOrDirectory.delete();
        }
    }

    /**
     * Walks the services reported by ActivityManager, asking for up to Integer.MAX_VALUE of them,
     * and compares fully qualified class names. It returns false when nothing matches or the list
     * is empty.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
