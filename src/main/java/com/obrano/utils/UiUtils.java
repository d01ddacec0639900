/*
 * Static screen and network queries: connectivity, screen size class, tablet checks, status bar
 * height, usable display size and navigation bar height. Several methods cast the context to
 * Activity or FragmentActivity, so they need an activity context. checkSize writes the shared
 * static screenSize, and isRealTablet refreshes it before reading it.
 */
package com.obrano.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;

import com.obrano.catalog.CatalogFragment;

public class UiUtils {
	public static final String TAG = UiUtils.class.getSimpleName();
	public static String SHOW_ALERT_WITH_CROUTON = "SHOW_ALERT_WITH_CROUTON";
	public static String screenSize; // small normal large xlarge



	/**
	 * True when the Wi-Fi or the mobile network is CONNECTED; no other network types are checked.
	 * A type that the device lacks returns null and is skipped.
	 */
	public static boolean connectionAvailable(Context mContext) {
		boolean am = false;
		ConnectivityManager connectivityManager;

		connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (activeNetwork!=null) {
			if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) am = true;

		}

		if (mobileNetwork!=null) {
			if (mobileNetwork.getState() == NetworkInfo.State.CONNECTED) am = true;

		}
		return am;
	}

	public static void checkSize(Context mContext)

	{
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		// The size bits are masked out of screenLayout and mapped to a name; any unlisted value
		// falls back to "normal".
		switch (mContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenSize = "xlarge";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenSize = "large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenSize = "normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenSize = "small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			screenSize = "undefined";
			break;
		default:
			screenSize = "normal";
			break;
		}


	}

	/**
	 * A large or xlarge size class is not enough by itself: the pixel size must also be above
	 * 750x975 in portrait or 1020x700 in landscape. Example: a large screen at 800x1280 in
	 * portrait passes, but one at 720x1280 fails on width.
	 */
	public static boolean isRealTablet(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;
		int screen_height = dm.heightPixels;

		checkSize(context);


		if ("large".equals(screenSize) || "xlarge".equals(screenSize)) {

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
				if (screen_width >750 && screen_height>975) return true;
			} else {
				if (screen_height >700 && screen_width>1020) return true;
			}

		}
		return false;
	}

	/**
	 * Uses the top of the window's visible display frame as the status bar height.
	 */
	public static int getStatusBarHeight(Context context) {

		Rect rectgle= new Rect();
		Window aWindow= ((Activity)context).getWindow();
		aWindow.getDecorView().getWindowVisibleDisplayFrame(rectgle);

		int StatusBarHeight= rectgle.top;

		if(StatusBarHeight != 0)
			LogUtils.LOGD(TAG, "status bar height 1 "+StatusBarHeight);

		return StatusBarHeight;
	}

	/**
	 * Only the xlarge class passes this AND test, while isRealTablet also accepts large.
	 */
	public static boolean isTablet(Context context) {
		int xlarge = Configuration.SCREENLAYOUT_SIZE_XLARGE;
		Configuration config = context.getResources().getConfiguration();
		return ((config.screenLayout & xlarge) == xlarge);
	}

	public static int[] getDisplaySizes(Context context) {
		int[] displaySizes = new int[2];



		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		int display_width = display.getWidth();
		int display_height = display.getHeight();
		// On API 11 and 12, 48 density-independent pixels, rounded up to whole pixels, are taken
		// off the height; at density 2.0 that is 96.
		if (12 == Build.VERSION.SDK_INT || 11 == Build.VERSION.SDK_INT) {
			display_height = (int)(display_height-(Math.ceil(48*context.getResources().getDisplayMetrics().density)));
		}

		// When the fragment tagged ktaFragment exists, its action bar height and the status bar
		// height are taken off as well, leaving the height available for content.
		CatalogFragment fragment = (CatalogFragment)((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("ktaFragment");

		if (fragment!=null) {
			display_height = display_height - fragment.getActionBarHeight(context)-UiUtils.getStatusBarHeight(context);
		}

		displaySizes[0] = display_width;
		displaySizes[1] = display_height;

		LogUtils.LOGD(TAG, "display_height = " + display_height);


		return displaySizes;
	}

	/**
	 * Looks up the platform's navigation_bar_height dimension by name and returns 0 when it does
	 * not exist. The value is returned whether or not a navigation bar is actually shown.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();

		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

}
