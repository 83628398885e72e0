/*
 * Base Volley request for the downloads component: it holds the content options, headers, ETag and
 * retry bookkeeping, and turns each network response into a CachedObject whose expiry comes from
 * the options rather than from HTTP headers. Parsing runs first and stores that entry in
 * mCacheEntry; delivery then hands the entry, not the parsed result, to the retry listener, and
 * errors go to that same listener wrapped in a ContentException. Volley's own cache is switched
 * off in init. Constructors, delivery, parsing and logging report exceptions through
 * ReaderManager.reportError instead of throwing, and the copy constructors carry state over to a
 * new attempt.
 */
package com.sollario.reader_sdk.component.downloads2.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.Map;

public class GenericRequest<T> extends Request<T> {

    private static final String TAG = "PS_" + GenericRequest.class.getSimpleName();

    /**
     * Retry bookkeeping carried between attempts: the counter is copied only by the one-argument
     * copy constructor, the limit (default 1) by both copies; this class makes no decisions from
     * any of the three.
     */
    private int mRetryCounter = 0;
    private boolean mCacheChecked = false;
    private int mRetryLimit = 1;

    protected ContentOptions mContentOptions;
    /**
     * mExternalListener is the caller's listener; mRetryListener is the only one this class
     * reports to in deliverResponse and deliverError, so nothing is delivered until it is set.
     */
    protected IDownloadsManager.IDownloaderListener mExternalListener, mRetryListener;
    protected CachedObject mCacheEntry;
    private String mEtag, mDebugText;
    private Map<String, String> mHeaders;

    /**
     * Expiry windows in milliseconds, added to the current time in parseNetworkResponse: TTL is 10
     * minutes and SOFT_TTL 30 minutes; mTtl starts at TTL and can be replaced by
     * ContentOptions.ttlOverride.
     */
    public static final Long TTL = 600000L;
    public static final Long SOFT_TTL = 1800000L;
    private long mTtl = TTL;

