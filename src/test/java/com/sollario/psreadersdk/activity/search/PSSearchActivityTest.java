/*
 * Robolectric tests of PSSearchActivity against the server started by UiTestSupport.startSdk. Each
 * test launches the activity with a search intent or with none, then reads results from its
 * RecyclerView by adapter position. waitForResults polls until the adapter count matches and the
 * first row shows an expected page label, which is how a test knows a new search has replaced the
 * old list. The main test searches one edition, changes the query through the SearchView in the
 * navigation bar, and switches to the all-editions tab. It then opens a result in a page browser
 * fragment and checks that a query with no hits shows a toast.
 */
package com.sollario.psreadersdk.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdk.R;
import com.sollario.psreadersdk.adapter.search.PSSearchAdapter;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SearchResults;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PSSearchActivityTest {
    /**
     * Set inside each test; the row, text and fragment helpers read it.
     */
    private PSSearchActivity mActivity;
    private RecyclerView mList;

    @After
    public void tearDown() {
        UiTestSupport.stop();
    }

    /**
     * Throws NullPointerException if the holder at that position is not laid out yet, so callers
     * wait for it first.
     */
    private View row(int position) {
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void waitForResults(int count, String firstPage) {
        // Matching the first page label as well as the count tells apart two searches that each
        // return one row, as "harbour" (Page 2) and "rovers" (Page 3) do.
        UiTestSupport.waitFor(() -> mList.getAdapter().getItemCount() == count && mList.findViewHolderForAdapterPosition(0) != null
                && firstPage.equals(text(0, R.id.pnumView)));
    }

    @Test
    public void searchesThisEditionAndAllEditionsAndOpensAResultAtItsPage() throws Exception {
        UiTestSupport.startSdk();
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbour")
                .putExtra("arg_edition_id", "ceg-20210305").putExtra("arg_loadedFromReader", true);
        mActivity = Robolectric.buildActivity(PSSearchActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.recyclerView);
        waitForResults(1, "Page 2");
        assertEquals("Coastal Evening Gazette 05/03/2021", text(0, R.id.name));

        ViewGroup middle = mActivity.mNavigationBar.findViewById(R.id.toolbar_itemsMiddle);
        // The search field reaches the bar's middle items only after a delay, so the test waits
        // for a child before taking it.
        UiTestSupport.waitFor(() -> middle.getChildCount() > 0);
        SearchView search = (SearchView) ((PSNavigationBarItemView) middle.getChildAt(0)).getContentView();
        search.setIconified(false);
        // Passing true submits the query, as pressing search would.
        search.setQuery("rovers", true);
        waitForResults(1, "Page 3");

        // all editions, newest first
        ((TabLayout) mActivity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Both March editions match "rovers". The 12/03 edition's Page 2 comes first, then the
        // 05/03 edition's Page 3.
        waitForResults(2, "Page 2");
        assertEquals("Coastal Evening Gazette 12/03/2021", text(0, R.id.name));
        assertEquals("Page 3", text(1, R.id.pnumView));

        row(0).performClick();
        // The opened result shows a page browser fragment in the content view. "Page 2 of 2" pairs
        // the result's page with the two pages that fragment holds.
        UiTestSupport.waitFor(() -> fragment() != null && "Page 2 of 2".equals(fragment().mTitleTV.getText().toString()));
        assertEquals(2, fragment().getPages().size());

        search.setIconified(false);
        search.setQuery("zebra", true);
        // A query with no hits reports through a toast and leaves the list empty, as the next
        // assertion checks.
        UiTestSupport.waitFor(() -> mActivity.getString(R.string.search_results_none).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mList.getAdapter().getItemCount());
    }

    @Test
    public void withoutAnEditionTheAllEditionsTabIsSelected() throws Exception {
        UiTestSupport.startSdk();
        mActivity = Robolectric.buildActivity(PSSearchActivity.class).setup().get();
        // Index 1 is the all-editions tab, which the main test selects to search every edition.
        assertEquals(1, ((TabLayout) mActivity.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void adapterMadeFromResultsFillsItsRows() throws Exception {
        UiTestSupport.startSdk();
        mActivity = Robolectric.buildActivity(PSSearchActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.recyclerView);
        SearchResults results = new SearchResults();
        results.results.add(new SearchResult("ceg-20210305", 3, "Coastal Evening Gazette 05/03/2021", "Rovers win"));
        // A no-op click listener is enough, since only the binding of the row is checked.
        mList.setAdapter(new PSSearchAdapter(view -> { }, results));
        waitForResults(1, "Page 3");
        // The bound SearchResult is kept as the row view's tag.
        assertTrue(row(0).getTag() instanceof SearchResult);
    }

    private PSPageBrowserFragment<?> fragment() {
        // Returns null until the fragment is added, so the main test's wait checks for null before
        // reading the title.
        return (PSPageBrowserFragment<?>) mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
