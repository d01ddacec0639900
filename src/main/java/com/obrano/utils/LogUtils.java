/*
 * Static logging helpers that prefix each tag and forward to android.util.Log, but only while
 * BuildMode.DEBUG is true, so otherwise they write nothing. Each level has a plain and a Throwable
 * variant, and each passes the caller's tag through makeLogTag first.
 */
package com.obrano.utils;

import android.util.Log;

import com.obrano.BuildMode;

public class LogUtils {
    private static final String LOG_PREFIX = "Catalog_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Length limit that makeLogTag keeps prefixed tags within.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // The prefix is 8 characters, so names longer than 15 are cut to their first 14: a
        // 20-character name gives a 22-character tag, and a 15-character name is kept whole at 23.
        // A null name throws.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }
    
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * The tag is run through makeLogTag here, so a tag that was already made with makeLogTag gets
     * the prefix twice.
     */
    public static void LOGD(String tag, String message) {
    	if (BuildMode.DEBUG) {
    		Log.d(makeLogTag(tag), message);
    	}
    }

    public static void LOGD(String tag, String message, Throwable cause) {
    	if (BuildMode.DEBUG) {
    		Log.d(makeLogTag(tag), message, cause);
    	}
    }

    public static void LOGV(String tag, String message) {
    	if (BuildMode.DEBUG) {
    		Log.v(makeLogTag(tag), message);
    	}
    }

    public static void LOGV(String tag, String message, Throwable cause) {
    	if (BuildMode.DEBUG) {
    		Log.v(makeLogTag(tag), message, cause);
    	}
    }

    public static void LOGI(String tag, String message) {
    	if (BuildMode.DEBUG) {
    		Log.i(makeLogTag(tag), message);
    	}
    }

    public static void LOGI(String tag, String message, Throwable cause) {
    	if (BuildMode.DEBUG) {
    		Log.i(makeLogTag(tag), message, cause);
    	}
    }

    public static void LOGW(String tag, String message) {
    	if (BuildMode.DEBUG) {
    		Log.w(makeLogTag(tag), message);
    	}
    }

    public static void LOGW(String tag, String message, Throwable cause) {
    	if (BuildMode.DEBUG) {
    		Log.w(makeLogTag(tag), message, cause);
    	}
    }

    public static void LOGE(String tag, String message) {
    	if (BuildMode.DEBUG) {
    		Log.e(makeLogTag(tag), message);
    	}
    }

    public static void LOGE(String tag, String message, Throwable cause) {
    	if (BuildMode.DEBUG) {
    		Log.e(makeLogTag(tag), message, cause);
    	}
    }

    private LogUtils() {
    }
}
