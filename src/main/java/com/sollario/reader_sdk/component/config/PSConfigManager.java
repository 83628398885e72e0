/*
 * Exposes the loaded config to the rest of the SDK as typed getters and setters. Getters walk from
 * the current PSConfig through a section (reader, articles, page browser, menu) down to the wanted
 * value, checking for null at each step. When a step is missing they fall back to null, false or a
 * fixed value, and setters do nothing. A few flags (screenshots, right-to-left, forced spreads,
 * toasts) live in fields of the manager instead, so they survive setCurrentConfig, while values
 * written into the config object do not.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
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
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the current config, the default item state and the reader's one EditionState. Getters
 * answer from the config's sections (null while a section is missing); setters change the current
 * config's reader settings, so the host's choices hold until the next config is set.
 */
public class PSConfigManager extends BaseManager implements IConfigManager
{
    private static final String TAG = PSConfigManager.class.getSimpleName();

    private PSConfig mConfig;
    private PSConfigItemState mDefaultConfigItemState;
    private EditionState mEditionState;
    /**
     * Screenshots are allowed until the host turns them off; the other boolean fields start false.
     */
    private boolean mAllowScreenshots = true;
    private boolean mRightToLeft;
    private boolean mForceDoublePageSpread;
    private boolean mForceSinglePageSpread;
    private boolean mShowToasts;

    public PSConfigManager(final ReaderManager readerManager)
    {
        super(readerManager);
    }

    //region Helpers
    private PSConfigGenericReaderSettings readerSettings()
    {
        // Null when no config or no reader section is set; callers test the result and then call
        // this again to reach the field.
        return getReader() != null ? getReader().getSettings() : null;
    }

    private static PSConfigNavigationBar header(final PSConfigGenericView view)
    {
        return view != null ? view.header : null;
    }

    private static PSConfigNavigationBar footer(final PSConfigGenericView view)
    {
        return view != null ? view.footer : null;
    }

    private static PSConfigNavigationBarItems items(final PSConfigNavigationBar bar)
    {
        return bar != null ? bar.items : null;
    }

    /**
     * Both the bar and its settings may be missing; either gives null.
     */
    private static PSRadiusStyle radius(final PSConfigNavigationBar bar)
    {
        return bar != null && bar.settings != null ? bar.settings.radiusStyle : null;
    }

    private static void setRadius(final PSConfigNavigationBar bar, final PSRadiusStyle radiusStyle)
    {
        // The write is skipped without notice when either is missing, so a radius set before such
        // a config arrives is lost.
        if (bar != null && bar.settings != null)
            bar.settings.radiusStyle = radiusStyle;
    }
    //endregion

    @Override
    public void setCurrentConfig(final PSConfig config)
    {
        // Only the reference is swapped; nothing from the previous config is copied over, so
        // values written through the setters into it are not carried into the new one.
        mConfig = config;
    }

    @Override
    public PSConfig getConfig()
    {
        return mConfig;
    }

    @Override
    public PSConfigItemState getDefaultConfigItemState()
    {
        return mDefaultConfigItemState;
    }

    @Override
    public void setDefaultConfigItemState(final PSConfigItemState defaultConfigItemState)
    {
        mDefaultConfigItemState = defaultConfigItemState;
    }

    @Override
    public boolean allowScreenshots()
    {
        return mAllowScreenshots;
    }

    @Override
    public void setAllowScreenshots(final boolean allowScreenshots)
    {
        mAllowScreenshots = allowScreenshots;
    }

    @Override
    public PSAdvert getAdvert()
    {
        // Like most getters here, it answers null (or false for flags) while no config or reader
        // settings exist, instead of throwing.
        return readerSettings() != null ? readerSettings().advert : null;
    }

    @Override
    public void setAdvert(final PSAdvert advert)
    {
        // Without reader settings the advert is dropped; nothing keeps it for a later config.
        if (readerSettings() != null)
            readerSettings().advert = advert;
    }

    @Override
    public boolean shouldShowSearchSuggestions()
    {
        return readerSettings() != null && readerSettings().showSearchSuggestions;
    }

    @Override
    public List<PSConfigItem> getMenuItems()
    {
        PSConfigMenu menu = getMenu();
        // A missing items wrapper gives null rather than an empty list.
        return menu != null && menu.items != null ? menu.items.items : null;
    }

    @Override
    public PSConfigMenu getMenu()
    {
        // Each section getter answers null while no config is set; getMenuItems, the floating-menu
        // getters and the nav bar getters build on these, so the null passes down.
        return mConfig != null ? mConfig.menu : null;
    }

    @Override
    public PSConfigFloatingMenu getReaderFloatingMenu()
    {
        return getReader() != null ? getReader().floatingMenu : null;
    }

    @Override
    public PSConfigFloatingMenu getArticlesFloatingMenu()
    {
        return getArticles() != null ? getArticles().floatingMenu : null;
    }

    /**
     * Pages are labelled by their number; the config has no display-name option.
     */
    @Override
    public boolean getUsePageDisplayName()
    {
        return false;
    }

