package com.sollario.reader_sdk.activity;

import androidx.appcompat.widget.Toolbar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * A BaseActivity with a plain toolbar as its support action bar, home shown as up.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    private static final String TAG = "PS_" + BaseToolbarActivity.class.getSimpleName();

    /**
     * Found in setupViews even when configured bars take the toolbar's place, so it can anchor
     * dialogs.
     */
    protected Toolbar mToolbar;

    @Override
    public void setupViews() {
        super.setupViews();
        try {
            mToolbar = findViewById(R.id.toolbar);
            setupToolbar();
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    public void setupToolbar() {
        try {
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        } catch (Throwable ex) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }
}
