/*
 * Drives the floating menu view inside the test activity. openMenu builds a root layout holding a
 * 100 by 100 anchor and the menu, sets the menu up from the menu config in the shared test base,
 * and waits until the loaded callback, the menu's own loaded flag and its visibility all show it
 * has opened. Tests then tap list rows and read the last action in mFired, check whether the menu
 * hides, refresh it with one item fewer, and render the menu adapter on its own.
 */
package com.sollario.reader_sdk.component.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.adapter.MenuAdapter;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.Action.ActionName;
import com.sollario.reader_sdk.component.action.Action.ActionParam;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSFloatingMenuTest extends UiTestSupport {
    /**
     * Set by the Loaded callback passed to setup; JUnit makes a new instance for each test, so it
     * starts false every time.
     */
    private boolean mLoaded;

    private PSFloatingMenu openMenu(PSConfigMenu config) {
        FrameLayout root = new FrameLayout(mActivity);
        View anchor = new View(mActivity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 100));
        PSFloatingMenu menu = new PSFloatingMenu(mActivity);
        // Starts invisible, so the later wait for VISIBLE shows that the menu made itself visible.
        menu.setVisibility(View.INVISIBLE);
        root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.setContentView(root);
        // Runs pending main-thread work after setContentView, before setup is called.
        UiTestSupport.idle();
        menu.setup(anchor, config, new Handler(Looper.getMainLooper()), new UiTestSupport.Loaded(() -> mLoaded = true));
        menu.shouldHideMenu();
        // All three must hold, since the loaded callback alone does not prove the menu is shown.
        UiTestSupport.waitFor(() -> mLoaded && menu.isLoaded() && menu.getVisibility() == View.VISIBLE);
        return menu;
    }

    /**
     * index is a child position in the RecyclerView, meaning a laid-out row, not an adapter
     * position.
     */
    private static TextView row(PSFloatingMenu menu, int index) {
        RecyclerView list = menu.findViewById(R.id.menu_recyclerview_right);
        return list.getChildAt(index).findViewById(R.id.menuItem_title);
    }

    @Test
    public void opensWithItsItemsAndClosesAfterATap() {
        PSFloatingMenu menu = openMenu(mConfig.menu);

        assertFalse(menu.isHidden());
        RecyclerView list = menu.findViewById(R.id.menu_recyclerview_right);
        assertEquals(2, list.getChildCount());
        assertEquals("All pages", row(menu, 0).getText().toString());
        assertEquals("Contact us", row(menu, 1).getText().toString());
        assertTrue(menu.hasCloseButton());

        // Row 1 is the "Contact us" item, whose action is OPEN_EMAIL.
        list.getChildAt(1).performClick();
        Action fired = mFired.get(mFired.size() - 1);
        assertEquals(ActionName.OPEN_EMAIL, fired.getName());
        assertEquals("letters@coastaleveninggazette-ca.example", fired.getParams().get(ActionParam.EMAIL));
        // isHidden turns true at once, while the view only reaches INVISIBLE after the looper has
        // been advanced by 2000 ms.
        assertTrue(menu.isHidden());
        UiTestSupport.idleFor(2000);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void staysOpenAfterATapWhenTheConfigSaysSo() {
        // Set before openMenu, so setup already reads the changed setting.
        mConfig.menu.settings.autoCloseOnItemClick = false;
        PSFloatingMenu menu = openMenu(mConfig.menu);

        ((RecyclerView) menu.findViewById(R.id.menu_recyclerview_right)).getChildAt(0).performClick();
        assertEquals(ActionName.OPEN_PAGEBROWSER, mFired.get(mFired.size() - 1).getName());
        assertFalse(menu.isHidden());
    }

    @Test
    public void refreshedWithFewerItemsListsOnlyThose() {
        PSFloatingMenu menu = openMenu(mConfig.menu);
        // The config list is changed in place and then passed to updateMenuContent, leaving only
        // "Contact us".
        mConfig.menu.items.items.remove(0);
        menu.updateMenuContent(mConfig.menu, null, true);

        RecyclerView list = menu.findViewById(R.id.menu_recyclerview_right);
        // The list redraws later, so the test waits for the row count instead of checking at once.
        UiTestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Contact us", row(menu, 0).getText().toString());
    }

    @Test
    public void adapterWithoutStatesShowsItsRows() {
        RecyclerView list = new RecyclerView(mActivity);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        // A no-op click listener; the adapter gets only settings and items, with no item states.
        MenuAdapter adapter = new MenuAdapter(view -> { }, mConfig.menu.settings);
        adapter.setItems(mConfig.menu.items.items);
        list.setAdapter(adapter);
        mActivity.setContentView(list);
        UiTestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("All pages", ((TextView) list.getChildAt(0).findViewById(R.id.menuItem_title)).getText().toString());
    }
}
