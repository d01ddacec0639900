/*
 * Checks the FirstLoad outcomes other than reaching the home grid: a newer current version offers
 * an update link, and a version below minversion shows an error screen and closes. It also checks
 * that the network state decides between the offline copy and a no-server end. Each server config
 * is changed by a text edit of config.xml before it is served. The network is set through the
 * ConnectivityManager shadow.
 */
package com.sg.r27b.lapeyre.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sg.r27b.lapeyre.AppDriver;
import com.sg.r27b.lapeyre.AppTestRunner;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.utils.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

/** The load's outcomes other than the home grid: update offered, version too old, no server. */
@RunWith(AppTestRunner.class)
public class LoadOutcomesTest {
	Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void newerVersionOffersTheUpdateLink() throws Exception {
		// The served config now announces version 2 as current, which brings the update dialog.
		AppDriver.startServerWithEdit("config.xml", xml -> xml.replace("<currentVersion>1<", "<currentVersion>2<"));
		FirstLoad load = Robolectric.buildActivity(FirstLoad.class).setup().get();
		AppDriver.waitFor("the update dialog", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.text_minversion), shadowOf(dialog).getMessage());
		// The neutral button is the one that hands off to the update page.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent next = AppDriver.waitForNextActivity(load, 5000);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://127.0.0.1:8765/pages/update.html", next.getDataString());
		// FirstLoad closes once it has started the browser intent.
		assertTrue(load.isFinishing());
	}

	@Test
	public void versionBelowMinversionShowsTheErrorScreenAndCloses() throws Exception {
		// Raising minversion to 2 puts the app below the minimum version, as the test name states.
		AppDriver.startServerWithEdit("config.xml", xml -> xml.replace("<minversion>1<", "<minversion>2<"));
		FirstLoad load = Robolectric.buildActivity(FirstLoad.class).setup().get();
		String message = app.getString(R.string.text_minversion);
		// The error screen's text and the alert over it.
		AppDriver.waitFor("the error screen and its alert", 30000, () -> Collections.frequency(
				AppDriver.visibleTexts(load.getWindow().getDecorView()), message) == 2);
		assertEquals(message, ((TextView) load.findViewById(R.id.tv_message)).getText().toString());
		// After the alert, FirstLoad finishes by itself, and the next assertion checks that it
		// starts no activity.
		AppDriver.waitFor("the end of the load screen", 10000, load::isFinishing);
		assertNull(shadowOf(load).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheOfflineCopyServesAndAStaleConfigWithNoServerEndsTheLoad() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With neither mobile nor Wi-Fi info the device is offline, and this test starts no
		// server, so home must come from the offline copy.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		FirstLoad load = Robolectric.buildActivity(FirstLoad.class).setup().get();
		assertEquals(HomeActivity.class.getName(),
				AppDriver.waitForNextActivity(load, 30000).getComponent().getClassName());

		// Next launch: the network is back, the config is past its cache delay, the server is down.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
		File config = new File(UiUtils.folder, app.getString(R.string.config));
		// The saved config is dated two hours back, so it is past its cache delay and FirstLoad
		// must ask the server, which is not running.
		config.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
		FirstLoad again = Robolectric.buildActivity(FirstLoad.class).setup().get();
		AppDriver.waitFor("the no_server alert", 30000, () -> AppDriver.visibleTexts(
				again.getWindow().getDecorView()).contains(app.getString(R.string.no_server)));
		AppDriver.waitFor("the end of the load screen", 10000, again::isFinishing);
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
