/*
 * Reads four corner radii from a JSON object into a PSRadiusStyle, reporting any failure instead
 * of throwing it.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Parses a navigation bar's "radiusStyle": one radius per corner, 0 when left out.
 */
public class ConfigRadiusParser extends BasicParser<PSRadiusStyle>
{
    private static final String TAG = ConfigRadiusParser.class.getSimpleName();

    @Override
    public PSRadiusStyle parse(Object data)
    {
        super.parse(data);

        try
        {
            // Created before the reads, so a failure still returns the style with whatever corners
            // had been read by then.
            mResult = new PSRadiusStyle();
            // optInt also accepts numeric strings and gives the fallback for missing or
            // non-numeric values, so {"topLeft":8,"topRight":"4"} gives 8, 4, 0, 0.
            mResult.topLeft = mRootJson.optInt("topLeft", 0);
            mResult.topRight = mRootJson.optInt("topRight", 0);
            mResult.bottomLeft = mRootJson.optInt("bottomLeft", 0);
            mResult.bottomRight = mRootJson.optInt("bottomRight", 0);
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
