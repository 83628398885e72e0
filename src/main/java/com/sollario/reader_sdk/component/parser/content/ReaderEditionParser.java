/*
 * Turns one edition object into a ReaderEdition: scalar fields first, then sections and pages.
 * Each page is stamped with the edition's id, publication id and numeric last-modified value.
 * Sections and pages are read only when their arrays exist, so the same code reads full feeds and
 * list summaries. The constructor's guid fills a missing id, and its flags mark the edition and
 * every page.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.parser.BasicParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a ReaderEdition from an edition feed, or from an edition summary in a publication's
 * list (which has no sections or pages). Format:
 * <pre>
 * {"id":"ed1","name":"The Daily 05/03/2021","date":"05/03/2021","publicationId":"pub1",
 *  "publicationName":"The Daily","pageCount":8,"zipUrl":"http://...","lastModified":"05/03/2021 06:00",
 *  "popoverListUrl":"http://.../popovers/ed1",
 *  "sections":[{"name":"News","startPage":1}],
 *  "pages":[{"id":"ed1_p1","pageNum":1,"name":"1","displayName":"A1","iosPid":"ed1_p1",
 *            "url":"http://.../page.jpg","thumbnailUrl":"http://.../thumb.jpg","encrypted":false}]}
 * </pre>
 * "lastModified" is epoch millis when a number (summaries) and a display text when a string (feeds).
 * A missing id takes the guid given; a section's target is its start page as text; a page's iOS
 * page id defaults to its id; the page count defaults to the number of pages.
 */
public class ReaderEditionParser extends BasicParser<ReaderEdition>
{
    private static final String TAG = ReaderEditionParser.class.getSimpleName();

    private final String mEditionGuid;
    private final boolean mFromCache;
    private final boolean mFromZip;

    public ReaderEditionParser(String editionGuid, boolean fromCache, boolean fromZip)
    {
        mEditionGuid = editionGuid;
        mFromCache = fromCache;
        mFromZip = fromZip;
    }

    @Override
    public ReaderEdition parse(Object data, int position)
    {
        super.parse(data, position);
        try
        {
            ReaderEdition edition = new ReaderEdition();
            // A missing id falls back to the constructor's guid, which is null when
            // ReaderPublicationParser builds this parser for summaries.
            edition.setId(mRootJson.optString("id", mEditionGuid));
            edition.setName(mRootJson.optString("name", null));
            edition.setDisplayName(edition.getName());
            edition.setDate(mRootJson.optString("date", null));
            edition.setPublicationId(mRootJson.optString("publicationId", null));
            edition.setPublicationName(mRootJson.optString("publicationName", null));
            edition.setZipUrl(mRootJson.optString("zipUrl", null));
            edition.setPopupListUrl(mRootJson.optString("popoverListUrl", null));
            // Only a number or a string is kept; any other type, or no value, leaves both
            // last-modified fields as the edition had them. For example, 1614924000000 sets the
            // millis and "05/03/2021 06:00" sets the text.
            Object lastModified = mRootJson.opt("lastModified");
            if (lastModified instanceof Number)
            {
                edition.setLastModified(((Number) lastModified).longValue());
            }
            else if (lastModified instanceof String)
            {
                edition.setLastModifiedString((String) lastModified);
            }
            edition.setIsFromCache(mFromCache);
            edition.setIsFromZip(mFromZip);

            JSONArray sectionsJson = mRootJson.optJSONArray("sections");
            if (sectionsJson != null)
            {
                List<ReaderSection> sections = new ArrayList<>(sectionsJson.length());
                for (int i = 0; i < sectionsJson.length(); i++)
                {
                    JSONObject sectionJson = sectionsJson.optJSONObject(i);
                    // Entries that are not objects are skipped. A section without startPage gets
                    // 0, and its target defaults to that page as text, so startPage 5 gives target
                    // "5".
                    if (sectionJson != null)
                    {
                        ReaderSection section = new ReaderSection();
                        section.name = sectionJson.optString("name", null);
                        section.startPage = sectionJson.optInt("startPage");
                        section.target = sectionJson.optString("target", String.valueOf(section.startPage));
                        sections.add(section);
                    }
                }
                // Without a "sections" array the sections are never set, and the edition keeps its
                // own default.
                edition.setSections(sections);
            }

            JSONArray pagesJson = mRootJson.optJSONArray("pages");
            if (pagesJson != null)
            {
                List<BaseReaderPage> pages = new ArrayList<>(pagesJson.length());
                for (int i = 0; i < pagesJson.length(); i++)
                {
                    JSONObject pageJson = pagesJson.optJSONObject(i);
                    if (pageJson != null)
                    {
                        // Pages are parsed only after id, publication id and last-modified are set
                        // on the edition, because parsePage copies them from it.
                        pages.add(parsePage(pageJson, edition));
                    }
                }
                edition.setPages(pages);
            }
            // An explicit pageCount wins. Otherwise the count is the array length, including
            // skipped non-object entries, or 0 with no array. Three entries with one null give a
            // count of 3 but only two pages.
            edition.setPageCount(mRootJson.optInt("pageCount", pagesJson == null ? 0 : pagesJson.length()));
            // Assigned only at the end, so a failure returns mResult as it was before this call.
            mResult = edition;
        }
        catch (Throwable e)
        {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_FAILED, TAG, e));
        }
        return mResult;
    }

    /**
     * Builds one normal page. Name and id are set before display name and iOS page id so they can
     * serve as fallbacks; the page number and encrypted flag default to 0 and false. With a string
     * lastModified, the page copies whatever numeric value the edition holds unset.
     */
    private ReaderPage parsePage(JSONObject json, ReaderEdition edition)
    {
        ReaderPage page = new ReaderPage();
        page.setId(json.optString("id", null));
        page.setPageNum(json.optInt("pageNum"));
        page.setName(json.optString("name", null));
        page.setDisplayName(json.optString("displayName", page.getName()));
        page.setIosPid(json.optString("iosPid", page.getId()));
        page.setUrl(json.optString("url", null));
        page.setThumbnailUrl(json.optString("thumbnailUrl", null));
        page.setIsEncrypted(json.optBoolean("encrypted"));
        page.setPageType("normal");
        page.setEditionGuid(edition.getId());
        page.setPubGuid(edition.getPublicationId());
        page.setLastModified(edition.getLastModified());
        page.setIsFromCache(mFromCache);
        page.setIsFromZip(mFromZip);
        return page;
    }
}
