/*
 * Declares what a config manager exposes: read access to the loaded PSConfig, split into reader,
 * article, menu, navigation bar and page browser sections, plus setters that override single
 * settings while the app runs. It extends IManager, and EditionState reaches it through
 * ReaderManager.getConfigManager(). EditionState reads getReaderNavBarItems when it updates nav
 * bar button states and getMenu().items when it updates menu button states. In turn,
 * getEditionState hands out the EditionState that holds those per-index button states.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.IManager;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReader;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;

import java.util.HashMap;
import java.util.List;

public interface IConfigManager extends IManager
{
    //region Abstract Methods
    void setCurrentConfig(final PSConfig iConfig);

    PSConfigItemState getDefaultConfigItemState();
    void setDefaultConfigItemState(final PSConfigItemState defaultConfigItemState);


    //Shared functionality
    boolean allowScreenshots();
    void setAllowScreenshots(final boolean allowScreenshots);

    PSConfig getConfig();
    PSAdvert getAdvert();
    void setAdvert(final PSAdvert advert);

    boolean shouldShowSearchSuggestions();

    List<PSConfigItem> getMenuItems();
    /**
     * The two-argument EditionState.updateMenuStates dereferences getMenu().items with no try or
     * null check, so that path needs getMenu to return a non-null menu.
     */
    PSConfigMenu getMenu();

    PSConfigFloatingMenu getReaderFloatingMenu();
    PSConfigFloatingMenu getArticlesFloatingMenu();

    boolean getUsePageDisplayName();

    boolean getUseSectionPageNumbering();

    boolean isRightToLeft();
    void setIsRightToLeft(final boolean rightToLeft);

    void applyFlatDesign(final boolean bool);
    boolean getFlatDesign();

    //Page Browser
    PSConfigGenericView getPageBrowser();
    PSConfigGenericViewSettings getReaderPageBrowserSettings();

    boolean getReaderMagazineMode();

    /**
     * Sets the page browser background colour
     *
     * @param intColor
     */
    void setPageBrowserBackgroundColor(final int intColor);

    void showPageBrowserOnLaunch(final boolean show);

    void showPageBrowserSectionLandscape(final boolean showHorizontal);

    //Reader
    PSConfigGenericReader getReader();

    String getReaderBackgroundColor();

    int getReaderAutoHideNavBars();
    void setReaderAutoHideNavBars(int seconds);

    boolean getReaderAutoHideNavBarsOnPinchToZoom();
    void setReaderAutoHideNavBarsOnPinchToZoom(final boolean autoHide);

    boolean isReaderAutoHideNavBarOnScrollArticleScreen();
    void setReaderAutoHideNavBarOnScrollArticleScreen(final boolean auto);

    void setReaderMagazineMode(boolean boolOn);

    boolean getReaderNavbarOverlayMode();
    void setReaderNavbarOverlayMode(boolean boolOn);

    void setReaderTranslations(final String json);

    void setTTSLocale(final String locale);

    /**
     * Double- and single-page forcing are separate flags with their own setters, and nothing
     * declared here makes setting one clear the other.
     */
    boolean isForceDoublePageSpread();
    void setForceDoublePageSpread(boolean force);

    boolean isForceSinglePageSpread();
    void setForceSinglePageSpread(boolean force);


    void disableNativeShare(final boolean disable);

    /**
     * Get the common nav bar (L/M/R) layout configurations
     *
     * @return PSConfigNavigationBarItems
     */
    PSConfigNavigationBarItems getReaderNavBarItems();


    /**
     * These return the PSConfigNavigationBar type that EditionState.setupNavBarStates takes. Its
     * isHeader flag routes the items into either the header or the footer left/middle/right state
     * arrays, so the header and footer configs each fill their own set.
     */
    PSConfigNavigationBar getReaderNavBarConfig();
    PSConfigNavigationBar getArticleNavBarConfig();

    PSConfigNavigationBar getReaderFooter();
    //Header
    void setReaderNavBarHeaderRadius(final PSRadiusStyle radiusStyle);
    PSRadiusStyle getReaderNavBarHeaderRadius();

    //Footer
    void setReaderNavBarFooterRadius(final PSRadiusStyle radiusStyle);
    PSRadiusStyle getReaderNavBarFooterRadius();

    PSConfigGenericReaderSettings getArticleSettings();

    PSConfigGenericReaderSettings getReaderSettings();

    /**
     * These are the article counterparts of the reader nav bar getters. EditionState's
     * three-argument updateNavBarStates always passes getReaderNavBarItems, so updating article
     * bar states means handing these items to its four-argument overload.
     */
    PSConfigNavigationBarItems getArticleNavBarItems();


    PSConfigNavigationBar getArticlesNavigationBar();
    PSConfigGenericReader getArticles();

    //Article nav bar header radius
    void setArticleNavBarHeaderRadius(final PSRadiusStyle radiusStyle);
    PSRadiusStyle getArticleNavBarHeaderRadius();

    //Article nav bar footer radius
    void setArticleNavBarFooterRadius(final PSRadiusStyle radiusStyle);
    PSRadiusStyle getArticleNavBarFooterRadius();

    //Setters
    void setHtmlDataParserSelectors(final String node2Object);

    /**
     * Method to get the query params
     *
     * @return
     */
    HashMap<String, String> getsExternalQueryParameters();

    /**
     * Method to set external query params to append to all item URL's during parsing
     *
     * @param parameters
     */
    void setExternalQueryParametersToURL(HashMap<String, String> parameters);

    void setBroadsheet(final boolean broadsheet);
    void setDPSOnLaunch(final boolean dpsOnLaunch);
    //endregion
    String getUniqueId();
    void setShowToasts(boolean showToasts);
    boolean shouldShowToasts();
    /**
     * The returned EditionState maps item indexes to ITEM_STATE values. It reads its config back
     * through ReaderManager rather than through a reference to this interface, so it and the
     * config manager refer to each other only through that manager.
     */
    EditionState getEditionState();
}
