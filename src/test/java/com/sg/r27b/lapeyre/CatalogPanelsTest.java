/*
 * Exercises the sample catalogue's panels (summary, search, A–Z index, favourites), its map and
 * hotspot links, and the prices drawn on its pages. It also covers sharing, help and the
 * long-press category view. Each test starts the local server, opens Start and shows its
 * "Catalogues" list. Most tests then call open(), which stores the catalogue opened at page 1 in
 * catalog. Results are read from CatalogDriver.state(), as "index, shown page, page field", and
 * from the visible texts of Start's window. Two tests restart the server with an edited
 * main_mobile.xml before opening.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrano.catalog.CatalogImageHelp;
import com.obrano.catalog.actions.ManageMapsAndHotspotsAction;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.sg.r27b.lapeyre.catalog.lists.CatalogSummary;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The sample catalogue's panels and tools, driven by the skin's buttons and touches. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogPanelsTest {
	/**
	 * Set in up before every test; every text, intent and view lookup goes through this activity.
	 */
	Start start;
	/**
	 * Null until open() is called; the long-press test never sets it.
	 */
	Catalog catalog;

	@Before
	public void up() throws Exception {
		AppDriver.startServer();
		start = AppDriver.openStartAfterLoad();
		// Every test begins on this list; the long-press test works on it directly, without
		// opening a catalogue.
		CatalogDriver.tapDrawerRow(start, "Catalogues");
	}

	@After
	public void down() {
		AppDriver.stopServer();
	}

	void open() {
		catalog = CatalogDriver.openFirstCatalogue(start);
	}

	/**
	 * The visible texts of Start's whole window, where the engine's panels also appear once shown.
	 */
	List<String> texts() {
		return CatalogDriver.texts(start);
	}

	@Test
	public void summaryDrillsDownScrollsAndGoesToAPage() {
		open();
		CatalogDriver.tapButton("btnSummary");
		CatalogDriver.waitFor("summary rows", 5000, () -> texts().contains("Cuisine"));
		// Passing the text list as the message shows what was on screen when the check fails.
		assertTrue(texts().toString(), texts().containsAll(List.of("Couverture", "Page 1", "Cuisine", "Salle de bains")));
		View cover = CatalogDriver.findText(start.getWindow().getDecorView(), "Couverture");
		// With page numbers shown, the row's child 2 is its thumbnail; without them it is child 1,
		// as the last summary test shows.
		ImageView thumb = (ImageView) ((ViewGroup) cover.getParent()).getChildAt(2);
		CatalogDriver.waitFor("thumbnail", 5000, () -> CatalogDriver.pageOf(thumb) == 1);

		View scroll = CatalogDriver.view("summaryScroll");
		// The label's top within its row plus the row's top within the scroll gives the label's
		// position in the scrolled content.
		int top = cover.getTop() + ((View) cover.getParent()).getTop();
		// A slow drag moves the rows up. A 300 px fling the other way then goes past the start,
		// and the rows must settle back at exactly their first position.
		CatalogDriver.swipeUp(scroll, 120, false);
		assertTrue(((View) cover.getParent()).getTop() < top);
		CatalogDriver.swipeUp(scroll, -300, true);
		assertEquals(top, cover.getTop() + ((View) cover.getParent()).getTop());

		// A category replaces the top-level rows with its own entries; back returns to the top
		// level without closing the summary.
		CatalogDriver.tapText(start, "Cuisine");
		assertTrue(texts().toString(), texts().containsAll(List.of("Meubles de cuisine", "Plans de travail")));
		assertFalse(texts().contains("Couverture"));
		CatalogDriver.back(start);
		assertTrue(texts().toString(), texts().contains("Couverture"));

		CatalogDriver.tapText(start, "Cuisine");
		CatalogDriver.tapText(start, "Plans de travail");
		CatalogDriver.settle(1500);
		assertFalse(catalog.getIsInSummary());
		assertFalse(texts().contains("Plans de travail"));
		// "2 3 3" means index 2, sample page 3 shown and field "3", so "Plans de travail" leads to
		// the third page and closes the summary.
		assertEquals("2 3 3", CatalogDriver.state());
	}

	@Test
	public void summaryExpandableOpensAndCloses() {
		open();
		CatalogDriver.tapButton("btnSummaryExp");
		assertTrue(catalog.getIsInSummary());
		assertEquals(View.VISIBLE, CatalogDriver.view("summaryScroll").getVisibility());
		CatalogDriver.tapButton("btnSummaryExp");
		assertFalse(catalog.getIsInSummary());
		// Toggling the panel open and shut must leave the catalogue on page 1 ("0 1 1").
		assertEquals("0 1 1", CatalogDriver.state());
	}

	@Test
	public void searchListsPagesWithSnippetsAndOpensOne() {
		open();
		CatalogDriver.tapButton("btnSearch");
		CatalogDriver.typeSearch("chaise");
		ListView suggestions = start.findViewById(com.obrano.R.id.lv_index);
		// getView with a null convertView builds a fresh row, so the click does not depend on the
		// ListView having laid out its children.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		CatalogDriver.settle(2500);
		// The results list one row per page holding the word, plus the word's snippet row.
		assertTrue(texts().toString(), texts().containsAll(List.of("Page 2", "Page 4",
				"chaise - ...Chaise de cuisine en hêtre massif, assise confortable…")));
		View page2 = CatalogDriver.findText(start.getWindow().getDecorView(), "Page 2");
		ViewGroup row = (ViewGroup) page2.getParent();
		// The row's child 2 is its thumbnail; it must show sample page 2 once the file arrives.
		CatalogDriver.waitFor("thumbnail", 5000, () -> CatalogDriver.pageOf((ImageView) row.getChildAt(2)) == 2);

		CatalogDriver.tap(page2);
		CatalogDriver.settle(1500);
		assertFalse(catalog.getIsInSearch());
		// Tapping "Page 2" closes the search and moves to index 1, sample page 2.
		assertEquals("1 2 2", CatalogDriver.state());
	}

	@Test
	public void searchTooShortOrUnknownSaysSoAndTheButtonClosesIt() {
		open();
		CatalogDriver.tapButton("btnSearch");
		// A one-character query gives the length message; "zzz" then gives the no-result message,
		// and the length message must be gone.
		CatalogDriver.typeSearch("c");
		assertTrue(texts().toString(), texts().contains("Saisissez au moins 2 caractères."));
		CatalogDriver.typeSearch("zzz");
		assertTrue(texts().toString(), texts().contains("Aucun résultat."));
		assertFalse(texts().contains("Saisissez au moins 2 caractères."));
		// The same button closes the search; its message goes with it and the page stays on 1.
		CatalogDriver.tapButton("btnSearch");
		assertFalse(catalog.getIsInSearch());
		assertFalse(texts().contains("Aucun résultat."));
		assertEquals("0 1 1", CatalogDriver.state());
	}

	@Test
	public void indexListsWordsBySectionAndAWordRunsItsSearch() {
		open();
		CatalogDriver.tapButton("btnIndexAZ");
		CatalogDriver.waitFor("index", 5000, () -> texts().contains("douche"));
		// Words are grouped under letter headers, and each word's pages are shown as "Pages 2 4"
		// or "Page 5".
		assertTrue(texts().toString(), texts().containsAll(List.of("C", "chaise", "Pages 2 4", "D", "douche", "Page 5")));
		ListView list = start.findViewById(com.obrano.R.id.lv_index);
		View douche = CatalogDriver.findText(list, "douche");
		// Climbs from the text view to the row that is the list's direct child, the view a real
		// tap would report to performItemClick.
		while (douche.getParent() != list) {
			douche = (View) douche.getParent();
		}
		int pos = list.getPositionForView(douche);
		list.performItemClick(douche, pos, list.getItemIdAtPosition(pos));
		CatalogDriver.settle(2500);
		assertTrue(texts().toString(), texts().containsAll(List.of("douche - ...Douche à l'italienne avec paroi en verre…", "Page 5")));
		// Choosing a word runs its search, which replaces the index rows.
		assertFalse(texts().contains("chaise"));
	}

	@Test
	public void favouritePageTogglesAndTheListOpensIt() {
		open();
		CatalogDriver.tapButton("btnNext");
		// The star is marked on page 2; back on page 1 it shows off again, so the mark belongs to
		// each page.
		CatalogDriver.tapButton("favorite_off");
		assertEquals(View.VISIBLE, CatalogDriver.view("favorite_on").getVisibility());
		assertEquals(View.GONE, CatalogDriver.view("favorite_off").getVisibility());
		CatalogDriver.tapButton("btnFirst");
		assertEquals(View.VISIBLE, CatalogDriver.view("favorite_off").getVisibility());

		CatalogDriver.tapButton("btnFavorites");
		assertTrue(catalog.getIsInFavoritesList());
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		ListView pages = list.getListView();
		// Only page 2 was marked, so the favourites dialog holds one item, "Page 2".
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals("Page 2", "" + pages.getAdapter().getItem(0));
		pages.performItemClick(pages.getAdapter().getView(0, null, pages), 0, 0);
		CatalogDriver.settle(1500);
		assertFalse(catalog.getIsInFavoritesList());
		assertEquals("1 2 2", CatalogDriver.state());
		// Opening page 2 from the list shows its star on again.
		assertEquals(View.VISIBLE, CatalogDriver.view("favorite_on").getVisibility());

		CatalogDriver.tapButton("favorite_on");
		assertEquals(View.VISIBLE, CatalogDriver.view("favorite_off").getVisibility());
	}

	@Test
	public void mapsAndHotspotsOpenTheirLinks() {
		open();
		CatalogDriver.tapButton("btnNext");
		Page page2 = catalog.getCurrentPageObj();
		// Children 0 and 1 are the page's normal and zoom views. The wait lasts until the zones
		// are added too, six children in all, and they are then tapped by index.
		CatalogDriver.waitFor("zones", 5000, () -> page2.getChildCount() == 6);

		CatalogDriver.tap(page2.getChildAt(3));
		// The web dialog is read from a static field. It is dismissed so that it does not cover
		// the next tap.
		Dialog web = ManageMapsAndHotspotsAction.alertDialog;
		assertTrue(web.isShowing());
		WebView view = findWebView(web.getWindow().getDecorView());
		assertEquals("http://127.0.0.1:8765/kta/cat1/config/getText.js", shadowOf(view).getLastLoadedUrl());
		web.dismiss();

		CatalogDriver.tap(page2.getChildAt(5));
		Intent chooser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped in the chooser, so it is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@lapeyre.fr", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Child 4 is a goto zone; it asks for confirmation, and the neutral button confirms it,
		// giving index 3, sample page 4.
		CatalogDriver.tap(page2.getChildAt(4));
		assertEquals("Voulez-vous aller à la page 4?", CatalogDriver.dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
		CatalogDriver.settle(1500);
		assertEquals("3 4 4", CatalogDriver.state());

		CatalogDriver.tapButton("btnPrev");
		Page page3 = catalog.getCurrentPageObj();
		// Page 3 has one child more than page 2, its hotspot at index 6, which is tapped to open
		// the popup.
		CatalogDriver.waitFor("hotspots", 5000, () -> page3.getChildCount() == 7);
		CatalogDriver.tap(page3.getChildAt(6));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		List<String> refs = AppDriver.visibleTexts(popup.getContentView());
		assertTrue(refs.toString(), refs.containsAll(List.of("Voir le produit", "Voir la gamme")));
		// "Voir la gamme" opens its link in the same static web dialog, so the URL is read from
		// there.
		tapPopupItem(popup, "Voir la gamme");
		assertEquals("http://127.0.0.1:8765/kta/cat1/config/summary.xml",
				shadowOf(findWebView(ManageMapsAndHotspotsAction.alertDialog.getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	public void hotspotPopupOffersItsGotoReference() {
		open();
		CatalogDriver.typePage("3");
		Page page3 = catalog.getCurrentPageObj();
		CatalogDriver.waitFor("hotspots", 5000, () -> page3.getChildCount() == 7);
		CatalogDriver.tap(page3.getChildAt(6));
		tapPopupItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "Aller à la page 4");
		assertEquals("Voulez-vous aller à la page 4?", CatalogDriver.dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
		// expect retries state for up to 10 s, because the page may still be downloading when the
		// dialog closes.
		CatalogDriver.expect("3 4 4", CatalogDriver::state);
	}

	@Test
	public void typedNonNumberKeepsThePageWhateverTheOffset() throws Exception {
		AppDriver.stopServer();
		// With offset 2, typing "4" shows "5 6 4": index 5 and sample page 6, while the field
		// keeps 4, which is 6 minus 2.
		AppDriver.startServerWithEdit("kta/cat1/config/main_mobile.xml", xml -> xml.replace("offset=\"0\"", "offset=\"2\""));
		open();
		CatalogDriver.typePage("4");
		CatalogDriver.expect("5 6 4", CatalogDriver::state);
		// A non-number must leave index, page and field as they were.
		CatalogDriver.typePage("abc");
		CatalogDriver.expect("5 6 4", CatalogDriver::state);
	}

	@Test
	public void summaryWithoutPageNumbersShowsItsThumbnails() throws Exception {
		AppDriver.stopServer();
		// Without page numbers the rows have no "Page n" label, so the thumbnail is child 1. The
		// loop opens and closes the summary twice, checking thumbnails on a reopening as well.
		AppDriver.startServerWithEdit("kta/cat1/config/main_mobile.xml",
				xml -> xml.replace("showPageNumberInGotoSummary=\"true\"", "showPageNumberInGotoSummary=\"false\""));
		open();
		for (int pass = 0; pass < 2; pass++) {
			CatalogDriver.tapButton("btnSummary");
			CatalogDriver.waitFor("summary rows", 5000, () -> texts().contains("Couverture"));
			assertFalse(texts().contains("Page 1"));
			View cover = CatalogDriver.findText(start.getWindow().getDecorView(), "Couverture");
			ImageView thumb = (ImageView) ((ViewGroup) cover.getParent()).getChildAt(1);
			CatalogDriver.waitFor("thumbnail", 5000, () -> CatalogDriver.pageOf(thumb) == 1);
			CatalogDriver.tapButton("btnSummary");
		}
	}

	/** Taps the popup's item that shows the text. */
	static void tapPopupItem(PopupWindow popup, String text) {
		View item = CatalogDriver.findText(popup.getContentView(), text);
		// Climbs to the nearest ancestor with a click listener, since the text view itself may
		// have none. A missing text leaves item null, and the loop then throws.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		CatalogDriver.settle(500);
	}

	/**
	 * Depth-first search in child order; returns the first WebView found, or null when there is
	 * none.
	 */
	static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** Width of the yellow price text drawn on the page's bitmap between rows y0 and y1. */
	static int priceWidth(ImageView view, int y0, int y1) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// min and max start past either edge. When no pixel matches, the result is -1 - width + 1,
		// for example -480 for a 480 px bitmap, which the later defaultPrice > 0 check rejects.
		int min = b.getWidth(), max = -1;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// A pixel counts as yellow when red and green are above 200 and blue is below 80.
				if (((c >> 16) & 0xFF) > 200 && ((c >> 8) & 0xFF) > 200 && (c & 0xFF) < 80) {
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
		}
		return max - min + 1;
	}

	@Test
	public void pricesAreDrawnWithTheDefaultPricesAndZoomShowsThem() {
		open();
		ImageView page1 = (ImageView) ((ViewGroup) catalog.getCurrentPageObj().getChildAt(0)).getChildAt(0);
		// The same rows, 270 to 330, are measured on every image compared here.
		int defaultPrice = priceWidth(page1, 270, 330);
		CatalogDriver.doubleTap(CatalogDriver.pageView());
		assertTrue(catalog.getIsInZoomMode());
		ImageView zoom = (ImageView) ((ViewGroup) catalog.getCurrentPageObj().getChildAt(1)).getChildAt(0);
		assertEquals(1, CatalogDriver.pageOf(zoom));
		// The zoom view shows page 1 with a price of the same width, so zooming draws the prices
		// too.
		assertEquals(defaultPrice, priceWidth(zoom, 270, 330));
		// The second double tap leaves zoom before moving to page 2.
		CatalogDriver.doubleTap(CatalogDriver.pageView());

		CatalogDriver.tapButton("btnNext");
		ImageView page2 = (ImageView) ((ViewGroup) catalog.getCurrentPageObj().getChildAt(0)).getChildAt(0);
		int xmlPrice = priceWidth(page2, 270, 330);
		// Page 1's price 199.00 is replaced by its default price 99 ("99€"), narrower than page 2's "79.5€".
		assertTrue(defaultPrice + " < " + xmlPrice, defaultPrice > 0 && defaultPrice < xmlPrice);
	}

	@Test
	public void sharePageSendsTheCurrentPageImage() throws Exception {
		open();
		CatalogDriver.tapButton("btnNext");
		CatalogDriver.tapButton("btnShare");
		Intent chooser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The receiving app can read the content URI only through this grant flag.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Bitmap shared = BitmapFactory.decodeStream(start.getContentResolver().openInputStream(uri));
		ImageView image = new ImageView(start);
		image.setImageBitmap(shared);
		// The shared image is decoded and wrapped in an ImageView so pageOf can match its centre
		// colour to sample page 2.
		assertEquals(2, CatalogDriver.pageOf(image));
	}

	@Test
	public void helpOpensAndATouchClosesIt() {
		open();
		CatalogDriver.tapButton("btnHelp");
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(CatalogImageHelp.class.getName(), next.getComponent().getClassName());
		CatalogImageHelp help = AppDriver.launch(next);
		// A tap anywhere on the help image finishes the help activity.
		CatalogDriver.tap(help.findViewById(com.obrano.R.id.catalog_image_help));
		assertTrue(help.isFinishing());
	}

	@Test
	public void longPressOnACatalogueShowsItsCategoriesAndOneOpensAtItsPage() {
		android.widget.GridView grid = start.findViewById(R.id.catalog_gridview);
		CatalogDriver.waitFor("catalogue list", 5000, () -> grid.getChildCount() > 0);
		// The long press on the first catalogue shows its CatalogSummary fragment in Start instead
		// of opening the catalogue.
		CatalogDriver.longPress(grid.getChildAt(0));
		CatalogDriver.waitFor("categories", 5000, () -> texts().contains("Salle de bains"));
		assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CatalogSummary);
		assertEquals("Catalogue Maison", "" + start.getSupportActionBar().getTitle());
		assertTrue(texts().toString(), texts().contains("Cuisine"));
		android.widget.GridView categories = start.findViewById(R.id.catalog_summary_gridview);
		CatalogDriver.waitFor("category images", 5000, () -> categories.getChildCount() == 2);
		// Category 1 opens the catalogue at its page, after the same load dialog that
		// openFirstCatalogue confirms.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		CatalogDriver.waitFor("load_during_navigation", 20000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
		// catalog() stays null until the engine registers the opened catalogue, so the wait checks
		// it first; sample page 4 is index 3.
		CatalogDriver.waitFor("page 4", 20000, () -> CatalogDriver.catalog() != null && CatalogDriver.shownPage(3) == 4);
		assertEquals(3, CatalogDriver.catalog().getCurrentPage());
	}
}
