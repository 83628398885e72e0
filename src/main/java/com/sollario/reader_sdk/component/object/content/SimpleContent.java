package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

/**
 * Content holding one value, built from a cache entry: the entry's URL, directory, file name and
 * cache, zip and time fields become the content's.
 */
public abstract class SimpleContent<T> extends BaseContent
{
    private static final String TAG = SimpleContent.class.getSimpleName();

    protected T mContent;
    private long mExpiresTime;

    public SimpleContent() { }

    public SimpleContent(Parcel in)
    {
        super(in);
    }

    public SimpleContent(CachedObject cachedObject)
    {
        try
        {
            setUrl(cachedObject.getUrl());
            setKey(cachedObject.getUrl());
            setContentDir(cachedObject.getDirPath());
            setFileName(cachedObject.getFilename());
            setIsFromCache(cachedObject.isFromCache());
            setIsFromZip(cachedObject.isFromZip());
            setLastModified(cachedObject.lastModified);
            mExpiresTime = cachedObject.ttl;
        }
        catch(Throwable t)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    public T getContent()
    {
        return mContent;
    }

    public void setContent(T content)
    {
        mContent = content;
    }

    /**
     * The cache entry's hard expiry time, in milliseconds since the epoch.
     */
    public long getExpiresTime()
    {
        return mExpiresTime;
    }

    /**
     * The cache entry's directory, where the content is stored on disk.
     */
    public String getDirPath()
    {
        return getContentDir();
    }

    @Override
    public String getParentId()
    {
        return null;
    }
}
