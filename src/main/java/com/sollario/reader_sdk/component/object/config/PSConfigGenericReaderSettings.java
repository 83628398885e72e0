/*
 * Reader-only settings added on top of the generic view settings: navigation bar behaviour,
 * tutorial, page browser and search options, an advert block and extra query parameters, all held
 * in public fields with no logic.
 */
package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/**
 * The reader's settings. The background colour is the inherited int field.
 */
public class PSConfigGenericReaderSettings extends PSConfigGenericViewSettings
{
    public String uniqueId;
    public boolean dpsOnLaunch;
    public boolean broadsheet;
    public boolean magazineMode;
    public boolean navbarOverlayMode;
    public boolean consumeNavBarSpaceWhenHidden;
    public boolean hideNavbarOnPinchToZoom;
    public boolean hideNavbarOnScrollArticleScreen;
    /**
     * Unlike the other ints here, starts at -999 instead of 0 when left unset.
     */
    public int autoHideNavBars = -999;
    /**
     * This flag, showPrevNextBtns and pageBrowserOnLaunch start true; every other flag here starts
     * false.
     */
    public boolean displayNavBarOnLaunch = true;
    public boolean showSearchSuggestions;
    public boolean showTutorial;
    public boolean alwaysShowTutorial;
    public boolean showPrevNextBtns = true;
    public boolean pageBrowserOnLaunch = true;
    public boolean isFlatDesign;
    public boolean disableNativeShare;
    public String ttsLocale;
    public boolean showPageBrowserSectionInLandscape;
    public PSAdvert advert;
    /**
     * Starts as an empty string rather than null.
     */
    public String htmlDataParserSelectors = "";
    public HashMap<String, String> externalQueryParameters;
}
