/*
 * Checks that both routes into the basket end on the same basket page URL. Each test starts the
 * local server before it runs and stops it afterwards. The drawer route reads the WebView of the
 * Basket fragment that the drawer shows. The catalogue route waits for the activity the action
 * starts, launches it and then reads that activity's WebView.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.objects.Catalog;
import com.sg.r27b.lapeyre.ebasket.Basket;
import com.sg.r27b.lapeyre.ebasket.CatalogBasket;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The basket, from Start's drawer and from a catalogue's basket button. */
@RunWith(AppTestRunner.class)
public class BasketTest {
	/**
	 * Both tests compare a WebView's last loaded URL with this exact string, so any change of
	 * host, port or path fails them.
	 */
	static final String BASKET_URL = "http://127.0.0.1:8765/pages/panier.html";

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void stop() {
		AppDriver.stopServer();
	}

	@Test
	public void drawerBasketLoadsTheBasketPage() {
		Start start = AppDriver.openStartAfterLoad();
		Basket basket = (Basket) AppDriver.tapDrawer(start, "Mon panier", Basket.class);
		assertEquals("Mon panier", start.getSupportActionBar().getTitle());
		assertEquals(BASKET_URL, shadowOf((WebView) basket.getView().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** A catalogue's basket button: its trigger hands "basket" on to ActionManager, aimed at the catalogue. */
	@Test
	public void catalogueBasketButtonOpensCatalogBasket() {
		Start start = AppDriver.openStartAfterLoad();
		Catalog catalog = new Catalog(start);
		catalog.setInternalId("catalog");
		// Calls the action directly with a bare Catalog that is never shown, so only where the
		// "basket" action leads is checked, not the skin button that would trigger it.
		ActionManager.getInstance().doAction(catalog, catalog, "catalog", "basket", false, null);
		// Fails if no activity start is seen within 5000 ms.
		Intent next = AppDriver.waitForNextActivity(start, 5000);
		assertEquals(CatalogBasket.class.getName(), next.getComponent().getClassName());
		// Robolectric only records started intents, so CatalogBasket is created here to make it
		// load its page.
		CatalogBasket basket = AppDriver.launch(next);
		assertEquals(BASKET_URL, shadowOf((WebView) basket.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
