/*
 * Binds the videos of one category to grid cells with a title and a thumbnail fetched through the
 * shared Volley image loader. Thumbnails live under the category's own folder, so the adapter
 * keeps the category number passed in by VideoList. getItem and getItemId return placeholders, so
 * callers use positions.
 */
package com.sg.r27b.lapeyre.video;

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

public class VideoListAdapter extends BaseAdapter  {

	private Context mContext;
	private List<VideoItem> List;
	/**
	 * 1-based category number used to build the /videoN/ thumbnail path.
	 */
	int categ_id;
	String TAG = VideoListAdapter.class.getSimpleName();

	VideoListAdapter(Context context, int resource, List<VideoItem> videoList, int categ_id) {
		this.setContext(context);	
		setList(videoList);
		this.categ_id = categ_id;
	}

	public int getCount() {
		return List.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}  
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.catalog_list_item, parent, false);
			// The description is hidden only when a cell is inflated; recycled cells keep that
			// state.
			view.findViewById(R.id.item_desc).setVisibility(View.GONE);
		}

		VideoItem listItem = List.get(position);
		if ( listItem != null) {
			TextView title = (TextView)view.findViewById(R.id.item_title);
			title.setText(listItem.getTitle());
			// An empty photo name skips the thumbnail request.
			if (!"".equals(listItem.getPhoto())) {
				// For category 2 and photo a.png this gives the VideoPath base followed by
				// /video2/a.png.
				String img_uri = UiUtils.getLinkFromConfig(mContext, "VideoPath")+ "/video"+categ_id+"/"+listItem.getPhoto();
				if(mContext.getResources().getDisplayMetrics().densityDpi == 320 && UiUtils.isRealTablet(mContext))
					img_uri = img_uri.replace(".png", "@2x.png");
				ImageView image = (ImageView)view.findViewById(R.id.item_icon);
				LogUtils.LOGD("VideoListAdapter", img_uri);
				if(img_uri!=null && !"".equals(img_uri)){
					// The loader shows the loading drawable first and the placeholder if the
					// request fails.
					VolleySingleton.getInstance(mContext).getImageLoader().get(img_uri, ImageLoader.getImageListener(image,R.drawable.image_holder_loading,R.drawable.image_holder));
				}
			} else {
				((ImageView)view.findViewById(R.id.item_icon)).setImageResource(R.drawable.image_holder);
			}
		}
		return view;
	}
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public List<VideoItem> getList() {
		return List;
	}

	public void setList(List<VideoItem> videoList) {
		List = videoList;
	}
}
