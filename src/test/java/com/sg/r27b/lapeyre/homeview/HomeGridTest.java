/*
 * This test starts the content server, opens the home and waits until all three tiles show icons
 * that were loaded rather than taken from resources. It then clicks each tile and the contact bar,
 * checking the intent each one records; only the web page tile is launched, so its WebView's
 * loaded URL can be checked. Finally it reads the analytics calls back from ShadowLog under their
 * tags.
 */
package com.sg.r27b.lapeyre.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sg.r27b.lapeyre.AppDriver;
import com.sg.r27b.lapeyre.AppTestRunner;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.OpenWebpage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The home grid, reached from FirstLoad: its tiles, their screens, the contact bar, the analytics. */
@RunWith(AppTestRunner.class)
public class HomeGridTest {
	@After
	public void stopServer() {
		AppDriver.stopServer();
	}

	static Intent tap(HomeActivity home, View view) {
		// The intent is recorded by the shadow rather than launched, so callers decide whether to
		// launch it.
		view.performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		// The messages come back in the order they were logged under the tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void tilesShowTheirIconsAndOpenTheirScreens() throws Exception {
		AppDriver.startServer();
		HomeActivity home = AppDriver.openHomeAfterLoad();
		RecyclerView grid = home.findViewById(R.id.home_recycler);
		AppDriver.waitFor("the three tiles' icons", 10000, () -> {
			for (int i = 0; i < 3; i++) {
				Drawable icon = ((ImageView) grid.getChildAt(i).findViewById(R.id.home_img)).getDrawable();
				// A drawable created from a resource id is a placeholder, while -1 means the icon
				// was set from a loaded image. The wait keeps going until all three tiles have
				// such an icon.
				if (icon == null || shadowOf(icon).getCreatedFromResId() != -1) {
					return false;
				}
			}
			// The grid must also hold exactly three tiles.
			return grid.getChildCount() == 3;
		});

		assertEquals(StoreMapActivity.class.getName(), tap(home, grid.getChildAt(0)).getComponent().getClassName());
		assertEquals(CatalogListActivity.class.getName(), tap(home, grid.getChildAt(1)).getComponent().getClassName());
		// The web page tile is launched so that its action bar title and its WebView's last loaded
		// URL can be checked.
		OpenWebpage site = AppDriver.launch(tap(home, grid.getChildAt(2)));
		assertEquals("Lapeyre.fr", site.getSupportActionBar().getTitle());
		assertEquals("http://127.0.0.1:8765/pages/site.html",
				shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
		Intent contact = tap(home, home.findViewById(R.id.home_contact));
		assertEquals(OpenWebpage.class.getName(), contact.getComponent().getClassName());
		assertEquals("Contact", contact.getStringExtra("title"));
		assertEquals("http://127.0.0.1:8765/pages/contact.html", contact.getStringExtra("link_site"));

		List<String> screens = logs("ATInternet");
		// The analytics messages are checked with contains, so their order and any other log lines
		// do not matter.
		assertTrue(screens.contains("tracker lapeyreTracker sendView Fiches conseils"));
		assertTrue(screens.contains("tracker lapeyreTracker sendView Contact"));
		assertTrue(logs("GoogleAnalytics").contains("setScreenName Lapeyre.fr"));
	}
}
