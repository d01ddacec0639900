/*
 * Shows one streamed video inside the activity, sized from the width and height passed in the
 * launching intent's extras. onCreate reads the extras and, only when a connection is available,
 * sets up the view, the media controller and a loading label, then calls play_video once. On each
 * rotation, onConfigurationChanged recomputes the size and relies on screen_width and
 * screen_height matching the orientation stored in start_orientation. With no connection only an
 * alert is shown and videoView stays null.
 */
package com.sg.r27b.lapeyre.video;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.CustomVideoView;
import com.sg.r27b.lapeyre.utils.UiUtils;

public class DisplayVideo extends BaseActivity {
	Context mContext;
	CustomVideoView videoView;
	MediaController mc;
	Bundle bundle;
	String video_link;
	/**
	 * The video's own size from the extras; only their ratio is used for sizing.
	 */
	float video_height, video_width;
	int screen_width, screen_height;
	TextView charging_video;
	int start_orientation;
	
	/**
	 * Height over width, so a 1280x720 video gives 0.5625.
	 */
	float video_ratio;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.display_video);
		
		bundle = getIntent().getExtras();
		video_link = bundle.getString("video_link");
		video_height = bundle.getFloat("video_height");
		video_width = bundle.getFloat("video_width");

		if(!UiUtils.connectionAvailable(mContext)) {
			UiUtils.showAlert(mContext, getString(R.string.no_connexion));
		}
		else {
			videoView =(CustomVideoView)findViewById(R.id.video_view);
			charging_video =(TextView)findViewById(R.id.charging_video);
			// Orientation the screen metrics below were measured in; play_video picks its sizing
			// branch from it.
			start_orientation = getResources().getConfiguration().orientation;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screen_width = dm.widthPixels;
			screen_height = dm.heightPixels;
			video_ratio = video_height/video_width;
			mc = new MediaController(mContext , true);
			videoView.setMediaController(mc);
			// The loading label is hidden when the player is prepared and also when it reports an
			// error, so it does not stay up over a failed stream.
			videoView.setOnPreparedListener(new  MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					charging_video.setVisibility(View.GONE);
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		         public boolean onError(MediaPlayer mp, int what, int extra) {
		            charging_video.setVisibility(View.GONE);
		            // Returning false reports the error as unhandled, leaving VideoView's default
		            // error handling in place.
		            return false;
		         }
		      });
			play_video();
		}
	}
	
	void play_video() {
		// The view is hidden while its source and size change and shown again just before playback
		// starts.
		videoView.setVisibility(View.GONE);
		charging_video.setVisibility(View.VISIBLE);
		Uri uri=Uri.parse(video_link);
		videoView.setVideoURI(uri);
		// Portrait fills the screen width and derives the height; landscape fills the screen
		// height and derives the width.
		if(start_orientation==Configuration.ORIENTATION_PORTRAIT) {
			// With screen_width 720 and ratio 0.5625 this gives ceil(720 * 0.5625) = 405.
			int height_calculated = (int) Math.ceil(screen_width * video_ratio);
			videoView.resizeVideo(screen_width, height_calculated);
		}
		else {
			// With screen_height 720 and ratio 0.5625 this gives ceil(720 / 0.5625) = 1280.
			int width_calculated = (int) Math.ceil(screen_height / video_ratio);
			videoView.resizeVideo(width_calculated, screen_height);
		}
		videoView.requestFocus();
		videoView.setVisibility(View.VISIBLE);
		videoView.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// mc is set only on the connected path of onCreate, so without it there is no video view
		// to resize.
		if(mc == null) {
			return;
		}
		mc.hide();
		// Before the swap below, the old width is the new height and the old height the new width:
		// going from portrait 720x1280 to landscape gives width ceil(720 / 0.5625) = 1280 at
		// height 720.
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
			int height_calculated = (int) Math.ceil(screen_height * video_ratio);
			videoView.resizeVideo(screen_height, height_calculated);
		}
		else {
			int width_calculated = (int) Math.ceil(screen_width / video_ratio);
			videoView.resizeVideo(width_calculated, screen_width);
		}
		// Swap so both fields match the new orientation for the next rotation.
		int aux = screen_width;
		screen_width = screen_height;
		screen_height = aux;
		start_orientation = newConfig.orientation;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// videoView is null when onCreate found no connection.
		if(videoView != null) {
			videoView.stopPlayback();
		}
	}
}
