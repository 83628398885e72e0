/*
 * Reads a whole asset as UTF-8 text; try-with-resources closes the stream on both success and
 * failure.
 */
package com.sollario.utilities;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class FileManipUtils {
    private static final String TAG = FileManipUtils.class.getSimpleName();

    /** The UTF-8 text of an asset, or null when it cannot be read. */
    public static String loadAssetTextAsString(final Context context, final String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "asset not read: " + assetPath, e);
            return null;
        }
    }
}
