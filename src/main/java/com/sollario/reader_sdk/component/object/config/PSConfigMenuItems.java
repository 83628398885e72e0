package com.sollario.reader_sdk.component.object.config;

import java.util.List;

/**
 * The items of a menu.
 */
public class PSConfigMenuItems
{
    public List<PSConfigItem> items;
}
