/*
 * Application object that, on creation, passes this module's DEBUG flag to the library's build
 * mode. Outside debug builds it also creates a named AT Internet tracker from a fixed
 * configuration map. A Google Analytics tracker is built from the global_tracker XML on first
 * request and then shared through a static field.
 */
package com.sg.r27b.lapeyre;

import android.annotation.SuppressLint;

import com.atinternet.tracker.ATInternet;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class LapeyreApplication extends ATInternet {
    public static com.atinternet.tracker.Tracker mXitiTracker;
    public static Tracker mGATracker;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate() {
        super.onCreate();

        // Build mode
        com.obrano.BuildMode.setDEBUG(BuildMode.DEBUG);

        if (!BuildMode.DEBUG) {
            mXitiTracker = getTracker("lapeyreTracker", new HashMap<String, Object>() {{
                put("log", "logi151");
                put("logSSL", "logs4");
                put("site", 513549);
            }});
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * trackers.
     */
    synchronized public Tracker getGADefaultTracker() {
        if (mGATracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mGATracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mGATracker;
    }
}
