package com.sollario.reader_sdk.component.viewholders;

import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Base row holder: the row's click listener and the SDK fonts. The constructor does not call
 * init(View); subclasses call it to look up their views.
 */
public class BaseRecyclerViewVH extends RecyclerView.ViewHolder {

    private static final String TAG = "PS_" + BaseRecyclerViewVH.class.getSimpleName();

    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;

    public BaseRecyclerViewVH(View itemView) {
        this(itemView, null);
    }

    public BaseRecyclerViewVH(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        if (onClickListener != null) {
            itemView.setOnClickListener(onClickListener);
        }
        try {
            ReaderManager readerManager = ReaderManager.getInstance();
            if (readerManager != null && readerManager.getStylingManager() != null) {
                mPrimaryFont = readerManager.getStylingManager().getPrimaryFont();
                mSecondaryFont = readerManager.getStylingManager().getSecondaryFont();
            }
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Looks up the row's views; the base row has none of its own.
     */
    protected void init(View view) {
    }

    /**
     * Resets the row before it is reused.
     */
    public void recycleViewHolder() {
    }
}
