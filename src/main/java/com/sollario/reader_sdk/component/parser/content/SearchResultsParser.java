/*
 * Reads a search response into a SearchResults, adding one SearchResult per object in the
 * "results" array, in array order. Only the positioned parse is overridden, and failures are
 * reported, not thrown.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SearchResults;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the hits of a search:
 * <pre>
 * {"results":[{"id":"ed1","pageNum":3,"displayName":"The Daily 05/03/2021",
 *                             "text":"... &lt;b&gt;word&lt;/b&gt; ..."}]}
 * </pre>
 * where id is the guid of the edition holding the hit. No "results" gives no hits.
 */
public class SearchResultsParser extends BasicParser<SearchResults>
{
    private static final String TAG = SearchResultsParser.class.getSimpleName();

    @Override
    public SearchResults parse(Object data, int position)
    {
        super.parse(data, position);
        try
        {
            SearchResults searchResults = new SearchResults();
            JSONArray resultsJson = mRootJson.optJSONArray("results");
            if (resultsJson != null)
            {
                for (int i = 0; i < resultsJson.length(); i++)
                {
                    JSONObject json = resultsJson.optJSONObject(i);
                    // Non-object entries are skipped. A missing id or display name becomes null, a
                    // missing page number 0, and missing text an empty string, so
                    // [{"id":"ed1","pageNum":3}, 5] gives one hit for ed1, page 3, with a null
                    // name and "" text.
                    if (json != null)
                    {
                        searchResults.results.add(new SearchResult(json.optString("id", null), json.optInt("pageNum"),
                                json.optString("displayName", null), json.optString("text", "")));
                    }
                }
            }
            // Assigned only after the loop, so a failure returns mResult as it was before this
            // call.
            mResult = searchResults;
        }
        catch (Throwable e)
        {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_FAILED, TAG, e));
        }
        return mResult;
    }
}
