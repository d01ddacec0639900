package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPager;
import com.sg.r27b.lapeyre.catalog.lists.CatalogFragmentApp;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashSet;
import java.util.Set;

/** The sample catalogue, driven by touches and the skin's buttons. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogViewerTest {
	Start start;
	Catalog catalog;

	@Before
	public void up() throws Exception {
		AppDriver.startServer();
		CatalogDriver.home();
		start = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), Start.class));
		CatalogDriver.tapDrawerRow(start, "Catalogues");
		catalog = CatalogDriver.openFirstCatalogue(start);
	}

	@After
	public void down() {
		AppDriver.stopServer();
	}

	String title() {
		return "" + start.getSupportActionBar().getTitle();
	}

	@Test
	public void opensOnItsFirstPage() {
		Set<String> titles = new LinkedHashSet<>();
		CatalogDriver.waitFor("all pages", 20000, () -> titles.add(title()) && false || title().equals("Catalogue Maison"));
		assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.matches("Catalogue Maison \\(\\d\\d%\\)")));
		assertTrue(start.getSupportFragmentManager().findFragmentByTag("ktaFragment") instanceof CatalogFragmentApp);
		assertEquals("0 1 1", CatalogDriver.state());
	}

	@Test
	public void turnsPages() {
		CatalogDriver.swipe(CatalogDriver.pageView(), -200, true);
		assertEquals("1 2 2", CatalogDriver.state());
		CatalogDriver.swipe(CatalogDriver.pageView(), -60, false);
		assertEquals("1 2 2", CatalogDriver.state());
		CatalogDriver.swipe(CatalogDriver.pageView(), 200, false);
		assertEquals("0 1 1", CatalogDriver.state());
		CatalogDriver.tapButton("btnNext");
		CatalogDriver.tapButton("btnNext");
		assertEquals("2 3 3", CatalogDriver.state());
		CatalogDriver.tapButton("btnPrev");
		assertEquals("1 2 2", CatalogDriver.state());
		CatalogDriver.tapButton("btnFirst");
		assertEquals("0 1 1", CatalogDriver.state());
	}

	@Test
	public void lastPageButtonReachesTheLastPage() {
		CatalogDriver.tapButton("btnLast");
		assertEquals("9 10 10", CatalogDriver.state());
	}

	@Test
	public void goesToTheTypedPage() {
		CatalogDriver.typePage("4");
		assertEquals("3 4 4", CatalogDriver.state());
		CatalogDriver.typePage("");
		assertEquals("3 4 4", CatalogDriver.state());
	}

	@Test
	public void typedPageOutOfRangeShowsTheRange() {
		CatalogDriver.typePage("12");
		assertEquals("Veuillez saisir un numéro de page entre 1 et 10.", CatalogDriver.dialogMessage());
		assertEquals("0 1 1", CatalogDriver.state());
	}

	@Test
	public void zoomsByDoubleTapAndPinch() {
		CatalogDriver.doubleTap(CatalogDriver.pageView());
		assertTrue(catalog.getIsInZoomMode());
		assertEquals("true 1 1.62 -88", CatalogDriver.zoomState());
		CatalogDriver.swipe(CatalogDriver.pageView(), 40, false);
		assertEquals("true 1 1.62 -48", CatalogDriver.zoomState());
		CatalogDriver.swipe(CatalogDriver.pageView(), -150, true);
		assertEquals("true 1 1.62 -176", CatalogDriver.zoomState());
		CatalogDriver.doubleTap(CatalogDriver.pageView());
		assertFalse(catalog.getIsInZoomMode());
		assertEquals("0 1 1", CatalogDriver.state());

		CatalogDriver.pinch(CatalogDriver.pageView(), 60, 135);
		assertTrue(catalog.getIsInZoomMode());
		assertEquals("true 1 1.24 -31", CatalogDriver.zoomState());
		CatalogDriver.pinch(CatalogDriver.pageView(), 135, 50);
		assertEquals("true 1 1.01 4", CatalogDriver.zoomState());
	}

	@Test
	public void thumbnailsTurnAndOpenAPage() {
		CatalogDriver.tapButton("btnDiapo");
		assertEquals("0: 1 2 3 4 5 6 7", CatalogDriver.pagerState());
		CatalogDriver.swipe(catalog.getPagers().get(0), -200, true);
		assertEquals("1: 8 9 10", CatalogDriver.pagerState());
		CatalogDriver.swipe(catalog.getPagers().get(1), 200, true);
		assertEquals("0: 1 2 3 4 5 6 7", CatalogDriver.pagerState());
		DiaporamaPager pager = catalog.getPagers().get(0);
		View third = CatalogDriver.thumbnails(pager).get(2);
		CatalogDriver.tap(pager, third.getLeft() + third.getWidth() / 2f, third.getTop() + third.getHeight() / 2f);
		assertFalse(catalog.getIsInDiapoMode());
		assertEquals("2 3 3", CatalogDriver.state());
	}

	@Test
	public void backLeavesThumbnailsThenTheCatalogue() {
		CatalogDriver.tapButton("btnDiapo");
		assertTrue(catalog.getIsInDiapoMode());
		CatalogDriver.back(start);
		assertFalse(catalog.getIsInDiapoMode());
		assertEquals("0 1 1", CatalogDriver.state());
		CatalogDriver.back(start);
		assertNull(start.getSupportFragmentManager().findFragmentByTag("ktaFragment"));
		assertTrue(start.getSupportFragmentManager().findFragmentByTag("catalogList").isVisible());
	}
}
