/*
 * Follows FirstLoad into SecondLoad after the update is declined. FirstLoad's intent carries a
 * delay; SecondLoad shows its picture for that long and then starts Start. The picture's bitmap is
 * recycled when the splash is destroyed. A second launch with the same intent checks that a tap on
 * the picture starts Start without waiting.
 */
package com.sg.r27b.lapeyre.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.sg.r27b.lapeyre.AppDriver;
import com.sg.r27b.lapeyre.AppTestRunner;
import com.sg.r27b.lapeyre.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** SecondLoad, as FirstLoad joins it: declining the update shows the second-load picture, then Start. */
@RunWith(AppTestRunner.class)
public class SecondLoadTest {
	@After
	public void stopServer() {
		AppDriver.stopServer();
	}

	@Test
	public void declinedUpdateShowsThePictureForItsDelayThenStart() throws Exception {
		AppDriver.startServerWithEdit("config.xml", xml -> xml.replace("<currentVersion>1<", "<currentVersion>2<"));
		FirstLoad load = Robolectric.buildActivity(FirstLoad.class).setup().get();
		AppDriver.waitFor("the update dialog", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button declines the update and lets the load go on to SecondLoad.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = AppDriver.waitForNextActivity(load, 5000);
		assertEquals(SecondLoad.class.getName(), next.getComponent().getClassName());
		// This delay of 3 is what the later check of at least 3000 ms measures.
		assertEquals(3, next.getIntExtra("delay", 0));

		// Uptime is read before setup, so the measured time covers the whole wait.
		long shown = SystemClock.uptimeMillis();
		ActivityController<SecondLoad> shownController = Robolectric.buildActivity(SecondLoad.class, next).setup();
		SecondLoad second = shownController.get();
		Bitmap picture = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.secondload)).getDrawable()).getBitmap();
		assertEquals(160, picture.getWidth());
		// Waits up to 10 s for the delay to run out and Start to be launched.
		Intent start = AppDriver.waitForNextActivity(second, 10000);
		assertEquals(Start.class.getName(), start.getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
		// The picture is freed when the finished splash is destroyed.
		shownController.pause().stop().destroy();
		assertTrue(picture.isRecycled());

		// The same intent again. A tap on the picture must start Start at once, so the next
		// started activity is already there with no wait.
		SecondLoad tapped = AppDriver.launch(next);
		tapped.findViewById(R.id.secondload).performClick();
		assertEquals(Start.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
	}
}
