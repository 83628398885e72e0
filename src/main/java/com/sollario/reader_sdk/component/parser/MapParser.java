/*
 * Builds a map from each JSON key to its parsed value, for JSON-object values only. The "default"
 * entry is parsed first and passed to the item parser with setDefault before the other entries are
 * parsed, so it is in place when they are. The map also stores it under "default".
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MapParser <V> extends BasicParser<Map<String, V>> {

    private static final String TAG = MapParser.class.getSimpleName();

    private IParser<V> mItemParser;

    public MapParser(IParser<V> itemParser){
        mItemParser = itemParser;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, V> parse(Object data) {
        super.parse(data);

        try{
            IParserManager manager = getParserManager();
            // Only a root JSON object is handled: for an array, markup or unrecognised input
            // mRootJson is null, this line throws, the error is reported and null is returned.
            int length = mRootJson.length();

            mResult = new HashMap<String, V>(length);

            //make sure default is stored in map of results
            JSONObject defItemJson = mRootJson.optJSONObject("default");
            if (defItemJson != null){
                V defItem = (V) manager.parse(mItemParser, defItemJson, null);
                if (defItem != null){
                    mResult.put("default", defItem);
                    mItemParser.setDefault(defItem);
                }
            }

            Iterator<String> keys = mRootJson.keys();
            while (keys.hasNext()){
                String id = keys.next();
                // Keys equal to "default" in any case are skipped here, while only the exact
                // lowercase key is read above; a key such as "DEFAULT" is therefore stored in
                // neither place.
                if (!"default".equalsIgnoreCase(id)){
                    Object obj = mRootJson.opt(id);
                    // Values that are not JSON objects, and items the parser returns as null, are
                    // left out of the map.
                    if (obj instanceof JSONObject){
                        V item = (V) manager.parse(mItemParser, obj, null);
                        if (item != null){
                            mResult.put(id, item);
                        }
                    }
                }
            }

        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return mResult;
    }

    /**
     * The map has no single default of its own; defaults are passed on to the item parser instead.
     */
    @Override
    public void setDefault(Map<String, V> defaultValue) {
        //don't do anything as method isn't being used for the map object
    }
}
