package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

/**
 * A navigation bar item holding a search field.
 */
public class PSNavigationBarItemSearchView extends PSNavigationBarItemView {

    public PSNavigationBarItemSearchView(Context context) {
        super(context);
        setContentView(new SearchView(context));
    }

    /**
     * Tints the field's icons and text with the state's tint colour (0 leaves them as they are).
     */
    public void updateTintColour(PSConfigItemState state) {
        if (state.tintColor == 0) {
            return;
        }
        int[] icons = {androidx.appcompat.R.id.search_button, androidx.appcompat.R.id.search_close_btn, androidx.appcompat.R.id.search_mag_icon};
        for (int id : icons) {
            ((ImageView) mContentView.findViewById(id)).setColorFilter(state.tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        TextView text = mContentView.findViewById(androidx.appcompat.R.id.search_src_text);
        text.setTextColor(state.tintColor);
        text.setHintTextColor(state.tintColor);
    }
}
