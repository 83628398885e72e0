/*
 * Extends a page collection with edition metadata: an ordered list of sections, a publication
 * name, a popup list URL and file name, a last-modified string, and a PageGroups of articles. An
 * edition is built empty through injection, read back from a Parcel, or copied from another
 * edition. addContent merges a newer edition's fields into this one before passing it on to the
 * superclass. The Parcel constructor and writeToParcel must keep the same field order, and
 * articles are never parcelled, so an edition read from a Parcel has null articles. Errors in
 * construction, merging and section lookup go to ReaderManager.reportError instead of being
 * thrown.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReaderEdition extends PageCollection {

    public static final String DATE_PATTERN = "dd/MM/yyyy";
    /**
     * Parcelable needs this creator. createFromParcel goes through the Parcel constructor, and
     * newArray only allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<ReaderEdition> CREATOR = new Parcelable.Creator<ReaderEdition>() {

        @Override
        public ReaderEdition createFromParcel(Parcel in) {
            return new ReaderEdition(in);
        }

        @Override
        public ReaderEdition[] newArray(int size) {
            return new ReaderEdition[size];
        }
    };
    private static final String TAG = "PS_" + ReaderEdition.class.getSimpleName();
    private final transient SimpleDateFormat mDateFormatter = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
    private List<ReaderSection> mSections;
    private String mLastModifiedString;
    private String mPublicationName;
    private String mPopupListUrl;
    private String mPopupListFileName;
    /**
     * Articles are not written to or read from a Parcel and are left out of equals and hashCode.
     */
    private PageGroups mArticles;

    @Inject
    public ReaderEdition() {

    }

    public ReaderEdition(Parcel in) {
        super(in);
        try {
            // The presence byte from writeToParcel tells whether a null section list was written.
            // 0x01 means a list follows and is read with ReaderSection's class loader. If reading
            // fails partway, the remaining fields stay null.
            if (in.readByte() == 0x01) {
                mSections = new ArrayList();
                in.readList(mSections, ReaderSection.class.getClassLoader());
            } else {
                mSections = null;
            }
            mPublicationName = in.readString();
            mPopupListUrl = in.readString();
            mPopupListFileName = in.readString();
            mLastModifiedString = in.readString();

        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Creates a Reader Edition object from an existing one.
     * This method must be updated any time a new item is added, removed, or modified from the {@link ReaderEdition} object in the sdk.
     */
    public ReaderEdition(ReaderEdition edition) {
        super(edition);
        try {
            // Each section is copied through ReaderSection's copy constructor, so the new edition
            // owns its own section list.
            final List<ReaderSection> laSections = edition.getSections();
            // Null sections stay null in the copy.
            if (laSections != null) {
                mSections = new ArrayList<>();
                for (ReaderSection loSection : laSections) {
                    mSections.add(new ReaderSection(loSection));
                }
            }

            mPublicationName = edition.getPublicationName();
            mPopupListUrl = edition.getPopupListUrl();
            mPopupListFileName = edition.getPopupListFileName();
            mLastModifiedString = edition.getLastModifiedString();
            // The articles field gets the source's PageGroups reference itself, so both editions
            // share one PageGroups and a change through either one shows in both.
            mArticles = edition.getArticles();

        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Merges the fields of another {@link ReaderEdition} into this one, then passes the content on to the superclass.
     * Non-null articles and sections, and non-empty changed strings, replace the existing values.
     */
    @Override
    public boolean addContent(IContent loContent) {
        try {
            if (loContent instanceof ReaderEdition) {
                ReaderEdition loNewEdition = (ReaderEdition) loContent;
                PageGroups laArticles = loNewEdition.getArticles();
                // Articles and sections are taken by reference from the incoming edition. A null
                // from the other edition keeps the current value.
                if (laArticles != null) {
                    mArticles = laArticles;
                }

                List<ReaderSection> llaSections = loNewEdition.getSections();
                if (llaSections != null) {
                    mSections = llaSections;
                }

                String lsLastModified = loNewEdition.getLastModifiedString();
                // A string replaces the current value only when it is non-empty and different.
                // Null or "" never clears a field: with a current name "A", an incoming "" keeps
                // "A" and an incoming "B" sets "B".
                if (!TextUtils.isEmpty(lsLastModified) && !lsLastModified.equals(getLastModifiedString())) {
                    setLastModifiedString(lsLastModified);
                }

                String lsPopupFilename = loNewEdition.getPopupListFileName();
                if (!TextUtils.isEmpty(lsPopupFilename) && !lsPopupFilename.equals(getPopupListFileName())) {
                    setPopupListFileName(lsPopupFilename);
                }

                String lsPopupUrl = loNewEdition.getPopupListUrl();
                if (!TextUtils.isEmpty(lsPopupUrl) && !lsPopupUrl.equals(getPopupListUrl())) {
                    setPopupListUrl(lsPopupUrl);
                }

                String lsPubName = loNewEdition.getPublicationName();
                if (!TextUtils.isEmpty(lsPubName) && !lsPubName.equals(getPublicationName())) {
                    setPublicationName(lsPubName);
                }
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        // The superclass merge runs even when loContent is not a ReaderEdition or the merge above
        // threw, and its result is what this method returns.
        return super.addContent(loContent);
    }

    @Override
    public int describeContents() {
        // A bit mask, not a hash: an edition holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain ReaderEdition.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ReaderEdition rhs = (ReaderEdition) obj;
        // mArticles is left out of equals and hashCode.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(mLastModifiedString, rhs.mLastModifiedString).append(mPopupListFileName, rhs.mPopupListFileName).append(mPopupListUrl, rhs.mPopupListUrl).append(mPublicationName, rhs.mPublicationName).append(mSections, rhs.mSections).isEquals();
    }

    @Override
    public int hashCode() {
        // Builds the hash from the same fields as equals, so equal editions always get equal hash
        // codes.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(mLastModifiedString).append(mPopupListFileName).append(mPopupListUrl).append(mPublicationName).append(mSections).toHashCode();
    }

    @Override
    public String getEditionGuid() {
        // The edition GUID is stored as the collection id, and these two methods only forward to
        // it.
        return getId();
    }

    @Override
    public void setEditionGuid(String editionGuid) {
        setId(editionGuid);
    }

    public String getLastModifiedString() {
        return mLastModifiedString;
    }

    public void setLastModifiedString(String lastModifiedDate) {
        mLastModifiedString = lastModifiedDate;
    }

    public String getPopupListFileName() {
        return mPopupListFileName;
    }

    public void setPopupListFileName(String popupListFileName) {
        mPopupListFileName = popupListFileName;
    }

    public String getPopupListUrl() {
        return mPopupListUrl;
    }

    public void setPopupListUrl(String popupListUrl) {
        mPopupListUrl = popupListUrl;
    }

    public String getPublicationName() {
        return mPublicationName;
    }

    public void setPublicationName(String publicationName) {
        mPublicationName = publicationName;
    }

    /**
     * Returns the section which includes page {@code targetPage}, returns null if no section is found.
     *
     * @return Section which includes the page {@code targetPage}.
     */
    public ReaderSection getSectionForIndex(int targetPage) {
        // Walks the sections in list order and returns the last one before the first section whose
        // target exceeds targetPage + 1. This assumes ascending targets that parse as integers.
        // The + 1 turns a zero-based index into the targets' numbering. With targets "1", "5" and
        // "9" and targetPage 5, the limit is 6: "1" and "5" pass, "9" stops the loop, and the "5"
        // section is returned.
        ReaderSection loLastSection = null;
        try {
            // A null section list or a target that is not a number throws. The error is reported,
            // and the last section matched before the failure, or null, is returned.
            for (int i = 0; i < mSections.size(); i++) {
                ReaderSection mCurrSection = mSections.get(i);
                int liCurrPageNum = Integer.parseInt(mCurrSection.target);
                if (liCurrPageNum > (targetPage + 1)) {
                    break;
                }
                loLastSection = mCurrSection;
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return loLastSection;
    }

    public List<ReaderSection> getSections() {
        return mSections;
    }

    public void setSections(List<ReaderSection> sections) {
        this.mSections = sections;
    }

    public PageGroups getArticles() {
        return mArticles;
    }

    public void setArticles(PageGroups articles) {
        this.mArticles = articles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the presence byte that the Parcel constructor reads first, so that a null section
        // list survives the round trip as null.
        if (mSections == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mSections);
        }
        // The order of these four strings must match the reads in the Parcel constructor. If they
        // differ, values land in the wrong fields.
        dest.writeString(mPublicationName);
        dest.writeString(mPopupListUrl);
        dest.writeString(mPopupListFileName);
        dest.writeString(mLastModifiedString);
    }


}
