/*
 * Builds one grid cell per category, showing its title and an image loaded through Volley from the
 * catalog URL's data folder. A new row is inflated on every call. Errors are caught, and the
 * method returns the row built so far, or convertView if inflation itself failed.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

public class CatalogSummaryAdapter extends ArrayAdapter<Category> {

	Context mContext;
	List<Category> mList;
    String url;

	/**
	 * url is the catalog base address, and each category's image name is appended to it.
	 */
	public CatalogSummaryAdapter(Context context, int textViewResourceId, List<Category> objects, String url) {

		super(context, textViewResourceId, objects);

		mContext = context;
		mList = objects;
        this.url = url;
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;

		try{

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.catalog_grid_item, parent, false);

			TextView title = (TextView)row.findViewById(R.id.item_title);
			ImageView image = (ImageView)row.findViewById(R.id.item_icon);

			Category listItem = mList.get(position);

			if (listItem != null) {

                title.setText(listItem.getTitle());
                String img_uri = url + "/data/"+listItem.getImage();
                if(mContext.getResources().getDisplayMetrics().densityDpi == 320 && UiUtils.isRealTablet(mContext)) {
                    img_uri = url + "/data/" + listItem.getImage().replace(".png", "@2x.png");
                }
                LogUtils.LOGD("CatalogSummaryAdapter", img_uri);

                if(img_uri != null && !"".equals(img_uri)) {
                    // image_holder_loading shows while the image loads, and image_holder shows if
                    // the request fails.
                    VolleySingleton.getInstance(mContext).getImageLoader().get(img_uri, ImageLoader.getImageListener(image,
                            R.drawable.image_holder_loading,
                            R.drawable.image_holder));
                }
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;
	}
}
