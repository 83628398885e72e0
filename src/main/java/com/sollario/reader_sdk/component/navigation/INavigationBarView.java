package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;

import java.util.List;

/**
 * A navigation bar built from a PSConfigNavigationBar: left, middle and right item sections whose
 * taps fire the items' actions. It observes actions (the page label follows the page).
 */
public interface INavigationBarView extends IActionListener {

    void setup(Context context, PSConfigNavigationBar navBarConfig, LoadingCallback loadingCallback);

    void setup(Context context, PSConfigNavigationBar navBarConfig, boolean hideNavBar, LoadingCallback loadingCallback);

    void setupAllItems(Context context, PSConfigNavigationBarItems items);

    void setupItems(Context context, ViewGroup container, SparseArray<PSConfigItemState.ITEM_STATE> states, List<PSConfigItem> items);

    /**
     * Builds, replaces or keeps one item's view; returns the count of earlier dropped items.
     */
    int setupItem(Context context, ViewGroup container, PSConfigItem item, SparseArray<PSConfigItemState.ITEM_STATE> states, int index, int delta);

    View.OnClickListener getNavBarItemClickListener(Action action);

    void onNavigationBarViewLoaded();

    Toolbar getToolbar();

    void removeAllItems();

    void toggleItemsVisibility(boolean visible);

    void updatePageLabel(String label, boolean cachedPageIndicator);

    PSConfigNavigationBarItems getItemsList();

    void setItemsList(PSConfigNavigationBarItems itemsList);
}
