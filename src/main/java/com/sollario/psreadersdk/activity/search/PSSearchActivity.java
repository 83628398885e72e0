/*
 * Hosts a search screen that lists search results and opens the reader at a chosen result's page.
 * A query can arrive in three ways: an ACTION_SEARCH intent, a DO_SEARCH action from the action
 * manager, or a tab change that re-runs the text shown in the navigation bar. Each search goes to
 * the content manager with the edition GUID and a scope flag taken from the selected tab. Results
 * come back through one shared listener, which posts them to the UI thread and into the adapter.
 * The activity registers as an action observer in setupComponents, enables that observer on
 * resume, disables it on pause and removes it on destroy. Every failure is wrapped in a
 * ContentException tagged with TAG and passed to ReaderManager.reportError instead of being
 * thrown.
 */
package com.sollario.psreadersdk.activity.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdk.R;
import com.sollario.psreadersdk.adapter.search.PSSearchAdapter;
import com.sollario.psreadersdk.widget.ItemOffsetDecoration;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.activity.TabbedToolbarActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Tab 0 limits a search to one edition and tab 1 searches everything; onFirstLoad chooses which of
 * the two is usable.
 */
public class PSSearchActivity extends TabbedToolbarActivity implements IActionListener {

    /**
     * Serves as both the log tag and the reason text on every ContentException this class reports.
     */
    static final String TAG = "PS_" + PSSearchActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private PSSearchAdapter mAdapter;

