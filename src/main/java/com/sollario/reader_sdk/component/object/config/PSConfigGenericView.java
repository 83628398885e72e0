/*
 * Screen config used for archive, page browser and search, and extended by the reader config.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * A screen's config: its settings, menus and header and footer bars.
 */
public class PSConfigGenericView
{
    public PSConfigGenericViewSettings settings;
    public PSConfigMenu menu;
    public PSConfigFloatingMenu floatingMenu;
    public PSConfigNavigationBar header;
    public PSConfigNavigationBar footer;

    /**
     * Subclasses may narrow the type: PSConfigGenericReader returns null when settings is not
     * reader settings.
     */
    public PSConfigGenericViewSettings getSettings()
    {
        return settings;
    }

    public PSConfigNavigationBar getHeader()
    {
        return header;
    }

    public PSConfigNavigationBar getFooter()
    {
        return footer;
    }
}
