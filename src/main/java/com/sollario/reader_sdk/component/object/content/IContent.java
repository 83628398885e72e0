package com.sollario.reader_sdk.component.object.content;

/**
 * Any piece of reader content handed to content listeners: identity, where it came from and where
 * it is stored.
 */
public interface IContent
{
    String getId();
    String getParentId();
    String getDisplayName();
    String getUrl();
    String getKey();
    String getFileName();
    String getContentDir();
    String getContentType();
    String getPageType();
    boolean isBookmarked();
    boolean isDownloaded();
    boolean isFromCache();
    boolean isFromZip();
    boolean isEncrypted();
    long getLastModified();

    /**
     * True when the content is stored: it has a key, a file name and a content directory.
     */
    boolean hasContent();

    /**
     * The content directory joined with the file name, or null without content.
     */
    String getFullPath();

    /**
     * Takes the non-empty fields of the other content; returns whether anything changed.
     */
    boolean addContent(IContent content);
}
