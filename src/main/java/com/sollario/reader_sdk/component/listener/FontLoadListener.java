package com.sollario.reader_sdk.component.listener;

import android.graphics.Typeface;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Hears a font load; failed may be given null when the request itself was invalid.
 */
public interface FontLoadListener {
    void fontLoaded(Typeface font);

    void failed(ContentException exception);
}
