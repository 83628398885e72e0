package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * Folders for content: temporary ones under the app's cache dir, persistent ones (downloaded or
 * bookmarked content) under its files dir. Every path ends with a separator.
 */
public interface IPathManager {

    String getTempDirFor(String... names);

    String getPersistentDirFor(String... names);

    /** Where the content is stored now, or where it belongs when it has no folder yet. */
    String getCurrentPathForContent(IContent content);
}
