/*
 * These tests drive the store screens the way a user reaches them. Before each test, load starts
 * the content server and opens the home after its load, and after each test the server is stopped.
 * The map is reached from a home tile or from Start's drawer, the list from the map's toolbar
 * menu, and the detail from a list tap or a map tap. The device position comes from the shadowed
 * LocationManager: tests that call deviceInParis set a last known fix before opening any screen,
 * while the others leave none. Map taps land where fittedSpot computes each store's dot when the
 * map is fitted to the bounds of STORES.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.homeview.StoreMapActivity;
import com.sg.r27b.lapeyre.start.Start;
import com.sg.r27b.lapeyre.stores.StoreDetailActivity;
import com.sg.r27b.lapeyre.stores.StoreMapFragment;
import com.sg.r27b.lapeyre.stores.StoresListActivity;
import com.sg.r27b.lapeyre.utils.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store jobs: map, list and detail, on the sample stores served by the content server. */
@RunWith(AppTestRunner.class)
public class StoresTest {
	/** The sample stores: code, latitude, longitude (stubs/data/stores.xml). */
	static final double[][] STORES = {{12, 48.8790, 2.4860}, {34, 45.7210, 4.8200}, {56, 44.8830, -0.5650}};

	/**
	 * The home opened in load(); every navigation helper in this class starts from it.
	 */
	HomeActivity home;

	@Before
	public void load() throws Exception {
		// The server is started before the home opens, since the screens under test read their
		// stores from it.
		AppDriver.startServer();
		home = AppDriver.openHomeAfterLoad();
	}

	@After
	public void stop() {
		AppDriver.stopServer();
	}

