/*
 * Exercises the catalogue viewer through CatalogDriver on the sample catalogue. Before each test
 * the content server starts, Start loads, the "Catalogues" drawer row is tapped and the first
 * catalogue opens; after each test the server stops. Each test drives swipes, button taps, typed
 * page numbers, double taps, pinches or back presses. It then checks CatalogDriver's state strings
 * and the Catalog's zoom and thumbnail flags. With ten pages, the first page reads "0 1 1" and the
 * last "9 10 10".
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPager;
import com.sg.r27b.lapeyre.catalog.lists.CatalogFragmentApp;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashSet;
import java.util.Set;

/** The sample catalogue, driven by touches and the skin's buttons. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogViewerTest {
	/**
	 * Set in up() and read by every test; catalog supplies the zoom and thumbnail flags and the
	 * thumbnail pagers.
	 */
	Start start;
	Catalog catalog;

	@Before
	public void up() throws Exception {
		AppDriver.startServer();
		start = AppDriver.openStartAfterLoad();
		CatalogDriver.tapDrawerRow(start, "Catalogues");
		catalog = CatalogDriver.openFirstCatalogue(start);
	}

	@After
	public void down() {
		AppDriver.stopServer();
	}

	/**
	 * Concatenating with "" turns the title CharSequence into a String, or into "null" when there
	 * is no title, so equals() can compare it.
	 */
	String title() {
		return "" + start.getSupportActionBar().getTitle();
	}

	@Test
	public void opensOnItsFirstPage() {
		// The title shows the download percentage until every page is in.
		Set<String> titles = new LinkedHashSet<>();
		// Polls for up to 20000 ms, keeping each distinct title in first-seen order, until the
		// bare title without a percentage shows.
		CatalogDriver.waitFor("all pages", 20000, () -> {
			titles.add(title());
			return title().equals("Catalogue Maison");
		});
		// At least one sampled title must carry a two-digit percentage in parentheses, such as
		// "Catalogue Maison (40%)". One-digit or 100% titles alone would not match, and the set is
		// printed on failure.
		assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.matches("Catalogue Maison \\(\\d\\d%\\)")));
		assertTrue(start.getSupportFragmentManager().findFragmentByTag("ktaFragment") instanceof CatalogFragmentApp);
		// Once loading ends, the viewer must still be on the first page.
		CatalogDriver.expect("0 1 1", CatalogDriver::state);
	}

	@Test
	public void turnsPages() {
		CatalogDriver.swipe(CatalogDriver.pageView(), -200, true);
		CatalogDriver.expect("1 2 2", CatalogDriver::state);
		// A short -60 drag passed false leaves page 2 in place, whereas the -200 drag passed true
		// turned from page 1 to page 2.
		CatalogDriver.swipe(CatalogDriver.pageView(), -60, false);
		CatalogDriver.expect("1 2 2", CatalogDriver::state);
		CatalogDriver.swipe(CatalogDriver.pageView(), 200, false);
		CatalogDriver.expect("0 1 1", CatalogDriver::state);
		// Two taps on btnNext from page 1 land on page 3, "2 3 3".
		CatalogDriver.tapButton("btnNext");
		CatalogDriver.tapButton("btnNext");
		CatalogDriver.expect("2 3 3", CatalogDriver::state);
		CatalogDriver.tapButton("btnPrev");
		CatalogDriver.expect("1 2 2", CatalogDriver::state);
		CatalogDriver.tapButton("btnFirst");
		CatalogDriver.expect("0 1 1", CatalogDriver::state);
	}

	@Test
	public void lastPageButtonReachesTheLastPage() {
		CatalogDriver.tapButton("btnLast");
		// btnLast jumps from the first page straight to the tenth.
		CatalogDriver.expect("9 10 10", CatalogDriver::state);
	}

	@Test
	public void goesToTheTypedPage() {
		CatalogDriver.typePage("4");
		CatalogDriver.expect("3 4 4", CatalogDriver::state);
		// An empty entry changes nothing: the viewer stays on page 4.
		CatalogDriver.typePage("");
		CatalogDriver.expect("3 4 4", CatalogDriver::state);
	}

	@Test
	public void typedPageOutOfRangeShowsTheRange() {
		// 12 lies past the last of the ten pages, so a dialog names the range 1 to 10 and the
		// first page stays shown.
		CatalogDriver.typePage("12");
		assertEquals("Veuillez saisir un numéro de page entre 1 et 10.", CatalogDriver.dialogMessage());
		CatalogDriver.expect("0 1 1", CatalogDriver::state);
	}

	@Test
	public void zoomsByDoubleTapAndPinch() {
		CatalogDriver.doubleTap(CatalogDriver.pageView());
		assertTrue(catalog.getIsInZoomMode());
		// After the double tap, the last figure is -88. The 40 px drag moves it to -48, exactly 40
		// further, while the -150 drag below moves it only by 128, to -176.
		CatalogDriver.expect("true 1 1.62 -88", CatalogDriver::zoomState);
		CatalogDriver.swipe(CatalogDriver.pageView(), 40, false);
		CatalogDriver.expect("true 1 1.62 -48", CatalogDriver::zoomState);
		CatalogDriver.swipe(CatalogDriver.pageView(), -150, true);
		CatalogDriver.expect("true 1 1.62 -176", CatalogDriver::zoomState);
		// A second double tap leaves zoom mode and restores the first page's plain state.
		CatalogDriver.doubleTap(CatalogDriver.pageView());
		assertFalse(catalog.getIsInZoomMode());
		CatalogDriver.expect("0 1 1", CatalogDriver::state);

		// A pinch from 60 to 135 enters zoom mode with a 1.24 figure. Pinching back from 135 to 50
		// brings it to 1.01, but zoom mode stays on.
		CatalogDriver.pinch(CatalogDriver.pageView(), 60, 135);
		assertTrue(catalog.getIsInZoomMode());
		CatalogDriver.expect("true 1 1.24 -31", CatalogDriver::zoomState);
		CatalogDriver.pinch(CatalogDriver.pageView(), 135, 50);
		CatalogDriver.expect("true 1 1.01 4", CatalogDriver::zoomState);
	}

	@Test
	public void thumbnailsTurnAndOpenAPage() {
		CatalogDriver.tapButton("btnDiapo");
		// Pager 0 holds pages 1 to 7 and pager 1 holds the remaining 8 to 10, so a -200 swipe on
		// pager 0 brings pager 1 into view.
		CatalogDriver.expect("0: 1 2 3 4 5 6 7", CatalogDriver::pagerState);
		CatalogDriver.swipe(catalog.getPagers().get(0), -200, true);
		CatalogDriver.expect("1: 8 9 10", CatalogDriver::pagerState);
		CatalogDriver.swipe(catalog.getPagers().get(1), 200, true);
		CatalogDriver.expect("0: 1 2 3 4 5 6 7", CatalogDriver::pagerState);
		DiaporamaPager pager = catalog.getPagers().get(0);
		View third = CatalogDriver.thumbnails(pager).get(2);
		// Taps the centre of the third thumbnail in the pager's coordinates: its left plus half
		// its width, and its top plus half its height. This leaves thumbnail mode and shows page
		// 3.
		CatalogDriver.tap(pager, third.getLeft() + third.getWidth() / 2f, third.getTop() + third.getHeight() / 2f);
		assertFalse(catalog.getIsInDiapoMode());
		CatalogDriver.expect("2 3 3", CatalogDriver::state);
	}

	@Test
	public void backAfterAPageTurnLeavesThumbnailsThenTheCatalogue() {
		// Page 2 is typed before the thumbnails open, so the first back must return to page 2
		// rather than to the first page.
		CatalogDriver.typePage("2");
		CatalogDriver.tapButton("btnDiapo");
		assertTrue(catalog.getIsInDiapoMode());
		CatalogDriver.back(start);
		assertFalse(catalog.getIsInDiapoMode());
		CatalogDriver.expect("1 2 2", CatalogDriver::state);
		// The second back removes the viewer fragment and shows the catalogue list again.
		CatalogDriver.back(start);
		assertNull(start.getSupportFragmentManager().findFragmentByTag("ktaFragment"));
		assertTrue(start.getSupportFragmentManager().findFragmentByTag("catalogList").isVisible());
	}
}
