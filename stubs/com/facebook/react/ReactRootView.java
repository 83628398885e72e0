// Stand-in for React Native's ReactRootView: a FrameLayout that keeps the launch options (the
// JavaScript app's initial properties) it was given.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void setAppProperties(Bundle appProperties) {
        mAppProperties = appProperties;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
