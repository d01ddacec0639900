package com.atinternet.tracker;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;

/**
 * Plain stand-in for the AT Internet tracker library, which can't be had here. It is an
 * Application that hands out a Tracker which only logs the screens it is given.
 */
public class ATInternet extends Application {

    public Tracker getTracker(String name, HashMap<String, Object> configuration) {
        Log.i("ATInternet", "getTracker " + name + " " + configuration);
        return new Tracker(name);
    }
}
