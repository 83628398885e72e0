/*
 * Reads three colour hex strings from a JSON object and converts each into a colour int for a
 * PSConfigTabBarSettings. Failures are reported, not thrown.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigTabBarSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.styling.IStylingManager;

/**
 * Parses a navigation bar's "tabSettings"; a colour left out stays 0, the tab layout's own.
 */
public class ConfigTabSettingsParser extends BasicParser<PSConfigTabBarSettings>
{
    private static final String TAG = ConfigTabSettingsParser.class.getSimpleName();

    @Override
    public PSConfigTabBarSettings parse(Object data)
    {
        super.parse(data);

        try
        {
            // Built before the reads, so an exception part way through returns the settings with
            // only the colours converted up to that point.
            mResult = new PSConfigTabBarSettings();
            // A missing key hands the converter an empty string. Each colour is converted on its
            // own, so one bad value does not affect the other two unless the converter throws.
            mResult.mHairlineColor = IStylingManager.colorHexStringToColorIntOrInvalid(mRootJson.optString("hairlineColor", ""));
            mResult.mTabTextColor = IStylingManager.colorHexStringToColorIntOrInvalid(mRootJson.optString("tabTextColor", ""));
            mResult.mSelectedTabTextColor = IStylingManager.colorHexStringToColorIntOrInvalid(mRootJson.optString("selectedTabTextColor", ""));
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return mResult;
    }
}
