package com.sollario.reader_sdk.component.listener;

import android.view.View;

/**
 * Hears a tap on a list item, with the item's adapter position.
 */
public interface OnClickedIndexListener {
    void onClick(View view, int index);
}
