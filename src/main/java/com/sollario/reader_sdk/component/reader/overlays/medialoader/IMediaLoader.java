/*
 * Contract for opening a page's media object, given an issue clone stamp, and for handling
 * unrecognised ones.
 */
package com.sollario.reader_sdk.component.reader.overlays.medialoader;

import com.sollario.reader_sdk.component.object.content.MediaObject;

public interface IMediaLoader {
    void loadMediaObject(final MediaObject mediaObject, final long issueCloneStamp);
    void handleUnknown(final MediaObject mediaObject);
}
