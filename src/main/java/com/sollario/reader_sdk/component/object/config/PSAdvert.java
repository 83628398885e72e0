/*
 * Public fields only, with no logic; both bar flags start false.
 */
package com.sollario.reader_sdk.component.object.config;

/**
 * The reader's advert settings.
 */
public class PSAdvert
{
    public boolean showTopBarAd;
    public boolean showBottomBarAd;
    public String adUnit;
    public String adType;
}
