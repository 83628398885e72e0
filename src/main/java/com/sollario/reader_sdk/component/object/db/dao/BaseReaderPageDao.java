/*
 * Builds column-to-value filter maps for page queries and hands them to the selection helpers
 * inherited from BaseContentDao, passing ORDER as the sort column when several pages may match.
 * Every method starts from pageSelection, which drops empty or non-positive arguments. Some
 * methods then add further keys, such as isBookmarked, isDownloaded, or a list under id or
 * editionGuid. The Live variants return LiveData over the same filters.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

import java.util.HashMap;
import java.util.List;

/**
 * Queries over a table of pages. A null or empty edition guid or page type, and a page number of
 * 0 or less, adds no filter; page lists come in page number order.
 */
public abstract class BaseReaderPageDao<T extends BaseReaderPage> extends BaseContentDao<T>
{
    /**
     * The sort column for queries that may match several pages; lookups by id pass no order,
     * because id is the primary key.
     */
    private static final String ORDER = "pageNum";

    public T getPage(String pageId)
    {
        return getSelection(pageSelection(null, null, pageId, 0));
    }

    public T getPage(String editionGuid, String pageType, String pageId)
    {
        return getSelection(pageSelection(editionGuid, pageType, pageId, 0));
    }

    public T getPage(String editionGuid, String pageType, int pageNum)
    {
        // With an empty guid and page type, this matches the given page number in every edition.
        return getSelection(pageSelection(editionGuid, pageType, null, pageNum), ORDER);
    }

    public LiveData<T> getLivePage(String pageId)
    {
        return getLiveSelection(pageSelection(null, null, pageId, 0));
    }

    public LiveData<T> getLivePage(String editionGuid, String pageType, String pageId)
    {
        return getLiveSelection(pageSelection(editionGuid, pageType, pageId, 0));
    }

    public LiveData<T> getLivePage(String editionGuid, String pageType, int pageNum)
    {
        return getLiveSelection(pageSelection(editionGuid, pageType, null, pageNum), ORDER);
    }

    public List<T> getPages(String editionGuid)
    {
        return getPages(editionGuid, null);
    }

    public List<T> getPages(String editionGuid, String pageType)
    {
        return getListSelection(pageSelection(editionGuid, pageType, null, 0), ORDER);
    }

    public List<T> getPages(String editionGuid, String pageType, boolean bookmarked)
    {
        HashMap<String, Object> selection = pageSelection(editionGuid, pageType, null, 0);
        // Added after pageSelection, which never sets isBookmarked, so no earlier entry is
        // overwritten.
        selection.put("isBookmarked", bookmarked);
        return getListSelection(selection, ORDER);
    }

    /**
     * The pages of every edition with the given bookmark state.
     */
    public List<T> getPages2(String pageType, boolean bookmarked)
    {
        // A null edition guid adds no editionGuid filter, which is how the pages of every edition
        // are covered.
        return getPages(null, pageType, bookmarked);
    }

    public List<T> getPages(List<String> pageIds)
    {
        return getPages(pageIds, null);
    }

    public List<T> getPages(List<String> pageIds, String pageType)
    {
        HashMap<String, Object> selection = pageSelection(null, pageType, null, 0);
        // pageSelection received a null id, so this list is the only id entry, and its value is a
        // List rather than a single string.
        selection.put("id", pageIds);
        return getListSelection(selection, ORDER);
    }

    /**
     * The pages of the given editions, for example the first page of each with pageNum 1.
     */
    public List<T> getPages(List<String> editionGuids, String pageType, int pageNum)
    {
        HashMap<String, Object> selection = pageSelection(null, pageType, null, pageNum);
        // The guid list takes the place of a single guid. A pageNum of 0 or less leaves the number
        // unfiltered, so every page of those editions is returned.
        selection.put("editionGuid", editionGuids);
        return getListSelection(selection, ORDER);
    }

    public List<T> getDownloadedPages(boolean downloaded)
    {
        return getDownloadedPages(null, downloaded);
    }

    public List<T> getDownloadedPages(String editionGuid, boolean downloaded)
    {
        HashMap<String, Object> selection = pageSelection(editionGuid, null, null, 0);
        selection.put("isDownloaded", downloaded);
        return getListSelection(selection, ORDER);
    }

    public LiveData<List<T>> getLivePages(String editionGuid, String pageType)
    {
        return getLiveListSelection(pageSelection(editionGuid, pageType, null, 0), ORDER);
    }

    public LiveData<List<T>> getLivePages(String editionGuid, String pageType, boolean bookmarked)
    {
        HashMap<String, Object> selection = pageSelection(editionGuid, pageType, null, 0);
        selection.put("isBookmarked", bookmarked);
        return getLiveListSelection(selection, ORDER);
    }

    public LiveData<List<T>> getLivePages2(String pageType, boolean bookmarked)
    {
        return getLivePages(null, pageType, bookmarked);
    }

    public boolean deletePages(String editionGuid, String pageType, String pageId, int pageNum)
    {
        // Each argument filters only when it is set. For example, ("g1", null, null, 0) gives
        // {editionGuid=g1}, which covers every page of edition g1 across all page types.
        return deleteSelection(getTableName(), pageSelection(editionGuid, pageType, pageId, pageNum));
    }

    /**
     * For example, ("g1", "", null, 3) yields {editionGuid=g1, pageNum=3}, since TextUtils.isEmpty
     * treats null and "" alike.
     */
    private static HashMap<String, Object> pageSelection(String editionGuid, String pageType, String pageId, int pageNum)
    {
        HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid))
        {
            selection.put("editionGuid", editionGuid);
        }
        if (!TextUtils.isEmpty(pageType))
        {
            selection.put("pageType", pageType);
        }
        if (!TextUtils.isEmpty(pageId))
        {
            selection.put("id", pageId);
        }
        if (pageNum > 0)
        {
            selection.put("pageNum", pageNum);
        }
        return selection;
    }
}
