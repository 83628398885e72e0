package com.sollario.reader_sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.contentserver.ContentServer;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the UI component tests: starts the SDK against the content stand-in server, idles the main
 * looper and records the actions the SDK fires. A test class that extends it gets the SDK's
 * config, the recorded actions and an activity before each test.
 */
public abstract class UiTestSupport {
    private static ContentServer sServer;

    protected PSConfig mConfig;
    protected List<Action> mFired;
    protected AppCompatActivity mActivity;

    @Before
    public void startUi() throws Exception {
        mConfig = startSdk();
        mFired = recordActions();
        mActivity = activity();
    }

    @After
    public void stopUi() {
        stop();
    }

    /** Starts the SDK as the screens do, against a fresh stand-in server; returns its config. */
    public static PSConfig startSdk() throws Exception {
        sServer = ContentServer.start(0);
        PSEndpointManager.setBaseUrl(sServer.getUrl());
        Field instance = ReaderManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Boolean[] alive = {null};
        ReaderManager.checkReaderManagerAlive(RuntimeEnvironment.getApplication(), result -> alive[0] = result);
        waitFor(() -> alive[0] != null);
        assertTrue(alive[0]);
        return ReaderManager.getConfigManager().getConfig();
    }

    public static void stop() {
        sServer.stop();
        PSEndpointManager.setBaseUrl(null);
    }

    public static String baseUrl() {
        return sServer.getUrl();
    }

    public static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** Fetches the edition through the content manager, which stores it and its pages. */
    public static ReaderEdition fetchEdition(String guid) {
        ReaderEdition[] edition = {null};
        ReaderManager.getContentManager().getEdition(guid, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                edition[0] = (ReaderEdition) content;
            }

            @Override
            public void failed(ContentException ce) {
            }
        });
        waitFor(() -> edition[0] != null);
        return edition[0];
    }

    /** The list the actions fired from now on are added to. */
    public static List<Action> recordActions() {
        List<Action> fired = new ArrayList<>();
        ReaderManager.getActionManager().addObserver(action -> fired.add(action));
        return fired;
    }

    public static void notify(Action action) {
        ReaderManager.getActionManager().notify(action);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (the network answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idleFor(20);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A loading callback that runs the given code when loaded, and fails the test on failure. */
    public static class Loaded implements LoadingCallback {
        private final Runnable mOnLoaded;

        public Loaded(Runnable onLoaded) {
            mOnLoaded = onLoaded;
        }

        @Override
        public void loaded(boolean updated) {
            mOnLoaded.run();
        }

        @Override
        public void failed(ContentException ce) {
            fail("load failed: " + ce);
        }
    }
}
