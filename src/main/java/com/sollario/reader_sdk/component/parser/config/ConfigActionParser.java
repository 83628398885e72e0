/*
 * Reads one action object into a PSConfigAction: the name as a string, and the params as a
 * key-to-value map copied from the nested object. Failures are reported through ReaderManager
 * rather than thrown.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses an item's action: {"name": "openCustomView", "params": {"customView": "datePicker"}}.
 */
public class ConfigActionParser extends BasicParser<PSConfigAction>
{
    private static final String TAG = ConfigActionParser.class.getSimpleName();

    @Override
    public PSConfigAction parse(Object data)
    {
        super.parse(data);

        try
        {
            // The result is created before any field is read, so a failure part way through still
            // returns a partly filled action.
            mResult = new PSConfigAction();
            mResult.name = mRootJson.optString("name", "");

            JSONObject paramsJson = mRootJson.optJSONObject("params");
            if (paramsJson != null)
            {
                // Without a "params" object this map is never assigned. Values are copied as raw
                // JSON values, so "datePicker" stays a String and a nested object stays a
                // JSONObject.
                mResult.params = new HashMap<>();
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    mResult.params.put(key, paramsJson.opt(key));
                }
            }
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
