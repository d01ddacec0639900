/*
 * Shows the video categories as an animated grid, loaded from an XML index fetched over the
 * network. onCreateView inflates the layout, shows the progress bar and starts the request;
 * requestXml queues a GET on the shared Volley queue. Its success listener hands the body to
 * VideoCategHandler and then to loadVideoCategs, while the error listener picks an alert. Tapping
 * a cell replaces the content frame with a VideoList for that category and pushes the transaction
 * on the back stack.
 */
package com.sg.r27b.lapeyre.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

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

import java.io.InputStream;

public class VideoCateg extends Fragment {
	
	String TAG = VideoCateg.class.getSimpleName();
	InputStream input;
	Context mContext;
	VideoCategItem categsList;
	String link_videos;
	GridView grid;
	VideoCategAdapter catAdapt;
	ProgressBar loading;
	View mContainer;
	VideoList vl;
	String activity_title;
    
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		mContext = getActivity();
		mContainer = inflater.inflate(R.layout.video_list, null);
		grid = (GridView)mContainer.findViewById(R.id.grid);
		loading = (ProgressBar)mContainer.findViewById(R.id.progressBar);
		loading.setVisibility(View.VISIBLE);
		// The index URL is the configured VideoPath base followed by the videoBase string
		// resource.
		link_videos = UiUtils.getLinkFromConfig(mContext, "VideoPath");
		LogUtils.LOGD("", link_videos+getString(R.string.videoBase));
		requestXml(link_videos+getString(R.string.videoBase));
		return mContainer;
	}
	
	public void requestXml(String link){
		// Volley delivers both listeners on the main thread, so they touch views directly.
		RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
		Response.Listener<String> succesListener = new Response.Listener<String>() {
		    @Override
		    public void onResponse(String result) {
		    	// The spinner is hidden before parsing, so it also goes away when the parse yields
		    	// nothing.
		    	loading.setVisibility(View.GONE);
		        categsList = new VideoCategHandler().parse(result);
		        loadVideoCategs();
		    }
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
				loading.setVisibility(View.GONE);
				// Alert choice: no connection first, then Volley's own message if it has one, else
				// the generic server message.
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

	public void loadVideoCategs() {
		// A null result from a failed parse, or a declared nritems of 0, leaves the grid empty;
		// nritems is parsed as a decimal integer, not counted from the items.
		if(categsList!=null && Integer.parseInt(categsList.getNrItems())!=0) {
			catAdapt = new VideoCategAdapter (mContext, R.layout.video_categ_list_item, categsList.getCategList(), UiUtils.screenSize);
			SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(catAdapt);
			//Assign the ListView to the AnimationAdapter and vice versa
			animationAdapter.setAbsListView(grid);
			grid.setAdapter(animationAdapter);
			grid.setOnItemClickListener (new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long ids){
					vl = new VideoList();
					Bundle bundle = new Bundle();
					Bundle args = new Bundle();
					// Grid positions start at 0 but category numbers at 1: the first cell sends 1,
					// which VideoList turns into the /video1/ path.
					args.putInt("categ_to_parse", position+1);
					args. putString("categ_name", categsList.getCategList().get(position).getTitle());
					vl.setArguments(args);
					FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame,vl);
				    // With the transaction on the back stack, pressing back returns from the video
				    // list to this grid.
				    ft.addToBackStack("videoList");
				    ft.commit();
				}
			});
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count is re-read from an integer resource on each configuration change, so it
		// can differ per orientation.
		grid.setNumColumns(getResources().getInteger(R.integer.kta_gridview_columns));
		super.onConfigurationChanged(newConfig);
	}
}
