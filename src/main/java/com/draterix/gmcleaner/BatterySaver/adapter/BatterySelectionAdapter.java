/*
 * Shows a scrolling list of apps, each row with the app's icon and name taken from a
 * caller-supplied list of AppInfo objects. The adapter keeps a reference to that list rather than
 * a copy, so clearAll and addAll change the caller's list too, and each refresh calls
 * notifyDataSetChanged to redraw every row. A ViewHolder looks up the row's views once per
 * inflated row, and bindings then reuse those views.
 */
package com.draterix.gmcleaner.BatterySaver.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.phoneboostpackage.model.AppInfo;

import java.util.ArrayList;

public class BatterySelectionAdapter extends RecyclerView.Adapter<BatterySelectionAdapter.ViewHolder> {
    String section = "";
    private Context mContext;
    private SharedPreferences sharedPrefs;
    private ArrayList<AppInfo> mAppList;

    public BatterySelectionAdapter(Context mContext, ArrayList<AppInfo> mAppList) {
        this.mContext = mContext;
        this.mAppList = mAppList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's size parameters resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_battery_kill_process_adapter_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.mAppList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only the icon and name are bound per position; the row's check box is looked up but
        // never set here.
        holder.img_app_icon.setImageDrawable(mAppList.get(position).getIcon());
        holder.txt_app_name.setText(mAppList.get(position).getAppname());


    }

    public void clearAll() {
        mAppList.clear();
        notifyDataSetChanged();
    }

    /**
     * The current list is emptied before copying, so if the argument is the very list the adapter
     * holds, the result is empty.
     */
    public void addAll(ArrayList<AppInfo> appStatsFiltered) {

        mAppList.clear();
        mAppList.addAll(appStatsFiltered);
        notifyDataSetChanged();

    }


    /**
     * The reference is swapped without copying, so later clearAll or addAll calls act on this new
     * list.
     */
    public void setList(ArrayList<AppInfo> mAppList) {
        this.mAppList = mAppList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_app_icon;
        CheckBox check_tick;
        TextView txt_app_name;


        ViewHolder(View view) {
            super(view);

            img_app_icon = view.findViewById(R.id.img_app_icon);
            check_tick = view.findViewById(R.id.check_tick);
            txt_app_name = view.findViewById(R.id.txt_app_name);


        }
    }
}
