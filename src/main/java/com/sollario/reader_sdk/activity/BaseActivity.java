/*
 * Base for the SDK's activities. onCreate asks ReaderManager.checkReaderManagerAlive, and its
 * callback stores the manager, optionally registers a local kill-broadcast receiver, reads the
 * fonts, and then runs doPostOnCreate. doPostOnCreate sets the layout and calls setupComponents,
 * setupArguments and setupViews, then loadContent unless the intent asked for a manual load.
 * onResume repeats the aliveness check and hands off to doPostOnResume. Errors are routed to
 * onContentException, which logs, reports and toasts them only in debug builds. Subclasses supply
 * getLayout and override the empty hooks.
 */
package com.sollario.reader_sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "PS_" + BaseActivity.class.getSimpleName();

    protected ReaderManager mReaderManager;
    protected boolean mWasLoadedFromReader;
    /**
     * Cleared by the loading callback after onFirstLoad has run once.
     */
    protected boolean mFirstLoad = true;
    protected Typeface mPrimaryFont, mSecondaryFont;
    protected boolean mIsStarted, mIsResumed;

    protected boolean mWasKilled;

    protected View mContentView;
    protected Handler mUiHandler;
    protected LoadingCallback mContentLoadCallback;
    protected BroadcastReceiver mBroadcastReceiver;

    private View mProgressBarContainer;
    private ProgressBar mProgressBar;
    private boolean mManualLoad;

    private static final String ARG_LOADED_FROM_READER = "arg_loadedFromReader";
    private static final String ARG_MANUAL_LOAD = "arg_manual_load";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Created in onCreate, so it posts to the looper of the thread that created the
            // activity.
            mUiHandler = new Handler();

            // Delegates to onBroadcastMessageReceived so that subclasses can change what a
            // broadcast does.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastMessageReceived(context, intent);
                }
            };

            ReaderManager.checkReaderManagerAlive(getApplication(), (isAlive) -> {
                try {
                    if (isAlive) {
                        mReaderManager = ReaderManager.getInstance();

                        // canBroadcastKillActivity returns false by default, so only a subclass
                        // that overrides it registers the receiver.
                        if (canBroadcastKillActivity()) {
                            //Register our broadcast
                            setupBroadcastActivityKillReceiver();
                        }

                        //Setup Fonts
                        mPrimaryFont = mReaderManager.getStylingManager().getPrimaryFont();
                        mSecondaryFont = mReaderManager.getStylingManager().getSecondaryFont();
                    }
                    // Runs whether or not the manager is alive. When it is not alive,
                    // mReaderManager and both fonts stay unset, and later calls that use the
                    // manager throw into their own catch blocks.
                    doPostOnCreate(isAlive);
                } catch (Throwable ex) {
                    // Failures inside the callback are only printed and do not reach
                    // onContentException.
                    ex.printStackTrace();
                }
            });
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    protected void doPostOnCreate(boolean isAlive) {
        try {
            // The content view must be set before setupViews so that findViewById can find the
            // views. setupArguments must run before the check below because it sets mManualLoad.
            setContentView(getLayout());
            setupComponents();
            setupArguments();
            setupViews();

            if (!mManualLoad) {
                loadContent();
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    @Override
    protected void onResume() {
        // The check is started before super.onResume and before mIsResumed is set, so if the
        // callback fires straight away, doPostOnResume sees mIsResumed still false.
        ReaderManager.checkReaderManagerAlive(getApplication(), (isAlive) -> {
            try {
                if (isAlive) {
                    mReaderManager = ReaderManager.getInstance();
                }

                doPostOnResume(isAlive);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        });
        super.onResume();
        mIsResumed = true;
    }

    protected void doPostOnResume(boolean isAlive){
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStarted = true;
    }

    @Override
    protected void onStop() {
        mIsStarted = false;
        super.onStop();
    }

    protected boolean canBroadcastKillActivity() {
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // This runs even when the receiver was never registered. Any exception is caught so
            // that super.onDestroy still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
        super.onDestroy();
    }


    protected void setupBroadcastActivityKillReceiver() {
        try {
            //Register our broadcast
            IntentFilter intentFilter = new IntentFilter();
            // Needs mReaderManager, which onCreate sets before calling this method. If it is null,
            // the exception is routed to onContentException and no receiver is registered.
            intentFilter.addAction(mReaderManager.getBroadcastKillActivityAction());
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    public abstract int getLayout();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling, so the activity ends even when that
        // handling only popped a fragment.
        finish();
    }

    public void onContentException(Throwable th) {
        // Wraps any throwable as an EXCEPTION reason, with this class's tag as the source.
        onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, th));
    }

    public void onContentException(ContentException ce) {
        Throwable internalEx = ce.getInternalException();
        try {
            // Outside debug builds nothing is logged, reported or shown.
            if (PSUtils.isDebug()) {
                String displayMsg = "";
                ContentException.Reason reason = ce.getReason();

                // For the EXCEPTION reason the inner exception's message wins, then the
                // exception's own message, then the reason's name. Other reasons skip the inner
                // message. For example, an inner IOException with the message "timeout" from
                // source S gives "Source: S", a line break, and then "timeout".
                if (reason == ContentException.Reason.EXCEPTION) {
                    if (internalEx != null) {
                        //Show Message
                        displayMsg = internalEx.getMessage();
                    } else if (ce.getMessage() != null) {
                        displayMsg = ce.getMessage();
                    } else {
                        displayMsg = reason.name();
                    }
                } else if (ce.getMessage() != null) {
                    displayMsg = ce.getMessage();
                } else {
                    displayMsg = reason.name();
                }
                displayMsg = "Source: " + ce.getSource() + System.lineSeparator() + displayMsg;

                Log.w(TAG, displayMsg);

                // Only an inner exception is reported, rewrapped in a new ContentException with
                // this class's tag.
                if (internalEx != null) {
                    //Report
                    ContentException ce2 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    ce2.setInternalException(internalEx);
                    ReaderManager.reportError(ce2);
                }

                PSUtils.displayToast(this, displayMsg);
            }
        } catch (Throwable ex) {
            // A failure while handling the error is reported directly, and no toast is shown.
            ContentException ce2 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce2.setInternalException(ex);
            ReaderManager.reportError(ce2);
        }
    }

    public void setupArguments() {
        try {
            Intent mIntent = getIntent();
            // With no intent, no extras or a missing key, both flags stay false, so content loads
            // automatically.
            if (mIntent != null) {
                Bundle args = mIntent.getExtras();
                if (args != null) {
                    mWasLoadedFromReader = args.getBoolean(ARG_LOADED_FROM_READER, false);
                    mManualLoad = args.getBoolean(ARG_MANUAL_LOAD, false);
                }
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    public void setupComponents() {
        try {
            // An existing callback is kept, so a subclass can install its own before this runs.
            if (mContentLoadCallback == null) {
                mContentLoadCallback = new LoadingCallback() {
                    @Override
                    public void failed(ContentException ce) {
                        onContentException(ce);
                    }

                    @Override
                    public void loaded(boolean canBackPress) {
                        // onContentLoaded runs on every load, onContentUpdated only when
                        // canBackPress is true, and onFirstLoad only on the first load, because
                        // the flag is cleared right after it.
                        onContentLoaded();
                        if (canBackPress) {
                            onContentUpdated();
                        }

                        if (mFirstLoad) {
                            onFirstLoad();
                            mFirstLoad = false;
                        }
                    }
                };
            }
        } catch (Throwable ex) {
            onContentException(ex);
        }
    }

    public void setupViews() {
        try {
            mContentView = findViewById(R.id.contentView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            mProgressBarContainer = findViewById(R.id.progressBarContainer);
            if (mProgressBarContainer != null) {
                // The container consumes every touch, so views beneath it cannot be tapped while
                // it is visible.
                mProgressBarContainer.setOnTouchListener((v, event) -> true);
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    public void loadContent() {

    }

    public void onFirstLoad() {

    }

    public void onContentUpdated() {
    }

    public void onContentLoaded() {

    }

    public void hideProgressBar() {
        try {
            if (mProgressBarContainer != null) {
                // Posting to the view means the visibility change runs on the view's UI thread
                // whichever thread calls this. It does nothing when the layout has no
                // progressBarContainer.
                mProgressBarContainer.post(() -> mProgressBarContainer.setVisibility(View.GONE));
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    protected void showProgressBar() {
        try {
            if (mProgressBarContainer != null) {
                // Posted in the same way as hideProgressBar, so calls made one after the other
                // apply in the order they were made.
                mProgressBarContainer.post(() -> mProgressBarContainer.setVisibility(View.VISIBLE));
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The action bar's home button takes the same path as the back key.
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onBroadcastMessageReceived(Context context, Intent intent) {
        try {
            //Check to see if we want to kill our activity
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(mReaderManager.getBroadcastKillActivityAction())) {
                finish();
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }
}
