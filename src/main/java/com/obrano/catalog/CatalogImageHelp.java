/*
 * Shows a help image in a window with no title bar, and closes it when the image is tapped or a
 * finger is lifted outside the window's bounds.
 */
package com.obrano.catalog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.obrano.R;

/**
 * Simple pop up showing the catalog help image
 */
public class CatalogImageHelp extends Activity {
	public static final String TAG = CatalogImageHelp.class.getSimpleName();

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// No Action Bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is set only after requestWindowFeature, which has to run before any content
		// is set.
		setContentView(R.layout.catalog_image_help);

		// Close activity when touched
		findViewById(R.id.catalog_image_help).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	// Close activity when touch outside of the dialog
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift of a finger is tested, so a touch that starts inside and ends outside
		// still closes the screen.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Rect dialog_bounds = new Rect(0, 0, 0, 0);
			getWindow().getDecorView().getHitRect(dialog_bounds);
			boolean touch_outside = !dialog_bounds.contains(
					(int) event.getX(), (int) event.getY());
			if (touch_outside) {
				this.finish();
				return true;
			}
		}
		// Other actions, and lifts inside the bounds, get the default handling.
		return super.onTouchEvent(event);
	}
}
