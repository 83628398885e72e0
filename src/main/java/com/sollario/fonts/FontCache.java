package com.sollario.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Keeps each typeface made from a file or an asset path, so it is created only once.
 */
public class FontCache {
    private static final String TAG = FontCache.class.getSimpleName();
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    /**
     * Returns the typeface for the path (an asset path when isAsset), or null when it cannot be
     * made.
     */
    public static synchronized Typeface get(String path, Context context, boolean isAsset) {
        Typeface font = sFonts.get(path);
        if (font == null) {
            try {
                font = isAsset ? Typeface.createFromAsset(context.getAssets(), path) : Typeface.createFromFile(path);
                sFonts.put(path, font);
            } catch (Throwable t) {
                Log.w(TAG, "Unable to load font: " + path, t);
            }
        }
        return font;
    }
}
