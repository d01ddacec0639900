/*
 * Main screen that hosts a navigation drawer and swaps content fragments in R.id.content_frame.
 * setDrawerContent builds the drawer list from config tasks: it takes the "user_pro" or
 * "user_normal" set according to login state and sorts it by numeric tag. Tapping an entry passes
 * that task's type string to loadFragment. loadFragment maps each type to one fragment class under
 * a fixed tag, which is also its back stack name. On first use it creates and adds the fragment;
 * after that it pops back to it. The store menu appears only while the store map fragment is
 * visible, and the drawer toggle invalidates the options menu on every open and close so that
 * check runs again.
 */
package com.sg.r27b.lapeyre.start;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.catalog.lists.CatalogList;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.ebasket.Basket;
import com.sg.r27b.lapeyre.loginPro.LoginPro;
import com.sg.r27b.lapeyre.loginPro.SignOut;
import com.sg.r27b.lapeyre.services.AvantagesPro;
import com.sg.r27b.lapeyre.services.Services;
import com.sg.r27b.lapeyre.stores.StoreMapFragment;
import com.sg.r27b.lapeyre.stores.StoresListActivity;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.video.VideoCateg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Start extends BaseActivity {

    ListView menu_list;

    public Toolbar toolbar;

    final String TAG = this.getClass().getSimpleName();

    DrawerLayout mDrawerLayout;

    RelativeLayout mDrawerList;

    StartMenuAdapter adapter;

    ActionBarDrawerToggle mDrawerToggle;

    Context mContext;

    /**
     * Starts empty and is replaced, not filled, by createGroupList. Both the drawer adapter and
     * the click listener read it.
     */
    ArrayList<TaskItem> groupList = new ArrayList<TaskItem>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, used as the context for the UiUtils config and login helpers.
        mContext = this;
        setContentView(R.layout.start_layout);

        // initilize menu view and clickable actions
        initMenuViewsAndActions();

        setDrawerContent();

        // The home fragment is loaded first, so the back stack holds one entry at start.
        // onBackPressed finishes the activity at that count.
        loadFragment("homeAnimation");
        try {
            // getExtras returns null when the intent carries no extras, so that exception is
            // caught and no alert is shown. The alert appears only when message_show is true and
            // message_alert is non-empty.
            boolean display = getIntent().getExtras().getBoolean("message_show", false);
            if (display) {
                String message = getIntent().getExtras().getString("message_alert");
                if (message != null && !"".equals(message)) {
                    UiUtils.showAlert(this, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuViewsAndActions() {
        // initiliaze menu list and menu
        menu_list = (ListView) findViewById(R.id.menu_list);
        // setDrawerContent uses all three of these views, so they must be found before it runs.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mDrawerList = (RelativeLayout) findViewById(R.id.left_drawer);
    }

    // initilize slider menu based on the tasks from the config.
    public void setDrawerContent() {
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // prepare the list of all records
        createGroupList();
        // design action bar for drawer
        designActionbar();
        // The adapter is built after createGroupList so it gets the sorted list. The click
        // listener indexes groupList by the same row position.
        adapter = new StartMenuAdapter(this, R.layout.menu_item, groupList);
        menu_list.setAdapter(adapter);

        menu_list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a row whose task type is "storelocator" shows the store map. A type
                // that matches no branch of loadFragment only closes the drawer.
                loadFragment(groupList.get(position).getType());
            }
        });

    }

    public void updateSliderMenuContent() {
        // Only redraws rows from the adapter's current data. It does not rebuild the list from
        // config.
        adapter.notifyDataSetChanged();
    }

    // handle fargment action here
    void loadFragment(String type) {
        // Most branches below follow one pattern. First the fragment is looked up by its tag. If
        // it is absent, it is created, added to the back stack under that same tag, and put in the
        // content frame by replace. If it is present, popBackStackImmediate with flag 0 removes
        // the entries above it and leaves it on top.
        FragmentManager fm = getSupportFragmentManager();
        // Close the menu
        mDrawerLayout.closeDrawer(mDrawerList);

        if ("homeAnimation".equals(type)) {

            // The home branch uses the app name as its title. Most other branches take the title
            // from the config task of the same type.
            getSupportActionBar().setTitle(R.string.app_name);
            StartAnimation homeFragment =
                    (StartAnimation) fm.findFragmentByTag("StartAnimation");
            if (homeFragment == null) {
                homeFragment = new StartAnimation();
                fm.beginTransaction().addToBackStack("StartAnimation")
                        .replace(R.id.content_frame, homeFragment, "StartAnimation").commit();
            } else {
                fm.popBackStackImmediate("StartAnimation", 0);
            }
        } else if ("ktalist".equals(type)) {
            // All four catalog branches use the CatalogList class but with different tags and
            // kta_type arguments, so each keeps its own instance and back stack entry. Here
            // "ktalist" gives tag "catalogList" and kta_type "kta".
            TaskItem mTask = UiUtils.getTaskFromConfig(mContext, "ktalist");
            getSupportActionBar().setTitle(mTask.getTitle());
            CatalogList ktaListFragment =
                    (CatalogList) fm.findFragmentByTag("catalogList");
            if (ktaListFragment == null) {
                Bundle args = new Bundle();
                args.putString("kta_type", "kta");
                ktaListFragment = new CatalogList();
                ktaListFragment.setArguments(args);

                fm.beginTransaction().addToBackStack("catalogList")
                        .replace(R.id.content_frame, ktaListFragment, "catalogList")
                        .commit();
            } else {
                fm.popBackStackImmediate("catalogList", 0);
            }
        } else if ("ktaprolist".equals(type)) {
            TaskItem mTask = UiUtils.getTaskFromConfig(mContext, "ktaprolist");
            getSupportActionBar().setTitle(mTask.getTitle());
            CatalogList ktaListFragment =
                    (CatalogList) fm.findFragmentByTag("catalogProList");
            if (ktaListFragment == null) {
                Bundle args = new Bundle();
                // Same pattern, with tag catalogProList and kta_type ktapro.
                args.putString("kta_type", "ktapro");
                ktaListFragment = new CatalogList();
                ktaListFragment.setArguments(args);

                fm.beginTransaction().addToBackStack("catalogProList")
                        .replace(R.id.content_frame, ktaListFragment,
                                "catalogProList").commit();
            } else {
                fm.popBackStackImmediate("catalogProList", 0);
            }
        } else if ("ktapromolist".equals(type)) {
            TaskItem mTask = UiUtils.getTaskFromConfig(mContext, "ktapromolist");
            getSupportActionBar().setTitle(mTask.getTitle());
            CatalogList ktaListFragment =
                    (CatalogList) fm.findFragmentByTag("catalogPromoList");
            if (ktaListFragment == null) {
                Bundle args = new Bundle();
                // Same pattern, with tag catalogPromoList and kta_type ktapromo.
                args.putString("kta_type", "ktapromo");
                ktaListFragment = new CatalogList();
                ktaListFragment.setArguments(args);

                fm.beginTransaction().addToBackStack("catalogPromoList")
                        .replace(R.id.content_frame, ktaListFragment,
                                "catalogPromoList").commit();
            } else {
                fm.popBackStackImmediate("catalogPromoList", 0);
            }
        } else if ("ktaficheslist".equals(type)) {
            TaskItem mTask = UiUtils.getTaskFromConfig(mContext, "ktaficheslist");
            getSupportActionBar().setTitle(mTask.getTitle());
            CatalogList ktaListFragment =
                    (CatalogList) fm.findFragmentByTag("catalogFichesList");
            if (ktaListFragment == null) {
                Bundle args = new Bundle();
                // Same pattern, with tag catalogFichesList and kta_type ktafiches.
                args.putString("kta_type", "ktafiches");
                ktaListFragment = new CatalogList();
                ktaListFragment.setArguments(args);

                fm.beginTransaction().addToBackStack("catalogFichesList")
                        .replace(R.id.content_frame, ktaListFragment,
                                "catalogFichesList").commit();
            } else {
                fm.popBackStackImmediate("catalogFichesList", 0);
            }
        } else if ("storelocator".equals(type)) {
            // The store map takes no arguments. Its tag storeMapFragment is also looked up in
            // onCreateOptionsMenu and onOptionsItemSelected, so all three must keep the same
            // string.
            TaskItem mTask = UiUtils.getTaskFromConfig(mContext, "storelocator");
            getSupportActionBar().setTitle(mTask.getTitle());
            StoreMapFragment storeMapFragment =
                    (StoreMapFragment) fm.findFragmentByTag("storeMapFragment");
            if (storeMapFragment == null) {
                storeMapFragment = new StoreMapFragment();
                fm.beginTransaction().addToBackStack("storeMapFragment")
                        .replace(R.id.content_frame, storeMapFragment, "storeMapFragment").commit();
            } else {
                fm.popBackStackImmediate("storeMapFragment", 0);
            }
        } else if ("service".equals(type)) {
            // The config task's URL is passed to Services under link_services. It is set only when
            // a new fragment is created, so a reused instance keeps the URL it started with.
            TaskItem taskItem = UiUtils.getTaskFromConfig(mContext, "service");
            getSupportActionBar().setTitle(taskItem.getTitle());
         
            Services servicesfragment = (Services) fm.findFragmentByTag("servicesfragment");
            if(servicesfragment == null) {
            	servicesfragment = new Services();
            	Bundle args = new Bundle();
            	args.putString("link_services", taskItem.getUrl());
            	servicesfragment.setArguments(args);
            
            fm.beginTransaction().addToBackStack("servicesfragment")
            .replace(R.id.content_frame, servicesfragment, "servicesfragment")
            .commit();
            } else {
            	fm.popBackStackImmediate("servicesfragment", 0);
            }      	
         	
        } else if ("avantages".equals(type)) {
            TaskItem taskItem = UiUtils.getTaskFromConfig(mContext, "avantages");
            getSupportActionBar().setTitle(taskItem.getTitle());

                AvantagesPro avantagesfragment =
                        (AvantagesPro) fm.findFragmentByTag("avantagesfragment");
                if (avantagesfragment == null) {
                    avantagesfragment = new AvantagesPro();
                    Bundle args = new Bundle();
                    // Same as the services branch, with the URL under link_avantages.
                    args.putString("link_avantages", taskItem.getUrl());
                    avantagesfragment.setArguments(args);

                    fm.beginTransaction().addToBackStack("avantagesfragment")
                            .replace(R.id.content_frame, avantagesfragment, "avantagesfragment")
                            .commit();
                } else {
                    fm.popBackStackImmediate("avantagesfragment", 0);
                }
            
        } else if ("videos".equals(type)) {
            TaskItem taskItem = UiUtils.getTaskFromConfig(mContext, "videos");
            getSupportActionBar().setTitle(taskItem.getTitle());
              
                VideoCateg videosfragment = (VideoCateg) fm.findFragmentByTag("videosfragment");
                if (videosfragment == null) {
                    videosfragment = new VideoCateg();
                    Bundle args = new Bundle();

                    // An empty arguments Bundle is set, so VideoCateg receives a Bundle with no
                    // keys rather than no Bundle.
                    videosfragment.setArguments(args);

                    fm.beginTransaction().addToBackStack("videosfragment")
                            .replace(R.id.content_frame, videosfragment, "videosfragment").commit();
                } else {
                    fm.popBackStackImmediate("videosfragment", 0);
                }
            
        } else if ("basket".equals(type)) {
            TaskItem taskItem = UiUtils.getTaskFromConfig(mContext, "basket");
            getSupportActionBar().setTitle(taskItem.getTitle());
            
                Basket basketfragment = (Basket) fm.findFragmentByTag("basketfragment");
                if (basketfragment == null) {
                    basketfragment = new Basket();
                    Bundle args = new Bundle();
                    // Basket receives both the task URL and the title, under url_to_load and
                    // activity_title, and only at creation.
                    args.putString("url_to_load", taskItem.getUrl());
                    args.putString("activity_title", taskItem.getTitle());
                    basketfragment.setArguments(args);

                    fm.beginTransaction().addToBackStack("basketfragment")
                            .replace(R.id.content_frame, basketfragment, "basketfragment").commit();
                } else {
                    fm.popBackStackImmediate("basketfragment", 0);
                }
            
        } else if ("pro".equals(type)) {
            TaskItem taskItem = UiUtils.getTaskFromConfig(mContext, "pro");
            getSupportActionBar().setTitle(taskItem.getTitle());

            // Login state decides what the pro entry shows: LoginPro when the user is not logged
            // in as pro, SignOut otherwise. Each has its own tag and back stack entry.
            if (!UiUtils.isLoggedLikePro(mContext)) {
                LoginPro loginfragment = (LoginPro) fm.findFragmentByTag("loginfragment");
                if (loginfragment == null) {
                    loginfragment = new LoginPro();
                    fm.beginTransaction().addToBackStack("loginfragment")
                            .replace(R.id.content_frame, loginfragment, "loginfragment").commit();
                } else {
                    fm.popBackStackImmediate("loginfragment", 0);
                }
            } else {
                SignOut logoutfragment = (SignOut) fm.findFragmentByTag("logoutfragment");
                if (logoutfragment == null) {
                    logoutfragment = new SignOut();
                    fm.beginTransaction().addToBackStack("logoutfragment")
                            .replace(R.id.content_frame, logoutfragment, "logoutfragment").commit();
                } else {
                    fm.popBackStackImmediate("logoutfragment", 0);
                }
            }// if login
        } else if ("devis".equals(type)) {
            // The devis entry adds no fragment. It opens the config URL through an ACTION_VIEW
            // intent, after the drawer was closed above.
            TaskItem taskItem = UiUtils.getTaskFromConfig(mContext, "devis");
            openMarketForDevis(taskItem.getUrl());
        }

    }

    // method to prepare the list of records for slider menu based on login
    // status
    private void createGroupList() {

        // Pro users get the "user_pro" task set from config, and everyone else gets "user_normal".
        if (UiUtils.isLoggedLikePro(mContext)) {
            groupList = UiUtils.getAllTasksFromConfig(mContext, "user_pro");
        } else {
            groupList = UiUtils.getAllTasksFromConfig(mContext, "user_normal");
        }
        Collections.sort(groupList, new Comparator<TaskItem>() {

            @Override
            public int compare(final TaskItem lhs, final TaskItem rhs) {
                // Tags must parse as integers, or parseInt throws NumberFormatException out of
                // createGroupList. Tags "3", "1", "2" sort to 1, 2, 3. Equal tags keep their
                // config order because Collections.sort is stable.
                int pLeft = Integer.parseInt(lhs.getTag());
                int pRight = Integer.parseInt(rhs.getTag());
                return pLeft < pRight ? -1 : (pLeft == pRight ? 0 : 1);
            }
        });

        LogUtils.LOGD("Start", "menu list size: " + groupList.size());

    }

    public void designActionbar() {
        // action bar setup
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The title and the drawer toggle below go through this toolbar once it is the support
            // action bar.
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setTitle(getString(R.string.app_name));

        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
        // The toggle ties the toolbar's navigation icon to the drawer. Opening or closing the
        // drawer invalidates the options menu, so onCreateOptionsMenu checks again whether the
        // store map is visible.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
               
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the drawer toggle so its icon state stays in step.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        // The drawer toggle handles its own navigation button first, so only other items reach the
        // switch.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            // Handle your other action bar items...
            FragmentManager fm = getSupportFragmentManager();
            switch (item.getItemId()) {
            case R.id.storeList:
                // Opens the store list as a separate activity with no transition animation.
                Intent intent = new Intent(this, StoresListActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.centerMap:
                // Looks up the map by the same tag loadFragment used when adding it, then asks it
                // to center.
                StoreMapFragment storeMapFragment =
                        (StoreMapFragment) fm.findFragmentByTag("storeMapFragment");
                storeMapFragment.centerMap(mContext);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        FragmentManager fm = getSupportFragmentManager();
        StoreMapFragment storeMapFragment =
                (StoreMapFragment) fm.findFragmentByTag("storeMapFragment");
        if (storeMapFragment != null) {
            // A fragment replaced by another one on the back stack is not visible, so other
            // screens get no store menu.
            if (storeMapFragment.isVisible()) {
                // show menu only when the store map fragment is visible
                getMenuInflater().inflate(R.menu.store_menu, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onBackPressed() {
        getSupportActionBar().setTitle(getString(R.string.app_name));
        supportInvalidateOptionsMenu();
        // With one entry left, usually the first fragment added, popping would leave the content
        // frame empty, so the activity finishes instead. Either way, the title is reset to the app
        // name and the menu is rebuilt.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    public void openMarketForDevis(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it, such as a browser for an http
        // link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
