package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages shown together: one page, or a left and right page in dual page mode.
 */
public class PageGroup implements Serializable
{
    private final List<BaseReaderPage> mPages = new ArrayList<>(2);

    public PageGroup(BaseReaderPage page)
    {
        mPages.add(page);
    }

    /**
     * A single page given as not right aligned (a back page); the alignment is not kept, as nothing
     * reads it.
     */
    public PageGroup(BaseReaderPage page, boolean rightAligned)
    {
        this(page);
    }

    public PageGroup(BaseReaderPage leftPage, BaseReaderPage rightPage)
    {
        mPages.add(leftPage);
        mPages.add(rightPage);
    }

    /**
     * The first page of the group.
     */
    public BaseReaderPage getPage()
    {
        return mPages.isEmpty() ? null : mPages.get(0);
    }

    public List<BaseReaderPage> getPages()
    {
        return mPages;
    }

    public int getPageCount()
    {
        return mPages.size();
    }

    public BaseReaderPage getPageById(String pageId)
    {
        for (BaseReaderPage page : mPages)
        {
            if (page != null && page.getId() != null && page.getId().equals(pageId))
            {
                return page;
            }
        }
        return null;
    }

    public BaseReaderPage getPageByPnum(int pageNum)
    {
        for (BaseReaderPage page : mPages)
        {
            if (page != null && page.getPageNum() == pageNum)
            {
                return page;
            }
        }
        return null;
    }

    /**
     * Replaces the page of the same id; a page with no match is not added.
     */
    public void setPageById(BaseReaderPage newPage)
    {
        for (int i = 0; i < mPages.size(); i++)
        {
            BaseReaderPage page = mPages.get(i);
            if (page != null && page.getId() != null && page.getId().equals(newPage.getId()))
            {
                mPages.set(i, newPage);
                return;
            }
        }
    }
}
