/*
 * Hosts StoreMapFragment under a toolbar titled from the storelocator task and handles
 * store_menu's items. One item opens the store list with no transition animation. The other finds
 * the fragment by the tag it was added with and asks it to centre the map.
 */
package com.sg.r27b.lapeyre.homeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.stores.StoreMapFragment;
import com.sg.r27b.lapeyre.stores.StoresListActivity;
import com.sg.r27b.lapeyre.utils.UiUtils;

/**
 * The home tile "storelocator": the store map on its own screen, with the same store_menu that
 * Start shows over the map (store list, centre the map).
 */
public class StoreMapActivity extends BaseActivity {

    /**
     * Used for the config title lookup and as the context passed to centerMap.
     */
    Context mContext;

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // start_layout gives the toolbar and content_frame; its drawer stays shut, as this screen
        // has no menu to slide in.
        setContentView(R.layout.start_layout);
        ((DrawerLayout) findViewById(R.id.drawer)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        designActionbar();

        // Only on first creation: after a recreation the fragment manager restores the tagged
        // fragment, and adding it again would stack a second map.
        if (savedInstanceState == null) {
            // The replace is not put on the back stack, so back, and the toolbar arrow that calls
            // it, finishes this activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new StoreMapFragment(), "storeMapFragment").commit();
        }
    }

    public void designActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is read from the config each time designActionbar runs.
        getSupportActionBar().setTitle(UiUtils.getTaskFromConfig(mContext, "storelocator").getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.storeList:
            Intent intent = new Intent(this, StoresListActivity.class);
            startActivity(intent);
            // Called right after startActivity so the switch to the list has no animation.
            overridePendingTransition(0, 0);
            break;
        case R.id.centerMap:
            StoreMapFragment storeMapFragment =
                    (StoreMapFragment) getSupportFragmentManager().findFragmentByTag("storeMapFragment");
            storeMapFragment.centerMap(mContext);
            break;
        default:
            // Items this activity does not handle, such as home, go to the base class, and its
            // result is returned as is.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
}
