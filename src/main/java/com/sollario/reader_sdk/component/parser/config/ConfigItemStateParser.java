/*
 * Reads one item state from JSON on top of an inherited or default state, then sets margins in
 * pixels for the current screen. Most keys are applied only when present and non-empty, so the
 * inherited values survive. The checks differ by kind of value: booleans use has(), strings use an
 * empty check, and integers treat -1 as absent. Nested "action" objects go through
 * ConfigActionParser via the parser manager. Errors are reported as a ContentException, and
 * whatever mResult holds at that moment is still returned.
 */
package com.sollario.reader_sdk.component.parser.config;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.utilities.DeviceUtils;

import org.json.JSONObject;

/**
 * Parses one item state. When mDefault (else the config manager's default item state) is set it
 * is cloned first, so every key absent from the JSON keeps the default's value; that is why most
 * fields are written only when present.
 */
public class ConfigItemStateParser extends BasicParser<PSConfigItemState>
{
    private static final String TAG = ConfigItemStateParser.class.getSimpleName();

    @Override
    public PSConfigItemState parse(Object inputObject)
    {
        // Must precede the body, which reads mRootJson, mDefault, mConfigManager and
        // mReaderManager.
        super.parse(inputObject);

        try
        {
            final IParserManager parserManager = getParserManager();

            // Without a state to inherit from, the config manager's default item state (read
            // from defaultState.json before the config) stands in.
            if (mDefault != null)
                mResult = mDefault.clone();
            else if (mConfigManager != null && mConfigManager.getDefaultConfigItemState() != null)
                mResult = mConfigManager.getDefaultConfigItemState().clone();
            else
                mResult = new PSConfigItemState();

            // has() is checked first so that a missing key keeps the inherited value instead of
            // taking optBoolean's fallback.
            if (mRootJson.has("enabled"))
                mResult.enabled = mRootJson.optBoolean("enabled", true);

            if (mRootJson.has("phoneDOO"))
            {
                String orientation = mRootJson.optString("phoneDOO", "");
                // The orientation string is converted by
                // PSConfigItemState.getDisplayOrientationOption. An empty string is passed through
                // when the value is not a string.
                mResult.phoneDOO = PSConfigItemState.getDisplayOrientationOption(orientation);
            }

            if (mRootJson.has("tabletDOO"))
            {
                String orientation = mRootJson.optString("tabletDOO", "");
                mResult.tabletDOO = PSConfigItemState.getDisplayOrientationOption(orientation);
            }

            String logoURL = mRootJson.optString("logoURL", "");
            // An empty value counts as absent, so JSON cannot clear an inherited URL, label, font
            // or colour by sending "".
            if (!TextUtils.isEmpty(logoURL))
                mResult.url = logoURL;

            String tintColor = mRootJson.optString("tintColor", "");
            if (!TextUtils.isEmpty(tintColor))
                mResult.tintColor = IStylingManager.colorHexStringToColorIntOrInvalid(tintColor);

            String textColor = mRootJson.optString("textColor", "");
            if (!TextUtils.isEmpty(textColor))
                mResult.textColor = IStylingManager.colorHexStringToColorIntOrInvalid(textColor);

            // The fallback background is worked out on every call, whether or not it ends up being
            // used.
            int defaultbackground = IStylingManager.colorHexStringToColorIntOrInvalid("#00000000");
            String backgroundColor = mRootJson.optString("backgroundColor", "");
            if (!TextUtils.isEmpty(backgroundColor))
                mResult.backgroundColor = IStylingManager.colorHexStringToColorIntOrInvalid(backgroundColor);
            else if (mResult.backgroundColor == -999)
                mResult.backgroundColor = defaultbackground;

            int heightPercentage = mRootJson.optInt("heightPercent", -1);
            // -1 is the absent marker. An explicit -1 in the JSON is therefore ignored, just like
            // a missing key, and the same holds for fontSize, priority and size.
            if (heightPercentage != -1)
                mResult.heightPercentage = heightPercentage;

            if (mRootJson.has("isSquare"))
                mResult.isSquare = mRootJson.optBoolean("isSquare", false);

            String label = mRootJson.optString("label", "");
            if (!TextUtils.isEmpty(label))
                mResult.label = label;

            String font = mRootJson.optString("font", "");
            if (!TextUtils.isEmpty(font))
                mResult.font = font;

            int fontSize = mRootJson.optInt("fontSize", -1);
            if (fontSize != -1)
                mResult.fontSize = fontSize;

            if (mRootJson.has("fontStyle"))
            {
                // Matching ignores case, and any other text maps to NORMAL. For example, "Bold"
                // gives BOLD, while "bold italic" (with a space) gives NORMAL because only
                // "bolditalic" selects BOLD_ITALIC.
                String fontStyle = mRootJson.optString("fontStyle", "normal");

                int fontStyleType = Typeface.NORMAL;
                if (fontStyle.equalsIgnoreCase("italic"))
                    fontStyleType = Typeface.ITALIC;
                else if (fontStyle.equalsIgnoreCase("bold"))
                    fontStyleType = Typeface.BOLD;
                else if (fontStyle.equalsIgnoreCase("bolditalic"))
                    fontStyleType = Typeface.BOLD_ITALIC;

                mResult.fontStyle = fontStyleType;
            }

            int priority = mRootJson.optInt("priority", -1);
            if (priority != -1)
                mResult.priority = priority;

            if (mRootJson.has("overflow"))
                mResult.overflow = mRootJson.optBoolean("overflow", false);

            if (mRootJson.has("hidden"))
                mResult.hidden = mRootJson.optBoolean("hidden", false);

            if (mRootJson.has("clickable"))
                mResult.clickable = mRootJson.optBoolean("clickable", true);

            int size = mRootJson.optInt("size", -1);
            if (size != -1)
                mResult.size = size;

            // minWidth is filled from the same "size" key as size.
            int minWidth = mRootJson.optInt("size", -1);
            if (minWidth != -1)
                mResult.minWidth = minWidth;

            JSONObject actionJson = mRootJson.optJSONObject("action");
            if (actionJson != null)
            {
                Object result = parserManager.parse(new ConfigActionParser(), actionJson, null);

                // A result that is not a PSConfigAction, such as null from a failed parse, keeps
                // the inherited action.
                if (result instanceof PSConfigAction)
                    mResult.action = (PSConfigAction) result;
            }

            // optString without a fallback returns "" for a missing key, and the empty check then
            // keeps the inherited alignment.
            final String textAlignment = mRootJson.optString("textAlign");
            if(!TextUtils.isEmpty(textAlignment))
                mResult.mTextAlignment = textAlignment;

            final JSONObject margin = mRootJson.optJSONObject("margin");
            // Margins come from JSON in dp and are stored in px, using the screen density scale
            // and the default margin from the integer resource.
            final float displayDensity = DeviceUtils.getScreenDensityScale(mReaderManager.getApplicationContext());
            final int defaultMargin = mReaderManager.getApplicationContext().getResources().getInteger(R.integer.itemConfig_defaultMargin);

            // Unlike the other fields, margins are not inherited: every path below overwrites all
            // four sides.
            if (margin != null)
            {
                if (margin.has("margin"))
                {
                    // A single "margin" key applies to all four sides and takes priority over the
                    // per-side keys. For example, margin 8 at density 2.0 gives 16 px on each
                    // side.
                    final int marginDp = margin.optInt("margin", defaultMargin);
                    final int marginPx = Math.round(marginDp*displayDensity);
                    mResult.mMarginLeft = marginPx;
                    mResult.mMarginRight = marginPx;
                    mResult.mMarginTop = marginPx;
                    mResult.mMarginBottom = marginPx;
                }
                else
                {
                    // Each side that is missing falls back to the resource default on its own, so
                    // {"marginLeft":4} changes only the left side.
                    final int marginLeftDp = margin.optInt("marginLeft", defaultMargin);
                    final int marginRightDp = margin.optInt("marginRight", defaultMargin);
                    final int marginTopDp = margin.optInt("marginTop", defaultMargin);
                    final int marginBottomDp = margin.optInt("marginBottom", defaultMargin);

                    // Math.round on a float gives the nearest integer. For example, 5 dp at
                    // density 1.5 is 7.5 and becomes 8 px.
                    final int marginLeftPx = Math.round(marginLeftDp*displayDensity);
                    final int marginRightPx = Math.round(marginRightDp*displayDensity);
                    final int marginTopPx = Math.round(marginTopDp*displayDensity);
                    final int marginBottomPx = Math.round(marginBottomDp*displayDensity);

                    mResult.mMarginLeft = marginLeftPx;
                    mResult.mMarginRight = marginRightPx;
                    mResult.mMarginTop = marginTopPx;
                    mResult.mMarginBottom = marginBottomPx;
                }
            }
            else
            {
                // With no "margin" object at all, the resource default is used on every side.
                final int defaultMarginPx = Math.round(defaultMargin*displayDensity);
                mResult.mMarginLeft = defaultMarginPx;
                mResult.mMarginRight = defaultMarginPx;
                mResult.mMarginTop = defaultMarginPx;
                mResult.mMarginBottom = defaultMarginPx;
            }
        }
        catch (Throwable th)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }

        return mResult;
    }
}
