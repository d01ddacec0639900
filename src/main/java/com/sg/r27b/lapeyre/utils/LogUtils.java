package com.sg.r27b.lapeyre.utils;

import android.util.Log;

import com.sg.r27b.lapeyre.BuildMode;

/**
 * Wrapper against the standard Android logging mechanism which prefixes and truncates log tags and omits log messages
 * if BuildMode.DEBUG is false.
 */
public class LogUtils {
    /**
     * Android on older releases rejects log tags longer than 23 characters, so every tag built
     * here stays within that.
     */
    private static final String LOG_PREFIX = "Lapeyre_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    // Number of chars in the log tag prefix. Prefix length + tag length should be <= MAX_LOG_TAG_LENGTH
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    /**
	 * Make a log tag. `LOG_PREFIX' plus the given string is returned if this is short enough,
	 * otherwise, the string is truncated.
	 * @param str a string.
	 */
	public static String makeLogTag(final String str) {
		// With the 8-character prefix, names of up to 15 characters are kept whole. For example,
		// "UiUtils" gives "Lapeyre_UiUtils". A longer name keeps its first 14 characters, giving a
		// 22-character tag. A null string throws.
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}

		return LOG_PREFIX + str;
	}

	/**
	 * Make a prefixed tag from `cls.getSimpleName()'.
	 * @param cls a class object.
	 */
	public static String makeLogTag(final Class cls) {
		return makeLogTag(cls.getSimpleName());
	}

    /**
     * Every level, errors included, is dropped unless BuildMode.DEBUG is true. Callers pass the
     * bare name, because the prefixing and shortening happen here on each call.
     */
    public static void LOGD(final String tag, final String message) {
        if (BuildMode.DEBUG) {
            Log.d(makeLogTag(tag), message);
        }
    }

    public static void LOGD(final String tag, final String message, final Throwable t) {
        if (BuildMode.DEBUG) {
            Log.d(makeLogTag(tag), message, t);
        }
    }

    public static void LOGV(final String tag, final String message) {
        if (BuildMode.DEBUG) {
            Log.v(makeLogTag(tag), message);
        }
    }

    public static void LOGV(final String tag, final String message, final Throwable t) {
        if (BuildMode.DEBUG) {
            Log.v(makeLogTag(tag), message, t);
        }
    }

    public static void LOGI(final String tag, final String message) {
        if (BuildMode.DEBUG) {
            Log.i(makeLogTag(tag), message);
        }
    }

    public static void LOGI(final String tag, final String message, final Throwable t) {
        if (BuildMode.DEBUG) {
            Log.i(makeLogTag(tag), message, t);
        }
    }

    public static void LOGW(final String tag, final String message) {
        if (BuildMode.DEBUG) {
            Log.w(makeLogTag(tag), message);
        }
    }

    public static void LOGW(final String tag, final String message, final Throwable t) {
        if (BuildMode.DEBUG) {
            Log.w(makeLogTag(tag), message, t);
        }
    }

    public static void LOGE(final String tag, final String message) {
        if (BuildMode.DEBUG) {
            Log.e(makeLogTag(tag), message);
        }
    }

    public static void LOGE(final String tag, final String message, final Throwable t) {
        if (BuildMode.DEBUG) {
            Log.e(makeLogTag(tag), message, t);
        }
    }

    /**
     * Static helpers only, so the class is not instantiable.
     */
    private LogUtils() {
    }
}
