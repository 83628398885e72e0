/*
 * Runs each download request through a cache check, a network fetch and then a retry, a cache
 * fallback or a final failure, and gives the outcome to the request's listener. Only one request
 * per URL goes to the network at a time. The first becomes the active request, and later ones for
 * that URL wait as duplicates that get the same result or a failure when it ends. Small files go
 * through the shared Volley queue and return into onGetRequestCompleted or onHeadRequestCompleted;
 * big files are queued on a stack and handed one at a time to SollarioDownloadManager. Both queues
 * are set up on a background handler thread, and requests made before that finishes are restarted
 * afterwards. Failures funnel into onRequestFailed, while onCacheError deletes a broken cache
 * entry and resends, or ends the request.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadConsts;
import com.sollario.downloads.components.DownloadStub;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.downloads.manager.SollarioDownloadManager;
import com.sollario.downloads.objects.QueueStub;
import com.sollario.downloads.objects.ZipDownloadStub;
import com.sollario.httputils.DownloaderException;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IPathManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.downloads2.request.BytesRequest;
import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ZipStubWithRequest;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

/**
 * DownloadsManager class for all file download operations
 */
public class PSDownloadsManager extends BaseManager implements IDownloadsManager {

    /**
     * Used as the source tag on every ContentException raised here.
     */
    private static final String TAG = "PS_" + PSDownloadsManager.class.getSimpleName();
    /**
     * Header name for the API key, added by the URL-based download overload whenever
     * ContentOptions.apiKey is non-empty.
     */
    private static final String HEADER_APIKEY = "x-api-key";

    //Big file download vars
    private SollarioDownloadManager mBigDownloadManager;
    /**
     * Static, so every instance shares one queue, and each constructor run replaces it with a new
     * empty stack. Entries go in at index 0 and pop takes the last element, which makes it first
     * in, first out: adding A and then B gives [B, A], and the next pop returns A.
     */
    private static Stack<ZipStubWithRequest> mBigDownloadQueue;

    /**
     * Maps each URL to the single request allowed to fetch it. A put replaces any earlier entry
     * for the same URL, and entries are removed when a request succeeds, fails or is cancelled.
     */
    private HashMap<String, GenericRequest> mActiveRequests; //Key is the url
    /**
     * Requests that asked for a URL while another request for it was active. Each list is removed
     * whole when the active request finishes or is cancelled, and every request in it then gets
     * that result or a failure.
     */
    private HashMap<String, List<GenericRequest>> mAllDuplicateRequests; //Key is the url

    //Managers
    private ICacheManager mCacheManager;
    private IPathManager mPathManager;
    /**
     * Used here only to recognise the init endpoint, whose cached body may be empty.
     */
    private IEndpointManager mEndpointManager;

    /**
     * Background thread whose looper runs the two init tasks in the order they are posted. Its
     * handler is also given to the big download manager.
     */
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;

    /**
     * True while a big download is in progress, and checkZipQueue starts the next one only when it
     * is false. The completion and failure callbacks set it back to false, and so does a failure
     * to start a download.
     */
    private boolean mIsDownloadingZip;
    /**
     * Requests are added to this queue only after its init task has completed and isInitDone
     * passes.
     */
    private RequestQueueSingleton mRequestQueue;
    /**
     * Set by the second init task. Together with the queue flag it gates every network request
     * through isInitDone.
     */
    private boolean mBigDownloadManagerInitDone;
    private boolean mRequestQueueInitDone;

