/*
 * Static helpers that share no state apart from the debug flag in Consts. They cover string and
 * URL checks, toasts that are skipped for a null context or blank text, and a writer and remover
 * for the "lm" timestamp query parameter. They also sum the widths of a group's children.
 */
package com.sollario.reader_sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared across the reader SDK.
 */
public class PSUtils
{
    /**
     * Joined with the formatted date to build the exact text that stripLastModified searches for.
     */
    private static final String LAST_MODIFIED_PARAM = "lm=";

    public static boolean isDebug()
    {
        return Consts.isDebug;
    }

    public static boolean isValidString(final String value)
    {
        // The first check catches null and ""; the trimmed check also rejects whitespace-only text
        // such as "   ".
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim());
    }

    public static boolean isValidUrl(final String url)
    {
        // Blank text is rejected before URLUtil sees it.
        return isValidString(url) && URLUtil.isValidUrl(url);
    }

    public static void displayToast(final Context context, final String message)
    {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void displayToast(final Context context, final String message, final int duration)
    {
        // Does nothing, without error, for a null context or a blank message.
        if (context != null && isValidString(message)) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /**
     * The date string used as the "lm" (last modified) query parameter: UTC, yyyyMMddHHmmss.
     */
    public static String convertTimeStampToDate(final long timeStamp)
    {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII. For example, timestamp 0 gives "19700101000000".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeStamp));
    }

    /**
     * Removes the "lm" parameter with the given date from the URL, leaving the rest of it.
     */
    public static String stripLastModified(final String url, final String date)
    {
        if (url == null || date == null) {
            return url;
        }
        final String param = LAST_MODIFIED_PARAM + date;
        // The order of the three replacements matters. For "a?lm=D&b=1" this step does nothing and
        // the next gives "a?b=1". For "a?b=1&lm=D" this step gives "a?b=1". For "a?lm=D" only the
        // last step matches, giving "a". If the last step ran first, "a?lm=D&b=1" would become
        // "a&b=1".
        String result = url.replace("&" + param, "");
        result = result.replace("?" + param + "&", "?");
        result = result.replace("?" + param, "");
        return result;
    }

    /**
     * The width the visible children of the group take, margins included.
     */
    public static int calculateViewGroupWidth(final ViewGroup viewGroup)
    {
        int width = 0;
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // GONE children are skipped, but INVISIBLE ones still count. Before layout,
                // getWidth returns 0.
                if (child.getVisibility() != View.GONE) {
                    width += child.getWidth();
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        // Margins are added only when the child's layout params support them.
                        width += ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
                    }
                }
            }
        }
        return width;
    }
}
