/*
 * Builds a PSConfigNavigationBar from JSON settings plus three item lists under "left", "middle"
 * and "right". Nested pieces are handed to other parsers through the parser manager:
 * ConfigItemParser for items and the toggle, ConfigTabSettingsParser for tab settings and
 * ConfigRadiusParser for corner radii. Each method catches and reports its own errors through
 * ReaderManager and returns whatever it has built so far, so a bad part leaves defaults rather
 * than failing the whole bar. ConfigMenuParser uses this class for menu headers and footers.
 */
package com.sollario.reader_sdk.component.parser.config;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigTabBarSettings;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.component.styling.IStylingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigNavigationBarParser extends BasicParser<PSConfigNavigationBar>
{
    private static final String TAG = ConfigNavigationBarParser.class.getSimpleName();

    @Override
    public PSConfigNavigationBar parse(Object inputJson)
    {
        // Must run before mRootJson is read.
        super.parse(inputJson);

        try
        {
            mResult = new PSConfigNavigationBar();

            JSONObject settingsJson = mRootJson.optJSONObject("settings");
            if(settingsJson != null)
                mResult.settings = parseSettings(settingsJson);

            JSONObject itemsJson = mRootJson.optJSONObject("items");
            // Called even when "items" is missing. A null itemsJson then throws inside
            // parseNavigationBarItems, is reported there, and an empty items object is returned.
            mResult.items = parseNavigationBarItems(itemsJson);
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return mResult;
    }

    public List<PSConfigItem> parseItems(JSONArray jsonArray)
    {
        try
        {
            // Every element of the array becomes a PSConfigItem through ConfigItemParser.
            Object resultObj = getParserManager().parse(new ListParser(new ConfigItemParser()), jsonArray, null);

            if (resultObj instanceof List)
                return (List<PSConfigItem>) resultObj;
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        // Reached on an exception or when the result is not a List, so callers never get null.
        return new ArrayList<>();
    }

    public PSConfigNavigationBarItems parseNavigationBarItems(JSONObject itemsJson)
    {
        PSConfigNavigationBarItems items = new PSConfigNavigationBarItems();

        try
        {
            JSONArray leftItems = itemsJson.optJSONArray("left");

            // Each side is independent. A missing side keeps the value from the
            // PSConfigNavigationBarItems constructor, and a failed side becomes an empty list.
            if (leftItems != null)
                items.left = parseItems(leftItems);

            JSONArray middleItems = itemsJson.optJSONArray("middle");
            if (middleItems != null)
                items.middle = parseItems(middleItems);

            JSONArray rightItems = itemsJson.optJSONArray("right");
            if (rightItems != null)
                items.right = parseItems(rightItems);
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return items;
    }

    public PSConfigNavigationBarSettings parseSettings(JSONObject settingsJson)
    {
        PSConfigNavigationBarSettings settings = new PSConfigNavigationBarSettings();

        try
        {
            // Only isHeader defaults to true; the other flags default to false.
            settings.exists = settingsJson.optBoolean("exists", false);
            settings.showsOnLaunch = settingsJson.optBoolean("showsOnLaunch", false);
            settings.isHeader = settingsJson.optBoolean("isHeader", true);
            settings.requiresShadow = settingsJson.optBoolean("requiresShadow", false);
            // The literal "#FFFFFF" is converted when no background is given.
            settings.backgroundColor = IStylingManager.colorHexStringToColorInt(settingsJson.optString("backgroundColor", "#FFFFFF"));
            settings.bkgCornerRadius = settingsJson.optInt("bkgCornerRadius", 0);

            JSONObject toggleJson = settingsJson.optJSONObject("toggle");

            if (toggleJson != null)
            {
                // The toggle is a full config item and is stored only when the parser returns a
                // PSConfigItem.
                Object resultObj = getParserManager().parse(new ConfigItemParser(), toggleJson, null);

                if (resultObj instanceof PSConfigItem)
                    settings.toolbarToggle = (PSConfigItem) resultObj;
            }

            final String navBarHideType = settingsJson.optString("navBarHideType", "");

            if(!TextUtils.isEmpty(navBarHideType))
            {
                // "KINEMATIC" in any case maps to KINETIC. Any other value is upper-cased in the
                // US locale and looked up by name, for example "fade" becomes FADE.
                if("KINEMATIC".equalsIgnoreCase(navBarHideType))
                    settings.navBarHideType = PSNavigationBarView.NavBar_HideType.KINETIC;
                else
                    settings.navBarHideType = PSNavigationBarView.NavBar_HideType.valueOf(navBarHideType.toUpperCase(Locale.US));
            }

            final JSONObject tabBarSettingsJson = settingsJson.optJSONObject("tabSettings");

            if(tabBarSettingsJson != null)
            {
                Object resultObj = getParserManager().parse(new ConfigTabSettingsParser(), tabBarSettingsJson, null);

                // Any other result, such as null from a failed parse, leaves tabBarSettings
                // unchanged.
                if (resultObj instanceof PSConfigTabBarSettings)
                    settings.tabBarSettings = (PSConfigTabBarSettings) resultObj;
            }

            final JSONObject radiusStyleJson = settingsJson.optJSONObject("radiusStyle");

            if(radiusStyleJson != null)
            {
                Object resultObj = getParserManager().parse(new ConfigRadiusParser(), radiusStyleJson, null);

                if(resultObj instanceof PSRadiusStyle)
                    settings.radiusStyle = (PSRadiusStyle) resultObj;
            }
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        // Returned even after a failure, holding every field set before the exception.
        return settings;
    }
}
