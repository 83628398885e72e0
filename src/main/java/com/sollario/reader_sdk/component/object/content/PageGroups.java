package com.sollario.reader_sdk.component.object.content;

import android.util.Log;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.util.PSUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extension of PageGroup array list.
 *
 */
public class PageGroups extends ArrayList<PageGroup> implements Serializable {

    private static final String TAG = "PS_" + PageGroups.class.getSimpleName();

    private List<BaseReaderPage> mPageList;
    private boolean mDualPageMode = false;
    private boolean mReverseRequired;
    private boolean mReversed;

    public PageGroups(int initialCapacity) {
        super(initialCapacity);
        mPageList = new ArrayList<>(initialCapacity);
    }

    public PageGroups(PageGroups sourcePageGroups) {
        // The copy gets its own page list, but it shares the PageGroup and page objects with the
        // source.
        super(sourcePageGroups);
        try {
            // A null source page list throws here. The error is reported and the later flags keep
            // their defaults.
            mPageList = new ArrayList<>(sourcePageGroups.getPageList());
            mDualPageMode = sourcePageGroups.mDualPageMode;
            mReverseRequired = sourcePageGroups.mReverseRequired;
            mReversed = sourcePageGroups.mReversed;
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * This constructor uses the default single-page mode with no reversal, so every page gets its
     * own group. The caller's list is kept by reference.
     */
    public PageGroups(List<BaseReaderPage> laPages) {
        try {
            mPageList = laPages;
            addAll(listToGroups(laPages));
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    public PageGroups(List<BaseReaderPage> laPages, boolean baDualPageMode, boolean baReverseRequired) {
        try {
            // mReversed is always false in a new instance, so this simply copies
            // baReverseRequired.
            if (baReverseRequired != mReversed) {
                mReverseRequired = baReverseRequired;
            }
            mPageList = laPages;
            // Setting the mode also rebuilds the groups from laPages and applies any pending
            // reversal.
            setDualPageMode(baDualPageMode);
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Updates the internal data within this PageGroups object.
     *
     */
    public void update(List<BaseReaderPage> laPages, boolean baDualPageMode, boolean baReverseRequired) {
        try {
            // Reversal is requested again on every update with true, and the list passed in is
            // reversed in place.
            mReverseRequired = baReverseRequired;
            mPageList = laPages;
            setDualPageMode(baDualPageMode);
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    public void update(List<BaseReaderPage> laPages, boolean baDualPageMode) {
        try {
            update(laPages, baDualPageMode, false);
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    public void update(List<BaseReaderPage> laPages) {
        try {
            update(laPages, mDualPageMode);
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Returns the specific group index for {@code loReaderPage} if it exists, otherwise -1.
     *
     * @return The group index.
     */
    public int getIndexForPage(BaseReaderPage loReaderPage) {
        try {
            int groupCount = size();
            PageGroup loGroup;
            if (loReaderPage != null) {
                for (int groupIdx = 0; groupIdx < groupCount; groupIdx++) {
                    loGroup = get(groupIdx);
                    if (loGroup != null) {
                        // Pages are matched by id when the page has one, and otherwise by page
                        // number.
                        if (loReaderPage.getId() != null) {
                            if (loGroup.getPageById(loReaderPage.getId()) != null) {
                                return groupIdx;
                            }
                        } else if (loGroup.getPageByPnum(loReaderPage.getPageNum()) != null) {
                            return groupIdx;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return -1;
    }

    /**
     * Returns the specific group index for {@code piPageNum} if it exists, otherwise -1.
     *
     * @return The group index.
     */
    public int getIndexForPnum(int piPageNum) {
        // The page is found through the groups rather than mPageList, so a page that is in the
        // list but in no group returns -1.
        BaseReaderPage loReaderPage = getPageByPnum(piPageNum);
        if (loReaderPage != null) {
            try {
                return getIndexForPage(loReaderPage);
            } catch (Throwable e) {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(e);
                ReaderManager.reportError(ex);
            }
        }
        return -1;
    }

    /**
     * Returns the specific group index for {@code psPageId} if it exists, otherwise -1.
     *
     * @return The group index.
     */
    public int getIndexForId(String psPageId) {
        BaseReaderPage loReaderPage = getPageById(psPageId);
        if (loReaderPage != null) {
            try {
                return getIndexForPage(loReaderPage);
            } catch (Throwable e) {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(e);
                ReaderManager.reportError(ex);
            }
        }
        return -1;
    }

    /**
     * Returns a {@link BaseReaderPage} from {@link #getPageList()} for {@code piIndex} if it exists, null otherwise.
     *
     * @return The page that is found by using the given index,
     * or null if the index given is out of bounds, or the page could not otherwise be returned for any error.
     */
    public BaseReaderPage getPageByIndex(int piIndex) {
        BaseReaderPage loReaderPage = null;
        try {
            // The index here refers to the flat page list, not to a group index.
            if (mPageList != null && piIndex >= 0 && mPageList.size() > piIndex) {
                loReaderPage = mPageList.get(piIndex);
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return loReaderPage;
    }

    /**
     * Returns a BaseReaderPage object from the group list using page number.
     *
     * @param piPageNum The page number you are attempting to find a page for.
     * @return The found page, or <i>null</i> if a page for the given parameter <b>piPageNum</b> could not be found.
     */
    public BaseReaderPage getPageByPnum(int piPageNum) {
        BaseReaderPage loPage = null;
        try {
            // A null group in the list throws here; the error is reported and the method returns
            // null.
            for (PageGroup loGroup : this) {
                loPage = loGroup.getPageByPnum(piPageNum);
                if (loPage != null) {
                    return loPage;
                }
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return loPage;
    }

    /**
     * Returns a BaseReaderPage object from the group list using page ID.
     *
     * @param psPageId The page ID you are attempting to find a page for.
     * @return The found page, or <i>null</i> if a page for the given parameter
     * <b>psPageId</b> could not be found.
     */
    public BaseReaderPage getPageById(String psPageId) {
        try {
            for (PageGroup loGroup : this) {
                BaseReaderPage lsaPage = loGroup.getPageById(psPageId);
                if (lsaPage != null) return lsaPage;
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return null;
    }

    /**
     * Replace the existing page with the one provided in the parameter.
     */
    public int setPage(BaseReaderPage laNewPage) {
        int liGroupIndex = getIndexForPage(laNewPage);
        try {
            // If no group contains the page, neither the groups nor the flat list are changed.
            if (liGroupIndex > -1) {
                PageGroup loPageGroup = get(liGroupIndex);
                loPageGroup.setPageById(laNewPage);
                set(liGroupIndex, loPageGroup);
            } else {
                if (PSUtils.isDebug()) Log.e(TAG, "setPage: groupIndex was less than 0");
                return liGroupIndex;
            }
            int liSize = mPageList.size() - 1;
            // Only the first matching entry in the flat list is replaced.
            for (int i = 0; i <= liSize; i++) {
                BaseReaderPage lsaPage = mPageList.get(i);
                // A new page with a null id throws here, after its group has already been updated.
                if (laNewPage.getId().equals(lsaPage.getId())) {
                    mPageList.set(i, laNewPage);
                    break;
                }
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return liGroupIndex;
    }

    /**
     * Returns a structured list of PageGroup objects.
     *
     * @param lsaBaseReaderPages List containing BaseReaderPage objects.
     * @return A list of PageGroups. If there was an error in processing the groups, or there were no pages included,
     * and empty PageGroups contained by the return object.
     */
    public PageGroups listToGroups(List<BaseReaderPage> lsaBaseReaderPages) {
        int mDualPageCount;
        if (lsaBaseReaderPages == null) {
            return new PageGroups(0);
        }
        if (mDualPageMode) {
            // This is only the initial capacity. Dual mode with 6 pages gives 3, but 4 groups are
            // actually added.
            mDualPageCount = lsaBaseReaderPages.size() / 2;
        } else {
            mDualPageCount = lsaBaseReaderPages.size();
        }
        PageGroups loGroups = new PageGroups(mDualPageCount);
        try {
            if (lsaBaseReaderPages.size() > 0) {
                if (mReverseRequired) {
                    // This reverses the caller's list in place, and that list is usually mPageList
                    // itself. The flag is cleared inside, so a later refresh does not reverse the
                    // list back.
                    reversePages(lsaBaseReaderPages);
                }
                if (mDualPageMode) {
                    loGroups.add(new PageGroup(lsaBaseReaderPages.get(0))); // Handles the first page in dual page mode.
                    int liTotalPages = lsaBaseReaderPages.size();
                    // Pair up the pages between the first and the last page, one PageGroup per pair.
                    for (int liCurrIdx = 1; liCurrIdx < (liTotalPages - 1); liCurrIdx += 2) {
                        loGroups.add(new PageGroup(lsaBaseReaderPages.get(liCurrIdx), lsaBaseReaderPages.get(liCurrIdx + 1)));
                    }
                    // With an even page count the last page is left over and gets a group of its own.
                    if (liTotalPages % 2 == 0) {
                        loGroups.add(new PageGroup(lsaBaseReaderPages.get(liTotalPages - 1), false));
                    }
                } else {
                    for (BaseReaderPage loCurrPage : lsaBaseReaderPages) {
                        loGroups.add(new PageGroup(loCurrPage));
                    }
                }
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return loGroups;
    }

    /**
     * Returns a structured list of PageGroup objects, as arrays of containing pages.
     */
    public List<List<BaseReaderPage>> groupsToList() {
        List<List<BaseReaderPage>> llaStructuredList = new ArrayList<>(size());
        try {
            for (PageGroup loGroup : this) {
                if (loGroup != null) {
                    // Each inner list is a new copy of the group's pages, so changing it does not
                    // change the group.
                    List<BaseReaderPage> llaPages = new ArrayList<>(loGroup.getPageCount());
                    llaPages.addAll(loGroup.getPages());
                    llaStructuredList.add(llaPages);
                }
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
        return llaStructuredList;
    }

    /**
     * Marks the pages for reversal and rebuilds the groups.
     */
    public void reversePages() {
        try {
            mReverseRequired = true;
            refreshGroups(); // Does the reversing here.
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * This attempts to reverse the pages specified in {@code lsaPages}.
     */
    public void reversePages(List<BaseReaderPage> lsaPages) {
        try {
            if (mReverseRequired) {
                // Resetting mReverseRequired makes each request reverse exactly once. A second
                // reversal restores the order, so mReversed flips back to false.
                Collections.reverse(lsaPages);
                mReverseRequired = false;
                mReversed = !mReversed;
            }
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    public List<BaseReaderPage> getPageList() {
        return mPageList;
    }

    public void setPageList(List<BaseReaderPage> mPageList) {
        this.mPageList = mPageList;
    }

    public boolean isDualPageMode() {
        return mDualPageMode;
    }

    /**
     * Sets the dual page mode setting within a PageGroups object.
     */
    public void setDualPageMode(boolean isDualPageMode) {
        try {
            this.mDualPageMode = isDualPageMode;
            refreshGroups();
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }

    public boolean isReversed() {
        return mReversed;
    }

    public boolean isLastPage(BaseReaderPage iPage) {
        BaseReaderPage lastPage = getPageByIndex(getLastPageIndex());
        // An empty list has no last page. A null id throws NullPointerException.
        return lastPage != null && iPage.getId().equalsIgnoreCase(lastPage.getId());
    }

    public boolean isFirstPage(BaseReaderPage iPage) {
        BaseReaderPage firstPage = getPageByIndex(getFirstPageIndex());
        return firstPage != null && iPage.getId().equalsIgnoreCase(firstPage.getId());
    }

    public int getFirstPageIndex() {
        // An index into the flat page list, which holds more pages than groups in dual mode.
        return isReversed() ? getPageCount() - 1 : 0;
    }

    public int getLastPageIndex() {
        return isReversed() ? 0 : getPageCount() - 1;
    }

    public BaseReaderPage getFirstPage() {
        return getPageByIndex(getFirstPageIndex());
    }

    public BaseReaderPage getLastPage() {
        return getPageByIndex(getLastPageIndex());
    }

    public int getPageCount() {
        // This counts pages, not groups; size() gives the number of groups.
        return mPageList == null ? 0 : mPageList.size();
    }

    /**
     * Refreshes the PageGroups array list using the page list directly.
     * The reverse must be indicated before calling this otherwise it will not perform the reversal.
     */
    public void refreshGroups() {
        try {
            // This reads the page list and may reverse it in place before the groups are rebuilt
            // from it.
            clear();
            addAll(listToGroups(this.mPageList));
        } catch (Throwable e) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(e);
            ReaderManager.reportError(ex);
        }
    }


}
