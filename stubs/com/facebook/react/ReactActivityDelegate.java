// Stand-in for React Native's ReactActivityDelegate: its onCreate shows the root view as the
// activity's content and hands it the launch options, as React Native hands them to the JavaScript
// app as its initial properties. No JavaScript runs here.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class ReactActivityDelegate {
    private final Activity mActivity;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        ReactRootView rootView = createRootView();
        rootView.setAppProperties(getLaunchOptions());
        mActivity.setContentView(rootView);
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
