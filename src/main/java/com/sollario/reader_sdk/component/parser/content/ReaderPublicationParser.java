/*
 * Turns one publication object into a ReaderPublication with its id, display name and the editions
 * from its "editions" array, each read by ReaderEditionParser. Only the positioned parse is
 * overridden, so it can run as an item parser for a list of publications; failures are reported,
 * not thrown.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.parser.BasicParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a ReaderPublication with its editions; also an item parser for a list of publications
 * (zones). Format:
 * <pre>
 * {"id":"pub1","name":"The Daily","editions":[EDITION_SUMMARY, ...]}
 * </pre>
 * where each edition summary is read by ReaderEditionParser. A missing id takes the guid given; an
 * edition without a publication id takes the publication's.
 */
public class ReaderPublicationParser extends BasicParser<ReaderPublication>
{
    private static final String TAG = ReaderPublicationParser.class.getSimpleName();

    private final String mPubGuid;

    public ReaderPublicationParser(String pubGuid)
    {
        mPubGuid = pubGuid;
    }

    @Override
    public ReaderPublication parse(Object data, int position)
    {
        super.parse(data, position);
        try
        {
            ReaderPublication publication = new ReaderPublication();
            // Set before the editions loop, because the loop copies this id into any edition that
            // has no publication id of its own.
            publication.setId(mRootJson.optString("id", mPubGuid));
            publication.setDisplayName(mRootJson.optString("name", null));

            // Starts empty, so a publication without an "editions" array still gets an empty list
            // rather than null.
            List<ReaderEdition> editions = new ArrayList<>();
            JSONArray editionsJson = mRootJson.optJSONArray("editions");
            if (editionsJson != null)
            {
                // One edition parser serves every entry. It is built with no guid and both flags
                // false, so a summary without an id gets a null id and is marked as neither cached
                // nor from zip.
                ReaderEditionParser editionParser = new ReaderEditionParser(null, false, false);
                for (int i = 0; i < editionsJson.length(); i++)
                {
                    JSONObject editionJson = editionsJson.optJSONObject(i);
                    // Non-object entries, and entries the edition parser returns null for, are
                    // skipped.
                    ReaderEdition edition = editionJson == null ? null : editionParser.parse(editionJson, i);
                    if (edition != null)
                    {
                        if (edition.getPublicationId() == null)
                        {
                            edition.setPublicationId(publication.getId());
                        }
                        editions.add(edition);
                    }
                }
            }
            publication.setEditions(editions);
            mResult = publication;
        }
        catch (Throwable e)
        {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_FAILED, TAG, e));
        }
        return mResult;
    }
}
