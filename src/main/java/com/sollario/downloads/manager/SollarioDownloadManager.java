/*
 * Runs each download on its own daemon thread with HttpURLConnection, writes the body to the
 * stub's file, and posts progress, completion or failure to the listener through the handler
 * given. The three maps are shared between those threads and callers, and they are only touched
 * under the lock of mDownloads. Cancellation is cooperative: cancelDownload or removeDownload
 * records a reason in mCancelled, the thread sees it between buffer reads, fails, and hands that
 * reason to downloadFailed. A status moves from PENDING to RUNNING once the server answers 2xx,
 * then to SUCCESSFUL or FAILED.
 */
package com.sollario.downloads.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;

import com.sollario.downloads.components.DownloadStub;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.downloads.objects.ZipDownloadStub;
import com.sollario.httputils.DownloaderException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads big files (edition zips) itself over HTTP, each on a background thread, into the
 * stub's file, and reports progress, completion and failure through the listener on the handler
 * given. Statuses are DownloadManager's STATUS_* values.
 */
public class SollarioDownloadManager {
    private static final int TIMEOUT_MS = 30000;
    /**
     * Static, so ids stay unique across every manager instance in the process; the first id handed
     * out is 1.
     */
    private static final AtomicLong sNextId = new AtomicLong(1);

    private final Handler mHandler;
    /**
     * Download records by id; this map's monitor is also the lock for the other two maps and for
     * each record's status.
     */
    private final HashMap<Long, DownloadStub> mDownloads = new HashMap<>();
    /**
     * Holds the latest id per URL for cancelDownload; a second download of the same URL replaces
     * the entry, so only the newest can be cancelled by URL.
     */
    private final HashMap<String, Long> mIdsByUrl = new HashMap<>();
    /**
     * Holds the reasons for downloads asked to stop, keyed by id; an entry stays until the
     * download thread removes it when it fails.
     */
    private final HashMap<Long, DownloaderException> mCancelled = new HashMap<>();

    public SollarioDownloadManager(final Context context, final Handler handler) {
        mHandler = handler;
    }

    /**
     * Starts the download of the URL into stub.mFileName and returns its id. Description and
     * title name the download; allowMetered is kept for callers, since downloads here are not
     * limited by network type.
     */
    public long download(final String url, final String description, final String title, final String cookies,
                         final Listeners.ManagedDownloadListener listener, final ZipDownloadStub stub, final boolean allowMetered) {
        final DownloadStub record = new DownloadStub();
        // getAndIncrement is atomic, so concurrent calls never get the same id.
        record.id = sNextId.getAndIncrement();
        record.uri = url;
        record.fileName = stub.mFileName;
        record.status = DownloadManager.STATUS_PENDING;
        synchronized (mDownloads) {
            mDownloads.put(record.id, record);
            mIdsByUrl.put(url, record.id);
        }
        // The id is written into the caller's stub before the thread starts, so listener callbacks
        // see it set.
        stub.mDownloadId = record.id;
        final Thread thread = new Thread(() -> run(record, cookies, listener, stub), "download " + title);
        // A daemon thread does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return record.id;
    }

