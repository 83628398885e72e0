/*
 * Builds a reader activity's header and footer navigation bars from the reader configuration, and
 * falls back to the parent toolbar when there is no configuration or no header view. setupToolbar
 * runs setupHeader and then setupFooter. Each one finds its view, calls onCreate on it, and either
 * passes the config to setupNavBar or setupFooterNavBar, or marks the bar loaded and hides it.
 * When load is true, a bar's items are built only after the view has been laid out with a height.
 * Building pushes edition states into the bar and calls its setup on mUiHandler. A successful load
 * shows both bars if mNavBarsAreVisible is set. Lifecycle calls are forwarded to both bars, and
 * errors are routed to onContentException or ReaderManager.reportError.
 */
package com.sollario.reader_sdk.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.EditionState;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.ContentException;

public abstract class CustomToolbarActivity extends BaseToolbarActivity {

    /**
     * Source label passed into every ContentException raised by this class.
     */
    static final String TAG = "PS_" + CustomToolbarActivity.class.getSimpleName();

    //  Header fields
    public PSNavigationBarView mNavigationBar;

    //  Footer fields
    protected PSNavigationBarView mFooterNavBar;

    /**
     * Copied from ReaderManager.sReaderLoadListener in setupComponents and cleared in onDestroy;
     * only failed() is forwarded to it, and only while it is non-null.
     */
    public ReaderLoadListener mLoadListener;

    /**
     * mFooterHandler is created in setupComponents; mAutoVisibilityHandler is not created here,
     * but any pending work on it is dropped in onDestroy.
     */
    protected Handler mFooterHandler, mAutoVisibilityHandler;

    /**
     * Gates the show-both-bars step after a bar finishes loading; starts true, so the bars are
     * shown on their first load.
     */
    protected boolean mNavBarsAreVisible = true;
    /**
     * Long system animation duration in milliseconds, read in setupComponents.
     */
    protected int mDuration;