    /**
     * Pages are numbered through the edition; the config has no per-section option.
     */
    @Override
    public boolean getUseSectionPageNumbering()
    {
        return false;
    }

    @Override
    public boolean isRightToLeft()
    {
        return mRightToLeft;
    }

    @Override
    public void setIsRightToLeft(final boolean rightToLeft)
    {
        mRightToLeft = rightToLeft;
    }

    @Override
    public void applyFlatDesign(final boolean bool)
    {
        if (readerSettings() != null)
            readerSettings().isFlatDesign = bool;
    }

    @Override
    public boolean getFlatDesign()
    {
        return readerSettings() != null && readerSettings().isFlatDesign;
    }

    @Override
    public PSConfigGenericView getPageBrowser()
    {
        return mConfig != null ? mConfig.pageBrowser : null;
    }

    @Override
    public PSConfigGenericViewSettings getReaderPageBrowserSettings()
    {
        return getPageBrowser() != null ? getPageBrowser().settings : null;
    }

    @Override
    public boolean getReaderMagazineMode()
    {
        return readerSettings() != null && readerSettings().magazineMode;
    }

    @Override
    public void setPageBrowserBackgroundColor(final int intColor)
    {
        // Writes into the page browser's own settings, not the reader settings; ignored while the
        // config has no page browser or it has no settings.
        if (getReaderPageBrowserSettings() != null)
            getReaderPageBrowserSettings().backgroundColor = intColor;
    }

    @Override
    public void showPageBrowserOnLaunch(final boolean show)
    {
        // Takes effect only through the config object; with no reader settings the call is lost
        // rather than deferred.
        if (readerSettings() != null)
            readerSettings().pageBrowserOnLaunch = show;
    }

    @Override
    public void showPageBrowserSectionLandscape(final boolean showHorizontal)
    {
        if (readerSettings() != null)
            readerSettings().showPageBrowserSectionInLandscape = showHorizontal;
    }

    @Override
    public PSConfigGenericReader getReader()
    {
        return mConfig != null ? mConfig.reader : null;
    }

    /**
     * The reader's background as "#AARRGGBB", or null without reader settings.
     */
    @Override
    public String getReaderBackgroundColor()
    {
        // Example: a backgroundColor of 0xFF112233 gives "#FF112233" and 255 gives "#000000FF";
        // negative ints print as their unsigned 32-bit hex, so an FF alpha stays FF.
        return readerSettings() != null ? String.format("#%08X", readerSettings().backgroundColor) : null;
    }

    @Override
    public int getReaderAutoHideNavBars()
    {
        // Without reader settings this answers -999 rather than 0.
        return readerSettings() != null ? readerSettings().autoHideNavBars : -999;
    }

    @Override
    public void setReaderAutoHideNavBars(final int seconds)
    {
        // The value is stored as given, zero and negative numbers included.
        if (readerSettings() != null)
            readerSettings().autoHideNavBars = seconds;
    }

    @Override
    public boolean getReaderAutoHideNavBarsOnPinchToZoom()
    {
        return readerSettings() != null && readerSettings().hideNavbarOnPinchToZoom;
    }

    @Override
    public void setReaderAutoHideNavBarsOnPinchToZoom(final boolean autoHide)
    {
        if (readerSettings() != null)
            readerSettings().hideNavbarOnPinchToZoom = autoHide;
    }

    @Override
    public boolean isReaderAutoHideNavBarOnScrollArticleScreen()
    {
        return readerSettings() != null && readerSettings().hideNavbarOnScrollArticleScreen;
    }

    @Override
    public void setReaderAutoHideNavBarOnScrollArticleScreen(final boolean auto)
    {
        if (readerSettings() != null)
            readerSettings().hideNavbarOnScrollArticleScreen = auto;
    }

    @Override
    public void setReaderMagazineMode(final boolean boolOn)
    {
        if (readerSettings() != null)
            readerSettings().magazineMode = boolOn;
    }

    @Override
    public boolean getReaderNavbarOverlayMode()
    {
        return readerSettings() != null && readerSettings().navbarOverlayMode;
    }

    @Override
    public void setReaderNavbarOverlayMode(final boolean boolOn)
    {
        if (readerSettings() != null)
            readerSettings().navbarOverlayMode = boolOn;
    }

