/*
 * Shows a browsable strip of page images with a row of section tabs, and returns the page the user
 * taps to the caller. setupArguments reads the start page and page ids from the launching intent
 * and asks the content manager for those pages. When they arrive it takes the sections from the
 * intent and calls loadContent, which builds the carousel items, adds one tab per section start,
 * records which section each page belongs to in mTabs, and scrolls to the start page. Carousel
 * changes update the title and may select a tab, while tab taps scroll the carousel. The shared
 * allowOnTabSelected flag keeps a tab selected from code from scrolling the carousel back. The
 * activity registers as an action observer in setupComponents, enables it on resume, disables it
 * on pause and removes it on destroy.
 */
package com.sollario.psreadersdk.activity.pagebrowser;

import android.content.Intent;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.activity.CustomToolbarActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.OnClickedIndexListener;
import com.sollario.reader_sdk.component.listener.OnMainImageChangedListener;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.widget.ImageCarouselView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles CLOSE_VIEW and NOT_SUPPORTED actions from the action manager while it is observing.
 */
public class PSPageBrowserActivity extends CustomToolbarActivity implements IActionListener {

    private static final String TAG = "PS_" + PSPageBrowserActivity.class.getSimpleName();

    private ImageCarouselView mImageCarouselView;

    private TabLayout mSectionTabs;
    private TextView mTitle;

    /**
     * Pages in carousel order, so carousel position i is mPages index i; stays null until the
     * content manager delivers them, and loadContent builds nothing before then.
     */
    private List<BaseReaderPage> mPages;
    /**
     * Set only when the intent carries a non-empty section list and the tab layout exists; each
     * tab carries its section as its tag.
     */
    private List<ReaderSection> mSections;
    /**
     * Maps a page number to the position of the tab of the last section start at or before that
     * page; pages before the first section start have no entry, so lookups with default -1 find no
     * tab.
     */
    private SparseIntArray mTabs;
    /**
     * Cleared just before a tab is selected from code, so onTabSelected skips its scroll; the
     * listener sets it back to true on every call.
     */
    private volatile boolean allowOnTabSelected = true;
    /**
     * A 1-based page number; stays -1 until setupArguments reads the intent, which falls back to 1
     * when the extra is absent.
     */
    private int mStartPage = -1;

    @Override
    public void setupViews() {
        super.setupViews();
        try {
            mTabs = new SparseIntArray();
            mSectionTabs = (TabLayout) findViewById(R.id.pagebrowser_sections);
            // The index is the zero-based carousel position, so tapping the first image returns
            // page 1 to the caller.
            OnClickedIndexListener o = new OnClickedIndexListener() {
                @Override
                public void onClick(View v, int index) {
                    try {
                        Intent i = new Intent();
                        i.putExtra("pageBrowserSelectedPage", (index + 1)); //Adjust by 1 for Page num
                        setResult(RESULT_OK, i);
                        finish();
                    }catch (Throwable t){
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        ex.setInternalException(t);
                        ReaderManager.reportError(ex);
                    }
                }
            };
            mImageCarouselView = (ImageCarouselView) findViewById(R.id.pagebrowser_imageCarousel);
            mImageCarouselView.setImageClickListener(o);
            // A position of -1 is ignored; the title follows every change, but the tabs move only
            // when the change reports isClicked.
            OnMainImageChangedListener listener = (position, isClicked) -> {
                if(position > -1) {

                    try {
                        BaseReaderPage page = getPageForPosition(position);
                        if (page != null) {
                            updateTitle(buildTitle(page));

                            if (isClicked) {
                                updateTabs(page);
                            }
                        }
                    }catch (Throwable t){
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        ex.setInternalException(t);
                        ReaderManager.reportError(ex);
                    }
                }
            };

            mImageCarouselView.setOnMainImageChangedListener(listener);

            mSectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // False means updateTabs selected this tab to follow the carousel, so
                        // scrolling here would be redundant.
                        if (allowOnTabSelected) {
                            ReaderSection section = (ReaderSection) tab.getTag();
                            if (section != null) {
                                // Section start pages are 1-based and carousel positions
                                // zero-based, so a section starting on page 5 scrolls to position
                                // 4.
                                int posToScroll = (section.startPage - 1);
                                mImageCarouselView.scrollToPosition(posToScroll);
                            }
                        }

                        // Reset on every call so only the one selection made in updateTabs is
                        // suppressed and later user taps scroll again.
                        allowOnTabSelected = true;
                    }catch (Throwable t){
                        ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        ex.setInternalException(t);
                        ReaderManager.reportError(ex);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            mTitle = (TextView) findViewById(R.id.pagebrowser_title);

        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }



    }

