package com.sg.r27b.lapeyre.homeview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.catalog.lists.CatalogList;
import com.sg.r27b.lapeyre.utils.UiUtils;

/**
 * The home tile "fiches": the fiches catalogues' list (CatalogList with kta_type "ktafiches", as
 * Start passes for ktaficheslist) on its own screen. LoadCatalogue opens a catalogue in the same
 * content_frame, CatalogFragmentApp writes its title in the toolbar, and the engine's home button
 * finishes this activity.
 */
public class CatalogListActivity extends BaseActivity {

    Context mContext;

    public Toolbar toolbar;

    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // start_layout gives the toolbar and content_frame; its drawer stays shut, as this screen
        // has no menu to slide in.
        setContentView(R.layout.start_layout);
        ((DrawerLayout) findViewById(R.id.drawer)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        title = UiUtils.getTaskFromConfig(mContext, "fiches").getTitle();
        designActionbar();

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("kta_type", "ktafiches");
            CatalogList ktaListFragment = new CatalogList();
            ktaListFragment.setArguments(args);
            // Not on the back stack: back from the list finishes this activity, back from an
            // opened catalogue pops to the list.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ktaListFragment, "catalogFichesList").commit();
        }
    }

    public void designActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A catalogue wrote its own name in the title; the list's title comes back with the list.
        getSupportActionBar().setTitle(title);
        super.onBackPressed();
    }
}
