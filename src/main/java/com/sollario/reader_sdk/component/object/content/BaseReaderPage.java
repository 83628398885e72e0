/*
 * Extends the content model with page data: edition and publication identifiers, a name, page
 * count, page number, parent page, a platform page id and an attached SimpleContent holding the
 * page's data. Merging, copying, parceling and equality each chain to the base class first and
 * then handle the page fields. The attached page content is set only through merging or its
 * setter; it is not copied, parceled or compared, so a page rebuilt from a Parcel has none and
 * hasContent returns false until content is merged in.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.text.TextUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BaseReaderPage extends BaseContent
{
    private String mEditionGuid;
    private String mName;
    private int mPageCount;
    private int mPageNum;
    private int mParentPage;
    private String mPubGuid;
    private String mIosPid;
    /**
     * Attached data for the page; required by hasContent.
     */
    private SimpleContent<?> mPageContent;

    public BaseReaderPage() { }

    public BaseReaderPage(BaseReaderPage page)
    {
        // Base copying runs first; the page fields follow, but the attached page content is not
        // carried over.
        super(page);
        mEditionGuid = page.getEditionGuid();
        mName = page.getName();
        mPageCount = page.getPageCount();
        mPageNum = page.getPageNum();
        mParentPage = page.getParentPage();
        mPubGuid = page.getPubGuid();
        mIosPid = page.getIosPid();
    }

    public BaseReaderPage(Parcel in)
    {
        // Page fields are read after the base fields, in the order writeToParcel appends them.
        super(in);
        mEditionGuid = in.readString();
        mName = in.readString();
        mPageCount = in.readInt();
        mPageNum = in.readInt();
        mParentPage = in.readInt();
        mPubGuid = in.readString();
        mIosPid = in.readString();
    }

    /**
     * Page fields follow the base rule of replacing only with non-empty, different values, and
     * numbers only with positive ones, so an incoming page number of 0 leaves 5 unchanged. None of
     * these updates counts toward the returned result, which comes only from the base merge.
     */
    public boolean addContent(IContent content)
    {
        if(content instanceof BaseReaderPage)
        {
            BaseReaderPage pc = (BaseReaderPage)content;

            String value = pc.getEditionGuid();
            if(!TextUtils.isEmpty(value) && !value.equals(getEditionGuid()))
            {
                setEditionGuid(value);
            }

            value = pc.getName();
            if(!TextUtils.isEmpty(value) && !value.equals(getName()))
            {
                setName(value);
            }

            int valueInt = pc.getPageCount();
            if(valueInt > 0 && valueInt != getPageCount())
            {
                setPageCount(valueInt);
            }

            valueInt = pc.getPageNum();
            if(valueInt > 0 && valueInt != getPageNum())
            {
                setPageNum(valueInt);
            }

            valueInt = pc.getParentPage();
            if(valueInt > 0 && valueInt != getParentPage())
            {
                setParentPage(valueInt);
            }

            value = pc.getPubGuid();
            if(!TextUtils.isEmpty(value) && !value.equals(getPubGuid()))
            {
                setPubGuid(value);
            }

            value = pc.getIosPid();
            if(!TextUtils.isEmpty(value) && !value.equals(getIosPid()))
            {
                setIosPid(value);
            }

            // Only a positive, different time is taken here, as in super.addContent.
            long valueLong = pc.getLastModified();
            if(valueLong > 0 && valueLong != getLastModified()){
                setLastModified(valueLong);
            }
        }
        // Checked separately from the page test, so merging a SimpleContent attaches it as this
        // page's content before the base fields are merged from it.
        if(content instanceof SimpleContent)
        {
            setPageContent((SimpleContent<?>)content);
        }
        return super.addContent(content);
    }

    /**
     * A page counts as having content only when data is attached and the base key, file name and
     * directory are present.
     */
    public boolean hasContent()
    {
        return (mPageContent != null && super.hasContent());
    }

	@Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseReaderPage that = (BaseReaderPage) o;

        // The base comparison is included first; the attached page content is not compared.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(mEditionGuid, that.mEditionGuid)
                .append(mName, that.mName)
                .append(mPageCount, that.mPageCount)
                .append(mPageNum, that.mPageNum)
                .append(mParentPage, that.mParentPage)
                .append(mPubGuid, that.mPubGuid)
                .append(mIosPid, that.mIosPid)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(mEditionGuid)
                .append(mName)
                .append(mPageCount)
                .append(mPageNum)
                .append(mParentPage)
                .append(mPubGuid)
                .append(mIosPid)
                .toHashCode();
    }

    public String getEditionGuid() {
        return mEditionGuid;
    }

    public void setEditionGuid(String mEditionGuid) {
        this.mEditionGuid = mEditionGuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    /**
     * Page id is the inherited id field under another name.
     */
    public String getPageId() {
        return mId;
    }


    public void setPageId(String mPageId) {
        this.mId = mPageId;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public void setPageNum(int mPageNum) {
        this.mPageNum = mPageNum;
    }

    public int getParentPage() {
        return mParentPage;
    }

    public void setParentPage(int mParentPage) {
        this.mParentPage = mParentPage;
    }

    public String getPubGuid() {
        return mPubGuid;
    }

    public void setPubGuid(String mPubGuid) {
        this.mPubGuid = mPubGuid;
    }

    public String getIosPid() {
        return mIosPid;
    }

    public void setIosPid(String mIosPid)
    {
        this.mIosPid = mIosPid;
    }

	public SimpleContent<?> getPageContent()
	{
		return mPageContent;
	}

	public void setPageContent(SimpleContent<?> mPageContent) {
		this.mPageContent = mPageContent;
	}

    @Override
    public String getParentId() {
        return getEditionGuid();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mEditionGuid);
        dest.writeString(mName);
        dest.writeInt(mPageCount);
        dest.writeInt(mPageNum);
        dest.writeInt(mParentPage);
        dest.writeString(mPubGuid);
        dest.writeString(mIosPid);
    }
}
