package com.sollario.reader_sdk.component.content;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.android.volley.Request;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager.IDownloaderListener;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager.CacheDaoListener;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.listener.BaseListener;
import com.sollario.reader_sdk.component.livedata.DistinctLiveData;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SearchResults;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.object.db.ContentDatabase;
import com.sollario.reader_sdk.component.object.db.dao.BaseReaderPageDao;
import com.sollario.reader_sdk.component.object.db.dao.PageCollectionDao;
import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao;
import com.sollario.reader_sdk.component.parser.IParserListener;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser;
import com.sollario.reader_sdk.component.parser.config.ConfigParser;
import com.sollario.reader_sdk.component.parser.content.PopupContentParser;
import com.sollario.reader_sdk.component.parser.content.PopupParser;
import com.sollario.reader_sdk.component.parser.content.ReaderEditionParser;
import com.sollario.reader_sdk.component.parser.content.ReaderPublicationParser;
import com.sollario.reader_sdk.component.parser.content.SearchResultsParser;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.Listeners;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PSContentManager extends BaseManager implements IContentManager {
    private static final String ASSETS_PATH = "file:///android_asset/";
    public static String sCurrentPubGuid;
    static final String TAG = "PS_" + PSContentManager.class.getSimpleName();
    protected int total = 0;
    IDownloadsManager mDownloadsManager;
    ICacheManager mCacheManager;
    IParserManager mParserManager;
    HashMap<String, Integer> mEditionHashes;
    ReaderEditionDao mReaderEditionDao;
    private ReaderPageDao mReaderPageDao;
    private PopupPageDao mPopupDao;
    private IPathManager mPathManager;
    private IEndpointManager mEndpointManager;
    private IContentManager mContentManager;
    private IConfigManager mConfigManager;
    private IComparisonManager mComparisonManager;
    private HashMap<String, HashMap<IDownloadsManager.IDownloaderListener, IContentManager.IContentListener>> mContentListeners;

    public PSContentManager(final ReaderManager readerManager) {
        super(readerManager);
        // A failure here is only reported. The manager stays built, with some DAOs or managers
        // possibly left null.
        try {
            ContentDatabase db = ContentDatabase.create(mApplication);
            mReaderPageDao = db.getReaderPageDao();
            mPopupDao = db.getPopupDao();
            mReaderEditionDao = db.getReaderEditionDao();
            mDownloadsManager = mReaderManager.getDownloadsManager();
            mEndpointManager = mReaderManager.getEndpointManager();
            mParserManager = mReaderManager.getParserManager();
            mPathManager = mReaderManager.getPathManager();
            mCacheManager = mReaderManager.getCacheManager();
            mConfigManager = mReaderManager.getConfigManager();
            mComparisonManager = new PSComparisonManager(this);
            mEditionHashes = new HashMap<String, Integer>();
            mContentListeners = new HashMap<>();
        } catch (Throwable e) {
            // The error carries this class's tag and the original cause for reporting.
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }

    /* CONTENT RELATED FUNCTIONS*/

    private BaseReaderPageDao getPageDao(final String pageType) {
        // Any type other than exactly "popup", including null, uses the reader page table.
        if ("popup".equals(pageType)) {
            return mPopupDao;
        } else {
            return mReaderPageDao;
        }
    }

    private PageCollectionDao getCollectionDao(final String pageType) {
        if ("popup".equals(pageType)) {
            return mReaderEditionDao;
        } else {
            return mReaderEditionDao;
        }
    }

    @Override
    public void cancel(final String url) {
        // The download is cancelled first, then every pending listener for that URL is dropped, so
        // none of them is called afterwards.
        mDownloadsManager.cancelDownload(url);
        removeContentListener(url, null);
    }

    @Override
    public void deletePage(BaseReaderPage page, IContentManager.IContentListener<BaseReaderPage> contentListener) {
        // Ensure db interaction happens off the main thread
        PSThreadManager.getInstance().submit(() -> {
            try {
                BaseReaderPageDao dao = getPageDao(page.getPageType());
                dao.delete(page);
                // The database row is deleted before the cached file. A cache failure still leaves
                // the page removed from the database.
                mCacheManager.deleteCachedFile(page.getKey(), new CacheDaoListener() {
                    @Override
                    public void success(CachedObject cachedObject) {
                        if (contentListener != null) {
                            contentListener.deliverContent(page);
                        }
                    }

                    @Override
                    public void failure(String key, ContentException cEx) {
                        if (contentListener != null) {
                            contentListener.failed(cEx);
                        }
                    }
                });
            } catch (Throwable e) {
                onError(page, e, contentListener);
            }
        }, "deletePage" + page.getName());
    }

    @Override
    public void deleteEdition(final PageCollection edition, final IContentManager.IContentListener<PageCollection> contentListener) {
        // Ensure db interaction happens off the main thread
        PSThreadManager.getInstance().submit(() -> {
            try {
                // The cast means only ReaderEdition instances can be deleted here. Any other
                // PageCollection throws and is reported to the listener.
                mReaderEditionDao.delete((ReaderEdition) edition);
                BaseReaderPageDao dao = getPageDao("normal");
                // Normal pages of the edition are removed before its content directory, so no page
                // row is left pointing at deleted files.
                dao.deletePages(edition.getEditionGuid(), null, null, 0);
                if (edition instanceof ReaderEdition) {
                    dao = getPageDao("popup");
                    dao.deletePages(edition.getEditionGuid(), null, null, 0);
                }
                // The listener is told of success only after the cached directory is deleted. A
                // failure there fails the whole request, even though the database rows are already
                // gone.
                mCacheManager.deleteCachedDir(edition.getContentDir(), new CacheDaoListener() {
                    @Override
                    public void success(CachedObject cachedObject) {
                        if (contentListener != null) {
                            contentListener.deliverContent(edition);
                        }
                    }

                    @Override
                    public void failure(String key, ContentException cEx) {
                        if (contentListener != null) {
                            contentListener.failed(cEx);
                        }
                    }
                });
            } catch (Throwable e) {
                onError(edition, e, contentListener);
            }
        }, "deleteEdition" + edition.getName());
    }

    public void deleteEditions(final List<PageCollection> editions, final IContentManager.IContentListListener<List<PageCollection>> listener) {
        try {
            final List<Boolean> deleted = new ArrayList<>();
            if (editions != null) {
                final int editionCount = editions.size();
                if (editionCount > 0) {
                    for (PageCollection pageCollection : editions) {
                        deleteEdition(pageCollection, new IContentManager.IContentListener<PageCollection>() {
                            @Override
                            public void deliverContent(final PageCollection content) {
                                try {
                                    deleted.add(true);
                                    // The aggregate listener fires once, after every single delete
                                    // has reported back, whether it succeeded or failed. It always
                                    // receives the full input list, even if some deletes failed.
                                    if (listener != null && deleted.size() == editionCount) {
                                        listener.deliverContent(editions);
                                    }
                                } catch (Throwable e) {
                                    onError(content, e, listener);
                                }
                            }

                            @Override
                            public void failed(final ContentException ex) {
                                try {
                                    deleted.add(false);
                                    if (listener != null && deleted.size() == editionCount) {
                                        listener.deliverContent(editions);
                                    }
                                } catch (Throwable e) {
                                    onError(null, e, listener);
                                }
                            }
                        });
                    }
                } else {
                    // An empty list completes at once, because 0 equals the count. A null list
                    // never calls the listener.
                    if (listener != null && deleted.size() == editionCount) {
                        listener.deliverContent(editions);
                    }
                }
            }
        } catch (Throwable e) {
            onError(null, e, listener);
        }
    }

    public void deleteEditionsByGuid(final List<String> editionGuids, final IContentManager.IContentListListener<List<PageCollection>> listener) {
        try {
            final List<Boolean> deleted = new ArrayList<>();
            getEditionListFromDb(editionGuids, false, new IContentManager.IContentListListener<List<PageCollection>>() {
                @Override
                public void deliverContent(final List<PageCollection> collectionsList) {
                    try {
                        deleteEditions(collectionsList, listener);
                    } catch (Throwable e) {
                        onError(null, e, listener);
                    }
                }

                @Override
                public void failed(final ContentException ex) {
                    try {
                        if (listener != null) {
                            listener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, listener);
                    }
                }
            });
        } catch (Throwable e) {
            onError(null, e, listener);
        }
    }

    @Override
    public void deleteCachedEditions(final IContentManager.IContentListListener<List<PageCollection>> listener) {
        try {
            getEditionListFromDb(false, new IContentManager.IContentListListener<List<PageCollection>>() {
                @Override
                public void failed(final ContentException ex) {
                    try {
                        if (listener != null) {
                            listener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, listener);
                    }
                }

                @Override
                public void deliverContent(final List<PageCollection> content) {
                    try {
                        deleteEditions(content, listener);
                    } catch (Throwable e) {
                        onError(null, e, listener);
                    }
                }
            });
        } catch (Throwable e) {
            onError(null, e, listener);
        }
    }

    @Override
    public void deleteTempZip(final long downloadId, final IContentManager.IContentListener<PageCollection> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                // The temporary zip is removed by its download id in the background, and success
                // is never reported.
                mDownloadsManager.getBigDownloadManager().removeDownload(downloadId);
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }, "deleteTempZip");
    }

    /**
     * A Wrapper class for the downloads manager. Pass in endpoint/url and get bytes back
     *
     * @param url                    the url or endpoint to call
     * @param internalContentListener listener that will send back cached or downloaded data
     */
    @Override
    public void getBytesFromUrl(String url, IContentListener<ByteContent> internalContentListener) {
        try {
            getBytesFromUrl(url, new ContentOptions(), internalContentListener);
        } catch (Throwable e) {
            onError(null, e, internalContentListener);
        }
    }

    /**
     * A Wrapper class for the downloads manager. Pass in endpoint/url and get bytes back
     *
     * @param url                    the url or endpoint to call
     * @param options                the option for how the content will be downloaded/pulled from cache
     * @param internalContentListener listener that will send back cached or downloaded data
     */
    @Override
    public void getBytesFromUrl(final String url, final ContentOptions options, final IContentListener<ByteContent> internalContentListener) {
        try {
            PSThreadManager.getInstance().submit(() -> {
                final IDownloaderListener downloaderListener = new DownloaderListener(internalContentListener, false);
                // The listener is registered on the worker thread just before the download starts,
                // so cancel can find it. The catch only covers submitting the task, not the
                // download itself.
                addToContentListeners(url, downloaderListener, internalContentListener);
                mDownloadsManager.download(mApplication, url, options, downloaderListener);
            }, "getBytesFromUrl " + url);
        } catch (Throwable e) {
            removeContentListener(url, null);
            onError(null, e, internalContentListener);
        }
    }

    @Override
    public void getFeed(String feedEndpoint, IContentListener<Feed> internalContentListener) {
        try {
            getFeed(feedEndpoint, new ContentOptions(), internalContentListener);
        } catch (Throwable e) {
            onError(null, e, internalContentListener);
        }
    }

    /**
     * A Wrapper class for the downloads manager. Pass in endpoint/url and get a model back
     *
     * @param feedEndpoint           the url or endpoint to call
     * @param options                the option for how the content will be downloaded/pulled from cache
     * @param internalContentListener listener that will send back cached or downloaded data
     */
    @Override
    public void getFeed(final String feedEndpoint, final ContentOptions options, final IContentListener<Feed> internalContentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final IDownloaderListener downloaderListener = new DownloaderListener<Feed>(internalContentListener, true);
                addToContentListeners(feedEndpoint, downloaderListener, internalContentListener);
                mDownloadsManager.download(mApplication, feedEndpoint, options, downloaderListener);
            } catch (Throwable e) {
                // A failure that happens while starting the request removes every listener for
                // this endpoint, including those of other pending callers.
                removeContentListener(feedEndpoint, null);
                onError(null, e, internalContentListener);
            }
        }, "getFeed " + feedEndpoint);
    }

    protected void addToContentListeners(final String contentIdentifier, final IDownloaderListener downloaderListener, final IContentListener contentListener) {
        try {
            if (mContentListeners != null) {
                // Every access to the listener map locks on it, because registration and removal
                // run on worker threads and in download callbacks.
                synchronized (mContentListeners) {
                    HashMap<IDownloaderListener, IContentListener> listenerHashMap = mContentListeners.get(contentIdentifier);
                    if (listenerHashMap == null) {
                        listenerHashMap = new HashMap<>();
                    }
                    // Each content id can hold several pending requests, keyed by their downloader
                    // listener, so the same URL can be requested in parallel without one
                    // overwriting another.
                    listenerHashMap.put(downloaderListener, contentListener);
                    mContentListeners.put(contentIdentifier, listenerHashMap);
                }
            }
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    protected void removeContentListener(final String contentIdentifier, final IDownloaderListener listener) {
        try {
            if (mContentListeners != null) {
                synchronized (mContentListeners) {
                    HashMap<IDownloaderListener, IContentListener> listenerHashMap = mContentListeners.get(contentIdentifier);
                    if (listenerHashMap != null) {
                        // A null listener clears every pending request for the identifier, as
                        // cancel does.
                        if (listener == null) {
                            listenerHashMap.clear();
                        } else {
                            listenerHashMap.remove(listener);
                        }
                    }
                    // Empty entries are removed so the map does not grow with finished URLs.
                    if (listenerHashMap == null || listenerHashMap.isEmpty()) {
                        mContentListeners.remove(contentIdentifier);
                    }
                }
            }
        } catch (Throwable e) {
            onError(null, e, null);
        }
    }

    protected IContentManager.IContentListener getDownloadListener(final String contentIdentifier, final IDownloaderListener listener) {
        try {
            if (mContentListeners != null) {
                synchronized (mContentListeners) {
                    HashMap<IDownloaderListener, IContentListener> listenerHashMap = mContentListeners.get(contentIdentifier);
                    if (listenerHashMap != null) {
                        return listenerHashMap.get(listener);
                    }
                }
            }
        } catch (Throwable e) {
            onError(null, e, null);
        }
        return null;
    }

    public void onError(final IContent content, final Throwable exception, final BaseListener contentListener) {
        final ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG, exception);
        onContentError(content, contentException, contentListener);

    }

    /**
     * The listener, if any, is told of the failure before it is reported, and the report is made
     * whether or not a listener exists.
     */
    public void onContentError(final IContent content, final ContentException contentException, final BaseListener contentListener) {
        if (contentListener != null) {
            contentListener.failed(contentException);
        }
        ReaderManager.reportError(contentException);
    }

    /**
     * Search a publication or an edition for a term.
     *
     * @param query          The term to search for
     * @param guid           either the pubGuid or edGuid to search
     * @param isEdition      whether the guid is a pub or ed guid
     * @param contentListener A listener object for the result
     */
    @Override
    public void getSearchResults(final String query, final String guid, final boolean isEdition, final IContentManager.IContentListListener<List<SearchResult>> contentListener) {
        try {

            final Uri searchEndpoint = mEndpointManager.getSearchEndpoint(query, guid, isEdition);
            getSearchResults(searchEndpoint.toString(), contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load all the search results from a url
     *
     * @param searchEndpoint The search url to load
     * @param contentListener A listener object for the result
     */
    @Override
    public void getSearchResults(final String searchEndpoint, final IContentManager.IContentListListener<List<SearchResult>> contentListener) {
        try {
            Log.w(TAG, "Search: " + searchEndpoint);
            ContentOptions options = new ContentOptions();
            options.requestedPath = mReaderManager.getPathManager().getTempDirFor("search");
            // Search results prefer the network and go to a temp "search" directory, so stale
            // results are not served while a connection exists.
            options.cacheStrategy = "prefer_network";
            getFeed(searchEndpoint, options, new IContentManager.IContentListener<Feed>() {
                @Override
                public void deliverContent(final Feed content) {
                    try {
                        // An empty body is treated as a parse failure, not as an empty result
                        // list.
                        if (content == null || TextUtils.isEmpty(content.getContent())) {
                            if (contentListener != null) {
                                contentListener.failed(new ContentException(ContentException.Reason.PARSE_FAILED, TAG));
                            }
                            return;
                        }
                        //Parse to SearchResults object and return list
                        final Object searchResultsObj = mParserManager.parse(new SearchResultsParser(), content.getContent(), null);
                        if (searchResultsObj instanceof SearchResults) {
                            if (contentListener != null) {
                                contentListener.deliverContent(((SearchResults) searchResultsObj).results);
                            }
                        } else {
                            if (contentListener != null) {
                                contentListener.failed(new ContentException(ContentException.Reason.PARSE_FAILED, TAG));
                            }
                        }
                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }

                @Override
                public void failed(final ContentException ex) {
                    try {
                        if (contentListener != null) {
                            contentListener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }
            });
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    @Override
    public void getZip(final String zipUrl, final IContentListener contentListener) {
        try {
            getZip(zipUrl, null, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    @Override
    public void getZip(String url, ContentOptions options, final IContentListener<ByteContent> contentListener) {
        try {
            final IContentListener innerListener = new IContentListener<ByteContent>() {
                @Override
                public void deliverContent(ByteContent content) {
                    try {
                        if (contentListener != null) {
                            contentListener.deliverContent(content);
                        }
                    } catch (Throwable e) {
                        onError(content, e, contentListener);
                    }
                }

                @Override
                public void failed(ContentException ex) {
                    try {
                        if (contentListener != null) {
                            contentListener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }
            };
            if (options == null) {
                options = new ContentOptions();
            } else {
                if (options.lastModified > 0) {
                    Uri parseUri = Uri.parse(url);
                    // A positive lastModified adds an "lm" query parameter holding the timestamp
                    // as a date string. This gives each version of the zip its own URL and cache
                    // key.
                    url = parseUri.buildUpon().appendQueryParameter("lm", PSUtils.convertTimeStampToDate(options.lastModified)).build().toString();
                }
            }
            // Zips are always flagged as large and fetched network-only, whatever the caller set.
            // They are never served from cache here.
            options.isGonnaBeBig = true;
            options.cacheStrategy = "network_only";
            if (TextUtils.isEmpty(options.requestedPath)) {
                // When no path is given, zips are written to the temp "zip" directory.
                options.requestedPath = mPathManager.getTempDirFor("zip");
            }
            getBytesFromUrl(url, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load the shared feed for the application, containing global settings that effect pubs
     *
     * @param contentListener A listener object for the result
     */
    @Override
    public void getConfig(final IContentListener<PSConfig> contentListener) {
        try {
            getConfig((Uri)null, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }

    }

    @Override
    public void getConfig(final String url, final IContentListener<PSConfig> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                getConfig(Uri.parse(url), contentListener);
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }, "getConfig");
    }

    /**
     * Load the shared feed for the application, containing global settings that effect pubs
     *
     * @param contentListener A listener object for the result
     */
    @Override
    public void getConfig(final Uri configUri, final IContentListener<PSConfig> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                Uri finalConfigUri = configUri;
                if (configUri == null) {
                    finalConfigUri = mEndpointManager.getConfigEndpoint();
                }
                // A null URI with no configured endpoint does nothing, and the listener is never
                // called.
                if (finalConfigUri != null) {
                    // Default item states are loaded from the bundled asset before the config
                    // itself, so the config manager holds defaults before the new config is set.
                    String defaultStateJson = FileManipUtils.loadAssetTextAsString(mApplication, "defaultState.json");
                    if (!TextUtils.isEmpty(defaultStateJson)) {
                        final Object object = mParserManager.parse(new ConfigItemStateParser(), defaultStateJson, null);
                        if (object instanceof PSConfigItemState) {
                            mConfigManager.setDefaultConfigItemState(((PSConfigItemState) object));
                        }
                    }
                    String url = finalConfigUri.toString();
                    String scheme = "/";
                    // When the URL is empty or starts with "/", the scheme remains "/". That value
                    // is neither empty nor an "http" prefix, so the config is opened through the
                    // content resolver.
                    if (!TextUtils.isEmpty(url) && !url.startsWith("/")) {
                        scheme = finalConfigUri.getScheme();
                    }
                    //Support assets folder for configuration
                    final IContentManager.IContentListener internalContentListener = new IContentManager.IContentListener<Feed>() {
                        @Override
                        public void deliverContent(Feed feed) {
                            if (feed == null) {
                                if (contentListener != null) {
                                    contentListener.failed(new ContentException(ContentException.Reason.CANT_RECOVER, TAG));
                                }
                                return;
                            }
                            //Parse feed data and return config
                            final Object object = mParserManager.parse(new ConfigParser(), feed.getContent(), null);
                            if (object instanceof PSConfig) {
                                final PSConfig psConfig = (PSConfig) object;
                                // The raw JSON and the cache flag are stored on the parsed config
                                // before it becomes the current config, so consumers can tell
                                // whether it came from cache.
                                psConfig.setConfigJsonString(feed.getContent());
                                psConfig.setFromCache(feed.isFromCache());
                                mConfigManager.setCurrentConfig(psConfig);
                                if (contentListener != null) {
                                    contentListener.deliverContent(psConfig);
                                }
                            } else {
                                if (contentListener != null) {
                                    contentListener.failed(new ContentException(ContentException.Reason.PARSE_FAILED, TAG));
                                }
                            }
                        }

                        @Override
                        public void failed(ContentException ex) {
                            if (contentListener != null) {
                                contentListener.failed(ex);
                            }
                        }
                    };
                    if (TextUtils.isEmpty(scheme) || url.startsWith(ASSETS_PATH)) {
                        String config = FileManipUtils.loadAssetTextAsString(mApplication, url.replace(ASSETS_PATH, ""));
                        if (!TextUtils.isEmpty(config)) {
                            Feed feed = new Feed();
                            feed.setContent(config);
                            internalContentListener.deliverContent(feed);
                        } else {
                            internalContentListener.failed(new ContentException(ContentException.Reason.UNKNOWN));
                        }
                    } else if (scheme.startsWith("http")) {
                        final ContentOptions options = new ContentOptions();
                        options.cacheStrategy = "prefer_network";
                        getFeed(url, options, internalContentListener);
                    } else {
                        // Other schemes, such as content or file URIs, are read fully as UTF-8
                        // through the content resolver.
                        InputStream inputStream = mApplication.getContentResolver().openInputStream(finalConfigUri);
                        if (inputStream != null) {
                            String config;
                            try {
                                config = IOUtils.toString(inputStream, StandardCharsets.UTF_8.name());
                            } finally {
                                inputStream.close();
                            }
                            Feed feed = new Feed();
                            feed.setContent(config);
                            internalContentListener.deliverContent(feed);
                        } else {
                            internalContentListener.failed(new ContentException(ContentException.Reason.UNKNOWN));
                        }
                    }
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }

        }, "getConfig");
    }

    @Override
    public void cacheConfigResources(final PSConfig targetConfig, final Listeners.CompleteFailedListener successListener) {
        try {
            if (targetConfig != null) {
                final ArrayList<String> cachableImages = targetConfig.getCachableImages();
                if (cachableImages != null && cachableImages.size() > 0) {
                    cachableImages.trimToSize();
                    final int imagesCount = cachableImages.size();

                    // Use the keys of a map to avoid duplication
                    HashMap<String, Boolean> imageSet = new HashMap<>();

                    // Add only the url resources to the map
                    for (final String imageUrl : cachableImages) {
                        // Only entries that start with "http" are cached. Local or asset paths are
                        // skipped.
                        if (imageUrl.startsWith("http")) {
                            imageSet.put(imageUrl, null);
                        }
                    }
                    final List<String> imageUrlList = new ArrayList<>(imageSet.keySet());
                    final int finalImageUrlCount = imageUrlList.size();
                    if (finalImageUrlCount > 0) {
                        final IContentManager.IContentProgressListener progressListener = new IContentManager.IContentProgressListener() {
                            int current = 0;

                            @Override
                            public void deliverContent(IContent content) {
                                try {
                                    current++;
                                    // The completion listener runs once, after every image has
                                    // either arrived or failed. Failures do not change the result.
                                    if (current == finalImageUrlCount && successListener != null) {
                                        successListener.complete();
                                    }
                                } catch (Throwable e) {
                                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                                }
                            }

                            @Override
                            public void failed(ContentException ex) {
                                try {
                                    current++;
                                    if (current == finalImageUrlCount && successListener != null) {
                                        successListener.complete();
                                    }
                                } catch (Throwable e) {
                                    ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                                }
                            }

                            @Override
                            public void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state) {

                            }
                        };
                        for (final String imageUrl : imageUrlList) {
                            getImage(imageUrl, progressListener);
                        }
                    } else {
                        if (successListener != null) {
                            successListener.complete();
                        }
                    }
                } else {
                    if (successListener != null) {
                        successListener.complete();
                    }
                }
            } else {
                if (successListener != null) {
                    successListener.failed();
                }
            }
        } catch (Throwable e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            if (successListener != null) {
                successListener.failed();
            }
        }
    }

    /**
     * Load the basic publication feed for the application
     *
     * @param options            :
     *                           Parameters:  Boolean for checking for downloads - uniqueId passed onto Edition objects for caching
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPublication(ContentOptions options, final IContentListener<ReaderPublication> contentListener) {
        try {
            String uniqueId = options.uniqueId;
            Boolean checkDownloads = options.downloaded;
            String dateYearMonth = options.date;
            int count = options.count;
            // An empty uniqueId fails at once with INVALID_PUBLICATION, and nothing is downloaded.
            if (!TextUtils.isEmpty(uniqueId)) {
                final ReaderPublication pub = new ReaderPublication();
                pub.setId(uniqueId);
                final IContentListener internalContentListener = new IContentListener<Feed>() {
                    @Override
                    public void deliverContent(Feed feed) {
                        try {
                            final ReaderPublicationParser pubParser = new ReaderPublicationParser(pub.getId());

                            final Object object = mParserManager.parse(pubParser, feed.getContent(), new IParserListener() {
                                @Override
                                public void failed() {

                                }

                                @Override
                                public void successful() {

                                }
                            });
                            if (object instanceof ReaderPublication) {
                                final ReaderPublication publication = (ReaderPublication) object;
                                // The loaded publication id is kept in a static field. Later
                                // getEdition calls without a publication use it to build their
                                // temp paths.
                                PSContentManager.sCurrentPubGuid = publication.getId();
                                // A null downloaded flag means "check", the same as true. Only an
                                // explicit false skips comparing editions with stored download
                                // state.
                                if (checkDownloads == null ||
                                        (checkDownloads != null && checkDownloads)) {
                                    final IContentListListener finalListener = new IContentListListener<List<ReaderEdition>>() {
                                        @Override
                                        public void deliverContent(List<ReaderEdition> content) {
                                            try {
                                                if (content != null && content.size() > 0) {
                                                    publication.setEditionCount(content.size());
                                                    publication.setEditions(content);
                                                }
                                                if (contentListener != null) {
                                                    contentListener.deliverContent(publication);
                                                }
                                            } catch (Throwable e) {
                                                onError(feed, e, contentListener);
                                            }
                                        }

                                        @Override
                                        public void failed(ContentException ex) {
                                            try {
                                                if (contentListener != null) {
                                                    // A failed comparison still delivers the
                                                    // publication, just without edition counts or
                                                    // download flags merged in.
                                                    contentListener.deliverContent(publication);
                                                }
                                            } catch (Throwable e) {
                                                onError(feed, e, contentListener);
                                            }
                                        }
                                    };
                                    //Pass off the problem to the comparison manager to make sure booleans are valid
                                    mComparisonManager.compareEditions(publication.getEditions(), finalListener);
                                } else {
                                    if (contentListener != null) {
                                        contentListener.deliverContent(publication);
                                    }
                                }
                            } else {
                                if (contentListener != null) {
                                    contentListener.failed(new ContentException(ContentException.Reason.INVALID_PUBLICATION, TAG));
                                }
                            }
                        } catch (Throwable e) {
                            onError(feed, e, contentListener);
                        }
                    }

                    @Override
                    public void failed(ContentException ex) {
                        try {
                            if (contentListener != null) {
                                contentListener.failed(ex);
                            }
                        } catch (Throwable e) {
                            onError(null, e, contentListener);
                        }
                    }
                };
                ContentOptions contentOptions = new ContentOptions();
                contentOptions.requestedPath = mPathManager.getTempDirFor(uniqueId);
                contentOptions.cacheStrategy = "prefer_network";
                Uri edEndpoint;
                if (!TextUtils.isEmpty(dateYearMonth)) {
                    // A date that contains "/" and is longer than 4 characters is appended to the
                    // months endpoint. A shorter value is treated as a year, for example "2020".
                    if(dateYearMonth.contains("/") && dateYearMonth.length() > 4) {
                        edEndpoint = mEndpointManager.getEditionsForMonthsEndpoint(pub, false);
                        edEndpoint = Uri.parse(edEndpoint.toString() + dateYearMonth);

                    }else {
                        edEndpoint = mEndpointManager.getEditionsForYearEndpoint(pub, dateYearMonth, false);
                    }
                } else if (count != -1) {
                    edEndpoint = mEndpointManager.getEditionsForPublicationEndpoint(pub, count, false);
                } else {
                    edEndpoint = mEndpointManager.getEditionsForPublicationEndpoint(pub, -1, false);
                }
                getFeed(edEndpoint.toString(), contentOptions, internalContentListener);
            } else {
                if (contentListener != null) {
                    contentListener.failed(new ContentException(ContentException.Reason.INVALID_PUBLICATION, TAG));
                }
            }
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a edition feed of content for a given edition guid. Use the json to build a full edition object,
     * with page totals and additional resources
     *
     * @param edGuid          the edition guid. Pages URL and paths will be based off this guid
     * @param contentListener A listener object for the result
     */
    @Override
    public void getEdition(final String edGuid, final IContentListener<PageCollection> contentListener) {
        try {
            getEdition(edGuid, "normal", contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a edition feed of content for a given edition guid. Use the json to build a full edition object,
     * with page totals and additional resources
     *
     * @param edGuid          the edition guid. Pages URL and paths will be based off this guid
     * @param pageType        the type of pages to return (normal, popup, test etc)
     * @param contentListener A listener object for the result and progress
     */
    @Override
    public void getEdition(final String edGuid, final String pageType, final IContentListener<PageCollection> contentListener) {
        try {
            final ContentOptions options = new ContentOptions();
            options.requestedPath = mPathManager.getTempDirFor(sCurrentPubGuid, edGuid);
            options.pageType = pageType;
            getEdition(edGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a edition feed of content for a given edition guid. Use the json to build a full edition object,
     * with page totals and additional resources
     *
     * @param editionGuid     the edition guid. Pages URL and paths will be based off this guid
     * @param options         to determine where and if how to load the edition content. Can read from db, cache or network
     * @param contentListener A listener object for the result and progress
     */
    @Override
    public void getEdition(final String editionGuid, final ContentOptions options, final IContentListener<PageCollection> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            // With a null listener nothing is loaded at all, because the result would have no one
            // to receive it.
            if (contentListener != null) {
                try {
                    final Uri edEndpoint = mEndpointManager.getEditionEndpoint(editionGuid, options.lastModified);
                    final int BASE_TIMEOUT_DELAY = 10000; // 10 seconds
                    // Edition requests are given at least 10000 ms. A smaller caller timeout is
                    // raised, and a larger one is kept.
                    if (options.timeout < BASE_TIMEOUT_DELAY) {
                        options.timeout = BASE_TIMEOUT_DELAY;
                    }
                    final IContentListener<Feed> feedListener = new IContentListener<Feed>() {
                        @Override
                        public void deliverContent(Feed body) {

                            ReaderEdition edition = null;
                            // Parse to Edition object
                            final ReaderEditionParser editionParser = new ReaderEditionParser(editionGuid, body.isFromCache(), body.isFromZip());
                            try {
                                Object object = mParserManager.parse(editionParser, body.getContent(), null);

                                if (object instanceof ReaderEdition) {
                                    edition = (ReaderEdition) object;
                                    edition.setIsFromCache(body.isFromCache());
                                    edition.setLastModified(body.getLastModified());
                                    edition.setContentDir(body.getDirPath());
                                    edition.setExpiresAt(body.getExpiresTime());
                                    // The parsed edition is upserted before popovers are fetched,
                                    // because downloadEditionArticles reads this row back from the
                                    // database by guid.
                                    mReaderEditionDao.upsert(edition);
                                } else {
                                    contentListener.failed(new ContentException(ContentException.Reason.INVALID_EDITION));
                                    return;
                                }
                            } catch (Throwable e) {
                                onError(null, e, contentListener);
                                return;
                            }

                            downloadEditionArticles(editionGuid, options, edition, edition.getPages(), contentListener);
                        }

                        @Override
                        public void failed(ContentException exception) {
                            contentListener.failed(exception);
                        }
                    };

                    // The request method is reset on the shared options object, so later feeds
                    // fetched with these same options, including the popover list, use the same
                    // method.
                    options.httpRequestMethod = Request.Method.GET;
                    // A stored edition marked as downloaded makes the cached edition response the
                    // first choice, so an offline reader can still open it. Otherwise the endpoint
                    // is always requested.
                    PageCollection preloadEdition = mReaderEditionDao.getEdition(editionGuid);
                    // If we have a preload
                    if (preloadEdition != null && preloadEdition.isDownloaded()) {
                        // Check if the api is cached for the edition
                        CacheDaoListener cacheListener = new CacheDaoListener() {

                            @Override
                            public void success(CachedObject cachedObject) {
                                try {
                                    // A cache hit with no in-memory data falls through to a
                                    // network fetch. Unlike the page content paths, no attempt is
                                    // made to read bytes from disk here.
                                    if (cachedObject != null && cachedObject.data != null) {
                                        cachedObject.setIsFromCache(true);
                                        final Feed myFeed = new Feed(cachedObject);
                                        feedListener.deliverContent(myFeed);
                                        return;
                                    }
                                } catch (Throwable e) {
                                    // An error while building the cached feed ends the request
                                    // with a failure, without any network retry.
                                    onError(preloadEdition, e, contentListener);
                                    return;
                                }
                                getFeed(edEndpoint.toString(), options, feedListener);
                            }

                            @Override
                            public void failure(String key, ContentException cEx) {
                                try {
                                    getFeed(edEndpoint.toString(), options, feedListener);
                                } catch (Throwable e) {
                                    onError(null, e, contentListener);
                                }
                            }
                        };
                        mCacheManager.getCachedObjectByUrl(edEndpoint.toString(), cacheListener);
                    } else {
                        getFeed(edEndpoint.toString(), options, feedListener);
                    }
                } catch (Throwable e) {
                    onError(null, e, contentListener);
                }
            }
        }, "getEdition " + editionGuid);
    }

    protected void downloadEditionArticles(final String editionGuid, final ContentOptions options, final PageCollection pageCollection,
                                           final List<BaseReaderPage> readerPages, final IContentListener<PageCollection> contentListener) {
        try {
            IContentListener tempFeedListener = new IContentListener<Feed>() {
                @Override
                public void deliverContent(Feed feed) {
                    try {
                        // The edition is reread from the database instead of using pageCollection.
                        // The parsed popovers are attached to this stored record, which getEdition
                        // upserted before calling this method.
                        PageCollection edition = mReaderEditionDao.getEdition(editionGuid);
                        List<BaseReaderPage> cPages = null;
                        ReaderEdition readerEdition = null;
                        JSONObject editionJSON = new JSONObject(feed.getContent());

                        final JSONArray editionArticles = editionJSON.optJSONArray("popovers");
                        // The popover parser takes the last-modified value from the edition passed
                        // in, not from the reread database record, so every parsed popup shares
                        // the caller's timestamp.
                        PopupParser popupParser = new PopupParser(edition.getPublicationId(), editionGuid, feed.isFromCache(), feed.isFromZip(), pageCollection.getLastModified());
                        Object object = mParserManager.parse(new ListParser<>(popupParser), editionArticles, null);

                        // Articles are attached only when the parse returns a List and the stored
                        // edition is a ReaderEdition. Any other outcome leaves cPages null and the
                        // request fails with INVALID_ARTICLES.
                        if (object instanceof List && edition instanceof ReaderEdition) {
                            readerEdition = (ReaderEdition) edition;
                            readerEdition.setArticles(new PageGroups((List) object));
                            //Merge DB pages with new article elements
                            checkReaderPages(readerEdition, "popup");
                            cPages = readerEdition.getArticles().getPageList();
                        }

                        if (readerEdition == null || cPages == null) {
                            contentListener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES));
                            return;
                        }
                        // The normal pages from the edition feed are set after reconciling, so the
                        // edition that is inserted and delivered holds both the popovers and the
                        // main page list.
                        readerEdition.setPages(readerPages);
                        final List<BaseReaderPage> finalPages = cPages;
                        if (finalPages != null) {
                            for (final BaseReaderPage page : finalPages) {
                                page.setIsFromCache(readerEdition.isFromCache());
                            }
                        }
                        // Insertion is submitted in the background and the edition is delivered at
                        // once. The listener can therefore receive the edition before it is in the
                        // database. The pages of the requested type are stored: the popovers for
                        // "popup", the edition's own pages otherwise.
                        insertEditionIfNeeded(readerEdition, "popup".equals(options.pageType) ? finalPages : readerPages, options.pageType, contentListener);
                        contentListener.deliverContent(readerEdition);
                    } catch (Throwable e) {
                        onError(feed, e, contentListener);
                    }
                }

                @Override
                public void failed(final ContentException ex) {
                    try {
                        if (contentListener != null) {
                            contentListener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }
            };

            // The popup list URL is set only if options does not already carry one. Since options
            // is passed on to getPageListFeed, this value also becomes the URL that method
            // downloads.
            if (TextUtils.isEmpty(options.additionalUrl) && pageCollection instanceof ReaderEdition) {
                options.additionalUrl = ((ReaderEdition) pageCollection).getPopupListUrl();
            }

            // Check if the api is cached (and not expired)

            final String edGuid = pageCollection.getEditionGuid();
            if (pageCollection.isDownloaded()) {

                CacheDaoListener columnsListener = new CacheDaoListener() {
                    @Override
                    public void success(CachedObject cachedObject) {
                        if (cachedObject != null) {
                            try {
                                // If we can connect and the content is expired (and not from zip - zips won't have new content)
                                // then download the columns
                                if (!NetworkUtils.isConnected(mApplication) || !cachedObject.isExpired() || cachedObject.isFromZip()) {
                                    cachedObject.setIsFromCache(true);
                                    // Return data
                                    if (cachedObject.data != null) {
                                        final Feed feed = new Feed(cachedObject);
                                        tempFeedListener.deliverContent(feed);
                                        return;
                                    } else if (!TextUtils.isEmpty(cachedObject.getDirPath())) {
                                        // Attempt to get the article from the disk using the linked path
                                        final byte[] bytes = mCacheManager.getCachedBytesFromDisk(cachedObject);
                                        if (bytes != null) {
                                            cachedObject.data = bytes;
                                            final Feed feed = new Feed(cachedObject);
                                            tempFeedListener.deliverContent(feed);
                                            return;
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                onError(null, e, contentListener);
                            }
                        }

                        // If we got here something went wrong, or the data is expired...get fresh data
                        getPageListFeed(edGuid, options, tempFeedListener);
                    }

                    @Override
                    public void failure(String key, ContentException cEx) {
                        try {
                            // If we cant connect, and we have a lastmod date
                            // Try a non-lastmod version before attempting a network load (that will fail)
                            if (!NetworkUtils.isConnected(mApplication) && key.contains("lm")) {
                                // The same date string that was appended as the "lm" parameter is
                                // rebuilt from the edition's last-modified timestamp, so the
                                // stripped URL can match an entry cached without it.
                                String nonLmUrl = PSUtils.stripLastModified(key, PSUtils.convertTimeStampToDate(pageCollection.getLastModified()));
                                mCacheManager.getCachedObjectByUrl(nonLmUrl, this);
                            } else {
                                // We must have a network connection attempt to download
                                getPageListFeed(edGuid, options, tempFeedListener);
                            }
                        } catch (Throwable e) {
                            onError(null, e, contentListener);
                        }
                    }
                };


                // The popup list URL is used as the cache key here. It is filled in above from the
                // edition only when the caller did not supply one.
                mCacheManager.getCachedObjectByUrl(options.additionalUrl, columnsListener);
            } else {
                getPageListFeed(edGuid, options, tempFeedListener);
            }
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Loop through a set of readerPages from a config file and compare them with the saved state of the pages
     * in the db. Update objects as needed
     */
    protected void checkReaderPages(PageCollection edition, final String pageType) {
        try {
            final List<String> pageGuids = new ArrayList<>();
            List<BaseReaderPage> readerPages = null;
            // For popups the pages come from the article groups. For other types they come from
            // the edition page list, and an empty or null list leaves readerPages null, so nothing
            // is reconciled.
            if (pageType.equals("popup")) {
                ReaderEdition ed = (ReaderEdition) edition;
                readerPages = new ArrayList<>();
                for (PageGroup group : ed.getArticles()) {
                    BaseReaderPage page = group.getPage();
                    readerPages.add(page);
                    pageGuids.add(page.getPageId());
                }
            } else if (edition.getPages() != null && edition.getPages().size() > 0) {
                readerPages = edition.getPages();
                for (BaseReaderPage page : readerPages) {
                    pageGuids.add(page.getPageId());
                }
            }
            if (pageGuids != null && pageGuids.size() > 0 && readerPages != null) {
                if (pageType.equals("popup")) {
                    final List<PopupPage> dbPages = mPopupDao.getPages(pageGuids);
                    final List<BaseReaderPage> reconciledPages = new ArrayList<>();
                    for (BaseReaderPage readerPage : readerPages) {
                        PopupPage dbPage = null;
                        for (PopupPage page : dbPages) {
                            // Rows are matched on getId, while the database query above uses
                            // getPageId values. Each parsed page is compared against every row
                            // returned, so the work grows with pages times rows.
                            if (page.getId().equals(readerPage.getId())) {
                                dbPage = page;
                                break;
                            }
                        }
                        if (dbPage != null) {
                            // A copy of the parsed popup is built and the saved row's content is
                            // added to it. The parsed page's fields take priority, and only
                            // bookmark and download state come from the database.
                            final PopupPage cPopupPage = new PopupPage((PopupPage) readerPage);
                            cPopupPage.addContent(dbPage);
                            cPopupPage.setIsBookmarked(dbPage.isBookmarked());
                            cPopupPage.setIsDownloaded(dbPage.isDownloaded());
                            reconciledPages.add(cPopupPage);
                        } else {
                            reconciledPages.add(readerPage);
                        }
                    }
                    // The reconciled list replaces the articles only when its size matches the
                    // input. One entry is added per input page, so under normal flow this always
                    // holds.
                    if (reconciledPages.size() == readerPages.size()) {
                        ReaderEdition ed = (ReaderEdition) edition;
                        ed.setArticles(new PageGroups(reconciledPages));
                    }


                } else {
                    final List<ReaderPage> dbPages = mReaderPageDao.getPages(pageGuids);
                    final List<BaseReaderPage> reconciledPages = new ArrayList<>();
                    for (BaseReaderPage readerPage : readerPages) {
                        ReaderPage dbPage = null;
                        for (ReaderPage page : dbPages) {
                            if (page.getId().equals(readerPage.getId())) {
                                dbPage = page;
                                break;
                            }
                        }
                        if (dbPage != null) {
                            final ReaderPage cPage = new ReaderPage((ReaderPage) readerPage);
                            cPage.addContent(dbPage);
                            cPage.setIsBookmarked(dbPage.isBookmarked());
                            cPage.setIsDownloaded(dbPage.isDownloaded());
                            reconciledPages.add(cPage);
                        } else {
                            reconciledPages.add(readerPage);
                        }
                    }
                    if (reconciledPages.size() == readerPages.size()) {
                        edition.setPages(reconciledPages);
                    }
                }
            }
        } catch (Throwable e) {
            // Failures here are reported but not passed on. The caller keeps whatever pages or
            // articles were already on the edition.
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @Override
    public void getEditionArticlesOnly(final PageCollection editionJsonObject, IContentListener<PageCollection> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                if (editionJsonObject instanceof ReaderEdition) {
                    final ReaderEdition edition = (ReaderEdition) editionJsonObject;
                    final String edGuid = edition.getEditionGuid();
                    final List<BaseReaderPage> readerPages = edition.getPages();
                    ContentOptions options = new ContentOptions();
                    options.requestedPath = mPathManager.getCurrentPathForContent(editionJsonObject);
                    options.pageType = "popup";
                    options.additionalUrl = edition.getPopupListUrl();
                    options.timeout = 10000;
                    downloadEditionArticles(edGuid, options, editionJsonObject, readerPages, contentListener);
                }
            } catch (Throwable e) {
                onError(editionJsonObject, e, contentListener);
            }
        }, "getEditionArticlesOnly");
    }

    @Override
    public void getZones(final ContentOptions options, final IContentListListener<List<ReaderPublication>> contentListener) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    // The date must be formatted as "dd/MM/yyyy". A parse failure is sent to the
                    // listener.
                    final Uri endpoint = mEndpointManager.getZonesEndpoint(options.uniqueId, simpleDateFormat.parse(options.date));
                    getFeed(endpoint.toString(), new IContentListener<Feed>() {
                        @Override
                        public void deliverContent(final Feed feed) {
                            try {
                                final List<ReaderPublication> cPubList = (List<ReaderPublication>) mParserManager.parse(new ListParser<>(new ReaderPublicationParser(options.uniqueId)), feed.getContent(), null);
                                if (contentListener != null) {
                                    contentListener.deliverContent(cPubList);
                                }
                            } catch (Throwable e) {
                                onError(feed, e, contentListener);
                            }
                        }

                        @Override
                        public void failed(final ContentException ex) {
                            try {
                                if (contentListener != null) {
                                    contentListener.failed(ex);
                                }
                            } catch (Throwable e) {
                                onError(null, e, contentListener);
                            }
                        }
                    });
                } catch (Throwable e) {
                    onError(null, e, contentListener);
                }
            }
        }, "getZones");
    }

    /**
     * Based on the set pubGuid, load and create a list of publication objects. Can be used to populate
     * a calendar for example, with dates as guids are pulled.
     *
     * @param pubGuid         the publication guid
     * @param contentListener A listener object for the result
     */
    @Override
    public void getZones(final String pubGuid, final Date date, final IContentListListener<List<ReaderPublication>> contentListener) {
        try {
            final Calendar calendar = Calendar.getInstance();
            final ContentOptions options = new ContentOptions();
            options.uniqueId = pubGuid;
            // Builds day/month/year from the legacy Date getters. Month is zero-based and year is
            // offset from 1900. For example, 5 March 2021 becomes "5/3/2021".
            options.date = date.getDate() + "/" + (date.getMonth() + 1) + "/" + (date.getYear() + 1900);
            getZones(options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Use live data and a room query to get a complete edition object back for the set guid
     *
     * @param options  Parameters: uniqueId passed onto Edition objects for caching
     * @param editionGuid       the edition guid to load
     */
    @Override
    public LiveData< ? extends PageCollection> getLiveEdition(final String editionGuid, final ContentOptions options) {
        LiveData< ? extends PageCollection> data = null;
        try {
            // Get edition record from db for the given edition guid.
            if (editionGuid != null) {
                data = mReaderEditionDao.getLiveEdition(editionGuid);
            }
        } catch (Throwable e) {
            onError(null, e, null);
        }
        return data;
    }

    /**
     * Live edition data that only emits when the edition differs from the last one
     *
     * @param options  Parameters: uniqueId passed onto Edition objects for caching
     * @param editionGuid       the edition guid. Pages URL and paths will be based off this guid
     */
    @Override
    public LiveData< ? extends PageCollection> getDistinctLiveEdition(final String editionGuid, final ContentOptions options) {
        LiveData< ? extends PageCollection> data = null;
        try {
            DistinctLiveData<PageCollection> dLiveData = new DistinctLiveData<PageCollection>() {
                @Override
                protected boolean equals(PageCollection newObj, PageCollection lastObj) {
                    // A null new value always counts as different, so null emissions are never
                    // suppressed.
                    return newObj != null ? newObj.equals(lastObj) : false;
                }

                @Override
                protected LiveData<PageCollection> load() {
                    return (LiveData<PageCollection>) getLiveEdition(editionGuid, options);
                }
            };

            data = dLiveData.asLiveData();
        } catch (Throwable e) {
            onError(null, e, null);
        }
        return data;
    }

    /**
     * Lightweight call into the db for a list of all editions
     *
     * @param contentListener A listener object for the result
     */
    @Override
    public void getEditionListFromDb(final IContentListListener<List<PageCollection>> contentListener) {
        try {
            getEditionListFromDb(null, null, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Lightweight call into the db for a filter list of editions
     *
     * @param downloaded      	whether to fetch only downloaded editions, or all editions regardless
     * @param contentListener 	A listener object for the result
     */
    @Override
    public void getEditionListFromDb(final Boolean downloaded, final IContentListListener<List<PageCollection>> contentListener) {
        try {
            getEditionListFromDb(null, downloaded, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }


    /**
     * Lightweight call into the db for a subset of editions (usually matching a publication id)
     *
     * @param editionGuids    the edition guids to match
     * @param contentListener A listener object for the result
     */
    @Override
    public void getEditionListFromDb(final List<String> editionGuids, final IContentListListener<List<PageCollection>> contentListener) {
        try {
            getEditionListFromDb(editionGuids, null, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }


    /**
     * Lightweight call into the db for a subset of editions (usually matching a publication id)
     *
     * @param editionGuids    the edition guids to match
     * @param contentListener A listener object for the result
     */
    @Override
    public <T extends IContent> void getEditionListFromDb(final List<String> editionGuids, final Boolean downloaded, final IContentListListener<List<T>> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                // A null guid list reads all editions, and a null downloaded flag applies no
                // download filter.
                final List<T> editions;
                if (editionGuids == null) {
                    if (downloaded == null) {
                        editions = (List<T>) mReaderEditionDao.getEditions();
                    } else {
                        editions = (List<T>) mReaderEditionDao.getEditions(downloaded.booleanValue());
                    }
                } else {
                    if (downloaded == null) {
                        editions = (List<T>) mReaderEditionDao.getEditions(editionGuids);
                    } else {
                        editions = (List<T>) mReaderEditionDao.getEditions(editionGuids, downloaded);
                    }
                }
                if (contentListener != null) {
                    if (editions != null) {
                        contentListener.deliverContent(editions);
                    } else {
                        // A null DAO result is reported as CANT_RECOVER, not as an empty list.
                        contentListener.failed(new ContentException(ContentException.Reason.CANT_RECOVER, TAG));
                    }
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }, "getEditionListFromDb");
    }

    /**
     * Allow  loading of additional external resources for an edition. (popups etc in the
     * current implementation
     *
     * @param readerEdition   the edition guid to which the resources are linked
     * @param options         holds optional parameters to pas onto the content - such as caching info
     * @param contentListener A listener object for the result
     */
    public void getEditionAdditionalContent(final ReaderEdition readerEdition, ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        try {
            if (options == null) {
                options = new ContentOptions();
            }
            if (TextUtils.isEmpty(options.additionalUrl)) {
                // Empty fields are filled from the edition, so the popup list is fetched for the
                // right publication and path.
                options.additionalUrl = readerEdition.getPopupListUrl();
            }
            if (TextUtils.isEmpty(options.uniqueId)) {
                options.uniqueId = readerEdition.getPublicationId();
            }
            if (TextUtils.isEmpty(options.requestedPath)) {
                options.requestedPath = mPathManager.getCurrentPathForContent(readerEdition);
            }
            // Passes the edition id. With the type left empty this reads the database, and with a
            // non-normal type it hits the endpoint.
            getPageList(readerEdition.getId(), options, contentListener);
        } catch (Throwable e) {
            onError(readerEdition, e, contentListener);
        }
    }

    /**
     * Load the first page of an edition from the local db
     *
     * @param editionGuid     the edition guid for which you are looking for the first page of
     * @param options         the settings used to look up the page
     * @param contentListener A listener object for the result
     */
    @Override
    public void getFirstPage(final String editionGuid, final ContentOptions options, final IContentListener<BaseReaderPage> contentListener) {
        if (contentListener != null) {
            try {
                // The caller's options are changed so the lookup always asks for page 1.
                options.pageNum = 1;
                if (!TextUtils.isEmpty(editionGuid)) {
                    getPageFromDb(editionGuid, options, contentListener);
                } else {
                    ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES);
                    e.setInternalException(new Exception("edition guid is null for getFirstPage"));
                    contentListener.failed(e);
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final ContentOptions options) {
        return getLivePage(null, options);
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final String pageGuid) {
        ContentOptions options = new ContentOptions();
        options.pageId = pageGuid;
        return getLivePage(options);
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final String editionGuid, final String pageGuid) {
        ContentOptions options = new ContentOptions();
        options.pageId = pageGuid;
        return getLivePage(editionGuid, options);
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final String editionGuid, final String pageType, final String pageGuid) {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        options.pageId = pageGuid;
        return getLivePage(editionGuid, options);
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final String editionGuid, final int pageIndex) {
        ContentOptions options = new ContentOptions();
        options.pageNum = pageIndex;
        return getLivePage(editionGuid, options);
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final String editionGuid, final String pageType, final int pageIndex) {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        options.pageNum = pageIndex;
        return getLivePage(editionGuid, options);
    }

    @Override
    public LiveData<ReaderPage> getLivePage(final String editionGuid, final ContentOptions options) {
        LiveData<ReaderPage> data = null;
        try {
            // Choosing the DAO from the page type sends popup lookups to the popup table and
            // everything else to the reader page table.
            final BaseReaderPageDao pageDao = getPageDao(options.pageType);
            // Get article record from db for the currently selected edition and page guid.
            if (editionGuid != null) {
                if (!TextUtils.isEmpty(options.pageId)) {
                    data = pageDao.getLivePage(editionGuid, options.pageType, options.pageId);
                } else {
                    data = pageDao.getLivePage(editionGuid, options.pageType, options.pageNum);
                }
            } else if (!TextUtils.isEmpty(options.pageId)) {
                data = pageDao.getLivePage(options.pageId);
            }
        } catch (Throwable e) {
            onError(null, e, null);
        }
        return data;
    }

    /**
     * Load a page object from the db based on page guid and the current edition guid
     *
     * @param pageGuid        the current page guid
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final String pageGuid, IContentListener<BaseReaderPage> contentListener) {
        try {
            ContentOptions options = new ContentOptions();
            options.pageId = pageGuid;
            getPageFromDb(options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page object from the db based on page guid and the current edition guid
     *
     * @param editionGuid     the current edition guid
     * @param pageGuid        the current page guid
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final String editionGuid, final String pageGuid, IContentListener<BaseReaderPage> contentListener) {
        try {
            ContentOptions options = new ContentOptions();
            options.pageId = pageGuid;
            getPageFromDb(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page object from the db based on page guid and the current edition guid
     *
     * @param editionGuid     the current edition guid
     * @param pageGuid        the current page guid
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final String editionGuid, final String pageGuid, final String pageType, IContentListener<BaseReaderPage> contentListener) {
        try {
            ContentOptions options = new ContentOptions();
            options.pageId = pageGuid;
            options.pageType = pageType;
            getPageFromDb(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page object from the db based on page number and the current edition guid.
     * Page Guid comes first by default. Page num gets checked if there is no page guid
     *
     * @param editionGuid     the current edition guid
     * @param pageNum         the current page number
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final String editionGuid, final int pageNum, IContentListener<BaseReaderPage> contentListener) {
        try {
            ContentOptions options = new ContentOptions();
            options.pageNum = pageNum;
            getPageFromDb(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page object from the db based on page number and the current edition guid.
     * Page Guid comes first by default. Page num gets checked if there is no page guid
     *
     * @param editionGuid     the current edition guid
     * @param pageNum         the current page number
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final String editionGuid, final int pageNum, final String pageType, IContentListener<BaseReaderPage> contentListener) {
        try {
            ContentOptions options = new ContentOptions();
            options.pageNum = pageNum;
            options.pageType = pageType;
            getPageFromDb(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page object from the db based on page guid and the current edition guid
     *
     * @param options         the parameters used to match up the db records (page id, page num)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final ContentOptions options, IContentListener<BaseReaderPage> contentListener) {
        try {
            getPageFromDb(null, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page object from the db based on page guid and the current edition guid
     *
     * @param editionGuid     the current edition guid
     * @param options         the parameters used to match up the db records (page id, page num)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageFromDb(final String editionGuid, final ContentOptions options, final IContentListener<BaseReaderPage> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final BaseReaderPageDao pageDao = getPageDao(options.pageType);
                BaseReaderPage page = null;
                // Get article record from db for the currently selected edition and page guid.
                if (editionGuid != null) {
                    if (!TextUtils.isEmpty(options.pageId)) {
                        page = pageDao.getPage(editionGuid, options.pageType, options.pageId);
                    } else {
                        page = pageDao.getPage(editionGuid, options.pageType, options.pageNum);
                    }
                } else if (!TextUtils.isEmpty(options.pageId)) {
                    page = pageDao.getPage(options.pageId);
                } else {
                    if (contentListener != null) {
                        contentListener.failed(new ContentException(ContentException.Reason.CANT_RECOVER, TAG));
                    }
                    return;
                }
                if (contentListener != null) {
                    contentListener.deliverContent(page);
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }, "getPageFromDb "+editionGuid);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageList(final String editionGuid) {
        return getLivePageList(editionGuid, "normal");
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @param pageType    the type of page to return
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageList(final String editionGuid, final String pageType) {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        return getLivePageList(editionGuid, options);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @param options     for the page list
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageList(final String editionGuid, final ContentOptions options) {
        // Non-normal page types are also refreshed from the endpoint
        if (!TextUtils.isEmpty(options.pageType) && !options.pageType.equals("normal")) {
            PSThreadManager.getInstance().submit(() -> {
                getPageListFromEndpoint(editionGuid, options, null);
            }, "getLivePageList" + editionGuid);
        }
        return getLivePageListFromDb(editionGuid, options);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(final String editionGuid) {
        return getLivePageListFromDb(editionGuid, new ContentOptions());
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @param saved       whether the page is saved (bookmarked) or not
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(final String editionGuid, Boolean saved) {
        return getLivePageListFromDb(editionGuid, "normal", saved);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @param pageType    the type of page to return
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(final String editionGuid, final String pageType) {
        return getLivePageListFromDb(editionGuid, pageType, null);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @param pageType    the type of page to return
     * @param saved       whether the page is saved (bookmarked) or not
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(final String editionGuid, final String pageType, final Boolean saved) {
        final ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        options.bookmarked = saved;
        return getLivePageListFromDb(editionGuid, options);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param saved whether the page is saved (bookmarked) or not
     * @return LiveData<List < ? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(final Boolean saved) {
        return getLivePageListFromDb(null, saved);
    }

    /**
     * Allow the access to the page list of an edition as a live data object
     *
     * @param pageType The type of page to return
     * @param saved       whether the page is saved (bookmarked) or not
     * @return LiveData<List < ? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb2(final String pageType, final boolean saved) {
        return getLivePageListFromDb(null, pageType, saved);
    }

    /**
     * Load a list of page objects from the db based on edition guid
     *
     * @param editionGuid the edition guid to which the resources are linked
     * @param options     for the page list
     * @return LiveData<List<? extends ReaderPage>> live data for a potential list of pages.
     */
    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(final String editionGuid, final ContentOptions options) {
        LiveData<List<ReaderPage>> data = null;
        BaseReaderPageDao pageDao = getPageDao(options.pageType);
        try {
            // Get article record from db for the currently selected edition and page guid.
            final MediatorLiveData<List<ReaderPage>> mData = new MediatorLiveData<>();
            final LiveData<List<ReaderPage>> source;
            // A non-null bookmarked flag filters by saved state, and across all editions when no
            // guid is given. A null flag returns every page of the given edition.
            if (options.bookmarked != null) {
                if (TextUtils.isEmpty(editionGuid)) {
                    // No Edition guid passed in, load all pages for all editions
                    source = pageDao.getLivePages2(options.pageType, options.bookmarked);

                } else {
                    // Filter pages based on whether they are 'bookmarked'
                    source = pageDao.getLivePages(editionGuid, options.pageType, options.bookmarked);
                }
            } else {
                source = pageDao.getLivePages(editionGuid, options.pageType);
            }
            // A mediator wraps the DAO source so callers get a LiveData that re-emits every
            // database update.
            mData.addSource(source, mData::setValue);

            data = mData;
        } catch (Throwable e) {
            onError(null, e, null);
        }
        return data;
    }

    /**
     * Load a list of page objects from the API endpoint
     *
     * @param editionGuid     Typically a edition guid for which you are looking for the first page of
     * @param options         the settings for how the content will be handled
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageListFromEndpoint(final String editionGuid, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        try {
            final String pubGuid = TextUtils.isEmpty(options.uniqueId) ? getPubGuidForEditionGuid(editionGuid) : options.uniqueId;

            // We will not load from the db here, but always go to the feed for the requested page
            // (normal, popup etc)
            getPageListFeed(editionGuid, options, new IContentListener<Feed>() {
                @Override
                public void deliverContent(Feed feed) {
                    try {
                        final JSONObject feedJson = new JSONObject(feed.getContent());
                        Object object = null;

                        // popup page type
                        if (options.pageType.equals("popup")) {
                            final JSONArray popoverArray = feedJson.optJSONArray("popovers");
                            if (popoverArray != null) {
                                final PopupParser popupParser = new PopupParser(pubGuid, editionGuid, feed.isFromCache(), feed.isFromZip(), feed.getLastModified());
                                object = mParserManager.parse(new ListParser(popupParser), popoverArray, null);
                            }
                        }
                        if (object instanceof List) {
                            List<BaseReaderPage> imagePages = (List<BaseReaderPage>) object;
                            if (contentListener != null) {
                                contentListener.deliverContent(imagePages);
                            }
                        } else {
                            if (contentListener != null) {
                                contentListener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG));
                            }
                        }

                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }

                @Override
                public void failed(ContentException ex) {
                    try {
                        if (contentListener != null) {
                            contentListener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }
            });
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a list of page objects from the API endpoint
     *
     * @param editionGuid     Typically a edition guid for which you are looking for the first page of
     * @param pageType        NORMAL, POPUP etc
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageListFromEndpoint(String editionGuid, String pageType, IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        try {
            final ContentOptions options = new ContentOptions();
            options.pageType = pageType;
            getPageListFromEndpoint(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load the first page of content for a list of edition guids
     *
     * @param editionGuids the edition guids for which you are looking for the first page of
     * @param options       The type of pages to return (normal, popup, test etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getFirstPageList(
            final List<String> editionGuids, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        if (contentListener != null) {
            try {
                // The caller's options are changed to page 1 before the lookup.
                options.pageNum = 1;
                if (editionGuids != null) {
                    getPagesForEditions(editionGuids, options, contentListener);
                } else {
                    contentListener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }
    }

    public void getPagesForEditions(final List<String> editionGuids, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            if (contentListener != null) {
                try {
                    if (editionGuids != null && editionGuids.size() > 0) {
                        final BaseReaderPageDao pageDao = getPageDao(options.pageType);
                        final List<? extends BaseReaderPage> readerPages = pageDao.getPages(editionGuids, options.pageType, options.pageNum);
                        // A null result from the DAO calls neither callback.
                        if (readerPages != null) {
                            contentListener.deliverContent(readerPages);
                        }
                    } else {
                        contentListener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
                    }
                } catch (Throwable e) {
                    onError(null, e, contentListener);
                }
            }
        }, "getPagesForEditions ");
    }

    /**
     * Load a list of page objects from the db based on page ids
     *
     * @param pageIds key ids of the pages to be fetched
     * @param options      the settings for how to handle the content
     * @param contentListener  A listener object for the result
     */
    @Override
    public void getPageListFromDb(final List<String> pageIds, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final BaseReaderPageDao pageDao = getPageDao(options.pageType);
                List<? extends BaseReaderPage> readerPages = pageDao.getPages(pageIds, options.pageType);
                if (contentListener != null) {
                    contentListener.deliverContent(readerPages);
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }, "getPageListFromDb");
    }

    @Override
    public void getPageList(final String editionGuid, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        try {
            // Only the normal type, or an empty type, reads from the database. Other types always
            // go to the endpoint.
            if (!TextUtils.isEmpty(options.pageType) && !options.pageType.equals("normal")) {
                getPageListFromEndpoint(editionGuid, options, contentListener);
            } else {
                getPageListFromDb(editionGuid, options, contentListener);
            }
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    @Override
    public void getPageList(final String editionGuid, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        try {
            getPageList(editionGuid, new ContentOptions(), contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load the pages for a given edition guid
     *
     * @param editionGuid    The edition guid for which to match the pages
     * @param pageType       the type of pages to return (normal, popup, test etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageList(final String editionGuid, final String pageType, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        try {
            final ContentOptions options = new ContentOptions();
            options.pageType = pageType;
            getPageList(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }


    /**
     * Load the page list feed for a given edition.
     *
     * @param editionGuid    The edition guid for which to match the pages
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageListFeed(final String editionGuid, final IContentListener<Feed> contentListener) {
        try {
            getPageListFeed(editionGuid, "normal", contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load the page list feed for a given edition.
     *
     * @param editionGuid    The edition guid for which to match the pages
     * @param pageType       the type of pages to return (normal, popup, test etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageListFeed(final String editionGuid, final String pageType, final IContentListener<Feed> contentListener) {
        try {
            final ContentOptions options = new ContentOptions();
            options.pageType = pageType;
            getPageListFeed(editionGuid, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load the page list feed for a given edition.
     *
     * @param editionGuid    The edition guid for which to match the pages
     * @param options         to determine where and if how to load the edition pages. Can read from cache or network
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageListFeed(final String editionGuid, final ContentOptions options, final IContentListener<Feed> contentListener) {
        try {
            // A missing uniqueId is resolved through the edition table, so the edition must
            // already be stored for the path to include its publication guid.
            final String pubGuid = TextUtils.isEmpty(options.uniqueId) ? getPubGuidForEditionGuid(editionGuid) : options.uniqueId;
            String url = null;
            // The page list feed is the edition's popover list, whatever the page type.
            if (!TextUtils.isEmpty(options.additionalUrl)) {
                url = options.additionalUrl;
            } else {
                url = getPopupListUrlForEditionGuid(editionGuid);
            }
            //Populate requestedPath
            if (TextUtils.isEmpty(options.requestedPath)) {
                // Bookmarked or downloaded content goes to the persistent directory for the
                // publication and edition, and everything else goes to the temp directory. A path
                // the caller already set is left unchanged.
                if ((options.bookmarked != null && options.bookmarked) ||
                        (options.downloaded != null && options.downloaded)) {
                    options.requestedPath = mPathManager.getPersistentDirFor(pubGuid, editionGuid);
                } else {
                    options.requestedPath = mPathManager.getTempDirFor(pubGuid, editionGuid);
                }
            }
            final String finalUrl = url;
            getFeed(url, options, new IContentListener<Feed>() {
                @Override
                public void deliverContent(Feed content) {
                    if (contentListener != null) {
                        contentListener.deliverContent(content);
                    }
                }

                @Override
                public void failed(ContentException ex) {
                    // The retry without a last-modified parameter happens only for a connection
                    // error while the device is offline. Any other failure, and a failure of the
                    // retry itself, goes to contentListener.
                    if (ContentException.Reason.CONNECTION_ERROR.toString().equalsIgnoreCase(ex.getLocalizedMessage()) && !NetworkUtils.isConnected(mApplication)) {
                        String lastModDate = PSUtils.convertTimeStampToDate(options.lastModified);
                        String nonLmUrl = PSUtils.stripLastModified(finalUrl, lastModDate);
                        getFeed(nonLmUrl, options, new IContentListener<Feed>() {
                            @Override
                            public void deliverContent(Feed content) {
                                if (contentListener != null) {
                                    contentListener.deliverContent(content);
                                }
                            }

                            @Override
                            public void failed(ContentException ex) {
                                if (contentListener != null) {
                                    contentListener.failed(ex);
                                }
                            }
                        });
                    } else if (contentListener != null) {
                        contentListener.failed(ex);
                    }
                }
            });
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Load a page list from the db based on edition guid
     *
     * @param editionGuid    The edition guid for which to match the pages
     * @param options         to determine which pages to load from the db
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageListFromDb(final String editionGuid, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final BaseReaderPageDao pageDao = getPageDao(options.pageType);
                List<? extends BaseReaderPage> readerPages;
                // A downloaded filter takes priority over the bookmarked filter. When both are
                // set, only downloaded pages are returned.
                if (options.downloaded != null && options.downloaded) {
                    if (TextUtils.isEmpty(editionGuid)) {
                        readerPages = pageDao.getDownloadedPages(options.downloaded);
                    } else {
                        readerPages = pageDao.getDownloadedPages(editionGuid, options.downloaded);
                    }
                } else if (options.bookmarked == null) {
                    if (TextUtils.isEmpty(editionGuid)) {
                        // No Edition guid passed in, load all pages for all editions
                        readerPages = pageDao.getPages((String) null, options.pageType);
                    } else {
                        // Editions guid passed - filter by value
                        readerPages = pageDao.getPages(editionGuid, options.pageType);
                    }

                } else {
                    if (TextUtils.isEmpty(editionGuid)) {
                        // No Edition guid passed in, load all pages for all editions
                        readerPages = pageDao.getPages2(options.pageType, options.bookmarked);

                    } else {
                        // Filter pages based on whether they are 'bookmarked'
                        readerPages = pageDao.getPages(editionGuid, options.pageType, options.bookmarked);
                    }
                }
                if (contentListener != null) {
                    contentListener.deliverContent(readerPages);
                }
            } catch (Throwable e) {
                onError(null, e, contentListener);
            }
        }, "getPageListFromDb " + editionGuid);
    }


    @Override
    public void isBookmarked(final int pageNum, final String pageType, final String editionGuid, final com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Boolean> resultListener) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    BaseReaderPageDao dao = getPageDao(pageType);
                    resultListener.result(dao.isBookmarked(null, pageNum, editionGuid));
                }
            }
        }, "isBookmarked " + pageNum);
    }

    @Override
    public void isBookmarked(final String id, final String pageType, final String editionGuid, final com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Boolean> resultListener) {
        PSThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    BaseReaderPageDao dao = getPageDao(pageType);
                    resultListener.result(dao.isBookmarked(id, -1, editionGuid));
                }
            }
        }, "isBookmarked " + id);
    }

    /**
     * Allows the loading of some content for a page object
     *
     * @param generalPage     The page object to pull data from (url, guid etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageContent(final BaseReaderPage generalPage, final String pageType, final IContentListener<SimpleContent<?>> contentListener) {
        try {
            if ("popup".equals(pageType)) {
                getPopupContent(generalPage, contentListener);
            } else {
                getPageContent(generalPage, contentListener);
            }
        } catch (Throwable e) {
            onError(generalPage, e, contentListener);
        }
    }

    /**
     * Allows the loading of some content for a page object
     *
     * @param generalPage     The page object to pull data from (url, guid etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPageContent(final BaseReaderPage generalPage, final IContentListener<SimpleContent<?>> contentListener) {
        try {
            final IContentListener internalContentListener = new IContentListener<ByteContent>() {
                @Override
                public void deliverContent(ByteContent content) {
                    // A null result calls neither callback.
                    if (content != null) {
                        try {
                            String contentId = content.getId();
                            // Content that has an empty id or "0" takes the page's id, so callers
                            // can link the bytes back to the page.
                            if (TextUtils.isEmpty(contentId) || contentId.equals("0")) {
                                content.setId(generalPage.getId());
                            }
                            // A zero last-modified value is filled from the page's own value.
                            if (content.getLastModified() == 0) {
                                content.setLastModified(generalPage.getLastModified());
                            }
                            if (contentListener != null) {
                                contentListener.deliverContent(content);
                            }
                        } catch (Throwable e) {
                            onError(generalPage, e, contentListener);
                        }
                    }
                }

                @Override
                public void failed(ContentException ex) {
                    try {
                        if (contentListener != null) {
                            contentListener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(generalPage, e, contentListener);
                    }
                }
            };

            final String url = generalPage.getUrl();
            // Only zipped or downloaded pages check the cache first. Others always download.
            if (generalPage.isFromZip() || generalPage.isDownloaded()) {
                // Load the page content from cache or network
                CacheDaoListener cacheDaoListener = new CacheDaoListener() {

                    @Override
                    public void success(CachedObject cachedObject) {
                        if (cachedObject != null) {
                            try {
                                // If we can connect and the content is expired (and not from zip - zips won't have new content)
                                // then download fresh content
                                if (!NetworkUtils.isConnected(mApplication) || !cachedObject.isExpired() || cachedObject.isFromZip()) {
                                    cachedObject.setIsFromCache(true);
                                    // Return data
                                    if (cachedObject.data != null) {
                                        final ByteContent feed = new ByteContent(cachedObject);
                                        internalContentListener.deliverContent(feed);
                                        return;
                                    } else if (!TextUtils.isEmpty(cachedObject.getDirPath())) {
                                        // Attempt to get the content from the disk using the linked path
                                        final byte[] bytes = mCacheManager.getCachedBytesFromDisk(cachedObject);
                                        if (bytes != null) {
                                            cachedObject.data = bytes;
                                            final ByteContent feed = new ByteContent(cachedObject);
                                            internalContentListener.deliverContent(feed);
                                            return;
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                onError(null, e, contentListener);
                            }
                        }
                        // Control reaches here on any cache miss, on stale data while connected,
                        // or on unreadable cache data. All of these download.
                        downloadPageContent(generalPage, internalContentListener);
                    }

                    @Override
                    public void failure(String key, ContentException cEx) {
                        try {
                            downloadPageContent(generalPage, internalContentListener);
                        } catch (Throwable e) {
                            onError(generalPage, e, contentListener);
                        }
                    }
                };
                mCacheManager.getCachedObjectByUrl(url, cacheDaoListener);
            } else {
                downloadPageContent(generalPage, internalContentListener);
            }
        } catch (Throwable e) {
            onError(generalPage, e, contentListener);
        }
    }

    protected void downloadPageContent(final BaseReaderPage generalPage, final IContentListener<ByteContent> internalContentListener) {
        try {
            final ContentOptions options = new ContentOptions();
            options.requestedPath = mPathManager.getCurrentPathForContent(generalPage);
            // Page content downloads allow 30000 ms.
            options.timeout = 30000;
            getBytesFromUrl(generalPage.getUrl(), options, internalContentListener);
        } catch (Throwable e) {
            onError(generalPage, e, internalContentListener);
        }
    }

    /**
     * Allows the loading of some content for a popup page object
     *
     * @param generalPage     The page object to pull data from (url, guid etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPopupContent(final BaseReaderPage generalPage, final IContentListener<SimpleContent<?>> contentListener) {
        if (contentListener != null) {
            try {
                final IContentListener internalContentListener = new IContentListener<Feed>() {
                    @Override
                    public void deliverContent(Feed feed) {
                        try {
                            // Parse to simpleContent object and load back to listener
                            Object object = mParserManager.parse(new PopupContentParser(feed), feed.getContent(), null);
                            if (object instanceof PopupContentObject) {
                                final PopupContentObject content = (PopupContentObject) object;
                                String contentId = content.getId();
                                // An empty id or "0" takes the page's id, as with byte content.
                                if (TextUtils.isEmpty(contentId) || contentId.equals("0")) {
                                    content.setId(generalPage.getId());
                                }
                                contentListener.deliverContent(content);
                            } else {
                                contentListener.failed(new ContentException(ContentException.Reason.PARSE_FAILED, TAG));
                            }
                        } catch (Throwable e) {
                            onError(generalPage, e, contentListener);
                        }
                    }

                    @Override
                    public void failed(ContentException ex) {
                        try {
                            contentListener.failed(ex);
                        } catch (Throwable e) {
                            onError(generalPage, e, contentListener);
                        }
                    }
                };

                final String url = generalPage.getUrl();
                if (generalPage.isFromZip() || generalPage.isDownloaded()) {
                    // Load the page content from cache or network
                    CacheDaoListener cacheDaoListener = new CacheDaoListener() {

                        @Override
                        public void success(CachedObject cachedObject) {
                            if (cachedObject != null) {
                                try {
                                    // If we can connect and the content is expired (and not from zip - zips won't have new content)
                                    // then download fresh content
                                    if (!NetworkUtils.isConnected(mApplication) || !cachedObject.isExpired() || cachedObject.isFromZip()) {
                                        cachedObject.setIsFromCache(true);
                                        // Return data
                                        if (cachedObject.data != null) {
                                            final Feed feed = new Feed(cachedObject);
                                            internalContentListener.deliverContent(feed);
                                            return;
                                        } else if (!TextUtils.isEmpty(cachedObject.getDirPath())) {
                                            // Attempt to get the article from the disk using the linked path
                                            final byte[] bytes = mCacheManager.getCachedBytesFromDisk(cachedObject);
                                            if (bytes != null) {
                                                cachedObject.data = bytes;
                                                final Feed feed = new Feed(cachedObject);
                                                internalContentListener.deliverContent(feed);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    onError(generalPage, e, contentListener);
                                }
                            }
                            downloadPopupContent(generalPage, internalContentListener);
                        }

                        @Override
                        public void failure(String key, ContentException cEx) {
                            try {
                                downloadPopupContent(generalPage, internalContentListener);
                            } catch (Throwable e) {
                                onError(generalPage, e, contentListener);
                            }
                        }
                    };
                    mCacheManager.getCachedObjectByUrl(url, cacheDaoListener);
                } else {
                    downloadPopupContent(generalPage, internalContentListener);
                }
            } catch (Throwable e) {
                onError(generalPage, e, contentListener);
            }
        }
    }

    /**
     * Allows the loading of the popup content object for a page object
     *
     * @param generalPage     The page object to pull data from (url, guid etc)
     * @param contentListener A listener object for the result
     */
    @Override
    public void getPopupContentObject(final BaseReaderPage generalPage, final IContentListener<PopupContentObject> contentListener) {
        if (contentListener != null) {
            try {
                final IContentListener internalContentListener = new IContentListener<Feed>() {
                    @Override
                    public void deliverContent(Feed feed) {
                        try {
                            // Parse to simpleContent object and load back to listener
                            Object object = mParserManager.parse(new PopupContentParser(feed), feed.getContent(), null);
                            if (object instanceof PopupContentObject) {
                                final PopupContentObject content = (PopupContentObject) object;
                                contentListener.deliverContent(content);
                            } else {
                                contentListener.failed(new ContentException(ContentException.Reason.PARSE_FAILED, TAG));
                            }
                        } catch (Throwable e) {
                            onError(generalPage, e, contentListener);
                        }
                    }

                    @Override
                    public void failed(ContentException ex) {
                        try {
                            contentListener.failed(ex);
                        } catch (Throwable e) {
                            onError(generalPage, e, contentListener);
                        }
                    }
                };

                final String url = generalPage.getUrl();
                if (generalPage.isFromZip() || generalPage.isDownloaded()) {
                    // Load the page content from cache or network
                    CacheDaoListener cacheDaoListener = new CacheDaoListener() {

                        @Override
                        public void success(CachedObject cachedObject) {
                            if (cachedObject != null) {
                                try {
                                    // If we can connect and the content is expired (and not from zip - zips won't have new content)
                                    // then download fresh content
                                    if (!NetworkUtils.isConnected(mApplication) || !cachedObject.isExpired() || cachedObject.isFromZip()) {
                                        cachedObject.setIsFromCache(true);
                                        // Return data
                                        if (cachedObject.data != null) {
                                            final Feed feed = new Feed(cachedObject);
                                            internalContentListener.deliverContent(feed);
                                            return;
                                        } else if (!TextUtils.isEmpty(cachedObject.getDirPath())) {
                                            // Attempt to get the article from the disk using the linked path
                                            final byte[] bytes = mCacheManager.getCachedBytesFromDisk(cachedObject);
                                            if (bytes != null) {
                                                cachedObject.data = bytes;
                                                final Feed feed = new Feed(cachedObject);
                                                internalContentListener.deliverContent(feed);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    onError(generalPage, e, contentListener);
                                }
                            }
                            downloadPopupContent(generalPage, internalContentListener);
                        }

                        @Override
                        public void failure(String key, ContentException cEx) {
                            try {
                                downloadPopupContent(generalPage, internalContentListener);
                            } catch (Throwable e) {
                                onError(generalPage, e, contentListener);
                            }
                        }
                    };
                    mCacheManager.getCachedObjectByUrl(url, cacheDaoListener);
                } else {
                    downloadPopupContent(generalPage, internalContentListener);
                }
            } catch (Throwable e) {
                onError(generalPage, e, contentListener);
            }
        }
    }

    protected void downloadPopupContent(final BaseReaderPage generalPage, final IContentListener<Feed> internalContentListener) {
        try {
            final ContentOptions options = new ContentOptions();
            options.requestedPath = mPathManager.getCurrentPathForContent(generalPage);
            getFeed(generalPage.getUrl(), options, internalContentListener);
        } catch (Throwable e) {
            onError(generalPage, e, internalContentListener);
        }
    }

    /**
     * Caching helper - thin api to the room db
     *
     * @param editionGuid the edition guid to find the pub guid for
     */
    @Override
    public String getPubGuidForEditionGuid(final String editionGuid) {
        return mReaderEditionDao.getPubGuidForEditionGuid(editionGuid);
    }

    /**
     * Caching helper - thin api to the room db
     *
     * @param editionGuid the edition guid to find the popup list url for
     * @return the popup list url from the database
     */
    @Override
    public String getPopupListUrlForEditionGuid(final String editionGuid) {
        return mReaderEditionDao.getPopupListUrlForEditionGuid(editionGuid);
    }

    /**
     * Caching helper - thin api to the room db
     *
     * @param edition         the edition object to be saved to the database
     * @param contentListener Callback for the result
     */
    @Override
    public void insertEdition(final PageCollection edition, final IContentListener<PageCollection> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                mReaderEditionDao.upsert((ReaderEdition) edition);
                if (contentListener != null) {
                    // The listener is called only after the upsert, so a delivered edition is
                    // already stored.
                    contentListener.deliverContent(edition);
                }
            } catch (Throwable e) {
                onError(edition, e, contentListener);
            }


        }, "insertEdition " + edition.getName());
    }

    /**
     * Caching helper - thin api to the room db
     *
     * @param page            the generic page object to be saved to the database
     * @param contentListener Callback for the result
     */
    @Override
    public void insertPage(final BaseReaderPage page, final IContentListener<BaseReaderPage> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final BaseReaderPageDao dao = getPageDao(page.getPageType());
                // Success is never reported here. Only failures reach the listener.
                dao.upsert(page);
            } catch (Throwable e) {
                onError(page, e, contentListener);

            }
        }, "insertPage " + page.getName());
    }

    @Override
    public void insertPages(final List<BaseReaderPage> pageList, final String pageType, final IContentListListener<? extends BaseReaderPage> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final BaseReaderPageDao dao = getPageDao(pageType);
                // Pages are inserted through the DAO for the given type, and no success callback
                // is made.
                dao.insert(pageList);
            } catch (Throwable e) {
                onError(null, e, contentListener);

            }
        }, "insertPages ");
    }

    /**
     * Caching helper - thin api to the room db
     *
     * @param edition         the generic edition object to be saved to the database
     * @param contentListener Callback for the result
     */
    @Override
    public void updateEdition(final PageCollection edition, final IContentListener<PageCollection> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                // The cast limits this method to ReaderEdition, and success is never reported.
                mReaderEditionDao.update((ReaderEdition) edition);
            } catch (Throwable e) {
                onError(edition, e, contentListener);
            }
        }, "updateEdition " + edition.getName());
    }

    /**
     * Caching helper - thin api to the room db
     *
     * @param page            the generic page object to be saved to the database
     * @param contentListener Callback for the result
     */
    @Override
    public void updatePage(final BaseReaderPage page, final IContentListener<BaseReaderPage> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                final BaseReaderPageDao dao = getPageDao(page.getPageType());
                // The page is upserted rather than updated, so a page not yet saved is inserted.
                dao.upsert(page);
                if (contentListener != null) {
                    contentListener.deliverContent(page);
                }
            } catch (Throwable e) {
                onError(page, e, contentListener);

            }
        }, "updatePage " + page.getName());

    }

    /**
     * Moves a reader edition (or page) to a new location. Commonly used to
     * save a cached version of an edition to somewhere more permanent like the app folder
     *
     * @param content         the ReaderEdition object that needs to be moved
     * @param requestedPath   the new path onto which the content will be moved
     * @param contentListener A listener object for the result
     */
    @Override
    public void moveContent(final IContent content, final String requestedPath, final IContentListener<IContent> contentListener) {
        // A null content returns with no callback.
        if (content == null) {
            // No listener is called for null content.
            return; // exit early
        }
        try {
            // Call into the cache manager to update the cached object with the new location
            ICacheManager cacheManager = mCacheManager;

            String url = content.getKey();
            if (url != null) {
                cacheManager.getCachedObject(url, new CacheDaoListener() {
                    @Override
                    public void success(final CachedObject cachedObject) {
                        try {
                            cacheManager.updateCache(cachedObject, requestedPath, new CacheDaoListener() {

                                @Override
                                public void success(final CachedObject newCachedObject) {
                                    try {
                                        if (content instanceof BaseReaderPage) {
                                            final BaseReaderPage page = (BaseReaderPage) content;
                                            // Update the page dir if it changed
                                            if (!content.getContentDir().equals(newCachedObject.getDirPath())) {
                                                page.setContentDir(newCachedObject.getDirPath());
                                            }
                                            updatePage(page, null); // save to the db
                                        } else if (content instanceof ReaderEdition) {
                                            final ReaderEdition edition = (ReaderEdition) content;
                                            if (!content.getContentDir().equals(newCachedObject.getDirPath())) {
                                                edition.setContentDir(newCachedObject.getDirPath());
                                            }
                                            updateEdition(edition, null); // save to the db
                                        }
                                        if (contentListener != null) {
                                            contentListener.deliverContent(content);
                                        }
                                    } catch (Throwable e) {
                                        onError(content, e, contentListener);
                                    }
                                }

                                @Override
                                public void failure(final String key, final ContentException cEx) {
                                    try {
                                        if (contentListener != null) {
                                            contentListener.failed(new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
                                        }
                                    } catch (Throwable e) {
                                        onError(content, e, contentListener);

                                    }
                                }
                            });
                        } catch (Throwable e) {
                            onError(content, e, contentListener);
                        }
                    }

                    @Override
                    public void failure(final String key, final ContentException cEx) {
                        try {
                            if (contentListener != null) {
                                contentListener.failed(new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
                            }
                        } catch (Throwable e) {
                            onError(content, e, contentListener);

                        }
                    }
                });
            } else {
                if (contentListener != null) {
                    contentListener.failed(new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
                }
            }

            // Move associated PXML AND JPG for caching purposes
            if (content instanceof ReaderPage && "normal".equals(((ReaderPage) content).getPageType())) {
                ReaderPage readerPage = ((ReaderPage) content);
                CacheDaoListener jpgCacheListener = new CacheDaoListener() {
                    @Override
                    public void success(final CachedObject newCachedObject) {
                        try {
                            cacheManager.updateCache(newCachedObject, requestedPath, null);
                        } catch (Throwable e) {
                            onError(readerPage, e, contentListener);
                        }
                    }

                    // A missing JPG or PXML in the cache is ignored, and the main content move
                    // still goes ahead.
                    @Override
                    public void failure(final String key, final ContentException cEx) {
                    }
                };

                CacheDaoListener pxmlCacheListener = new CacheDaoListener() {
                    @Override
                    public void success(final CachedObject newCachedObject) {
                        try {
                            cacheManager.updateCache(newCachedObject, requestedPath, null);
                        } catch (Throwable e) {
                            onError(readerPage, e, contentListener);
                        }
                    }

                    @Override
                    public void failure(final String key, final ContentException cEx) {
                    }
                };

                final Uri pageImgUrl = mEndpointManager.getPageJpgEndpoint(readerPage.getIosPid(), readerPage.isEncrypted(), content.getLastModified());
                cacheManager.getCachedObject(pageImgUrl.toString(), jpgCacheListener);

                //load pxml from cache
                final Uri pXmlUrl = mEndpointManager.getPXMLEndpoint(readerPage, content.getLastModified());
                cacheManager.getCachedObject(pXmlUrl.toString(), pxmlCacheListener);
            }
        } catch (Throwable e) {
            onError(content, e, contentListener);
        }
    }

    final void insertEditionIfNeeded(final PageCollection edition, final List<BaseReaderPage> pages, final String pageType,
                                             final BaseListener listener) {
        try {
            /* Technically what's inserted in the table is a PageCollection that contains as well the list of pages.
             * Reduce insertions if data didn't change.
             */
            final Integer editionHashCode = mEditionHashes.get(getEditionHashKey(edition.getId(), pageType));
            // The hash of the whole edition object decides whether anything is written. If it
            // matches the value stored for this edition id and page type, both the edition and its
            // pages are skipped, so the change check relies entirely on how PageCollection
            // computes hashCode.
            final int newEditionHashCode = edition.hashCode();
            if ( editionHashCode == null || editionHashCode.intValue() != newEditionHashCode ) {
                insertEdition(edition, null);
                if (pages != null) {
                    insertPages(pages, pageType, null);
                }
                // The hash is recorded right after both inserts are submitted, not when they
                // finish. A repeat call with an unchanged edition is therefore skipped even if the
                // earlier background writes are still pending.
                mEditionHashes.put(getEditionHashKey(edition.getId(), pageType), newEditionHashCode);
            }
        } catch (Throwable e) {
            onError(edition, e, listener);
        }
    }

    final String getEditionHashKey(final String editionId, final String pageType) {
        // The page type is part of the key so that each type keeps its own hash for the same
        // edition. For example, edition "abc" with type "popup" is stored under "abc_popup", apart
        // from "abc_normal".
        return editionId + "_" + pageType;
    }


    /**
     * Loads a byte image from an endpoint
     *
     * @param imageEndpoint  - the full endpoint of the image
     * @param contentListener A listener object for the result
     */
    @Override
    public void getImage(String imageEndpoint, final IContentListener<ByteContent> contentListener) {
        try {
            ContentOptions options = new ContentOptions();
            getImage(imageEndpoint, options, contentListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Loads a byte image from an endpoint
     *
     * @param imageEndpoint  - the full endpoint of the image
     * @param options         to determine where and if how to load the image. Can read from db, cache or network
     * @param contentListener A listener object for the result
     */
    @Override
    public void getImage(String imageEndpoint, final ContentOptions options, final IContentListener<ByteContent> contentListener) {
        try {
            IContentListener imageListener = new IContentListener<ByteContent>() {
                @Override
                public void deliverContent(ByteContent content) {
                    if (content != null) {
                        // All types of image requests get caught here
                        try {
                            // A null result calls neither callback.
                            contentListener.deliverContent(content);
                        } catch (Throwable e) {
                            onError(content, e, contentListener);
                        }
                    }
                }

                @Override
                public void failed(ContentException ex) {
                    try {
                        if (contentListener != null) {
                            contentListener.failed(ex);
                        }
                    } catch (Throwable e) {
                        onError(null, e, contentListener);
                    }
                }
            };
            // The result of the URL check is not used, and the request always goes ahead.
            PSUtils.isValidUrl(imageEndpoint);
            getBytesFromUrl(imageEndpoint, options, imageListener);
        } catch (Throwable e) {
            onError(null, e, contentListener);
        }
    }

    /**
     * Check if we have data for a given edition including pages (edition object joins with page list)
     *
     * @param edGuid         the edition guid to load
     * @param contentListener A listener object for the result
     */
    @Override
    public void hasEdition(final String edGuid, final IContentListener<PageCollection> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            if (contentListener != null) {
                try {
                    ReaderEdition edition = mReaderEditionDao.getEdition(edGuid);

                    if (edition != null) {
                        // Only normal pages are attached. Popup articles are not loaded here.
                        List<ReaderPage> editionPages = mReaderPageDao.getPages(edition.getEditionGuid());
                        edition.setPages(editionPages);
                        contentListener.deliverContent(edition);
                    } else {
                        contentListener.failed(new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
                    }
                } catch (Throwable e) {
                    onError(null, e, contentListener);
                }
            }
        }, "hasEdition");
    }

    /**
     * Check if we have data for a given list of editions including pages (edition object joins with page list)
     *
     * @param contentListener A listener object for the result
     */
    @Override
    public void hasEditions(final List<String> edGuids, final IContentListListener<List<? extends PageCollection>> contentListener) {
        PSThreadManager.getInstance().submit(() -> {
            if (contentListener != null) {
                try {
                    final List<ReaderEdition> editions = mReaderEditionDao.getEditions(edGuids);
                    // Each edition is loaded together with its normal pages, one query per
                    // edition.
                    for (final PageCollection edition : editions) {
                        edition.setPages(mReaderPageDao.getPages(edition.getEditionGuid()));
                    }

                    if (editions != null) {
                        contentListener.deliverContent(editions);
                    } else {
                        contentListener.failed(new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
                    }
                } catch (Throwable e) {
                    onError(null, e, contentListener);
                }
            }
        }, "hasEditions");
    }


    /**
     * Delete the editions whose content is missing from disk
     *
     * @param resultListener receives whether the cleanup succeeded
     */
    @Override
    public void dbCleanup(final com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Boolean> resultListener) {
        try {
            final List<ReaderEdition> editions = mReaderEditionDao.getEditions();
            final List<PageCollection> editionsToDelete = new ArrayList<>();
            for (ReaderEdition edition : editions) {
                final String fullPath = edition.getFullPath();
                // Editions whose files are gone, or that have no recorded path, are deleted as
                // stale.
                if (fullPath != null) {
                    if (!new File(fullPath).exists()) {
                        editionsToDelete.add(edition);
                    }
                } else {
                    editionsToDelete.add(edition);
                }
            }
            // The result is true once every delete has reported back, even if some of them failed.
            if (!editionsToDelete.isEmpty()) {
                deleteEditions(editionsToDelete, new IContentListListener<List<PageCollection>>() {
                    @Override
                    public void deliverContent(final List<PageCollection> content) {
                        try {
                            resultListener.result(true);
                        } catch (Throwable e) {
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                            resultListener.result(false);
                        }
                    }

                    @Override
                    public void failed(final ContentException ex) {
                        try {
                            resultListener.result(false);
                        } catch (Throwable e) {
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                            resultListener.result(false);
                        }
                    }
                });
            } else {
                // Nothing to delete counts as success.
                resultListener.result(true);
            }
        } catch (Throwable e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            resultListener.result(false);
        }
    }

    /**
     * Wraps a caller listener for one download and hands it a Feed or a ByteContent built from the
     * result. It removes its own map entry when done, so cancel only sees requests still in
     * flight. Zip downloads report progress, and complete, through it as a progress listener.
     */
    private class DownloaderListener<T extends IContent> implements IDownloadsManager.IDownloaderWithProgressListener {
        private IContentListener<T> mContentListener;
        private final boolean mIsFeed;

        public DownloaderListener(final IContentListener<T> contentListener, final boolean isFeed) {
            super();
            mContentListener = contentListener;
            mIsFeed = isFeed;
        }

        @Override
        public void downloadComplete(final String requestUrl, final CachedObject result, final GenericRequest<?> request) {
            IContent content = null;
            try {
                // The entry is removed before delivering, so an exception thrown by the caller's
                // listener cannot leave it registered. The catch below removes it again for the
                // same reason.
                removeContentListener(requestUrl, this);
                if(mContentListener != null) {
                    // A download that was cancelled by hand after it finished is still
                    // reported as CANCELLED, not as content.
                    if (request != null && request.isCanceled()) {
                        mContentListener.failed(new ContentException(ContentException.Reason.CANCELLED, TAG));
                        return;
                    }
                    content = mIsFeed ? new Feed(result) : new ByteContent(result);
                    mContentListener.deliverContent((T) content);
                }
            } catch (Throwable e) {
                removeContentListener(requestUrl, this);
                PSContentManager.this.onError(content, e, mContentListener);
            }
        }

        @Override
        public void failed(final String requestUrl, final GenericRequest<?> request, final ContentException cEx) {
            // Removal relies on the failure carrying the URL the request was registered under.
            // Otherwise the entry stays in the map.
            removeContentListener(requestUrl, this);
            if (mContentListener != null) {
                mContentListener.failed(cEx);
            }
        }

        @Override
        public void progressUpdate(final String requestUrl, final int progress, final PSEditionManager.PSDownloadState state, final GenericRequest<?> request) {
            if (mContentListener instanceof IContentProgressListener) {
                ((IContentProgressListener) mContentListener).progressUpdate(requestUrl, progress, state);
            }
        }
    }
}
