package com.sollario.reader_sdk.component.object.config;

/**
 * A menu: its settings, items and optional header and footer bars.
 */
public class PSConfigMenu
{
    public PSConfigMenuSettings settings;
    public PSConfigMenuItems items;
    public PSConfigNavigationBar header;
    public PSConfigNavigationBar footer;
}
