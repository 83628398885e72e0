package com.sollario.reader_sdk.component.object.config;

/**
 * A view's settings; a colour of 0 is "not set".
 */
public class PSConfigGenericViewSettings
{
    public boolean exists;
    public int columns;
    public int bkgCornerRadius;
    public int textColor;
    public int backgroundColor;
    public int buttonColor;
    public int buttonTextColor;
    public int selectionColour;
}