    @Override
    protected void doPostOnResume(boolean isFirstEnter) {
        super.doPostOnResume(isFirstEnter);

        try {
            // Paired with disableObserver in onPause, so actions are handled only while the
            // activity is resumed.
            mReaderManager.getActionManager().enableObserver(this);
        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }

    @Override
    protected void onPause() {

        try {

            mReaderManager.getActionManager().disableObserver(this);

        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }


        super.onPause();
    }


    @Override
    protected void onDestroy() {

        try {

            // Undoes the addObserver call made in setupComponents.
            mReaderManager.getActionManager().removeObserver(this);

        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }


        super.onDestroy();
    }

    /**
     * Returns true only for CLOSE_VIEW and NOT_SUPPORTED; a null action, any other name, or a
     * thrown error returns false.
     */
    @Override
    public boolean handleAction(Action action) {
        if (action != null) {
            try {

                Action.ActionName actionName = action.getName();

                switch (actionName) {

                    case CLOSE_VIEW:
                        onBackPressed();
                        Log.d(TAG, "Action: " + actionName);
                        return true;
                    case NOT_SUPPORTED:
                        mReaderManager.getActionManager().handleNotSupported(this, action);
                        return true;
                }
            }catch (Throwable t){
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(t);
                ReaderManager.reportError(ex);
            }
        }

        return false;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        try {
            // Carousel items and tabs are views, so the whole build runs as a task submitted to
            // the UI thread.
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                try {

                    if (mPages != null) {
                        mSectionTabs.removeAllTabs(); // built twice when the pages come before doPostOnCreate's loadContent
                        int size = mPages.size();
                        List<PageBrowserPage> pages = new ArrayList<>(size);

                        // With no sections the inner loop never runs, so no tabs are added and
                        // mTabs stays empty.
                        int sectionsCount = mSections != null ? mSections.size() : 0;

                        int sectionFoundAtIdx = -1;
                        BaseReaderPage pageForStartPage = null;

                        //Populate Pages and Sections
                        for (int i = 0; i < size; i++) {

                            BaseReaderPage page = mPages.get(i);
                            PageBrowserPage browserPage = new PageBrowserPage();

                            // The start page is matched by page number, not by position in the
                            // list.
                            if (page.getPageNum() == mStartPage) {
                                pageForStartPage = page;
                            }

                            // The image URL comes from the endpoint manager using the page's pid,
                            // encryption flag and last-modified value.
                            browserPage.url = mReaderManager.getEndpointManager().getPageJpgEndpoint(page.getIosPid(), page.isEncrypted(), page.getLastModified()).toString();
                            browserPage.lastModified = page.getLastModified();

                            pages.add(browserPage);



                            //Find and Add Tab
                            for (int q = 0; q < sectionsCount; q++) {
                                ReaderSection section = mSections.get(q);

                                // Only the first section starting on this page gets a tab; the
                                // break stops further matches.
                                if (section.startPage == page.getPageNum()) {
                                    //Match
                                    TabLayout.Tab tab = mSectionTabs.newTab().setText(section.name).setTag(section);
                                    mSectionTabs.addTab(tab);

                                    // This value carries over to later pages. For example, with
                                    // sections starting at pages 1 and 4 over pages 1 to 6, mTabs
                                    // ends as 1,2,3 to 0 and 4,5,6 to 1.
                                    sectionFoundAtIdx = tab.getPosition();

                                    break;
                                }

                            }

                            // Pages after a section's start page stay mapped to that section
                            if (sectionFoundAtIdx > -1) {
                                mTabs.put(page.getPageNum(), sectionFoundAtIdx);
                            }

                        }

                        mImageCarouselView.setItems(pages);

                        // Uses the page number as a position, so start page 3 scrolls to position
                        // 2; the default of -1 fails the check and skips the scroll.
                        if (mStartPage > 0 && mImageCarouselView != null) {
                            mImageCarouselView.scrollToPosition(mStartPage - 1);
                        }

                        //Scroll Tabs to show current page section
                        if (pageForStartPage != null) {

                            BaseReaderPage pageToShow = pageForStartPage;

                            // Tab positioning is submitted as a separate UI-thread task instead of
                            // running inline after the tabs are added.
                            PSThreadManager.getInstance().submitOnUiThread(() -> {
                                try {
                                    TabLayout.Tab t = findTabForPage(pageToShow);
                                    // A start page before the first section, or no sections, has no tab
                                    if (t == null) {
                                        return;
                                    }
                                    // Selects the start page's tab without scrolling the carousel
                                    updateTabs(pageToShow);

                                    int scrollX = 0;
                                    // Child 0 of the TabLayout holds the tab views, and the
                                    // selected tab's view gives the x offset to scroll the strip
                                    // to.
                                    ViewGroup slidingTabStrip = (ViewGroup) mSectionTabs.getChildAt(0);

                                    View tabView = slidingTabStrip.getChildAt(t.getPosition());

                                    // In right-to-left layouts the tab's right edge is used as the
                                    // scroll offset instead of its left edge.
                                    if (mReaderManager.getConfigManager().isRightToLeft()) {
                                        scrollX += tabView.getRight();
                                    } else {
                                        scrollX += tabView.getLeft();
                                    }

                                    mSectionTabs.scrollTo(scrollX, 0);
                                }catch (Throwable t){
                                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                    ex.setInternalException(t);
                                    ReaderManager.reportError(ex);
                                }
                            });

                        }
                    }

                }catch (Throwable t){
                    ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ex.setInternalException(t);
                    ReaderManager.reportError(ex);
                }
            });
        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Selects the tab for the page's section so the tabs follow the carousel, without letting
     * onTabSelected scroll the carousel again.
     */
    protected void updateTabs(final BaseReaderPage page) {
        try {
            TabLayout.Tab t = findTabForPage(page);

            // An already selected tab is skipped: TabLayout reports reselection through
            // onTabReselected, so clearing the flag here would leave it false and swallow the next
            // user tap.
            if (t != null && !t.isSelected()) {
                allowOnTabSelected = false;
                t.select();
            }
        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * The order is a zero-based carousel position; a null or empty page list returns null, and an
     * out-of-range position is reported and also returns null.
     */
    protected BaseReaderPage getPageForPosition(final int order) {
        try {
            if (mPages != null && mPages.size() > 0) {
                //If has List of Pages, use that
                return mPages.get(order);
            }
        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }

        return null;
    }


    @Override
    public int getLayout() {
        return R.layout.activity_pagebrowser;
    }

    @Override
    public void setupComponents() {
        super.setupComponents();

        try {
            mReaderManager.getActionManager().addObserver(this);
        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }

    @Override
    public void setupArguments() {
        super.setupArguments();

        try {
            final Intent intent = getIntent();

            if (intent != null) {
                // Defaults to 1 when the intent has no start page, so the carousel opens on the
                // first page.
                mStartPage = intent.getIntExtra("pageBrowserStartPage", 1);

                ArrayList<String> pids = intent.getStringArrayListExtra("pageBrowserPages");

                if (pids != null && pids.size() > 0) {

                    // Pages are delivered asynchronously; everything else in the build waits for
                    // this callback.
                    mReaderManager.getContentManager().getPageListFromDb(pids, new ContentOptions(), new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                        @Override
                        public void deliverContent(final List<? extends BaseReaderPage> content) {

                            try {
                                // The delivered list is kept as-is through an unchecked cast and
                                // is read again by position later.
                                mPages = (List<BaseReaderPage>) content;

                                ArrayList<ReaderSection> sections = intent.getParcelableArrayListExtra("pageBrowserSections");

                                // Sections are dropped when the tab layout was not found, which
                                // leaves mSections null and loadContent adds no tabs.
                                if (sections != null && sections.size() > 0 && findViewById(R.id.pagebrowser_sections) != null) {
                                    mSections = sections;
                                }

                                // Runs only after mPages is set, so the build in loadContent has
                                // pages to work with.
                                loadContent();
                            }catch (Throwable t){
                                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                ex.setInternalException(t);
                                ReaderManager.reportError(ex);
                            }
                        }

                        @Override
                        public void failed(final ContentException ex) {
                            // Load failures go to the activity's content-exception handling
                            // instead of being reported here.
                            onContentException(ex);
                        }
                    });

                }
            }

        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }

    /**
     * Header, footer and settings all come from the page browser section of the config.
     */
    @Override
    protected PSConfigNavigationBar getConfigNavBar() {
        return getConfig().getPageBrowser().getHeader();
    }

    @Override
    protected PSConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getPageBrowser().getFooter();
    }

    @Override
    protected PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getPageBrowser().getSettings();
    }

    private String buildTitle(BaseReaderPage page) {
        // Page 12 shows as "Page 12".
        return "Page " + page.getPageNum();
    }

    /**
     * Returns null for a null page, a page with no entry in mTabs, or a reported error; otherwise
     * the tab at the mapped section index.
     */
    private TabLayout.Tab findTabForPage(BaseReaderPage page) {

        TabLayout.Tab tab = null;

        if (page != null) {
            try {
                if (mTabs != null) {
                    int tabIdx = mTabs.get(page.getPageNum(), -1);
                    if (tabIdx > -1) {
                        tab = mSectionTabs.getTabAt(tabIdx);
                    }
                }
            }catch (Throwable t){
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(t);
                ReaderManager.reportError(ex);
            }

        }

        return tab;
    }

    /**
     * Does nothing while the title view is absent, which is the case if setupViews failed before
     * finding it.
     */
    private void updateTitle(String title) {
        try {
            if (mTitle != null) {
                mTitle.setText(title);
            }
        }catch (Throwable t){
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ex.setInternalException(t);
            ReaderManager.reportError(ex);
        }
    }
}
