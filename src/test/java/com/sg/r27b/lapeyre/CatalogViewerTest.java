package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrano.catalog.objects.Catalog;
import com.sg.r27b.lapeyre.catalog.lists.CatalogFragmentApp;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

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
		ShadowLog.stream = System.out;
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
		assertEquals("5 6 6", CatalogDriver.state());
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
		CatalogDriver.typePage("9");
		assertEquals("Veuillez saisir un numéro de page entre 1 et 6.", CatalogDriver.dialogMessage());
		assertEquals("0 1 1", CatalogDriver.state());
	}
}
