package com.atinternet.tracker;

import android.util.Log;

/**
 * Plain stand-in for an AT Internet Screen, which can't be had here. sendView only logs the
 * screen's name.
 */
public class Screen {

    private final Tracker tracker;
    private final String name;

    Screen(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public void sendView() {
        Log.i("ATInternet", "tracker " + tracker.name + " sendView " + name);
    }
}
