package com.sollario.reader_sdk.component.object.config;

import java.util.List;

/**
 * The left, middle and right item groups of a navigation bar; a group the config leaves out is null.
 */
public class PSConfigNavigationBarItems
{
    public List<PSConfigItem> left;
    public List<PSConfigItem> middle;
    public List<PSConfigItem> right;

    /** The number of items in the three groups together. */
    public int getItemCount()
    {
        return (left == null ? 0 : left.size()) + (middle == null ? 0 : middle.size()) + (right == null ? 0 : right.size());
    }
}
