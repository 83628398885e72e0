/*
 * Holds content as a byte array with an optional location inside a zip archive, built from a
 * Parcel or from a cached download. The cached-object constructor takes the data, the download id
 * and the requested path from the cached object's options. Parceling appends the byte array and
 * zip location after the parent's fields, and the Parcel constructor reads them back in that
 * order.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

public class ByteContent extends SimpleContent<byte[]>
{
    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<ByteContent> CREATOR = new Creator<ByteContent>() {
        @Override
        public ByteContent createFromParcel(Parcel in) {
            return new ByteContent(in);
        }

        @Override
        public ByteContent[] newArray(int size) {
            return new ByteContent[size];
        }
    };

    private static final String TAG = ByteContent.class.getSimpleName();

    private String mZipLocation;

    public ByteContent() { }

    public ByteContent(Parcel in){ 
    	// The bytes are read into a new array of the written length.
    	super(in);
    	mContent = in.createByteArray();
		mZipLocation = in.readString();
    }
    
    /**
     * Fields not covered by the parent constructor come from the cached object; a failure here is
     * reported, and fields already assigned keep their values.
     */
    public ByteContent(CachedObject cachedObject)
    {
    	super(cachedObject);

    	try
        {
            mContent = cachedObject.data;
            // Only a non-negative download id replaces the id: 42 becomes "42", while -1 keeps
            // whatever the parent constructor set.
            if (cachedObject.getDownloadId() > -1)
            {
                mId = String.valueOf(cachedObject.getDownloadId());
            }
            ContentOptions contentOptions = cachedObject.getContentOptions();
            // Without content options the zip location stays null.
            if (contentOptions != null) {
                mZipLocation = contentOptions.requestedPath;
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
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
		dest.writeByteArray(mContent);
        dest.writeString(mZipLocation);
	}

    public String getZipLocation() {
        return mZipLocation;
    }

    public void setZipLocation(String zipLocation) {
        mZipLocation = zipLocation;
    }

    @Override
    public String getParentId()
    {
        return null;
    }
}
