/*
 * Plain menu settings; only autoCloseOnItemClick and shouldBlockOutsideTouch start true, every
 * other flag false and every int 0.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * A menu's settings.
 */
public class PSConfigMenuSettings
{
    public boolean exists;
    public String originates;
    public int backgroundColor;
    public int dividerColor;
    public boolean autoCloseOnItemClick = true;
    public boolean shouldBlockOutsideTouch = true;
    public boolean shouldRevealBackground;
    public int menuWidth;
    public int menuHeight;
    public int blockTouchBackgroundColour;
    public PSConfigItem overflowHeader;
}
