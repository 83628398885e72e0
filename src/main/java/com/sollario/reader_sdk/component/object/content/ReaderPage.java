/*
 * A page that adds only a thumbnail URL to the base reader page. The copy constructor, the parcel
 * constructor, equality, hash and writeToParcel each extend the base version with that one field,
 * so the thumbnail is part of both the page's identity and its parcelled state.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A printed page of an edition, with its thumbnail.
 */
public class ReaderPage extends BaseReaderPage
{
    /**
     * Lets Android rebuild pages from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ReaderPage> CREATOR = new Parcelable.Creator<ReaderPage>() {
        @Override
        public ReaderPage createFromParcel(Parcel in) {
            return new ReaderPage(in);
        }

        @Override
        public ReaderPage[] newArray(int size) {
            return new ReaderPage[size];
        }
    };

    private String mThumbnailUrl;

    public ReaderPage() { }

    public ReaderPage(ReaderPage page)
    {
        super(page);
        mThumbnailUrl = page.getThumbnailUrl();
    }

    public ReaderPage(Parcel in)
    {
        super(in);
        // Read after the base fields, matching writeToParcel, which writes the thumbnail last;
        // changing either order shifts the values read.
        mThumbnailUrl = in.readString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Exact class check, so a ReaderPage never equals an instance of another class, even one
        // with the same base fields and thumbnail.
        if (o == null || getClass() != o.getClass()) return false;
        return new EqualsBuilder().appendSuper(super.equals(o))
                .append(mThumbnailUrl, ((ReaderPage) o).mThumbnailUrl).isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(mThumbnailUrl).toHashCode();
    }

    public String getThumbnailUrl()
    {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        mThumbnailUrl = thumbnailUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(mThumbnailUrl);
    }
}
