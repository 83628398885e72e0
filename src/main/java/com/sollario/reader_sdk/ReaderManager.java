/*
 * Keeps one process-wide ReaderManager that builds and owns the SDK's managers and exposes them
 * through static getters, which return null until an instance exists. checkReaderManagerAlive is
 * the start-up path: it builds the instance if needed, asks the content manager for the config,
 * and clears the instance again on any failure, so a later call retries. loadReader fetches an
 * edition through the content manager, switches to the UI thread and installs a page browser
 * fragment, then notifies the action manager and the load listeners. Errors throughout become
 * ContentExceptions, which reportError logs and which are passed to the listeners rather than
 * thrown.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.IPathManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.content.PSPathManager;
import com.sollario.reader_sdk.component.downloads2.PSDownloadsManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.IEditionManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader SDK's entry point: one instance per application, holding the application context
 * and handing out every manager.
 */
public class ReaderManager
{
    /**
     * Used as the log tag and as the source of the ContentExceptions raised here.
     */
    private static final String TAG = ReaderManager.class.getSimpleName();

    /**
     * Set by the constructor itself and cleared to null when start-up fails.
     */
    private static ReaderManager sInstance;

    /** The application's package name, set when the SDK starts. */
    public static String PACKAGE_NAME;

    /** Hears every reader load (besides the listener given to loadReader), when set. */
    public static ReaderLoadListener sReaderLoadListener;

    /**
     * Always the application context, so holding it in the static instance does not keep an
     * activity alive.
     */
    private final Context mApplicationContext;

    /**
     * Each manager is created once in the constructor and never replaced.
     */
    private IConfigManager mConfigManager;
    private IActionManager mActionManager;
    private IParserManager mParserManager;
    private IContentManager mContentManager;
    private IDownloadsManager mDownloadsManager;
    private ICacheManager mCacheManager;
    private IEndpointManager mEndpointManager;
    private IPathManager mPathManager;
    private IEditionManager mEditionManager;
    private IImageManager mImageManager;
    private IStylingManager mStylingManager;

    /**
     * Becomes the instance before it builds the managers, since they look each other up
     * through it while they are made.
     */
    ReaderManager(final Context context)
    {
        // Taken from whatever context is passed; checkReaderManagerAlive passes an Application.
        mApplicationContext = context.getApplicationContext();
        sInstance = this;
        // The parser, action and config managers are built first, so any manager made later can
        // reach them through the instance.
        mParserManager = new PSParserManager(this);
        mActionManager = new PSActionManager(this);
        mConfigManager = new PSConfigManager(this);
        // Set before the endpoint manager and the rest are built.
        PACKAGE_NAME = mApplicationContext.getPackageName();
        mEndpointManager = new PSEndpointManager(this);
        mPathManager = new PSPathManager(this);
        mCacheManager = new PSCacheManager(this);
        mDownloadsManager = new PSDownloadsManager(this);
        mContentManager = new PSContentManager(this);
        mEditionManager = new PSEditionManager(this);
        mStylingManager = new PSStylingManager(this);
        // Fonts are set up right after the styling manager exists and before the image manager is
        // made.
        mStylingManager.initFonts();
        mImageManager = new PSImageManager(this);
    }

    /**
     * Returns null before the SDK starts or after a failed start.
     */
    public static ReaderManager getInstance()
    {
        return sInstance;
    }

