/*
 * Template for parsing one configurable view. The subclass supplies the empty result object
 * through getResult and builds its settings through parseSettings. This class fills the shared
 * sections menu, floatingMenu, navigationBar and footer by running dedicated sub-parsers through
 * the parser manager. A section missing from the JSON leaves that field as getResult created it.
 * The navigation bar and the footer both use the navigation-bar parser; the first lands in header.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONObject;

public abstract class ConfigBasicParser<T extends PSConfigGenericView, S extends PSConfigGenericViewSettings> extends BasicParser<T> {

    private static final String TAG = ConfigBasicParser.class.getSimpleName();

    @Override
    public T parse(Object data) {
        super.parse(data);

        try{

            //get the result object that corresponds with this view
            mResult = getResult();

            // mResult is assigned before mRootJson is read. So when the root is not a JSON object,
            // this throws, the error is reported, and the bare object from getResult is returned
            // instead of null.
            JSONObject jsonSettings = mRootJson.optJSONObject("settings");
            if (jsonSettings != null){
                mResult.settings = parseSettings(jsonSettings);
            }

            JSONObject jsonMenu = mRootJson.optJSONObject("menu");
            if (jsonMenu != null){
                mResult.menu = parseMenu(jsonMenu);
            }

            JSONObject jsonFloatingMenu = mRootJson.optJSONObject("floatingMenu");
            if (jsonFloatingMenu != null){
                mResult.floatingMenu = parseFloatingMenu(jsonFloatingMenu);
            }

            JSONObject jsonNavigationBar = mRootJson.optJSONObject("navigationBar");
            if (jsonNavigationBar != null){
                // The "navigationBar" key fills the header field, and "footer" below reuses the
                // same parser for the footer field.
                mResult.header = parseToolbar(jsonNavigationBar);
            }

            JSONObject jsonFooter = mRootJson.optJSONObject("footer");
            if (jsonFooter != null){
                mResult.footer = parseToolbar(jsonFooter);
            }

        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return mResult;
    }

    protected abstract T getResult();

    protected abstract S parseSettings(JSONObject jsonSettings);

    /**
     * A new ConfigMenuParser is created on each call because parsers keep per-call state in their
     * fields. Null is returned when the JSON is null, when the parse fails, or when the parser
     * returns anything other than a PSConfigMenu.
     */
    public PSConfigMenu parseMenu(JSONObject jsonMenu){
        if (jsonMenu != null){
            try{
                Object item = mParserManager.parse(new ConfigMenuParser(), jsonMenu, null);
                if (item instanceof PSConfigMenu){
                    return (PSConfigMenu)item;
                }
            } catch (Throwable e){
                ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                error.setInternalException(e);
                ReaderManager.reportError(error);
            }
        }

        return null;
    }

    /**
     * Works like parseMenu. The floating-menu parser returns its own PSConfigFloatingMenu, built
     * on top of the plain menu fields.
     */
    public PSConfigFloatingMenu parseFloatingMenu(JSONObject jsonFloatingMenu){
        if (jsonFloatingMenu != null){
            try{
                Object item = mParserManager.parse(new ConfigFloatingMenuParser(), jsonFloatingMenu, null);
                if (item instanceof PSConfigFloatingMenu){
                    return (PSConfigFloatingMenu)item;
                }
            } catch (Throwable e){
                ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                error.setInternalException(e);
                ReaderManager.reportError(error);
            }
        }

        return null;
    }

    /**
     * Used for both the header and the footer, so each call gets a separate
     * ConfigNavigationBarParser and a separate result.
     */
    public PSConfigNavigationBar parseToolbar(JSONObject jsonTopBar){
        if (jsonTopBar != null){
            try{
                Object item = mParserManager.parse(new ConfigNavigationBarParser(), jsonTopBar, null);
                if (item instanceof PSConfigNavigationBar){
                    return (PSConfigNavigationBar)item;
                }
            } catch (Throwable e){
                ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                error.setInternalException(e);
                ReaderManager.reportError(error);
            }
        }

        return null;
    }
}
