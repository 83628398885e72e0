/*
 * Device-class checks that read the context's current configuration and display metrics on each
 * call; nothing is cached.
 */
package com.sollario.utilities;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device class and screen helpers.
 */
public class DeviceUtils
{
    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static final int XLARGE_TABLET_MIN_WIDTH_DP = 720;

    public static float getScreenDensityScale(final Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isPhone(final Context context)
    {
        // Smallest width does not change with rotation, so a device under 600 dp counts as a phone
        // in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp < TABLET_MIN_WIDTH_DP;
    }

    public static boolean isXLargeTablet(final Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        // Either test is enough: the xlarge size bucket, or a smallest width of at least 720 dp.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
                || configuration.smallestScreenWidthDp >= XLARGE_TABLET_MIN_WIDTH_DP;
    }
}
