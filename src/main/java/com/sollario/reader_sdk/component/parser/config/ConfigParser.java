package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigDefaults;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReader;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.IParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Parses the whole config text into a PSConfig, one section at a time (a text that is not a JSON
 * object gives null); the "defaults" item state becomes the config manager's default item state.
 * Collects the item image URLs ("logoURL") to cache.
 */
public class ConfigParser extends BasicParser<PSConfig>
{
    private static final String TAG = ConfigParser.class.getSimpleName();
    private static final String IMAGE_URL_KEY = "logoURL";

    @Override
    public PSConfig parse(Object data)
    {
        super.parse(data);
        // A body that is not a JSON object gives no config (the SDK then cannot start).
        if (mRootJson == null)
            return null;

        try
        {
            mResult = new PSConfig();

            // The config's default item state, parsed first, stands in for what the items of the
            // other sections leave out.
            mResult.defaults = (PSConfigDefaults) parseSection("defaults", new ConfigDefaultsParser());
            if (mResult.defaults != null && mResult.defaults.defaultsItemState != null)
                getConfigManager().setDefaultConfigItemState(mResult.defaults.defaultsItemState);
            mResult.reader = (PSConfigGenericReader) parseSection("reader", new ConfigGenericReaderParser());
            mResult.articles = (PSConfigGenericReader) parseSection("articles", new ConfigGenericReaderParser());
            mResult.archive = (PSConfigGenericView) parseSection("archive", new ConfigGenericViewParser());
            mResult.pageBrowser = (PSConfigGenericView) parseSection("pageBrowser", new ConfigGenericViewParser());
            mResult.search = (PSConfigGenericView) parseSection("search", new ConfigGenericViewParser());
            mResult.menu = (PSConfigMenu) parseSection("menu", new ConfigMenuParser<PSConfigMenu>());

            collectImageUrls(mRootJson);
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        return mResult;
    }

    /**
     * The section's object, or null when the config leaves it out; each section parser reports its
     * own failures, so the other sections still parse.
     */
    private Object parseSection(final String key, final IParser<?> parser)
    {
        JSONObject sectionJson = mRootJson.optJSONObject(key);
        return sectionJson != null ? getParserManager().parse(parser, sectionJson, null) : null;
    }

    private void collectImageUrls(final Object json)
    {
        if (json instanceof JSONObject)
        {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                Object value = object.opt(key);
                if (IMAGE_URL_KEY.equals(key) && value instanceof String && !((String) value).isEmpty())
                {
                    if (!mResult.getCachableImages().contains(value))
                        mResult.getCachableImages().add((String) value);
                }
                else
                {
                    collectImageUrls(value);
                }
            }
        }
        else if (json instanceof JSONArray)
        {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++)
                collectImageUrls(array.opt(i));
        }
    }

    /**
     * The reader's and the articles' views: a generic view whose settings are reader settings.
     */
    static class ConfigGenericReaderParser extends ConfigBasicParser<PSConfigGenericReader, PSConfigGenericReaderSettings>
    {
        @Override
        protected PSConfigGenericReader getResult()
        {
            return new PSConfigGenericReader();
        }

        @Override
        protected PSConfigGenericReaderSettings parseSettings(JSONObject jsonSettings)
        {
            Object result = getParserManager().parse(new ConfigGenericReaderSettingsParser(), jsonSettings, null);
            return result instanceof PSConfigGenericReaderSettings ? (PSConfigGenericReaderSettings) result : null;
        }
    }
}
