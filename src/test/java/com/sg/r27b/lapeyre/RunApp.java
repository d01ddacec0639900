package com.sg.r27b.lapeyre;

import android.app.Activity;
import android.content.Intent;

import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.start.FirstLoad;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the content server and the app's launcher activity on
 * Robolectric's device, follows each screen that the app starts, prints its texts, saves a
 * screenshot of it in target/screens, and ends on the home grid. It is not a test.
 */
public class RunApp {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(AppTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Device {
		@Test
		public void run() throws Exception {
			AppDriver.startServer();
			try {
				Activity screen = Robolectric.buildActivity(FirstLoad.class).setup().get();
				for (int n = 1; ; n++) {
					AppDriver.settle(1500);
					String name = screen.getClass().getSimpleName();
					System.out.println("== " + name + ": " + AppDriver.visibleTexts(
							screen.getWindow().getDecorView()));
					AppDriver.screenshot(screen, new File(String.format("target/screens/%02d-%s.png", n, name)));
					if (screen instanceof HomeActivity) {
						break;
					}
					Intent next = AppDriver.waitForNextActivity(screen, 30000);
					screen = AppDriver.launch(next);
				}
			} finally {
				AppDriver.stopServer();
			}
		}
	}
}
