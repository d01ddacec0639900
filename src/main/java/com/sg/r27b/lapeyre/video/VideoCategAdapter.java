/*
 * Binds category items to grid cells showing a title and a thumbnail loaded through the shared
 * Volley image loader. The item list and the selection flags are static, so every instance shares
 * them and a new adapter replaces the list for all. The constructor stores the list before calling
 * clearSelectedState so the flags can be sized from it. getItem and getItemId return placeholders,
 * so callers work from positions.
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
import java.util.Vector;

public class VideoCategAdapter extends BaseAdapter {

	private Context mContext;
	public static List<VideoItem> List;
	public String TAG = VideoCategAdapter.class.getSimpleName();
	/**
	 * Holds one false per item after clearSelectedState.
	 */
	public static Vector<Boolean> selectedStates;
	
	VideoCategAdapter (Context context, int resource, List<VideoItem> subCategList, String screenSize) {
		this.setContext(context);	
		setList(subCategList);
		selectedStates=new Vector<Boolean>();
		clearSelectedState();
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
		    view = inflater.inflate(R.layout.video_categ_list_item, parent, false);
		 }
		VideoItem listItem = List.get(position);
		if (listItem != null) {
			TextView title = (TextView)view.findViewById(R.id.item_title);
			title.setText(listItem.getTitle());
			ImageView image = (ImageView)view.findViewById(R.id.item_icon);
			// A recycled cell may still carry a pending image request under this tag; cancelling
			// it keeps the previous item's image from landing on this one.
			ImageLoader.ImageContainer previous = (ImageLoader.ImageContainer) image.getTag(R.id.item_icon);
			if (previous != null) {
				previous.cancelRequest();
			}
			// Tag and image are reset before any new request, so an item without an image shows
			// the placeholder.
			image.setTag(R.id.item_icon, null);
			image.setImageResource(R.drawable.image_holder);
			// An empty image name keeps the placeholder and issues no request.
			if (!"".equals(listItem.getImage())) {
				String img_uri = UiUtils.getLinkFromConfig(mContext, "VideoPath")+ listItem.getImage();
				if(mContext.getResources().getDisplayMetrics().densityDpi == 320 && UiUtils.isRealTablet(mContext))
					img_uri = img_uri.replace(".png", "@2x.png");
				LogUtils.LOGD("VideoCategAdapter", img_uri);
				if(img_uri!=null && !"".equals(img_uri)){
					// The loader shows the loading drawable until the image arrives and the
					// placeholder on error; the returned container is kept on the view so a later
					// reuse can cancel it.
					ImageLoader.ImageContainer container = VolleySingleton.getInstance(mContext).getImageLoader().get(img_uri, ImageLoader.getImageListener(image,R.drawable.image_holder_loading,R.drawable.image_holder));
					image.setTag(R.id.item_icon, container);
				}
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

	public void setList(List<VideoItem> list) {
		List = list;
	}
	
	public static void clearSelectedState() {
		selectedStates.clear();
		// Relies on List having been set; the constructor does that first.
		for (int i = 0; i < List.size(); i++) {
			selectedStates.add(false);
		}
	}
}
