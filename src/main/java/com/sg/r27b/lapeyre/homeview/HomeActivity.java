/*
 * Builds the home screen from a grid of entries made by UiUtils.createGroupList, shown in a
 * RecyclerView through HomeAdapter, plus a contact panel. The number of grid columns is chosen
 * once, from the orientation at creation. Outside debug builds, tapping the contact panel reports
 * a screen view to both analytics trackers. Every tap then opens OpenWebpage with the ContactLink
 * URL and the contact title.
 */
package com.sg.r27b.lapeyre.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.BuildMode;
import com.sg.r27b.lapeyre.LapeyreApplication;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.OpenWebpage;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {
    final String TAG = getClass().getSimpleName();

    Context mContext;

    ArrayList<TaskItem> groupList = new ArrayList<>();

    // on declare le recyclerview
    RecyclerView home;
    // adaptateur qui fournit les items au recyclerview
    HomeAdapter homeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the activity itself, so the click listener below can cast it to Activity to reach
        // the application.
        mContext = this;
        setContentView(R.layout.home_layout);
        // on genere la liste des items
        groupList = UiUtils.createGroupList(mContext);

        home = (RecyclerView) findViewById(R.id.home_recycler);
        home.setHasFixedSize(true); // Si on est sur que les tailles ne sont pas changeantes => perf algo
        // The adapter also gets the RecyclerView, so its click listener can map a tapped view back
        // to a list position.
        homeAdapter = new HomeAdapter(mContext, groupList, home);

        // utilisation d'une gestion de la vue via une grille (et detection de l'orientation)
        RecyclerView.LayoutManager mStaggeredGridLayoutManager;
        // Portrait gives 3 columns and any other orientation gives 5; for example, 12 items fill 4
        // rows in portrait and 3 rows (5+5+2) otherwise.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStaggeredGridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        } else {
            mStaggeredGridLayoutManager = new GridLayoutManager(mContext, 5, GridLayoutManager.VERTICAL, false);
        }
        home.setLayoutManager(mStaggeredGridLayoutManager);
        // ajout de l'adapter
        home.setAdapter(homeAdapter);

        LinearLayout home_contact = (LinearLayout) findViewById(R.id.home_contact);
        home_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is skipped in debug builds, but the navigation below runs in every
                // build.
                if (!BuildMode.DEBUG) {
                    LapeyreApplication.mXitiTracker.Screens().add(getResources().getString(R.string.contact_title)).sendView();

                    Tracker mGATracker = ((LapeyreApplication) ((Activity) mContext).getApplication()).getGADefaultTracker();
                    mGATracker.setScreenName(getResources().getString(R.string.contact_title));
                    mGATracker.send(new HitBuilders.ScreenViewBuilder().build());
                }

                // webview
                String aLink =  UiUtils.getLinkFromConfig(mContext, "ContactLink");
                // Uses the same extras keys, "link_site" and "title", that HomeAdapter uses when
                // it opens its "url" entries.
                Bundle bundle = new Bundle();
                bundle.putString("link_site", aLink);
                bundle.putString("title", getResources().getString(R.string.contact_title));
                Intent intent = new Intent(mContext, OpenWebpage.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
