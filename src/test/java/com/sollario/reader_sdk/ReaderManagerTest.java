package com.sollario.reader_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sollario.contentserver.ContentServer;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The SDK starting through checkReaderManagerAlive against the content stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {
    private ContentServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        forgetSdk();
    }

    @Test
    public void startsWithTheServersConfigAndAnswersAtOnceWhenAlive() {
        assertTrue(startSdk());
        assertEquals("coastal-evening-gazette", ReaderManager.getConfigManager().getUniqueId());

        final AtomicReference<Boolean> again = new AtomicReference<>();
        ReaderManager.checkReaderManagerAlive(RuntimeEnvironment.getApplication(), again::set);
        assertEquals(Boolean.TRUE, again.get());
    }

    @Test
    public void saysFalseWhenTheServerIsDown() {
        mServer.stop();
        assertEquals(false, startSdk());
        assertNull(ReaderManager.getInstance());
    }

    // ---- shared with the content manager's tests ----

    public static ContentServer startServer() throws Exception {
        final ContentServer server = ContentServer.start(0);
        PSEndpointManager.setBaseUrl(server.getUrl());
        return server;
    }

    /** Starts the SDK and gives the callback's answer. */
    public static Boolean startSdk() {
        final AtomicReference<Boolean> alive = new AtomicReference<>();
        ReaderManager.checkReaderManagerAlive(RuntimeEnvironment.getApplication(), alive::set);
        waitFor(() -> alive.get() != null);
        return alive.get();
    }

    /** The SDK lives as long as the process; each test starts it for its own application. */
    public static void forgetSdk() throws Exception {
        final Field instance = ReaderManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
