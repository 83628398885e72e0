package com.sollario.reader_sdk.component.object.config;

/**
 * The corner radii of a navigation bar's curve.
 */
public class PSRadiusStyle
{
    public int topLeft;
    public int topRight;
    public int bottomLeft;
    public int bottomRight;
}