    private void run(final DownloadStub record, final String cookies, final Listeners.ManagedDownloadListener listener, final ZipDownloadStub stub) {
        HttpURLConnection connection = null;
        final File target = new File(stub.mFileName);
        try {
            connection = (HttpURLConnection) new URL(record.uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            // getResponseCode sends the request; a non-2xx answer is turned into an IOException so
            // it takes the common failure path below.
            final int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + record.uri);
            }
            setStatus(record, DownloadManager.STATUS_RUNNING);
            // This is -1 when the server sends no length, and then every progress value is 0.
            final long total = connection.getContentLengthLong();
            // Creates the target's missing folders; the result of mkdirs is not checked, so a
            // failure shows up as the FileOutputStream failing.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                final byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per chunk, so a cancel takes effect only after the next read
                    // returns; the catch replaces this IOException with the stored reason.
                    if (isCancelled(record.id)) {
                        throw new IOException("download cancelled");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Computed in long, so done * 100 cannot overflow int; e.g. 16384 bytes of
                    // 65536 gives 1638400 / 65536 = 25.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posting only when the whole percent changes keeps the handler to at most
                    // about 101 progress posts per download.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mHandler.post(() -> listener.progressUpdate(progress, stub));
                    }
                }
            }
            setStatus(record, DownloadManager.STATUS_SUCCESSFUL);
            // Posted only after try-with-resources has closed both streams, so the file is
            // complete when the listener hears of it.
            mHandler.post(() -> listener.downloadComplete(record.id, target.getAbsolutePath(), stub));
        } catch (Throwable t) {
            setStatus(record, DownloadManager.STATUS_FAILED);
            target.delete();
            DownloaderException exception;
            synchronized (mDownloads) {
                // Removing the entry clears the cancel flag, and the caller's reason is used
                // instead of a generic one.
                exception = mCancelled.remove(record.id);
            }
            if (exception == null) {
                // A connect or read timeout maps to REQUEST_TIMEOUT; anything else maps to
                // EXCEPTION, with the throwable as cause.
                exception = new DownloaderException(t instanceof SocketTimeoutException
                        ? DownloaderException.ERROR.REQUEST_TIMEOUT : DownloaderException.ERROR.EXCEPTION, t);
            }
            // An effectively final copy is needed to use the exception in the lambda.
            final DownloaderException finalException = exception;
            mHandler.post(() -> listener.downloadFailed(stub, finalException));
        } finally {
            // The connection is closed on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Written under the shared lock, so cancelDownload and queryForWaitingDownloads read a
     * consistent status.
     */
    private void setStatus(final DownloadStub record, final int status) {
        synchronized (mDownloads) {
            record.status = status;
        }
    }

    private boolean isCancelled(final long id) {
        synchronized (mDownloads) {
            return mCancelled.containsKey(id);
        }
    }

    /** Stops a running download of the URL; its listener hears downloadFailed with the reason given. */
    public void cancelDownload(final String url, final DownloaderException reason) {
        synchronized (mDownloads) {
            // Only the newest id recorded for the URL is looked up.
            final Long id = mIdsByUrl.get(url);
            if (id != null) {
                final DownloadStub record = mDownloads.get(id);
                // Finished or failed downloads are left alone, so no reason is stored in
                // mCancelled for them.
                if (record != null && (record.status == DownloadManager.STATUS_PENDING || record.status == DownloadManager.STATUS_RUNNING)) {
                    mCancelled.put(id, reason);
                }
            }
        }
    }

    /** Every download this manager knows, by id. */
    public HashMap<Long, DownloadStub> queryExistingDownloads() {
        synchronized (mDownloads) {
            // A copy of the map lets callers iterate without the lock; the DownloadStub records
            // inside are the same objects, so their status can still change.
            return new HashMap<>(mDownloads);
        }
    }

    /**
     * The downloads of the named queue that have not finished, each as a stub whose status is
     * STATUS_PENDING (waiting on this manager).
     */
    public ArrayList<DownloadStub> queryForWaitingDownloads(final String queueName) {
        final ArrayList<DownloadStub> waiting = new ArrayList<>();
        synchronized (mDownloads) {
            for (DownloadStub record : mDownloads.values()) {
                // Both pending and running records count as waiting.
                if (record.status == DownloadManager.STATUS_PENDING || record.status == DownloadManager.STATUS_RUNNING) {
                    final DownloadStub stub = new DownloadStub();
                    stub.id = record.id;
                    stub.uri = record.uri;
                    // Running downloads are reported as STATUS_PENDING too, and fileName is not
                    // copied into the returned stub.
                    stub.status = DownloadManager.STATUS_PENDING;
                    waiting.add(stub);
                }
            }
        }
        return waiting;
    }

    /** Forgets a download and deletes its file. */
    public void removeDownload(final long downloadId) {
        final DownloadStub record;
        synchronized (mDownloads) {
            // The running thread keeps its own reference to the record, so it can still finish,
            // but the manager no longer lists it.
            record = mDownloads.remove(downloadId);
            if (record != null) {
                mIdsByUrl.remove(record.uri);
                if (record.status == DownloadManager.STATUS_PENDING || record.status == DownloadManager.STATUS_RUNNING) {
                    // A live download is told to stop with REQUEST_CANCELLED, so its listener
                    // hears downloadFailed.
                    mCancelled.put(downloadId, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
                }
            }
        }
        if (record != null && record.fileName != null) {
            // The file is deleted after the lock is released, so other callers are not held up by
            // disk work.
            new File(record.fileName).delete();
        }
    }
}
