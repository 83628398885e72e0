/*
 * A RelativeLayout that inflates menu_layout into itself and acts as an IMenuContentView backed by
 * a PSMenuHelper. setup must run before the helper or config are used; it resets the loaded flag,
 * which becomes true only through setLoaded.
 */
package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.navigation.NavigationItem;

import java.util.List;

public class PSMenuView extends RelativeLayout implements IMenuContentView {

    private static final String TAG = "PS_" + PSMenuView.class.getSimpleName();

    private PSConfigMenu mConfig;
    private PSMenuHelper mMenuHelper;
    private LoadingCallback mLoadingCallback;

    /**
     * Cleared by each setup call; only setLoaded can set it true.
     */
    private boolean mLoaded = false;

    public PSMenuView(Context context) {
        super(context);
        init(context);
    }

    public PSMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PSMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setup(PSMenuHelper menuHelper, LoadingCallback callback) {
        mLoaded = false;
        mMenuHelper = menuHelper;
        // menuHelper must be non-null. The config is read once here, so a later updateConfig on
        // the helper does not change mConfig.
        mConfig = mMenuHelper.getConfig();
        mLoadingCallback = callback;
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    /**
     * This view keeps no navigation items: it always returns null, and setItemsList ignores its
     * argument.
     */
    @Override
    public List<NavigationItem> getItemsList() {
        return null;
    }

    @Override
    public void setItemsList(List<NavigationItem> list) {

    }

    @Override
    public PSMenuHelper getMenuHelper() {
        return mMenuHelper;
    }

    private void init(Context c) {
        try {
            // Skips inflation in the layout editor preview; otherwise each constructor attaches
            // menu_layout's children to this view.
            if (isInEditMode() == false) {
                inflate(c, R.layout.menu_layout, this);
            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }
}
