/*
 * Declares a disk cache whose operations report through a CacheDaoListener: success carries the
 * entry, failure carries the key and a ContentException. Entries can be added, found by request,
 * key or URL, moved to another folder and deleted one at a time or by folder; getHashedName gives
 * the name derived from a URL.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Keeps downloaded entries on disk, each with an index record, looked up by key or by URL.
 */
public interface ICacheManager {

    interface CacheDaoListener {
        void success(CachedObject cachedObject);

        void failure(String key, ContentException cEx);
    }

    void addToCache(CachedObject entry, String url, CacheDaoListener listener);

    void getCached(GenericRequest<?> request, CacheDaoListener listener);

    void getCachedObject(String key, CacheDaoListener listener);

    void getCachedObjectByUrl(String url, CacheDaoListener listener);

    byte[] getCachedBytesFromDisk(CachedObject entry);

    void updateCache(CachedObject entry, String newDir, CacheDaoListener listener);

    void deleteCachedFile(String key, CacheDaoListener listener);

    void deleteCachedDir(String dir, CacheDaoListener listener);

    String getHashedName(String url);
}
