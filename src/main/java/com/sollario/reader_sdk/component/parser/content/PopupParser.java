/*
 * Turns one popover object into a PopupPage. It fills the page fields from JSON and stamps the
 * publication, edition, cache, zip and last-modified values given to the constructor onto each
 * page it builds. Only the positioned parse is overridden, so it serves as a list item parser;
 * failures are reported, not thrown.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Item parser for the popover list, an object with a "popovers" array of page objects:
 * <pre>
 * {"popovers":[{"id":"ed1_a1","pageNum":1,"parentPage":1,"name":"Headline","displayName":"A1",
 *               "url":"http://.../article/ed1_a1"}]}
 * </pre>
 * Each becomes a "popup" page of the given edition and publication, with the given cache, zip and
 * last-modified state.
 */
public class PopupParser extends BasicParser<PopupPage>
{
    private static final String TAG = PopupParser.class.getSimpleName();

    private final String mPubGuid;
    private final String mEditionGuid;
    private final boolean mFromCache;
    private final boolean mFromZip;
    private final long mLastModified;

    public PopupParser(String pubGuid, String editionGuid, boolean fromCache, boolean fromZip, long lastModified)
    {
        mPubGuid = pubGuid;
        mEditionGuid = editionGuid;
        mFromCache = fromCache;
        mFromZip = fromZip;
        mLastModified = lastModified;
    }

    @Override
    public PopupPage parse(Object data, int position)
    {
        super.parse(data, position);
        try
        {
            PopupPage page = new PopupPage();
            page.setId(mRootJson.optString("id", null));
            // Page numbers default to 0 when they are missing or not numeric.
            page.setPageNum(mRootJson.optInt("pageNum"));
            page.setParentPage(mRootJson.optInt("parentPage"));
            page.setName(mRootJson.optString("name", null));
            // Order matters: name and id are set first so the display name can fall back to the
            // name and the iOS page id to the id. For example, {"id":"ed1_a1","name":"Headline"}
            // gives display name "Headline" and iOS id "ed1_a1".
            page.setDisplayName(mRootJson.optString("displayName", page.getName()));
            page.setIosPid(mRootJson.optString("iosPid", page.getId()));
            page.setUrl(mRootJson.optString("url", null));
            page.setPageType("popup");
            page.setEditionGuid(mEditionGuid);
            page.setPubGuid(mPubGuid);
            page.setLastModified(mLastModified);
            page.setIsFromCache(mFromCache);
            page.setIsFromZip(mFromZip);
            // Set only once the page is complete, so a failure returns mResult as it was before
            // this call.
            mResult = page;
        }
        catch (Throwable e)
        {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_FAILED, TAG, e));
        }
        return mResult;
    }
}
