/*
 * Binds each Avantage of a list to a row inflated from avantages_list_item and renders its
 * description as HTML in the desc TextView. A recycled row from the list view is reused, and a new
 * one is inflated only when none is offered.
 */
package com.sg.r27b.lapeyre.services;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.LogUtils;

import java.util.List;

public class AvantagesAdapter extends ArrayAdapter<Avantage> {
	List<Avantage> avantages_list;
	float scale;
	private final Context mContext;

	public AvantagesAdapter(final Context context, final int layout_id, final List<Avantage> items) {
		super(context, layout_id, items);
		this.mContext = context;
		this.avantages_list = items;
	}

	@Override
	public View getView(final int position, View row, final ViewGroup parent) {
		try {
			if (row == null) {
				final LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.avantages_list_item, parent, false);
			}
			// The list read here is the one passed to super, so position indexes the same entries
			// the ArrayAdapter counts.
			String desc = this.avantages_list.get(position).getDesc();
			LogUtils.LOGD("AvantageAdapter", desc);
			final TextView description = (TextView) row.findViewById(R.id.desc);
			description.setText(Html.fromHtml(desc));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return row;
	}
}
