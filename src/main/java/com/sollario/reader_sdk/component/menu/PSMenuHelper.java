/*
 * Builds the RecyclerView lists shown in left and right menu drawers from a PSConfigMenu, and
 * keeps them up to date. addViewWithGravity attaches one drawer view per side and sizes it with
 * setDrawerLayoutWidth when the host is a DrawerLayout. setupAdapter builds the item list through
 * getMenuItems, which appends overflow items gathered by sortItems from the nav bar extras, and
 * installs a MenuAdapter that shares the mStates map. updateConfig and updateNavBarExtras only
 * replace the stored inputs, so updateAdapter must run afterwards to push a new list into an
 * existing adapter, posting row notifications to the view. Every method catches all throwables and
 * reports them through ReaderManager instead of rethrowing.
 */
package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.adapter.MenuAdapter;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PSMenuHelper {

    /**
     * Drawer view accepted for the start side; once it is set, later start-gravity calls to
     * addViewWithGravity return at once.
     */
    public View leftDrawer;
    public RecyclerView leftRecycler;
    /**
     * Same rule for the end side; rightRecycler is the list found inside this view.
     */
    public View rightDrawer;
    public RecyclerView rightRecycler;
    /**
     * Adapter built by the last setupAdapter call; updateStates forwards only to this adapter.
     */
    public MenuAdapter mAdapter;
    private PSConfigMenu mConfig;
    /**
     * Item states passed by reference to every MenuAdapter this helper creates.
     */
    private SparseArray<PSConfigItemState.ITEM_STATE> mStates;
    /**
     * Nav bar items whose overflow entries are appended to the menu; while this is null,
     * getMenuItems adds no extras.
     */
    private PSConfigNavigationBarItems mNavBarItems;

    private static final String TAG = PSMenuHelper.class.getSimpleName();

    /**
     * Chooses which nav bar groups sortItems collects overflow items from: Left takes left, Right
     * takes right, MainRight takes right and middle, Middle takes middle, All takes all three.
     */
    public enum TargetViewDirection {
        Left,
        Right,
        MainRight,
        Middle,
        All
    }

    /**
     * Starts with its own empty state map.
     */
    public PSMenuHelper(PSConfigMenu config) {
        mConfig = config;
        mStates = new SparseArray<>();
    }


    /**
     * The given map is kept as is and handed to each adapter, so the caller and the adapters share
     * one state object.
     */
    public PSMenuHelper(PSConfigMenu config, SparseArray<PSConfigItemState.ITEM_STATE> states) {
        mConfig = config;
        mStates = states;
    }

    public void addViewWithGravity(ViewGroup target, View drawerView, int gravity) {
        try {
            // Check if any drawers were already added and if so, ignore ...
            if (gravity == Gravity.START && leftDrawer != null) return;
            if (gravity == Gravity.END && rightDrawer != null) return;

            // Only a drawer that contains R.id.recyclerview_menu is configured, stored or
            // attached; without that list the call does nothing.
            RecyclerView recycler = drawerView.findViewById(R.id.recyclerview_menu);

            if (recycler != null) {
                // Both sides find their list by the same recyclerview_menu id, so renaming it
                // gives the left and right lists different ids.
                recycler.setId(gravity == Gravity.START ? R.id.menu_recyclerview_left : R.id.menu_recyclerview_right);
                recycler.setBackgroundColor(mConfig.settings.backgroundColor);

                // Set layout manager
                recycler.setLayoutManager(new LinearLayoutManager(target.getContext()));

                if (target instanceof DrawerLayout) {
                    // Width comes from setDrawerLayoutWidth, for example 300dp on a landscape
                    // phone; the gravity in the params tells DrawerLayout which edge the drawer
                    // belongs to.
                    int width = setDrawerLayoutWidth(target.getContext());
                    DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = gravity;
                    drawerView.setLayoutParams(params);
                }

                // A gravity other than START or END still sets up and attaches the view but stores
                // no reference, so the guards above never block a second such call.
                if (gravity == Gravity.START) {
                    leftDrawer = drawerView;
                    leftRecycler = recycler;
                } else if (gravity == Gravity.END) {
                    rightDrawer = drawerView;
                    rightRecycler = recycler;
                }

                // Skips adding when the drawer is the target itself or already has a parent,
                // because addView throws for a child that already has a parent.
                if (target != drawerView && drawerView.getParent() == null) {
                    target.addView(drawerView);
                }
            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }

    /**
     * Builds a fresh MenuAdapter over the shared mStates map; returns null if construction or
     * setItems throws.
     */
    public MenuAdapter getAdapter(PSConfigMenuSettings settings, View.OnClickListener onMenuItemListener, ArrayList<PSConfigItem> menuItems) {
        try {
            MenuAdapter adapter = new MenuAdapter(settings, mStates, onMenuItemListener);
            adapter.setItems(menuItems);
            return adapter;
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
            return null;
        }
    }

    public PSConfigMenu getConfig() {
        return mConfig;
    }

    public SparseArray<PSConfigItemState.ITEM_STATE> getStates() {
        return mStates;
    }

    /**
     * Returns a new list holding the given items. If there are nav bar overflow items for
     * whichOnes, it adds the optional overflow header and then those extras. The input list is not
     * modified, and any exception is reported and gives null.
     */
    public ArrayList<PSConfigItem> getMenuItems(List<PSConfigItem> items, TargetViewDirection whichOnes) { // whichOnes = Left, Right, MainRight nav bar items, Middle nav bar items
        try {
            ArrayList<PSConfigItem> clone = new ArrayList<>(items);
            ArrayList<PSConfigItem> extraOverflow = sortItems(mNavBarItems, whichOnes);
            if (extraOverflow != null && extraOverflow.size() > 0) {
                if (mConfig.settings.overflowHeader != null) {
                    clone.add(mConfig.settings.overflowHeader);
                }

                for (Iterator<PSConfigItem> iterator = extraOverflow.iterator(); iterator.hasNext(); ) {
                    PSConfigItem item = iterator.next();
                    PSConfigItemState state = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                    if (state != null) {
                        boolean include = true;
                        // sortItems only returns items whose default state has overflow set, so
                        // this duplicate check runs for each extra.
                        if (state.overflow) {
                            // clone grows as extras are added, so an extra is dropped when it
                            // matches a configured item, the header or an earlier extra. For
                            // example, a configured item labeled Search with action search blocks
                            // an extra labeled SEARCH with the same action name. A matching label
                            // with a null action on either side blocks nothing.
                            for (Iterator<PSConfigItem> iterator2 = clone.iterator(); iterator2.hasNext(); ) {
                                PSConfigItem item2 = iterator2.next();
                                PSConfigItemState state2 = item2.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                                // Items without a default state, or matching label and action, block inclusion
                                if (state2 == null || ((state.label.equalsIgnoreCase(state2.label) == true) && state.action != null && state2.action != null && state.action.name.equalsIgnoreCase(state2.action.name))) {
                                    include = false;
                                }
                            }
                        }

                        if (include) {
                            clone.add(item);
                        }
                    }
                }
            }
            return clone;
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
            return null;
        }
    }

    /**
     * Lets a BaseRecyclerViewAdapter release what it holds; any other adapter, or a null list, is
     * left alone.
     */
    public void onDestroy(RecyclerView listView) {
        try {
            if (listView != null && listView.getAdapter() instanceof BaseRecyclerViewAdapter) {
                ((BaseRecyclerViewAdapter) listView.getAdapter()).onAdapterDestroyed();
            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }

    /**
     * Does nothing unless the config holds at least one item, and reports loaded(false) only after
     * the adapter is set. updateNavBarExtras must come first for extras to appear.
     */
    public void setupAdapter(RecyclerView listView, final View.OnClickListener onMenuItemListener, int naviDrawerNo, TargetViewDirection whichOnes, LoadingCallback callback) {
        try {
            if (listView != null && mConfig != null && mConfig.items != null && mConfig.items.items != null && mConfig.items.items.size() > 0) {
                ArrayList<PSConfigItem> menuItems = getMenuItems(new ArrayList<PSConfigItem>(mConfig.items.items), whichOnes);
                mAdapter = getAdapter(mConfig.settings, onMenuItemListener, menuItems);
                listView.setAdapter(mAdapter);
                if (callback != null) {
                    callback.loaded(false);
                }
            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }

    /**
     * Before setupAdapter has run there is no adapter and this does nothing; the mStates field
     * itself is not replaced.
     */
    public void updateStates(final SparseArray<PSConfigItemState.ITEM_STATE> states) {
        try {
            if (mAdapter != null) {
                mAdapter.updateStates(states);
            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }

    /**
     * Recomputes the list, swaps it into the view's existing MenuAdapter and posts per-row
     * notifications instead of building a new adapter. A view whose adapter is not a MenuAdapter
     * is left unchanged.
     */
    public void updateAdapter(RecyclerView listView, int naviDrawerNo, TargetViewDirection whichOnes) {
        try {
            if (listView != null && mConfig != null && mConfig.items != null && mConfig.items.items != null && mConfig.items.items.size() > 0) {
                ArrayList<PSConfigItem> menuItems = getMenuItems(mConfig.items.items, whichOnes);
                if (listView.getAdapter() instanceof MenuAdapter) {
                    final MenuAdapter adapter = (MenuAdapter) listView.getAdapter();

                    // Taken before setItems so old rows can be compared with new ones.
                    List<PSConfigItem> originalList = adapter.getList();
                    adapter.setItems(menuItems);

                    // Notify adapter of changes
                    if (originalList == null) {
                        // With no previous list there is nothing to compare, so the whole view is
                        // refreshed.
                        listView.post(adapter::notifyDataSetChanged);
                    } else {
                        final int newSize = menuItems.size();
                        final int oldSize = originalList.size();

                        final List<Integer> changedItems = new ArrayList<>();
                        final List<Integer> insertedItems = new ArrayList<>();

                        // Check changes: rows now holding another item, and items with several states
                        for (int i = 0; i < Math.min(newSize, oldSize); i++) {
                            final PSConfigItem item = menuItems.get(i);

                            // Rows compare by reference, so a row holding the same object counts
                            // as unchanged unless that item has more than one state, since its
                            // shown state may differ now.
                            if (item != originalList.get(i) || item.getStates() != null && item.getStates().size() > 1) {
                                changedItems.add(i);
                            }
                        }

                        // Check new items
                        if (newSize > oldSize) {
                            for (int i = oldSize; i < newSize; i++) {
                                insertedItems.add(i);
                            }
                        }

                        // Posting runs all notifications together on the view's UI thread, after
                        // setItems has already replaced the data.
                        listView.post(() -> {
                            // Update all
                            for (Integer changedItem : changedItems) {
                                adapter.notifyItemChanged(changedItem);
                            }

                            // Update any new items
                            for (Integer insertedItem : insertedItems) {
                                adapter.notifyItemInserted(insertedItem);
                            }

                            // Drop the rows past the new end
                            if (newSize < oldSize) {
                                adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
                            }
                        });
                    }
                }

            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
    }

    /**
     * Only swaps the stored config; lists already shown keep their items until setupAdapter or
     * updateAdapter runs again.
     */
    public void updateConfig(PSConfigMenu config) {
        this.mConfig = config;
    }

    /**
     * Updates the width of the menu view...
     */
    public void updateMenuViews(View menuView) {
        if (menuView != null) {
            try {
                Context c = menuView.getContext();
                ViewGroup.LayoutParams params = menuView.getLayoutParams();
                // Null layout params throw here and are reported; the width is recomputed from the
                // current device class and orientation.
                params.width = setDrawerLayoutWidth(c);
                // Apply the new layout params on the UI thread
                menuView.post(() -> {
                    try {
                        // Setting the params again, even the same object, requests a new layout so
                        // the changed width takes effect.
                        menuView.setLayoutParams(params);
                    } catch (Throwable e) {
                        ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        e1.setInternalException(e);
                        ReaderManager.reportError(e1);
                    }
                });

            } catch (Throwable e) {
                ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                e1.setInternalException(e);
                ReaderManager.reportError(e1);
            }
        }
    }

    /**
     * Stores the groups that sortItems reads; they take effect on the next setupAdapter or
     * updateAdapter.
     */
    public void updateNavBarExtras(PSConfigNavigationBarItems extraItems){
        mNavBarItems = extraItems;
    }

    // #region Helper methods

    protected int setDrawerLayoutWidth(Context c) {
        // MATCH_PARENT is the default, and it is also returned if anything below throws.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        try {
            DisplayMetrics metrics = c.getResources().getDisplayMetrics();
            float px;

            if (DeviceUtils.isPhone(c)) {
                int orientation = c.getResources().getConfiguration().orientation;
                // On phones, any orientation other than landscape, including undefined, gives a
                // full-width drawer.
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    // Converts dp to px: at density 2.0 this is 600px, and the cast truncates, so
                    // density 2.625 gives 787 rather than 787.5.
                    px = 300f * metrics.density;
                    width = (int) px;
                }
            } else {
                if (DeviceUtils.isXLargeTablet(c)) {
                    // Extra-large tablets get 320dp, for example 480px at density 1.5.
                    px = 320f * metrics.density;
                    width = (int) px;
                } else {
                    px = 300f * metrics.density;
                    width = (int) px;
                }
            }
        } catch (Throwable e) {
            ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            e1.setInternalException(e);
            ReaderManager.reportError(e1);
        }
        return width;
    }

    /**
     * Collects, in left, right, middle order, the items in the chosen groups whose default state
     * has overflow set. Returns null when items is null or when anything throws, such as a null
     * whichOnes reaching the switch.
     */
    protected ArrayList<PSConfigItem> sortItems(PSConfigNavigationBarItems items, TargetViewDirection whichOnes) {
        if (items != null) {
            try {
                ArrayList<PSConfigItem> extraOverflows = new ArrayList<PSConfigItem>();
                boolean includeLeft = false;
                // Right starts enabled, so the Right, MainRight and All cases keep it without
                // setting it.
                boolean includeRight = true;
                boolean includeMiddle = false;

                switch (whichOnes) {
                    case Left:
                        includeRight = false;
                        includeLeft = true;
                        includeMiddle = false;
                        break;
                    case Right:
                        includeLeft = false;
                        includeMiddle = false;
                        break;
                    case MainRight:
                        includeMiddle = true;
                        includeLeft = false;
                        break;
                    case Middle:
                        includeRight = false;
                        includeLeft = false;
                        includeMiddle = true;
                        break;
                    case All:
                        includeLeft = true;
                        includeMiddle = true;
                        break;
                }

                if (includeLeft && items.left != null && items.left.size() > 0) {
                    Iterator<PSConfigItem> iter = items.left.iterator();
                    while (iter.hasNext()) {
                        PSConfigItem item = iter.next();
                        // Get State to decipher
                        PSConfigItemState state = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                        // Handle overflow items (marked true in entity)
                        if (state != null) {
                            if (state.overflow) {
                                extraOverflows.add(item);
                            }
                        }
                    }
                }

                if (includeRight && items.right != null && items.right.size() > 0) {
                    Iterator<PSConfigItem> iter = items.right.iterator();
                    while (iter.hasNext()) {
                        PSConfigItem item = iter.next();
                        // Get State to decipher
                        PSConfigItemState state = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                        // Handle overflow items (marked true in entity)
                        if (state != null && state.overflow) {
                            extraOverflows.add(item);
                        }
                    }
                }

                if (includeMiddle && items.middle != null && items.middle.size() > 0) {
                    Iterator<PSConfigItem> iter = items.middle.iterator();
                    while (iter.hasNext()) {
                        PSConfigItem item = iter.next();
                        // Get State to decipher
                        PSConfigItemState state = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                        // Handle overflow items (marked true in entity)
                        if (state != null && state.overflow) {
                            extraOverflows.add(item);
                        }
                    }
                }

                return extraOverflows;
            } catch (Throwable e) {
                ContentException e1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                e1.setInternalException(e);
                ReaderManager.reportError(e1);
            }
        }
        return null;
    }
    // #endregion
}
