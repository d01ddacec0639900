/*
 * The sub-task list is fetched once per view creation and kept in list_ktas. Both click listeners
 * index that list by grid position, so the grid and the listeners must come from the same list.
 * kta_type is read from the fragment arguments, so it must be set before the fragment is shown.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.util.List;

/**
 * Grid of catalogs read from the config's sub-tasks of the kta_type argument; tapping one opens
 * that catalog at page 0.
 */
public class CatalogList extends Fragment{

    private final String TAG = getClass().getSimpleName();
    Context mContext;
    View mContainer;
    List<TaskItem> list_ktas;
    /**
     * Set only when the config returns a list, and stays null otherwise.
     */
    CatalogListAdapter ktaAdapter = null;
    GridView ktagrid;
    String kta_type;
    ProgressBar loading;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        mContext = getActivity();
        UiUtils.checkSize(mContext);
        mContainer = inflater.inflate(R.layout.catalog_gridview, null);
        ktagrid = (GridView) mContainer.findViewById(R.id.catalog_gridview);
        loading = (ProgressBar) mContainer.findViewById(R.id.progressBar);
        // The arguments must carry kta_type; if the fragment has no arguments, this line throws.
        kta_type = getArguments().getString("kta_type");

        // The list is read between these two calls, so the bar is hidden again before the view is
        // even returned. The same bar is later handed to loadModuleCatalog, which uses it while a
        // catalog loads.
        loading.setVisibility(View.VISIBLE);

        loadKtaList();

        loading.setVisibility(View.GONE);

        return mContainer;
    }


    private void loadKtaList() {

        list_ktas = UiUtils.getAllSubTasksFromConfig(mContext, kta_type);

        // A null list leaves the grid with no adapter and no click listeners, so the screen stays
        // empty.
        if (list_ktas != null) {

            ktaAdapter = new CatalogListAdapter(mContext, R.layout.catalog_list_item, list_ktas, kta_type);

            // Rows swing in from the bottom, and the animation adapter needs the grid set as its
            // list view before it is attached.
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(ktaAdapter);
            animationAdapter.setAbsListView(ktagrid);

            ktagrid.setAdapter(animationAdapter);

            ktagrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                LogUtils.LOGD(TAG, "link  kta " + list_ktas.get(position).getUrl());

                UiUtils.loadModuleCatalog(list_ktas.get(position).getTitle(), list_ktas.get(position).getUrl(), mContext, loading, 0);
                }
            });

            // A long press shows the catalogue's categories (CatalogSummary) in this list's place.
            ktagrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle args = new Bundle();
                    args.putInt("position", position);
                    // CatalogSummary removes "list" again with replace, which strips every
                    // occurrence in the string. For example, "kta" becomes "ktalist" and then
                    // "kta" again, but a type that already contains "list" would not survive the
                    // round trip.
                    args.putString("kta_type", kta_type + "list");
                    CatalogSummary summary = new CatalogSummary();
                    summary.setArguments(args);
                    // Replaces this fragment inside its own container and records the change on
                    // the back stack, so pressing Back returns to this grid.
                    getFragmentManager().beginTransaction().replace(getId(), summary, "catalogSummary").addToBackStack(null).commit();
                    return true;
                }
            });
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Re-reads the column count, which resources may define per orientation or screen size,
        // because the grid is not rebuilt on this path.
        ktagrid.setNumColumns(getResources().getInteger(R.integer.kta_gridview_columns));
        super.onConfigurationChanged(newConfig);
    }
}
