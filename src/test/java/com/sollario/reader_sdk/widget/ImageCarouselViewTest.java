/*
 * Checks ImageCarouselView with three thumbnails served under UiTestSupport.baseUrl(). It checks
 * that there is one row per page, that labels are numbered from one, that the current page's label
 * is bold and that a tap reports the row's index. The test first waits until every row shows a
 * bitmap of its expected width, meaning the placeholders have been replaced.
 */
package com.sollario.reader_sdk.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCarouselViewTest extends UiTestSupport {
    /** The widths of the server's images: the placeholder shown meanwhile is narrower. */
    private static final int[] WIDTHS = {160, 48, 48};

    /**
     * Gives -1 when the row's drawable is not a bitmap, so the wait keeps going until real bitmaps
     * are set.
     */
    private static int shownWidth(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
    }

    @Test
    public void showsOneLabelledThumbnailPerPageAndReportsTapsWithTheIndex() {
        ImageCarouselView carousel = new ImageCarouselView(mActivity);
        mActivity.setContentView(carousel);
        List<PageBrowserPage> pages = new ArrayList<>();
        for (String image : new String[]{"logo", "menu", "close"}) {
            PageBrowserPage page = new PageBrowserPage();
            page.url = UiTestSupport.baseUrl() + "/images/" + image + ".png";
            pages.add(page);
        }
        // A one-element array lets the lambda write the tapped index; -1 means no tap yet.
        int[] tapped = {-1};
        carousel.setImageClickListener((view, index) -> tapped[0] = index);
        carousel.setShowPageNumbers(true);
        carousel.setItems(pages);
        // Page index 1 is made current, so the second row's label is the one expected to be bold
        // below.
        carousel.setCurrentPage(1);
        UiTestSupport.waitFor(() -> carousel.getChildCount() == 3 && shownWidth(carousel.getChildAt(0)) == WIDTHS[0]
                && shownWidth(carousel.getChildAt(1)) == WIDTHS[1] && shownWidth(carousel.getChildAt(2)) == WIDTHS[2]);

        for (int c = 0; c < 3; c++) {
            View row = carousel.getChildAt(c);
            // The labels are one-based and two digits wide: "Page 01", "Page 02", "Page 03" for
            // rows 0 to 2.
            assertEquals("Page 0" + (c + 1), ((TextView) row.findViewById(R.id.pageNumber)).getText().toString());
        }
        Typeface current = ((TextView) carousel.getChildAt(1).findViewById(R.id.pageNumber)).getTypeface();
        assertEquals(Typeface.BOLD, current.getStyle());

        carousel.getChildAt(2).performClick();
        // Clicking the third row reports index 2, the zero-based position.
        assertEquals(2, tapped[0]);
    }
}
