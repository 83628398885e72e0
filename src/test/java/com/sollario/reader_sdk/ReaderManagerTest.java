/*
 * Tests ReaderManager.checkReaderManagerAlive in two states. After UiTestSupport.startSdk has
 * started the SDK with the server's config, the callback is expected to answer true during the
 * call itself, with no looper idling. With the instance cleared and the base URL pointing at a
 * server that has already stopped, the callback answers false later and no instance is left
 * behind.
 */
package com.sollario.reader_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollario.contentserver.ContentServer;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK starting through checkReaderManagerAlive against the content stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {

    @Test
    public void startsWithTheServersConfigAndAnswersAtOnceWhenAlive() throws Exception {
        UiTestSupport.startSdk();
        try {
            assertEquals("coastal-evening-gazette", ReaderManager.getConfigManager().getUniqueId());
            final AtomicReference<Boolean> again = new AtomicReference<>();
            // No waitFor here: the next assertion holds only if the callback runs inside this
            // call.
            ReaderManager.checkReaderManagerAlive(RuntimeEnvironment.getApplication(), again::set);
            assertEquals(Boolean.TRUE, again.get());
        } finally {
            UiTestSupport.stop();
        }
    }

    @Test
    public void saysFalseWhenTheServerIsDown() throws Exception {
        final ContentServer server = ContentServer.start(0);
        PSEndpointManager.setBaseUrl(server.getUrl());
        server.stop();
        // Cleared by reflection so that the check cannot answer from an instance left by an
        // earlier test.
        final Field instance = ReaderManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        final AtomicReference<Boolean> alive = new AtomicReference<>();
        ReaderManager.checkReaderManagerAlive(RuntimeEnvironment.getApplication(), alive::set);
        UiTestSupport.waitFor(() -> alive.get() != null);
        assertEquals(false, alive.get());
        assertNull(ReaderManager.getInstance());
        // Cleared here because this class has no tearDown that calls UiTestSupport.stop.
        PSEndpointManager.setBaseUrl(null);
    }
}
