package com.sollario.reader_sdk.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Base for the reader's content fragments. onCreateView inflates getLayout() and then runs
 * setupArguments, setupViews and setupComponents in that order; onResume runs doOnPostResume.
 */
public abstract class BaseContentFragment extends Fragment {

    private static final String TAG = "PS_" + BaseContentFragment.class.getSimpleName();

    protected ReaderManager mReaderManager;
    protected Typeface mPrimaryFont, mSecondaryFont;
    /**
     * The inflated layout.
     */
    protected View mRootView;
    /**
     * The container the fragment was placed in.
     */
    protected ViewGroup mParentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mReaderManager = ReaderManager.getInstance();
            mPrimaryFont = mReaderManager.getStylingManager().getPrimaryFont();
            mSecondaryFont = mReaderManager.getStylingManager().getSecondaryFont();
            mParentContainer = container;
            mRootView = inflater.inflate(getLayout(), container, false);
            setupArguments(getArguments());
            setupViews(mRootView);
            setupComponents();
        } catch (Throwable e) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        doOnPostResume(false);
    }

    /**
     * @param objectIdChanged whether the fragment now shows another object than before
     */
    protected void doOnPostResume(boolean objectIdChanged) {
    }

    /**
     * Whether the fragment is attached to a live activity, so views and resources can be used.
     */
    protected boolean usable() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Passed to the hosting reader activity, which shows it in debug builds; reported otherwise.
     */
    public void onContentException(ContentException ce) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onContentException(ce);
        } else {
            ReaderManager.reportError(ce);
        }
    }

    public abstract int getLayout();

    public void setupArguments(Bundle arguments) {
    }

    public void setupViews(View rootView) {
    }

    public void setupComponents() {
    }

    public void loadContent() {
    }
}
