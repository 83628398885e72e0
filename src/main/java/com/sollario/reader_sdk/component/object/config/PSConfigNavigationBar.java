package com.sollario.reader_sdk.component.object.config;

/**
 * A header or footer navigation bar.
 */
public class PSConfigNavigationBar
{
    public PSConfigNavigationBarSettings settings;
    public PSConfigNavigationBarItems items;

    public PSConfigNavigationBarSettings getSettings()
    {
        return settings;
    }
}
