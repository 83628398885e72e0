/*
 * Declares the contract for fetching, downloading and removing editions, each a PageCollection,
 * and for asking where an edition stands in the download flow. Fetch, download and remove calls
 * return nothing and report their outcome through the progress or result listeners from
 * IContentManager, so a caller needs a listener to learn what happened. State queries answer
 * directly, either by edition id through PSEditionManager.PSDownloadState or by edition through
 * the boolean checks. In-flight downloads are exposed as a concurrent map of DownloadEntry keyed
 * by string, and cancelDownload takes a parent id together with a tag.
 */
package com.sollario.reader_sdk.component.downloads2.edition;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface IEditionManager {

    void get(String editionId, String pubId, IContentManager.IContentProgressListener contentProgressListener);

    void download(PageCollection edition, ContentOptions contentOptions, IContentManager.IContentProgressListener contentProgressListener);

    void get(PageCollection edition, IContentManager.IContentProgressListener contentProgressListener);

    void get(PageCollection edition, ContentOptions contentOptions, IContentManager.IContentProgressListener contentProgressListener);

    void remove(final PageCollection edition, final IContentManager.IContentListener<PageCollection> contentListener);

    void remove(final String editionId, final IContentManager.IContentListener<PageCollection> contentListener);

    void removeAllDownloadedEditions(IContentManager.IContentListListener<List<PageCollection>> editionListener);

    PSEditionManager.PSDownloadState getState(String editionId);

    boolean isDownloadedOrDownloading(PageCollection edition);

    boolean isDownloadedOrDownloadingOrQueued(PageCollection edition);

    boolean isInProgress(PageCollection edition);

    boolean isDownloaded(PageCollection edition);

    boolean isQueued(PageCollection edition);

    void deleteEditionZip(IContent content);

    void addDownloadListener(String editionId, IContentManager.IContentProgressListener contentProgressListener);

    void cancelDownload(String parentId, String tag);

    ConcurrentHashMap<String, DownloadEntry> getDownloads();
}
