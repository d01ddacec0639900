/*
 * Shows the stores in a sliding list panel, ordered by name or by distance from the device, and
 * filtered by a search text. onCreate requests a location, whose callback fills mLocation.
 * createStoreList then loads stores from the "stores" content provider table, or from config when
 * the search is empty, sorts them, and sets a new StoreListAdapter. A row click opens
 * StoreDetailActivity with the store code and location. The search text and sort mode live in
 * fields, so changing one rebuilds the list with the other kept. On tablets the panel is a third
 * of the width in landscape. Back slides the panel away before finishing, while a touch outside
 * the window finishes at once.
 */
package com.sg.r27b.lapeyre.stores;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.ConfigProvider;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StoresListActivity extends BaseActivity {


	/**
	 * Sort modes passed to createStoreList; any other value leaves the list in the order it was
	 * loaded.
	 */
	private static final int ALFA = 1;
	private static final int DIST = 2;
	int actionBarHeight;

	ImageView	alphaSort;
	TextView	distanceSort;
	Context		mContext;
	ListView	storeListView;
	RelativeLayout	listContainer;
	TextView	emptyHolder;
	LocationHelper locHelper;
	FrameLayout	emptyFrame;
	SearchView sv;

	/**
	 * Last chosen sort mode, reused when the search text changes; starts as DIST to match the
	 * first list built in onCreate.
	 */
	int sort=DIST;

	List<StoreItemNew> storeList= new ArrayList<>();
	/**
	 * After createStoreList this is the same object as storeList, and the row click handler reads
	 * the store from it by position.
	 */
	List<StoreItemNew> sortedList= new ArrayList<>();

	/**
	 * Stays null until the location callback runs; it is passed to StoreItemNew for distances and
	 * to the detail screen.
	 */
	Location mLocation=null;

	public Toolbar toolbar;  

	public LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult(){
		@Override
		public void gotLocation(Location location){
			try{
				// Keeps a copy of the received location; if copying throws, the location is reset
				// to null.
				mLocation=new Location(location);
			} catch(Exception e){
				mLocation=null;
				e.printStackTrace();
			}
		}
	};

	String searchString="";
	/**
	 * True when the screen was created on a tablet in portrait; onConfigurationChanged uses it to
	 * restart the activity on rotation to landscape.
	 */
	private boolean fromP=false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mContext=this;

		setContentView(R.layout.store_list_layout);


		locHelper=new LocationHelper();
		// The result arrives through locationResult, so mLocation may still be null when the list
		// is first built below.
		locHelper.getLocation(mContext, locationResult);
		
		listContainer = (RelativeLayout) findViewById(R.id.list_container);
		storeListView = (ListView) findViewById(R.id.storelistView);
		emptyHolder = (TextView) findViewById(R.id.empty);
		distanceSort = (TextView) findViewById(R.id.location_text);
		if(UiUtils.connectionAvailable(mContext)){
			distanceSort.setText(getLocationName());
		}
		alphaSort = (ImageView) findViewById(R.id.alpha_image);
		emptyFrame=(FrameLayout) findViewById(R.id.empty_frame);

		if(android.os.Build.VERSION.SDK_INT>=14){

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			final int width = size.x;
			int height = size.y;
			if(UiUtils.isRealTablet(mContext)){
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					// On a 1920-pixel-wide landscape tablet the panel gets 640 pixels.
					listContainer.getLayoutParams().width=width/3;
				} else {
					listContainer.getLayoutParams().width=width;
					fromP=true;
				}
			}
			// The panel starts one screen height down and transparent, then slides up to 0 and
			// fades in over 500 ms.
			listContainer.setY(height);
			listContainer.setAlpha(0); 
			ViewPropertyAnimator.animate(listContainer).setDuration(500).translationY(0).alpha(1);

		}

		designActionbar();


		createStoreList("", DIST);


		distanceSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UiUtils.connectionAvailable(mContext)){	
					locHelper=new LocationHelper();
					locHelper.getLocation(mContext, locationResult);
					// The label is computed right after the new request, from whatever mLocation
					// holds at that moment.
					distanceSort.setText(getLocationName());
					createStoreList(StoresListActivity.this.searchString, DIST);
					sort=DIST;
				}
			}
		});

		alphaSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createStoreList(StoresListActivity.this.searchString, ALFA);
				sort=ALFA;
			}
		});

		emptyFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the empty area closes the screen the same way as back.
				onBackPressed();
			}
		});




	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			Rect r=new Rect(0, 0, 0, 0);
			getWindow().getDecorView().getHitRect(r);
			boolean touch = r.contains((int)event.getX(), (int)event.getY());
			// A release outside the decor view's bounds finishes with no transition; other touches
			// get the default handling.
			if(!touch){
				finish();
				overridePendingTransition(0, 0);
				return true;

			}
		}

		return super.onTouchEvent(event);
	}

	public void designActionbar(){

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		toolbar.setTitle(getResources().getString(R.string.app_name));
		toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The support action bar title replaces the toolbar title set above with the
		// "storelocator" task title from config.
		getSupportActionBar().setTitle(UiUtils.getTaskFromConfig(mContext, "storelocator").getTitle());

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.store_list_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.search);

		if(searchItem!=null){

			sv = (SearchView) MenuItemCompat.getActionView(searchItem);
			if(android.os.Build.VERSION.SDK_INT>=11) searchItem.setActionView(sv);

			// Not iconified, so the search field opens expanded rather than as an icon.
			sv.setIconified(false);
			sv.setQueryHint(getResources().getString(R.string.search_default_value));

			sv.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					// Clearing the query fires onQueryTextChange with an empty string, which
					// rebuilds the full list; returning false lets the default close behaviour
					// run.
					sv.setQuery("",false);
					return false;
				}
			});

			sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String submited) {
					searchString=submited;
					createStoreList(submited, sort);
					return false;
				}


				@Override
				public boolean onQueryTextChange(String changed) {
					// Each edit re-queries and re-sorts with the current sort mode; returning
					// false keeps the SearchView's default handling.
					createStoreList(changed, sort);
					searchString=changed;
					return false;
				}
			});



		}  else LogUtils.LOGD("StoreListActivity", "search item null");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {

		if(android.os.Build.VERSION.SDK_INT>=14){

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;


			Animator.AnimatorListener listener = new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					finish();
					overridePendingTransition(0, 0);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			};

			// The panel slides down by the screen height and fades out over 500 ms, and the
			// activity finishes when the animation ends; below API 14 it finishes directly.
			ViewPropertyAnimator.animate(listContainer).setDuration(500).translationY(height).alpha(0).setListener(listener);
		} else{
			finish();
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;

			if(UiUtils.isRealTablet(mContext)){
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					listContainer.getLayoutParams().width=width/3;
					// A screen created in portrait on a tablet and turned to landscape is finished
					// and restarted with the same intent after a 1 ms delay.
					if(fromP){
						final Intent intent = getIntent();
						finish();
						overridePendingTransition(0, 0);
						Handler handler=new Handler();
						Runnable r=new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
							}
						};
						handler.postDelayed(r,1);

					}
				} else {
					listContainer.getLayoutParams().width=width;
				}
			}
		} 
	}


	public void createStoreList(String search, int sort){

		LogUtils.LOGD("CRITERIA:", "String is: "+search +" and Sort is "+sort);
		// The empty message is hidden first and shown again only if the rebuilt list has no
		// stores.
		emptyHolder.setVisibility(View.GONE);

		// A non-empty search matches stores whose name, address1, address2 or city contains the
		// text; e.g. "lyon" becomes "%lyon%" for each of the four columns.
		if(search.length()>0){

			storeList=new ArrayList<>();
			ContentResolver resolver=mContext.getContentResolver();
			Cursor storeCursor=resolver.query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"), null, "name LIKE ? OR address1 LIKE ? OR address2 LIKE ? OR city LIKE ? ", new String[]{"%"+search+"%","%"+search+"%","%"+search+"%","%"+search+"%"}, null);
			// With no matching rows moveToFirst returns false and storeList stays empty.
			if (storeCursor.moveToFirst()) {
				do {
					storeList.add(StoreItemNew.getStoreFromCursor(storeCursor, mLocation));

				} while(storeCursor.moveToNext());
			}
			storeCursor.close();


		} else {
			storeList=UiUtils.getAllStoresFromConfig(mContext, mLocation);
		}
		// No copy is made, so sorting sortedList also sorts storeList.
		sortedList=storeList;

		switch(sort){
		case ALFA:
			Collections.sort(sortedList, new NameStoreComparator());
			break;
		case DIST:
			Collections.sort(sortedList, new DistanceStoreComparator());
			break;
		}

		StoreListAdapter filterAdapter = new StoreListAdapter(mContext,sortedList);  
		storeListView.setAdapter(filterAdapter);  
		if(sortedList.size()<1) emptyHolder.setVisibility(View.VISIBLE);

		// The listener is set again on each rebuild and reads the sortedList field at click time,
		// so positions match the list last shown.
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(StoresListActivity.this, StoreDetailActivity.class);
				Bundle b=new Bundle();
				// The code is turned into a string before it is passed under "storeId".
				b.putString("storeId", ""+sortedList.get(position).getCode());
				b.putParcelable("keyLocation", mLocation);
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(0, 0);

			}
		});
	}

	/**
	 * Returns the second address line (index 1) of the first geocoder result, or null if that
	 * address has no such line. It returns an empty string when there is no result, when the
	 * lookup throws, or when mLocation is null, since that call then throws and is caught.
	 */
	public String getLocationName(){
		String locName="";
		Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		try {
			List<Address> listAddresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(),1);

			if(null!=listAddresses&&listAddresses.size()>0){
				locName=listAddresses.get(0).getAddressLine(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		return locName;
	}


}
