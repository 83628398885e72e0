package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when a screen's content, a navigation bar or a menu has finished loading, or has failed.
 */
public interface LoadingCallback {

    /**
     * @param updated whether the load changed what was shown before
     */
    void loaded(boolean updated);

    void failed(ContentException ce);
}
