/*
 * Each edition being fetched has one DownloadEntry in mDownloads, keyed by edition GUID and
 * holding its listeners and progress. Callers that ask while a download runs are added to that
 * entry instead of starting another one. A download calls getZip through the content manager, then
 * submits unpack to the thread manager; unpack unzips into the persistent folder, deletes the zip,
 * flags the edition and stores it through insertEdition. finish then removes the entry and tells
 * every listener. Removing an edition cancels any running download before the edition is deleted
 * from the database.
 */
package com.sollario.reader_sdk.component.downloads2.edition;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads editions for reading offline: fetches an edition's zip with progress, unpacks it into
 * the edition's persistent folder and marks the edition downloaded in the database. Listeners hear
 * progress, the downloaded edition and failures on the UI thread.
 */
public class PSEditionManager extends BaseManager implements IEditionManager {
    private static final String TAG = "PS_" + PSEditionManager.class.getSimpleName();

    public enum PSDownloadState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED
    }

    /**
     * Only running downloads are kept: entries are added in download and removed in finish, so the
     * map reflects work in flight, not what is on disk.
     */
    private final ConcurrentHashMap<String, DownloadEntry> mDownloads = new ConcurrentHashMap<>();

    public PSEditionManager(final ReaderManager readerManager) {
        super(readerManager);
    }

    private IContentManager contentManager() {
        return mReaderManager.getContentManager();
    }

    @Override
    public void get(final String editionId, final String pubId, final IContentManager.IContentProgressListener contentProgressListener) {
        final ContentOptions options = new ContentOptions();
        // The edition's metadata is fetched into its temporary folder for the publication and
        // edition; the zip download then uses fresh options from the two-argument get.
        options.uniqueId = pubId;
        options.requestedPath = mReaderManager.getPathManager().getTempDirFor(pubId, editionId);
        contentManager().getEdition(editionId, options, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(final PageCollection edition) {
                get(edition, contentProgressListener);
            }

            @Override
            public void failed(final ContentException ex) {
                // Failures of the metadata fetch are posted to the UI thread, like every other
                // callback here.
                onUi(() -> contentProgressListener.failed(ex));
            }
        });
    }

    @Override
    public void get(final PageCollection edition, final IContentManager.IContentProgressListener contentProgressListener) {
        get(edition, new ContentOptions(), contentProgressListener);
    }

    /** Delivers a downloaded edition at once, joins a running download, or starts one. */
    @Override
    public void get(final PageCollection edition, final ContentOptions contentOptions, final IContentManager.IContentProgressListener contentProgressListener) {
        // The containsKey check is only a shortcut; download still uses putIfAbsent, so two
        // callers that both get past it end up on one entry.
        if (edition.isDownloaded()) {
            onUi(() -> contentProgressListener.deliverContent(edition));
        } else if (mDownloads.containsKey(edition.getEditionGuid())) {
            addDownloadListener(edition.getEditionGuid(), contentProgressListener);
        } else {
            download(edition, contentOptions, contentProgressListener);
        }
    }

    @Override
    public void download(final PageCollection edition, final ContentOptions contentOptions, final IContentManager.IContentProgressListener contentProgressListener) {
        try {
            final String editionGuid = edition.getEditionGuid();
            // Without a zip URL the listener fails with INVALID_URL and nothing enters mDownloads.
            if (TextUtils.isEmpty(edition.getZipUrl())) {
                onUi(() -> contentProgressListener.failed(new ContentException(ContentException.Reason.INVALID_URL, TAG)));
                return;
            }
            final DownloadEntry entry = new DownloadEntry(edition);
            entry.getListeners().add(contentProgressListener);
            // putIfAbsent decides which caller owns the download; the other caller joins the
            // existing entry, and its own new entry is dropped.
            if (mDownloads.putIfAbsent(editionGuid, entry) != null) {
                addDownloadListener(editionGuid, contentProgressListener);
                return;
            }
            // Listeners hear QUEUED with progress 0 before getZip is called.
            notifyProgress(entry, edition.getZipUrl(), 0, PSDownloadState.QUEUED);
            // A null options object is replaced, so getZip always receives one.
            final ContentOptions options = contentOptions != null ? contentOptions : new ContentOptions();
            contentManager().getZip(edition.getZipUrl(), options, new IContentManager.IContentProgressListener() {
                @Override
                public void progressUpdate(final String url, final int progress, final PSDownloadState state) {
                    // Progress is saved on the entry for getState, then posted to the listeners on
                    // the UI thread.
                    entry.setProgress(progress);
                    notifyProgress(entry, url, progress, state);
                }

                @Override
                public void deliverContent(final IContent content) {
                    // The delivered content must be a ByteContent, whose zip location unpack
                    // reads; the unzipping is submitted to the thread manager under a task name.
                    PSThreadManager.getInstance().submit(() -> unpack(entry, (ByteContent) content), "unpack " + editionGuid);
                }

                @Override
                public void failed(final ContentException ex) {
                    finish(entry, ex);
                }
            });
        } catch (Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            ReaderManager.reportError(ex);
            onUi(() -> contentProgressListener.failed(ex));
        }
    }

    private void unpack(final DownloadEntry entry, final ByteContent zip) {
        final PageCollection edition = entry.getEdition();
        try {
            final File zipFile = new File(zip.getZipLocation());
            // The target is the persistent folder for the publication and edition, created by the
            // path manager, for example <files>/reader/p1/e1/.
            final String dir = mReaderManager.getPathManager().getPersistentDirFor(edition.getPublicationId(), edition.getEditionGuid());
            unzip(zipFile, new File(dir));
            // The zip is deleted as soon as its contents are out, before the database insert, so a
            // failed insert leaves no zip behind.
            deleteEditionZip(zip);
            // The flags are set before insertEdition so the stored edition is marked downloaded
            // and knows its folder; from here until finish, getState reports DOWNLOADED.
            edition.setIsDownloaded(true);
            edition.setContentDir(dir);
            contentManager().insertEdition(edition, new IContentManager.IContentListener<PageCollection>() {
                @Override
                public void deliverContent(final PageCollection content) {
                    finish(entry, null);
                }

                @Override
                public void failed(final ContentException ex) {
                    finish(entry, ex);
                }
            });
        } catch (Throwable e) {
            // Any failure while unpacking, including an entry path outside the target, becomes
            // ZIP_ERROR.
            finish(entry, new ContentException(ContentException.Reason.ZIP_ERROR, TAG, e));
        }
    }

    private static void unzip(final File zipFile, final File targetDir) throws IOException {
        // The trailing separator makes the containment test match whole folder names.
        final String root = targetDir.getCanonicalPath() + File.separator;
        try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry zipEntry;
            while ((zipEntry = zip.getNextEntry()) != null) {
                final File file = new File(targetDir, zipEntry.getName());
                // Each entry's canonical path must lie inside the target; a name such as "../x"
                // fails the whole unzip with an IOException.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Unlike copyInputStreamToFile, copyToFile leaves the stream open, so the loop
                    // can move on to the next entry; missing parent folders are created.
                    FileUtils.copyToFile(zip, file);
                }
            }
        }
    }

    /** Ends a download: every listener hears the downloaded edition, or the failure. */
    private void finish(final DownloadEntry entry, final ContentException failure) {
        // The two-argument remove drops the entry only if it is still this one, so a newer
        // download of the same edition started in the meantime survives.
        mDownloads.remove(entry.getEdition().getEditionGuid(), entry);
        if (failure != null) {
            ReaderManager.reportError(failure);
        }
        onUi(() -> {
            for (IContentManager.IContentProgressListener listener : entry.getListeners()) {
                if (failure == null) {
                    // Success sends a last DOWNLOADED update at 100 before the edition itself.
                    listener.progressUpdate(entry.getEdition().getZipUrl(), 100, PSDownloadState.DOWNLOADED);
                    listener.deliverContent(entry.getEdition());
                } else {
                    listener.failed(failure);
                }
            }
        });
    }

    private void notifyProgress(final DownloadEntry entry, final String url, final int progress, final PSDownloadState state) {
        onUi(() -> {
            for (IContentManager.IContentProgressListener listener : entry.getListeners()) {
                listener.progressUpdate(url, progress, state);
            }
        });
    }

    private void onUi(final Runnable task) {
        // Every callback runs on the UI thread; an exception thrown by a listener is reported
        // instead of escaping onto that thread.
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void remove(final PageCollection edition, final IContentManager.IContentListener<PageCollection> contentListener) {
        // A running download of this edition is cancelled first, and its listeners are told with
        // CANCELLED.
        cancelDownload(edition.getEditionGuid(), null);
        contentManager().deleteEdition(edition, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(final PageCollection content) {
                // On success the delivered edition is reset in memory to not downloaded with no
                // folder; this listener is called directly, not posted to the UI thread.
                content.setIsDownloaded(false);
                content.setContentDir(null);
                if (contentListener != null) {
                    contentListener.deliverContent(content);
                }
            }

            @Override
            public void failed(final ContentException ex) {
                if (contentListener != null) {
                    contentListener.failed(ex);
                }
            }
        });
    }

    @Override
    public void remove(final String editionId, final IContentManager.IContentListener<PageCollection> contentListener) {
        // The edition is looked up by id first; removal then goes through the overload that takes
        // the edition.
        contentManager().hasEdition(editionId, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(final PageCollection edition) {
                remove(edition, contentListener);
            }

            @Override
            public void failed(final ContentException ex) {
                if (contentListener != null) {
                    contentListener.failed(ex);
                }
            }
        });
    }

    @Override
    public void removeAllDownloadedEditions(final IContentManager.IContentListListener<List<PageCollection>> editionListener) {
        contentManager().getEditionListFromDb(true, new IContentManager.IContentListListener<List<PageCollection>>() {
            @Override
            public void deliverContent(final List<PageCollection> editions) {
                ((PSContentManager) contentManager()).deleteEditions(editions, editionListener);
            }

            @Override
            public void failed(final ContentException ex) {
                editionListener.failed(ex);
            }
        });
    }

    @Override
    public PSDownloadState getState(final String editionId) {
        // Editions without an entry are NONE here even when they are on disk; isDownloaded also
        // checks the edition's own flag.
        final DownloadEntry entry = editionId == null ? null : mDownloads.get(editionId);
        if (entry == null) {
            return PSDownloadState.NONE;
        }
        if (entry.getEdition().isDownloaded()) {
            return PSDownloadState.DOWNLOADED;
        }
        // A negative progress counts as QUEUED and any other value as DOWNLOADING; here only
        // progress updates from getZip change it.
        return entry.getProgress() < 0 ? PSDownloadState.QUEUED : PSDownloadState.DOWNLOADING;
    }

    @Override
    public boolean isDownloadedOrDownloading(final PageCollection edition) {
        return isDownloaded(edition) || isInProgress(edition);
    }

    @Override
    public boolean isDownloadedOrDownloadingOrQueued(final PageCollection edition) {
        return isDownloadedOrDownloading(edition) || isQueued(edition);
    }

    @Override
    public boolean isInProgress(final PageCollection edition) {
        return getState(edition.getEditionGuid()) == PSDownloadState.DOWNLOADING;
    }

    @Override
    public boolean isDownloaded(final PageCollection edition) {
        // True when the edition object says so, or while its entry is between unpacking and
        // finish.
        return edition.isDownloaded() || getState(edition.getEditionGuid()) == PSDownloadState.DOWNLOADED;
    }

    @Override
    public boolean isQueued(final PageCollection edition) {
        return getState(edition.getEditionGuid()) == PSDownloadState.QUEUED;
    }

    /** Deletes the zip an edition was unpacked from, and its cache record. */
    @Override
    public void deleteEditionZip(final IContent content) {
        // The zip file is deleted only for a ByteContent with a location; the cache record is then
        // dropped by the content's key with no listener, so a missing record is ignored.
        if (content instanceof ByteContent && ((ByteContent) content).getZipLocation() != null) {
            FileUtils.deleteQuietly(new File(((ByteContent) content).getZipLocation()));
        }
        if (content != null && content.getKey() != null) {
            mReaderManager.getCacheManager().deleteCachedFile(content.getKey(), null);
        }
    }

    @Override
    public void addDownloadListener(final String editionId, final IContentManager.IContentProgressListener contentProgressListener) {
        final DownloadEntry entry = mDownloads.get(editionId);
        // Nothing is added when no download runs for the id, and the same listener is not added
        // twice.
        if (entry != null && !entry.getListeners().contains(contentProgressListener)) {
            entry.getListeners().add(contentProgressListener);
        }
    }

    /** Stops the download of the edition; its listeners hear the cancellation. The tag is not used here. */
    @Override
    public void cancelDownload(final String parentId, final String tag) {
        final DownloadEntry entry = parentId == null ? null : mDownloads.get(parentId);
        if (entry != null) {
            // The transfer is stopped by zip URL in the downloads manager, then finish removes the
            // entry and reports CANCELLED to every listener.
            mReaderManager.getDownloadsManager().cancelDownload(entry.getEdition().getZipUrl());
            finish(entry, new ContentException(ContentException.Reason.CANCELLED, TAG));
        }
    }

    @Override
    public ConcurrentHashMap<String, DownloadEntry> getDownloads() {
        // The live map is returned, not a copy, so changes made by callers change this manager's
        // tracking.
        return mDownloads;
    }
}
