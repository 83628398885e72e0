package com.sollario.reader_sdk.component.object.config;

import android.content.Context;
import android.content.res.Configuration;

import com.sollario.utilities.DeviceUtils;

/**
 * How an item looks and what it does in one state. Colours of 0 are "not set"; a background of
 * -999 is "not set yet" while a state inherits from another.
 */
public class PSConfigItemState implements Cloneable
{
    /**
     * The states an item can be in.
     */
    public enum ITEM_STATE
    {
        DEFAULT,
        SELECTED,
        DISABLED
    }

    /**
     * In which display orientations an item shows, set apart for phones and tablets.
     */
    public enum DisplayOrientationOption
    {
        ALL,
        PORTRAIT,
        LANDSCAPE,
        NONE;

        boolean shows(final int orientation)
        {
            switch (this) {
                case PORTRAIT:
                    return orientation != Configuration.ORIENTATION_LANDSCAPE;
                case LANDSCAPE:
                    return orientation == Configuration.ORIENTATION_LANDSCAPE;
                case NONE:
                    return false;
                default:
                    return true;
            }
        }
    }

    public boolean enabled = true;
    public DisplayOrientationOption phoneDOO = DisplayOrientationOption.ALL;
    public DisplayOrientationOption tabletDOO = DisplayOrientationOption.ALL;
    public String url;
    public int tintColor;
    public int textColor;
    public int backgroundColor = -999;
    public int heightPercentage = -1;
    public boolean isSquare;
    public String label;
    public String font;
    public int fontSize = -1;
    public int fontStyle;
    public int priority;
    public boolean overflow;
    public boolean hidden;
    public boolean clickable = true;
    public int size = -1;
    public int minWidth = -1;
    public PSConfigAction action;
    public String mTextAlignment;
    public int mMarginLeft;
    public int mMarginRight;
    public int mMarginTop;
    public int mMarginBottom;

    /**
     * The option a config names ("portrait", "landscape", "none", in any letter case); anything
     * else shows in all orientations.
     */
    public static DisplayOrientationOption getDisplayOrientationOption(final String option)
    {
        for (DisplayOrientationOption value : DisplayOrientationOption.values()) {
            if (value.name().equalsIgnoreCase(option)) {
                return value;
            }
        }
        return DisplayOrientationOption.ALL;
    }

    /**
     * Whether the item shows now: enabled, and its option for this kind of device allows the
     * current orientation.
     */
    public boolean isEnabled(final Context context)
    {
        return enabled && getOption(context).shows(context.getResources().getConfiguration().orientation);
    }

    /**
     * Whether the item's showing differs between the old orientation and the current one.
     */
    public static boolean hasDisplayChanged(final Context context, final int oldOrientation, final PSConfigItemState state)
    {
        final int orientation = context.getResources().getConfiguration().orientation;
        if (state == null || orientation == oldOrientation) {
            return false;
        }
        DisplayOrientationOption option = state.getOption(context);
        return option.shows(orientation) != option.shows(oldOrientation);
    }

    private DisplayOrientationOption getOption(final Context context)
    {
        return DeviceUtils.isPhone(context) ? phoneDOO : tabletDOO;
    }

    @Override
    public PSConfigItemState clone()
    {
        try {
            return (PSConfigItemState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
