/*
 * Builds a list by running the item parser, through the parser manager, on each JSON-object
 * element of a root array or each JSON-object value of a root object. Keys of a root object are
 * dropped, and entries that are not JSON objects or that parse to null are skipped, so the list
 * can be shorter than the input.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ListParser<T> extends BasicParser<List<T>>{

    private static final String TAG = ListParser.class.getSimpleName();

    private IParser<T> mItemParser;

    public ListParser(IParser<T> itemParser){
        mItemParser = itemParser;
    }

    @Override
    public List<T> parse(Object data) {
        super.parse(data);

        // If super.parse found neither root, for example for markup or unrecognised input, mResult
        // stays null and null is returned.
        try{
            if (mRootJson != null){
                int length = mRootJson.length();

                mResult = new ArrayList<T>(length);
                Iterator<String> keys = mRootJson.keys();
                // i counts every key, including skipped ones, so each item's position matches its
                // place in the key iteration.
                for (int i=0; keys.hasNext(); i++){
                    String id = keys.next();
                    parseItem(mRootJson.opt(id), i);
                }
            } else if (mRootArray != null){
                int length = mRootArray.length();

                mResult = new ArrayList<T>(length);
                for (int i=0; i < length; i++){
                    Object obj = mRootArray.opt(i);

                    parseItem(obj, i);
                }
            }
        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }

        return mResult;
    }

    @SuppressWarnings("unchecked")
    private void parseItem(Object element, int position){
        try{
            Object item;
            if (element instanceof JSONObject){
                item = getParserManager().parse(mItemParser, element, position, null);
                if (item != null){
                    mResult.add((T) item);
                }
            }
        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }
    }
}
