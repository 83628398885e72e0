package com.sollario.fonts;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the custom fonts known to the app: font name to the path of its file.
 */
public class FontsHandler {
    public final HashMap<String, String> mFontsMap = new HashMap<>();

    public FontsHandler(Context context) {
    }
}
