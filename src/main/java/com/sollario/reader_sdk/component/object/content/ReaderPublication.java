package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A publication with the editions of one request (all of them, a month's or a year's).
 */
public class ReaderPublication extends BaseContent
{
    private List<ReaderEdition> mEditions = new ArrayList<>();
    private int mEditionCount;

    public List<ReaderEdition> getEditions()
    {
        return mEditions;
    }

    public void setEditions(List<ReaderEdition> editions)
    {
        mEditions = editions;
    }

    public void setEditionCount(int editionCount)
    {
        mEditionCount = editionCount;
    }

    @Override
    public String getParentId()
    {
        return null;
    }
}
