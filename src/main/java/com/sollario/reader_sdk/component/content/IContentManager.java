/*
 * Declares the content layer's contract. Content is asked for by guid, URL, Uri, page number or
 * index, or a ContentOptions bundle, and comes back through a listener or as LiveData. Single
 * objects use IContentListener, collections use IContentListListener, and IContentProgressListener
 * adds download progress. Many methods come as overloads that differ only by an added pageType,
 * ContentOptions or flag; ContentOptions fields such as requestedPath, cacheStrategy, pageType,
 * pageId and pageNum can carry those keys in one object. Two lookups return a String directly
 * instead of going through a listener.
 */
package com.sollario.reader_sdk.component.content;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.listener.BaseListener;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.utilities.Listeners;

import java.util.Date;
import java.util.List;

/**
 * Loads, stores and deletes the reader's content: config, publications, editions, pages, popups,
 * search results, images and zips. Results arrive through listeners.
 */
public interface IContentManager {

    /** Receives one content object or the failure. */
    interface IContentListener<T extends IContent> extends BaseListener {
        /**
         * T is bound to IContent, so only content objects are delivered here; lists go through
         * IContentListListener instead.
         */
        void deliverContent(T content);
    }

    /** Receives a list (or other collection) of content or the failure. */
    interface IContentListListener<T> extends BaseListener {
        /**
         * T is unbounded, so the same listener carries a List, a List of a wildcard type or
         * another shape, as the methods below use.
         */
        void deliverContent(T content);
    }

