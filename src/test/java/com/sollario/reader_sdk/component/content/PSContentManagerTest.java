/*
 * Tests IContentManager, the edition manager and the endpoint manager together against the server
 * started in setUp. The tests cover monthly publication listings, edition fetch and page storage,
 * search, edition download and delete, the offline fallback for page-list feeds, and error
 * delivery. Every asynchronous call goes through the single or list helper, which hands a fresh
 * Heard listener to the call and idles the main looper until it hears content or an error. Each
 * test body therefore reads as sequential code. Content is cast unchecked to the type the caller
 * names, so a wrong type argument shows up only as a ClassCastException where the content is used.
 */
package com.sollario.reader_sdk.component.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The content manager as the SDK joins it (ReaderManager, downloads, cache, database, parsers),
 * against the content stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PSContentManagerTest {
    /**
     * The publication's unique id, which ReaderManagerTest expects the config manager to report.
     */
    private static final String PUB = "coastal-evening-gazette";
    private IContentManager mContent;

    @Before
    public void setUp() throws Exception {
        UiTestSupport.startSdk();
        mContent = ReaderManager.getContentManager();
    }

    @After
    public void tearDown() {
        UiTestSupport.stop();
    }

    /** What a listener heard. */
    private static class Heard<T> {
        /**
         * Volatile so that a value written by a callback on another thread is seen by the polling
         * test thread.
         */
        volatile T content;
        volatile ContentException error;
        /**
         * Each callback sets done last, after content or error, so await returns with the value
         * already visible.
         */
        volatile boolean done;

        /**
         * The raw listener type lets one Heard serve any content type; deliverContent casts to T
         * unchecked.
         */
        IContentManager.IContentListener single() {
            return new IContentManager.IContentListener<IContent>() {
                @Override
                public void deliverContent(IContent c) {
                    content = (T) c;
                    done = true;
                }

                @Override
                public void failed(ContentException ex) {
                    error = ex;
                    done = true;
                }
            };
        }

        IContentManager.IContentListListener list() {
            return new IContentManager.IContentListListener<T>() {
                @Override
                public void deliverContent(T c) {
                    content = c;
                    done = true;
                }

                @Override
                public void failed(ContentException ex) {
                    error = ex;
                    done = true;
                }
            };
        }

        /**
         * Fails the test at waitFor's ten-second limit if neither callback ever runs.
         */
        Heard<T> await() {
            UiTestSupport.waitFor(() -> done);
            return this;
        }
    }

    /**
     * Callers choose T with an explicit type witness, as in this.<ReaderPublication>single(...).
     */
    private static <T> Heard<T> single(final Consumer<IContentManager.IContentListener> call) {
        final Heard<T> heard = new Heard<>();
        call.accept(heard.single());
        return heard.await();
    }

    private static <T> Heard<T> list(final Consumer<IContentManager.IContentListListener> call) {
        final Heard<T> heard = new Heard<>();
        call.accept(heard.list());
        return heard.await();
    }

    private List<String> downloadedEditions() {
        final List<String> guids = new ArrayList<>();
        // With true, the list includes ceg-20210226 after its download and omits it after remove,
        // which is how the download test checks whether the edition is held locally.
        for (PageCollection edition : this.<List<PageCollection>>list(l -> mContent.getEditionListFromDb(true, l)).content) {
            guids.add(edition.getEditionGuid());
        }
        return guids;
    }

    @Test
    public void publicationListsTheEditionsOfTheMonthNewestFirst() {
        final ContentOptions march = new ContentOptions();
        march.uniqueId = PUB;
        // 05/03/21 and 05/06/21 pick March and June 2021. March holds the editions of the 5th and
        // 12th, newest first.
        march.date = "05/03/21";
        final ReaderPublication publication = this.<ReaderPublication>single(l -> mContent.getPublication(march, l)).content;
        final List<ReaderEdition> editions = publication.getEditions();
        assertEquals("ceg-20210312", editions.get(0).getEditionGuid());
        assertEquals("ceg-20210305", editions.get(1).getEditionGuid());
        assertEquals(2, editions.size());

        final ContentOptions june = new ContentOptions();
        june.uniqueId = PUB;
        june.date = "05/06/21";
        final ReaderPublication empty = this.<ReaderPublication>single(l -> mContent.getPublication(june, l)).content;
        // A month without editions may give either a null or an empty list; both are accepted.
        assertTrue(empty.getEditions() == null || empty.getEditions().isEmpty());
    }

    @Test
    public void editionIsStoredWithItsPages() {
        final PageCollection edition = this.<PageCollection>single(l -> mContent.getEdition("ceg-20210305", l)).content;
        assertEquals(4, edition.getPages().size());
        final List<String> pageIds = new ArrayList<>();
        for (BaseReaderPage page : edition.getPages()) {
            pageIds.add(page.getPageId());
        }
        final List<BaseReaderPage> stored = new ArrayList<>();
        // Pages reach the database some time after the edition is delivered, so the query repeats
        // until all four are stored.
        UiTestSupport.waitFor(() -> {
            // Cleared on each poll so that an earlier partial answer is not counted twice.
            stored.clear();
            stored.addAll(this.<List<BaseReaderPage>>list(l -> mContent.getPageListFromDb(pageIds, new ContentOptions(), l)).content);
            return stored.size() == 4;
        });
        for (int i = 0; i < 4; i++) {
            assertEquals(pageIds.get(i), stored.get(i).getPageId());
            // Stored pages come back in the order of the requested ids, numbered from 1.
            assertEquals(i + 1, stored.get(i).getPageNum());
        }
    }

    @Test
    public void searchFindsAWordInOneEditionAndAcrossThePublication() {
        // An edition guid with true searches that one edition. The publication id with false
        // searches every edition. "Harbour" and "harbour" both find the 05/03 edition's page 2.
        final List<SearchResult> inEdition = this.<List<SearchResult>>list(l -> mContent.getSearchResults("Harbour", "ceg-20210305", true, l)).content;
        assertEquals(1, inEdition.size());
        assertEquals("ceg-20210305", inEdition.get(0).getId());
        assertEquals(2, inEdition.get(0).getPageNum());

        final List<SearchResult> everywhere = this.<List<SearchResult>>list(l -> mContent.getSearchResults("harbour", PUB, false, l)).content;
        // Across the publication, results come newest edition first: the 12th's page 1 before the
        // 5th's page 2.
        assertEquals(Arrays.asList("ceg-20210312", "ceg-20210305"), Arrays.asList(everywhere.get(0).getId(), everywhere.get(1).getId()));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(everywhere.get(0).getPageNum(), everywhere.get(1).getPageNum()));
    }

    @Test
    public void editionDownloadsWithProgressAndIsDeletedAgain() {
        // The edition is fetched first because the edition manager downloads from that object.
        final PageCollection edition = this.<PageCollection>single(l -> mContent.getEdition("ceg-20210226", l)).content;
        final List<Integer> progress = new ArrayList<>();
        final Heard<PageCollection> heard = new Heard<>();
        final IContentManager.IContentListener done = heard.single();
        // The progress listener passes the final result on to the Heard listener, so heard.await()
        // ends only when the download finishes or fails. Progress values are recorded only in the
        // DOWNLOADING state.
        ReaderManager.getEditionManager().get(edition, new IContentManager.IContentProgressListener() {
            @Override
            public void progressUpdate(String url, int value, PSEditionManager.PSDownloadState state) {
                if (state == PSEditionManager.PSDownloadState.DOWNLOADING) {
                    progress.add(value);
                }
            }

            @Override
            public void deliverContent(IContent content) {
                done.deliverContent(content);
            }

            @Override
            public void failed(ContentException ex) {
                done.failed(ex);
            }
        });
        final PageCollection downloaded = heard.await().content;
        assertNotNull(downloaded);
        // A complete download reports 100 at least once while still DOWNLOADING.
        assertTrue(progress.contains(100));
        assertTrue(downloaded.isDownloaded());
        assertTrue(new File(downloaded.getContentDir(), "edition.json").isFile());
        assertTrue(downloadedEditions().contains("ceg-20210226"));
        // fetched again, the edition keeps the download and its folder
        final PageCollection fetched = this.<PageCollection>single(l -> mContent.getEdition("ceg-20210226", l)).content;
        assertTrue(fetched.isDownloaded());
        assertEquals(downloaded.getContentDir(), fetched.getContentDir());
        assertTrue(downloadedEditions().contains("ceg-20210226"));
        // Taken before remove so the folder's absence can be checked afterwards.
        final File folder = new File(downloaded.getContentDir());

        // remove answers through the same listener shape with a non-null collection.
        assertNotNull(this.<PageCollection>single(l -> ReaderManager.getEditionManager().remove(downloaded, l)).content);
        assertFalse(downloadedEditions().contains("ceg-20210226"));
        assertFalse(folder.exists());
    }

    @Test
    public void offlineFeedWithLastModifiedIsRetriedFromTheCopyCachedWithoutIt() {
        final ContentOptions online = new ContentOptions();
        online.uniqueId = PUB;
        online.additionalUrl = ReaderManager.getEndpointManager().getEditionEndpoint("ceg-20210305", 0).toString();
        final Feed cached = this.<Feed>single(l -> mContent.getPageListFeed("ceg-20210305", online, l)).content;

        // Clearing the active network puts the second request in the offline case.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ContentOptions offline = new ContentOptions();
        offline.uniqueId = PUB;
        // A last-modified time makes the endpoint add an lm= query, so the offline URL differs
        // from the one cached above.
        offline.lastModified = 1614927600000L;
        offline.additionalUrl = ReaderManager.getEndpointManager().getEditionEndpoint("ceg-20210305", offline.lastModified).toString();
        assertTrue(offline.additionalUrl.contains("lm="));
        // Offline, the lm= request is answered from the copy cached under the URL without lm=, so
        // both feeds carry the same content.
        assertEquals(cached.getContent(), this.<Feed>single(l -> mContent.getPageListFeed("ceg-20210305", offline, l)).content.getContent());
    }

    @Test
    public void serverErrorAndBadBodyReachFailed() {
        // Each bad request must reach failed with an error; a call that never answered would
        // instead end in await's timeout.
        assertNotNull(this.<PageCollection>single(l -> mContent.getEdition("no-such-edition", l)).error);
        final ContentOptions missing = new ContentOptions();
        missing.uniqueId = PUB;
        missing.additionalUrl = UiTestSupport.baseUrl() + "/no-such-feed";
        assertNotNull(this.<Feed>single(l -> mContent.getPageListFeed("no-such-edition", missing, l)).error);
        // This overload is given a full URL. It points at a PNG, which cannot be parsed as search
        // results, so the error reason is PARSE_FAILED.
        final Heard<List<SearchResult>> badBody = list(l -> mContent.getSearchResults(UiTestSupport.baseUrl() + "/images/logo.png", l));
        assertEquals(ContentException.Reason.PARSE_FAILED, badBody.error.getReason());
    }
}
