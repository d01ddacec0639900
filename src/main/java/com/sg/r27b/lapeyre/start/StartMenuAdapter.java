/*
 * Feeds a list of menu rows, one per TaskItem, and each row shows the item's title and an icon.
 * The icon is looked up by name from the item's type. Rows handed back by the list are reused,
 * with their text and icon overwritten.
 */
package com.sg.r27b.lapeyre.start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.LogUtils;

import java.util.List;

public class StartMenuAdapter extends BaseAdapter {

	float scale;
	private final Context mContext;
	List<TaskItem> mHomeItems;
	LayoutInflater inflater;

	public StartMenuAdapter(Context context, int layout_id,
			List<TaskItem> list_home_items) {
		super();
		mContext = context;
		mHomeItems = list_home_items;
		scale = mContext.getResources().getDisplayMetrics().density;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mHomeItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TaskItem, and getItemId is 0 for every row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		try {
			// A new row is inflated only when there is no recycled one to reuse.
			if (row == null) {
				row = inflater.inflate(R.layout.menu_item, parent, false);
			}

			String entry_name = mHomeItems.get(position).getTitle();
			LogUtils.LOGD("StartMenuAdapter", entry_name + position);
			TextView name = (TextView) row.findViewById(R.id.tv_titlemenu);
			name.setText(entry_name);

			String tag_entry_name = mHomeItems.get(position).getType();
			// Type "stores" gives drawable menu_stores. A missing drawable gives id 0,
			// which clears the row's earlier icon.
			int id_drawable = mContext.getResources().getIdentifier(
					"menu_" + tag_entry_name, "drawable",
					mContext.getPackageName());
			ImageView image = (ImageView) row.findViewById(R.id.iv_menu);
			image.setImageResource(id_drawable);
		} catch (Exception e) {
			// Any failure, such as a position outside the list, is printed, and the row is
			// returned as far as it was filled.
			e.printStackTrace();
		}
		return row;

	}
}
