package com.sollario.reader_sdk.component.object.config;

/**
 * A floating menu: a menu opened from its floating action button.
 */
public class PSConfigFloatingMenu extends PSConfigMenu
{
    public PSConfigItem fab;
}
