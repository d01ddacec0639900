/*
 * Checks that each route to a catalogue list shows one entry of its own type, read as "title /
 * subtitle". The routes are the home tile and four drawer rows of Start. The server runs around
 * each test. The second test opens a catalogue from the tile's screen and checks that the skin's
 * home button finishes that screen.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.r27b.lapeyre.homeview.CatalogListActivity;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each catalogue list (drawer rows, home tile fiches) lists the catalogues of its own type. */
@RunWith(AppTestRunner.class)
public class CatalogListTest {
	@Before
	public void up() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void down() {
		AppDriver.stopServer();
	}

	/** The one entry's title and subtitle, once its cover (served 90 px wide) shows. */
	static String entry(FragmentActivity screen) {
		GridView grid = screen.findViewById(R.id.catalog_gridview);
		// Both conditions must hold together, so a row whose cover has not arrived, or a list with
		// a second row, keeps the wait going until the 5000 ms limit fails the test.
		AppDriver.waitFor("one entry with its cover", 5000, () -> grid.getChildCount() == 1
				&& cover(grid.getChildAt(0)) == 90);
		View row = grid.getChildAt(0);
		// Newlines in the subtitle become spaces, so a two-line subtitle such as "Cuisines, salles
		// de bains" then "Portes et fenêtres" compares as one line.
		return ((TextView) row.findViewById(R.id.item_title)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.item_desc)).getText().toString().replace('\n', ' ');
	}

	static int cover(View row) {
		// A null or non-bitmap drawable gives 0, which never matches the 90 px width entry waits
		// for.
		Object d = ((ImageView) row.findViewById(R.id.item_icon)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void eachListShowsItsOwnType() {
		CatalogListActivity fiches = CatalogDriver.tapTile(AppDriver.openHomeAfterLoad(), "cataloglist");
		assertEquals("Fiches pratiques / Conseils de pose Entretien", entry(fiches));

		// The four drawer lists all share this one Start, so each later entry call reads whatever
		// the grid holds after tapDrawerRow's 300 ms settle.
		Start start = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), Start.class));
		CatalogDriver.tapDrawerRow(start, "Catalogues");
		assertEquals("Catalogue Maison / Cuisines, salles de bains Portes et fenêtres", entry(start));
		CatalogDriver.tapDrawerRow(start, "Catalogues Pro");
		assertEquals("Catalogue Pro / Tarifs professionnels Menuiseries", entry(start));
		CatalogDriver.tapDrawerRow(start, "Promotions");
		assertEquals("Promotions du mois / Offres en magasin jusqu'au 31 du mois", entry(start));
		// The drawer's "Fiches conseils" row must give the same entry as the home tile, so the two
		// routes agree on that type.
		CatalogDriver.tapDrawerRow(start, "Fiches conseils");
		assertEquals("Fiches pratiques / Conseils de pose Entretien", entry(start));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeButtonClosesTheFichesScreen() {
		CatalogListActivity fiches = CatalogDriver.tapTile(AppDriver.openHomeAfterLoad(), "cataloglist");
		CatalogDriver.openFirstCatalogue(fiches);
		// Only the title's prefix is checked.
		assertTrue(("" + fiches.getSupportActionBar().getTitle()).startsWith("Catalogue Maison"));
		CatalogDriver.tapButton("btnHome");
		// Robolectric does not destroy a finished activity, so isFinishing is how the close shows.
		assertTrue(fiches.isFinishing());
	}
}
