package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Google Analytics' HitBuilders, which can't be had here. ScreenViewBuilder
 * builds the parameters of a screen-view hit for Tracker.send, which only logs them.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
