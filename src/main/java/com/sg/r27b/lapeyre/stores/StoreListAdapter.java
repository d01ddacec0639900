/*
 * Binds a list of StoreItemNew to rows that show a store map image, the store name, its distance
 * and two address lines. getView inflates a new store_list_item row on every call. It loads the
 * image through the shared Volley ImageLoader from a link built from the "StoresPath" config entry
 * and the store code. The list passed in is kept, not copied, so getCount follows that list's
 * current size.
 */
package com.sg.r27b.lapeyre.stores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

public class StoreListAdapter extends BaseAdapter{

	
	private final Context mContext;
	private final List<StoreItemNew>  mList;
	LayoutInflater inflater;

	public StoreListAdapter(Context context,List<StoreItemNew> storeList) {
		mContext=context;
		mList=storeList;
		inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) { 
		StoreItemNew store=mList.get(position);
		View listView = inflater.inflate(R.layout.store_list_item, null);
		ImageView mImageView = (ImageView) listView.findViewById(R.id.store_image);
		// For store code 42 the link ends in "storemap42.jpg", appended straight after the
		// configured StoresPath with no separator added.
		String link=UiUtils.getLinkFromConfig(mContext, "StoresPath")+"storemap"+store.getCode()+".jpg";
		if(link !=null && !"".equals(link)){
			// Default resource 0 leaves the view unchanged while loading; image_holder is shown if
			// the request fails.
			VolleySingleton.getInstance(mContext).getImageLoader().get(link, ImageLoader.getImageListener(mImageView, 0, R.drawable.image_holder)); 
		}
		
		TextView tv=(TextView) listView.findViewById(R.id.store_title);
		
		TextView tvD=(TextView) listView.findViewById(R.id.text_distance);
		TextView addr=(TextView) listView.findViewById(R.id.text_address);
		
		tv.setText(store.getDenomination());
		// Label, value and "km" are joined with no spaces added, e.g. label + 3.5 + "km".
		tvD.setText(mContext.getResources().getString(R.string.distance_label) + store.getDistance() + "km");
		
		addr.setText(store.getAddress1() + "\n" + store.getAddress2());
		
		return listView;
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Click handlers must read the store from their own list by position, since no item object
		// is returned here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a given store's id changes whenever the list is re-sorted or
		// filtered.
		return position;
	}


	

}
