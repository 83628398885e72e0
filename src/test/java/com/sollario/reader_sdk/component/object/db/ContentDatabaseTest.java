/*
 * Exercises the Room database's edition, page and popup DAOs against an in-memory instance built
 * before each test and closed after it. Insert, upsert, update and delete calls are followed by
 * the DAOs' own queries, so each test checks both what was stored and how the filters select rows.
 * The last test observes live queries, idling the main looper after each write, and wraps an
 * edition query in a DistinctLiveData to check that an unchanged row is not delivered again.
 */
package com.sollario.reader_sdk.component.object.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.sollario.reader_sdk.component.livedata.DistinctLiveData;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseTest
{
    private ContentDatabase mDb;
    private ReaderEditionDao mEditions;
    private ReaderPageDao mPages;
    private PopupPageDao mPopups;

    @Before
    public void setUp()
    {
        // Main-thread queries are allowed and the query executor runs each task inline on the
        // caller, so Room's background query work happens synchronously and only main-looper posts
        // need idling.
        mDb = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ContentDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
        mEditions = mDb.getReaderEditionDao();
        mPages = mDb.getReaderPageDao();
        mPopups = mDb.getPopupDao();
    }

    @After
    public void tearDown()
    {
        // Closing discards the in-memory data, so no rows carry over between tests.
        mDb.close();
    }

    private static ReaderEdition edition(String id, String date, boolean downloaded)
    {
        ReaderEdition edition = new ReaderEdition();
        edition.setId(id);
        edition.setName("Edition " + id);
        edition.setDate(date);
        edition.setPublicationId("pub1");
        edition.setPopupListUrl("http://host/popovers/" + id);
        edition.setIsDownloaded(downloaded);
        ReaderSection section = new ReaderSection();
        section.name = "News";
        section.startPage = 1;
        section.target = "1";
        edition.setSections(new ArrayList<>(Collections.singletonList(section)));
        return edition;
    }

    /**
     * Generic so one helper fills both ReaderPage and PopupPage; it returns the same object it was
     * given.
     */
    private static <T extends com.sollario.reader_sdk.component.object.content.BaseReaderPage> T page(T page, String id, String edition, String type, int num)
    {
        page.setId(id);
        page.setEditionGuid(edition);
        page.setPageType(type);
        page.setPageNum(num);
        return page;
    }

    @Test
    public void editionsInsertIgnoreUpsertQueryAndDelete()
    {
        ReaderEdition ed1 = edition("ed1", "01/03/2021", false);
        // Room returns the new row id from insert; any value but -1 means the row was stored.
        assertNotEquals(-1, mEditions.insert(ed1));
        assertNotEquals(-1, mEditions.insert(edition("ed2", "02/03/2021", true)));

        ReaderEdition changed = edition("ed1", "01/03/2021", false);
        changed.setPopupListUrl("http://host/other");
        // Inserting an existing id returns -1 and leaves the stored popup list url unchanged,
        // while upsert then replaces it.
        assertEquals(-1, mEditions.insert(changed));
        assertEquals("http://host/popovers/ed1", mEditions.getPopupListUrlForEditionGuid("ed1"));
        mEditions.upsert(changed);
        assertEquals("http://host/other", mEditions.getPopupListUrlForEditionGuid("ed1"));

        ReaderEdition stored = mEditions.getEdition("ed1");
        // The section list comes back from storage with its name intact.
        assertEquals("News", stored.getSections().get(0).name);
        assertEquals("pub1", mEditions.getPubGuidForEditionGuid("ed1"));
        assertEquals(2, mEditions.getEditions().size());
        // With true, only downloaded editions come back, so ed2 is the only result.
        assertEquals("ed2", mEditions.getEditions(true).get(0).getId());
        // The unknown id "x" matches nothing, so one edition is found.
        assertEquals(1, mEditions.getEditions(Arrays.asList("ed1", "x")).size());
        // ed1 is not downloaded, so adding the true filter leaves nothing.
        assertEquals(0, mEditions.getEditions(Arrays.asList("ed1"), true).size());

        stored.setIsBookmarked(true);
        mEditions.update(stored);
        assertTrue(mEditions.getEdition("ed1").isBookmarked());
        mEditions.delete(stored);
        assertNull(mEditions.getEdition("ed1"));
    }

    @Test
    public void pagesQueriedByEditionTypeIdsAndState()
    {
        // Inserted before p1, so the ascending order checked below comes from the query, not from
        // insertion order.
        ReaderPage p2 = page(new ReaderPage(), "ed1_p2", "ed1", "normal", 2);
        p2.setIsBookmarked(true);
        ReaderPage p1 = page(new ReaderPage(), "ed1_p1", "ed1", "normal", 1);
        p1.setThumbnailUrl("http://host/thumb/ed1_p1");
        ReaderPage other = page(new ReaderPage(), "ed2_p1", "ed2", "normal", 1);
        other.setIsDownloaded(true);
        mPages.insert(Arrays.asList(p2, p1, other));
        // Popups go through their own DAO: below, the page DAO finds no popup rows while the popup
        // DAO finds one.
        mPopups.upsert(page(new PopupPage(), "ed1_a1", "ed1", "popup", 1));

        List<ReaderPage> pages = mPages.getPages("ed1", "normal");
        assertEquals(Arrays.asList("ed1_p1", "ed1_p2"), Arrays.asList(pages.get(0).getId(), pages.get(1).getId()));
        // The stored row equals p1, thumbnail url included.
        assertEquals(p1, pages.get(0));
        assertEquals(0, mPages.getPages("ed1", "popup").size());
        assertEquals(1, mPopups.getPages("ed1", "popup").size());
        assertEquals(2, mPages.getPages(Arrays.asList("ed1_p1", "ed2_p1")).size());
        // Page 1 of type normal exists in both ed1 and ed2, so two rows match.
        assertEquals(2, mPages.getPages(Arrays.asList("ed1", "ed2"), "normal", 1).size());
        assertEquals("ed1_p2", mPages.getPage("ed1", "normal", 2).getId());
        assertEquals("ed2", mPages.getPage("ed2_p1").getEditionGuid());
        assertEquals(Collections.singletonList(p2), mPages.getPages("ed1", "normal", true));
        assertEquals(1, mPages.getPages2("normal", true).size());
        assertEquals(Collections.singletonList(other), mPages.getDownloadedPages(true));
        // Looked up by id with page number -1 here, and by page number with a null id in the next
        // checks.
        assertTrue(mPages.isBookmarked("ed1_p2", -1, "ed1"));
        assertFalse(mPages.isBookmarked(null, 1, "ed1"));

        p1.setIsBookmarked(true);
        mPages.update(p1);
        assertTrue(mPages.isBookmarked(null, 1, "ed1"));
        mPages.delete(p1);
        assertNull(mPages.getPage("ed1_p1"));
        // Null filters and 0 still remove every ed1 page, while ed2's page stays.
        mPages.deletePages("ed1", null, null, 0);
        assertEquals(0, mPages.getPages("ed1").size());
        assertEquals(1, mPages.getPages("ed2").size());
    }

    @Test
    public void liveQueriesDeliverAgainWhenRowsChange()
    {
        List<Integer> sizes = new ArrayList<>();
        // observeForever needs no lifecycle owner; each delivery appends the list size.
        mPages.getLivePages("ed1", "normal").observeForever(list -> sizes.add(list.size()));
        mPages.insert(page(new ReaderPage(), "ed1_p1", "ed1", "normal", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the last delivery, as an earlier delivery of the empty list may come first.
        assertEquals(Integer.valueOf(1), sizes.get(sizes.size() - 1));

        mEditions.insert(edition("ed1", "01/03/2021", false));
        List<ReaderEdition> seen = new ArrayList<>();
        LiveData<ReaderEdition> distinct = new DistinctLiveData<ReaderEdition>() {
            @Override
            protected boolean equals(ReaderEdition newObj, ReaderEdition lastObj) {
                // A null new value never counts as equal; otherwise ReaderEdition.equals decides.
                return newObj != null && newObj.equals(lastObj);
            }

            @Override
            protected LiveData<ReaderEdition> load() {
                return mEditions.getLiveEdition("ed1");
            }
        }.asLiveData();
        distinct.observeForever(seen::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Writing the row back unchanged still makes Room rerun the live query, but the equal
        // edition is not delivered again, so seen stays at 1.
        mEditions.update(mEditions.getEdition("ed1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());

        ReaderEdition bookmarked = mEditions.getEdition("ed1");
        bookmarked.setIsBookmarked(true);
        mEditions.update(bookmarked);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the bookmark flag makes the editions unequal, so a second value arrives,
        // carrying the flag.
        assertEquals(2, seen.size());
        assertTrue(seen.get(1).isBookmarked());
    }
}
