package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.start.FirstLoad;
import com.sg.r27b.lapeyre.start.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Does the host's part for the tests and the start command: runs the content server stand-in,
 * lets the main looper and the background work run, and starts the activities that the app asks
 * for, as the device would.
 */
public final class AppDriver {
	public static final int PORT = 8765;
	private static ContentServer server;

	private AppDriver() {
	}

	public static synchronized void startServer() throws IOException {
		if (server == null) {
			server = ContentServer.start(PORT, new File("stubs/data"));
		}
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Runs the main looper, its clock following the real one, until the condition holds, or fails
	 * after the given time.
	 */
	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper and the background work (downloads, images) run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("time", millis + 1000, () -> System.currentTimeMillis() > end);
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent waitForNextActivity(Activity activity, long millis) {
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + activity.getClass().getSimpleName(), millis,
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts and shows the activity that the intent names, as the device would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown TextViews (buttons and fields too), in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file (needs native graphics). */
	public static void screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
				Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Serves a temporary copy of stubs/data whose file at that path the edit rewrites. */
	public static synchronized void startServerWithEdit(String path, java.util.function.UnaryOperator<String> edit)
			throws IOException {
		File dir = java.nio.file.Files.createTempDirectory("data").toFile();
		org.apache.commons.io.FileUtils.copyDirectory(new File("stubs/data"), dir);
		File config = new File(dir, path);
		String xml = new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8");
		java.nio.file.Files.write(config.toPath(), edit.apply(xml).getBytes("UTF-8"));
		org.apache.commons.io.FileUtils.forceDeleteOnExit(dir);
		server = ContentServer.start(PORT, dir);
	}

	/** FirstLoad fills the config from the server; then the home grid it starts shows. */
	public static HomeActivity openHomeAfterLoad() {
		return launch(waitForNextActivity(Robolectric.buildActivity(FirstLoad.class).setup().get(), 30000));
	}

	/** FirstLoad fills the config from the server; then Start opens, as the app starts it. */
	public static Start openStartAfterLoad() {
		waitForNextActivity(Robolectric.buildActivity(FirstLoad.class).setup().get(), 30000);
		return launch(new Intent(RuntimeEnvironment.getApplication(), Start.class));
	}

	/** Taps Start's drawer row of that title and waits for the fragment it shows, under that title. */
	public static Fragment tapDrawer(Start start, String title, Class<? extends Fragment> shown) {
		ListView menu = start.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.tv_titlemenu)).getText().toString())) {
				menu.performItemClick(row, i, 0);
				Fragment[] content = new Fragment[1];
				waitFor(shown.getSimpleName(), 5000, () -> shown.isInstance(content[0] =
						start.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
				assertEquals(title, start.getSupportActionBar().getTitle());
				return content[0];
			}
		}
		throw new AssertionError("no drawer row " + title);
	}
}
