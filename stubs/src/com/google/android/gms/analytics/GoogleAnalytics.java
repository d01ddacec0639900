package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for Google Analytics (play-services-analytics), which can't be had here. It hands
 * out Trackers that only log what they are given.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        Log.i("GoogleAnalytics", "newTracker " + configResId);
        return new Tracker();
    }
}