    //  -------------------------------------------------------------------------------------------
    //  <editor-fold desc="Overrides">
    @Override
    protected void onDestroy() {
        // One try covers all steps, so a throw from the header's onDestroy skips the footer and
        // handler cleanup; super.onDestroy still runs because it sits outside the try.
        try {
            if (mNavigationBar != null) {
                mNavigationBar.onDestroy();
            }
            if (mFooterNavBar != null) {
                mFooterNavBar.onDestroy();
            }
            if (mAutoVisibilityHandler != null) {
                // A null token removes every pending callback and message, so nothing queued on
                // this handler runs after destruction.
                mAutoVisibilityHandler.removeCallbacksAndMessages(null);
            }
            // Dropping the listener makes later failed() callbacks from the bars do nothing.
            mLoadListener = null;
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Same pattern as onDestroy: a failure on the header skips the footer, but super.onPause
        // always runs.
        try {
            if (mNavigationBar != null) {
                mNavigationBar.onPause();
            }
            if (mFooterNavBar != null) {
                mFooterNavBar.onPause();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        super.onPause();
    }

    @Override
    protected void doPostOnResume(boolean preLoading) {
        // Parent resume work runs first, then both bars resume.
        super.doPostOnResume(preLoading);
        try {
            if (mNavigationBar != null) {
                mNavigationBar.onResume();
            }
            if (mFooterNavBar != null) {
                mFooterNavBar.onResume();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Returns null after reporting when the config manager throws; setupToolbar treats null as "no
     * configuration".
     */
    public PSConfig getConfig() {
        try {
            return mReaderManager.getConfigManager().getConfig();
        } catch (Throwable t) {
            //  Report
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    @Override
    public void setupComponents() {
        // Handler() binds to the looper of the calling thread, the UI thread here, and is created
        // before the parent's component setup runs.
        mFooterHandler = new Handler();
        super.setupComponents();
        try {
            //  Get and assign listener
            mLoadListener = ReaderManager.sReaderLoadListener;
            //  Assign animation duration
            mDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        try {
            //  Check if we can update the theme
            updateTheme();
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }
    //  </editor-fold>

    //  -------------------------------------------------------------------------------------------
    //  <editor-fold desc="Configure Navigation Bars.">
    @Override
    public void setupToolbar() {
        // Header and footer are both attempted before the config check; the parent toolbar is
        // added only when getConfig returns null.
        try {
            //  Load custom header
            setupHeader();
            //  Load custom footer
            setupFooter();
            //  If no config is available then revert to super behavior
            if (getConfig() == null) {
                super.setupToolbar();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * onCreate runs on every call, so calling setupHeader again repeats the bar's create step.
     */
    protected void setupHeader() {
        try {
            //  Get view
            if (mNavigationBar == null) {
                mNavigationBar = findViewById(R.id.navigationBar);
            }
            //  Validate not null
            if (mNavigationBar != null) {
                //  Do lifecycle method
                mNavigationBar.onCreate();
                //  Get config and setup nav bar
                PSConfigNavigationBar navBar = getConfigNavBar();
                // Calls setupNavBar with hideWhileUpdating false and load false, so only edition
                // states and the toggle are prepared here; the items are not built until some
                // caller passes load true.
                if (navBar != null) {
                    //  Configure was successful, setup navigation bar
                    setupNavBar(navBar, false, false);
                } else {
                    //  No config, mark as loaded and hide the content
                    mNavigationBar.setLoaded(true);
                    // Hides only the items container, so the bar itself keeps its place in the
                    // layout.
                    hideNavBarContent();
                }
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    protected void setupFooter() {
        try {
            //  Get view
            if (mFooterNavBar == null) {
                mFooterNavBar = findViewById(R.id.footerNavigationBar);
            }
            //  Validate not null
            if (mFooterNavBar != null) {
                //  Do lifecycle method
                mFooterNavBar.onCreate();
                //  Get config and setup nav bar
                PSConfigNavigationBar footerNavBar = getConfigFooterNavBar();
                // Passes load false, so the footer's items are not built here either; only its
                // edition states are set.
                if (footerNavBar != null) {
                    //  Configure was successful, setup navigation bar
                    setupFooterNavBar(footerNavBar, false);
                } else {
                    //  No config, mark as loaded and hide the footer
                    mFooterNavBar.setLoaded(true);
                    // With no footer config the whole footer is hidden, using the reader's overlay
                    // mode setting.
                    hideFooterNavBar(getConfig().getReader().getSettings().navbarOverlayMode);
                }
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }
    //  </editor-fold>

    //  -------------------------------------------------------------------------------------------
    //  <editor-fold desc="Header">
    public void setupNavBar(final PSConfigNavigationBar navBar, final boolean load) {
        // Short form: hideWhileUpdating defaults to true.
        setupNavBar(navBar, true, load);
    }

    public void setupNavBar(final PSConfigNavigationBar navBar, final boolean hideWhileUpdating, final boolean load) {
        // Three-argument form: usesTabs defaults to false.
        setupNavBar(navBar, hideWhileUpdating, false, load);
    }

    /**
     * Full header setup. It runs in three steps: check that the config holds items, record edition
     * states, and optionally register a one-shot layout listener that builds the bar.
     */
    public void setupNavBar(final PSConfigNavigationBar navBar, final boolean hideWhileUpdating, final boolean usesTabs, final boolean load) {
        try {
            //  Get view
            if (mNavigationBar == null) {
                mNavigationBar = findViewById(R.id.navigationBar);
            }
            //  Validate not null
            if (mNavigationBar != null) {
                //  Check if ps configuration is contains data for this particular nav bar
                if (navBar != null && navBar.items != null && (
                        (navBar.items.left != null && navBar.items.left.size() > 0)
                                || (navBar.items.middle != null && navBar.items.middle.size() > 0)
                                || (navBar.items.right != null && navBar.items.right.size() > 0))) {
                    //  Update editions states data
                    mReaderManager.getConfigManager().getEditionState().setupNavBarStates(navBar);
                    //  Load the nav bar once it has been laid out
                    if (load) {
                        // onGlobalLayout can fire many times and before the view has size.
                        // Building waits for a pass where the bar is laid out with a positive
                        // measured height. Each call with load true registers its own listener.
                        mNavigationBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    /**
                                     * Check if the navigation bar is built yet and proceed;
                                     */
                                    if (mNavigationBar != null && mNavigationBar.getMeasuredHeight() > 0 && mNavigationBar.isLaidOut()) {
                                        // Remove the listener before proceeding
                                        mNavigationBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        //  Assemble runnable
                                        Runnable navbarRunnable = () -> {
                                            // Runs on mUiHandler after the layout pass, reading
                                            // edition states that were recorded by
                                            // setupNavBarStates before the listener was added.
                                            try {
                                                //  Get editions states data
                                                EditionState editionState = mReaderManager.getConfigManager().getEditionState();
                                                //  Update nav bar middle left right items
                                                mNavigationBar.updateMiddleStates(editionState.getMiddleStates(true));
                                                // The header passes true to all three state getters;
                                                // the footer path passes false.
                                                mNavigationBar.updateLeftStates(editionState.getLeftStates(true));
                                                mNavigationBar.updateRightStates(editionState.getRightStates(true));
                                                // Once the bar finishes, it reports back through the
                                                // callback: failed goes to mLoadListener, and loaded
                                                // triggers the show logic below.
                                                mNavigationBar.setup(CustomToolbarActivity.this, navBar, "navBarAssets", hideWhileUpdating, usesTabs, new LoadingCallback() {
                                                    @Override
                                                    public void failed(ContentException exc) {
                                                        try {
                                                            // Null after onDestroy, so late failures are dropped
                                                            // silently.
                                                            if (mLoadListener != null) {
                                                                mLoadListener.failed(exc);
                                                            }
                                                        } catch (Throwable t) {
                                                            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                                        }
                                                    }

                                                    @Override
                                                    public void loaded(boolean updated) {
                                                        try {
                                                            // The subclass hook runs before visibility changes,
                                                            // whether or not the bars will be shown.
                                                            onNavBarLoaded(updated);
                                                            // A load of either bar shows both header and footer,
                                                            // then lets subclasses schedule auto-hide.
                                                            if (mNavBarsAreVisible) {
                                                                showNavBar();
                                                                showFooterNavBar();
                                                                checkForAutoHideNavBars();
                                                            }
                                                        } catch (Throwable t) {
                                                            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                                        }
                                                    }
                                                });
                                            } catch (Throwable t) {
                                                onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                            }
                                        };
                                        //  Run on UI thread
                                        mUiHandler.removeCallbacks(navbarRunnable);
                                        // Posting defers the build to a later turn of the UI
                                        // looper instead of running it inside the layout callback.
                                        mUiHandler.post(navbarRunnable);
                                    }
                                } catch (Throwable t) {
                                    onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                }
                            }
                        });
                    }
                    //  Setup toggle
                    setupNavBarToggle(navBar);
                } else {
                    //  Hide navigation bar
                    hideNavBar(getConfig().getReader().getSettings().navbarOverlayMode);
                }
            } else {
                //  Something went wrong, run super method
                super.setupToolbar();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Hook for subclasses; called on every successful header or footer load with the bar's updated
     * flag.
     */
    public void onNavBarLoaded(final boolean updated) {
        //  Do nothing...
    }

    /**
     * Hook for subclasses to attach show/hide behaviour to the header; it gets the same config the
     * bar was set up with.
     */
    public void setupNavBarToggle(final PSConfigNavigationBar navBar) {
        //  Do nothing...
    }

    /**
     * Used after a successful load when mNavBarsAreVisible is true.
     */
    protected void showNavBar() {
        try {
            if (mNavigationBar != null) {
                mNavigationBar.showToolbar();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * overlay is passed straight to the bar; callers take it from the reader settings.
     */
    protected void hideNavBar(final boolean overlay) {
        try {
            if (mNavigationBar != null) {
                mNavigationBar.hideToolbar(overlay);
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Unlike hideNavBar, this hides only the items container and marks the bar HIDDEN. If the
     * container is not found, nothing changes, including the lifecycle state.
     */
    protected void hideNavBarContent() {
        try {
            if (mNavigationBar != null) {
                //  Try to hide content
                View itemsViewContainer = mNavigationBar.findViewById(R.id.toolbar_itemsContainer);
                if (itemsViewContainer != null) {
                    //  Hide view
                    itemsViewContainer.setVisibility(View.GONE);
                    //  Set life cycle
                    mNavigationBar.setLifeCycleState(PSNavigationBarView.NavBar_LifeCycle.HIDDEN);
                }
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Returns null on failure after reporting, which setupHeader treats the same as no header
     * config.
     */
    protected PSConfigNavigationBar getConfigNavBar() {
        try {
            //  Get nav bar config items
            return mReaderManager.getConfigManager().getReaderNavBarConfig();
        } catch (Throwable t) {
            //  Report
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return null;
    }
    //  </editor-fold>

    //  -------------------------------------------------------------------------------------------
    //  <editor-fold desc="Footer">
    public void setupFooterNavBar(final PSConfigNavigationBar navBar, final boolean load) {
        // Short form: hideWhileUpdating defaults to true.
        setupFooterNavBar(navBar, true, load);
    }

    public void setupFooterNavBar(final PSConfigNavigationBar navBar, final boolean hideWhileUpdating, final boolean load) {
        // Three-argument form: usesTabs defaults to false.
        setupFooterNavBar(navBar, hideWhileUpdating, false, load);
    }

    /**
     * Footer counterpart of setupNavBar. It differs in two ways: edition states are recorded with
     * false, and no toggle is set up. It uses the same items check, one-shot layout listener and
     * post to mUiHandler.
     */
    public void setupFooterNavBar(final PSConfigNavigationBar navBar, final boolean hideWhileUpdating, final boolean usesTabs, final boolean load) {
        try {
            //  Get view
            if (mFooterNavBar == null) {
                mFooterNavBar = findViewById(R.id.footerNavigationBar);
            }
            //  Validate not null
            if (mFooterNavBar != null) {
                //  Check if ps configuration is contains data for this particular nav bar
                if (navBar != null && navBar.items != null && (
                        (navBar.items.left != null && navBar.items.left.size() > 0)
                                || (navBar.items.middle != null && navBar.items.middle.size() > 0)
                                || (navBar.items.right != null && navBar.items.right.size() > 0))) {
                    //  Update editions states data
                    mReaderManager.getConfigManager().getEditionState().setupNavBarStates(navBar, false);
                    //  Load the nav bar once it has been laid out
                    if (load) {
                        mFooterNavBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    /**
                                     * Check if the navigation bar is built yet and proceed;
                                     */
                                    if (mFooterNavBar.getMeasuredHeight() > 0 && mFooterNavBar.isLaidOut()) {
                                        // Remove the listener before proceeding
                                        mFooterNavBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        //  Assemble runnable
                                        Runnable navbarRunnable = () -> {
                                            try {
                                                //  Get editions states data
                                                EditionState editionState = mReaderManager.getConfigManager().getEditionState();
                                                //  Update nav bar middle left right items
                                                mFooterNavBar.updateMiddleStates(editionState.getMiddleStates(false));
                                                mFooterNavBar.updateLeftStates(editionState.getLeftStates(false));
                                                mFooterNavBar.updateRightStates(editionState.getRightStates(false));
                                                mFooterNavBar.setup(CustomToolbarActivity.this, navBar, "navBarAssets", hideWhileUpdating, usesTabs, new LoadingCallback() {
                                                    @Override
                                                    public void failed(ContentException exc) {
                                                        try {
                                                            if (mLoadListener != null) {
                                                                mLoadListener.failed(exc);
                                                            }
                                                        } catch (Throwable t) {
                                                            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                                        }
                                                    }

                                                    @Override
                                                    public void loaded(boolean updated) {
                                                        try {
                                                            // A footer load also shows the header, so both bars
                                                            // appear together.
                                                            onNavBarLoaded(updated);
                                                            if (mNavBarsAreVisible) {
                                                                showNavBar();
                                                                showFooterNavBar();
                                                                checkForAutoHideNavBars();
                                                            }
                                                        } catch (Throwable t) {
                                                            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                                        }
                                                    }
                                                });
                                            } catch (Throwable t) {
                                                onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                            }
                                        };
                                        //  Run on UI thread
                                        mUiHandler.removeCallbacks(navbarRunnable);
                                        mUiHandler.post(navbarRunnable);
                                    }
                                } catch (Throwable t) {
                                    onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                                }
                            }
                        });
                    }
                } else {
                    //  Hide footer navigation bar
                    hideFooterNavBar(getConfig().getReader().getSettings().navbarOverlayMode);
                }
            } else {
                //  Something went wrong, run super method
                super.setupToolbar();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Hook run after both bars are shown on a successful load; subclasses can start auto-hide
     * timing here.
     */
    protected void checkForAutoHideNavBars() {
        //  Do nothing...
    }

    protected void showFooterNavBar() {
        try {
            if (mFooterNavBar != null) {
                mFooterNavBar.showToolbar();
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * overlay is passed straight to the bar; callers take it from the reader settings.
     */
    protected void hideFooterNavBar(final boolean overlay) {
        try {
            if (mFooterNavBar != null) {
                mFooterNavBar.hideToolbar(overlay);
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Returns null on failure after reporting; setupFooter then hides the footer.
     */
    protected PSConfigNavigationBar getConfigFooterNavBar() {
        try {
            return mReaderManager.getConfigManager().getReaderFooter();
        } catch (Throwable t) {
            //  Report
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return null;
    }
    //  </editor-fold>

    //  -------------------------------------------------------------------------------------------
    //  <editor-fold desc="Theme">
    protected PSConfigGenericViewSettings getConfigSettings() {
        try {
            return mReaderManager.getConfigManager().getReaderSettings();
        } catch (Throwable t) {
            //  Report
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    /**
     * Called from setupViews. It needs both the settings and mContentView to be present.
     */
    protected void updateTheme() {
        try {
            //  Check that we can update the theme
            if (getConfigSettings() != null && mContentView != null) {
                //  Update background color
                if (getConfigSettings().backgroundColor != 0) {
                    mContentView.setBackgroundColor(getConfigSettings().backgroundColor);
                }
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }
    //  </editor-fold>

    //  -------------------------------------------------------------------------------------------
    //  <editor-fold desc="Cross Activity Kill">
    @Override
    protected boolean canBroadcastKillActivity() {
        // Opts this activity into the cross-activity kill broadcast handled by the parent.
        return true;
    }
    //  </editor-fold>

}
