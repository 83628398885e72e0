package com.sollario.reader_sdk.component.object.config;

/**
 * Tab colours of a navigation bar with tabs; 0 leaves the tab layout's own colour.
 */
public class PSConfigTabBarSettings
{
    public int mHairlineColor;
    public int mTabTextColor;
    public int mSelectedTabTextColor;
}
