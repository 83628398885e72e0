package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when an edition opened through ReaderManager.loadReader is showing, or could not be opened.
 */
public interface ReaderLoadListener {

    void loaded();

    void failed(ContentException ce);
}
