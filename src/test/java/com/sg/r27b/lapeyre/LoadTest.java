/*
 * Runs FirstLoad, with the local content server or without it, and checks which activity it starts
 * next. It also checks how many rows the config provider's links, tasks and stores tables then
 * hold. One test serves a stores.xml with a store's fax and hours removed. Another serves a
 * cut-off stores.xml on a second load after a first successful one. Both then check the stores
 * table.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sg.r27b.lapeyre.config.ConfigProvider;
import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.start.FirstLoad;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: FirstLoad fills the config tables and lands on the home grid. */
@RunWith(AppTestRunner.class)
public class LoadTest {
	/**
	 * Counts a provider table's rows by appending the table name to the provider's content URI;
	 * try-with-resources closes the cursor.
	 */
	static int rows(String table) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, table),
				null, null, null, null)) {
			return c.getCount();
		}
	}

	static Intent loadAndGetNext() {
		// setup() creates, starts and resumes FirstLoad; the load then has up to 30000 ms to start
		// its next activity, and that activity's intent is returned.
		FirstLoad load = Robolectric.buildActivity(FirstLoad.class).setup().get();
		return AppDriver.waitForNextActivity(load, 30000);
	}

	@Test
	public void servedConfigFillsTablesAndOpensHome() throws Exception {
		AppDriver.startServer();
		try {
			Intent next = loadAndGetNext();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(10, rows("links"));
			assertEquals(31, rows("tasks"));
			assertEquals(3, rows("stores"));
			assertEquals("http://127.0.0.1:8765/stores.xml", UiUtils.getLinkFromConfig(
					RuntimeEnvironment.getApplication(), "MagasinsPath"));
		} finally {
			AppDriver.stopServer();
		}
	}

	@Test
	public void aStoreLackingItsFaxAndHoursKeepsThemEmptyNotThePreviousStores() throws Exception {
		// Removes store 34's fax and special-hours elements from the served file, so those columns
		// must come out empty rather than holding another store's values.
		AppDriver.startServerWithEdit("stores.xml", xml -> xml.replace("<fax>04 99 00 34 57</fax>", "")
				.replace("<heuresParticuliers>Lundi - Samedi : 9h - 19h&lt;br /&gt;Dimanche : fermé</heuresParticuliers>", ""));
		try {
			loadAndGetNext();
			try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
					Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"),
					null, "code = ?", new String[] {"34"}, null)) {
				c.moveToFirst();
				assertEquals("Lapeyre Lyon Sud", c.getString(c.getColumnIndex("name")));
				assertEquals("", c.getString(c.getColumnIndex("fax")));
				assertEquals("", c.getString(c.getColumnIndex("hpart")));
			}
		} finally {
			AppDriver.stopServer();
		}
	}

	@Test
	public void aBrokenStoreFileKeepsThePreviousStores() throws Exception {
		AppDriver.startServer();
		try {
			loadAndGetNext();
			AppDriver.stopServer();
			// Ages the saved store file by 7200 s × 1000 = 7,200,000 ms, two hours, before the
			// second load.
			new File(UiUtils.folder, RuntimeEnvironment.getApplication().getString(R.string.storefile_name))
					.setLastModified(System.currentTimeMillis() - 7200 * 1000L);
			// Cuts the served stores.xml just after the first closing </magasin>, leaving a
			// document whose root element never closes.
			AppDriver.startServerWithEdit("stores.xml", xml -> xml.substring(0, xml.indexOf("</magasin>") + "</magasin>".length()));
			FirstLoad again = Robolectric.buildActivity(FirstLoad.class).setup().get();
			AppDriver.waitFor("the no_server alert's end of the load", 30000, again::isFinishing);
			// After the broken file, the stores table still holds its three rows from the first
			// load.
			assertEquals(3, rows("stores"));
		} finally {
			AppDriver.stopServer();
		}
	}

	@Test
	public void withoutServerTheOfflineCopiesAreUsed() {
		// With no server started, FirstLoad still reaches HomeActivity with the same 31 tasks and
		// 3 stores as the served load.
		Intent next = loadAndGetNext();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(31, rows("tasks"));
		assertEquals(3, rows("stores"));
	}
}