    public GenericRequest(int method, String url, Map<String, String> headers, ContentOptions contentOptions, IDownloadsManager.IDownloaderListener downloaderListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        try {
            mContentOptions = contentOptions;
            mExternalListener = downloaderListener;
            mHeaders = headers;
            init();
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }

    /**
     * Copy for a new attempt of the same request: wraps the other request's cache entry in a new
     * CachedObject and carries the retry counter, but not the retry listener, which has to be set
     * again before anything is delivered.
     */
    public GenericRequest(GenericRequest<?> request) {
        super(request.getMethod(), request.getUrl(), request.getErrorListener());

        try {
            mCacheEntry = new CachedObject(request.getCacheEntry());
            mExternalListener = request.getDownloaderListener();
            mContentOptions = request.getContentOptions();
            mDebugText = request.getDebugText();
            mHeaders = request.mHeaders;
            mRetryCounter = request.getRetryCounter();
            mEtag = request.getEtag();
            mRetryLimit = request.getRetryLimit();
            init();
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }

    /**
     * Copy under a different HTTP method that, unlike the one-argument copy, leaves the cache
     * entry null and the retry counter at zero.
     */
    public GenericRequest(GenericRequest<?> request, int method) {
        super(method, request.getUrl(), request.getErrorListener());

        try {
            mExternalListener = request.getDownloaderListener();
            mContentOptions = request.getContentOptions();
            mDebugText = request.getDebugText();
            mHeaders = request.mHeaders;
            mEtag = request.getEtag();
            mRetryLimit = request.getRetryLimit();
            init();
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }

    /**
     * Shared setup for the constructors, so the content options must be assigned first; a null
     * mContentOptions throws after setShouldCache(false) has run, leaving Volley's default retry
     * policy and the default TTL.
     */
    private void init() {
        try {
            setShouldCache(false);
            // The options' timeout is the first attempt's timeout, with at most one retry and a
            // backoff multiplier of 1, which doubles it: a timeout of 5000 ms gives the retry
            // 10000 ms.
            setRetryPolicy(new DefaultRetryPolicy(mContentOptions.timeout, 1, 1));
            // A ttlOverride of 0 means no override, so the 10-minute default stays.
            mTtl = mContentOptions.ttlOverride != 0 ? mContentOptions.ttlOverride : mTtl;
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }

    /**
     * The error listener given to the constructor is not called here: errors reach only the retry
     * listener, wrapped in a ContentException, and are dropped when no retry listener is set.
     */
    @Override
    public void deliverError(VolleyError error) {
        if (mRetryListener != null) {
            try {

                mRetryListener.failed(getUrl(), this, new ContentException(ContentException.Reason.EXCEPTION, TAG, error));

            } catch (Throwable t) {
                ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                cex.setInternalException(t);
                ReaderManager.reportError(cex);
            }
        }
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return mCacheEntry;
    }

    public String getDebugText() {
        return mDebugText;
    }

    public void setDebugText(String debugText) {
        mDebugText = debugText;
    }

    public IDownloadsManager.IDownloaderListener getDownloaderListener() {
        return mExternalListener;
    }

    public void setDownloaderListener(IDownloadsManager.IDownloaderListener downloaderListener) {
        mExternalListener = downloaderListener;
    }

    public void clearExternalListener() {
        mExternalListener = null;
    }

    public IDownloadsManager.IDownloaderListener getRetryListener() {
        return mRetryListener;
    }

    public void setRetryListener(IDownloadsManager.IDownloaderListener mRetryListener) {
        this.mRetryListener = mRetryListener;
    }

    public void clearAllListeners() {
        mExternalListener = null;
        mRetryListener = null;
    }

    /**
     * Null headers fall back to Volley's default headers.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    public int getRetryCounter() {
        return mRetryCounter;
    }

    public void setRetryCounter(final int mRetryCounter) {
        this.mRetryCounter = mRetryCounter;
    }

    public String getEtag() {
        return mEtag;
    }

    public void setEtag(final String mEtag) {
        this.mEtag = mEtag;
    }

    public ContentOptions getContentOptions() {
        return mContentOptions;
    }

    public void setContentOptions(final ContentOptions contentOptions) {
        this.mContentOptions = contentOptions;
    }

    public boolean isCacheChecked() {
        return mCacheChecked;
    }

    public void setCacheChecked(final boolean cacheChecked) {
        this.mCacheChecked = cacheChecked;
    }

    public int getRetryLimit() {
        return mRetryLimit;
    }

    public void setRetryLimit(final int mRetryLimit) {
        this.mRetryLimit = mRetryLimit;
    }

    /**
     * The response argument is not used; the listener gets mCacheEntry from parseNetworkResponse,
     * flagged as fresh from the network rather than from cache or a zip. If parsing never set the
     * entry, the resulting null access is caught and reported.
     */
    @Override
    protected void deliverResponse(T response) {
        try {
            // The completion goes to the retry listener, which hands it on to the external one.
            if (mRetryListener != null) {
                mCacheEntry.setIsFromCache(false);
                mCacheEntry.setIsFromZip(false);
                mRetryListener.downloadComplete(getUrl(), mCacheEntry, this);
            }

        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    /**
     * The result is the raw body bytes whatever T is, so subclasses that need another type replace
     * it; as a side effect the request keeps a CachedObject in mCacheEntry for delivery.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        // Create Cache object with override ttl/soft-ttl
        Response volleyResponse = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));

        try {
            // Expiry is rewritten from the current time whatever the headers said: with
            // ttlOverride 0 and a clock of 1,000,000 ms, softTtl becomes 2,800,000 and ttl
            // 1,600,000.
            long softTtl = System.currentTimeMillis() + SOFT_TTL;
            long ttl = System.currentTimeMillis() + mTtl;

            // Volley's parseCacheHeaders returns no entry for responses marked no-cache or
            // no-store; that case builds the entry by hand from the body and headers.
            if (volleyResponse.cacheEntry != null) {
                volleyResponse.cacheEntry.softTtl = softTtl;
                volleyResponse.cacheEntry.ttl = ttl;
                mCacheEntry = new CachedObject(volleyResponse.cacheEntry);
                mCacheEntry.setUrl(getUrl());
            } else {
                mCacheEntry = new CachedObject();
                mCacheEntry.data = response.data;
                mCacheEntry.responseHeaders = response.headers;

                if (response.headers != null)
                    mCacheEntry.etag = response.headers.get("ETag");

                mCacheEntry.softTtl = softTtl;
                mCacheEntry.ttl = ttl;
                mCacheEntry.setUrl(getUrl());
            }

            // Every double quote is stripped: a quoted abc is stored as abc, and W/ followed by a
            // quoted abc as W/abc.
            if (!TextUtils.isEmpty(mCacheEntry.etag)) {
                mCacheEntry.etag = mCacheEntry.etag.replace("\"", "");
            }
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }

        return volleyResponse;
    }

    /**
     * The text is stored even when logging is off; debug() only writes it to the log when
     * PSUtils.isDebug() is true.
     */
    public void debug(String debugText) {
        try {
            this.setDebugText(debugText);
            this.debug();
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }

    public void debug() {
        try {
            if (PSUtils.isDebug()) {
                Log.d(TAG, getDebugText());
            }
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }
    }
}