    /**
     * Posts the setup of the Volley queue and of the big download manager to the handler thread,
     * so the constructor returns before either is ready. Exceptions on the calling thread are
     * reported, not thrown, and can leave fields null.
     */
    public PSDownloadsManager(final ReaderManager reader) {
        super(reader);
        // The thread name joins the reader class name and the application package name.
        mHandlerThread = new HandlerThread(ReaderManager.class.getSimpleName() + mApplication.getPackageName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        try {
            mEndpointManager = reader.getEndpointManager();
            mCacheManager = reader.getCacheManager();
            mPathManager = reader.getPathManager();
            mRequestQueue = RequestQueueSingleton.getInstance();
            // Both init tasks run in turn on the one handler thread. The doEarlyDownloads call in
            // this first task therefore finds the big download manager unset and does nothing, and
            // the call in the second task restarts the waiting requests.
            mHandler.post(() -> {

                //Queues Init
                try {
                    // getCanonicalPath can throw an IOException. The catch below reports it, and
                    // the queue flag then stays false.
                    mRequestQueue.initaliseMeOnce(mApplication, mApplication.getCacheDir().getCanonicalPath());
                    mRequestQueueInitDone = true;

                    //attempt any early downloads
                    doEarlyDownloads();
                } catch (Throwable t) {
                    //Serious error, report
                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            });

            // These maps are created after the first task is posted but before the second, so the
            // doEarlyDownloads call that can restart requests sees them.
            mActiveRequests = new HashMap<>();
            mAllDuplicateRequests = new HashMap<>();

            //Big File Download Init
            mBigDownloadQueue = new Stack<>();
            // The flag is set only if the download manager's constructor returns without throwing.
            // If it throws, isInitDone stays false and no request is sent.
            mHandler.post(() -> {
                try {
                    mBigDownloadManager = new SollarioDownloadManager(mApplication, mHandler);
                    mBigDownloadManagerInitDone = true;

                    //attempt any early downloads
                    doEarlyDownloads();
                } catch (Throwable t) {
                    //Serious error, report
                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            });

            // SHOW_IN_DOWNLOADS_UI is a static field, so this setting affects every user of
            // DownloadConsts in the process, not just this instance.
            if (PSUtils.isDebug()) {
                DownloadConsts.SHOW_IN_DOWNLOADS_UI = true;
            } else {
                DownloadConsts.SHOW_IN_DOWNLOADS_UI = false;
            }
        } catch (Throwable t) {
            //Serious error, report
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Until both are true, attemptDownload keeps requests registered as active without sending
     * them.
     */
    private boolean isInitDone() {
        return mRequestQueue != null && mRequestQueueInitDone && mBigDownloadManager != null && mBigDownloadManagerInitDone;
    }

    /**
     * Restarts each request that was registered as active before init finished. Each one is
     * cancelled without clearing its listeners, which also fails any duplicates for its URL with
     * CANCELLED. It then goes back through download, so it can check the cache before using the
     * network.
     */
    private void doEarlyDownloads() {
        try {
            if (isInitDone()) {
                if (mActiveRequests != null && mActiveRequests.size() > 0) {
                    //Iterate over a copy, the active requests get modified while restarting them
                    for (String url : new ArrayList<>(mActiveRequests.keySet())) {
                        // Read before cancelDownload removes the entry, so the same request object
                        // can be sent again.
                        GenericRequest thisRequest = getActiveRequest(url);
                        try {
                            //Reset dup and attempt download
                            cancelDownload(url, false);
                            // With its active entry gone, the request takes the normal path again.
                            // If that path goes to the cache first, the request is not registered
                            // as active unless a network attempt follows.
                            download(mApplication, thisRequest, thisRequest.getDownloaderListener());
                        } catch (Throwable t) {
                            // A restart that throws fails only this request; the loop carries on
                            // with the next URL.
                            onCacheError(thisRequest, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), thisRequest.getDownloaderListener());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * A second put for a URL replaces the earlier request, which is why attemptDownload checks
     * getActiveRequest before calling this.
     */
    public synchronized void addActiveRequest(String requestUrl, GenericRequest request) {
        try {
            if (mActiveRequests != null) {
                mActiveRequests.put(requestUrl, request);
            }
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
        }
    }

    /**
     * The list for a URL is created on its first duplicate. Requests stay in arrival order, which
     * is also the order in which they are notified.
     */
    public synchronized void addDuplicateRequest(final String requestUrl, final GenericRequest request) {
        try {
            if (mAllDuplicateRequests != null) {
                List<GenericRequest> dupList = mAllDuplicateRequests.get(requestUrl);
                if (dupList != null) {
                    //Add to existing dup request list
                    dupList.add(request);
                } else {
                    //No dup list yet, create new one
                    dupList = new ArrayList<>();
                    dupList.add(request);
                    mAllDuplicateRequests.put(requestUrl, dupList);
                }
            }
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
        }
    }

    /**
     * Returns null for an empty or null URL, before the map exists, or when no request is active
     * for the URL.
     */
    @Override
    public synchronized GenericRequest<?> getActiveRequest(String requestUrl) {
        try {
            if (mActiveRequests != null && !TextUtils.isEmpty(requestUrl)) {
                return mActiveRequests.get(requestUrl);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }

        return null;
    }

    /**
     * Returns the stored list itself, or null when no duplicate has been added for the URL.
     */
    public List<GenericRequest> getDuplicateRequests(String requestUrl) {
        try {
            if (mAllDuplicateRequests != null) {
                return mAllDuplicateRequests.get(requestUrl);
            } else {
                return null;
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            return null;
        }
    }

    /**
     * Passes the active request's outcome to every waiting duplicate. A non-null result goes to
     * downloadComplete, and a null result becomes a FAILED_DUPLICATE_REQUESTS failure. Duplicates
     * without a listener are skipped.
     */
    public synchronized void finishDuplicateRequests(final CachedObject result, final String requestUrl) {
        try {
            if (!TextUtils.isEmpty(requestUrl)) {
                List<GenericRequest> duplicateObjects = getDuplicateRequests(requestUrl);
                if (duplicateObjects != null) {
                    // The list is removed before any listener runs. A request a listener makes for
                    // this URL therefore goes into a new list and is not caught up in this loop.
                    mAllDuplicateRequests.remove(requestUrl);
                    for (GenericRequest dupRequest : duplicateObjects) {

                        // Return the result to this request
                        IDownloaderListener targetListener = dupRequest.getDownloaderListener();
                        if (targetListener != null) {
                            try {
                                dupRequest.debug("duplicate request completed: " + dupRequest.getUrl());

                                if (result != null) {
                                    targetListener.downloadComplete(requestUrl, result, dupRequest);
                                } else {
                                    targetListener.failed(requestUrl, dupRequest, new ContentException(ContentException.Reason.FAILED_DUPLICATE_REQUESTS, TAG));
                                }
                            } catch (Throwable t) {
                                // A listener that throws is sent to onCacheError for that
                                // duplicate alone, and the loop goes on with the rest.
                                onCacheError(dupRequest, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), targetListener);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Cancels each waiting duplicate and tells its listener with a CANCELLED failure. The finally
     * block clears its listeners whether or not cancel or the callback threw.
     */
    public synchronized void cancelDuplicateRequests(final String requestUrl) {
        try {
            if (!TextUtils.isEmpty(requestUrl)) {
                List<GenericRequest> cancelledRequests = getDuplicateRequests(requestUrl);
                if (cancelledRequests != null) {
                    mAllDuplicateRequests.remove(requestUrl);
                    for (GenericRequest dupRequest : cancelledRequests) {

                        try {
                            dupRequest.cancel();
                            // Return the result to this request
                            IDownloaderListener targetListener = dupRequest.getDownloaderListener();
                            if (targetListener != null) {
                                dupRequest.debug("duplicate request cancelled: " + dupRequest.getUrl());
                                targetListener.failed(requestUrl, dupRequest, new ContentException(ContentException.Reason.CANCELLED, TAG));
                            }
                        } catch (Throwable t) {
                            onCacheError(dupRequest, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), dupRequest.getDownloaderListener());
                        } finally {
                            dupRequest.clearAllListeners();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * removeListener decides whether the removed request's listeners are cleared. doEarlyDownloads
     * passes false because it sends the same request again and still needs them.
     */
    public synchronized void removeActiveRequest(String requestUrl, boolean removeListener) {
        try {
            if (mActiveRequests != null) {
                GenericRequest<?> activeRequest = mActiveRequests.remove(requestUrl);
                if (activeRequest != null) {
                    if (removeListener) {
                        activeRequest.clearAllListeners();
                    }
                }
            }
        } catch (Throwable ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * This form always clears the request's listeners. Use the two-argument form when the same
     * request object will be sent again.
     */
    public void removeActiveRequest(final String requestUrl) {
        try {
            removeActiveRequest(requestUrl, true);
        } catch (Throwable ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * Same as the two-argument form with listener clearing turned on.
     */
    @Override
    public void cancelDownload(final String requestUrl) {
        try {
            cancelDownload(requestUrl, true);
        } catch (Throwable ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * Cancels the URL in the small-file queue and, once it exists, in the big download manager. It
     * then drops the active entry and fails every duplicate with CANCELLED. An empty or null URL
     * does nothing.
     */
    @Override
    public void cancelDownload(final String requestUrl, boolean removeListener) {
        try {
            if(!TextUtils.isEmpty(requestUrl)) {
                //Check file download request queue
                mRequestQueue.cancelDownload(requestUrl, requestUrl);

                //check big file download queue
                if (mBigDownloadManager != null) {
                    mBigDownloadManager.cancelDownload(requestUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
                }

                //Remove this from active requests and duplicate requests
                removeActiveRequest(requestUrl, removeListener);
                cancelDuplicateRequests(requestUrl);
            }
        } catch (Throwable ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * Looks for a big download of the given edition that the download manager is still holding.
     * Each waiting stub in PENDING status is matched by id against the full query of existing
     * downloads. The first matching record that is running, paused or successful is returned;
     * otherwise the result is null.
     */
    @Override
    public DownloadStub queryBigDownloads(final String edGuid) {
        DownloadStub activeDownloadStub = null;
        try {
            // Before init finishes mBigDownloadManager is null, so the call ends in the catch, the
            // exception is reported and null is returned.
            HashMap<Long, DownloadStub> results = mBigDownloadManager.queryExistingDownloads();
            if (results != null && results.size() > 0) {
                //Check if we have this in the active queue
                ArrayList<DownloadStub> bigFileQueue = mBigDownloadManager.queryForWaitingDownloads("downloadmanager");
                if (bigFileQueue != null && bigFileQueue.size() > 0) {
                    final String defMessage = ReaderManager.PACKAGE_NAME + " " + mApplication.getString(R.string.downloadManager_downloadingEdition);

                    for (DownloadStub stub : bigFileQueue) {
                        // The waiting list only says the stub is pending; the status that decides
                        // the match comes from the full record with the same id.
                        if (stub.status == DownloadManager.STATUS_PENDING) {
                            DownloadStub resultStub = results.get(stub.id);
                            if (resultStub != null) {
                                if (resultStub.status == DownloadManager.STATUS_RUNNING || resultStub.status == DownloadManager.STATUS_PAUSED ||
                                        resultStub.status == DownloadManager.STATUS_SUCCESSFUL) {
                                    String[] splitUrl = resultStub.uri.split("/");

                                    // The edition id is the last path segment of the record's URI
                                    // with "_and.zip" removed, compared without case. A URI ending
                                    // in /Ab12_and.zip gives Ab12, which matches "ab12".
                                    String zipGuid = splitUrl[splitUrl.length - 1].replace("_and.zip", "");
                                    if (zipGuid.equalsIgnoreCase(edGuid)) {
                                        activeDownloadStub = resultStub;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }

        return activeDownloadStub;
    }

    /**
     * This is the main method you'll use to perform a download operation
     *
     * @param context  The context
     * @param request  The request to download (GET or HEAD)
     * @param listener The listener that'll be called on complete, error or progress update
     */
    @Override
    public void download(Context context, GenericRequest<?> request, final IDownloaderListener listener) {
        // Either checks the cache first or goes straight to a network attempt; listener is used
        // only when the request has none of its own.
        try {
            String requestUrl = request.getUrl();
            if (PSUtils.isValidUrl(requestUrl)) {
                ContentOptions options = request.getContentOptions();
                // The cache comes first for a GET whose cache has not been checked and whose
                // strategy is neither network_only nor prefer_network, and always for cache_only.
                // For example, a HEAD, or a GET already marked cache-checked, goes straight to
                // attemptDownload. A cache_only request goes to the cache even if it was checked
                // before.
                if ((!request.isCacheChecked() && request.getMethod() == Request.Method.GET &&
                        !options.cacheStrategy.equals("network_only") &&
                        !options.cacheStrategy.equals("prefer_network")) ||
                        options.cacheStrategy.equals("cache_only")) {
                    getCachedObject(request, null, listener);
                } else {
                    attemptDownload(request, listener);
                }
            } else {
                // An invalid URL fails at once with INVALID_URL and is never registered as active.
                listener.failed(requestUrl, request, new ContentException(ContentException.Reason.INVALID_URL, TAG));
            }
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
        }
    }

    /**
     * Creates a request from the url and options and downloads it
     */
    @Override
    public void download(final Context context, final String requestUrl, final ContentOptions options, final IDownloaderListener listener) {
        // Builds a BytesRequest from the URL and options and then runs it through the
        // request-based overload. With null options the request is a GET with a new default
        // ContentOptions and no headers.
        try {
            //Create generic request with provided options
            int requestMethod = (options != null) ? options.httpRequestMethod : Request.Method.GET;

            //If the cache strategy is network only or prefer, we'll override the request method (HEAD wouldn't make sense, we're not even checking cache first!)
            if (options != null && (options.cacheStrategy.equals("network_only") || options.cacheStrategy.equals("prefer_network"))) {
                requestMethod = Request.Method.GET;
            }

            //Check if we've got an API key to send as a header
            Map<String, String> requestHeaders = null;
            if (options != null && !TextUtils.isEmpty(options.apiKey)) {
                //We've got a key, send header
                requestHeaders = new HashMap<>();
                requestHeaders.put(HEADER_APIKEY, options.apiKey);
            }

            // With null options a new default ContentOptions is passed in their place.
            final GenericRequest<?> request = new BytesRequest(requestMethod, requestUrl, requestHeaders, (options != null) ? options : new ContentOptions(), listener, null);

            //Error listener that fails the request if we can't complete it for any reason
            Response.ErrorListener errorListener = error -> {
                if (listener != null) {
                    listener.failed(requestUrl, request, new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, error));
                }
            };


            // Failures in the inner download are reported against the request just built. The
            // outer catch has no request and passes null.
            try {
                //Perform actual download request now
                download(context, request, listener);
            } catch (Throwable t) {
                onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
            }
        } catch (Throwable t) {
            // With a null request, onCacheError takes its INVALID_REQUEST path and calls the
            // listener's failed with a null URL and a null request.
            onCacheError(null, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
        }
    }

    /**
     * The first request for a URL becomes the active one. Any further request for that URL only
     * becomes a duplicate and waits for the active one to finish; the active request itself,
     * retried, starts again.
     */
    public synchronized void attemptDownload(GenericRequest<?> request, IDownloaderListener listener) {
        // Routing happens under this object's lock, so two threads cannot both register as active
        // for the same URL.
        try {
            if (request != null) {
                String requestUrl = request.getUrl();
                // The identity check lets the request that is already active be sent again, as a
                // retry does; any other request for that URL becomes a duplicate.
                if (getActiveRequest(requestUrl) == null || getActiveRequest(requestUrl) == request) {
                    if (request.getDownloaderListener() == null) {
                        //If no listener exists, set it now
                        request.setDownloaderListener(listener);
                    }

                    //Request is new, add as active
                    addActiveRequest(requestUrl, request);

                    //Check if DownloadManager has initiated yet before executing download operations
                    if (isInitDone()) {
                        // This label is used only in the debug line.
                        String requestMethod = "GET";
                        if (request.getMethod() == Request.Method.HEAD) {
                            requestMethod = "HEAD";
                        }

                        //Network check before we try and make request
                        request.debug(requestMethod + " request, attempt: #" + (request.getRetryCounter() + 1) + ", for: " + requestUrl);
                        // When offline, the request fails with CONNECTION_ERROR, and
                        // onRequestFailed turns that into a cache lookup if the cache has not been
                        // checked yet. Requests marked isGonnaBeBig go to the queued download
                        // manager, and all others go to the Volley queue.
                        if (NetworkUtils.isConnected(mApplication)) {
                            //Start request
                            if (request.getContentOptions().isGonnaBeBig) {
                                //Use file download manager for big files only
                                doBigDownload(request, listener);
                            } else {
                                //Default request
                                doSmallDownload(request, listener);
                            }
                        } else {
                            onRequestFailed(request, new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG), listener);
                        }
                    } else {
                        // The request stays registered as active without being sent, and the
                        // second init task's doEarlyDownloads restarts it. Any request for the
                        // same URL made meanwhile becomes its duplicate.
                        request.debug("Request for " + requestUrl + " has been delayed until DownloadsManager has finished init");
                    }
                } else {
                    //This request is already active, add it as a duplicate request
                    addDuplicateRequest(requestUrl, request);
                }
            } else {
                onRequestFailed(null, new ContentException(ContentException.Reason.UNKNOWN, TAG), listener);
            }
        } catch (Throwable t) {
            // An exception while registering or sending is treated as a failed request, so it can
            // still be retried or answered from the cache.
            onRequestFailed(request, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
        }
    }

    /**
     * Sets a retry listener on the request that clears the active entry and resolves duplicates
     * around the caller's listener. It then queues the request as a zip stub and tries to start
     * the queue.
     */
    public void doBigDownload(GenericRequest<?> request, final IDownloaderListener listener) {
        try {
            final String requestUrl = request.getUrl();
            //Setup listener on content request to call into this listener set, with all the same stuff
            request.setRetryListener(new IDownloaderWithProgressListener() {
                // Progress is passed on only when the request's own listener accepts progress
                // updates.
                @Override
                public void progressUpdate(String requestUrl, int progress, PSEditionManager.PSDownloadState state, GenericRequest<?> request) {
                    try {
                        IDownloaderListener listener = request.getDownloaderListener();
                        if (listener != null && listener instanceof IDownloaderWithProgressListener) {
                            ((IDownloaderWithProgressListener) listener).progressUpdate(requestUrl, progress, state, request);
                        }
                    } catch (Throwable t) {
                        onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
                    }
                }

                // The active entry and the duplicates are resolved under the URL stored in the
                // result, not under the callback's URL argument.
                @Override
                public void downloadComplete(String requestUrl, CachedObject data, GenericRequest<?> request) {
                    try {
                        IDownloaderListener listener = request.getDownloaderListener();
                        // Removing the active entry before notifying means a request the listener
                        // makes for this URL becomes active and does not wait as a duplicate of
                        // this one.
                        removeActiveRequest(data.getUrl());

                        if (listener != null) {
                            //Allow normal response callback to continue
                            listener.downloadComplete(requestUrl, data, request);
                        }
                        finishDuplicateRequests(data, data.getUrl());
                    } catch (Throwable t) {
                        onCacheError(request, data, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
                    }
                }

                // On failure the active entry is cleared and the listener told, and every
                // duplicate gets FAILED_DUPLICATE_REQUESTS.
                @Override
                public void failed(String requestUrl, GenericRequest<?> request, ContentException reason) {
                    try {
                        IDownloaderListener listener = request.getDownloaderListener();
                        removeActiveRequest(requestUrl);

                        if (listener != null) {
                            //Allow normal response callback to continue
                            listener.failed(requestUrl, request, reason);
                        }
                        finishDuplicateRequests(null, requestUrl);
                    } catch (Throwable t) {
                        onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
                    }
                }
            });

            request.getDownloaderListener();
            //Create stub to hold zip and content request
            QueueStub stub = new QueueStub();
            // The QueueStub only carries the request into the zip stub below.
            stub.mEditionStub = request;

            ContentOptions options = request.getContentOptions();
            String originalPath = null;
            if (options != null && !TextUtils.isEmpty(options.requestedPath)) {
                originalPath = options.requestedPath;
            }
            // The file goes under the request's requestedPath when one is set, or else under the
            // path manager's temp directory for zips.
            final String basePath = (originalPath == null) ? mPathManager.getTempDirFor("zip") : originalPath;
            // The hashed name is appended with no separator in between, so basePath must already
            // end with one. A base of /cache/zip/ and a hash h1 give /cache/zip/h1.
            final String finalPath = basePath + mCacheManager.getHashedName(request.getUrl());
            final File targetDir = new File(basePath);
            //Create download dir if it's needed
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            final ZipStubWithRequest thisStub = new ZipStubWithRequest();
            thisStub.mEditionStub = stub.mEditionStub;
            thisStub.mFileName = finalPath;
            thisStub.mZipUrl = requestUrl;
            // A download id of 0 and a progress of -1 mark a stub that has not been started.
            thisStub.mDownloadId = 0;
            thisStub.mProgress = -1;
            thisStub.setRequest(request);
            // Inserting at the bottom of the stack means pop serves the oldest waiting download
            // first.
            mBigDownloadQueue.add(0, thisStub);
            request.debug("Added to download queue: " + request.getUrl());
            //initial check to start download if there is a spare slot
            checkZipQueue();
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
        }
    }

    /**
     * Starts the next big download when one is waiting and none is running. It is called after
     * each enqueue and from the big download's completion and failure handling, so downloads run
     * one at a time.
     */
    public void checkZipQueue() {
        try {
            // Locking on the shared stack makes the flag check, the flag set and the pop a single
            // step for callers of this method, so two of them cannot start two downloads.
            synchronized (mBigDownloadQueue) {
                if (mBigDownloadQueue.size() > 0) {
                    if (!mIsDownloadingZip) {
                        // Set before the pop and the start, so a call that arrives while this
                        // download is starting leaves the queue alone.
                        mIsDownloadingZip = true;
                        ZipStubWithRequest queueStub = mBigDownloadQueue.pop();

                        if (PSUtils.isDebug()) {
                            Log.d(TAG, "Starting download for: " + queueStub.mEditionStub);
                        }
                        //Start download
                        doQueuedDownload(queueStub);
                    }
                }
            }
        } catch (Throwable ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * Starts one big download and maps the download manager's callbacks back onto the request.
     * Completion stores the file in the cache and notifies the listener and the duplicates,
     * failure goes through onRequestFailed, and progress is passed on. The completion and failure
     * callbacks clear mIsDownloadingZip so the queue can move on.
     */
    public void doQueuedDownload(ZipStubWithRequest thisStub) {
        try {
            Listeners.ManagedDownloadListener progressListener = new Listeners.ManagedDownloadListener() {

                @Override
                public void downloadComplete(final long downloadId, final String fileName, final ZipDownloadStub stub) {
                    // Cleared first, so the checkZipQueue call in the cache callbacks can start
                    // the next download whichever way caching ends.
                    mIsDownloadingZip = false;
                    //Download complete, use this to figure out which request we're dealing with.
                    try {
                        if (stub instanceof ZipStubWithRequest) {
                            final GenericRequest<?> request = ((ZipStubWithRequest) stub).getRequest();
                            if (request != null) {
                                final String requestUrl = request.getUrl();
                                request.debug("Big download complete: " + stub.mZipUrl);

                                IDownloaderListener listener = getBigFileDownloadProgressListener(stub);

                                try {
                                    if (listener != null) {
                                        // Splits the saved path into a directory and a name. The
                                        // FilenameUtils prefix plus the path give the directory
                                        // with a trailing separator, and getBaseName drops any
                                        // extension, so /data/zip/h1.zip gives /data/zip/ and h1.
                                        final CachedObject cachedEntry = new CachedObject();
                                        cachedEntry.setDirPath(FilenameUtils.getPrefix(stub.mFileName) + FilenameUtils.getPath(stub.mFileName));
                                        cachedEntry.setFilename(FilenameUtils.getBaseName(stub.mFileName));
                                        cachedEntry.setUrl(stub.mZipUrl);
                                        cachedEntry.setDownloadId(downloadId);

                                        // Stored under the request URL. The duplicates are
                                        // resolved and the queue moved on only inside the cache
                                        // callbacks.
                                        mCacheManager.addToCache(cachedEntry, requestUrl, new ICacheManager.CacheDaoListener() {

                                            @Override
                                            public void success(CachedObject newCacheEntry) {
                                                try {
                                                    ContentOptions options = newCacheEntry.getContentOptions();
                                                    if (options == null) {
                                                        options = new ContentOptions();
                                                    }
                                                    // requestedPath is set to the file name from the
                                                    // download manager's callback, so the entry given to
                                                    // the listener carries that name.
                                                    options.requestedPath = fileName;
                                                    newCacheEntry.setContentOptions(options);

                                                    listener.downloadComplete(requestUrl, newCacheEntry, request);
                                                    finishDuplicateRequests(newCacheEntry, requestUrl);
                                                    checkZipQueue();
                                                } catch (Throwable ex) {
                                                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
                                                }
                                            }

                                            @Override
                                            public void failure(String key, ContentException exception) {
                                                try {
                                                    // A failed cache write fails the request with
                                                    // CACHE_ERROR and gives every duplicate
                                                    // FAILED_DUPLICATE_REQUESTS, without a retry.
                                                    listener.failed(requestUrl, request, new ContentException(ContentException.Reason.CACHE_ERROR, TAG));
                                                    finishDuplicateRequests(null, requestUrl);
                                                    checkZipQueue();
                                                } catch (Throwable ex) {
                                                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
                                                }
                                            }
                                        });
                                    }
                                } catch (Throwable t) {
                                    onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
                                } finally {
                                    // Runs as soon as addToCache returns or throws, and clears the
                                    // request's listeners. The cache callbacks use the listener
                                    // captured above, not the request's.
                                    removeActiveRequest(requestUrl);
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
                    }
                }

                @Override
                public void downloadFailed(ZipDownloadStub stub, DownloaderException exception) {
                    mIsDownloadingZip = false;
                    GenericRequest<?> request = null;
                    try {
                        if (stub instanceof ZipStubWithRequest) {
                            request = ((ZipStubWithRequest) stub).getRequest();
                            request.debug("Big download failed: " + stub.mZipUrl);

                            IDownloaderListener listener = getBigFileDownloadProgressListener(stub);
                            // The three timeout kinds become TIMEOUT; every other download error
                            // is reported as CONNECTION_ERROR.
                            ContentException.Reason failReason = ContentException.Reason.CONNECTION_ERROR;
                            if (exception.error() == DownloaderException.ERROR.REQUEST_TIMEOUT
                                    || exception.error() == DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW
                                    || exception.error() == DownloaderException.ERROR.REQUEST_TOO_SLOW) {
                                failReason = ContentException.Reason.TIMEOUT;
                            }

                            // A retry from here goes through attemptDownload, which puts a big
                            // request back on this queue. A CONNECTION_ERROR can instead lead to a
                            // cache lookup.
                            onRequestFailed(request, new ContentException(failReason, TAG, exception.innerException()), listener);
                        }
                    } catch (Throwable t) {
                        //Serious error, use stub to try and return request instead
                        if (stub instanceof ZipStubWithRequest) {
                            request = ((ZipStubWithRequest) stub).getRequest();
                        }
                        onCacheError(request, (CachedObject) request.getCacheEntry(), new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
                    }

                    try {
                        // The queue moves on after every failure, whether or not the failure
                        // handling above threw.
                        checkZipQueue();
                    } catch (Throwable t) {
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        ex.setInternalException(t);
                        ReaderManager.reportError(ex);
                    }
                }

                // Progress is passed on as DOWNLOADING with the zip URL, and only to listeners
                // that accept progress.
                @Override
                public void progressUpdate(int progress, ZipDownloadStub stub) {
                    try {
                        if (stub instanceof ZipStubWithRequest) {
                            GenericRequest<?> request = ((ZipStubWithRequest) stub).getRequest();
                            if (request != null) {
                                IDownloaderListener listener = request.getDownloaderListener();
                                if (listener != null && listener instanceof IDownloaderWithProgressListener) {
                                    ((IDownloaderWithProgressListener) listener).progressUpdate(stub.mZipUrl, progress, PSEditionManager.PSDownloadState.DOWNLOADING, request);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        GenericRequest<?> request = null;
                        IDownloaderListener listener = null;
                        try {
                            if (stub instanceof ZipStubWithRequest) {
                                request = ((ZipStubWithRequest) stub).getRequest();
                                listener = request.getDownloaderListener();
                            }

                            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
                        } catch (Throwable tt) {
                            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            ex.setInternalException(tt);
                            ReaderManager.reportError(ex);
                        }
                    }
                }
            };

            // A missing title or description is written into the request's own options, so a retry
            // of the same request reuses them.
            ContentOptions options = thisStub.getRequest().getContentOptions();
            if (options.downloadTitle == null) {
                options.downloadTitle = ReaderManager.PACKAGE_NAME + " " + mApplication.getString(R.string.downloadManager_downloadingEdition);
            }
            if (options.downloadDescription == null) {
                options.downloadDescription = "";
            }

            final IDownloaderListener listener = thisStub.getRequest().getDownloaderListener();
            // Listeners that accept progress get 0 before the transfer starts.
            if (listener instanceof IDownloaderWithProgressListener) {
                ((IDownloaderWithProgressListener) listener).progressUpdate(thisStub.mZipUrl, 0, PSEditionManager.PSDownloadState.DOWNLOADING, thisStub.getRequest());
            }

            mBigDownloadManager.download(thisStub.mZipUrl, options.downloadDescription, options.downloadTitle, thisStub.mCookies, progressListener, thisStub, false);

        } catch (Throwable t) {
            try {
                // Cleared because no download callback will run for a download that never started,
                // and a flag left true would keep checkZipQueue from starting anything.
                mIsDownloadingZip = false;
                GenericRequest<?> request = null;
                IDownloaderListener listener = null;
                if (thisStub instanceof ZipStubWithRequest) {
                    request = thisStub.getRequest();
                    listener = request.getDownloaderListener();
                }
                onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), listener);
            } catch (Throwable tt) {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(tt);
                ReaderManager.reportError(ex);
            }
        }
    }

    /**
     * Downloads the file for the GenericRequest item passed in, triggering the callbackListener methods when completed/failed
     *
     * @param request          The request to download (GET or HEAD)
     * @param callbackListener Callback for all the responses
     **/
    public void doSmallDownload(GenericRequest<?> request, final IDownloaderListener callbackListener) {
        try {
            // The retry listener splits outcomes by method. HEAD results go to the etag update and
            // cache check, GET results go to the cache write, and failures go to onRequestFailed
            // with the caller's listener.
            IDownloaderListener downloaderListener = new IDownloaderListener() {
                @Override
                public void downloadComplete(final String requestUrl, final CachedObject result, final GenericRequest<?> request) {
                    try {
                        if (request.getMethod() == Request.Method.HEAD) {
                            onHeadRequestCompleted(request, result, callbackListener);
                        } else {
                            onGetRequestCompleted(request, result, callbackListener);
                        }
                    } catch (Throwable t) {
                        onCacheError(request, result, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
                    }
                }

                @Override
                public void failed(final String requestUrl, final GenericRequest<?> request, ContentException reason) {
                    try {
                        onRequestFailed(request, reason, callbackListener);
                    } catch (Throwable t) {
                        onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
                    }
                }
            };

            request.setRetryListener(downloaderListener);
            mRequestQueue.addToRequestQueue(request);
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
        }
    }

    /**
     * HEAD request has completed, update the request etag and check cache
     **/
    private void onHeadRequestCompleted(GenericRequest<?> request, CachedObject result, final IDownloaderListener callbackListener) {
        try {
            // The cache lookup below uses the listener without a downloader exception. A miss
            // therefore reaches onRequestFailed as MISSING_CACHE, which rebuilds the HEAD as a GET
            // while retries remain. With no result, onCacheError ends the request and its
            // duplicates with INVALID_REQUEST.
            if (result != null) {
                //Update the request etag
                if (request != null) {
                    request.setEtag(result.etag);
                    request.debug("HEAD request complete for: " + result.getUrl());
                    //Check cache and return what we found (if anything) - even if it's NULL!
                    mCacheManager.getCached(request, getCacheListener(request, callbackListener));
                } else {
                    //No request, return exception since we cannot retry..
                    onRequestFailed(null, new ContentException(ContentException.Reason.CANT_RECOVER, TAG), callbackListener);
                }
            } else {
                //No result available
                onCacheError(request, null, new ContentException(ContentException.Reason.CANT_RECOVER, TAG), callbackListener);
            }
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
        }
    }

    /**
     * GET request has completed successfully, now create/update our cache object
     **/
    private void onGetRequestCompleted(GenericRequest<?> request, CachedObject result, final IDownloaderListener callbackListener) {
        try {
            ICacheManager.CacheDaoListener cacheListener = new ICacheManager.CacheDaoListener() {
                @Override
                public void success(CachedObject newCacheEntry) {
                    try {
                        String requestUrl = request.getUrl();
                        // Removed, with its listeners cleared, before the callback runs, so a
                        // listener that asks for this URL again becomes the new active request.
                        removeActiveRequest(requestUrl);

                        if (newCacheEntry != null) {
                            callbackListener.downloadComplete(requestUrl, newCacheEntry, request);
                        } else {
                            // A null entry with a non-null result makes onCacheError delete the
                            // cached file for that URL and send the request again.
                            onCacheError(request, result, new ContentException(ContentException.Reason.CACHE_ERROR, TAG), callbackListener);
                        }
                        //Resolve any duplicate requests
                        finishDuplicateRequests(newCacheEntry, requestUrl);
                    } catch (Throwable t) {
                        onCacheError(request, result, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
                    }
                }

                @Override
                public void failure(String requestUrl, ContentException exception) {
                    try {
                        // A failed cache write counts as a failed download: it is retried while
                        // retries remain and is otherwise handled like any final failure.
                        onRequestFailed(request, new ContentException(ContentException.Reason.CACHE_ERROR, TAG), callbackListener);
                    } catch (Throwable t) {
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        ex.setInternalException(t);
                        ReaderManager.reportError(ex);
                    }
                }
            };

            // The request's options are attached to the result so they are stored with the cache
            // entry.
            result.setContentOptions(request.getContentOptions());
            request.debug("GET request complete for: " + result.getUrl());
            //Update cache with this result
            mCacheManager.addToCache(result, request.getUrl(), cacheListener);
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), request.getDownloaderListener());
        }
    }

    /**
     * Download Failed, attempt retry (if applicable), or update any cached versions of this entry to return
     **/
    private void onRequestFailed(final GenericRequest<?> request, final ContentException reason, final IDownloaderListener callbackListener) {
        // Picks one of three outcomes: a retry, a cache fallback or a final failure. A retry needs
        // retries left, a strategy other than cache_only, and must not be a connection error after
        // the cache was checked. With a limit of 2, a default GET that misses the cache goes from
        // count 0 to 1 and is sent as a network GET. Its first server error raises the count to 2
        // and retries. The second finds 2 not below 2 and, with the cache already checked, fails
        // for good.
        try {
            int requestRetryCount = request.getRetryCounter();
            boolean useCacheOnly = request.getContentOptions().cacheStrategy.equals("cache_only");

            // A connection error after the cache was checked has nothing left to try, so it fails.
            if (requestRetryCount < request.getRetryLimit() && !useCacheOnly && !(reason.getReason() == ContentException.Reason.CONNECTION_ERROR && request.isCacheChecked())) {
                //Retry count not maxed, attempt retry (if not connection error)
                request.setRetryCounter((request.getRetryCounter() + 1));

                // Connection errors are not resent; they go to the cache, although the retry count
                // still goes up by one.
                if (reason.getReason() != ContentException.Reason.CONNECTION_ERROR) {
                    //Attempt retry, but check the type of error first
                    //This catches errors caused by having a HEAD request when we have no cache available
                    GenericRequest<?> newRequest;
                    // A HEAD that found no cache entry is rebuilt from the old request as a GET.
                    // Every other error resends the same request object.
                    if (request.getMethod() == Request.Method.HEAD && reason.getReason() == ContentException.Reason.MISSING_CACHE) {
                        //Recreate request as GET and try again
                        newRequest = new BytesRequest(request, Request.Method.GET);
                    } else {
                        newRequest = request;
                    }

                    //Remove this request from the active requests (if it is the active one) and try again
                    if (getActiveRequest(request.getUrl()) == request) {
                        // Removing clears this request's listeners; the request is then routed
                        // again with callbackListener.
                        removeActiveRequest(request.getUrl());
                    }
                    attemptDownload(newRequest, callbackListener);
                } else {
                    //Connection error, go to cache
                    if (!request.isCacheChecked()) {
                        //Try cached version
                        getCachedObject(request, reason, callbackListener);
                    }
                }
            } else {
                //Retry limit reached, or we're just checking cache
                if ((request.isCacheChecked() || request.getContentOptions().cacheStrategy.equals("network_only")) == false) {
                    // Out of retries and the cache not yet checked: the cache is tried once, with
                    // this failure reason, so a miss reports this reason and ends the request.
                    getCachedObject(request, reason, callbackListener);
                } else {
                    String requestMethod = (request.getMethod() == Request.Method.HEAD) ? "HEAD" : "GET";
                    String extraInfo = "";
                    if (request.isCacheChecked()) {
                        extraInfo = " - not cached";
                    } else if (request.getContentOptions().cacheStrategy.equals("network_only")) {
                        extraInfo = " - network only request";
                    }

                    request.debug(requestMethod + " request: failed after " + request.getRetryCounter() + " attempts" + extraInfo + ", url: " + request.getUrl());

                    boolean checkFailureReason = true;
                    Throwable innerException = reason.getInternalException();
                    // MISSING_CACHE is changed in place to CONNECTION_ERROR when the device is
                    // offline, so the listener sees the network as the cause.
                    if (reason.getReason() == ContentException.Reason.MISSING_CACHE) {
                        //Couldn't find a cache entry in our local DB, check for connection to send correct error
                        if (!NetworkUtils.isConnected(mApplication)) {
                            reason.setReason(ContentException.Reason.CONNECTION_ERROR);
                        }
                    } else if (innerException != null) {
                        //Throwable class, use to check against various errors (HEAD request support)
                        if (request.getMethod() == Request.Method.HEAD && innerException instanceof AuthFailureError) {
                            //Auth failure on a HEAD request, we still want to use the cache (if possible)
                            //Let's attempt a GET request instead
                            removeActiveRequest(request.getUrl());
                            attemptDownload(new BytesRequest(request, Request.Method.GET), callbackListener);
                            // The GET becomes the URL's active request and keeps the duplicates
                            // waiting for it. This HEAD's listener is not called here.
                            checkFailureReason = false;
                        } else if (request.getMethod() == Request.Method.HEAD && innerException instanceof NoConnectionError && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            //Pre Lollipop, no connection error on a HEAD request, attempt a GET request instead so we can keep the cache (if possible)
                            removeActiveRequest(request.getUrl());
                            attemptDownload(new BytesRequest(request, Request.Method.GET), callbackListener);
                            checkFailureReason = false;
                        } else if (innerException instanceof TimeoutError) {
                            //Regular timeout error on all requests, report to client as connection error
                            if (reason.getReason() == ContentException.Reason.EXCEPTION) {
                                // A Volley TimeoutError reported as a generic EXCEPTION becomes
                                // CONNECTION_ERROR. Other reasons keep their value.
                                reason.setReason(ContentException.Reason.CONNECTION_ERROR);
                            }
                        }
                    }

                    if (checkFailureReason) {
                        //Send back failed/callback
                        removeActiveRequest(request.getUrl());
                        callbackListener.failed(request.getUrl(), request, reason);

                        //Resolve any duplicate requests
                        finishDuplicateRequests(null, request.getUrl());
                    }
                }
            }
        } catch (Throwable t) {
            // If handling the failure throws, the request fails with EXCEPTION and its duplicates
            // are resolved, with no further retry.
            removeActiveRequest(request.getUrl());
            callbackListener.failed(request.getUrl(), request, new ContentException(ContentException.Reason.EXCEPTION, TAG, t));

            //Resolve any duplicate requests
            finishDuplicateRequests(null, request.getUrl());
        }
    }

    /**
     * Cache has been found, return it
     **/
    private void onCacheFound(final GenericRequest<?> request, final CachedObject result, final IDownloaderListener callbackListener) {
        // Serves a cache entry from memory or from disk. A missing or unreadable entry goes to
        // onCacheError, which deletes the entry and sends the request again.
        try {
            if (result != null) {
                result.setIsFromCache(true);
                final String requestUrl = request.getUrl();

                // Data already in memory is returned as it is; otherwise the bytes are read from
                // the entry's directory on disk.
                if (result.data != null) {
                    request.debug("cache found: " + result.getUrl());
                    // A request answered from the cache may never have been registered as active,
                    // as on the cache-first path from download. The entry is therefore removed
                    // only when it belongs to this request.
                    if (getActiveRequest(requestUrl) == request) {
                        removeActiveRequest(requestUrl);
                    }
                    callbackListener.downloadComplete(requestUrl, result, request);
                    finishDuplicateRequests(result, requestUrl);
                } else if (!TextUtils.isEmpty(result.getDirPath())) {
                    //Cache entry exists, and has a path on disk - read it and return
                    result.data = mCacheManager.getCachedBytesFromDisk(result);
                    // An empty file counts as a hit only for the init endpoint's URL. Any other
                    // empty file, or one that cannot be read, goes to onCacheError.
                    if (result.data != null && (result.data.length > 0 || result.getUrl().equalsIgnoreCase(mEndpointManager.getInitEndpoint().toString()))) {
                        request.debug("cache found: " + result.getUrl());
                        String displayPath = null;
                        boolean forceMove = false;

                        //Check for any override path
                        ContentOptions requestOpt = request.getContentOptions();
                        if (requestOpt != null) {
                            displayPath = requestOpt.requestedPath;
                            forceMove = requestOpt.forceMove;
                        }

                        //Any new display path?
                        String cacheFileDir = result.getDirPath();
                        // The entry is moved only when a different requestedPath is given and
                        // forceMove is set. The move is given no listener, and the result is
                        // returned without waiting for it.
                        if (!TextUtils.isEmpty(displayPath) && !cacheFileDir.equals(displayPath) && forceMove) {
                            //this is a different path to the original, move it
                            request.debug("moving: " + result.getUrl() + " to: " + displayPath);
                            mCacheManager.updateCache(result, displayPath, null);
                        }

                        if (getActiveRequest(requestUrl) == request) {
                            removeActiveRequest(requestUrl);
                        }
                        callbackListener.downloadComplete(requestUrl, result, request);
                        //Resolve any duplicate requests
                        finishDuplicateRequests(result, requestUrl);

                    } else {
                        //No data, cannot return
                        onCacheError(request, result, new ContentException(ContentException.Reason.CACHE_ERROR, TAG), callbackListener);
                    }
                } else {
                    // An entry with neither data nor a directory is treated as broken and goes
                    // through the same delete and resend.
                    onCacheError(request, result, new ContentException(ContentException.Reason.CACHE_ERROR, TAG), callbackListener);
                }
            } else {
                // With no entry there is nothing to delete, so onCacheError fails the request and
                // its duplicates with INVALID_REQUEST.
                onCacheError(request, null, new ContentException(ContentException.Reason.CACHE_ERROR, TAG), callbackListener);
            }
        } catch (Throwable t) {
            onCacheError(request, result, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
        }
    }

    /**
     * Cache has expired, re-download this item
     **/
    private void onCacheExpired(final GenericRequest<?> request, final CachedObject result, final IDownloaderListener callbackListener) {
        // Another request's running download of this URL is left alone; this request then waits
        // on it as a duplicate.
        try {
            //Re-download this item (adjusted for expiring cache)
            // Marking the cache as checked makes the next attempt go to the network, and stops a
            // later failure from reading the same expired entry again.
            request.setCacheChecked(true);
            attemptDownload(request, callbackListener);
        } catch (Throwable t) {
            onCacheError(request, result, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
            removeActiveRequest(request.getUrl());
        }
    }

    /**
     * Cache is missing, fail the request with the given exception or MISSING_CACHE
     **/
    private void onCacheMissed(final GenericRequest<?> request, final ContentException exception, final IDownloaderListener callbackListener) {
        // Fails the request through the normal failure path after a cache miss.
        try {
            request.debug("cache missed: " + request.getUrl());
            // Passing the caller's exception keeps the original cause. After an offline
            // CONNECTION_ERROR, a miss is reported as CONNECTION_ERROR instead of MISSING_CACHE,
            // and because the cache is now checked, onRequestFailed ends the request.
            onRequestFailed(request, (exception == null) ? new ContentException(ContentException.Reason.MISSING_CACHE, TAG) : exception, callbackListener);
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
        }
    }

    /**
     * Cache Error, error caught with DB or file read/write operations
     **/
    private void onCacheError(final GenericRequest<?> request, final CachedObject result, final ContentException reason, final IDownloaderListener callbackListener) {
        // Covers three cases. With a request and a cache entry, the entry's file is deleted and
        // the request sent again, whether or not the delete works. With a request and no entry,
        // the request and its duplicates are ended and the listener gets INVALID_REQUEST. With no
        // request, cleanup uses the entry's URL and the error is reported.
        String requestUrl = null;
        ContentException ex;
        String logMessage = "cache error";
        try {
            if (request != null) {
                requestUrl = request.getUrl();
                if (result != null) {
                    // The cached entry's URL replaces the request's, so the delete and the log use
                    // the URL stored with the entry.
                    requestUrl = result.getUrl();
                    logMessage = "cache error: " + requestUrl;
                    //We've got a cached object that has issues, delete it and try again!
                    ICacheManager.CacheDaoListener cacheListener = new ICacheManager.CacheDaoListener() {
                        @Override
                        public void success(CachedObject newCacheEntry) {
                            try {
                                //Cached file removed, retry the request
                                attemptDownload(request, callbackListener);
                            } catch (Throwable t) {
                                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
                                onCacheError(null, result, ex, callbackListener);
                            }
                        }

                        @Override
                        public void failure(String requestUrl, ContentException exception) {
                            try {
                                //Retry the request anyway
                                attemptDownload(request, callbackListener);
                            } catch (Throwable t) {
                                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
                                onCacheError(null, result, ex, callbackListener);
                            }
                        }
                    };

                    // Both callbacks resend through attemptDownload, which goes straight to the
                    // network with no new cache check.
                    mCacheManager.deleteCachedFile(requestUrl, cacheListener);
                } else {
                    logMessage = "cache error: " + requestUrl;
                    // The request's active entry and duplicates are ended here under its URL. The
                    // recursive call takes the final-failure path and reports INVALID_REQUEST.
                    removeActiveRequest(requestUrl);
                    finishDuplicateRequests(null, requestUrl);
                    onCacheError(null, result, new ContentException(ContentException.Reason.CACHE_ERROR, TAG), callbackListener);
                }
            } else {
                // The URL for cleanup comes only from the cached entry, so with no entry the
                // active map and duplicate lists are looked up under null (the branch above has
                // already ended a dropped request's own).
                ex = new ContentException(ContentException.Reason.INVALID_REQUEST, TAG);
                requestUrl = (result != null) ? result.getUrl() : null;
                removeActiveRequest(requestUrl);
                //Resolve any duplicate requests
                finishDuplicateRequests(result, requestUrl);

                if (callbackListener != null) {
                    // In this branch the listener gets a null request.
                    callbackListener.failed(requestUrl, null, ex);
                }
                if (request != null) {
                    request.debug("cache error");
                }
                //Report error
                ReaderManager.reportError(ex);
            }
        } catch (Throwable t) {
            // If cleanup throws, the listener still gets an EXCEPTION failure with whatever URL
            // was found so far, and the error is reported.
            ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            removeActiveRequest(requestUrl);
            //Resolve any duplicate requests
            finishDuplicateRequests(result, requestUrl);

            if (callbackListener != null) {
                callbackListener.failed(requestUrl, request, ex);
            }
            if (request != null) {
                request.debug(logMessage);
            }
            //Report error
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Turns the cache manager's answer into the next step and marks the request cache-checked
     * either way. A found entry goes to onCacheExpired only when the device is online, the entry
     * is expired and it is not from a zip. Otherwise it is returned, so an expired entry is still
     * served offline. A miss goes to onCacheMissed with downloaderException, and the cache
     * manager's own exception is ignored.
     */
    private ICacheManager.CacheDaoListener getCacheListener(final GenericRequest<?> request, final ContentException downloaderException, final IDownloaderListener callbackListener) {
        try {
            return new ICacheManager.CacheDaoListener() {
                @Override
                public void success(CachedObject newCacheEntry) {
                    try {
                        request.setCacheChecked(true);
                        if (NetworkUtils.isConnected(mApplication) && newCacheEntry.isExpired() && !newCacheEntry.isFromZip()) {
                            //Cache has expired, attempt new download/head check etc
                            onCacheExpired(request, newCacheEntry, callbackListener);
                        } else {
                            //No network, or cache is valid, return it
                            onCacheFound(request, newCacheEntry, callbackListener);
                        }
                    } catch (Throwable t) {
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
                        onCacheError(request, newCacheEntry, ex, callbackListener);
                    }
                }

                @Override
                public void failure(String requestUrl, ContentException exception) {
                    try {
                        request.setCacheChecked(true);
                        //Cache not found
                        onCacheMissed(request, downloaderException, callbackListener);
                    } catch (Throwable t) {
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
                        onCacheError(request, null, ex, callbackListener);
                    }
                }
            };

        } catch (Throwable t) {
            //Send critical error here, we can't return a callback object!
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
            return null;
        }
    }

    /**
     * With no downloader exception, a miss is reported as MISSING_CACHE.
     */
    private ICacheManager.CacheDaoListener getCacheListener(final GenericRequest<?> request, final IDownloaderListener callbackListener) {
        return getCacheListener(request, null, callbackListener);
    }

    /**
     * Checks cache for the request according to request options
     */
    protected void getCachedObject(final GenericRequest<?> request, final ContentException exception, final IDownloaderListener callbackListener) {
        // Runs the cache check through a listener that decides what follows a hit or a miss.
        try {
            ICacheManager.CacheDaoListener cacheCheckListener = getCacheListener(request, exception, callbackListener);

            // network_only never reads the cache. The failure callback is called directly, which
            // marks the request cache-checked and sends it to onRequestFailed.
            if (!request.getContentOptions().cacheStrategy.equals("network_only")) {
                //Check the cache for this request
                mCacheManager.getCached(request, cacheCheckListener);
            } else {
                //This is a network only request. The cache check listener will return a not found
                cacheCheckListener.failure(request.getUrl(), exception);
            }
        } catch (Throwable t) {
            onCacheError(request, null, new ContentException(ContentException.Reason.EXCEPTION, TAG, t), callbackListener);
        }
    }

    /**
     * Returns the request's listener, with or without progress updates. With none, the big
     * download completion skips caching and notifying.
     */
    private IDownloaderListener getBigFileDownloadProgressListener(ZipDownloadStub stub) {
        try {
            if (stub instanceof ZipStubWithRequest) {
                GenericRequest<?> request = ((ZipStubWithRequest) stub).getRequest();
                return request.getDownloaderListener();
            }
        } catch (Throwable ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }

        return null;
    }

    @Override
    public SollarioDownloadManager getBigDownloadManager() {
        // Null until the second init task has run, and it stays null if that task failed.
        return mBigDownloadManager;
    }
}
