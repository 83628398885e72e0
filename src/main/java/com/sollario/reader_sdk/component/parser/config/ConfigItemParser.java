/*
 * Builds one PSConfigItem from JSON and gives it a fresh random GUID and a type, which defaults to
 * "image". The item's per-state appearance is collected into a String-keyed map in one of two
 * ways. If a "states" object exists, MapParser runs ConfigItemStateParser on each entry. Otherwise
 * the whole root object is parsed once as the DEFAULT state. Each map key is then upper-cased and
 * turned into an ITEM_STATE before it is stored in the item's state map.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.MapParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ConfigItemParser extends BasicParser<PSConfigItem>
{
    private static final String TAG = ConfigItemParser.class.getSimpleName();

    @Override
    public PSConfigItem parse(Object jsonObj)
    {
        // A position of -1 is passed when the caller gives none.
        return parse(jsonObj, -1);
    }

    @Override
    public PSConfigItem parse(Object jsonObj, int position)
    {
        // Must run first, because everything below reads mRootJson and mParserManager.
        super.parse(jsonObj, position);

        try
        {
            mResult = new PSConfigItem();

            mResult.type = mRootJson.optString("type", "image");

            // The ID is random for each call, so parsing the same JSON twice gives two items with
            // different GUIDs.
            mResult.mGuid = UUID.randomUUID().toString();

            JSONObject statesJson = mRootJson.optJSONObject("states");
            Map<String, PSConfigItemState> states = null;

            if (statesJson != null)
            {
                Object statesResult = mParserManager.parse(new MapParser(new ConfigItemStateParser()), statesJson, null);

                // Any other result, including null from a failed map parse, leaves an empty map,
                // and the item then has no states.
                if (statesResult instanceof HashMap)
                    states = (Map<String, PSConfigItemState>) statesResult;
                else
                    states = new HashMap<>();
            }
            else //No "states" object: the root itself is parsed as the default state
            {
                states = new HashMap<>();
                // The whole root object, including "type" and any other item-level keys, is handed
                // to the state parser.
                Object stateResult = mParserManager.parse(new ConfigItemStateParser(), mRootJson, null);

                if (stateResult instanceof PSConfigItemState)
                {
                    String state = PSConfigItemState.ITEM_STATE.DEFAULT.name();
                    PSConfigItemState actionState = (PSConfigItemState) stateResult;

                    states.put(state, actionState);
                }
            }

            for (String stateKey : states.keySet())
            {
                try
                {
                    // Keys match ITEM_STATE names without regard to case. For example, "default"
                    // becomes DEFAULT. An unknown key makes valueOf throw.
                    PSConfigItemState.ITEM_STATE state = PSConfigItemState.ITEM_STATE.valueOf(stateKey.toUpperCase());
                    PSConfigItemState actionState = states.get(stateKey);

                    mResult.getStates().put(state, actionState);
                }
                catch (Throwable exception)
                {
                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    contentException.setInternalException(exception);
                    ReaderManager.reportError(contentException);
                }
            }
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }

        // Returned even after a failure, so the caller may get an item whose states are only
        // partly filled.
        return mResult;
    }
}
