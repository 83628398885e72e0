/*
 * Declares the SDK's download entry point: a request, or a URL with content options, goes in with
 * a listener, and results come back as a CachedObject tagged with the request URL and the request.
 * Active requests are found and cancelled by that URL. Zip downloads for an edition GUID can be
 * looked up through the big download manager, which is also exposed directly.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.content.Context;

import com.sollario.downloads.components.DownloadStub;
import com.sollario.downloads.manager.SollarioDownloadManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Downloads URLs through the cache: small ones over Volley, big ones (zips) through the big file
 * download manager.
 */
public interface IDownloadsManager {

    interface IDownloaderListener {
        void downloadComplete(String requestUrl, CachedObject result, GenericRequest<?> request);

        void failed(String requestUrl, GenericRequest<?> request, ContentException reason);
    }

    interface IDownloaderWithProgressListener extends IDownloaderListener {
        /**
         * Adds progress reports, each with a progress value and a PSDownloadState from the edition
         * manager.
         */
        void progressUpdate(String requestUrl, int progress, PSEditionManager.PSDownloadState state, GenericRequest<?> request);
    }

    void download(Context context, GenericRequest<?> request, IDownloaderListener listener);

    void download(Context context, String requestUrl, ContentOptions options, IDownloaderListener listener);

    GenericRequest<?> getActiveRequest(String requestUrl);

    void cancelDownload(String requestUrl);

    void cancelDownload(String requestUrl, boolean removeListener);

    DownloadStub queryBigDownloads(String edGuid);

    SollarioDownloadManager getBigDownloadManager();
}
