package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The build's ground: the manifest's Application runs, and the app's resources load. */
@RunWith(AppTestRunner.class)
public class GroundTest {
	@Test
	public void applicationAndResourcesLoad() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof LapeyreApplication);
		View home = LayoutInflater.from(app).inflate(R.layout.home_layout, null);
		assertNotNull(home.findViewById(R.id.home_recycler));
		assertEquals(app.getString(R.string.main_mobile_xml_name),
				app.getString(com.obrano.R.string.main_mobile_xml_name));
	}
}
