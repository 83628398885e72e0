package com.sollario.reader_sdk.component.viewholders;

import android.view.View;

import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;

/**
 * A section header of the menu: a title that does not react to taps.
 */
public class MenuViewHeaderVH extends MenuViewBaseVH {

    public MenuViewHeaderVH(View itemView, View.OnClickListener onClickListener, PSConfigMenuSettings settings) {
        super(itemView, null, settings);
        init(itemView);
    }
}
