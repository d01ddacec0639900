/*
 * Shows the videos of one category in an animated grid and opens the one tapped. It takes the
 * category number and name from its arguments, shows the name as a header, and fetches that
 * category's XML list from a path built from the number. The success listener parses it with
 * VideoListHandler and fills the grid through loadVideoList. A tap hands YouTube links to any app
 * that views them, other files to an app matching their MIME type, and, if none is installed, to
 * DisplayVideo.
 */
package com.sg.r27b.lapeyre.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

public class VideoList extends Fragment {
	
	String TAG = VideoList.class.getSimpleName();
	Context mContext;
	List<VideoItem> videosList;
	String link_videos;
	GridView grid;
	ProgressBar loading;
	View mContainer;
	int categ_to_parse;
	String categ_name;
	TextView list_header;
    
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		mContext = getActivity();
		// Both arguments come from VideoCateg; the number is 1-based.
		categ_to_parse = getArguments().getInt("categ_to_parse");
		categ_name = getArguments().getString("categ_name");
		
		mContainer = inflater.inflate(R.layout.video_list, null);
    	loading = (ProgressBar)mContainer.findViewById(R.id.progressBar);
    	loading.setVisibility(View.VISIBLE);
    	list_header = (TextView)mContainer.findViewById(R.id.list_header);
		grid = (GridView)mContainer.findViewById(R.id.grid);
	    list_header.setBackgroundColor(getResources().getColor(R.color.app_theme));
	    list_header.setText(categ_name);
	    list_header.setVisibility(View.VISIBLE);
		link_videos = UiUtils.getLinkFromConfig(mContext, "VideoPath");
		LogUtils.LOGD("", link_videos+"/video"+categ_to_parse+"/"+getString(R.string.video));
		// For category 3 the URL is the VideoPath base, then /video3/, then the file name from the
		// video string resource.
		requestXml(link_videos +"/video"+categ_to_parse +"/"+getString(R.string.video));
		return mContainer;
	}
	
	public void requestXml(String link){
		RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
		Response.Listener<String> succesListener = new Response.Listener<String>() {
		    @Override
		    public void onResponse(String result) {
		    	// Hidden before parsing so the spinner goes away whether or not the list parses.
		    	loading.setVisibility(View.GONE);
		        videosList = new VideoListHandler().parse(result);
		        loadVideoList();
		    }
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	loading.setVisibility(View.GONE);
		    	// Same alert order as the category screen: no connection, then Volley's message,
		    	// then the generic server text.
		    	if(!UiUtils.connectionAvailable(mContext)){
					UiUtils.showAlert(mContext, R.string.no_connexion);
				}
				else if(error.getMessage()!=null) {
					UiUtils.showAlert(mContext, error.getMessage());
				}
				else
					UiUtils.showAlert(mContext, R.string.no_server);
		    }
		};
		StringRequest stringRequest = new StringRequest(Request.Method.GET, link,succesListener, errorListener);
		queue.add(stringRequest);
	}

	public void loadVideoList() {
		// A null or empty parse result leaves the grid empty with no message.
		if(videosList!=null && videosList.size()!=0) {
			// The category number goes to the adapter, which needs it for thumbnail paths.
			VideoListAdapter catAdapt = new VideoListAdapter (mContext, R.layout.catalog_list_item, videosList, categ_to_parse);
			SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(catAdapt);
			//Assign the ListView to the AnimationAdapter and vice versa
			animationAdapter.setAbsListView(grid);
			grid.setAdapter(animationAdapter);
			grid.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long ids){
					// youtube
					if(videosList.get(position).getFilename().contains("youtube"))
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videosList.get(position).getFilename())).putExtra("force_fullscreen", true));
					else {
					// Other files go to an app registered for their URI and the MIME type stored
					// on the item.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(videosList.get(position).getFilename()),videosList.get(position).getType());
					// startActivity throws ActivityNotFoundException when no app matches, and the
					// catch falls back to the built-in player.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						// DisplayVideo needs the link plus width and height as floats; the item
						// holds them as text, so they are parsed here, e.g. "720" becomes 720.0.
						Intent launch = new Intent(mContext, DisplayVideo.class);
	               		Bundle bundle = new Bundle();
	               		bundle.putString("video_link",videosList.get(position).getFilename());
	               		bundle.putFloat("video_height",Float.parseFloat(videosList.get(position).getHeight()));
	               		bundle.putFloat("video_width",Float.parseFloat(videosList.get(position).getWidth()));
	               		launch.putExtras(bundle);
	               		startActivity(launch);
					}
					}
				}
			});
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count is re-read from the integer resource on each configuration change.
		grid.setNumColumns(getResources().getInteger(R.integer.kta_gridview_columns));
		super.onConfigurationChanged(newConfig);
	}
}
