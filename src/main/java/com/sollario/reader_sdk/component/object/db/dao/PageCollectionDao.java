package com.sollario.reader_sdk.component.object.db.dao;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.HashMap;
import java.util.List;

/**
 * Queries over a table of page collections (editions), keyed by the edition guid in "id".
 */
public abstract class PageCollectionDao<T extends PageCollection> extends BaseContentDao<T>
{
    public abstract String getPubGuidForEditionGuid(String editionGuid);

    public abstract String getPopupListUrlForEditionGuid(String editionGuid);

    public T getEdition(String editionGuid)
    {
        return getSelection(selection("id", editionGuid));
    }

    public LiveData<T> getLiveEdition(String editionGuid)
    {
        return getLiveSelection(selection("id", editionGuid));
    }

    public List<T> getEditions()
    {
        return getListSelection(null);
    }

    public List<T> getEditions(boolean downloaded)
    {
        return getListSelection(selection("isDownloaded", downloaded));
    }

    public List<T> getEditions(List<String> editionGuids)
    {
        return getListSelection(selection("id", editionGuids));
    }

    public List<T> getEditions(List<String> editionGuids, boolean downloaded)
    {
        HashMap<String, Object> selection = selection("id", editionGuids);
        selection.put("isDownloaded", downloaded);
        return getListSelection(selection);
    }

    /**
     * A fetched collection is not marked downloaded and names its feed's folder: merged over a
     * stored one that is downloaded, it takes that download state and folder, so fetching or
     * opening an edition does not undo its download.
     */
    @Override
    protected T mergeContent(T collection)
    {
        final T stored = collection.isDownloaded() ? null : getEdition(collection.getId());
        if (stored != null && stored.isDownloaded())
        {
            collection.setIsDownloaded(true);
            collection.setContentDir(stored.getContentDir());
        }
        return super.mergeContent(collection);
    }

    static HashMap<String, Object> selection(String column, Object value)
    {
        HashMap<String, Object> selection = new HashMap<>();
        selection.put(column, value);
        return selection;
    }
}
