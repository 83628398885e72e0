/*
 * Customizes how the React Native activity starts and passes data to the JavaScript side through
 * broadcasts. On create it merges the default props from AppUtils with data from the launching
 * intent and hands them over as launch options. Later intents become the same kind of props but
 * are broadcast instead. Key presses are also broadcast as down and up actions with their details,
 * and normal handling then continues.
 */
package com.rennotra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.library.utilities.AppUtils;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivityDelegate extends ReactActivityDelegate {
    private static final String TAG = "MAIN_ACTIVITY";
    /**
     * Kept for createRootView and the broadcasts, which need the Activity; it is set once in the
     * constructor.
     */
    private Activity mActivity = null;
    /**
     * Filled in onCreate and returned unchanged by getLaunchOptions, so it stays null until
     * onCreate runs.
     */
    private Bundle mInitialProps = null;

    public MainActivityDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
        this.mActivity = activity;
    }

    @Override
    protected ReactRootView createRootView() {
        // Wraps the app in the gesture handler's root view in place of the plain ReactRootView.
        return new RNGestureHandlerEnabledRootView(mActivity);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        Log.d(TAG, "new intent received");
        // Intents that fail the intentIsEmpty check send no broadcast, but they are still passed
        // to the base delegate below.
        if (!this.intentIsEmpty(intent)) {
            Bundle bundle = getPropsFromIntent(intent);
            Log.d(TAG, "new intent received props: "+bundle.toString());

            // Broadcast the new props with the "onnewintent" action
            Intent analyticsIntent = new Intent();
            analyticsIntent.setAction("com.rennotra.newsmemory.onnewintent");
            analyticsIntent.putExtra("data", bundle);
            this.mActivity.sendBroadcast(analyticsIntent);
        }
        return super.onNewIntent(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get props from intent and pass them to React Native as launch options
        this.mInitialProps = getPropsFromIntent(this.mActivity.getIntent());
        Log.d(TAG, "on create props: "+this.mInitialProps.toString());
        // The props are set before this call because the base onCreate starts the app and reads
        // getLaunchOptions.
        super.onCreate(null);
    }

    private boolean intentIsEmpty(Intent intent){
        boolean empty = true;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && "coastaleveninggazette-ca.example".equals(uri.getHost())) {
                empty = false;
            } else if (intent.getExtras() != null) {
                Bundle extra = intent.getExtras();
                // && binds tighter than ||, so the test is a non-empty path, or else non-empty
                // machine and pSetup together. Extras with only machine=x stay empty, while
                // machine=x plus pSetup=y do not.
                if (extra.containsKey("path") && !extra.getString("path", "").isEmpty() ||
                        extra.containsKey("machine") && !extra.getString("machine","").isEmpty() && extra.containsKey("pSetup") && !extra.getString("pSetup", "").isEmpty()) {
                    empty = false;
                }
            }
        }
        Log.d(TAG, "intent is empty: "+empty);
        return empty;
    }
    private Bundle getPropsFromIntent(Intent intent) {
        // Start from the default props and add those carried by the intent
        Bundle bundle = AppUtils.initBaseAppProps(this.mActivity);

        if (!this.intentIsEmpty(intent)) {
            // The intent bundle holds only a url key, which the base props never set, so this adds
            // a key rather than replacing one.
            bundle.putAll(geBundleFromIntent(intent));
        }
        return bundle;
    }

    /**
     * Extract data from Intent extras to Bundle
     * @param intent Intent
     * @return Bundle with props passed from another application.
     */
    private Bundle geBundleFromIntent(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null) {
            Uri uri = intent.getData();
            // A link to the app's own host is passed through unchanged; this is the same host test
            // that intentIsEmpty uses.
            if (uri != null && "coastaleveninggazette-ca.example".equals(uri.getHost())) {
                bundle.putString("url", uri.toString());
            } else if (intent.getExtras() != null && intent.getExtras().size() > 0) {
                Bundle extra = intent.getExtras();
                String path = extra.getString("path", "load");
                StringBuilder linkStr = new StringBuilder("com.newsmemory://" + path + "/?");
                for (String k : extra.keySet()) {
                    linkStr.append(Uri.encode(k)).append("=").append(Uri.encode(String.valueOf(extra.get(k)))).append("&");
                }
                bundle.putString("url", linkStr.toString());
                boolean isStartedFromAnotherApp = "1".equals(extra.getString("isStartedFromAnotherApp", "0"));
            }
        }
        return bundle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.sendKeysEvent("com.rennotra.onkeyboardpress.down", event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.sendKeysEvent("com.rennotra.onkeyboardpress.up", event);
        return super.onKeyUp(keyCode, event);
    }
    private void sendKeysEvent(String eventName, KeyEvent event){
        Intent analyticsIntent = new Intent();
        analyticsIntent.setAction(eventName);
        analyticsIntent.putExtra("data", this.getKeysBundle(event));
        this.mActivity.sendBroadcast(analyticsIntent);
    }
    private Bundle getKeysBundle(KeyEvent event){
        Bundle bundle = new Bundle();
        try {
            bundle.putString("label", String.valueOf(event.getDisplayLabel()));
            // the label is optional, so a failure here is ignored
        } catch (Exception ex) {}
        bundle.putString("number", String.valueOf(event.getNumber()));
        bundle.putString("characters", event.getCharacters());
        // The long timestamps are widened to double, which stays exact while values are below 2^53
        // milliseconds.
        bundle.putDouble("downTime", event.getDownTime());
        bundle.putDouble("eventTime", event.getEventTime());
        bundle.putInt("keyCode", event.getKeyCode());
        bundle.putInt("unicodeChar", event.getUnicodeChar());
        bundle.putInt("repeatCount", event.getRepeatCount());

        return bundle;
    }
    @Override
    protected Bundle getLaunchOptions() {
        return this.mInitialProps;
    }
}
