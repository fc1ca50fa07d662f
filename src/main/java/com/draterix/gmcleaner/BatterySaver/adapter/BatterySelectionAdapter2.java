/*
 * Same row layout and list behaviour as the AppInfo adapter, but each row shows the icon and name
 * from a UsageStatsWrapper. Rows come from an adapter-held list that clearAll, addAll and setList
 * change, each followed by notifyDataSetChanged so RecyclerView rebinds all rows. The no-argument
 * constructor gives the adapter its own empty list, while the two-argument one shares the caller's
 * list, so changes made through the adapter show up there.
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

import com.draterix.gmcleaner.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;
import com.draterix.gmcleaner.R;

import java.util.ArrayList;

public class BatterySelectionAdapter2 extends RecyclerView.Adapter<BatterySelectionAdapter2.ViewHolder> {
    String section = "";
    private Context mContext;
    private SharedPreferences sharedPrefs;
    private ArrayList<UsageStatsWrapper> mAppList;

    /**
     * mContext stays null on this path; the empty list lets getItemCount return 0 until addAll or
     * setList supplies data.
     */
    public BatterySelectionAdapter2() {
        this.mAppList = new ArrayList<>();
    }

    /**
     * The list is kept by reference; passing null would make getItemCount throw on the first
     * layout.
     */
    public BatterySelectionAdapter2(Context mContext, ArrayList<UsageStatsWrapper> mAppList) {
        this.mContext = mContext;
        this.mAppList = mAppList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_battery_kill_process_adapter_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.mAppList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.img_app_icon.setImageDrawable(mAppList.get(position).getAppIcon());
        holder.txt_app_name.setText(mAppList.get(position).getAppName());


    }

    public void clearAll() {
        mAppList.clear();
        notifyDataSetChanged();
    }

    /**
     * Clearing first means the adapter shows exactly the given items, e.g. 5 shown plus 3 given
     * leaves 3, not 8.
     */
    public void addAll(ArrayList<UsageStatsWrapper> appStatsFiltered) {

        mAppList.clear();
        mAppList.addAll(appStatsFiltered);
        notifyDataSetChanged();

    }


    public void setList(ArrayList<UsageStatsWrapper> mAppList) {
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
