/*
 * Reads one popup article object into a PopupContentObject and attaches the feed it came from.
 * Only the positioned parse, which list parsing calls, is overridden; failures are reported
 * instead of thrown.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Builds a popup article's content from its feed:
 * <pre>
 * {"id":"ed1_a1","title":"Headline","body":"&lt;p&gt;Article HTML&lt;/p&gt;"}
 * </pre>
 * The content keeps the feed's URL, key, storage and cache state.
 */
public class PopupContentParser extends BasicParser<PopupContentObject>
{
    private static final String TAG = PopupContentParser.class.getSimpleName();

    private final Feed mFeed;

    public PopupContentParser(Feed feed)
    {
        mFeed = feed;
    }

    @Override
    public PopupContentObject parse(Object data, int position)
    {
        super.parse(data, position);
        try
        {
            PopupContentObject content = new PopupContentObject();
            // The feed is optional; with a null feed the content carries only the fields read
            // below.
            if (mFeed != null)
            {
                content.addContent(mFeed);
            }
            // Each of id, title and body falls back to null when it is missing.
            content.setId(mRootJson.optString("id", null));
            content.setDisplayName(mRootJson.optString("title", null));
            content.setContent(mRootJson.optString("body", null));
            // Assigned only after every field is set, so on a failure the parser returns whatever
            // mResult held before.
            mResult = content;
        }
        catch (Throwable e)
        {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_FAILED, TAG, e));
        }
        return mResult;
    }
}
