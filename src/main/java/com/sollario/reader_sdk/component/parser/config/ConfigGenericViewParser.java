/*
 * Turns a JSON settings object into a PSConfigGenericViewSettings with flags, counts, a corner
 * radius and five colours. Any failure is reported through ReaderManager as a ContentException,
 * and the method then returns null rather than a half-filled object.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.styling.IStylingManager;

import org.json.JSONObject;

public class ConfigGenericViewParser extends ConfigBasicParser<PSConfigGenericView, PSConfigGenericViewSettings>
{
    private static final String TAG = ConfigGenericViewParser.class.getSimpleName();

    @Override
    protected PSConfigGenericView getResult()
    {
        return new PSConfigGenericView();
    }

    @Override
    public PSConfigGenericViewSettings parseSettings(JSONObject settingsJson)
    {
        // Stays null when settingsJson is null, so callers get null both for absent settings and
        // for a failed parse.
        PSConfigGenericViewSettings settings = null;

        if(settingsJson != null)
        {
            try
            {
                settings = new PSConfigGenericViewSettings();

                // optBoolean and optInt return false and 0 for missing keys, so an absent "exists"
                // means false and an absent "columns" means 0.
                settings.exists = settingsJson.optBoolean("exists");
                settings.columns = settingsJson.optInt("columns");
                settings.bkgCornerRadius = settingsJson.optInt("bkgCornerRadius", 0);

                // A missing colour key passes "" to colorHexStringToColorIntOrInvalid, and the
                // field takes whatever that method returns for it.
                settings.textColor = IStylingManager.colorHexStringToColorIntOrInvalid(settingsJson.optString("textColor", ""));
                settings.backgroundColor = IStylingManager.colorHexStringToColorIntOrInvalid(settingsJson.optString("backgroundColor", ""));
                settings.buttonColor = IStylingManager.colorHexStringToColorIntOrInvalid(settingsJson.optString("buttonColor", ""));
                settings.buttonTextColor = IStylingManager.colorHexStringToColorIntOrInvalid(settingsJson.optString("buttonTextColor", ""));
                // The JSON key is "selectionColor" but the field is spelled selectionColour.
                settings.selectionColour = IStylingManager.colorHexStringToColorIntOrInvalid(settingsJson.optString("selectionColor", ""));
            }
            catch (Throwable exception)
            {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(exception);
                ReaderManager.reportError(contentException);
                // Throws away the partly filled settings so that no half-parsed object reaches the
                // caller.
                return null;
            }
        }
        return settings;
    }
}