    /** A content listener that also hears the progress of a download. */
    interface IContentProgressListener extends IContentListener {
        /**
         * Extends the raw IContentListener, so its deliverContent takes any IContent; each
         * progress call names the download by its URL.
         */
        void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state);
    }

    /**
     * A request is named here by its URL alone.
     */
    void cancel(String url);

    void deletePage(BaseReaderPage page, IContentListener<BaseReaderPage> contentListener);

    void deleteEdition(PageCollection edition, IContentListener<PageCollection> contentListener);

    void deleteCachedEditions(IContentListListener<List<PageCollection>> listener);

    /**
     * Identified by a numeric download id instead of a URL; the listener is typed for an edition.
     */
    void deleteTempZip(long downloadId, IContentListener<PageCollection> contentListener);

    void getBytesFromUrl(String url, IContentListener<ByteContent> contentListener);

    /**
     * Each fetch of bytes, feeds, zips and images has a form without ContentOptions and one with
     * it, whose fields such as cacheStrategy and timeout describe the request.
     */
    void getBytesFromUrl(String url, ContentOptions options, IContentListener<ByteContent> contentListener);

    void getFeed(String feedEndpoint, IContentListener<Feed> contentListener);

    void getFeed(String feedEndpoint, ContentOptions options, IContentListener<Feed> contentListener);

    /**
     * Search comes in two shapes: a query with a guid and an isEdition flag, or a ready search
     * endpoint.
     */
    void getSearchResults(String query, String guid, boolean isEdition, IContentListListener<List<SearchResult>> contentListener);

    void getSearchResults(String searchEndpoint, IContentListListener<List<SearchResult>> contentListener);

    /**
     * This form takes a raw IContentListener, so the delivered type is not checked by the
     * compiler; the options form fixes it to ByteContent.
     */
    void getZip(String zipUrl, IContentListener contentListener);

    void getZip(String url, ContentOptions options, IContentListener<ByteContent> contentListener);

    /**
     * The config can be asked for with no source, from a URL string or from an android Uri.
     */
    void getConfig(IContentListener<PSConfig> contentListener);

    void getConfig(String url, IContentListener<PSConfig> contentListener);

    void getConfig(Uri configUri, IContentListener<PSConfig> contentListener);

    /**
     * Completion is signalled through the utilities CompleteFailedListener, not through a content
     * listener.
     */
    void cacheConfigResources(PSConfig targetConfig, Listeners.CompleteFailedListener successListener);

    void getPublication(ContentOptions options, IContentListener<ReaderPublication> contentListener);

    void getEdition(String edGuid, IContentListener<PageCollection> contentListener);

    /**
     * pageType is a plain String; ContentOptions defaults its own pageType to "normal".
     */
    void getEdition(String edGuid, String pageType, IContentListener<PageCollection> contentListener);

    void getEdition(String editionGuid, ContentOptions options, IContentListener<PageCollection> contentListener);

    void getEditionArticlesOnly(PageCollection edition, IContentListener<PageCollection> contentListener);

    void getZones(ContentOptions options, IContentListListener<List<ReaderPublication>> contentListener);

    void getZones(String pubGuid, Date date, IContentListListener<List<ReaderPublication>> contentListener);

    /**
     * Returns LiveData of some PageCollection subtype, so callers observe it instead of passing a
     * listener and receive each value it is set to.
     */
    LiveData<? extends PageCollection> getLiveEdition(String editionGuid, ContentOptions options);

    LiveData<? extends PageCollection> getDistinctLiveEdition(String editionGuid, ContentOptions options);

    void getEditionListFromDb(IContentListListener<List<PageCollection>> contentListener);

    /**
     * downloaded is a Boolean object, so null is a possible third value besides true and false.
     */
    void getEditionListFromDb(Boolean downloaded, IContentListListener<List<PageCollection>> contentListener);

    void getEditionListFromDb(List<String> editionGuids, IContentListListener<List<PageCollection>> contentListener);

    <T extends IContent> void getEditionListFromDb(List<String> editionGuids, Boolean downloaded, IContentListListener<List<T>> contentListener);

    void getFirstPage(String editionGuid, ContentOptions options, IContentListener<BaseReaderPage> contentListener);

    LiveData<ReaderPage> getLivePage(ContentOptions options);

    /**
     * Pages are looked up by guid, by edition plus guid, or by index, each with or without
     * pageType, or by ContentOptions, which also holds pageId, pageNum and pageType.
     */
    LiveData<ReaderPage> getLivePage(String pageGuid);

    LiveData<ReaderPage> getLivePage(String editionGuid, String pageGuid);

    LiveData<ReaderPage> getLivePage(String editionGuid, String pageType, String pageGuid);

    /**
     * The int is named pageIndex here, while getPageFromDb and isBookmarked call their int
     * pageNum.
     */
    LiveData<ReaderPage> getLivePage(String editionGuid, int pageIndex);

    LiveData<ReaderPage> getLivePage(String editionGuid, String pageType, int pageIndex);

    LiveData<ReaderPage> getLivePage(String editionGuid, ContentOptions options);

    void getPageFromDb(String pageGuid, IContentListener<BaseReaderPage> contentListener);

    void getPageFromDb(String editionGuid, String pageGuid, IContentListener<BaseReaderPage> contentListener);

    void getPageFromDb(String editionGuid, String pageGuid, String pageType, IContentListener<BaseReaderPage> contentListener);

    void getPageFromDb(String editionGuid, int pageNum, IContentListener<BaseReaderPage> contentListener);

    void getPageFromDb(String editionGuid, int pageNum, String pageType, IContentListener<BaseReaderPage> contentListener);

    void getPageFromDb(ContentOptions options, IContentListener<BaseReaderPage> contentListener);

    void getPageFromDb(String editionGuid, ContentOptions options, IContentListener<BaseReaderPage> contentListener);

    LiveData<List<ReaderPage>> getLivePageList(String editionGuid);

    LiveData<List<ReaderPage>> getLivePageList(String editionGuid, String pageType);

    LiveData<List<ReaderPage>> getLivePageList(String editionGuid, ContentOptions options);

    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid);

    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, Boolean saved);

    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, String pageType);

    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, String pageType, Boolean saved);

    LiveData<List<ReaderPage>> getLivePageListFromDb(Boolean saved);

    /**
     * Unlike the other getLivePageListFromDb forms, saved is a primitive boolean here, so it
     * cannot be null.
     */
    LiveData<List<ReaderPage>> getLivePageListFromDb2(String pageType, boolean saved);

    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, ContentOptions options);

    /**
     * Page lists come from three families, FromEndpoint, FromDb and plain getPageList; each
     * delivers a List of some BaseReaderPage subtype.
     */
    void getPageListFromEndpoint(String editionGuid, ContentOptions options, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    void getPageListFromEndpoint(String editionGuid, String pageType, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    /**
     * Takes several edition guids at once, with one ContentOptions for all of them.
     */
    void getFirstPageList(List<String> editionGuids, ContentOptions options, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    void getPageListFromDb(List<String> pageIds, ContentOptions options, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    void getPageList(String editionGuid, ContentOptions options, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    void getPageList(String editionGuid, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    void getPageList(String editionGuid, String pageType, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    void getPageListFeed(String editionGuid, IContentListener<Feed> contentListener);

    void getPageListFeed(String editionGuid, String pageType, IContentListener<Feed> contentListener);

    void getPageListFeed(String editionGuid, ContentOptions options, IContentListener<Feed> contentListener);

    void getPageListFromDb(String editionGuid, ContentOptions options, IContentListListener<List<? extends BaseReaderPage>> contentListener);

    /**
     * SimpleResult is named in full because the Listeners imported above is the utilities one.
     */
    void isBookmarked(int pageNum, String pageType, String editionGuid, com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Boolean> resultListener);

    void isBookmarked(String id, String pageType, String editionGuid, com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Boolean> resultListener);

    void getPageContent(BaseReaderPage page, String pageType, IContentListener<SimpleContent<?>> contentListener);

    void getPageContent(BaseReaderPage page, IContentListener<SimpleContent<?>> contentListener);

    void getPopupContent(BaseReaderPage page, IContentListener<SimpleContent<?>> contentListener);

    void getPopupContentObject(BaseReaderPage page, IContentListener<PopupContentObject> contentListener);

    /**
     * Answers synchronously with a String instead of through a listener, so whatever lookup it
     * does runs on the caller's thread.
     */
    String getPubGuidForEditionGuid(String editionGuid);

    String getPopupListUrlForEditionGuid(String editionGuid);

    void insertEdition(PageCollection edition, IContentListener<PageCollection> contentListener);

    void insertPage(BaseReaderPage page, IContentListener<BaseReaderPage> contentListener);

    /**
     * The listener is a list listener typed over a BaseReaderPage subtype, not over a List of
     * pages.
     */
    void insertPages(List<BaseReaderPage> pageList, String pageType, IContentListListener<? extends BaseReaderPage> contentListener);

    void updateEdition(PageCollection edition, IContentListener<PageCollection> contentListener);

    void updatePage(BaseReaderPage page, IContentListener<BaseReaderPage> contentListener);

    /**
     * requestedPath is also a field of ContentOptions.
     */
    void moveContent(IContent content, String requestedPath, IContentListener<IContent> contentListener);

    void getImage(String imageEndpoint, IContentListener<ByteContent> contentListener);

    void getImage(String imageEndpoint, ContentOptions options, IContentListener<ByteContent> contentListener);

    void hasEdition(String edGuid, IContentListener<PageCollection> contentListener);

    /**
     * The batch form answers with a List of a PageCollection subtype through a list listener,
     * where hasEdition uses a single-content listener.
     */
    void hasEditions(List<String> edGuids, IContentListListener<List<? extends PageCollection>> contentListener);

    /**
     * Reports a Boolean result through SimpleResult rather than through a content listener.
     */
    void dbCleanup(com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Boolean> resultListener);
}
