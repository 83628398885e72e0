/*
 * Robolectric tests of the archive screen, run against the SDK that UiTestSupport starts. They
 * cover listing a month newest-first, downloading an edition, opening editions into the page
 * browser fragment, an empty month and closing the screen. The tests read the activity's fields
 * directly and poll with UiTestSupport.waitFor, because content arrives asynchronously. setUp
 * fixes the filter date before creation, so the first list is always March 2021.
 */
package com.sollario.psreadersdk.activity.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.psreadersdk.R;
import com.sollario.psreadersdk.adapter.archive.PSArchiveAdapter;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PSArchiveActivityTest {
    private PSArchiveActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Paired with UiTestSupport.stop in tearDown, so each test starts the SDK anew.
        UiTestSupport.startSdk();
        ActivityController<PSArchiveActivity> controller = Robolectric.buildActivity(PSArchiveActivity.class,
                new Intent().putExtra("arg_loadedFromReader", true));
        // opens on March 2021, as if it were today
        controller.get().mFilterCalendar.set(2021, Calendar.MARCH, 15);
        // The calendar is changed on the unstarted activity, before setup() runs onCreate, so the
        // first load already uses it.
        mActivity = controller.setup().get();
    }

    @After
    public void tearDown() {
        UiTestSupport.stop();
    }

    /** Picks the month with the config bar's calendar item and the dialog's OK. */
    private void pickMonth(int year, int month) {
        ViewGroup right = mActivity.mNavigationBar.findViewById(R.id.toolbar_itemsRight);
        // The toolbar's right items are filled later, so the test waits for them before tapping
        // the first one.
        UiTestSupport.waitFor(() -> right.getChildCount() > 0);
        right.getChildAt(0).performClick();
        // The picker must open on the month currently being filtered.
        assertEquals(mActivity.mFilterCalendar.get(Calendar.MONTH), mActivity.mDatePicker.getMonth());
        // The day, 10, is not checked anywhere in these tests.
        mActivity.mDatePicker.updateDate(year, month, 10);
        mActivity.mDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private View row(int position) {
        // Gives null for rows not laid out, so callers first wait for the list's children.
        return mActivity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMonthNewestFirstDownloadsAndOpensAnEdition() throws Exception {
        // the first list is shown as the server delivers it
        assertMarchNewestFirst();
        // the cover is fetched at the row's height, unlike the placeholder
        ImageView cover = row(0).findViewById(R.id.imageView);
        int height = mActivity.getResources().getDimensionPixelSize(R.dimen.archive_height);
        // Only a bitmap exactly archive_height pixels high counts as the loaded cover.
        UiTestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == height);

        assertEquals("Download", text(1, R.id.downloadBtn));
        row(1).findViewById(R.id.downloadBtn).performClick();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.progressBar).getVisibility());
        // the row is recycled for the other edition while the download runs: it shows no progress
        PSArchiveAdapter.DemoViewHolder holder = (PSArchiveAdapter.DemoViewHolder) mActivity.mRecyclerView.findViewHolderForAdapterPosition(1);
        // Binds row 1's holder to edition 0 while edition 1 downloads. The later INVISIBLE check
        // shows that progress updates follow the edition, not the holder that started the
        // download.
        mActivity.mDemoAdapter.onBindViewHolder(holder, 0);
        // Polls the edition manager and idles the main looper between checks, so download
        // callbacks get to run.
        while (ReaderManager.getEditionManager().isInProgress(mActivity.mEditions.get(1))) {
            UiTestSupport.idle();
            Thread.sleep(10);
        }
        UiTestSupport.idle();
        assertEquals(View.INVISIBLE, holder.mProgressBar.getVisibility());
        // Once rebound, the downloaded edition's row reads "Read".
        UiTestSupport.waitFor(() -> "Read".equals(text(1, R.id.downloadBtn)));

        // Row 1, the 05/03 edition, has four pages; row 0, the 12/03 edition, has two.
        openRow(1, 4);
        openRow(0, 2);

        // opening the downloaded edition kept its download: listed again, it still reads "Read"
        RecyclerView.LayoutManager shown = mActivity.mRecyclerView.getLayoutManager();
        pickMonth(2021, Calendar.MARCH);
        // each list delivered gets a new layout manager
        UiTestSupport.waitFor(() -> mActivity.mRecyclerView.getLayoutManager() != shown && !mActivity.mRecyclerView.isLayoutRequested());
        assertMarchNewestFirst();
        assertEquals("Read", text(1, R.id.downloadBtn));
        openRow(1, 4);
    }

    private void assertMarchNewestFirst() {
        // Exactly two children: the two March editions.
        UiTestSupport.waitFor(() -> mActivity.mRecyclerView.getChildCount() == 2);
        assertEquals("Coastal Evening Gazette 12/03/2021", text(0, R.id.textView));
        assertEquals("Coastal Evening Gazette 05/03/2021", text(1, R.id.textView));
    }

    private void openRow(int position, int pages) {
        row(position).performClick();
        // The fragment's page list and its carousel adapter fill separately, so the test waits for
        // both counts.
        UiTestSupport.waitFor(() -> fragment() != null && fragment().getPages() != null && fragment().getPages().size() == pages);
        UiTestSupport.waitFor(() -> fragment().mImageCarouselView.getAdapter().getItemCount() == pages);
    }

    private PSPageBrowserFragment<?> fragment() {
        // Looked up by container id; it is null until the fragment is added.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.reader_fragment_target);
        return (PSPageBrowserFragment<?>) fragment;
    }

    @Test
    public void emptyMonthSaysNoEditions() {
        // Cleared so that a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        pickMonth(2021, Calendar.JANUARY);
        UiTestSupport.waitFor(() -> "No editions".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closeViewAndTheKillBroadcastFinishTheScreen() {
        UiTestSupport.notify(new Action(Action.ActionName.CLOSE_VIEW, "test"));
        // Checked with no idling, so the CLOSE_VIEW action finishes the screen synchronously.
        assertTrue(mActivity.isFinishing());

        PSArchiveActivity other = Robolectric.buildActivity(PSArchiveActivity.class).setup().get();
        LocalBroadcastManager.getInstance(other).sendBroadcast(new Intent(ReaderManager.getInstance().getBroadcastKillActivityAction()));
        // Local broadcasts reach their receivers only once the main looper runs.
        UiTestSupport.idle();
        assertTrue(other.isFinishing());
    }
}