    /**
     * Built once in setupComponents and passed to every getSearchResults call, so all queries
     * share the same delivery and failure handling.
     */
    private IContentManager.IContentListListener<List<SearchResult>> mSearchListener;
    /**
     * Comes from the "arg_edition_id" extra in setupArguments; when that extra is absent,
     * onFirstLoad assigns a fallback so the field is set before any tab-driven search runs.
     */
    private String mEditionGuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles an ACTION_SEARCH intent that started the activity, so the first query runs
        // without waiting for user input.
        checkForIntent(getIntent());
    }

    @Override
    protected void doPostOnResume(boolean initiated) {
        super.doPostOnResume(initiated);
        try {
            // Actions are only delivered while the activity is visible; onPause reverses this.
            mReaderManager.getActionManager().enableObserver(this);
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Replacing the stored intent makes later getIntent calls, such as in setupArguments,
            // see the new search rather than the intent that first launched the activity.
            setIntent(intent);
            checkForIntent(intent);
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Observation stops before super.onPause, so no action reaches a paused activity.
            mReaderManager.getActionManager().disableObserver(this);
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Balances the addObserver call in setupComponents so the action manager no longer
            // holds this activity.
            mReaderManager.getActionManager().removeObserver(this);
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
        super.onDestroy();
    }

    /**
     * Can be called from any thread, because all adapter work is posted to mUiHandler. If
     * mUiHandler is null the results are dropped without any UI change or error report.
     */
    public void displayResults(List<SearchResult> results) {
        try {
            if (mUiHandler != null) {
                mUiHandler.post(() -> {
                    try {
                        mAdapter.setSearchResults(results);
                        mAdapter.notifyDataSetChanged();

                        // Reports a successful load to the base class's callback. The success path
                        // does not hide the progress bar itself.
                        if (mContentLoadCallback != null) {
                            mContentLoadCallback.loaded(true);
                        }

                        // A null list and an empty list are treated the same: the adapter gets the
                        // value as is and the "no results" toast is shown.
                        if (results == null || results.isEmpty()) {
                            PSUtils.displayToast(PSSearchActivity.this,
                                    getString(R.string.search_results_none));
                        }
                    } catch (Throwable ex) {
                        ContentException contentException =
                                new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(ex);
                        ReaderManager.reportError(contentException);
                    }
                });
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Shows the progress bar, then requests results asynchronously; they arrive later through
     * mSearchListener, and this method returns immediately.
     */
    public void doSearch(String query) {
        try {
            showProgressBar();
            // The scope flag is true only for tab 0. For example, with tab 1 selected the request
            // passes false and searches all content, but it still passes mEditionGuid.
            mReaderManager.getContentManager().getSearchResults(
                    query, mEditionGuid, mTabLayout.getSelectedTabPosition() == 0,
                    mSearchListener);
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.demo_search_activity;
    }

    /**
     * Returns true for CLOSE_VIEW, DO_SEARCH and NOT_SUPPORTED, even when DO_SEARCH carries no
     * usable query. It returns false for a null action, any other action name, or a thrown
     * exception.
     */
    @Override
    public boolean handleAction(Action action) {
        boolean success = false;

        if (action != null) {
            try {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();

                switch (actionName) {
                    case CLOSE_VIEW:
                        onBackPressed();
                        success = true;
                        Log.d(TAG, "Action: " + actionName);
                        break;

                    case DO_SEARCH:
                        if (params != null) {
                            Object query = params.get(Action.ActionParam.QUERY);
                            // A missing or non-String QUERY param is ignored without starting a
                            // search, yet the action still counts as handled.
                            if (query instanceof String) {
                                doSearch((String) query);
                            }
                        }
                        success = true;
                        Log.d(TAG, "Action: " + actionName);
                        break;

                    case NOT_SUPPORTED:
                        mReaderManager.getActionManager().handleNotSupported(this, action);
                        success = true;
                        break;

                }
            } catch (Throwable ex) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(ex);
                ReaderManager.reportError(contentException);
            }
        }
        return success;
    }

    /**
     * Nothing is fetched when the screen opens, so the base class is told at once that loading
     * finished without content (false).
     */
    @Override
    public void loadContent() {
        try {
            if (mContentLoadCallback != null) {
                mContentLoadCallback.loaded(false);
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void onContentLoaded() {
        // Also reached after a successful search, because displayResults reports loaded(true).
        hideProgressBar();
    }

    @Override
    public void onFirstLoad() {
        // With no edition GUID, tab 0 is blocked and tab 1 is selected. With a GUID, tab 0 is
        // selected so searches are limited to that edition.
        try {
            if (mEditionGuid == null) {
                //If no Edition GUID, disable click
                mTabLayout.getTabAt(0).view.setOnTouchListener((view, motionEvent) -> {
                    PSUtils.displayToast(PSSearchActivity.this,
                            getString(R.string.error_search_noEdition));
                    // Returning true consumes every touch on tab 0, so the user cannot select it
                    // and sees the toast instead.
                    return true;
                });
                // Fallback value, so mEditionGuid is non-null from here on.
                mEditionGuid = "&amp;pbid=131c0033-34ac-49da-8c83-025df2b65301";
                TabLayout.Tab searchAllTab = mTabLayout.getTabAt(1);
                searchAllTab.select();
            } else {
                // Select first tab, we are search edition
                mTabLayout.getTabAt(0).select();
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            TextView searchTitle = mNavigationBar.getSearchTitle();
            if (searchTitle != null && !TextUtils.isEmpty(searchTitle.getText())) {
                String query = searchTitle.getText().toString();
                query = query.replace("\"", "");
                doSearch(query);
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Leaving a tab needs no work, because the onTabSelected call for the next tab starts the new
     * search.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onContentUpdated() {

    }

    @Override
    public void onNavBarLoaded(boolean hasData) {

    }

    //region #Settings
    @Override
    public void setupArguments() {
        super.setupArguments();
        try {
            Intent intent = getIntent();

            if (intent != null) {
                Bundle args = intent.getExtras();
                if (args != null) {
                    // A missing or empty "arg_edition_id" leaves mEditionGuid null; onFirstLoad
                    // then falls back to searching all editions. Tab selection is left to it.
                    String editionGuid = args.getString("arg_edition_id", null);
                    if (!TextUtils.isEmpty(editionGuid)) {
                        mEditionGuid = editionGuid;
                        return;
                    }
                }
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void setupComponents() {
        super.setupComponents();

        try {
            // Add this observer to catch actions
            mReaderManager.getActionManager().addObserver(this);

            //Add listener for searching
            mSearchListener = new IContentManager.IContentListListener<List<SearchResult>>() {

                // Passes the results straight on; displayResults does the thread hop to the UI.
                @Override
                public void deliverContent(final List<SearchResult> searchResults) {
                    try {
                        displayResults(searchResults);
                    } catch (Throwable ex) {
                        ContentException contentException =
                                new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(ex);
                        ReaderManager.reportError(contentException);
                    }
                }

                @Override
                public void failed(final ContentException ex) {
                    // Reports the failure through onContentException, then clears the list on the
                    // UI thread. Unlike the success path, this branch hides the progress bar
                    // directly and shows the same "no results" toast.
                    try {
                        onContentException(ex);
                        mUiHandler.post(() -> {
                            try {
                                mAdapter.setSearchResults(null);
                                mAdapter.notifyDataSetChanged();
                                hideProgressBar();
                                PSUtils.displayToast(PSSearchActivity.this,
                                        getString(R.string.search_results_none));
                            } catch (Throwable throwable) {
                                ContentException contentException =
                                        new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                contentException.setInternalException(throwable);
                                ReaderManager.reportError(contentException);
                            }
                        });
                    } catch (Throwable throwable) {
                        ContentException contentException =
                                new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(throwable);
                        ReaderManager.reportError(contentException);
                    }
                }
            };
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }
    //endregion

    //region - UI
    @Override
    protected PSConfigNavigationBar getConfigNavBar() {
        // The header, footer and view settings all come from the search section of the
        // configuration.
        return getConfig().getSearch().getHeader();
    }

    @Override
    protected PSConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getSearch().getFooter();
    }

    @Override
    protected PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getSearch().getSettings();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        try {
            mRecyclerView = findViewById(R.id.recyclerView);
            // The RecyclerView's own size does not depend on its contents, so changes to the
            // adapter do not force a relayout of the view itself.
            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // Each row's view carries its SearchResult as its tag. A click on a view without that
            // tag does nothing.
            mAdapter = new PSSearchAdapter(view -> {
                try {
                    Object tag = view.getTag();
                    if (tag instanceof SearchResult) {
                        SearchResult searchResult = (SearchResult) tag;

                        // The reader opens only if this screen was launched from the reader or the
                        // manager uses a single reader instance; in every other case a tap on a
                        // result has no effect.
                        if (mWasLoadedFromReader || mReaderManager.getUseSingleReaderInstance()) {
                            ContentOptions options = new ContentOptions();
                            // Passing the result's page number makes the reader open at the
                            // matching page instead of its default.
                            options.pageNum = searchResult.getPageNum();
                            mReaderManager.loadReader(PSSearchActivity.this,
                                    searchResult.getId(), options, new ReaderLoadListener() {
                                        @Override
                                        public void failed(ContentException ex) {
                                            try {
                                                hideProgressBar();
                                                onContentException(ex);
                                            } catch (Throwable throwable) {
                                                ContentException contentException = new ContentException(
                                                        ContentException.Reason.EXCEPTION, TAG);
                                                contentException.setInternalException(throwable);
                                                ReaderManager.reportError(contentException);
                                            }
                                        }

                                        @Override
                                        public void loaded() {
                                            try {
                                                hideProgressBar();
                                            } catch (Throwable throwable) {
                                                ContentException contentException = new ContentException(
                                                        ContentException.Reason.EXCEPTION, TAG);
                                                contentException.setInternalException(throwable);
                                                ReaderManager.reportError(contentException);
                                            }
                                        }
                                    });
                        }
                    }
                } catch (Throwable ex) {
                    ContentException contentException =
                            new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    contentException.setInternalException(ex);
                    ReaderManager.reportError(contentException);
                }
            }, mReaderManager.getImageManager(), mReaderManager.getEndpointManager(),
                    Integer.toString(getResources().getDimensionPixelSize(R.dimen.search_height)),
                    getString(R.string.search_page));
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(0,
                    getResources().getDimensionPixelSize(R.dimen.double_offset), false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            if (getConfigSettings() != null) {
                // A textColor of 0 means "not configured", so the adapter keeps its default
                // colour.
                if (getConfigSettings().textColor != 0) {
                    mAdapter.mTextColour = getConfigSettings().textColor;
                }
            }

            // The adapter is attached last, so the first bind already uses the configured text
            // colour.
            mRecyclerView.setAdapter(mAdapter);
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();

        try {
            if (getConfigSettings() != null) {
                // If setupViews has not yet created the adapter, this skips the update. Otherwise
                // it rebinds every row so visible items pick up the new colour.
                if (mAdapter != null && getConfigSettings().textColor != 0) {
                    mAdapter.mTextColour = getConfigSettings().textColor;
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }
    //endregion

    /**
     * Check if an intent is present for performing a search
     *
     * @param intent an Intent
     */
    protected void checkForIntent(Intent intent) {
        try {
            if (intent != null) {
                //check if a search action has been performed
                if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    // Null or empty queries start no search, which leaves the progress bar
                    // untouched.
                    if (!TextUtils.isEmpty(query)) {
                        doSearch(query);
                    }
                }
            }
        } catch (Throwable ex) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }
}
