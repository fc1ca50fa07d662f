/*
 * Binds a list of ContactGroup items to list rows, showing each group's name, memory text and icon
 * in white. getView inflates group_list_row for a new row and caches its child views in a
 * ViewHolder stored as the row's tag, so a recycled row is only rebound. Count and items are read
 * from the public data list, the same list passed to ArrayAdapter.
 */
package com.draterix.gmcleaner.phoneboostpackage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.phoneboostpackage.model.ContactGroup;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<ContactGroup> {
	private Context mContext;
	public List<ContactGroup> data;
	private int rowId;
	private boolean isPicker;
	public GroupAdapter(Context context, int resource,List<ContactGroup> data
	) {
		super(context, resource, data);
		this.mContext = context;
		this.data = data;
		this.rowId = resource;
		isPicker = true;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ContactGroup getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps a row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tvDisplayName;
		TextView tvMemberCount;
		TextView tvMemory;
		ImageView ivImage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;

		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.group_list_row, null);

			holder.tvDisplayName = rowView.findViewById(R.id.tvGroupName);
			holder.tvMemory = rowView.findViewById(R.id.TvMemoryInfo);
			holder.ivImage = rowView.findViewById(R.id.contactIcon);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// contactname
		holder.tvDisplayName.setTextColor(Color.WHITE);
		holder.tvDisplayName.setText(data.get(position).getGroupName());
		holder.tvMemory.setTextColor(Color.WHITE);
		holder.tvMemory.setText(data.get(position).getMem());

		// contact thumbnail
		holder.ivImage.setImageDrawable(data.get(position).getIcon());

		return rowView;

	}

	public void setListState(boolean isPicker) {
		this.isPicker = isPicker;
	}

}