	/**
	 * Building a fix also grants ACCESS_FINE_LOCATION to the application as a side effect, so any
	 * test that sets a position also lets the app read it. The fix is stamped with the current
	 * time.
	 */
	static Location position(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static void deviceInParis() {
		// These Paris coordinates reappear as the saddr of the expected route URLs, and the list
		// distances such as 10.13km are measured from them.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, position(48.8566, 2.3522));
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A down event is followed by an up event 50 ms later at the same point, so the view receives
	 * one short tap rather than a drag.
	 */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * This is a depth-first search in child order. It returns the first MapView found under v, or
	 * null when there is none.
	 */
	static MapView findMap(View v) {
		if (v instanceof MapView) {
			return (MapView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MapView m = findMap(((ViewGroup) v).getChildAt(i));
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * The tile index is taken from the list that UiUtils builds for the home, on the assumption
	 * that the grid's children follow that same order. The launched map activity is returned.
	 */
	StoreMapActivity openMapFromHomeTile() {
		List<TaskItem> tiles = UiUtils.createGroupList(home);
		int index = 0;
		while (!"storelocator".equals(tiles.get(index).getType())) {
			index++;
		}
		RecyclerView grid = home.findViewById(R.id.home_recycler);
		grid.getChildAt(index).performClick();
		return AppDriver.launch(AppDriver.waitForNextActivity(home, 5000));
	}

	/** Where a store's dot is while the map is fitted to the stores (a twelfth of margin each side). */
	static float[] fittedSpot(MapView view, double[] store) {
		// These bounds are the extremes of STORES, and the box they form fills ten twelfths of the
		// view. Latitude is inverted because screen y grows downward. For store 12 (48.879,
		// 2.486), x = W*(1+10*3.051/5.385)/12 ≈ 0.555W and y = H*(1+0)/12 = H/12. Store 56 lands
		// at (W/12, 11H/12).
		double minLat = 44.8830, maxLat = 48.8790, minLon = -0.5650, maxLon = 4.8200;
		return new float[] {
				(float) (view.getWidth() * (1 + 10 * (store[2] - minLon) / (maxLon - minLon)) / 12),
				(float) (view.getHeight() * (1 + 10 * (maxLat - store[1]) / (maxLat - minLat)) / 12)};
	}

	/**
	 * The tap must open the store detail screen; the storeId extra of that intent identifies which
	 * dot was hit.
	 */
	static String tapAndGetStoreId(Activity activity, MapView view, float x, float y) {
		tap(view, x, y);
		Intent next = AppDriver.waitForNextActivity(activity, 2000);
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("storeId");
	}

	@Test
	public void homeTileMapShowsEveryStoreAndItsMenuOpensTheList() {
		StoreMapActivity map = openMapFromHomeTile();
		// The settle gives the map time to fit itself to the stores before the positions from
		// fittedSpot are valid.
		AppDriver.settle(300);
		MapView view = findMap(map.getWindow().getDecorView());
		for (double[] store : STORES) {
			float[] spot = fittedSpot(view, store);
			// Store codes are held as doubles, so the (int) cast turns 12.0 into "12" to match the
			// storeId string.
			assertEquals("" + (int) store[0], tapAndGetStoreId(map, view, spot[0], spot[1]));
		}
		Toolbar toolbar = map.findViewById(R.id.toolbar);
		assertEquals("Nos magasins", toolbar.getTitle());
		// The toolbar's storeList item is expected to open the store list screen.
		toolbar.getMenu().performIdentifierAction(R.id.storeList, 0);
		assertEquals(StoresListActivity.class.getName(),
				AppDriver.waitForNextActivity(map, 2000).getComponent().getClassName());
	}

	@Test
	public void mapStoreRoutesFromTheDevicePosition() {
		// The position is set before the map opens, so the detail reached from the map already has
		// a fix to route from.
		deviceInParis();
		StoreMapActivity map = openMapFromHomeTile();
		AppDriver.settle(300);
		MapView view = findMap(map.getWindow().getDecorView());
		float[] spot = fittedSpot(view, STORES[0]);
		tap(view, spot[0], spot[1]);
		StoreDetailActivity detail = AppDriver.launch(AppDriver.waitForNextActivity(map, 2000));
		detail.findViewById(R.id.route_icon).performClick();
		// The saddr is the device's Paris fix, with a space after its comma. The daddr is store
		// 12, printed as 48.879,2.486.
		assertEquals("http://maps.google.com/maps?saddr=48.8566, 2.3522&daddr=48.879,2.486",
				shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void drawerMapCentresOnTheDevicePosition() {
		Start start = AppDriver.launch(new Intent(home, Start.class));
		ListView menu = start.findViewById(R.id.menu_list);
		int row = 0;
		View rowView;
		// rowView keeps the view from the matching iteration, so performItemClick receives the
		// view of that same row.
		while (!"Nos magasins".equals(((TextView) (rowView = menu.getAdapter().getView(row, null, menu))
				.findViewById(R.id.tv_titlemenu)).getText().toString())) {
			row++;
		}
		menu.performItemClick(rowView, row, 0);
		AppDriver.settle(300);
		Fragment shown = start.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(StoreMapFragment.class, shown.getClass());
		Toolbar toolbar = start.findViewById(R.id.toolbar);
		assertEquals("Nos magasins", toolbar.getTitle());
		// No fix yet: centerMap waits for the GPS's next one.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The centre is requested while there is no fix yet. The simulated location that follows
		// is therefore the fix it waits for, and it places the device at store 34 in Lyon.
		toolbar.getMenu().performIdentifierAction(R.id.centerMap, 0);
		shadowOf(locationManager()).simulateLocation(position(STORES[1][1], STORES[1][2]));
		AppDriver.settle(100);
		MapView view = findMap(shown.getView());
		// Once the map is centred on Lyon, a tap at the middle of the map must hit store 34.
		assertEquals("34", tapAndGetStoreId(start, view, view.getWidth() / 2f, view.getHeight() / 2f));
	}

	/** The list as the user reaches it: home tile, map, then store_menu's storeList. */
	StoresListActivity openList() {
		StoreMapActivity map = openMapFromHomeTile();
		((Toolbar) map.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.storeList, 0);
		StoresListActivity list = AppDriver.launch(AppDriver.waitForNextActivity(map, 2000));
		// The settle lets the list rows load before callers read them.
		AppDriver.settle(600);
		return list;
	}

	/**
	 * Only the children currently laid out are read, not every adapter item; all three sample
	 * stores fit on screen.
	 */
	static List<List<String>> rows(StoresListActivity list) {
		ListView view = list.findViewById(R.id.storelistView);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			rows.add(AppDriver.visibleTexts(view.getChildAt(i)));
		}
		return rows;
	}

	static List<String> names(StoresListActivity list) {
		List<String> names = new ArrayList<>();
		for (List<String> row : rows(list)) {
			// The first visible text of each row is the store name.
			names.add(row.get(0));
		}
		return names;
	}

	static List<String> search(StoresListActivity list, String text) {
		Toolbar toolbar = list.findViewById(R.id.toolbar);
		((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
		AppDriver.settle(100);
		return names(list);
	}

	@Test
	public void listShowsDistancesFromTheDeviceAndOpensTheDetail() {
		deviceInParis();
		StoresListActivity list = openList();
		// With the Paris fix, the rows come in order of distance, and each row shows the name, the
		// distance and the two address lines.
		assertEquals(Arrays.asList(
				Arrays.asList("Lapeyre Rosny-sous-Bois", "Distance : 10.13km", "12 avenue des Artisans\nZone commerciale des Noues"),
				Arrays.asList("Lapeyre Lyon Sud", "Distance : 395.39km", "5 rue des Menuisiers\nParc d'activités du Rhône"),
				Arrays.asList("Lapeyre Bordeaux Lac", "Distance : 494.47km", "27 boulevard des Charpentiers\nQuartier du Lac")),
				rows(list));
		ListView view = list.findViewById(R.id.storelistView);
		// Row 1 is Lyon Sud, so the detail intent must carry its code, 34.
		view.performItemClick(view.getChildAt(1), 1, 1);
		Intent next = AppDriver.waitForNextActivity(list, 2000);
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("34", next.getStringExtra("storeId"));
	}

	@Test
	public void searchFiltersOnNameAddressLinesAndCity() {
		StoresListActivity list = openList();
		assertEquals(Arrays.asList("Lapeyre Lyon Sud"), search(list, "lyon"));
		assertEquals(Arrays.asList("Lapeyre Bordeaux Lac"), search(list, "Charpentiers"));
		assertEquals(Arrays.asList("Lapeyre Rosny-sous-Bois"), search(list, "Noues"));
		// "Pierre-B" matches neither the name of Lyon Sud nor its two shown address lines, so this
		// match comes from its city field.
		assertEquals(Arrays.asList("Lapeyre Lyon Sud"), search(list, "Pierre-B"));
		// An empty query brings all three stores back.
		assertEquals(3, search(list, "").size());
	}

	@Test
	public void searchMatchingNothingShowsTheEmptyMessage() {
		StoresListActivity list = openList();
		assertEquals(Arrays.asList(), search(list, "Marseille"));
		assertTrue(AppDriver.visibleTexts(list.getWindow().getDecorView()).contains("Aucun magasin trouvé."));
	}

	@Test
	public void sortByNameReversesTheSortByDistance() {
		deviceInParis();
		StoresListActivity list = openList();
		List<String> byDistance = Arrays.asList("Lapeyre Rosny-sous-Bois", "Lapeyre Lyon Sud", "Lapeyre Bordeaux Lac");
		assertEquals(byDistance, names(list));
		list.findViewById(R.id.alpha_image).performClick();
		AppDriver.settle(100);
		// Sorting by name happens to give the exact reverse of the distance order for these three
		// stores.
		assertEquals(Arrays.asList("Lapeyre Bordeaux Lac", "Lapeyre Lyon Sud", "Lapeyre Rosny-sous-Bois"), names(list));
		list.findViewById(R.id.location_text).performClick();
		AppDriver.settle(100);
		assertEquals(byDistance, names(list));
	}

	/** The first row's detail, opened by a tap on the list. */
	StoreDetailActivity openDetail(StoresListActivity list) {
		ListView view = list.findViewById(R.id.storelistView);
		view.performItemClick(view.getChildAt(0), 0, 0);
		StoreDetailActivity detail = AppDriver.launch(AppDriver.waitForNextActivity(list, 2000));
		// Waiting for the photo drawable lets callers check the photo and the buttons without
		// racing the image download.
		AppDriver.waitFor("the store photo", 5000,
				() -> ((ImageView) detail.findViewById(R.id.imageView1)).getDrawable() != null);
		return detail;
	}

	@Test
	public void detailShowsTheStoreCardAndPhoto() {
		deviceInParis();
		StoreDetailActivity detail = openDetail(openList());
		List<String> texts = AppDriver.visibleTexts(detail.getWindow().getDecorView());
		// These fields are store 12's card, and each one is expected as its own visible text.
		for (String field : new String[] {"Lapeyre Rosny-sous-Bois", "12 avenue des Artisans", "93110 Rosny-sous-Bois",
				"01 99 00 12 34", "01 99 00 12 35", "A86 sortie Rosny centre, parking gratuit de 200 places",
				"RER E Rosny-sous-Bois puis bus 102, arrêt Les Artisans",
				"Lundi - Vendredi : 9h30 - 19h\nSamedi : 9h - 19h\nDimanche : fermé",
				"Lundi - Vendredi : 7h - 12h\nSamedi : 8h - 12h", "Ouvert le dimanche 14 décembre de 10h à 18h"}) {
			assertTrue(field + " in " + texts, texts.contains(field));
		}
		assertTrue(detail.findViewById(R.id.stock_garanti).isShown());
		assertTrue(detail.findViewById(R.id.drive).isShown());
		// The photo served at StoresPath + store_img_name, not the error placeholder.
		Bitmap photo = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// A 320 by 180 size shows that the bitmap came from the served image.
		assertEquals(320, photo.getWidth());
		assertEquals(180, photo.getHeight());
	}

	@Test
	public void detailCallsSharesAndRoutesFromTheDevicePosition() {
		deviceInParis();
		StoreDetailActivity detail = openDetail(openList());
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE));
		// With no SIM, the phone button shows a warning dialog instead of dialling.
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		detail.findViewById(R.id.telephone).performClick();
		assertEquals("Aucune carte SIM disponible : impossible de passer un appel.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		detail.findViewById(R.id.telephone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is passed to the dialler with its spaces kept.
		assertEquals("tel:01 99 00 12 34", dial.getDataString());

		detail.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the store's opening hours block.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"Horaire:\nLundi - Vendredi : 9h30 - 19h\nSamedi : 9h - 19h\nDimanche : fermé"));

		detail.findViewById(R.id.route_icon).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?saddr=48.8566, 2.3522&daddr=48.879,2.486", route.getDataString());
	}

	@Test
	public void withoutPositionListShowsNoDistanceAndRouteWarns() {
		StoresListActivity list = openList();
		// Without a position, every distance shows as 0km.
		assertEquals(Arrays.asList("Lapeyre Rosny-sous-Bois", "Distance : 0km", "12 avenue des Artisans\nZone commerciale des Noues"),
				rows(list).get(0));
		StoreDetailActivity detail = openDetail(list);
		detail.findViewById(R.id.route_icon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Votre position est introuvable. L'itinéraire s'ouvrira sans point de départ.",
				shadowOf(dialog).getMessage());
		// The neutral button goes ahead with the route despite the missing position.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent route = AppDriver.waitForNextActivity(detail, 2000);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// Without a fix, the saddr falls back to the store's own coordinates, written with a space
		// after the comma.
		assertEquals("http://maps.google.com/maps?saddr=48.879, 2.486&daddr=48.879,2.486", route.getDataString());
	}
}
