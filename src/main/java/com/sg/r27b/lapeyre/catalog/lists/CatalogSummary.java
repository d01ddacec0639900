/*
 * Shows the categories of one catalog as a grid. On creation it finds the catalog by its position
 * in the same config sub-task list that CatalogList uses. It then sets the action bar title and
 * starts an asynchronous Volley request for the catalog's category XML. CatalogSummaryHandler
 * parses the response into categs, and loadKtaSummary binds that list to the grid; tapping a cell
 * opens the catalog at that category's page. The progress bar stays visible from creation until
 * the request succeeds or fails.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;
import java.util.Vector;

public class CatalogSummary extends Fragment{

	Context mContext;
	View mContainer;
	int catalog_position_in_list;
	GridView grid;
	List<Category> categs;
	TaskItem kta;
	String kta_type;
    ProgressBar loading;
    String TAG = CatalogSummary.class.getSimpleName();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mContext = getActivity();
		// Both position and kta_type come from the long press in CatalogList. The position must be
		// valid in the list rebuilt below.
		catalog_position_in_list = this.getArguments().getInt("position");
		kta_type = getArguments().getString("kta_type");
		mContainer = inflater.inflate(R.layout.summary_gridview, null);
		grid = (GridView) mContainer.findViewById(R.id.catalog_summary_gridview);
		loading = (ProgressBar) mContainer.findViewById(R.id.progressBar);

		loading.setVisibility(View.VISIBLE);

        Vector<TaskItem> task_childs = new Vector<>();
        // Stripping "list" restores the type that CatalogList used, for example "ktalist" back to
        // "kta", so the same list and position pick the same catalog.
        List<TaskItem> list_ktas = UiUtils.getAllSubTasksFromConfig(mContext, kta_type.replace("list", ""));

        kta = list_ktas.get(catalog_position_in_list);

        ((AppCompatActivity) mContext).getSupportActionBar().setTitle(kta.getTitle());

        // For example, a catalog URL of base and a categoryXml of cat.xml request
        // base/config/cat.xml.
        requestXml(kta.getUrl()+"/config/"+getString(R.string.categoryXml));

		return mContainer;
	}

    public void requestXml(final String link){

        RequestQueue queue  = VolleySingleton.getInstance(mContext).getRequestQueue();
        Response.Listener<String> succesListener = new Response.Listener<String>(){

            @Override
            public void onResponse(String result) {

                // Volley delivers this callback on the main thread, so the views can be changed
                // here directly.
                loading.setVisibility(View.GONE);

                // parse returns null for XML it cannot read, and loadKtaSummary then shows
                // nothing.
                categs = new CatalogSummaryHandler().parse(result);
                loadKtaSummary();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loading.setVisibility(View.GONE);
                // With no connection, the no-connection alert takes priority over Volley's
                // message. Otherwise the error's own message is shown, or no_server when the error
                // has none.
                if(!UiUtils.connectionAvailable(mContext)) {
                UiUtils.showAlert(mContext, R.string.no_connexion);
                }else {
                    if (error.getMessage() != null)
                        UiUtils.showAlert(mContext, error.getMessage());
                    else
                        UiUtils.showAlert(mContext, R.string.no_server);
                }
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET, link, succesListener, errorListener);
        queue.add(stringRequest);
    }

    public void loadKtaSummary() {

        if (categs != null) {
            // The catalog URL serves as the base for every category image path in the adapter.
            CatalogSummaryAdapter itemList = new CatalogSummaryAdapter(mContext, R.layout.catalog_grid_item, categs, kta.getUrl());

            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(itemList);
            animationAdapter.setAbsListView(grid);

            grid.setAdapter(animationAdapter);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    LogUtils.LOGD(TAG, "link  kta " + kta.getUrl());

                    // The category's page attribute must be a decimal integer. For example, "12"
                    // opens the catalog at page 12, while a missing or non-numeric value makes
                    // parseInt throw.
                    int poz = Integer.parseInt(categs.get(position).getPage());

                    UiUtils.loadModuleCatalog(kta.getTitle(), kta.getUrl(), mContext, loading, poz);
                }
            });
        }

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Re-reads the per-configuration column count, as CatalogList does.
		grid.setNumColumns(getResources().getInteger(R.integer.kta_gridview_columns));
		super.onConfigurationChanged(newConfig);
	}
}
