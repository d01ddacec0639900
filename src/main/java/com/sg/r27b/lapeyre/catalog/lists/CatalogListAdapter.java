/*
 * Builds one grid cell per catalog sub-task: a title, an optional HTML subtitle and a cover image
 * fetched through the shared Volley image loader. Each call inflates a fresh row rather than
 * reusing convertView. Any error while filling the row is caught, so a row is still returned,
 * possibly only partly filled.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

public class CatalogListAdapter extends ArrayAdapter<TaskItem> {

	Context mContext;
	List<TaskItem> mList;
	String TAG = CatalogListAdapter.class.getSimpleName();
	String kta_type;

	/**
	 * The list is stored as mList and also handed to ArrayAdapter, so both read the same list.
	 * textViewResourceId only reaches the superclass, because getView inflates catalog_list_item
	 * itself.
	 */
	public CatalogListAdapter(Context context, int textViewResourceId, List<TaskItem> objects, String kta_type) {
		super(context, textViewResourceId, objects);

		mContext = context;
		mList = objects;
		this.kta_type = kta_type;
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.catalog_list_item, parent, false);
		
		try{

			TextView title = (TextView)row.findViewById(R.id.item_title);
			TextView desc = (TextView)row.findViewById(R.id.item_desc);
			ImageView image = (ImageView)row.findViewById(R.id.item_icon);

			TaskItem listItem = mList.get(position);

			if (listItem != null) {
				title.setText(listItem.getTitle());
                LogUtils.LOGD(TAG,""+listItem.getSubtitle());
                if(listItem.getSubtitle() != null) {
                    // The regex matches a literal backslash followed by n. Text written as
                    // Bain\nDouche therefore becomes Bain<br>Douche and renders on two lines. A
                    // null subtitle leaves the layout's own text.
                    desc.setText(Html.fromHtml(listItem.getSubtitle().replaceAll("\\\\n", "<br>")));
                }

				// The cover address is the item URL followed by the kta_couv string resource
				// formatted with "kta".
				String img_uri = listItem.getUrl() + String.format(mContext.getString(R.string.kta_couv), "kta");
                if(mContext.getResources().getDisplayMetrics().densityDpi == 320 && UiUtils.isRealTablet(mContext)) {
                    img_uri = img_uri.replace(".png", "@2x.png");
                }

				if(img_uri != null && !"".equals(img_uri)) {
                    // The listener shows image_holder_loading until the response arrives, and
                    // image_holder if the request fails.
                    VolleySingleton.getInstance(mContext).getImageLoader().get(img_uri, ImageLoader.getImageListener(image,
                            R.drawable.image_holder_loading,
                            R.drawable.image_holder));
                }
			}
		}catch(Exception e){e.printStackTrace();}

		return row;
	}
}
