/*
 * Binds one menu item state into a menu row. init finds the title and icon views and applies the
 * primary font, and bindDataToViewHolder then copies the label, colours and icon URL into those
 * views. Every shown subclass constructor calls init once, before any binding. A view that a row
 * layout lacks is skipped, not treated as an error. A failure while binding is wrapped in a
 * ContentException and reported, so the list keeps drawing.
 */
package com.sollario.reader_sdk.component.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * A menu row: its title and optional icon show the bound item state, and the row is tagged with
 * that state under R.id.tag_itemConfig, where the menu's click listener reads it.
 */
public abstract class MenuViewBaseVH extends BaseRecyclerViewVH {

    private static final String TAG = "PS_" + MenuViewBaseVH.class.getSimpleName();

    protected PSConfigMenuSettings mSettings;
    protected TextView mTitle;
    protected ImageView mIcon;

    public MenuViewBaseVH(View itemView, View.OnClickListener onClickListener, PSConfigMenuSettings settings) {
        super(itemView, onClickListener);
        // May be null; the base class never reads it, and MenuViewSimpleVH checks it before use.
        mSettings = settings;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        mTitle = view.findViewById(R.id.menuItem_title);
        mIcon = view.findViewById(R.id.menuItem_icon);
        // The layout's own font stays when the styling manager gave no primary font.
        if (mTitle != null && mPrimaryFont != null) {
            mTitle.setTypeface(mPrimaryFont);
        }
    }

    public void bindDataToViewHolder(PSConfigItemState state, int position) {
        try {
            // The tag is set before anything that can throw, so a tap on a half-bound row still
            // finds its state.
            itemView.setTag(R.id.tag_itemConfig, state);
            // Zero means "not set": no colour is applied, and the row keeps whatever background it
            // already has.
            if (state.backgroundColor != 0) {
                itemView.setBackgroundColor(state.backgroundColor);
            }
            if (mTitle != null) {
                mTitle.setText(state.label);
                if (state.textColor != 0) {
                    mTitle.setTextColor(state.textColor);
                }
            }
            if (mIcon != null) {
                // A null or empty URL hides the icon with GONE so the title can take its space.
                // Both branches set visibility, so a reused row does not keep the previous item's
                // icon state.
                if (TextUtils.isEmpty(state.url)) {
                    mIcon.setVisibility(View.GONE);
                } else {
                    mIcon.setVisibility(View.VISIBLE);
                    ReaderManager.getInstance().getImageManager().loadImage(mIcon, state.url, new ImageOptions());
                    if (state.tintColor != 0) {
                        // The tint is applied only after the load has started, and only for a
                        // non-zero colour.
                        ReaderManager.getInstance().getStylingManager().setViewTint(mIcon, state.tintColor);
                    }
                }
            }
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }
}