    @Override
    public void setReaderTranslations(final String json)
    {
        try
        {
            // Any Throwable from parsing, errors included, is reported as PARSE_FAILED with the
            // cause and not rethrown, so the caller gets no sign of success or failure from this
            // call.
            PSLanguageTranslations.setTranslations(json);
        }
        catch (Throwable t)
        {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_FAILED, TAG, t));
        }
    }

    @Override
    public void setTTSLocale(final String locale)
    {
        if (readerSettings() != null)
            readerSettings().ttsLocale = locale;
    }

    @Override
    public boolean isForceDoublePageSpread()
    {
        // The two forced-spread flags are independent fields; setting one does not clear the
        // other, so both can be true at once.
        return mForceDoublePageSpread;
    }

    @Override
    public void setForceDoublePageSpread(final boolean force)
    {
        mForceDoublePageSpread = force;
    }

    @Override
    public boolean isForceSinglePageSpread()
    {
        return mForceSinglePageSpread;
    }

    @Override
    public void setForceSinglePageSpread(final boolean force)
    {
        mForceSinglePageSpread = force;
    }

    @Override
    public void disableNativeShare(final boolean disable)
    {
        if (readerSettings() != null)
            readerSettings().disableNativeShare = disable;
    }

    @Override
    public PSConfigNavigationBarItems getReaderNavBarItems()
    {
        return items(getReaderNavBarConfig());
    }

    @Override
    public PSConfigNavigationBar getReaderNavBarConfig()
    {
        // The reader's nav bar is the header of the reader section; its footer is read by
        // getReaderFooter.
        return header(getReader());
    }

    @Override
    public PSConfigNavigationBar getArticleNavBarConfig()
    {
        // Returns the same object as getArticlesNavigationBar, since both take the articles
        // section's header.
        return header(getArticles());
    }

    @Override
    public PSConfigNavigationBar getReaderFooter()
    {
        return footer(getReader());
    }

    @Override
    public void setReaderNavBarHeaderRadius(final PSRadiusStyle radiusStyle)
    {
        setRadius(getReaderNavBarConfig(), radiusStyle);
    }

    @Override
    public PSRadiusStyle getReaderNavBarHeaderRadius()
    {
        return radius(getReaderNavBarConfig());
    }

    @Override
    public void setReaderNavBarFooterRadius(final PSRadiusStyle radiusStyle)
    {
        setRadius(getReaderFooter(), radiusStyle);
    }

    @Override
    public PSRadiusStyle getReaderNavBarFooterRadius()
    {
        // The footer radius is kept on the footer bar and the header radius on the header bar, so
        // they change independently.
        return radius(getReaderFooter());
    }

    @Override
    public PSConfigGenericReaderSettings getArticleSettings()
    {
        // Reads the articles section's settings, separate from the reader settings that most
        // setters here change.
        return getArticles() != null ? getArticles().getSettings() : null;
    }

    @Override
    public PSConfigGenericReaderSettings getReaderSettings()
    {
        return readerSettings();
    }

    @Override
    public PSConfigNavigationBarItems getArticleNavBarItems()
    {
        return items(getArticlesNavigationBar());
    }

    @Override
    public PSConfigNavigationBar getArticlesNavigationBar()
    {
        return header(getArticles());
    }

    @Override
    public PSConfigGenericReader getArticles()
    {
        return mConfig != null ? mConfig.articles : null;
    }

    @Override
    public void setArticleNavBarHeaderRadius(final PSRadiusStyle radiusStyle)
    {
        setRadius(getArticlesNavigationBar(), radiusStyle);
    }

    @Override
    public PSRadiusStyle getArticleNavBarHeaderRadius()
    {
        return radius(getArticlesNavigationBar());
    }

    @Override
    public void setArticleNavBarFooterRadius(final PSRadiusStyle radiusStyle)
    {
        // The articles footer has no named accessor here, so it is taken straight from the
        // section.
        setRadius(footer(getArticles()), radiusStyle);
    }

    @Override
    public PSRadiusStyle getArticleNavBarFooterRadius()
    {
        return radius(footer(getArticles()));
    }

    @Override
    public void setHtmlDataParserSelectors(final String node2Object)
    {
        if (readerSettings() != null)
            readerSettings().htmlDataParserSelectors = node2Object;
    }

    @Override
    public HashMap<String, String> getsExternalQueryParameters()
    {
        // The map field itself is returned, so changes made by the caller show in the settings.
        return readerSettings() != null ? readerSettings().externalQueryParameters : null;
    }

    @Override
    public void setExternalQueryParametersToURL(final HashMap<String, String> parameters)
    {
        // The caller's map is stored by reference, and a null map is accepted.
        if (readerSettings() != null)
            readerSettings().externalQueryParameters = parameters;
    }

    @Override
    public void setBroadsheet(final boolean broadsheet)
    {
        if (readerSettings() != null)
            readerSettings().broadsheet = broadsheet;
    }

    @Override
    public void setDPSOnLaunch(final boolean dpsOnLaunch)
    {
        if (readerSettings() != null)
            readerSettings().dpsOnLaunch = dpsOnLaunch;
    }

    /**
     * The reader settings' publication guid ("pubGuid").
     */
    @Override
    public String getUniqueId()
    {
        return readerSettings() != null ? readerSettings().uniqueId : null;
    }

    @Override
    public void setShowToasts(final boolean showToasts)
    {
        mShowToasts = showToasts;
    }

    @Override
    public boolean shouldShowToasts()
    {
        return mShowToasts;
    }

    @Override
    public synchronized EditionState getEditionState()
    {
        // The lazy creation runs under the manager's lock, so two first calls from different
        // threads still share one instance; no other method here takes that lock.
        if (mEditionState == null)
            mEditionState = new EditionState();
        return mEditionState;
    }
}
