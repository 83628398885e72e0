/*
 * The view builds its own layout manager and adapter once, in init; the setters only forward
 * pages, flags and listeners to the adapter. Two paths report the main image, and both update
 * mMainPosition. The scroll listener measures the child nearest the centre when scrolling stops
 * and reports it only if it changed. scrollToSelectedChild reports the target page directly, even
 * when it equals the last one.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.OnClickedIndexListener;
import com.sollario.reader_sdk.component.listener.OnMainImageChangedListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;

import java.util.List;

/**
 * A horizontal strip of page thumbnails (an ImageCarouselAdapter). Taps are reported with the
 * page's index; the main image is the one nearest the centre, reported when a scroll settles
 * (isClicked when the user dragged) or when the strip is scrolled to a page, by scrollToPosition
 * too.
 */
public class ImageCarouselView extends RecyclerView {

    private static final String TAG = "PS_" + ImageCarouselView.class.getSimpleName();

    private ImageCarouselAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private OnClickedIndexListener mImageClickListener;
    private OnMainImageChangedListener mMainImageChangedListener;
    /**
     * -1 means no image has been reported yet, so the first settled scroll reports any valid
     * position.
     */
    private int mMainPosition = -1;
    /**
     * Set from the start of a drag until the next idle state. A fling that follows a drag
     * therefore still reports isClicked as true.
     */
    private boolean mUserScrolling;

    public ImageCarouselView(Context context) {
        super(context);
        init(context);
    }

    public ImageCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        try {
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            setLayoutManager(mLayoutManager);
            // The adapter starts with no items until setItems is called. The position is looked up
            // when the tap happens, so it stays correct after views are recycled. NO_POSITION,
            // which occurs while the layout is changing, is dropped.
            mAdapter = new ImageCarouselAdapter(null, v -> {
                int index = getChildAdapterPosition(v);
                if (index != NO_POSITION && mImageClickListener != null) {
                    mImageClickListener.onClick(v, index);
                }
            });
            setAdapter(mAdapter);
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == SCROLL_STATE_DRAGGING) {
                        mUserScrolling = true;
                    } else if (newState == SCROLL_STATE_IDLE) {
                        // After a smooth scroll made by code there is no dragging state, so false
                        // is passed here. scrollToSelectedChild has already stored the target, so
                        // this settle stays silent if the target ends up nearest the centre.
                        updateMainImage(mUserScrolling);
                        mUserScrolling = false;
                    }
                }
            });
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Reports the child nearest the centre when it differs from the last main image.
     */
    private void updateMainImage(boolean isClicked) {
        // Both the centre and the child edges are in this view's coordinates, so they compare
        // directly.
        int centre = getWidth() / 2;
        int position = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int c = 0, count = getChildCount(); c < count; c++) {
            View child = getChildAt(c);
            // Example with width 1000 and centre 500: a child spanning 300..500 has midpoint 400
            // and distance 100, and a child spanning 450..650 has midpoint 550 and distance 50, so
            // the second child wins. The strict < keeps the leftmost child on a tie.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                position = getChildAdapterPosition(child);
            }
        }
        if (position != NO_POSITION && position != mMainPosition) {
            notifyMainImage(position, isClicked);
        }
    }

    private void notifyMainImage(int position, boolean isClicked) {
        // Stored before the listener runs, so a listener that scrolls again sees the new main
        // position.
        mMainPosition = position;
        if (mMainImageChangedListener != null) {
            mMainImageChangedListener.onMainImageChanged(position, isClicked);
        }
    }

    public void setItems(List<PageBrowserPage> pages) {
        // Rebinds every row. mMainPosition is kept, so after a new list a settle on the same index
        // reports nothing.
        mAdapter.setItems(pages);
        mAdapter.notifyDataSetChanged();
    }

    public void setImageClickListener(OnClickedIndexListener listener) {
        mImageClickListener = listener;
    }

    public void setOnMainImageChangedListener(OnMainImageChangedListener listener) {
        mMainImageChangedListener = listener;
    }

    /**
     * Marks the page shown in the reader (its label is bold); a negative index clears the mark.
     */
    public void setCurrentPage(int index) {
        // Every negative index becomes -1.
        mAdapter.setSelectedPage(index < 0 ? -1 : index);
    }

    /**
     * A scroll to a page made by code brings it to the centre too, and reports it.
     */
    @Override
    public void scrollToPosition(int position) {
        // Even a plain scrollToPosition call now centres the page and reports it, with isClicked
        // false.
        scrollToSelectedChild(position, false);
    }

    public void scrollToSelectedChild(int position, boolean smooth) {
        scrollToSelectedChild(position, smooth, false);
    }

    /**
     * Brings the page to the centre and reports it as the main image.
     */
    public void scrollToSelectedChild(int position, boolean smooth, boolean isClicked) {
        try {
            // An index outside the adapter, including any index when the adapter is empty, is
            // ignored and nothing is reported.
            if (position < 0 || position >= mAdapter.getItemCount()) {
                return;
            }
            if (smooth) {
                // Smooth scrolling only brings the item into view and does not centre it. It is
                // reported at once, before the scroll finishes.
                smoothScrollToPosition(position);
            } else {
                int itemWidth = getResources().getDimensionPixelSize(R.dimen.carousel_item_width);
                // The offset places the item's left edge so that the item sits centred. Example:
                // width 1080 and item width 300 give offset 390, so the item spans 390..690.
                // Before layout the width is 0, max clamps the offset to 0, and the item lands at
                // the left edge.
                mLayoutManager.scrollToPositionWithOffset(position, Math.max(0, (getWidth() - itemWidth) / 2));
            }
            notifyMainImage(position, isClicked);
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    public void setUsePageDisplayName(boolean usePageDisplayName) {
        mAdapter.setUsePageDisplayName(usePageDisplayName);
    }

    public void setShowPageNumbers(boolean showPageNumbers) {
        mAdapter.setShowPageNumbers(showPageNumbers);
    }

    public void setPopup(boolean popup) {
        mAdapter.setPopup(popup);
    }

    public void setImageOptions(ImageOptions options) {
        mAdapter.setImageOptions(options);
    }
}
