/*
 * Builds a PSConfigMenu from JSON. It may have four parts: settings, an item list, and header and
 * footer navigation bars, and each is parsed only when its key is present. Items go through
 * ListParser with ConfigItemParser. Header and footer both go through ConfigNavigationBarParser,
 * and the overflow header goes through ConfigItemParser, always via the parser manager. Each
 * section method catches and reports its own errors, so one bad section does not stop the others
 * from being filled.
 */
package com.sollario.reader_sdk.component.parser.config;

import android.graphics.Color;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuItems;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigMenuParser<T extends PSConfigMenu> extends BasicParser<PSConfigMenu>
{
    private static final String TAG = ConfigMenuParser.class.getSimpleName();

    @Override
    public PSConfigMenu parse(Object inputJson)
    {
        // Must run before mRootJson is read below.
        super.parse(inputJson);

        try
        {
            // A new menu is created on each call. Any section that is missing stays at the
            // PSConfigMenu default.
            mResult = new PSConfigMenu();
            JSONObject settingsJson = mRootJson.optJSONObject("settings");

            if(settingsJson != null)
                mResult.settings = parseSettings(settingsJson);

            JSONArray itemsJson = mRootJson.optJSONArray("items");
            if(itemsJson != null)
                mResult.items = parseMenuItems(itemsJson);

            JSONObject headerJson = mRootJson.optJSONObject("header");
            // Header and footer use the same parsing, because both are navigation bars.
            if(headerJson != null)
                mResult.header = parseToolbar(headerJson);

            JSONObject footerJson = mRootJson.optJSONObject("footer");
            if(footerJson != null)
                mResult.footer = parseToolbar(footerJson);
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return mResult;
    }

    public PSConfigNavigationBar parseToolbar(JSONObject toolbarJson)
    {
        // Stays null for a null argument, for a failed parse, or for a result of some other type.
        PSConfigNavigationBar result = null;

        if(toolbarJson != null)
        {
            try
            {
                Object resultObj = mParserManager.parse(new ConfigNavigationBarParser(), toolbarJson, null);

                if(resultObj instanceof PSConfigNavigationBar)
                    result = (PSConfigNavigationBar) resultObj;
            }
            catch (Throwable e)
            {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        }

        return result;
    }

    public List<PSConfigItem> parseItems(JSONArray itemsJson)
    {
        List<PSConfigItem> items = null;

        // This method has no catch of its own. An exception here reaches the try in
        // parseMenuItems, or the caller when it is called directly.
        IParserManager parserManager = getParserManager();

        Object resultObj = parserManager.parse(new ListParser(new ConfigItemParser()), itemsJson, null);

        // A result that is not a List gives an empty list, so this method never returns null.
        if (resultObj instanceof List)
            items = (List<PSConfigItem>) resultObj;
        else
            items = new ArrayList<>();

        return items;
    }

    public PSConfigMenuItems parseMenuItems(JSONArray itemsJson)
    {
        // Always returned, even after an error. When itemsJson is null, its items field keeps the
        // constructor's value.
        PSConfigMenuItems items = new PSConfigMenuItems();

        try
        {
            if(itemsJson != null)
                items.items = parseItems(itemsJson);

            PSUtils.isDebug();
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return items;
    }

    public PSConfigMenuSettings parseSettings(JSONObject settingsJson)
    {
        // Created before the try, so a failure still returns an object holding the fields set up
        // to that point.
        PSConfigMenuSettings settings = new PSConfigMenuSettings();

        try
        {
            // A null settingsJson throws here. It is reported, and the untouched defaults are
            // returned.
            settings.exists = settingsJson.optBoolean("exists");
            settings.originates = settingsJson.optString("originates");
            // When the key is absent, the literal "#FFFFFF" or "#000000" is converted instead.
            // These go through colorHexStringToColorInt, not the OrInvalid variant used elsewhere.
            settings.backgroundColor = IStylingManager.colorHexStringToColorInt(settingsJson.optString("backgroundColor", "#FFFFFF"));
            settings.dividerColor = IStylingManager.colorHexStringToColorInt(settingsJson.optString("dividerColor", "#000000"));
            settings.autoCloseOnItemClick = settingsJson.optBoolean("autoCloseOnItemClick", true);
            settings.shouldBlockOutsideTouch = settingsJson.optBoolean("shouldBlockOutsideTouch", true);
            settings.shouldRevealBackground = settingsJson.optBoolean("shouldRevealBackground", false);

            // 0 is stored when width or height is missing.
            settings.menuWidth = settingsJson.optInt("menuWidth", 0);
            settings.menuHeight = settingsJson.optInt("menuHeight", 0);

            String touchReceiverViewBkgColor = settingsJson.optString("blockTouchBackgroundColour");
            // A missing or empty "blockTouchBackgroundColour" (spelled with "u") gives
            // Color.TRANSPARENT.
            settings.blockTouchBackgroundColour = !TextUtils.isEmpty(touchReceiverViewBkgColor) ? IStylingManager.colorHexStringToColorInt(touchReceiverViewBkgColor) : Color.TRANSPARENT;

            JSONObject overflowHeader = settingsJson.optJSONObject("overflowHeader");

            if(overflowHeader != null)
            {
                // The overflow header is a full config item, with its own states, parsed through
                // ConfigItemParser.
                Object resultObj = getParserManager().parse(new ConfigItemParser(), overflowHeader, null);

                if(resultObj instanceof PSConfigItem)
                    settings.overflowHeader = (PSConfigItem) resultObj;
            }
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return settings;
    }
}
