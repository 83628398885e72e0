/*
 * The index is the only lookup structure. A record file is named by the hash of its URL, so
 * finding an entry means hashing the URL and reading that JSON file, and the data bytes are read
 * separately with getCachedBytesFromDisk. Methods that write or delete are synchronized on the
 * manager, so changes to records and files do not interleave; lookups are not synchronized. Errors
 * are reported through ReaderManager and turned into CACHE_ERROR or MISSING_CACHE failures.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The download cache on disk: each entry's bytes sit in its folder under its file name, and a
 * small index record (one JSON file per URL, under the app's cache dir) keeps its URL, folder,
 * file name, ETag and expiry. Entries are keyed by their URL. Listeners are called before the
 * methods return.
 */
public class PSCacheManager extends BaseManager implements ICacheManager {
    private static final String TAG = "PS_" + PSCacheManager.class.getSimpleName();
    private final File mIndexDir;

    public PSCacheManager(final ReaderManager readerManager) {
        super(readerManager);
        // The index folder is created once here; the records for every cached URL sit flat in it.
        mIndexDir = new File(mApplication.getCacheDir(), "reader_cache_index");
        mIndexDir.mkdirs();
    }

    @Override
    public String getHashedName(final String url) {
        try {
            // The MD5 digest becomes 32 lowercase hex digits; the %032x padding keeps leading
            // zeros, so every name has exactly 32 characters.
            final byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Used if MD5 is unavailable: the hex of String.hashCode, which is shorter but still
            // the same for the same URL.
            return Integer.toHexString(url.hashCode());
        }
    }

    private File recordFile(final String url) {
        return new File(mIndexDir, getHashedName(url) + ".json");
    }

    @Override
    public synchronized void addToCache(final CachedObject entry, final String url, final CacheDaoListener listener) {
        try {
            entry.setUrl(url);
            // Default folder: the options' requested path, else <cache>/reader_cache/; an entry
            // that already has a folder keeps it.
            if (TextUtils.isEmpty(entry.getDirPath())) {
                final ContentOptions options = entry.getContentOptions();
                String dir = options != null ? options.requestedPath : null;
                if (TextUtils.isEmpty(dir)) {
                    dir = new File(mApplication.getCacheDir(), "reader_cache").getAbsolutePath() + File.separator;
                }
                entry.setDirPath(dir);
            }
            if (TextUtils.isEmpty(entry.getFilename())) {
                // With no file name given, the data file takes the URL's hash, the same name its
                // record uses without ".json".
                entry.setFilename(getHashedName(url));
            }
            // Entries without bytes get only a record, which points at whatever file sits at their
            // folder plus name.
            if (entry.data != null) {
                FileUtils.writeByteArrayToFile(new File(entry.getDirPath(), entry.getFilename()), entry.data);
            }
            // The record is written after the bytes, so a failed data write leaves no new record
            // pointing at a missing file.
            writeRecord(entry);
            if (listener != null) {
                listener.success(entry);
            }
        } catch (Throwable e) {
            fail(url, e, listener);
        }
    }

    @Override
    public void getCached(final GenericRequest<?> request, final CacheDaoListener listener) {
        final CachedObject entry = readRecord(request.getUrl());
        // An ETag answer that differs from the stored one means the stored bytes are stale.
        if (entry != null && !TextUtils.isEmpty(request.getEtag()) && !request.getEtag().equals(entry.etag)) {
            listener.failure(request.getUrl(), new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
            return;
        }
        // With no ETag on the request, a stored record is delivered as it is, without the ETag
        // check.
        deliver(request.getUrl(), entry, listener);
    }

    @Override
    public void getCachedObject(final String key, final CacheDaoListener listener) {
        // The key is treated as a URL: it is hashed to find the record.
        deliver(key, readRecord(key), listener);
    }

    @Override
    public void getCachedObjectByUrl(final String url, final CacheDaoListener listener) {
        // An empty URL fails with MISSING_CACHE without touching the disk.
        deliver(url, TextUtils.isEmpty(url) ? null : readRecord(url), listener);
    }

    private void deliver(final String key, final CachedObject entry, final CacheDaoListener listener) {
        if (listener == null) {
            return;
        }
        // A null listener makes the lookup silent; deleteCachedFile passes its listener through
        // here, null included.
        if (entry != null) {
            listener.success(entry);
        } else {
            listener.failure(key, new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
        }
    }

    @Override
    public byte[] getCachedBytesFromDisk(final CachedObject entry) {
        try {
            final File file = new File(entry.getDirPath(), entry.getFilename());
            // A missing file gives null rather than an error; read failures are reported and also
            // give null.
            return file.isFile() ? FileUtils.readFileToByteArray(file) : null;
        } catch (Throwable e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.CACHE_ERROR, TAG, e));
            return null;
        }
    }

