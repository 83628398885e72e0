/*
 * Plain settings for one header or footer bar, held in public fields.
 */
package com.sollario.reader_sdk.component.object.config;

import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;

/**
 * A navigation bar's settings.
 */
public class PSConfigNavigationBarSettings
{
    public boolean exists;
    public boolean showsOnLaunch;
    /**
     * Starts true, so a bar counts as a header unless its settings set this false.
     */
    public boolean isHeader = true;
    public boolean requiresShadow;
    public int backgroundColor;
    public int bkgCornerRadius;
    public PSConfigItem toolbarToggle;
    /**
     * Null until set; no default hide type is chosen here.
     */
    public PSNavigationBarView.NavBar_HideType navBarHideType;
    public PSConfigTabBarSettings tabBarSettings;
    public PSRadiusStyle radiusStyle;
}
