package com.sg.r27b.lapeyre.utils;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.loginPro.OpenLink;

/**
 * Shows the web page of the extra "link_site" under a toolbar titled with the extra "title". The
 * WebView is loginPro.OpenLink's, given the link as its url_to_load.
 */
public class OpenWebpage extends BaseActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // start_layout gives the toolbar and content_frame; its drawer stays shut, as this screen
        // has no menu to slide in.
        setContentView(R.layout.start_layout);
        ((DrawerLayout) findViewById(R.id.drawer)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("url_to_load", extras.getString("link_site"));
            OpenLink openLink = new OpenLink();
            openLink.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, openLink, "openLink").commit();
        }
    }
}
