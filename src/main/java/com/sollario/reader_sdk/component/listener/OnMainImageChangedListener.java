package com.sollario.reader_sdk.component.listener;

/**
 * Hears the carousel's main (centred) image change; isClicked is true when the user caused it.
 */
public interface OnMainImageChangedListener {
    void onMainImageChanged(int position, boolean isClicked);
}
