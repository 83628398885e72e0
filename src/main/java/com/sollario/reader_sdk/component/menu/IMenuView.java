package com.sollario.reader_sdk.component.menu;

import com.sollario.reader_sdk.component.config.EditionState;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;

/**
 * A menu built from a PSConfigMenu, whose item states follow an EditionState.
 */
public interface IMenuView {
    boolean isLoaded();

    void setLoaded(boolean isLoaded);

    void refreshMenu();

    /**
     * Takes a new config and the navigation bar items that overflow into the menu.
     */
    void updateMenuContent(PSConfigMenu config, PSConfigNavigationBarItems navBarExtras, boolean shouldRefreshMenu);

    void onDestroy();

    EditionState getEditionState();

    void setEditionState(EditionState editionState);
}
