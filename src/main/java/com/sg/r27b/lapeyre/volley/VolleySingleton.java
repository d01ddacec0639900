package com.sg.r27b.lapeyre.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the whole app, built on the application context, and an ImageLoader
 * on it whose bitmaps are kept in a memory cache of an eighth of the heap.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;

    private final Context mAppContext;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context appContext) {
        mAppContext = appContext;
        mRequestQueue = Volley.newRequestQueue(appContext);

        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * A new Application (Robolectric starts one per test) gets a new queue; the old one is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mAppContext != appContext) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleySingleton(appContext);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
