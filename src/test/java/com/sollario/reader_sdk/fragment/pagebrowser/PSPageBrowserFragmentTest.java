package com.sollario.reader_sdk.fragment.pagebrowser;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSPageBrowserFragmentTest extends UiTestSupport {
    private ReaderEdition mEdition;

    @Test
    public void opensOnItsStartPageWhenTheNumbersDoNotStartAtOne() {
        ReaderManager.getContentManager().getEdition("ceg-20210305", new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                mEdition = (ReaderEdition) content;
            }

            @Override
            public void failed(ContentException ce) {
            }
        });
        UiTestSupport.waitFor(() -> mEdition != null);
        // pages 3 and 4 only, opened on page 4
        List<BaseReaderPage> pages = mEdition.getPages().subList(2, 4);
        ArrayList<String> ids = new ArrayList<>();
        for (BaseReaderPage page : pages) {
            ids.add(page.getPageId());
        }
        PSPageBrowserFragment<BaseReaderPage> fragment = new PSPageBrowserFragment<>();
        fragment.setReaderEdition(mEdition);
        fragment.setPageStrings(ids);
        fragment.setSections(new ArrayList<>(mEdition.getSections()));
        fragment.setCurrentPageGroup(new PageGroups(pages).get(1));
        mActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();

        UiTestSupport.waitFor(() -> fragment.mImageCarouselView.findViewHolderForAdapterPosition(1) != null);
        UiTestSupport.idle();
        assertEquals("Page 4 of 2", fragment.mTitleTV.getText().toString());
        // the start page's number is the bold one
        TextView number = fragment.mImageCarouselView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pageNumber);
        assertEquals(Typeface.BOLD, number.getTypeface().getStyle());
    }
}
