/*
 * Robolectric tests of PSPageBrowserActivity. Each test starts the SDK through UiTestSupport,
 * fetches edition ceg-20210305 and waits until its four pages can be read back from the database.
 * It then launches the activity with an intent that carries the page ids, the sections and a start
 * page. The open helper blocks until the carousel's adapter holds four items and has laid out a
 * child, so the assertions run against populated views. The tests expect the title to follow the
 * start page and the selected section tab, tabs only for sections whose start page is among the
 * pages, and a tapped page to finish the activity with its page number as the result.
 */
package com.sollario.psreadersdk.activity.pagebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.widget.ImageCarouselView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSPageBrowserActivityTest {
    /**
     * Set by storeEdition; the tests read its sections to build the intent.
     */
    private ReaderEdition mEdition;
    /**
     * Written by the database listener inside storeEdition's polling loop, which ends once it
     * reaches 4.
     */
    private int mStoredPages;

    @After
    public void tearDown() {
        // Stops the server that startSdk started and clears the endpoint base URL, so each test
        // begins against a fresh server.
        UiTestSupport.stop();
    }

    /** Fetches the edition and waits until its pages are stored; returns their ids. */
    private ArrayList<String> storeEdition() {
        mEdition = UiTestSupport.fetchEdition("ceg-20210305");
        ArrayList<String> ids = new ArrayList<>();
        for (BaseReaderPage page : mEdition.getPages()) {
            ids.add(page.getPageId());
        }
        // The pages are stored only some time after the fetch answers, so the query is issued
        // again on every poll until all four come back. A failed query leaves the count as it was
        // until waitFor's ten-second limit fails the test.
        UiTestSupport.waitFor(() -> {
            ReaderManager.getContentManager().getPageListFromDb(ids, new ContentOptions(), new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                @Override
                public void deliverContent(List<? extends BaseReaderPage> content) {
                    mStoredPages = content.size();
                }

                @Override
                public void failed(ContentException ce) {
                }
            });
            // 4 is this edition's page count. The check reads the count from whichever query has
            // answered so far, which may be one from an earlier poll.
            return mStoredPages == 4;
        });
        return ids;
    }

    /**
     * Runs the activity through Robolectric's setup (create, start, resume) with the extras it
     * reads. startPage is a page number, not an index: start page 2 gives the title "Page 2".
     */
    private Activity open(ArrayList<String> pages, List<ReaderSection> sections, int startPage) {
        Intent intent = new Intent().putStringArrayListExtra("pageBrowserPages", pages)
                .putParcelableArrayListExtra("pageBrowserSections", new ArrayList<>(sections))
                .putExtra("pageBrowserStartPage", startPage);
        Activity activity = Robolectric.buildActivity(PSPageBrowserActivity.class, intent).setup().get();
        ImageCarouselView carousel = activity.findViewById(R.id.pagebrowser_imageCarousel);
        // A matching count alone is not enough. The views must also be laid out, because the tests
        // look up view holders and visible positions.
        UiTestSupport.waitFor(() -> carousel.getAdapter().getItemCount() == 4 && carousel.getChildCount() > 0);
        return activity;
    }

    @Test
    public void showsThePagesWithSectionTabsAndReturnsTheTappedPage() throws Exception {
        UiTestSupport.startSdk();
        Activity activity = open(storeEdition(), mEdition.getSections(), 2);
        ImageCarouselView carousel = activity.findViewById(R.id.pagebrowser_imageCarousel);
        TabLayout tabs = activity.findViewById(R.id.pagebrowser_sections);
        // the start page's title shows with the pages, before any scroll by hand
        TextView title = activity.findViewById(R.id.pagebrowser_title);
        assertEquals("Page 2", title.getText().toString());
        // The edition has two sections. The second, "Sport", starts at page 3, as the tab
        // selection below shows.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sport", tabs.getTabAt(1).getText().toString());

        // the section's tab brings its first page into view
        tabs.getTabAt(1).select();
        // The scroll caused by selecting a tab runs as posted work, so the looper is idled before
        // the title is read.
        UiTestSupport.idle();
        assertEquals("Page 3", title.getText().toString());
        // Adapter position 2 is the third page, "Page 3", which must end up fully on screen.
        assertTrue(((LinearLayoutManager) carousel.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= 2);

        // Position 2 holds page 3, so the result must be the page number 3, not the position 2.
        carousel.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(activity.isFinishing());
        // With -1 as the default, a missing extra fails the assertion instead of matching by
        // chance.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("pageBrowserSelectedPage", -1));
    }

    @Test
    public void opensOnTheStartPagesTabAndEachTabScrollsToItsOwnSection() throws Exception {
        UiTestSupport.startSdk();
        ArrayList<String> pages = storeEdition();
        // a section whose start page is not among the pages gets no tab
        ReaderSection missing = new ReaderSection();
        missing.name = "Extra";
        // Page 9 lies beyond the edition's four pages, so this section gets no tab.
        missing.startPage = 9;
        List<ReaderSection> sections = new ArrayList<>(mEdition.getSections());
        // Inserted between the two real sections so that dropping it must not shift the tab index
        // of the section after it.
        sections.add(1, missing);
        // Start page 3 belongs to the second real section, whose tab sits at index 1 once Extra is
        // skipped.
        Activity activity = open(pages, sections, 3);
        TabLayout tabs = activity.findViewById(R.id.pagebrowser_sections);
        TextView title = activity.findViewById(R.id.pagebrowser_title);
        UiTestSupport.idle();
        assertEquals(2, tabs.getTabCount());
        assertTrue(tabs.getTabAt(1).isSelected());

        tabs.getTabAt(0).select();
        UiTestSupport.idle();
        // The first section begins at page 1.
        assertEquals("Page 1", title.getText().toString());
        tabs.getTabAt(1).select();
        UiTestSupport.idle();
        assertEquals("Page 3", title.getText().toString());
    }
}
