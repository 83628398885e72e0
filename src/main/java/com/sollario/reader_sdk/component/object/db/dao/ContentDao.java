/*
 * Declares the page-and-edition DAO for ReaderPage and ReaderEdition rows. Most queries are
 * abstract, and the concrete helpers compose them. Upserts try insert first and on failure update,
 * merging into the stored page when the incoming one has no content. Deleting an edition removes
 * its pages first and then the edition row. Assembling editions with pages combines getEdition
 * with getPages filtered by type. Every public concrete helper except getEditionWithPages catches
 * any Throwable and reports it through ReaderManager.reportError.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.livedata.DistinctLiveData;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentDao implements BaseDao<ReaderPage> {
    private static final String TAG = "PS_" + ContentDao.class.getSimpleName();

    public abstract List<ReaderPage> getPages(String editionGuid);

    public abstract List<ReaderPage> getPages(String editionGuid, boolean legacy);

    /**
     * Reads the page list once, then wraps each page in a DistinctLiveData that reloads that
     * single page by edition, type and id. If the list query or a wrapper fails, the error is
     * reported and the pages built so far are returned.
     */
    public List<LiveData<ReaderPage>> getDistinctPages(final String editionGuid, String pageType){
        List<LiveData<ReaderPage>> pages = new ArrayList<>();
        try{
            List<ReaderPage> iPages = getPages(editionGuid, pageType);
            for (ReaderPage page : iPages){
                DistinctLiveData<ReaderPage> liveData = new DistinctLiveData<ReaderPage>() {
                    @Override
                    protected boolean equals(ReaderPage newObj, ReaderPage lastObj) {
                        // A null new value never counts as equal to the last one; otherwise
                        // equality is delegated to ReaderPage.equals.
                        if(newObj != null){
                            return newObj.equals(lastObj);
                        } else {
                            return false;
                        }
                    }

                    @Override
                    protected LiveData<ReaderPage> load() {
                        // Captures editionGuid, pageType and this loop's page, so each wrapper
                        // tracks one fixed page id.
                        return ContentDao.this.getLivePage(editionGuid, pageType, page.getId());
                    }
                };
                pages.add(liveData.asLiveData());
            }
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return pages;
    }

    public abstract List<ReaderPage> getPages(String editionGuid, String pageType);
    public abstract List<ReaderPage> getPages(String editionGuid, String pageType, boolean legacy);
    public abstract List<ReaderPage> getPages(boolean legacy);
    public abstract List<ReaderPage> getPages2(String editionGuid, boolean legacy);
    public abstract List<ReaderPage> getPages(final List<String> editionGuids);
    public abstract List<ReaderPage> getPages(final List<String> editionGuids, final String pageType, final int pageNum);
    public abstract List<ReaderPage> getPages(final List<String> editionGuids, String pageType);
    public abstract void deletePages(String editionGuid);
    public abstract void deletePages(String editionGuid, boolean legacy);

    public abstract LiveData<ReaderPage> getLivePage(String editionGuid);
    public abstract LiveData<ReaderPage> getLivePage(String editionGuid, String pageType);
    public abstract LiveData<ReaderPage> getLivePage(String editionGuid, String pageType, int pageNum);
    public abstract LiveData<ReaderPage> getLivePage(String editionGuid, int pageNum);
    public abstract LiveData<ReaderPage> getLivePage(String editionGuid, String pageType, String id);

    public abstract LiveData<List<ReaderPage>> getLivePageInList(String editionGuid);
    public abstract LiveData<List<ReaderPage>> getLivePageInList(String editionGuid, int pageNum);
    public abstract LiveData<List<ReaderPage>> getLivePageInList(String editionGuid, String pageType);
    public abstract LiveData<List<ReaderPage>> getLivePageInList(String editionGuid, String pageType, int pageNum);
    public abstract LiveData<List<ReaderPage>> getLivePageInList(String editionGuid, String pageType, String id);

    public abstract LiveData<List<ReaderPage>> getLivePages(String editionGuid);
    public abstract LiveData<List<ReaderPage>> getLivePages(String editionGuid, String pageType);
    public abstract LiveData<List<ReaderPage>> getLivePages(String editionGuid, String pageType, boolean legacy);
    public abstract LiveData<List<ReaderPage>> getLivePages(String editionGuid, boolean legacy);
    public abstract LiveData<List<ReaderPage>> getLivePages(boolean legacy);
    public abstract LiveData<List<ReaderPage>> getLivePages2(String editionGuid, boolean legacy);

    public abstract ReaderPage getPage(String editionGuid);
    public abstract ReaderPage getPage(String editionGuid, String pageType);
    public abstract ReaderPage getPage(String editionGuid, String pageType, int pageNum);
    public abstract ReaderPage getPage(String editionGuid, int pageNum);
    public abstract ReaderPage getPage(String editionGuid, String pageType, String id);

    public abstract List<ReaderPage> getDownloadedPages(String editionGuid, boolean legacy);
    public abstract List<ReaderPage> getDownloadedPages(boolean legacy);

    /**
     * Only ReaderPage instances are deleted; any other BaseReaderPage subtype is ignored without
     * error.
     */
    public void deletePage(BaseReaderPage page){
        try{
            if(page instanceof ReaderPage){
                deleteReaderPage((ReaderPage) page);
            }
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * upsertPage reports its own errors, so one bad page does not stop the loop; this outer catch
     * only sees failures of the iteration itself, such as a null list.
     */
    public void insertPages(List<? extends BaseReaderPage> readerPages) {
        try{
            for (BaseReaderPage readerPage : readerPages) {
                upsertPage(readerPage);
            }
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * A non-ReaderPage never reaches the database: insertPage returns -1 for it and updatePage
     * ignores it.
     */
    public void upsertPage(BaseReaderPage basePage) {
        try{
            if(insertPage(basePage) == -1) {
                BaseReaderPage updateContent = basePage;
                // The stored page is found by edition, page type and id, the same key
                // getDistinctPages uses to load a single page.
                if(!basePage.hasContent() && basePage instanceof ReaderPage) {
                    ReaderPage newReaderPage = (ReaderPage) basePage;
                    ReaderPage existingPage = getPage(newReaderPage.getEditionGuid(), newReaderPage.getPageType(), newReaderPage.getId());
                    if(existingPage != null && !existingPage.equals(newReaderPage)){
                        existingPage.mergeWith(basePage);
                        updateContent = existingPage;
                    } else {
                        // Skips the update when no stored page exists or it already equals the
                        // incoming one.
                        updateContent = null;
                    }
                }
                if(updateContent != null){
                    updatePage(updateContent);
                }
            }
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Returns -1 for non-ReaderPage input so upsertPage takes the update path, where updatePage
     * then does nothing.
     */
    private long insertPage(BaseReaderPage basePage) {
        if(basePage instanceof ReaderPage){
            return insert((ReaderPage) basePage);
        }
        return -1;
    }

    private void updatePage(BaseReaderPage basePage) {
        if(basePage instanceof ReaderPage){
            update((ReaderPage) basePage);
        }
    }

    public abstract void insertEdition(ReaderEdition edition);
    public abstract void updateEdition(ReaderEdition edition);
    public abstract void deleteReaderEdition(ReaderEdition edition);
    public abstract void deleteReaderPage(ReaderPage page);

    /**
     * Pages are deleted before the edition row; if deletePages throws, the edition row is kept and
     * the error is reported. A null edition also ends up reported rather than thrown.
     */
    public void deleteEdition(ReaderEdition edition){
        try {
            deletePages(edition.getEditionGuid());
            deleteReaderEdition(edition);
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    public abstract List<ReaderEdition> getEditions();
    public abstract List<ReaderEdition> getEditions(boolean legacy);
    public abstract List<ReaderEdition> getEditions(final List<String> editionGuids);
    public abstract List<ReaderEdition> getEditions(final List<String> editionGuids, boolean legacy);
    public abstract ReaderEdition getEdition(String editionGuid);
    public abstract LiveData<List<ReaderEdition>> getLiveAllEditions();
    public abstract LiveData<ReaderEdition> getLiveEdition(final String editionGuid);

    /**
     * Not wrapped in a try, so query errors propagate to the caller; a missing edition returns
     * null without querying pages.
     */
    public ReaderEdition getEditionWithPages(String editionGuid, final String pageType){
        ReaderEdition edition = getEdition(editionGuid);
        if(edition != null){
            List<ReaderPage> iPages = getPages(editionGuid, pageType);
            edition.setPages(iPages);
        }
        return edition;
    }

    /**
     * Editions that are not found are skipped. An exception stops the loop and is reported, and
     * the editions collected before it are returned.
     */
    public List<ReaderEdition> getEditionsWithPages(List<String> editionGuids, String pageType){
        List<ReaderEdition> editions = new ArrayList<>();
        try{
            for (String editionGuid : editionGuids){
                ReaderEdition edition = getEditionWithPages(editionGuid, pageType);
                if(edition != null){
                    editions.add(edition);
                }
            }
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return editions;
    }
}
