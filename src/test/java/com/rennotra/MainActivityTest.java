/*
 * Robolectric tests of the launch activity, checking how the launch intent becomes the React root
 * view's initial properties and which events become broadcasts. Each test builds a fresh activity,
 * through start or an ActivityController. It then reads either the root view's app properties or
 * the broadcasts recorded by the shadow application.
 */
package com.rennotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through creation until it is resumed, so its root view exists.
     */
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Bundle launchOptions(MainActivity activity) {
        // Assumes the React root view is the first child of the content view.
        ReactRootView root = (ReactRootView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.getAppProperties();
    }

    @Test
    public void deepLinkBecomesUrlBesideTheDefaults() {
        String link = "https://coastaleveninggazette-ca.example/edition?id=7";
        Bundle props = launchOptions(start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        // A deep link is passed through unchanged, and the default pSetup and language values are
        // still present beside it.
        assertEquals(link, props.getString("url"));
        assertEquals("coastaleveninggazette_rn_3508", props.getString("pSetup"));
        assertEquals("en", props.getString("language"));
    }

    @Test
    public void extrasBecomeANewsmemoryLink() {
        Intent intent = new Intent().putExtra("path", "open").putExtra("issue", "42");
        String url = launchOptions(start(intent)).getString("url");
        // The path extra becomes the host of the custom-scheme link, and each extra becomes a
        // "key=value&" query pair. Only the presence of each pair is checked, not their order.
        assertTrue(url, url.startsWith("com.newsmemory://open/?"));
        assertTrue(url, url.contains("issue=42&") && url.contains("path=open&"));

        Intent machine = new Intent().putExtra("machine", "m1").putExtra("pSetup", "s1");
        // With no path but with both machine and pSetup, the host is "load".
        assertTrue(launchOptions(start(machine)).getString("url").startsWith("com.newsmemory://load/?"));
    }

    @Test
    public void noDataOrEmptyPathGivesNoUrl() {
        // No url key is written for any of these: no data, an empty path, machine without pSetup,
        // or a path that is not a string.
        assertFalse(launchOptions(start(new Intent())).containsKey("url"));
        assertFalse(launchOptions(start(new Intent().putExtra("path", ""))).containsKey("url"));
        assertFalse(launchOptions(start(new Intent().putExtra("machine", "m1"))).containsKey("url"));
        assertFalse(launchOptions(start(new Intent().putExtra("path", 3))).containsKey("url"));
    }

    @Test
    public void newIntentBroadcastsItsPropsOnlyWhenNotEmpty() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        controller.newIntent(new Intent());
        // The recorded broadcasts build up, so this empty list also shows that setup sent none.
        assertTrue(broadcasts(controller.get()).isEmpty());

        controller.newIntent(new Intent().putExtra("path", "article"));
        List<Intent> sent = broadcasts(controller.get());
        assertEquals(1, sent.size());
        // Exactly one broadcast, whose data bundle carries a url whose host follows the new path
        // extra.
        assertEquals("com.rennotra.newsmemory.onnewintent", sent.get(0).getAction());
        assertTrue(sent.get(0).getBundleExtra("data").getString("url").startsWith("com.newsmemory://article/?"));
    }

    @Test
    public void keysBroadcastDownAndUp() {
        MainActivity activity = start(new Intent());
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        List<Intent> sent = broadcasts(activity);
        // One broadcast for each key event, in order: down, then up.
        assertEquals("com.rennotra.onkeyboardpress.down", sent.get(0).getAction());
        assertEquals("com.rennotra.onkeyboardpress.up", sent.get(1).getAction());
        Bundle data = sent.get(0).getBundleExtra("data");
        assertEquals(KeyEvent.KEYCODE_A, data.getInt("keyCode"));
        // The char 'a' is compared as the int 97.
        assertEquals('a', data.getInt("unicodeChar"));
        assertEquals(0, data.getInt("repeatCount"));
    }

    private List<Intent> broadcasts(MainActivity activity) {
        // Lists every broadcast the application sent since this test's activity was built.
        return shadowOf(activity.getApplication()).getBroadcastIntents();
    }
}
