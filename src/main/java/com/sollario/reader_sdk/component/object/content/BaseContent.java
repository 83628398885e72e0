/*
 * Models one readable content item as string identifiers (id, display name, URL, file name,
 * directory, key, content and page types) plus bookmark, download, encryption, cache and zip flags
 * and a last-modified time. Items can be built empty, copied from another item, rebuilt from a
 * Parcel, or updated in place by merging another item's non-empty values through addContent and
 * mergeWith. writeToParcel and the Parcel constructor share one fixed field order that subclasses
 * extend by appending their own fields. Failures inside construction and merging are caught,
 * wrapped in a ContentException and passed to ReaderManager.reportError rather than thrown.
 */
package com.sollario.reader_sdk.component.object.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BaseContent implements IContent, Parcelable, Serializable
{
    /**
     * Source tag attached to every ContentException raised here.
     */
    private static final String TAG = BaseContent.class.getSimpleName();
    private String mFileName;
    private String mDisplayName;
    private String mUrl;
    private String mContentDir;
    private String mContentType;
    private String mPageType;
    /**
     * Protected so subclasses can assign it directly, as the page id setter and the cached-object
     * constructor do.
     */
    protected String mId;
    private String mKey;
    private boolean mIsBookmarked;
    private boolean mIsDownloaded;
    private boolean mIsEncrypted;
    private boolean mIsFromCache;
    private boolean mIsFromZip;
    private long mLastModified;

    public BaseContent()
    {
        mIsEncrypted = false;
        mLastModified = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; subclasses read their own
     * fields after this, so any change here must be mirrored in writeToParcel. A read failure is
     * reported and leaves the remaining fields at their defaults.
     */
    public BaseContent(Parcel in)
    {
        mIsEncrypted = false;
        mLastModified = 0;
        try
        {
            mId = in.readString();
            mDisplayName = in.readString();
            mUrl = in.readString();
            mFileName = in.readString();
            mContentDir = in.readString();
            mContentType = in.readString();
            mIsBookmarked = in.readByte() != 0;
            mIsDownloaded = in.readByte() != 0;
            mPageType = in.readString();
            mKey = in.readString();
            mIsFromCache = in.readByte() != 0;
            mIsFromZip = in.readByte() != 0;
            mIsEncrypted = in.readByte() != 0;
            mLastModified = in.readLong();
        }
        catch(Throwable t)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    public BaseContent(BaseContent content)
    {
        mIsEncrypted = false;
        mLastModified = 0;
        // Only id, URL, directory, content type, display name, cache, zip and encryption flags,
        // page type and last-modified are copied; key, file name and the bookmark and download
        // flags keep their defaults.
        try
        {
            mId = content.getId();
            mUrl = content.getUrl();
            mContentDir = content.getContentDir();
            mContentType = content.getContentType();
            mDisplayName = content.getDisplayName();
            mIsFromCache = content.isFromCache();
            mIsFromZip = content.isFromZip();
            mIsEncrypted = content.isEncrypted();
            mPageType = content.getPageType();
            mLastModified = content.getLastModified();
        }
        catch(Throwable t)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Merges another item in through addContent, which subclasses may override, and only when that
     * call reports a change are the encryption, bookmark and download flags copied across. A null
     * argument does nothing.
     */
    public void mergeWith(BaseContent content)
    {
        try
        {
            // Short-circuit order matters: addContent is never called with null.
            if(content != null && addContent(content))
            {
                mIsEncrypted = content.isEncrypted();
                mIsBookmarked = content.isBookmarked();
                mIsDownloaded = content.isDownloaded();
            }
        }
        catch(Throwable t)
        {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public boolean addContent(IContent content)
    {
        boolean changesMade = false;
        try
        {
            String value = content.getKey();
            if(!TextUtils.isEmpty(value) && !value.equals(getKey()))
            {
                setKey(value);
                changesMade = true;
            }

            value = content.getFileName();
            if(!TextUtils.isEmpty(value) && !value.equals(getFileName()))
            {
                setFileName(value);
                changesMade = true;
            }

            value = content.getContentDir();
            if(!TextUtils.isEmpty(value) && !value.equals(getContentDir()))
            {
                setContentDir(value);
                changesMade = true;
            }

            value = content.getDisplayName();
            if(!TextUtils.isEmpty(value) && !value.equals(getDisplayName()))
            {
                setDisplayName(value);
                changesMade = true;
            }

            value = content.getContentType();
            if(!TextUtils.isEmpty(value) && !value.equals(getContentType()))
            {
                setContentType(value);
                changesMade = true;
            }

            value = content.getPageType();
            if(!TextUtils.isEmpty(value) && !value.equals(getPageType()))
            {
                setPageType(value);
                changesMade = true;
            }

            value = content.getUrl();
            if(!TextUtils.isEmpty(value) && !value.equals(getUrl()))
            {
                setUrl(value);
                changesMade = true;
            }

            // Last-modified is taken only when positive, and does not count as a change.
            if (content.getLastModified() > 0) {
                mLastModified = content.getLastModified();
            }

            // When strings changed, the cache and zip flags are copied outright, even to false;
            // otherwise they can only be switched on. A cached item merged with an identical
            // non-cached one stays cached, but if the incoming item brings a new URL the flag
            // becomes false.
            if (changesMade || content.isFromCache()) {
                setIsFromCache(content.isFromCache());
            }
            if (changesMade || content.isFromZip()) {
                setIsFromZip(content.isFromZip());
            }
        }
        catch(Throwable t)
        {
            // Fields updated before the failure keep their new values, and the result reflects
            // only changes made so far.
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION,TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
        return changesMade;
    }

    /**
     * Content holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The cache and zip flags are left out, so two items differing only in those flags are equal;
     * getClass rather than instanceof keeps subclasses from equalling their parent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseContent that = (BaseContent) o;

        return new EqualsBuilder()
                .append(mIsBookmarked, that.mIsBookmarked)
                .append(mIsDownloaded, that.mIsDownloaded)
                .append(mId, that.mId)
                .append(mContentDir, that.mContentDir)
                .append(mContentType, that.mContentType)
                .append(mFileName, that.mFileName)
                .append(mPageType,that.mPageType)
                .append(mUrl,that.mUrl)
                .append(mKey,that.mKey)
                .append(mDisplayName,that.mDisplayName)
                .append(mIsEncrypted, that.isEncrypted())
                .append(mLastModified, that.getLastModified())
                .isEquals();
    }

    /**
     * Hashes the same fields that equals compares, keeping the equals and hashCode contract.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(mId)
                .append(mContentDir)
                .append(mContentType)
                .append(mFileName)
                .append(mIsBookmarked)
                .append(mIsDownloaded)
                .append(mPageType)
                .append(mUrl)
                .append(mKey)
                .append(mDisplayName)
                .append(mIsEncrypted)
                .append(mLastModified)
                .toHashCode();
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName)
    {
        this.mDisplayName = mDisplayName;
    }

    @Override
    public String getContentDir() {
        return mContentDir;
    }

    public void setContentDir(String mContentDir)
    {
        this.mContentDir = mContentDir;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String mType)
    {
        this.mContentType = mType;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName)
    {
        this.mFileName = mFileName;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id)
    {
        this.mId = id;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl)
    {
        this.mUrl = mUrl;
    }

    @Override
    public boolean isBookmarked() {
        return mIsBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked)
    {
        this.mIsBookmarked = isBookmarked;
    }

    @Override
    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setIsDownloaded(boolean mIsDownloaded)
    {
        this.mIsDownloaded = mIsDownloaded;
    }

    @Override
    public String getPageType() {
        return mPageType;
    }

    public void setPageType(String value)
    {
        this.mPageType = value;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey)
    {
        this.mKey = mKey;
    }

    @Override
    public boolean isFromCache() {
        return mIsFromCache;
    }

    public void setIsFromCache(boolean value)
    {
        mIsFromCache = value;
    }

    @Override
    public boolean isFromZip() { return mIsFromZip; }

    public void setIsFromZip(boolean value){ mIsFromZip = value; }

    @Override
    public boolean isEncrypted() { return mIsEncrypted; }

    public void setIsEncrypted(boolean value){ mIsEncrypted = value; }

    @Override
    public boolean hasContent()
    {
        return !TextUtils.isEmpty(getKey()) &&
                !TextUtils.isEmpty(getFileName()) &&
                !TextUtils.isEmpty(getContentDir());
    }

    @Override
    public String getFullPath()
    {
        // Requires the same three fields as hasContent, and returns null otherwise.
        if(hasContent())
        {
            return Uri.parse(mContentDir).buildUpon().appendPath(mFileName).toString();
        }
        return null;
    }

    @Override
    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified){
        mLastModified = lastModified;
    }

    @Override
     public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mUrl);
        dest.writeString(mFileName);
        dest.writeString(mContentDir);
        dest.writeString(mContentType);
        dest.writeByte((byte) (mIsBookmarked ? 1 : 0));
        dest.writeByte((byte) (mIsDownloaded ? 1 : 0));
        dest.writeString(mPageType);
        dest.writeString(mKey);
        dest.writeByte((byte) (mIsFromCache ? 1 : 0));
        dest.writeByte((byte) (mIsFromZip ? 1 : 0));
        dest.writeByte((byte) (mIsEncrypted ? 1 : 0));
        dest.writeLong(mLastModified);
    }
}
