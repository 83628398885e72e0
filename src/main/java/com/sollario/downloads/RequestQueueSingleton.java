package com.sollario.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley request queue of the app. Responses are delivered on a background thread of its
 * own, so listeners may store what they receive without blocking the UI.
 */
public class RequestQueueSingleton {
    private static final int THREAD_POOL_SIZE = 4;
    private static RequestQueueSingleton sInstance;
    private RequestQueue mRequestQueue;

    public static synchronized RequestQueueSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new RequestQueueSingleton();
        }
        return sInstance;
    }

    /** Creates and starts the queue, with its disk cache in the given folder; later calls do nothing. */
    public synchronized void initaliseMeOnce(final Context context, final String cacheDirPath) {
        if (mRequestQueue == null) {
            final HandlerThread deliveryThread = new HandlerThread("RequestQueueDelivery");
            deliveryThread.start();
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(cacheDirPath, "volley")), new BasicNetwork(new HurlStack()),
                    THREAD_POOL_SIZE, new ExecutorDelivery(new Handler(deliveryThread.getLooper())));
            mRequestQueue.start();
        }
    }

    public void addToRequestQueue(final Request<?> request) {
        mRequestQueue.add(request);
    }

    /** Cancels the queued or running requests tagged with the tag or made for the URL. */
    public void cancelDownload(final String tag, final String url) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(request -> (tag != null && tag.equals(request.getTag())) || (url != null && url.equals(request.getUrl())));
        }
    }
}
