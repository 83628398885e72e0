package com.sollario.psreadersdk.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list or grid: half the offset on each side of an item, so neighbours are
 * a whole offset apart; with includeEdge every side gets the whole offset.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalOffset;
    private final int mVerticalOffset;
    private final boolean mIncludeEdge;

    public ItemOffsetDecoration(int horizontalOffset, int verticalOffset, boolean includeEdge) {
        mHorizontalOffset = horizontalOffset;
        mVerticalOffset = verticalOffset;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int h = mIncludeEdge ? mHorizontalOffset : mHorizontalOffset / 2;
        int v = mIncludeEdge ? mVerticalOffset : mVerticalOffset / 2;
        outRect.set(h, v, h, v);
    }
}
