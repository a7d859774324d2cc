/*
 * Builds one Volley RequestQueue per process, with a disk cache in a "volley" folder under the
 * app's cache directory and a network layer on HttpURLConnection, plus an ImageLoader that sends
 * its image requests through that same queue and keeps up to 20 bitmaps in memory. getInstance
 * creates the instance on its first call and returns that same one afterwards.
 */
package com.template.Data.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Process-wide Volley request queue and image loader, built on the application context.
 */
public class Net {

    private static Net singleton;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Only the application context's cache directory is read, and the context itself is not kept.
     */
    private Net(Context context) {
        // Built as Volley.newRequestQueue does on current Android, without its pre-Gingerbread
        // HttpClient branch, whose classes are no longer in the platform.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        // start launches the queue's dispatcher threads; without it, added requests would never be
        // sent.
        mRequestQueue.start();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Since sizeOf is not overridden, the limit counts entries, not bytes: at most 20
            // bitmaps, least recently used dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
     * Synchronized so that two threads calling at once cannot build two queues.
     */
    public static synchronized Net getInstance(Context context) {
        if (singleton == null)
            singleton = new Net(context);
        return singleton;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
