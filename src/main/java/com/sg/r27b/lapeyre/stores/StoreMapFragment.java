package com.sg.r27b.lapeyre.stores;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sg.r27b.lapeyre.utils.UiUtils;

/**
 * Map of every store of the config, one marker each; a tap on a marker opens its
 * StoreDetailActivity. The host shows store_menu over it (hence setHasOptionsMenu), whose
 * centerMap item calls centerMap.
 */
public class StoreMapFragment extends Fragment {

	MapView mapView;

	// The device position, if any, handed on to a store's detail for its route.
	Location location;

	public StoreMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding or showing a fragment with a menu invalidates the host's options menu, so the
		// host's onCreateOptionsMenu runs again and adds store_menu while the map is visible.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		for (StoreItemNew store : UiUtils.getAllStoresFromConfig(getActivity(), null)) {
			mapView.addMarker(new GeoPoint((int) (store.getGpslat() * 1E6), (int) (store.getGpslong() * 1E6)),
					store.getDenomination(), "" + store.getCode());
		}
		mapView.fitMarkers();
		mapView.setOnMarkerTapListener(new MapView.OnMarkerTapListener() {
			@Override
			public void onMarkerTap(Object storeId) {
				Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
				Bundle b = new Bundle();
				// The code is passed as a string under "storeId", as StoresListActivity does.
				b.putString("storeId", (String) storeId);
				b.putParcelable("keyLocation", location);
				intent.putExtras(b);
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		});
		new LocationHelper().getLocation(getActivity(), new LocationHelper.LocationResult() {
			@Override
			public void gotLocation(Location found) {
				location = found;
			}
		});
		return mapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView = null;
	}

	/**
	 * Centres the map on the user's position, or fits it to the stores when there is none.
	 */
	public void centerMap(Context context) {
		new LocationHelper().getLocation(context, new LocationHelper.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				StoreMapFragment.this.location = location;
				// The position may come after the map's view is gone.
				if (mapView == null) {
					return;
				}
				if (location != null) {
					mapView.setCenter(new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6)));
				} else {
					mapView.fitMarkers();
				}
			}
		});
	}
}
