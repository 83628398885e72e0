package com.sollario.reader_sdk.component.object.content;

/**
 * One search hit: the edition it was found in, the page number and a snippet of the page text
 * (HTML).
 */
public class SearchResult
{
    private final String mId;
    private final int mPageNum;
    private final String mDisplayName;
    private final String mText;

    public SearchResult(String editionGuid, int pageNum, String displayName, String text)
    {
        mId = editionGuid;
        mPageNum = pageNum;
        mDisplayName = displayName;
        mText = text;
    }

    /**
     * The guid of the edition holding the hit.
     */
    public String getId() { return mId; }

    public int getPageNum() { return mPageNum; }

    public String getDisplayName() { return mDisplayName; }

    public String getText() { return mText; }
}
