package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article (popover) of an edition, opened over the page it belongs to (its parent page).
 */
public class PopupPage extends BaseReaderPage
{
    public static final Parcelable.Creator<PopupPage> CREATOR = new Parcelable.Creator<PopupPage>() {
        @Override
        public PopupPage createFromParcel(Parcel in) {
            return new PopupPage(in);
        }

        @Override
        public PopupPage[] newArray(int size) {
            return new PopupPage[size];
        }
    };

    public PopupPage() { }

    public PopupPage(PopupPage page)
    {
        super(page);
    }

    public PopupPage(Parcel in)
    {
        super(in);
    }
}
