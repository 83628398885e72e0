package com.sollario.reader_sdk.component.viewholders;

import android.view.View;

import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;

/**
 * The menu's top entry: a larger logo above its title.
 */
public class MenuViewTopVH extends MenuViewBaseVH {

    public MenuViewTopVH(View itemView, View.OnClickListener onClickListener, PSConfigMenuSettings settings) {
        super(itemView, onClickListener, settings);
        init(itemView);
    }
}
