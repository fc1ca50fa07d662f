/*
 * Shows a compact list of scan findings, one File per row with an icon and a single title, and
 * offers no actions. App entries, found by the same "split" path rule as the detail list, show the
 * installed app's icon and label. Every other entry gets an icon chosen by its name suffix and
 * uses the bare file name as its title. The list is held by reference and is only read.
 */
package com.draterix.gmcleaner.antiivirusmain.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;

import java.io.File;
import java.util.ArrayList;

public class SingleGroupAdapter extends RecyclerView.Adapter<SingleGroupAdapter.MyViewHolder> {

    long timeadd = 0;
    ArrayList<File> files;
    private Context context;
    private Cursor dataCursor;
    private int color;

    /**
     * The caller's list is kept as is, so getItemCount reads its current size, and changes made
     * elsewhere show once the adapter is notified.
     */
    public SingleGroupAdapter(Context context, ArrayList<File> files) {

        this.context = context;
        this.files = files;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with parent and false takes the RecyclerView's layout params, and the
        // RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.single_sms_small_layout, parent, false);

        final MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String path = files.get(position).getAbsolutePath();
        // The title is the text after the last '/', so "/sdcard/a/b.txt" gives "b.txt". A path
        // without '/' is kept whole.
        String filename = path.substring(path.lastIndexOf("/") + 1);

        // Entries that the app scan joined with "split", with "-1", "-2" or "base.apk" in them,
        // are shown as installed apps; other files stay files. The package name
        // is the second-to-last '/' segment before "split", with its last two characters dropped.
        // For example, "com.example.app-1" gives "com.example.app".
        if (path.contains("split") && (path.contains("-1") || path.contains("-2") || path.contains("base.apk"))) {
            String[] parts = path.split("split");
            String apkPath = parts[0];
            String flaggedPath = parts[1];

            String[] segments = apkPath.split("/");
            // For the text before "split", "/data/app/com.example.app-1/base.apk", the segments
            // are "", "data", "app", "com.example.app-1" and "base.apk". Index length-2, which is
            // 3, selects the package folder.
            String packageFolder = segments[segments.length - 2];
            String packageName = packageFolder.substring(0, packageFolder.length() - 2);
            // The zip icon is set first, so the row keeps an image when the package is not
            // installed and getApplicationIcon throws.
            holder.img_bug.setImageResource(R.drawable.zipfile);
            Drawable drawable = null;
            try {
                drawable = context.getPackageManager().getApplicationIcon(packageName);
                holder.img_bug.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInformation = null;
            try {
                // If the package cannot be found, applicationInformation stays null and the title
                // below becomes "(unknown)".
                applicationInformation = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }
            final String applicationName = (String) ((applicationInformation != null) ? pm.getApplicationLabel(applicationInformation) : "(unknown)");
            holder.text_virus.setText(applicationName);

        } else {
            // The suffixes are tested in this order and the first match wins. "zip" has no dot, so
            // any name ending in those letters gets the zip icon.
            if (filename.endsWith("zip")) {
                holder.img_bug.setImageResource(R.drawable.zipfile);
            } else if (filename.endsWith("Real-Time Protection: Disabled")) {
                holder.img_bug.setImageResource(R.drawable.gernal_bug);
            } else if (filename.endsWith("USB Debugging Enabled")) {
                holder.img_bug.setImageResource(R.drawable.next_virues_debug_icon);
            } else if (filename.endsWith("Unknown Resources Enabled")) {
                holder.img_bug.setImageResource(R.drawable.next_virues_download_btn);
            } else if (filename.endsWith("Wifi Connection is Open")) {
                holder.img_bug.setImageResource(R.drawable.gernal_bug);
            } else if (filename.endsWith(".txt")) {
                holder.img_bug.setImageResource(R.drawable.txtfile);
            } else if (filename.endsWith(".exe")) {
                holder.img_bug.setImageResource(R.drawable.exefile);
            } else {
                holder.img_bug.setImageResource(R.drawable.gernal_bug);
            }
            // Every non-app row uses its bare file name as the title, so a settings entry shows
            // its phrase.
            holder.text_virus.setText(filename);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // There is one row layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public int getItemCount() {

        // The row count is read live from the shared list.
        return files.size();
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_virus;
        ImageView img_bug;

        /**
         * Looks up the title and icon views once per holder, so binding reuses them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            text_virus = itemView.findViewById(R.id.text_virus);
            img_bug = itemView.findViewById(R.id.img_bug);

        }


    }
}
