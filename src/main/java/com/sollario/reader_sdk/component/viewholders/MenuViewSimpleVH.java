package com.sollario.reader_sdk.component.viewholders;

import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;

/**
 * A plain menu entry (icon and title) with a divider in the menu's divider colour.
 */
public class MenuViewSimpleVH extends MenuViewBaseVH {

    public MenuViewSimpleVH(View itemView, View.OnClickListener onClickListener, PSConfigMenuSettings settings) {
        super(itemView, onClickListener, settings);
        init(itemView);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        View divider = view.findViewById(R.id.menuItem_divider);
        if (divider != null && mSettings != null) {
            divider.setBackgroundColor(mSettings.dividerColor);
        }
    }
}