    @Override
    public synchronized void updateCache(final CachedObject entry, final String newDir, final CacheDaoListener listener) {
        try {
            final File from = new File(entry.getDirPath(), entry.getFilename());
            final File to = new File(newDir, entry.getFilename());
            // The file is moved only when the folders differ and it exists. The target is deleted
            // first because FileUtils.moveFile refuses an existing destination.
            if (!from.equals(to) && from.isFile()) {
                FileUtils.deleteQuietly(to);
                FileUtils.moveFile(from, to);
            }
            // The stored folder always ends with a separator, like the paths PSPathManager
            // returns; the record is rewritten under the same URL.
            entry.setDirPath(newDir.endsWith(File.separator) ? newDir : newDir + File.separator);
            writeRecord(entry);
            if (listener != null) {
                listener.success(entry);
            }
        } catch (Throwable e) {
            fail(entry.getUrl(), e, listener);
        }
    }

    @Override
    public synchronized void deleteCachedFile(final String key, final CacheDaoListener listener) {
        // A missing record fails with MISSING_CACHE and deletes nothing.
        final CachedObject entry = TextUtils.isEmpty(key) ? null : readRecord(key);
        if (entry == null) {
            deliver(key, null, listener);
            return;
        }
        FileUtils.deleteQuietly(new File(entry.getDirPath(), entry.getFilename()));
        // The record is found again by hashing the key, so the key must be the URL the entry was
        // added under.
        recordFile(key).delete();
        if (listener != null) {
            listener.success(entry);
        }
    }

    /** Deletes the folder and the records of the entries in it. A null folder has nothing to delete. */
    @Override
    public synchronized void deleteCachedDir(final String dir, final CacheDaoListener listener) {
        try {
            if (!TextUtils.isEmpty(dir)) {
                // Canonical paths make "a/../b" and "b" compare equal; each record whose folder's
                // canonical path starts with this prefix is deleted.
                final String prefix = new File(dir).getCanonicalPath();
                final File[] records = mIndexDir.listFiles();
                if (records != null) {
                    for (File record : records) {
                        final CachedObject entry = readRecordFile(record);
                        if (entry != null && entry.getDirPath() != null && new File(entry.getDirPath()).getCanonicalPath().startsWith(prefix)) {
                            record.delete();
                        }
                    }
                }
                // Records go first and the folder after; a record that cannot be parsed is skipped
                // and stays.
                FileUtils.deleteDirectory(new File(dir));
            }
            if (listener != null) {
                // Success carries null, since no single entry was deleted.
                listener.success(null);
            }
        } catch (Throwable e) {
            fail(dir, e, listener);
        }
    }

    private void fail(final String key, final Throwable e, final CacheDaoListener listener) {
        final ContentException ex = new ContentException(ContentException.Reason.CACHE_ERROR, TAG, e);
        ReaderManager.reportError(ex);
        if (listener != null) {
            listener.failure(key, ex);
        }
    }

    private void writeRecord(final CachedObject entry) throws Exception {
        final JSONObject record = new JSONObject();
        // org.json drops keys whose value is null, and readRecordFile's optString with a null
        // default turns them back into null.
        record.put("url", entry.getUrl());
        record.put("dir", entry.getDirPath());
        record.put("file", entry.getFilename());
        record.put("etag", entry.etag);
        record.put("ttl", entry.ttl);
        record.put("softTtl", entry.softTtl);
        record.put("lastModified", entry.lastModified);
        // -1 is also the default when downloadId is read back, matching CachedObject's own
        // default.
        record.put("downloadId", entry.getDownloadId());
        record.put("fromZip", entry.isFromZip());
        FileUtils.writeStringToFile(recordFile(entry.getUrl()), record.toString(), StandardCharsets.UTF_8);
    }

    private CachedObject readRecord(final String url) {
        return url == null ? null : readRecordFile(recordFile(url));
    }

    private CachedObject readRecordFile(final File file) {
        try {
            if (!file.isFile()) {
                return null;
            }
            final JSONObject record = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            // Only the record's fields are restored: data, serverDate and response headers stay
            // empty on entries read back.
            final CachedObject entry = new CachedObject();
            entry.setUrl(record.optString("url", null));
            entry.setDirPath(record.optString("dir", null));
            entry.setFilename(record.optString("file", null));
            entry.etag = record.optString("etag", null);
            entry.ttl = record.optLong("ttl");
            entry.softTtl = record.optLong("softTtl");
            entry.lastModified = record.optLong("lastModified");
            entry.setDownloadId(record.optLong("downloadId", -1));
            entry.setIsFromZip(record.optBoolean("fromZip"));
            return entry;
        } catch (Throwable e) {
            // An unreadable record is reported and treated as missing.
            ReaderManager.reportError(new ContentException(ContentException.Reason.CACHE_ERROR, TAG, e));
            return null;
        }
    }
}
