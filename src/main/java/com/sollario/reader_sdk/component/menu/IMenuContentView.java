/*
 * Contract for a menu's list view: setup passes in the PSMenuHelper (read back by getMenuHelper)
 * and a LoadingCallback, and the implementation holds the loaded flag and item list.
 */
package com.sollario.reader_sdk.component.menu;

import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.navigation.NavigationItem;

import java.util.List;

/**
 * The list part of a menu, filled through a PSMenuHelper.
 */
public interface IMenuContentView {
    void setup(PSMenuHelper menuHelper, LoadingCallback callback);

    boolean isLoaded();

    void setLoaded(boolean loaded);

    List<NavigationItem> getItemsList();

    void setItemsList(List<NavigationItem> list);

    PSMenuHelper getMenuHelper();
}
