/*
 * Parses a floating menu. It first runs the plain menu parse to fill settings, items, header and
 * footer, then copies those into a new PSConfigFloatingMenu and adds the "fab" item parsed by
 * ConfigItemParser. Any failure returns null for the whole menu instead of a partial one.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.json.JSONObject;

public class ConfigFloatingMenuParser extends ConfigMenuParser<PSConfigFloatingMenu> {

    private static final String TAG = ConfigFloatingMenuParser.class.getSimpleName();

    @Override
    public PSConfigFloatingMenu parse(Object data) {
        super.parse(data);

        try{
            PSConfigFloatingMenu fMenu = new PSConfigFloatingMenu();
            //super results
            fMenu.settings = mResult.settings;
            fMenu.items = mResult.items;
            fMenu.header = mResult.header;
            fMenu.footer = mResult.footer;

            JSONObject fab = mRootJson.optJSONObject("fab");
            if (fab != null){
                fMenu.fab = parseFab(fab);
            }

            return fMenu;
        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return null;
    }

    /**
     * A new ConfigItemParser is created for each call. Null is returned on failure or when the
     * parser does not return a PSConfigItem.
     */
    protected PSConfigItem parseFab(JSONObject fab){
        try{
            Object item = getParserManager().parse(new ConfigItemParser(), fab, null);
            if (item instanceof PSConfigItem){
                return (PSConfigItem)item;
            }
        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return null;
    }
}
