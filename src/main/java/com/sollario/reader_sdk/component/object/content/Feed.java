/*
 * Builds a text feed either empty or from a cached object, decoding the cached bytes as UTF-8 into
 * the inherited content.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

import java.nio.charset.StandardCharsets;

/**
 * The text of a downloaded or cached response, read as UTF-8.
 */
public class Feed extends SimpleContent<String>
{
    private static final String TAG = Feed.class.getSimpleName();

    public Feed() { }

    public Feed(CachedObject cachedObject)
    {
        super(cachedObject);
        try
        {
            // With null data the content stays unset rather than becoming an empty string.
            if (cachedObject.data != null)
            {
                mContent = new String(cachedObject.data, StandardCharsets.UTF_8);
            }
        }
        catch(Throwable t)
        {
            // Any failure is reported as a ContentException wrapping the cause, and the feed is
            // still built, without content.
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }
}
