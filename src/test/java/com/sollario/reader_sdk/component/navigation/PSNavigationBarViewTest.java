/*
 * Sets up the navigation bar view in the test activity from the reader, page browser and search
 * configs in the shared test base, and checks what it shows and which actions it fires. showBar
 * calls onCreate, runs idle, then calls setup and blocks until the Loaded callback has raised
 * mLoads past its earlier value. Tests tap items and read mFired in order, send EDITION_LOADED and
 * PAGE_CHANGED notifications to move the page label, relabel a tabbed bar, submit a search and
 * poll the suggestions provider, and feed edition states into the bar before a second setup.
 */
package com.sollario.reader_sdk.component.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.Action.ActionName;
import com.sollario.reader_sdk.component.action.Action.ActionParam;
import com.sollario.reader_sdk.component.config.EditionState;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.provider.EditionSearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSNavigationBarViewTest extends UiTestSupport {
    /**
     * Counts Loaded callbacks over the whole test; waits compare it with its value before a setup,
     * so a second setup must push it past 1.
     */
    private int mLoads;

    private PSNavigationBarView showBar(PSConfigNavigationBar config, boolean usesTabs) {
        PSNavigationBarView bar = new PSNavigationBarView(mActivity);
        mActivity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // onCreate comes before setup here and in the other test that builds a bar directly.
        bar.onCreate();
        UiTestSupport.idle();
        int loadsBefore = mLoads;
        bar.setup(mActivity, config, "navBarAssets", true, usesTabs, new UiTestSupport.Loaded(() -> mLoads++));
        UiTestSupport.waitFor(() -> mLoads > loadsBefore);
        return bar;
    }

    /**
     * sectionId names one of the left, middle or right item containers; the cast expects each
     * child to be a PSNavigationBarItemView.
     */
    private static PSNavigationBarItemView item(PSNavigationBarView bar, int sectionId, int index) {
        return (PSNavigationBarItemView) ((ViewGroup) bar.findViewById(sectionId)).getChildAt(index);
    }

    @Test
    public void showsConfiguredItemsAndFiresTheirActions() {
        PSNavigationBarView bar = showBar(mConfig.getReader().getHeader(), false);

        ImageView close = (ImageView) item(bar, R.id.toolbar_itemsLeft, 0).getContentView();
        ImageView logo = (ImageView) item(bar, R.id.toolbar_itemsMiddle, 0).getContentView();
        PSNavigationBarItemView pages = item(bar, R.id.toolbar_itemsRight, 0);
        // Once setup has finished, image items hold a BitmapDrawable.
        assertTrue(close.getDrawable() instanceof BitmapDrawable);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Pages", ((TextView) pages.getContentView()).getText().toString());
        assertEquals(View.VISIBLE, pages.getVisibility());

        // Tapped in this order, so the close action lands at mFired index 0 and the pages action
        // at index 1.
        item(bar, R.id.toolbar_itemsLeft, 0).performClick();
        pages.performClick();
        assertEquals(ActionName.CLOSE_VIEW, mFired.get(0).getName());
        // The close action carries BUTTON_CALL set to true.
        assertEquals(true, mFired.get(0).getParams().get(ActionParam.BUTTON_CALL));
        assertEquals(ActionName.OPEN_PAGEBROWSER, mFired.get(1).getName());
        // the logo is configured as not clickable
        assertTrue(!item(bar, R.id.toolbar_itemsMiddle, 0).performClick());
        // Still two, so the logo tap fired no action.
        assertEquals(2, mFired.size());
    }

    @Test
    public void pageLabelFollowsEditionLoadedAndPageChanged() {
        PSNavigationBarView bar = new PSNavigationBarView(mActivity);
        mActivity.setContentView(bar);
        bar.onCreate();
        // before the label exists only EDITION_LOADED is kept for it
        UiTestSupport.notify(new Action(ActionName.EDITION_LOADED, "test", ActionParam.PAGE_NUM_LABEL, "1 / 12"));
        UiTestSupport.notify(new Action(ActionName.PAGE_CHANGED, "test", ActionParam.PAGE_NUM_LABEL, "7 / 12"));
        UiTestSupport.idle();
        // the footer holds text items only: it must finish loading too
        bar.setup(mActivity, mConfig.getReader().getFooter(), "navBarAssets", true, false, new UiTestSupport.Loaded(() -> mLoads++));
        // mLoads starts at 0 in this test, since no setup ran before.
        UiTestSupport.waitFor(() -> mLoads > 0);

        TextView label = (TextView) item(bar, R.id.toolbar_itemsMiddle, 0).getContentView();
        // Shows "1 / 12" from EDITION_LOADED, not "7 / 12" from the PAGE_CHANGED sent before
        // setup.
        assertEquals("1 / 12", label.getText().toString());
        UiTestSupport.notify(new Action(ActionName.PAGE_CHANGED, "test", ActionParam.PAGE_NUM_LABEL, "2 / 12"));
        // Checked with no idle after notify, so once the label exists PAGE_CHANGED updates it
        // synchronously.
        assertEquals("2 / 12", label.getText().toString());
    }

    @Test
    public void tabbedBarKeepsItsTabsWhenTheLabelIsRemeasured() {
        // usesTabs is true, so the tab layout is expected to be visible.
        PSNavigationBarView bar = showBar(mConfig.getPageBrowser().getHeader(), true);
        View tabs = bar.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        bar.updatePageLabel("Page 12 of 240", false);
        // Lets 500 ms of delayed main-thread work run before the tabs are checked again.
        UiTestSupport.idleFor(500);
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void submittingASearchFiresDoSearchAndKeepsTheQuery() {
        PSNavigationBarView bar = showBar(mConfig.getSearch().getHeader(), false);
        SearchView search = (SearchView) item(bar, R.id.toolbar_itemsMiddle, 0).getContentView();

        // The search view is expanded first; setQuery with submit true then submits "harbour" as
        // if typed and entered.
        search.setIconified(false);
        search.setQuery("harbour", true);

        // DO_SEARCH is already recorded when setQuery returns, so the action fires synchronously
        // on submit.
        Action last = mFired.get(mFired.size() - 1);
        assertEquals(ActionName.DO_SEARCH, last.getName());
        assertEquals("harbour", last.getParams().get(ActionParam.QUERY));
        // the query is kept as a recent suggestion (written on a background thread)
        Uri recent = Uri.parse("content://" + EditionSearchProvider.AUTHORITY + "/suggestions");
        UiTestSupport.waitFor(() -> {
            // try-with-resources closes each cursor, as waitFor may run this query many times.
            try (Cursor cursor = mActivity.getContentResolver().query(recent, null, null, null, null)) {
                // Passes once the first suggestion row holds "harbour" in its query column.
                return cursor.moveToFirst() && "harbour".equals(cursor.getString(cursor.getColumnIndex("query")));
            }
        });
    }

    @Test
    public void itemTakesItsSelectedLookWhenItsActionHappens() {
        PSConfigNavigationBar header = mConfig.getReader().getHeader();
        PSNavigationBarView bar = showBar(header, false);
        EditionState state = new EditionState();
        // The state object is built from the same header the bar shows, so its state lists match
        // the bar's items.
        state.setupNavBarStates(header);

        // Marks the items tied to OPEN_PAGEBROWSER as SELECTED.
        state.updateNavBarStates(new Action(ActionName.OPEN_PAGEBROWSER, "test"), PSConfigItemState.ITEM_STATE.SELECTED, header.items, true);
        // The right, left and middle states reach the bar before it is set up again below.
        bar.updateRightStates(state.getRightStates(true));
        bar.updateLeftStates(state.getLeftStates(true));
        bar.updateMiddleStates(state.getMiddleStates(true));
        bar.setup(mActivity, header, "navBarAssets", false, false, new UiTestSupport.Loaded(() -> mLoads++));
        // showBar already raised mLoads to 1, so this second setup is awaited with mLoads > 1.
        UiTestSupport.waitFor(() -> mLoads > 1);

        TextView pages = (TextView) item(bar, R.id.toolbar_itemsRight, 0).getContentView();
        // Without states this item read "Pages" in the first test; selected, it reads "Hide
        // pages".
        assertEquals("Hide pages", pages.getText().toString());
    }
}
