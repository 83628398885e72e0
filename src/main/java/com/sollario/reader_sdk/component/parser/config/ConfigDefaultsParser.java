/*
 * Builds PSConfigDefaults. At present it fills only the default item state, which is read from the
 * "defaultItemState" key and handed to ConfigItemStateParser through the parser manager.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigDefaults;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.IParserManager;

public class ConfigDefaultsParser extends BasicParser<PSConfigDefaults> {

    private static final String TAG = ConfigDefaultsParser.class.getSimpleName();

    @Override
    public PSConfigDefaults parse(Object data) {
        super.parse(data);

        try{
            // The result is created before mRootJson is read, so a missing root is reported and an
            // empty PSConfigDefaults is returned rather than null.
            mResult = new PSConfigDefaults();
            IParserManager manager = getParserManager();

            // The value is taken as text; when the key holds a nested JSON object, optString
            // yields that object's JSON text, which the item-state parser then receives.
            String jsonDefaultItemState = mRootJson.optString("defaultItemState");
            if (jsonDefaultItemState != null){
                Object item = manager.parse(new ConfigItemStateParser(), jsonDefaultItemState, null);
                // The item state is stored only if the parser returns a PSConfigItemState;
                // otherwise the field keeps whatever PSConfigDefaults gives it.
                if (item instanceof PSConfigItemState){
                    mResult.defaultsItemState = (PSConfigItemState) item;
                }
            }

        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return mResult;
    }
}
