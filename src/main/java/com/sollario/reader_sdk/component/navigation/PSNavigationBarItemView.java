package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * One item of a navigation bar: a frame around its content view (image, text or search field).
 * It keeps the item's action, its click listener and the image URL it shows.
 */
public class PSNavigationBarItemView extends FrameLayout {

    private static final String TAG = "PS_" + PSNavigationBarItemView.class.getSimpleName();

    protected View mContentView;
    private String mUrl;
    private Action mAction;
    private View.OnClickListener mOnClickListener;
    private ViewGroup mParentView;

    public PSNavigationBarItemView(Context context) {
        super(context);
    }

    /**
     * Puts the content view in the frame, centred.
     */
    protected void setContentView(View contentView) {
        mContentView = contentView;
        addView(contentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    public View getContentView() {
        return mContentView;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Action getAction() {
        return mAction;
    }

    /**
     * The item fires the action its config names; none when the config has no action.
     */
    public void setAction(PSConfigAction configAction) {
        mAction = (configAction != null) ? new Action(configAction) : null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        super.setOnClickListener(listener);
        if (listener == null) {
            setClickable(false);
        }
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setParentView(ViewGroup parentView) {
        mParentView = parentView;
    }

    /**
     * Lays the view out right-to-left when the config says so.
     */
    public void updateLayoutDirection(View view) {
        try {
            boolean rightToLeft = ReaderManager.getInstance().getConfigManager().isRightToLeft();
            view.setLayoutDirection(rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }
}
