/*
 * Fragment that fetches an XML document from its link_avantages argument with Volley, parses it
 * with AvantagesHandler and shows two titles, a footer and an animated list of entries.
 * onCreateView inflates the layout and calls requestXml. Its success listener stores the parsed
 * result in the avantages field and calls loadAvantages, which builds the list and its click
 * handling. Tapping an entry with a non-zero page passes that page and the ktatoopen data to
 * UiUtils.loadModuleCatalog. A configuration change replaces the layout and repeats the whole
 * request.
 */
package com.sg.r27b.lapeyre.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.video.VideoCateg;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

public class AvantagesPro extends Fragment {
	Context mContext;
	private View mContainer;

	ListView list;
	TextView headertitle, footertitle;
	Avantages avantages;
	ProgressBar loading;
	String link_avantages;
	TextView footer;
	String TAG = VideoCateg.class.getSimpleName();
	private StringRequest pendingRequest;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// récupération params
		Bundle bundle = this.getArguments();
		// The fragment must be created with an arguments Bundle; without one, this call throws a
		// NullPointerException.
		link_avantages = bundle.getString("link_avantages");
		mContainer = inflater.inflate(R.layout.avantages, null);
		requestXml(link_avantages);
		return mContainer;
	}

	/**
	 * The views are looked up again on each call because onConfigurationChanged swaps in a new
	 * mContainer before calling this method.
	 */
	public void requestXml(final String link) {
		list = (ListView) mContainer.findViewById(R.id.list);
		headertitle = (TextView) mContainer.findViewById(R.id.headertitle);
		footertitle = (TextView) mContainer.findViewById(R.id.footertitle);
		loading = (ProgressBar) mContainer.findViewById(R.id.progressBar);
		loading.setVisibility(View.VISIBLE);

		final RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();

		final Response.Listener<String> succesListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				loading.setVisibility(View.GONE);
				avantages = new AvantagesHandler().parse(result);
				loadAvantages();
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
		// Cancelling the earlier request stops its response from being delivered, so only the
		// latest request fills the views of the current layout.
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		pendingRequest = stringRequest;
		queue.add(stringRequest);
	}

	// catalog en mode liste
	@SuppressLint("InflateParams")
	public void loadAvantages() {
		// A null result means parsing failed; the views are left unfilled and no alert is shown.
		if (this.avantages != null) {
			headertitle.setText(avantages.getHeadertitle());
			footertitle.setText(avantages.getFootertitle());
			final int count = avantages.getList_avantages().size();
			// With no entries, the footer, the adapter and the click listener are all skipped, so
			// only the two titles appear.
			if (count != 0) {
				// ajout du footer
				final LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				final View view = inflater.inflate(R.layout.avantages_footer, null);
				final View frame = view.findViewById(R.id.footer_frame);
				final TextView footer = (TextView) view.findViewById(R.id.footer);
				// Each ## becomes a line break, so "a##b" shows as two lines.
				final String str = this.avantages.getFooter().replaceAll("##", "\n");
				footer.setText(str);
				// The footer is added before setAdapter and marked not selectable, so taps on it
				// never reach the item click listener.
				list.addFooterView(frame, null, false);

				final AvantagesAdapter catAdapt = new AvantagesAdapter(mContext, R.layout.avantages_list_item, this.avantages.getList_avantages());
				final SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(catAdapt);
				animationAdapter.setAbsListView(list);
				list.setAdapter(animationAdapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long ids) {
						loadKtaProToPage(position);
					}
				});
			}
		}
	}

	private void loadKtaProToPage(final int position) {
		// position indexes the entry list directly, because there is no header view and the footer
		// cannot be clicked. A page of 0, which is also what an empty page attribute yields, makes
		// the tap do nothing.
		if (this.avantages.getList_avantages().get(position).getPage() != 0) {
			UiUtils.loadModuleCatalog(this.avantages.getKtaDesc(), this.avantages.getKtatoopen_link(), mContext, loading, this.avantages.getList_avantages().get(position).getPage());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// rebuild the layout and reload the content
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContainer = inflater.inflate(R.layout.avantages, null);
		ViewGroup rootView = (ViewGroup) getView();
		// The fragment's root view loses its old children and receives the fresh layout, whose
		// views start empty; requestXml then fetches and fills them again.
		rootView.removeAllViews();
		rootView.addView(mContainer);
		requestXml(link_avantages);
	}
}
