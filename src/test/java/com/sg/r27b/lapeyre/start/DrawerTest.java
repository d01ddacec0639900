/*
 * Drives the drawer screen Start end to end. openStart brings up the local content server, lets
 * FirstLoad load the served config, and then launches Start with the given intent. rows, open,
 * shown and imageOf read Start's views and fragment manager, so the tests can compare plain
 * strings and resource ids. The default user gets one row order and the rotating home pictures. A
 * user stored as "pro" gets another row order, the pro picture and the intent's message in a
 * dialog. The server is stopped after each test, so each test starts its own.
 */
package com.sg.r27b.lapeyre.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sg.r27b.lapeyre.AppDriver;
import com.sg.r27b.lapeyre.AppTestRunner;
import com.sg.r27b.lapeyre.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer screen (Start), opened with the intent that SecondLoad (and the sign-in and sign-out)
 * builds, after FirstLoad has loaded the served config.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h900dp")
public class DrawerTest {
	Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		AppDriver.stopServer();
	}

	Start openStart(Intent intent) throws Exception {
		AppDriver.startServer();
		// Waits up to 30 s for FirstLoad to start its next activity, so the served config is
		// loaded before Start reads it.
		AppDriver.waitForNextActivity(Robolectric.buildActivity(FirstLoad.class).setup().get(), 30000);
		// The caller's intent keeps its extras; setClass points it at Start, and CLEAR_TOP is
		// added on top.
		return AppDriver.launch(intent.setClass(app, Start.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/** Each row's title, and whether its icon is drawable menu_<type>. */
	static List<String> rows(Start start) {
		ListView list = start.findViewById(R.id.menu_list);
		List<String> rows = new ArrayList<>();
		// A ListView only has children for rows it has laid out, so this count covers every row
		// only while the tall screen of the test config fits them all.
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = list.getChildAt(i).findViewById(R.id.iv_menu);
			// getIdentifier gives 0 when no menu_<type> drawable exists, so such a row never
			// matches and gets marked.
			int expected = start.getResources().getIdentifier("menu_" + start.groupList.get(i).getType(),
					"drawable", start.getPackageName());
			// The mark goes into the row string itself, so a failing list assertion names the row
			// whose icon is wrong.
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_titlemenu)).getText()
					+ (shadowOf(icon.getDrawable()).getCreatedFromResId() == expected ? "" : " (no icon)"));
		}
		return rows;
	}

	/** Taps row i, and returns the shown fragment's class and the title. */
	static String open(Start start, int i) {
		ListView list = start.findViewById(R.id.menu_list);
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		// Running the main looper lets the click's fragment transaction and title change happen
		// before shown reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return shown(start);
	}

	static String shown(Start start) {
		Fragment shown = start.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Returns, for example, "CatalogList Catalogues": the content fragment's simple class
		// name, a space, then the action bar title.
		return shown.getClass().getSimpleName() + " " + start.getSupportActionBar().getTitle();
	}

	static int imageOf(Start start) {
		ImageView slide = start.findViewById(R.id.imageSlide);
		// The resource id the slide's drawable was created from, which the test compares by value
		// and by entry name.
		return shadowOf(slide.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsOpenTheirScreensAndBackReturns() throws Exception {
		Start start = openStart(new Intent());
		assertEquals(List.of("Accueil", "Catalogues", "Catalogues Pro", "Promotions", "Fiches conseils",
				"Nos magasins", "Nos services", "Avantages Pro", "Vidéos", "Mon panier", "Espace Pro",
				"Devis en ligne"), rows(start));

		assertEquals("StartAnimation Lapeyre", shown(start));
		int first = imageOf(start);
		AppDriver.waitFor("the next home picture", 8000, () -> imageOf(start) != first);
		// Entry names are "home" plus a number, so substring(4) is that number. After home4 the
		// next picture is home1 (4 % 4 + 1), and after home2 it is home3.
		int n = Integer.parseInt(start.getResources().getResourceEntryName(first).substring(4));
		assertEquals("home" + (n % 4 + 1), start.getResources().getResourceEntryName(imageOf(start)));

		Toolbar toolbar = start.findViewById(R.id.toolbar);
		assertEquals("CatalogList Catalogues", open(start, 1));
		assertEquals("CatalogList Catalogues Pro", open(start, 2));
		assertEquals("CatalogList Promotions", open(start, 3));
		assertEquals("CatalogList Fiches conseils", open(start, 4));
		assertEquals("StoreMapFragment Nos magasins", open(start, 5));
		// The store-list action is expected only while the store map is shown; opening the
		// services screen drops it.
		assertNotNull(toolbar.getMenu().findItem(R.id.storeList));
		assertEquals("Services Nos services", open(start, 6));
		assertNull(toolbar.getMenu().findItem(R.id.storeList));
		assertEquals("AvantagesPro Avantages Pro", open(start, 7));
		assertEquals("VideoCateg Vidéos", open(start, 8));
		assertEquals("Basket Mon panier", open(start, 9));
		assertEquals("LoginPro Espace Pro", open(start, 10));
		// Devis en ligne leaves LoginPro on screen and instead sends a VIEW intent for the served
		// quote page.
		assertEquals("LoginPro Espace Pro", open(start, 11));
		Intent devis = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, devis.getAction());
		assertEquals("http://127.0.0.1:8765/pages/devis.html", devis.getDataString());

		// The first back pops LoginPro and shows Basket, with the title back to Lapeyre.
		start.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Basket Lapeyre", shown(start));
		// Nine more backs pop rows 9 to 1. With the first back that makes ten, one per screen
		// opened by rows 1 to 10, so the quote row added no back entry.
		for (int i = 0; i < 9; i++) {
			start.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("StartAnimation Lapeyre", shown(start));
		assertFalse(start.isFinishing());
		// With only the home fragment left, back finishes the activity.
		start.onBackPressed();
		assertTrue(start.isFinishing());
	}

	@Test
	public void proUserGetsTheProRowsAndPictureAndTheMessage() throws Exception {
		// The user type is stored before launch, so Start builds the pro row order and picture.
		app.getSharedPreferences("LapeyreConfigPrefs", 0).edit().putString("current_user_type", "pro").commit();
		// These extras make Start show the message text in a dialog.
		Start start = openStart(new Intent().putExtra("message_show", true).putExtra("message_alert", "Bienvenue"));
		assertEquals(List.of("Accueil", "Espace Pro", "Avantages Pro", "Catalogues Pro", "Promotions",
				"Catalogues", "Fiches conseils", "Nos magasins", "Nos services", "Vidéos", "Mon panier",
				"Devis en ligne"), rows(start));
		assertEquals("home_prop", start.getResources().getResourceEntryName(imageOf(start)));
		MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		assertEquals("Bienvenue", message.getContentView().getText().toString());
		// For a pro user, the Espace Pro row opens SignOut rather than LoginPro.
		assertEquals("SignOut Espace Pro", open(start, 1));
	}
}
