/*
 * Volley request that turns a response body into a Feed: the base parse stores the body in the
 * request's cache entry, and this override reads it back, wraps it as a string in a new Feed along
 * with the request URL, and returns it with that same entry. With no entry or no data, or when
 * building the Feed throws, the base response is returned instead.
 */
package com.sollario.reader_sdk.component.downloads2.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;

import java.util.Map;

public class FeedRequest extends GenericRequest<Feed> {

    private final static String TAG = FeedRequest.class.getSimpleName();

    public FeedRequest(int method, String url, Map<String, String> headers, ContentOptions contentOptions, IDownloadsManager.IDownloaderListener downloaderListener, Response.ErrorListener errorListener) {
        super(method, url, headers, contentOptions, downloaderListener, errorListener);
    }

    public FeedRequest(GenericRequest<?> request, final int method) {
        super(request, method);
    }

    @Override
    protected Response<Feed> parseNetworkResponse(NetworkResponse response) {
        // Must run first, because it is what fills the cache entry read just below.
        Response<Feed> volleyResponse = super.parseNetworkResponse(response);

        try {
            Cache.Entry cache = getCacheEntry();
            if (cache != null && cache.data != null) {
                // Decoded with the platform default charset.
                String feedAsJsonString = new String(cache.data);
                Feed feed = new Feed();
                feed.setContent(feedAsJsonString);

                final String url = getUrl();

                if (url != null) {
                    feed.setUrl(url);
                }

                return Response.success(feed, cache);
            }
        } catch (Throwable t) {
            ContentException cex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cex.setInternalException(t);
            ReaderManager.reportError(cex);
        }

        return volleyResponse;
    }
}
