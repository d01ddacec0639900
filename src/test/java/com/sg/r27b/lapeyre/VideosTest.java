/*
 * These tests open the video section from Start's drawer, against the content server. They check
 * that the items in a video list leave in three ways: a YouTube view intent, a typed mp4 view
 * intent, or the in-app DisplayVideo player. They also check that DisplayVideo sizes its
 * CustomVideoView to keep the video's proportions across rotations. The qualifiers fix a 360 by
 * 640 dp xhdpi portrait screen, which is 720 by 1280 px at xhdpi's factor of 2, and the expected
 * pixel sizes are derived from it.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;

import com.sg.r27b.lapeyre.start.Start;
import com.sg.r27b.lapeyre.utils.CustomVideoView;
import com.sg.r27b.lapeyre.video.DisplayVideo;
import com.sg.r27b.lapeyre.video.VideoCateg;
import com.sg.r27b.lapeyre.video.VideoList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Videos, from Start's drawer, against the content server; and the player's size. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class VideosTest {
	@After
	public void stopServer() {
		AppDriver.stopServer();
	}

	/** The device's apps: a browser for youtube links and a player for typed mp4 over http. */
	static void installViewers(Application app) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
		ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
		IntentFilter youtube = new IntentFilter(Intent.ACTION_VIEW);
		youtube.addCategory(Intent.CATEGORY_DEFAULT);
		youtube.addDataScheme("https");
		youtube.addDataAuthority("www.youtube.com", null);
		IntentFilter mp4 = new IntentFilter(Intent.ACTION_VIEW);
		mp4.addCategory(Intent.CATEGORY_DEFAULT);
		mp4.addDataScheme("http");
		// Both the http scheme and the video/mp4 type are needed, so only typed mp4 intents
		// resolve to this player.
		mp4.addDataType("video/mp4");
		pm.addActivityIfNotPresent(browser);
		pm.addIntentFilterForActivity(browser, youtube);
		pm.addActivityIfNotPresent(player);
		pm.addIntentFilterForActivity(player, mp4);
		// With activity checking on, starting an intent that no registered activity resolves fails
		// the test. This proves that the YouTube intent and the mp4 intent each find a viewer.
		shadowOf(app).checkActivities(true);
	}

	@Test
	public void categoriesOpenTheirListAndEachVideoOpensAsTheCodeDecides() throws Exception {
		installViewers(RuntimeEnvironment.getApplication());
		Start start = ServicesTest.openFromDrawer("Vidéos", VideoCateg.class);
		GridView categs = start.findViewById(R.id.grid);
		AppDriver.waitFor("categories", 10000, () -> categs.getChildCount() == 2);
		assertEquals(List.of("Conseils de pose", "Nos produits"), ServicesTest.texts(start));
		ServicesTest.waitForIcons(categs, 128);

		categs.performItemClick(categs.getChildAt(0), 0, 0);
		AppDriver.waitFor("video list", 5000, () -> start.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof VideoList);
		GridView videos = start.findViewById(R.id.grid);
		AppDriver.waitFor("videos", 10000, () -> videos.getChildCount() == 3);
		// The list screen's texts start with the category title, followed by the titles of the
		// three videos.
		assertEquals(List.of("Conseils de pose", "Poser une fenêtre", "Poser une porte intérieure",
				"Entretenir ses volets"), ServicesTest.texts(start));
		ServicesTest.waitForIcons(videos, 160);

		videos.performItemClick(videos.getChildAt(0), 0, 0);
		Intent youtube = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=lapeyre-fenetre"), youtube.getData());
		// The first video is a YouTube link, opened in a view intent that requests full screen.
		assertEquals(true, youtube.getBooleanExtra("force_fullscreen", false));

		videos.performItemClick(videos.getChildAt(1), 1, 0);
		Intent typed = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, typed.getAction());
		assertEquals("video/mp4", typed.getType());
		// The second video leaves as a typed view intent pointing at the local content server.
		assertEquals(Uri.parse("http://127.0.0.1:8765/videos/video1/porte.mp4"), typed.getData());

		videos.performItemClick(videos.getChildAt(2), 2, 0);
		Intent plain = shadowOf(start).getNextStartedActivity();
		assertEquals(DisplayVideo.class.getName(), plain.getComponent().getClassName());
		// The third video stays in the app: it opens DisplayVideo and passes its link as an extra.
		assertEquals("http://127.0.0.1:8765/videos/video1/volets.mp4", plain.getStringExtra("video_link"));
		DisplayVideo player = AppDriver.launch(plain);
		CustomVideoView view = player.findViewById(R.id.video_view);
		AppDriver.waitFor("layout", 5000, () -> view.getMeasuredWidth() > 0);
		// On the 720 px wide portrait screen the video fills the width, and 405 is the 16:9 height
		// for it (720*9/16).
		assertEquals(List.of(720, 405), List.of(view.getMeasuredWidth(), view.getMeasuredHeight()));
	}

	static List<Integer> size(CustomVideoView view) {
		// The settle lets the view be measured again after a configuration change before its size
		// is read.
		AppDriver.settle(100);
		return List.of(view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Test
	public void playerKeepsTheVideoProportionsInPortraitLandscapeAndAfterRotations() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayVideo.class)
				.putExtra("video_link", "http://127.0.0.1:8765/videos/video2/cuisine.mp4")
				.putExtra("video_height", 360f).putExtra("video_width", 640f);
		ActivityController<DisplayVideo> portrait = Robolectric.buildActivity(DisplayVideo.class, intent).setup();
		CustomVideoView view = portrait.get().findViewById(R.id.video_view);
		assertEquals(List.of(720, 405), size(view));

		RuntimeEnvironment.setQualifiers("+land");
		// The same view is measured again after each rotation, in both directions.
		portrait.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(List.of(1280, 720), size(view));
		RuntimeEnvironment.setQualifiers("+port");
		portrait.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertEquals(List.of(720, 405), size(view));

		RuntimeEnvironment.setQualifiers("+land");
		// An activity built directly in landscape must reach the same size as one that was rotated
		// into it.
		DisplayVideo landscape = Robolectric.buildActivity(DisplayVideo.class, intent).setup().get();
		assertEquals(List.of(1280, 720), size(landscape.findViewById(R.id.video_view)));
	}

	@Test
	public void withoutNetworkThePlayerTurnsAndClosesWithNoVideo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Clearing both the mobile and the Wi-Fi network info leaves the device with no network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayVideo.class)
				.putExtra("video_link", "http://127.0.0.1:8765/videos/video2/cuisine.mp4")
				.putExtra("video_height", 360f).putExtra("video_width", 640f);
		ActivityController<DisplayVideo> player = Robolectric.buildActivity(DisplayVideo.class, intent).setup();
		RuntimeEnvironment.setQualifiers("+land");
		player.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// After a rotation with no network, pressing back must still finish the player.
		player.get().onBackPressed();
		assertTrue(player.get().isFinishing());
	}
}
