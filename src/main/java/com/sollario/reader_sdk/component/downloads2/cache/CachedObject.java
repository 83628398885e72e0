package com.sollario.reader_sdk.component.downloads2.cache;

import com.android.volley.Cache;
import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * A cache entry of the SDK: Volley's entry (data, etag, times, headers) plus where the response
 * came from and where it is stored on disk. Content objects are built from it.
 */
public class CachedObject extends Cache.Entry
{
    private String mUrl;
    private String mDirPath;
    private String mFilename;
    private long mDownloadId = -1;
    private ContentOptions mContentOptions;
    private boolean mIsFromCache;
    private boolean mIsFromZip;

    public CachedObject() { }

    /**
     * Copies Volley's fields from the given entry; a null entry leaves them empty.
     */
    public CachedObject(Cache.Entry entry)
    {
        if (entry != null)
        {
            data = entry.data;
            etag = entry.etag;
            serverDate = entry.serverDate;
            lastModified = entry.lastModified;
            ttl = entry.ttl;
            softTtl = entry.softTtl;
            responseHeaders = entry.responseHeaders;
            allResponseHeaders = entry.allResponseHeaders;
            if (entry instanceof CachedObject)
            {
                CachedObject other = (CachedObject) entry;
                mUrl = other.mUrl;
                mDirPath = other.mDirPath;
                mFilename = other.mFilename;
                mDownloadId = other.mDownloadId;
                mContentOptions = other.mContentOptions;
                mIsFromCache = other.mIsFromCache;
                mIsFromZip = other.mIsFromZip;
            }
        }
    }

    public String getUrl() { return mUrl; }

    public void setUrl(String url) { mUrl = url; }

    /**
     * The directory holding the stored file, ending with a separator.
     */
    public String getDirPath() { return mDirPath; }

    public void setDirPath(String dirPath) { mDirPath = dirPath; }

    public String getFilename() { return mFilename; }

    public void setFilename(String filename) { mFilename = filename; }

    /**
     * The big download manager's id for a zip download; -1 when the entry did not come from one.
     */
    public long getDownloadId() { return mDownloadId; }

    public void setDownloadId(long downloadId) { mDownloadId = downloadId; }

    public ContentOptions getContentOptions() { return mContentOptions; }

    public void setContentOptions(ContentOptions contentOptions) { mContentOptions = contentOptions; }

    public boolean isFromCache() { return mIsFromCache; }

    public void setIsFromCache(boolean value) { mIsFromCache = value; }

    public boolean isFromZip() { return mIsFromZip; }

    public void setIsFromZip(boolean value) { mIsFromZip = value; }
}
