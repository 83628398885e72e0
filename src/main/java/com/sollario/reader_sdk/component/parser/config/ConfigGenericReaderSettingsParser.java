/*
 * Maps the reader-wide settings JSON onto PSConfigGenericReaderSettings field by field. It also
 * fills an optional advert block and an external query-parameter map, and sets the global
 * Consts.isDebug flag as a side effect. Most fields use org.json opt* getters, so a missing or
 * wrongly typed key gives that field's default instead of failing the parse. Each of the two
 * optional extras has its own error handling, so a problem there does not lose the other settings.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.google.gson.Gson;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.util.Consts;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigGenericReaderSettingsParser extends BasicParser<PSConfigGenericReaderSettings> {

    private static final String TAG = ConfigGenericReaderSettingsParser.class.getSimpleName();

    @Override
    public PSConfigGenericReaderSettings parse(Object data) {
        super.parse(data);

        try{

            //get generic reader settings object
            mResult = new PSConfigGenericReaderSettings();
            // optString gives "" for a missing key, and optBoolean without a second argument gives
            // false.
            mResult.uniqueId = mRootJson.optString("pubGuid");
            mResult.exists = mRootJson.optBoolean("exists");
            mResult.dpsOnLaunch = mRootJson.optBoolean("dpsOnLaunch");
            mResult.broadsheet = mRootJson.optBoolean("broadsheet");
            mResult.magazineMode = mRootJson.optBoolean("magazineMode");
            mResult.navbarOverlayMode = mRootJson.optBoolean("navbarOverlayMode");
            mResult.consumeNavBarSpaceWhenHidden = mRootJson.optBoolean("consumeNavBarSpaceWhenHidden");
            mResult.hideNavbarOnPinchToZoom = mRootJson.optBoolean("hideNavbarOnPinchToZoom");
            mResult.hideNavbarOnScrollArticleScreen = mRootJson.optBoolean("hideNavbarOnScrollArticleScreen");
            // A missing or non-numeric "autoHideNavBars" yields -999.
            mResult.autoHideNavBars = mRootJson.optInt("autoHideNavBars", -999);
            // These keys default to true when absent, unlike the plain optBoolean calls, which
            // default to false.
            mResult.displayNavBarOnLaunch = mRootJson.optBoolean("displayNavBarOnLaunch",true);
            // A missing colour falls back to "#ffffff" before it is converted to a colour int.
            mResult.backgroundColor = IStylingManager.colorHexStringToColorInt(mRootJson.optString("backgroundColor", "#ffffff"));
            mResult.showSearchSuggestions = mRootJson.optBoolean("showSearchSuggestions");
            mResult.showTutorial = mRootJson.optBoolean("showTutorial");
            mResult.alwaysShowTutorial = mRootJson.optBoolean("alwaysShowTutorial");
            mResult.showPrevNextBtns = mRootJson.optBoolean("showPrevNextBtns", true);
            mResult.pageBrowserOnLaunch = mRootJson.optBoolean("pageBrowserOnLaunch", true);
            mResult.isFlatDesign = mRootJson.optBoolean("isFlatDesign", false);
            mResult.disableNativeShare = mRootJson.optBoolean("disableNativeShare", false);
            mResult.ttsLocale = mRootJson.optString("textToSpeechLocale");
            mResult.showPageBrowserSectionInLandscape = mRootJson.optBoolean("showPageBrowserSectionInLandscape", false);


            JSONObject jsonAdvert = mRootJson.optJSONObject("advert");
            if (jsonAdvert != null){
                PSAdvert advert = new PSAdvert();
                advert.showTopBarAd = jsonAdvert.optBoolean("showTopBarAd");
                advert.showBottomBarAd = jsonAdvert.optBoolean("showBottomBarAd");
                advert.adUnit = jsonAdvert.optString("adUnit");
                advert.adType = jsonAdvert.optString("adType");
                mResult.advert = advert;
            }

            mResult.htmlDataParserSelectors = mRootJson.optString("htmlDataParserSelectors", "");

            // A nested try means a bad "externalQueryParam" block is reported without stopping the
            // rest of the parse.
            try{
                //parse and add external query param
                JSONObject jExternalQueryParam = mRootJson.optJSONObject("externalQueryParam");
                if (jExternalQueryParam != null){
                    @SuppressWarnings("unchecked")
                    HashMap map = new Gson().fromJson(jExternalQueryParam.toString(), HashMap.class);
                    // An empty map is ignored, which leaves externalQueryParameters as the new
                    // object had it.
                    if (map != null && map.size() > 0){
                        mResult.externalQueryParameters = map;
                    }
                }
            } catch (Throwable e){
                ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                error.setInternalException(e);
                ReaderManager.reportError(error);
            }

            //check for debugging
            try{
                // getBoolean throws when the key is missing or is not a boolean or a
                // "true"/"false" string. The empty catch then leaves the static flag at its
                // previous value, which is process-wide and stays set from the last parse that had
                // the key.
                Consts.isDebug = mRootJson.getBoolean("debug");
            } catch (Throwable e){}

        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return mResult;
    }
}
