package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Plain stand-in for the Google Analytics Tracker, which can't be had here. It only logs the
 * screen name and the hits it is given.
 */
public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Log.i("GoogleAnalytics", "setScreenName " + screenName);
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "send " + params + " screen " + screenName);
    }
}
