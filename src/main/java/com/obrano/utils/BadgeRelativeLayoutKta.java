/*
 * Layout that shows an image with a number badge over it. Callers pass a count and an icon, and
 * the layout looks up its child views by id on each call and switches the badge's visibility.
 */
package com.obrano.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrano.R;

public class BadgeRelativeLayoutKta extends RelativeLayout{

	public BadgeRelativeLayoutKta(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BadgeRelativeLayoutKta(Context context) {
		super(context);
	}
	
	ImageView badge_circle;
	
	TextView badge_nr;
	
	ProgressBar badgeLoad;
	
	ImageView image_button;
	
	
	public void setBadgeNumber (String url_badge, Drawable d_badge, Context context)
	{
		
	}

	
	/**
	 * Finds the three children on every call, so the layout must already hold views with these ids
	 * before this runs. Zero hides both the circle and the text; any other value, negatives
	 * included, shows them.
	 */
	public void setBadgeNumber (int nr, Drawable d)
	{
		badge_circle = (ImageView) findViewById(R.id.badge_circle);
		badge_nr =  (TextView) findViewById(R.id.badge_nr);
		image_button = (ImageView) findViewById(R.id.image_button);

		image_button.setImageDrawable(d);
		
		// The text is still set for zero, so the hidden label always holds the latest count.
		if (nr == 0)
		{
			badge_circle.setVisibility(View.INVISIBLE);
			badge_nr.setText(""+nr);
			badge_nr.setVisibility(View.INVISIBLE);
		}
		else 
		{
			badge_circle.setVisibility(View.VISIBLE);
			badge_nr.setText(""+nr);
			badge_nr.setVisibility(View.VISIBLE);
		}
		// Asks for a new layout and a redraw so the changed text width and visibility show at
		// once.
		requestLayout();
		invalidate();
		
		
	
	}


	
}