    /**
     * Calls back true at once when the SDK is alive. Otherwise it starts the SDK for the
     * application and loads the config from the endpoint manager's config URL through the content
     * manager, then calls back true on the main thread; false when the SDK cannot start.
     */
    public static void checkReaderManagerAlive(final Application application, final Listeners.SimpleResult<Boolean> callback)
    {
        // Alive means an instance exists and its config manager already holds a config; in that
        // case the callback runs on the caller's thread, not the main thread.
        if (sInstance != null && sInstance.mConfigManager.getConfig() != null) {
            callback.result(true);
            return;
        }
        // Every later result is posted to the main thread, whatever thread the content manager
        // calls back on.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            // An instance without a config is reused rather than rebuilt, so its managers keep
            // their state.
            final ReaderManager readerManager = sInstance != null ? sInstance : new ReaderManager(application);
            readerManager.mContentManager.getConfig(new IContentManager.IContentListener<PSConfig>() {
                @Override
                public void deliverContent(final PSConfig config)
                {
                    // The delivered config is not read here; success depends only on the content
                    // manager delivering.
                    mainHandler.post(() -> callback.result(true));
                }

                @Override
                public void failed(final ContentException ce)
                {
                    reportError(ce);
                    // Clearing the instance makes the next call build a fresh ReaderManager.
                    sInstance = null;
                    mainHandler.post(() -> callback.result(false));
                }
            });
        } catch (Throwable e) {
            // Construction errors land here too; the constructor set sInstance before building the
            // managers, so clearing it drops a half-built instance.
            reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            sInstance = null;
            mainHandler.post(() -> callback.result(false));
        }
    }

    /** The broadcast action that finishes the SDK's open screens. */
    public String getBroadcastKillActivityAction()
    {
        // For a package named com.example.app this is com.example.app.reader.KILL_ACTIVITY.
        return PACKAGE_NAME + ".reader.KILL_ACTIVITY";
    }

    /** Whether screens open editions in the one reader even when not opened from it; off here. */
    public boolean getUseSingleReaderInstance()
    {
        // Constant false.
        return false;
    }

    public boolean getUsePageDisplayName()
    {
        // Both numbering flags come straight from the config manager.
        return mConfigManager.getUsePageDisplayName();
    }

    public boolean getUseSectionPageNumbering()
    {
        return mConfigManager.getUseSectionPageNumbering();
    }

    /**
     * Logs an error of the SDK, with a ContentException's source, reason and the exception it
     * wraps; never throws.
     */
    public static void reportError(final Throwable error)
    {
        try {
            if (error instanceof ContentException) {
                final ContentException ce = (ContentException) error;
                // When no wrapped exception is present, the ContentException itself is logged, so
                // a stack trace is always written.
                final Throwable inner = ce.getInternalException() != null ? ce.getInternalException() : ce;
                Log.e(TAG, ce.getSource() + ": " + ce.getReason(), inner);
            } else if (error != null) {
                // A null error logs nothing.
                Log.e(TAG, error.toString(), error);
            }
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }

    public static Context getApplicationContext()
    {
        // Each static getter yields null before start-up instead of throwing, so callers must
        // check for null.
        return sInstance == null ? null : sInstance.mApplicationContext;
    }

    public static IConfigManager getConfigManager()
    {
        return sInstance == null ? null : sInstance.mConfigManager;
    }

    public static IActionManager getActionManager()
    {
        return sInstance == null ? null : sInstance.mActionManager;
    }

    public static IParserManager getParserManager()
    {
        return sInstance == null ? null : sInstance.mParserManager;
    }

    public static IContentManager getContentManager()
    {
        return sInstance == null ? null : sInstance.mContentManager;
    }

    public static IDownloadsManager getDownloadsManager()
    {
        return sInstance == null ? null : sInstance.mDownloadsManager;
    }

    public static ICacheManager getCacheManager()
    {
        return sInstance == null ? null : sInstance.mCacheManager;
    }

    public static IEndpointManager getEndpointManager()
    {
        return sInstance == null ? null : sInstance.mEndpointManager;
    }

    public static IPathManager getPathManager()
    {
        return sInstance == null ? null : sInstance.mPathManager;
    }

    public static IEditionManager getEditionManager()
    {
        return sInstance == null ? null : sInstance.mEditionManager;
    }

    public static IImageManager getImageManager()
    {
        return sInstance == null ? null : sInstance.mImageManager;
    }

    public static IStylingManager getStylingManager()
    {
        return sInstance == null ? null : sInstance.mStylingManager;
    }

    /**
     * Opens an edition in the calling activity: see {@link #loadReader(Activity, String, ContentOptions, ReaderLoadListener)}.
     */
    public void loadReader(final Activity activity, final ReaderEdition edition, final ContentOptions options, final ReaderLoadListener listener)
    {
        // Only the edition's guid is passed on; the edition is fetched again through the content
        // manager.
        loadReader(activity, edition.getEditionGuid(), options, listener);
    }

    /**
     * Gets the edition with its pages and sections through the content manager and puts a
     * PSPageBrowserFragment showing them, from page options.pageNum, into the container
     * options.layoutId of the activity (its content when none is given). Then EDITION_LOADED is
     * notified and the listener and sReaderLoadListener hear loaded(), or failed() on error.
     */
    public void loadReader(final Activity activity, final String editionGuid, final ContentOptions options, final ReaderLoadListener listener)
    {
        try {
            // Goes through the static getter, which returns null once sInstance is cleared; the
            // resulting NullPointerException is caught below.
            getContentManager().getEdition(editionGuid, new IContentManager.IContentListener<PageCollection>() {
                @Override
                public void deliverContent(final PageCollection content)
                {
                    // Both outcomes are moved to the activity's UI thread, where the fragment
                    // transaction and the listener calls run.
                    activity.runOnUiThread(() -> showReader(activity, (ReaderEdition) content, options, listener));
                }

                @Override
                public void failed(final ContentException ce)
                {
                    activity.runOnUiThread(() -> readerFailed(ce, listener));
                }
            });
        } catch (Throwable e) {
            // Synchronous errors are reported on the caller's thread, unlike the callbacks above.
            readerFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e), listener);
        }
    }

    private void showReader(final Activity activity, final ReaderEdition edition, final ContentOptions options, final ReaderLoadListener listener)
    {
        try {
            final List<BaseReaderPage> pages = edition.getPages();
            // Page ids are kept in the edition's page order.
            final ArrayList<String> pageIds = new ArrayList<>();
            for (BaseReaderPage page : pages) {
                pageIds.add(page.getPageId());
            }
            final PageGroups groups = new PageGroups(pages);
            // getIndexForPnum's result is clamped to at least 0, so a negative index such as -1
            // opens the first group (index 0); with no groups the fragment gets null.
            final PageGroup startGroup = groups.isEmpty() ? null : groups.get(Math.max(groups.getIndexForPnum(options.pageNum), 0));
            final PSPageBrowserFragment<BaseReaderPage> fragment = new PSPageBrowserFragment<>();
            fragment.setReaderEdition(edition);
            fragment.setPageStrings(pageIds);
            // A fresh list is handed over, empty when the edition has no sections.
            fragment.setSections(edition.getSections() != null ? new ArrayList<>(edition.getSections()) : new ArrayList<>());
            fragment.setCurrentPageGroup(startGroup);
            // A layoutId of 0 means the whole activity content; commitNow attaches the fragment
            // synchronously, before EDITION_LOADED is sent and the listeners hear loaded().
            final int containerId = options.layoutId != 0 ? options.layoutId : android.R.id.content;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment).commitNow();

            // TAG is the action's source.
            final Action action = new Action(Action.ActionName.EDITION_LOADED, TAG);
            if (startGroup != null && startGroup.getPage() != null) {
                // The start page number is added only when there is a start group with a page.
                action.addParam(Action.ActionParam.PAGE_NUM_LABEL, Integer.toString(startGroup.getPage().getPageNum()));
            }
            getActionManager().notify(action);
            // The given listener hears first, then the global sReaderLoadListener; either may be
            // null.
            if (listener != null) {
                listener.loaded();
            }
            if (sReaderLoadListener != null) {
                sReaderLoadListener.loaded();
            }
        } catch (Throwable e) {
            // Any failure here, including an activity that is not a FragmentActivity, goes through
            // readerFailed instead of being thrown on the UI thread.
            readerFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e), listener);
        }
    }

    private void readerFailed(final ContentException ce, final ReaderLoadListener listener)
    {
        // The error is logged first, then both listeners hear failed() in the same order as
        // loaded().
        reportError(ce);
        if (listener != null) {
            listener.failed(ce);
        }
        if (sReaderLoadListener != null) {
            sReaderLoadListener.failed(ce);
        }
    }
}
