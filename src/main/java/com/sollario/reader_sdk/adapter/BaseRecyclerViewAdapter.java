package com.sollario.reader_sdk.adapter;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.List;

/**
 * Base of the SDK's list adapters: holds the items, the item click listener, a main-thread
 * handler and the SDK fonts. Subclasses give the row layout and view holder per view type.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecyclerViewVH> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "PS_" + BaseRecyclerViewAdapter.class.getSimpleName();

    protected List<T> mList;
    protected View.OnClickListener mItemClickListener;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected ReaderManager mReaderManager;
    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;

    public BaseRecyclerViewAdapter() {
        this(null);
    }

    public BaseRecyclerViewAdapter(View.OnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
        try {
            mReaderManager = ReaderManager.getInstance();
            IStylingManager stylingManager = mReaderManager.getStylingManager();
            if (stylingManager != null) {
                mPrimaryFont = stylingManager.getPrimaryFont();
                mSecondaryFont = stylingManager.getSecondaryFont();
            }
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    public abstract int getLayout(int viewType);

    protected abstract VH getViewHolder(View view, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Keeps the very list given (not a copy): callers index their own list by adapter position.
     * The caller notifies the adapter.
     */
    public void setItems(List<T> items) {
        mList = items;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Drops the pending work posted by the rows.
     */
    public void onAdapterDestroyed() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
