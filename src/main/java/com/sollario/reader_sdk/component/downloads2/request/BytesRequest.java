/*
 * Volley request whose result is the raw response body as bytes, using GenericRequest's parsing
 * and delivery unchanged.
 */
package com.sollario.reader_sdk.component.downloads2.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager;

import java.util.Map;

public class BytesRequest extends GenericRequest<byte[]> {


    public BytesRequest(int method, String url, Map<String, String> headers, ContentOptions contentOptions, IDownloadsManager.IDownloaderListener downloaderListener, Response.ErrorListener errorListener) {
        super(method, url, headers, contentOptions, downloaderListener, errorListener);

        // A cacheStrategy of "cache_only" records a retry limit of zero, which is only read back
        // through getRetryLimit; the Volley retry policy set in init is left as it is. A non-null
        // ContentOptions must carry a non-null cacheStrategy, since equals is called on it.
        if (contentOptions != null && contentOptions.cacheStrategy.equals("cache_only"))
            setRetryLimit(0);
    }

    /**
     * Copies listeners, options, headers, ETag and retry limit under a new HTTP method; the cache
     * entry and retry counter start fresh.
     */
    public BytesRequest(GenericRequest<?> request, final int method) {
        super(request, method);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
