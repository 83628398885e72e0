package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A dated collection of pages, such as an edition. Collections sort by their "dd/MM/yyyy" date,
 * oldest first; a date that does not parse sorts before every other.
 */
public abstract class PageCollection extends BaseContent implements Comparable<PageCollection>
{
    private String mDate;
    private String mName;
    private int mPageCount;
    private String mPublicationId;
    private String mZipUrl;
    private long mExpiresAt;
    private List<BaseReaderPage> mPages;

    public PageCollection() { }

    /**
     * The page list itself is shared with the source.
     */
    public PageCollection(PageCollection collection)
    {
        super(collection);
        mDate = collection.getDate();
        mName = collection.getName();
        mPageCount = collection.getPageCount();
        mPublicationId = collection.getPublicationId();
        mZipUrl = collection.getZipUrl();
        mPages = collection.getPages();
    }

    /**
     * Pages are not parcelled.
     */
    public PageCollection(Parcel in)
    {
        super(in);
        mDate = in.readString();
        mName = in.readString();
        mPageCount = in.readInt();
        mPublicationId = in.readString();
        mZipUrl = in.readString();
    }

    public abstract String getEditionGuid();

    public abstract void setEditionGuid(String editionGuid);

    @Override
    public String getParentId()
    {
        return mPublicationId;
    }

    /**
     * Collection fields from another collection are taken only when non-empty or, for the page
     * count, above zero; like the page fields, they do not count toward the returned change flag.
     */
    @Override
    public boolean addContent(IContent content)
    {
        if (content instanceof PageCollection)
        {
            PageCollection other = (PageCollection) content;
            if (!TextUtils.isEmpty(other.getDate())) mDate = other.getDate();
            if (!TextUtils.isEmpty(other.getName())) mName = other.getName();
            if (other.getPageCount() > 0) mPageCount = other.getPageCount();
            if (!TextUtils.isEmpty(other.getPublicationId())) mPublicationId = other.getPublicationId();
            if (!TextUtils.isEmpty(other.getZipUrl())) mZipUrl = other.getZipUrl();
            if (other.getPages() != null) mPages = other.getPages();
        }
        return super.addContent(content);
    }

    @Override
    public int compareTo(PageCollection other)
    {
        return Long.compare(toTime(mDate), toTime(other.mDate));
    }

    private static long toTime(String date)
    {
        try
        {
            return new SimpleDateFormat(ReaderEdition.DATE_PATTERN, Locale.US).parse(date).getTime();
        }
        catch (ParseException | NullPointerException e)
        {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Pages are left out of equality but are part of the hash, so a changed page list gives a
     * new hash.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageCollection that = (PageCollection) o;
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(mDate, that.mDate)
                .append(mName, that.mName)
                .append(mPageCount, that.mPageCount)
                .append(mPublicationId, that.mPublicationId)
                .append(mZipUrl, that.mZipUrl)
                .isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(mDate)
                .append(mName)
                .append(mPageCount)
                .append(mPublicationId)
                .append(mZipUrl)
                .append(mPages)
                .toHashCode();
    }

    public String getDate() { return mDate; }

    public void setDate(String date) { mDate = date; }

    public String getName() { return mName; }

    public void setName(String name) { mName = name; }

    public int getPageCount() { return mPageCount; }

    public void setPageCount(int pageCount) { mPageCount = pageCount; }

    public String getPublicationId() { return mPublicationId; }

    public void setPublicationId(String publicationId) { mPublicationId = publicationId; }

    public String getZipUrl() { return mZipUrl; }

    public void setZipUrl(String zipUrl) { mZipUrl = zipUrl; }

    /**
     * When the stored response of this collection expires, in milliseconds since the epoch.
     */
    public void setExpiresAt(long expiresAt) { mExpiresAt = expiresAt; }

    public List<BaseReaderPage> getPages() { return mPages; }

    public void setPages(List<? extends BaseReaderPage> pages)
    {
        mPages = pages == null ? null : new ArrayList<BaseReaderPage>(pages);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(mDate);
        dest.writeString(mName);
        dest.writeInt(mPageCount);
        dest.writeString(mPublicationId);
        dest.writeString(mZipUrl);
    }
}
