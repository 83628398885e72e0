/*
 * Exercises the SDK's downloads manager through ReaderManager, with the SDK and its local server
 * started before each test and stopped after it. The download helper gives each request a
 * recording listener and blocks until one of its two callbacks has fired, so the assertions only
 * read that listener's fields. The tests cover a large download followed by a refresh once the
 * server is gone, a download with null options followed by a HEAD check over an emptied cache
 * file, and bursts of identical thumbnail requests through the content manager under two cache
 * strategies.
 */
package com.sollario.reader_sdk.component.downloads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** The downloads manager as the SDK joins it, against the content stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PSDownloadsManagerTest {
    /**
     * Fetched anew in each setUp, after startSdk, from the SDK that this test started.
     */
    private IDownloadsManager mDownloads;

    @Before
    public void setUp() throws Exception {
        UiTestSupport.startSdk();
        mDownloads = ReaderManager.getDownloadsManager();
    }

    @After
    public void tearDown() {
        UiTestSupport.stop();
    }

    /** A plain listener (no progress) that records what it heard. */
    private static class Heard implements IDownloadsManager.IDownloaderListener {
        /**
         * Volatile so that a value written by whichever thread runs a callback is seen by the test
         * thread polling in waitFor.
         */
        volatile CachedObject result;
        volatile ContentException error;
        /**
         * Each callback sets done last, after result or error, so once the poll sees done the
         * field written before it is visible too.
         */
        volatile boolean done;

        @Override
        public void downloadComplete(String requestUrl, CachedObject r, GenericRequest<?> request) {
            result = r;
            done = true;
        }

        @Override
        public void failed(String requestUrl, GenericRequest<?> request, ContentException reason) {
            error = reason;
            done = true;
        }
    }

    /**
     * Returns only once waitFor sees done, so either result or error has been set, depending on
     * which callback ran.
     */
    private Heard download(final String url, final ContentOptions options) {
        final Heard heard = new Heard();
        mDownloads.download(RuntimeEnvironment.getApplication(), url, options, heard);
        UiTestSupport.waitFor(() -> heard.done);
        return heard;
    }

    private static String editionUrl() {
        // Endpoint for one fixed edition id at index 0; its string form is the url passed to
        // download.
        return ReaderManager.getEndpointManager().getEditionEndpoint("ceg-20210305", 0).toString();
    }

    @Test
    public void bigDownloadReachesAPlainListenerAndAFailedRefreshFails() {
        final String zipUrl = UiTestSupport.baseUrl() + "/zip/ceg-20210226";
        final ContentOptions big = new ContentOptions();
        big.isGonnaBeBig = true;
        // The first request reaches the running server, so it must complete with no error.
        final Heard first = download(zipUrl, big);
        assertNull(first.error);
        // The cached object reports the exact url it was requested with.
        assertEquals(zipUrl, first.result.getUrl());

        // the cached zip has expired; its refresh cannot reach the server
        UiTestSupport.stop();
        final ContentOptions again = new ContentOptions();
        again.isGonnaBeBig = true;
        // Same url and flag as the first request; only the stopped server differs, and the request
        // must end in failed rather than completion.
        assertNotNull(download(zipUrl, again).error);
    }

    @Test
    public void downloadWithoutOptionsAndHeadOverAnEmptyCachedFileComplete() throws Exception {
        final Heard plain = download(editionUrl(), null);
        assertNull(plain.error);
        // Null options are accepted and still yield the data bytes.
        assertNotNull(plain.result.data);

        // the cached file is emptied; a HEAD check drops the entry and fetches it again
        new FileOutputStream(new File(plain.result.getDirPath(), plain.result.getFilename())).close();
        final ContentOptions head = new ContentOptions();
        head.httpRequestMethod = Request.Method.HEAD;
        // This request runs over the entry whose file was emptied just above.
        final Heard checked = download(editionUrl(), head);
        assertNull(checked.error);
        // plain.result.data still holds the first download's bytes in memory, so matching lengths
        // show the refetch brought back the full content rather than the empty file.
        assertEquals(plain.result.data.length, checked.result.data.length);
    }

    @Test
    public void sameUncachedAddressAskedAtOnceAnswersEveryCaller() {
        final AtomicInteger answered = new AtomicInteger();
        // Running total of requests sent; it grows by 3 for each height.
        int asked = 0;
        for (String strategy : new String[]{"prefer_cache", "prefer_network"}) {
            // Heights 100 to 114 give 15 distinct urls per strategy, so 2 × 15 × 3 = 90 requests
            // in all.
            for (int height = 100; height < 115; height++) {
                final ContentOptions options = new ContentOptions();
                options.cacheStrategy = strategy;
                for (int caller = 0; caller < 3; caller++) {
                    ReaderManager.getContentManager().getBytesFromUrl(UiTestSupport.baseUrl() + "/thumb/ceg-20210305/1?h=" + height, options, new IContentManager.IContentListener<ByteContent>() {
                        @Override
                        public void deliverContent(ByteContent content) {
                            // Only non-empty content counts as an answer; a failure or an empty
                            // delivery leaves the counter unchanged.
                            if (content.getContent().length > 0) {
                                answered.incrementAndGet();
                            }
                        }

                        @Override
                        public void failed(ContentException ex) {
                        }
                    });
                }
                // Copied into a final local for the lambda; it is 3 after the first height, 45
                // after the last height of the first strategy, and 90 at the end.
                final int expected = asked += 3;
                // Waits until all three callers of this url have answered before the next url is
                // asked, so rounds never overlap.
                UiTestSupport.waitFor(() -> answered.get() == expected);
            }
        }
    }
}
