/*
 * Shows a list of Service entries as rows inflated from catalog_list_item, with each row's title
 * and its small image loaded in the background through the shared Volley image loader. The
 * constructor stores the context and list, and getCount and getView read that list directly, so it
 * must be set and non-null before the list is drawn. Rows are recycled: before a new load starts,
 * getView cancels the image request stored in the icon's tag and clears the old picture.
 */
package com.sg.r27b.lapeyre.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

public class ServicesAdapter extends BaseAdapter {

	private List<Service> list;
	String TAG = ServicesAdapter.class.getSimpleName();
    private Context mContext;

	/**
	 * The resource argument is not kept; only the context and the list are stored.
	 */
	ServicesAdapter(Context mContext, int resource, List<Service> list) {
        this.setContext(mContext);
		this.setList(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		// No item object or stable id is provided; rows are built straight from the list inside
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View vi = v;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.catalog_list_item, parent, false);
                // The description is hidden only when a row is first inflated, and nothing in this
                // adapter shows it again, so recycled rows stay hidden too.
                vi.findViewById(R.id.item_desc).setVisibility(View.GONE);
			}

			Service s = list.get(position);
			
			if (s != null) {
				TextView data = (TextView) vi.findViewById(R.id.item_title);

				data.setText(s.getTitle());
                ImageView icon = (ImageView) vi.findViewById(R.id.item_icon);
                // The tag holds the container of this icon's last request; cancelling it stops a
                // late reply for an earlier position from drawing into a reused row.
                if (icon.getTag() instanceof ImageLoader.ImageContainer) {
                    ((ImageLoader.ImageContainer) icon.getTag()).cancelRequest();
                    icon.setTag(null);
                }
                // Clearing here keeps the previous row's image from showing while the new one
                // loads or when this service has no image.
                icon.setImageDrawable(null);
                if (!"".equals(s.getSmall_image())) {
                    String imgURL = s.getBase_url() + s.getSmall_image();
                    // xhdpi tablets use the double-resolution image variant
                    if (mContext.getResources().getDisplayMetrics().densityDpi == 320 && UiUtils.isRealTablet(mContext)) {
                        imgURL = imgURL.replace(".png", "@2x.png");
                    }
                    LogUtils.LOGD("ServciesAdapter", imgURL);
                    if (imgURL != null && !"".equals(imgURL)) {
                        // The container is stored in the tag so the next getView on this view can
                        // cancel it; the listener shows image_holder_loading while waiting and
                        // image_holder on error.
                        icon.setTag(VolleySingleton.getInstance(mContext).getImageLoader().get(imgURL,
                                ImageLoader.getImageListener(icon, R.drawable.image_holder_loading, R.drawable.image_holder)));
                    }
                }
			}
		return vi;
	}

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public List<Service> getList() {
        return list;
    }

    public void setList(List<Service> list) {
        this.list = list;
    }
}
