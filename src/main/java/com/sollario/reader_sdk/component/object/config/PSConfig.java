package com.sollario.reader_sdk.component.object.config;

import com.sollario.reader_sdk.component.object.content.SimpleContent;

import java.util.ArrayList;

/**
 * The reader's whole config: one section per screen, the menu and the defaults, with the image
 * URLs it names; its content is the JSON text it was parsed from.
 */
public class PSConfig extends SimpleContent<String>
{
    public PSConfigGenericReader reader;
    public PSConfigGenericReader articles;
    public PSConfigGenericView archive;
    public PSConfigGenericView pageBrowser;
    public PSConfigGenericView search;
    public PSConfigMenu menu;
    public PSConfigDefaults defaults;

    private final ArrayList<String> mCachableImages = new ArrayList<>();

    public PSConfigGenericReader getReader()
    {
        return reader;
    }

    public PSConfigGenericView getArchive()
    {
        return archive;
    }

    public PSConfigGenericView getPageBrowser()
    {
        return pageBrowser;
    }

    public PSConfigGenericView getSearch()
    {
        return search;
    }

    /**
     * The URLs of the images the config's items show, to cache ahead.
     */
    public ArrayList<String> getCachableImages()
    {
        return mCachableImages;
    }

    public void setConfigJsonString(final String configJsonString)
    {
        setContent(configJsonString);
    }

    public void setFromCache(final boolean fromCache)
    {
        setIsFromCache(fromCache);
    }
}
