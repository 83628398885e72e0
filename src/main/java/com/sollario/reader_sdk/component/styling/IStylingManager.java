package com.sollario.reader_sdk.component.styling;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.listener.FontLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;

public interface IStylingManager {

    public static final String WHITE_HEX = "#FFFFFF";
    public static final String BLACK_HEX = "#000000";
    public static final String TAG = IStylingManager.class.getSimpleName();

    public void initFonts();

    public void loadFont(String fontName, String url, FontLoadListener fontLoadListener);

    public Typeface getFont(String fontName);

    public Typeface[] listFonts();

    public void installAllFonts();

    public void loadPrimaryFont(Context context);

    /**
     * Returns primary font
     */
    public Typeface getPrimaryFont();

    public void loadSecondaryFont(Context context);

    /**
     * Returns secondary font
     */
    public Typeface getSecondaryFont();

    public void setViewTint(View view, int color);

    public Color getFontColour(TextView textView);

    /**
     * Converts a hex string, e.g. #FFFFFF to a color int value. If there is an error of some sort, or is malformed, the result is black color
     */
    public static int colorHexStringToColorInt(String hexString) {
        // Returns the parsed color int; anything Color.parseColor rejects, including null or a
        // malformed string, falls through to black.
        try {
            return Color.parseColor(hexString);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException ex) {
            // Parse failures are expected for bad input, so they are only logged; other throwables
            // are reported as errors.
            Log.w(IStylingManager.class.getSimpleName(), "Unable to parse color: [" + hexString + "]");
        } catch (Throwable t) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(t);
            ReaderManager.reportError(error);
        }

        return Color.BLACK; // Default
    }

    /**
     * Converts a hex color string to a color int, or returns 0 if string is empty or malformed
     */
    public static int colorHexStringToColorIntOrInvalid(String hexString) {
        try {
            // An empty or null string returns 0 without reporting, so callers can tell "no color"
            // apart from black.
            if (!TextUtils.isEmpty(hexString)) {
                return Color.parseColor(hexString);
            }
        } catch (Throwable t) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(t);
            ReaderManager.reportError(error);
        }

        // 0 is fully transparent black, so it doubles as the "invalid" marker and cannot be told
        // apart from a real transparent color.
        return 0; // Default
    }

    /**
     * Manipulate the input color, by either lightening or darkening it, by a fraction
     */
    public static int manipulateColor(boolean lighten, int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (lighten) {
            red = lightenColor(red, fraction);
            green = lightenColor(green, fraction);
            blue = lightenColor(blue, fraction);

        } else {
            red = darkenColor(red, fraction);
            green = darkenColor(green, fraction);
            blue = darkenColor(blue, fraction);
        }

        // Alpha is kept unchanged; only the RGB channels are scaled.
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Darken an individual color value, by fraction
     */
    public static int darkenColor(int value, double fraction) {
        // Scales the channel toward 0, e.g. 200 with fraction 0.25 gives 150; fractions above 1
        // clamp to 0.
        return (int) Math.max(value - (value * fraction), 0);
    }

    /**
     * Lighten an individual color value, by fraction
     */
    public static int lightenColor(int value, double fraction) {
        // Scales the channel up by its own value, e.g. 200 with 0.25 gives 250; a 0 channel stays
        // 0, so black never lightens.
        return (int) Math.min(value + (value * fraction), 255.0);
    }

    /**
     * Evaluates RGB color value to determine if closer to black or white
     */
    public static boolean isColorDark(int color) {
        // Weighted luminance with 0.299/0.587/0.114; white gives darkness 0, black gives 1.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;

        // Exactly 0.5 counts as dark.
        return !(darkness < 0.5);
    }

    /**
     * Converts a color integer to its equivalent Hex string
     */
    public static String colorIntToHexString(int colorInt) {
        String hexString;

        try {
            // The mask drops alpha, so 0x80FF0000 becomes "#FF0000" and the result always has six
            // hex digits.
            hexString = String.format("#%06X", (0xFFFFFF & colorInt));
        } catch (Throwable t) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(t);
            ReaderManager.reportError(error);

            // Default return black
            hexString = BLACK_HEX;
        }

        return hexString;
    }
}
