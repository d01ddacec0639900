package com.sg.r27b.lapeyre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Txt;
import com.sg.r27b.lapeyre.catalog.lists.CatalogList;
import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.start.Start;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the sample catalogue (stubs/data/kta/cat1) the way a user does: reaches a catalogue list
 * from FirstLoad, opens a catalogue, and touches the engine's views. Page n of the sample is a
 * solid colour, so the page a bitmap shows is read from its centre pixel.
 */
public final class CatalogDriver {
	/** The sample pages' colours (RGB), page 1 first. */
	static final int[] PAGE_COLOURS = {0xC81E1E, 0x1E9628, 0x1E3CC8, 0xDCA000, 0x8C1EA0, 0x0096A0,
			0xE66414, 0x643C14, 0x787878, 0xDC3C8C};

	private CatalogDriver() {
	}

	/** Taps the home tile of the given type and shows the screen it starts. */
	public static <T extends Activity> T tapTile(HomeActivity home, String type) {
		RecyclerView grid = home.findViewById(R.id.home_recycler);
		waitFor("home tiles", 5000, () -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().toLowerCase().contains(type)) {
				return AppDriver.launch(next);
			}
		}
		throw new AssertionError("no tile for " + type);
	}

	/** Taps the drawer row that shows the given title. */
	public static void tapDrawerRow(Start start, String title) {
		AppDriver.tapDrawer(start, title, CatalogList.class);
		settle(300);
	}

	/** Taps the first catalogue of the shown list and waits for its current page to show. */
	public static Catalog openFirstCatalogue(FragmentActivity host) {
		GridView grid = host.findViewById(R.id.catalog_gridview);
		waitFor("catalogue list", 5000, () -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor("load_during_navigation", 20000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
		waitFor("first page", 20000, () -> shownPage(0) == 1);
		return catalog();
	}

	public static Catalog catalog() {
		return (Catalog) ScopingManager.getInstance().getObjectById("catalog");
	}

	public static AbstractContainer view(String id) {
		return ScopingManager.getInstance().getObjectById(id);
	}

	public static String pageField() {
		return ((Txt) view("editText")).getEditText().getText().toString();
	}

	/** The sample page (1..10) that page index i's normal view shows, 0 for none. */
	public static int shownPage(int i) {
		Catalog catalog = catalog();
		if (catalog == null || catalog.getPages().size() <= i) {
			return 0;
		}
		Page page = catalog.getPages().get(i);
		return pageOf((ImageView) ((AbstractContainer) page.getChildAt(0)).getChildAt(0));
	}

	/** The sample page an ImageView shows, by the colour at its bitmap's centre; 0 for none. */
	public static int pageOf(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int rgb = b.getPixel(b.getWidth() / 8, b.getHeight() / 8) & 0xFFFFFF;
		for (int n = 0; n < PAGE_COLOURS.length; n++) {
			if (near(rgb, PAGE_COLOURS[n])) {
				return n + 1;
			}
		}
		return 0;
	}

	private static boolean near(int a, int b) {
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs(((a >> s) & 0xFF) - ((b >> s) & 0xFF)) > 12) {
				return false;
			}
		}
		return true;
	}

	// Touches, in the view's own coordinates, as the device would send them.

	static long downTime;

	/**
	 * Sends a touch at (x, y) of the view's place when the gesture began, through the window as
	 * the device does, so a view that moves under the finger gets its own local coordinates.
	 */
	private static void send(View v, int action, float x, float y, long time) {
		MotionEvent e = MotionEvent.obtain(downTime, time, action, x + origin[0], y + origin[1], 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	static int[] origin = new int[2];

	private static long begin(View v) {
		v.getLocationInWindow(origin);
		return downTime = SystemClock.uptimeMillis();
	}

	/**
	 * Runs the main looper until the condition holds, its clock following real time. Unlike a
	 * plain idle, it runs a bounded number of due tasks per step before the clock moves on, as the
	 * device's frames do, so the engine's animations (a Tween re-posts itself with no delay until
	 * its time is up) end.
	 */
	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + millis;
		long last = System.currentTimeMillis();
		while (true) {
			for (int i = 0; i < 200 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			long now = System.currentTimeMillis();
			if (now > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			now = System.currentTimeMillis();
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, Math.min(now - last, 50))));
			last = now;
		}
	}

	/** Lets the device run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("time", millis + 1000, () -> System.currentTimeMillis() > end);
	}

	private static void clock(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	/** A single tap at the view's centre, confirmed once the double-tap time has passed. */
	public static void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	public static void tap(View v, float x, float y) {
		begin(v);
		send(v, MotionEvent.ACTION_DOWN, x, y, downTime);
		send(v, MotionEvent.ACTION_UP, x, y, downTime + 50);
		clock(ViewConfiguration.getDoubleTapTimeout() + 100);
		settle(700);
	}

	/** Taps a skin button (the engine item of that id). */
	public static void tapButton(String id) {
		tap(view(id));
	}

	/** Types into the page-number field and presses the keyboard's done key. */
	public static void typePage(String text) {
		android.widget.EditText field = ((Txt) view("editText")).getEditText();
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		settle(1200);
	}

	/** The current page's zoom view: shown or not, the page its image shows, its scale and x. */
	public static String zoomState() {
		Page page = catalog().getCurrentPageObj();
		ImageView iv = (ImageView) ((AbstractContainer) page.getChildAt(1)).getChildAt(0);
		float[] m = new float[9];
		iv.getImageMatrix().getValues(m);
		return (page.getChildAt(1).getVisibility() == View.VISIBLE) + " " + pageOf(iv) + " "
				+ Math.round(m[0] * 100) / 100f + " " + Math.round(m[2]);
	}

	/** The current pager of thumbnails, e.g. "1: 8 9 10", each thumbnail by the page it shows. */
	public static String pagerState() {
		Catalog c = catalog();
		if (!c.getIsInDiapoMode()) {
			return "none";
		}
		android.view.ViewGroup pager = c.getPagers().get(c.getCurrentPager());
		StringBuilder b = new StringBuilder(c.getCurrentPager() + ":");
		for (View t : thumbnails(pager)) {
			b.append(' ').append(pageOf((ImageView) ((android.view.ViewGroup) t).getChildAt(0)));
		}
		return b.toString();
	}

	/** The pager's thumbnail views, in grid order. */
	public static List<View> thumbnails(android.view.ViewGroup pager) {
		List<View> list = new java.util.ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof com.obrano.catalog.objects.DiaporamaPage) {
				list.add(pager.getChildAt(i));
			}
		}
		return list;
	}

	/**
	 * Asserts that the value becomes the expected one within a few seconds (pages and thumbnails
	 * that are still downloading show when their file arrives).
	 */
	public static void expect(String expected, java.util.function.Supplier<String> actual) {
		try {
			waitFor(expected, 10000, () -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			org.junit.Assert.assertEquals(expected, actual.get());
		}
	}

	/** Presses and releases the back key. */
	public static void back(Activity a) {
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		settle(1500);
	}

	/** The message of the dialog on screen. */
	public static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		return "" + ((android.widget.TextView) d.findViewById(android.R.id.message)).getText();
	}

	/** Page index, shown page (1..10) and page-number field, e.g. "3 4 4". */
	public static String state() {
		Catalog c = catalog();
		return c.getCurrentPage() + " " + shownPage(c.getCurrentPage()) + " " + pageField();
	}

	public static void doubleTap(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		begin(v);
		send(v, MotionEvent.ACTION_DOWN, x, y, downTime);
		send(v, MotionEvent.ACTION_UP, x, y, downTime + 30);
		downTime += 100;
		send(v, MotionEvent.ACTION_DOWN, x, y, downTime);
		send(v, MotionEvent.ACTION_UP, x, y, downTime + 30);
		settle(1200);
	}

	/** A horizontal move by dx in steps; fast when fling, else slow enough to be a drag. */
	public static void swipe(View v, float dx, boolean fling) {
		move(v, dx, 0, fling);
	}

	/** A vertical move up by dy in steps over the view; fast when fling, else a slow drag. */
	public static void swipeUp(View v, float dy, boolean fling) {
		move(v, 0, -dy, fling);
	}

	/** A move by (dx, dy) in eight steps, centred on the view. */
	private static void move(View v, float dx, float dy, boolean fling) {
		float x = v.getWidth() / 2f - dx / 2, y = v.getHeight() / 2f - dy / 2;
		begin(v);
		long t = downTime;
		send(v, MotionEvent.ACTION_DOWN, x, y, t);
		long step = fling ? 10 : 120;
		for (int i = 1; i <= 8; i++) {
			t += step;
			send(v, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, t);
			if (!fling) {
				clock(step);
			}
		}
		send(v, MotionEvent.ACTION_UP, x + dx, y + dy, t + (fling ? 5 : 300));
		settle(1200);
	}

	/**
	 * Two fingers about the view's centre, their distance going from 2*from to 2*to pixels (the
	 * device starts a scale gesture only past a minimum span, 170 px here).
	 */
	public static void pinch(View v, float from, float to) {
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		begin(v);
		long t = downTime;
		send(v, MotionEvent.ACTION_DOWN, cx - from, cy, t);
		two(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from, t += 20);
		float d = from;
		for (int i = 1; i <= 8; i++) {
			d = from + (to - from) * i / 8f;
			two(v, MotionEvent.ACTION_MOVE, cx, cy, d, t += 30);
			clock(30);
		}
		two(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d, t += 20);
		send(v, MotionEvent.ACTION_UP, cx - d, cy, t + 20);
		settle(1200);
	}

	private static void two(View v, int action, float cx, float cy, float d, long time) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = origin[0] + cx - d;
		coords[0].y = origin[1] + cy;
		coords[1].x = origin[0] + cx + d;
		coords[1].y = origin[1] + cy;
		MotionEvent e = MotionEvent.obtain(downTime, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** The page's view that takes touches now: its zoom view while zoomed, else its normal view. */
	public static View pageView() {
		Page page = catalog().getCurrentPageObj();
		return page.getChildAt(catalog().getIsInZoomMode() ? 1 : 0);
	}

	static List<String> texts(Activity a) {
		return AppDriver.visibleTexts(a.getWindow().getDecorView());
	}

	// Panels and tools (summary, search, index, favourites, hotspots).

	/** The shown view whose text is exactly the given one, or null. */
	public static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown text of the activity's window, as a finger on it would. */
	public static void tapText(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no text " + text + " in " + texts(a));
		}
		tap(v);
	}

	/** Types into the search field and presses the keyboard's done key. */
	public static void typeSearch(String text) {
		android.widget.EditText field = ((Txt) view("searchField")).getEditText();
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		settle(2500);
	}

	/** A finger held on the view's centre past the long-press time, then lifted. */
	public static void longPress(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		begin(v);
		send(v, MotionEvent.ACTION_DOWN, x, y, downTime);
		settle(ViewConfiguration.getLongPressTimeout() + 400);
		send(v, MotionEvent.ACTION_UP, x, y, SystemClock.uptimeMillis());
		settle(500);
	}
}
