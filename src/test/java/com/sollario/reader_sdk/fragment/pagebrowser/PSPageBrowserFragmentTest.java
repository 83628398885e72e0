/*
 * Checks the page browser fragment when it is opened on a group of pages that does not start at
 * page one. It takes pages 3 and 4 of a fetched edition and gives the fragment their ids, the
 * edition's sections and the group to start on. It then commits the fragment into the activity and
 * checks the title and the bold page number once the carousel has laid out row 1.
 */
package com.sollario.reader_sdk.fragment.pagebrowser;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSPageBrowserFragmentTest extends UiTestSupport {
    @Test
    public void opensOnItsStartPageWhenTheNumbersDoNotStartAtOne() {
        ReaderEdition edition = UiTestSupport.fetchEdition("ceg-20210305");
        // pages 3 and 4 only, opened on page 4
        List<BaseReaderPage> pages = edition.getPages().subList(2, 4);
        ArrayList<String> ids = new ArrayList<>();
        for (BaseReaderPage page : pages) {
            ids.add(page.getPageId());
        }
        PSPageBrowserFragment<BaseReaderPage> fragment = new PSPageBrowserFragment<>();
        fragment.setReaderEdition(edition);
        fragment.setPageStrings(ids);
        fragment.setSections(new ArrayList<>(edition.getSections()));
        fragment.setCurrentPageGroup(new PageGroups(pages).get(1));
        // commitNow runs the transaction at once, so the fragment's views exist before the wait
        // below.
        mActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();

        // waitFor and idle come from UiTestSupport; the wait ends once adapter position 1, page
        // 4's row, has a view holder.
        UiTestSupport.waitFor(() -> fragment.mImageCarouselView.findViewHolderForAdapterPosition(1) != null);
        UiTestSupport.idle();
        // 4 is the current page's own number and 2 is the count of page ids handed to the
        // fragment, so the title does not assume the pages start at one.
        assertEquals("Page 4 of 2", fragment.mTitleTV.getText().toString());
        // the start page's number is the bold one
        TextView number = fragment.mImageCarouselView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pageNumber);
        assertEquals(Typeface.BOLD, number.getTypeface().getStyle());
    }
}
