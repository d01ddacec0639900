/*
 * Shows a start-screen image and changes it on a timer. In normal mode it cycles through the
 * drawables home1 to home4. In pro mode it redraws one image chosen by orientation. A Timer runs
 * on a background thread and fires first after 5 s, then every 5 s. Each tick only posts a message
 * carrying the shared index to a Handler, and the Handler sets the image on the thread it was
 * created on. onStart restarts the normal cycle, and onStop clears the displayed image.
 */
package com.sg.r27b.lapeyre.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StartAnimation extends Fragment {

	/**
	 * Kept current so that setBackgroundPro picks the portrait or the landscape image.
	 */
	int orientation;
	private View mContainer;
	private ImageView _imagView;
	Context mContext;
	private MyHandler handler;
	private MyHandlerPro handlerpro;
	Timer timer;
	Timer timerpro;
	String TAG = StartAnimation.class.getSimpleName();
	/**
	 * Next image number, 1 to 4 in normal mode; it is read and written both by the timer thread
	 * and by lifecycle callbacks.
	 */
	private int index;
	TickClass timer_normal_task;
	TickClassPro timer_pro_task;
	int count = 0;
	boolean status = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mContainer = inflater.inflate(R.layout.start_animation, null);

		_imagView = (ImageView) mContainer.findViewById(R.id.imageSlide);
		orientation = getActivity().getResources().getConfiguration().orientation;

		// Only one mode's timer and handler are created here, so the other mode's handler stays
		// null.
		if (UiUtils.isLoggedLikePro(mContext)) {
			setBackgroundPro();
			startProAnimation();
		} else {
			startNormalAnimation();
		}
		return mContainer;
	}

	public void startNormalAnimation() {
		LogUtils.LOGD(TAG, "start animation normal");
		// Cancels any earlier timer first; otherwise two tasks would both advance index.
		stopAnimation();
		timer = new Timer();
		handler = new MyHandler();
		timer_normal_task = new TickClass();
		// The first tick shows home2, then home3, home4, home1 and so on.
		index = 2;
		timer.schedule(timer_normal_task, 5000, 5000);
	}

	public void startProAnimation() {
		LogUtils.LOGD(TAG, "start animation pro");
		timerpro = new Timer();
		handlerpro = new MyHandlerPro();
		timer_pro_task = new TickClassPro();
		index = 1;
		setBackgroundPro();
		timerpro.schedule(timer_pro_task, 5000, 5000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		if (!UiUtils.isLoggedLikePro(mContext)) {
			if (handler != null) {
				// Redraws at once; in normal mode it also advances index exactly like a tick.
				handler.sendEmptyMessage(index);
				index = index < 4 ? index + 1 : 1;
			}
		} else {
			if (handlerpro != null) {
				handlerpro.sendEmptyMessage(index);
			}
		}
	}

	public void stopAnimation() {
		LogUtils.LOGD(TAG, "stop animation normal");
		if (timer_normal_task != null) {
			timer_normal_task.cancel();
		}
		if (timer != null) {
			timer.cancel();
			// purge drops the cancelled task from the timer's queue.
			timer.purge();
		}
	}

	public void stopAnimationPro() {
		LogUtils.LOGD(TAG, "stop animation pro");
		if (timer_pro_task != null) {
			timer_pro_task.cancel();
		}
		if (timerpro != null) {
			timerpro.cancel();
			timerpro.purge();
		}
	}

	public void setBackgroundNormal() {
		setBackgroundNormal(index);
	}

	private void setBackgroundNormal(int imageIndex) {
		try {
			recycleBitmap();
			// Resources and the activity are only reachable while attached. The name comes from
			// imageIndex, so imageIndex 3 gives "home3".
			if (isAdded()) {
				_imagView.setImageResource(getResources().getIdentifier(
						"home" + imageIndex, "drawable",
						getActivity().getPackageName()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void setBackgroundPro() {
		try {
			recycleBitmap();
			if (isAdded()) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					_imagView.setImageResource(getResources().getIdentifier(
							"home_prop", "drawable",
							getActivity().getPackageName()));
				} else {
					_imagView.setImageResource(getResources().getIdentifier(
							"home_prol", "drawable",
							getActivity().getPackageName()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The orientation may have changed while the fragment was stopped.
		orientation = getActivity().getResources().getConfiguration().orientation;
		// The normal timer task is rescheduled here, and the current image is redrawn.
		if (!UiUtils.isLoggedLikePro(mContext)) {
			if (handler != null) {
				// TickClass cancels its timer once the fragment is hidden, so a fresh timer is
				// needed; this also resets index to 2, so home2 is shown and the next tick uses 3.
				startNormalAnimation();
				handler.sendEmptyMessage(index);
				index = index < 4 ? index + 1 : 1;
			}
		} else {
			if (handlerpro != null) {
				handlerpro.sendEmptyMessage(index);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart redraws the image, so clearing it here only affects the stopped period.
		if (_imagView != null) {
			_imagView.setImageBitmap(null);
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setBackgroundNormal(msg.what);
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandlerPro extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setBackgroundPro();
		}
	}

	private class TickClass extends TimerTask {
		public void run() {
			// Once the fragment is detached or hidden, the task cancels its own timer, and the
			// cycle stays off until startNormalAnimation runs again.
			if (isAdded() && isVisible()) {
				LogUtils.LOGD(TAG, "animation normal - index=" + index);
				handler.sendEmptyMessage(index);
				// cycles through the images home1..home4
				index = index < 4 ? index + 1 : 1;
			} else {
				stopAnimation();
			}
		}
	}

	/**
	 * Sends index without advancing it; MyHandlerPro ignores the value anyway.
	 */
	private class TickClassPro extends TimerTask {

		@SuppressLint("HandlerLeak")
		public void run() {
			if (isAdded() && isVisible()) {
				LogUtils.LOGD(TAG, "animation pro - index=" + index);
				handlerpro.sendEmptyMessage(index);
			} else {
				stopAnimationPro();
			}
		}
	}

	/**
	 * Callers wrap this in try blocks, so a ClassCastException from a drawable that is not a
	 * BitmapDrawable is caught there.
	 */
	public void recycleBitmap() {
		if (_imagView != null) {
			Drawable toRecycle = _imagView.getDrawable();
			if (toRecycle != null
					&& ((BitmapDrawable) toRecycle).getBitmap() != null
					&& ((BitmapDrawable) toRecycle).getBitmap().isRecycled()) {
				((BitmapDrawable) toRecycle).getBitmap().recycle();
			}
		}
	}
}
