package com.sg.r27b.lapeyre.stores;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Gets the device position from the LocationManager: the last known fix of GPS, else of the
 * network, else a single update from whichever of them is enabled. The result is handed to a
 * LocationResult, with null when there is no provider, no permission, or no fix within
 * UPDATE_TIMEOUT_MS. A last known fix is handed back before getLocation returns.
 */
public class LocationHelper {

	private static final long UPDATE_TIMEOUT_MS = 20000;

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context context, LocationResult result) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			result.gotLocation(null);
			return;
		}
		try {
			List<String> existing = lm.getAllProviders();
			for (String provider : PROVIDERS) {
				if (existing.contains(provider)) {
					Location last = lm.getLastKnownLocation(provider);
					if (last != null) {
						result.gotLocation(last);
						return;
					}
				}
			}
			for (String provider : PROVIDERS) {
				if (existing.contains(provider) && lm.isProviderEnabled(provider)) {
					SingleUpdate update = new SingleUpdate(lm, result);
					lm.requestSingleUpdate(provider, update, Looper.getMainLooper());
					update.handler.postDelayed(update, UPDATE_TIMEOUT_MS);
					return;
				}
			}
		} catch (SecurityException e) {
			// No location permission: same as no position.
			e.printStackTrace();
		}
		result.gotLocation(null);
	}

	/**
	 * Waits for one fix; if none comes before the timeout runs, stops listening and hands back null.
	 */
	private static class SingleUpdate implements LocationListener, Runnable {
		final LocationManager lm;
		final LocationResult result;
		final Handler handler = new Handler(Looper.getMainLooper());

		SingleUpdate(LocationManager lm, LocationResult result) {
			this.lm = lm;
			this.result = result;
		}

		@Override
		public void onLocationChanged(Location location) {
			handler.removeCallbacks(this);
			result.gotLocation(location);
		}

		@Override
		public void run() {
			lm.removeUpdates(this);
			result.gotLocation(null);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
