/*
 * Fragment that fetches an XML list of Service entries from its link_services argument with
 * Volley, parses it with ServicesHandler and shows it in an animated grid. onCreateView inflates
 * the grid layout, shows the progress bar and calls requestXml. The success listener hides the
 * bar, stores the parsed list in the services field and calls loadServices. Tapping a cell opens
 * ServiceDetail with that entry's base URL and its portrait and landscape image names. On a
 * configuration change only the grid's column count is refreshed; nothing is refetched.
 */
package com.sg.r27b.lapeyre.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.sg.r27b.lapeyre.catalog.lists.CatalogListAdapter;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

public class Services extends Fragment {
	Context mContext;
	View mContainer;
	GridView grid;
	CatalogListAdapter itemList = null;
	String url_to_load;
	ProgressBar loading;
	List<Service> services;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		Bundle bundle = this.getArguments();
		// The fragment must be created with an arguments Bundle; without one, this call throws a
		// NullPointerException.
		url_to_load = bundle.getString("link_services");
		mContainer = inflater.inflate(R.layout.catalog_gridview, null);
		grid = (GridView) mContainer.findViewById(R.id.catalog_gridview);
		loading = (ProgressBar) mContainer.findViewById(R.id.progressBar);
		loading.setVisibility(View.VISIBLE);
		requestXml(url_to_load);
		return mContainer;
	}

	public void requestXml(final String link) {
		final RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
		final Response.Listener<String> succesListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				loading.setVisibility(View.GONE);
				services = new ServicesHandler().parse(result);
				loadServices();
			}
		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading.setVisibility(View.GONE);
				// Offline gives the no_connexion alert; otherwise Volley's message is shown if it
				// has one, and no_server if it does not.
				if (!UiUtils.connectionAvailable(mContext)) {
					UiUtils.showAlert(mContext, R.string.no_connexion);
				} else {
					if (error.getMessage() != null) {
						UiUtils.showAlert(mContext, error.getMessage());
					} else {
						UiUtils.showAlert(mContext, R.string.no_server);
					}
				}
			}
		};

		final StringRequest stringRequest = new StringRequest(Request.Method.GET, link, succesListener, errorListener);
		queue.add(stringRequest);
	}

	// catalog en mode grid
	public void loadServices() {
		// When the parsed list is null, no adapter is set and the grid stays empty.
		if (this.services != null) {
			final ServicesAdapter catAdapt = new ServicesAdapter(mContext, R.layout.catalog_list_item, this.services);
			final SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(catAdapt);
			animationAdapter.setAbsListView(grid);
			grid.setAdapter(animationAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
					// position indexes services directly because the adapter is built from this
					// same list. image_link is the base URL that ServiceDetail prefixes to the
					// image name for the current orientation.
					final Bundle bundle = new Bundle();
					bundle.putString("image_link", services.get(position).getBase_url());
					bundle.putString("image_name_port", services.get(position).getFull_image_port());
					bundle.putString("image_name_land", services.get(position).getFull_image_land());
					final Intent intent = new Intent(mContext, ServiceDetail.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count is reread from resources for the new configuration, so the grid adapts
		// without rebuilding its views or refetching.
		grid.setNumColumns(getResources().getInteger(R.integer.kta_gridview_columns));
		super.onConfigurationChanged(newConfig);
	}
}
