/*
 * Opens "Nos services" and "Avantages Pro" from Start's drawer on a fixed 360×640 dp portrait
 * xhdpi screen and checks what they show. The services test follows a grid item to ServiceDetail,
 * compares the saved image with its stub and pinch-zooms it with MotionEvents built by touch().
 * Another test replaces the content server with one serving an empty folder on the same port. The
 * advantages test shadows LoadCatalogue to record the page, title and URL that a row's tap opens.
 * After each test the shared server stops, and so does the empty one when it was started.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sg.r27b.lapeyre.catalog.lists.LoadCatalogue;
import com.sg.r27b.lapeyre.services.AvantagesPro;
import com.sg.r27b.lapeyre.services.ServiceDetail;
import com.sg.r27b.lapeyre.services.Services;
import com.sg.r27b.lapeyre.start.FirstLoad;
import com.sg.r27b.lapeyre.start.Start;
import com.sg.r27b.lapeyre.utils.TouchImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/** Services and pro advantages, from Start's drawer, against the content server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ServicesTest {
	/**
	 * A fresh empty folder per test, served as emptyServer's root so no request finds a file.
	 */
	@Rule
	public TemporaryFolder empty = new TemporaryFolder();

	/**
	 * Started only by the 404 test and left null otherwise, hence the null check when stopping.
	 */
	private ContentServer emptyServer;

	@After
	public void stopServers() {
		AppDriver.stopServer();
		if (emptyServer != null) {
			emptyServer.stop();
		}
	}

	static Start openFromDrawer(String title, Class<? extends Fragment> shown) throws Exception {
		AppDriver.startServer();
		Start start = AppDriver.openStartAfterLoad();
		AppDriver.tapDrawer(start, title, shown);
		return start;
	}

	static List<String> texts(Activity activity) {
		// Reads only the texts under content_frame, so drawer and action-bar texts stay out of the
		// comparison.
		return AppDriver.visibleTexts(activity.findViewById(R.id.content_frame));
	}

	/** Waits until every shown row's icon holds the served bitmap of that width. */
	static void waitForIcons(ViewGroup grid, int width) {
		// Any row whose icon is not yet a BitmapDrawable, or whose bitmap is not exactly width
		// pixels wide, keeps the wait going.
		AppDriver.waitFor("icons", 10000, () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.item_icon)).getDrawable();
				if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != width) {
					return false;
				}
			}
			// An empty grid would pass the loop without a single check, so at least one child is
			// required.
			return grid.getChildCount() > 0;
		});
	}

	/**
	 * Builds one MotionEvent with a finger pointer for each x,y pair, with pointer ids 0, 1 and so
	 * on. An odd trailing value is dropped, since n = xy.length / 2.
	 */
	static MotionEvent touch(long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// After the pointer arrays come meta state 0, button state 0, x and y precision 1, device
		// id 0, edge flags 0, source 0 and flags 0. All events of one gesture share the same down
		// time.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void servicesGridOpensDetailImageThatPinchZooms() throws Exception {
		Start start = openFromDrawer("Nos services", Services.class);
		GridView grid = start.findViewById(R.id.catalog_gridview);
		AppDriver.waitFor("services", 10000, () -> grid.getChildCount() == 3);
		assertEquals(List.of("Pose par nos artisans", "Livraison à domicile", "Financement"), texts(start));
		// Each of the three icons must arrive as a 96 px wide bitmap.
		waitForIcons(grid, 96);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(ServiceDetail.class.getName(), next.getComponent().getClassName());
		ServiceDetail detail = AppDriver.launch(next);
		TouchImageView image = detail.findViewById(R.id.zoomimagenew);
		AppDriver.waitFor("image", 10000, () -> image.getDrawable() != null);
		File saved = new File(detail.getExternalFilesDir(null), "pose_P.png");
		// The image copied to external files must have the same byte length as the stub.
		assertEquals(new File("stubs/data/services/pose_P.png").length(), saved.length());

		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 300, 600));
		// ACTION_POINTER_DOWN ORed with 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1, the
		// second finger, going down at x = 420.
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600, 420, 600));
		// Each step moves both fingers 20 px outward, growing the 120 px gap by 40. After ten
		// steps they sit at 100 and 620, 520 px apart. The short settle between moves lets time
		// pass.
		for (int step = 1; step <= 10; step++) {
			AppDriver.settle(10);
			image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 300 - 20 * step, 600, 420 + 20 * step, 600));
		}
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 600, 620, 600));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 100, 600));
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		// Only the horizontal scale is compared, and it must exceed its value from before the
		// pinch.
		assertTrue("zoomed " + after[Matrix.MSCALE_X] + " from " + before[Matrix.MSCALE_X],
				after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X]);
	}

	@Test
	public void servicesAnswering404ShowNoServerAndAnEmptyGrid() throws Exception {
		AppDriver.startServer();
		Start start = AppDriver.openStartAfterLoad();
		// Start loads from the normal server first; the empty server then takes over the same port
		// before the drawer tap.
		AppDriver.stopServer();
		emptyServer = ContentServer.start(AppDriver.PORT, empty.getRoot());
		AppDriver.tapDrawer(start, "Nos services", Services.class);
		String noServer = start.getString(R.string.no_server);
		AppDriver.waitFor("no_server", 10000,
				() -> AppDriver.visibleTexts(start.getWindow().getDecorView()).contains(noServer));
		// When the services cannot load, the grid has no adapter and the progress bar is gone.
		assertNull(((GridView) start.findViewById(R.id.catalog_gridview)).getAdapter());
		assertEquals(View.GONE, start.findViewById(R.id.progressBar).getVisibility());
	}

	/** Records what each LoadCatalogue is built with, then builds it as the app does. */
	@Implements(value = LoadCatalogue.class, isInAndroidSdk = false)
	public static class ShadowLoadCatalogue extends ShadowPausedAsyncTask<Void, Integer, Void> {
		/**
		 * Static, so it carries over between tests; the advantages test clears it first.
		 */
		static final List<Object[]> made = new ArrayList<>();
		@RealObject
		LoadCatalogue real;

		@Implementation
		protected void __constructor__(Context context, int page, String desc, String url, ProgressBar bar) {
			// Records the arguments and then runs the real constructor, so the task is still built
			// and can run.
			made.add(new Object[] {page, desc, url});
			Shadow.invokeConstructor(LoadCatalogue.class, real, ClassParameter.from(Context.class, context),
					ClassParameter.from(int.class, page), ClassParameter.from(String.class, desc),
					ClassParameter.from(String.class, url), ClassParameter.from(ProgressBar.class, bar));
		}
	}

	/**
	 * The shadow takes effect only with LoadCatalogue's package instrumented, since the class lies
	 * outside the Android SDK.
	 */
	@Test
	@Config(shadows = ShadowLoadCatalogue.class, instrumentedPackages = "com.sg.r27b.lapeyre.catalog.lists")
	public void avantagesListHtmlAndOpenTheCatalogueAtTheirPage() throws Exception {
		ShadowLoadCatalogue.made.clear();
		Start start = openFromDrawer("Avantages Pro", AvantagesPro.class);
		ListView list = start.findViewById(R.id.list);
		AppDriver.waitFor("avantages", 10000, () -> list.getChildCount() == 4);
		assertEquals(List.of("Vos avantages Pro",
				"Remise professionnelle sur toute la gamme menuiserie",
				"Comptoir Pro ouvert dès 7h dans votre magasin",
				"Conseiller dédié pour vos chantiers",
				"Offres réservées aux titulaires d'un compte Pro.\nVoir conditions en magasin.",
				"Bon à savoir"), texts(start));
		// The first row's description is HTML turned into a Spanned, and its first StyleSpan must
		// cover exactly "Remise professionnelle".
		Spanned first = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText();
		assertEquals("Remise professionnelle", first.subSequence(
				first.getSpanStart(first.getSpans(0, first.length(), StyleSpan.class)[0]),
				first.getSpanEnd(first.getSpans(0, first.length(), StyleSpan.class)[0])).toString());

		// The third row opens no catalogue: after 200 ms no LoadCatalogue has been built.
		list.performItemClick(list.getChildAt(2), 2, 0);
		AppDriver.settle(200);
		assertTrue(ShadowLoadCatalogue.made.isEmpty());

		// Counts the existing "URL IS:" log entries so the wait below sees only the new download's
		// entries.
		int downloads = ShadowLog.getLogsForTag("URL IS:").size();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, ShadowLoadCatalogue.made.size());
		// The first row opens "Catalogue Pro" at page 2 from the cat1 folder on the local server.
		assertEquals(List.of(2, "Catalogue Pro", "http://127.0.0.1:8765/kta/cat1/"),
				List.of(ShadowLoadCatalogue.made.get(0)));
		AppDriver.waitFor("the catalogue's download", 10000,
				() -> ShadowLog.getLogsForTag("URL IS:").size() > downloads);
		// The first new entry names the catalogue's main_mobile.xml under its config folder.
		assertEquals("http://127.0.0.1:8765/kta/cat1/config/main_mobile.xml",
				ShadowLog.getLogsForTag("URL IS:").get(downloads).msg);
	}
}
