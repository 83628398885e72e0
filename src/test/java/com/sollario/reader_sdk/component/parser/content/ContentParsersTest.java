/*
 * Checks the content parsers for publication, edition, popover list, search results and popup
 * content on JSON shaped like the content server's answers. Every call goes through one
 * PSParserManager with a parser, the text (or a JSONArray for the list parser) and null. The
 * caller then casts the Object result. Values that a parser gets through its constructor, not from
 * the JSON, are asserted to appear on the parsed objects. The last test shows that bodies which
 * are not a JSON object give null and log an error.
 */
package com.sollario.reader_sdk.component.parser.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResults;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.component.parser.PSParserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentParsersTest
{
    /**
     * JUnit creates a fresh test instance per test method, so each test gets its own manager.
     */
    private final IParserManager mParserManager = new PSParserManager(null);

    /**
     * Three pages, of which only the first has names and URLs; sections News from page 1 and Sport
     * from page 3; lastModified is epoch milliseconds.
     */
    private static final String EDITION = "{\"id\":\"ed1\",\"name\":\"Daily\",\"date\":\"05/03/2021\",\"publicationId\":\"pub1\","
            + "\"popoverListUrl\":\"http://host/popovers/ed1\",\"lastModified\":1614902400000,"
            + "\"sections\":[{\"name\":\"News\",\"startPage\":1},{\"name\":\"Sport\",\"startPage\":3}],"
            + "\"pages\":[{\"id\":\"ed1_p1\",\"pageNum\":1,\"name\":\"1\",\"displayName\":\"A1\",\"url\":\"http://host/page/ed1_p1\","
            + "\"thumbnailUrl\":\"http://host/thumb/ed1_p1\"},{\"id\":\"ed1_p2\",\"pageNum\":2},{\"id\":\"ed1_p3\",\"pageNum\":3}]}";

    @Test
    public void publicationListsItsEditions()
    {
        // The publication JSON has no id and its editions have no publicationId; both come from
        // the "pub1" given to the parser, as the next assertions show.
        Object result = mParserManager.parse(new ReaderPublicationParser("pub1"), "{\"name\":\"The Daily\",\"editions\":["
                + "{\"id\":\"ed1\",\"date\":\"05/03/2021\",\"zipUrl\":\"http://host/zip/ed1\"},{\"id\":\"ed2\",\"date\":\"06/03/2021\"}]}", null);
        ReaderPublication publication = (ReaderPublication) result;
        assertEquals("pub1", publication.getId());
        assertEquals(2, publication.getEditions().size());
        ReaderEdition ed1 = publication.getEditions().get(0);
        assertEquals("pub1", ed1.getPublicationId());
        assertEquals("http://host/zip/ed1", ed1.getZipUrl());
        // Editions read from a publication list carry no pages, which gives null rather than an
        // empty list.
        assertNull(ed1.getPages());
    }

    @Test
    public void editionHoldsPagesSectionsAndPopoverUrl()
    {
        // The second constructor argument, true, is what the isFromCache assertion below reads
        // back.
        ReaderEdition edition = (ReaderEdition) mParserManager.parse(new ReaderEditionParser("ed1", true, false), EDITION, null);
        assertEquals("http://host/popovers/ed1", edition.getPopupListUrl());
        // Pages 2 and 3 count although they hold only id and pageNum.
        assertEquals(3, edition.getPageCount());
        assertTrue(edition.isFromCache());
        ReaderPage first = (ReaderPage) edition.getPages().get(0);
        assertEquals("http://host/thumb/ed1_p1", first.getThumbnailUrl());
        assertEquals("A1", first.getDisplayName());
        // The page JSON has no edition or publication id; the page takes them from the edition.
        // Its type defaults to "normal", and it copies the edition's lastModified of
        // 1614902400000.
        assertEquals("ed1", first.getEditionGuid());
        assertEquals("pub1", first.getPubGuid());
        assertEquals("normal", first.getPageType());
        assertEquals(1614902400000L, first.getLastModified());
        // Index 3 resolves to Sport, which starts at page 3; index 0 still resolves to News,
        // although News starts at 1.
        assertEquals("Sport", edition.getSectionForIndex(3).name);
        assertEquals("News", edition.getSectionForIndex(0).name);
    }

    @Test
    public void popoversParseIntoPopupPages() throws Exception
    {
        // The array has a bare string between the two popover objects; the expected size of 2
        // shows that non-object entries are skipped.
        JSONObject list = new JSONObject("{\"popovers\":[{\"id\":\"ed1_a1\",\"pageNum\":1,\"parentPage\":2,\"name\":\"Headline\","
                + "\"url\":\"http://host/article/ed1_a1\"},\"not an object\",{\"id\":\"ed1_a2\",\"pageNum\":2}]}");
        // From the constructor, the edition guid is "ed1", isFromZip is true and lastModified is
        // 42, as asserted below; the popover JSON has none of these.
        ListParser<PopupPage> listParser = new ListParser<>(new PopupParser("pub1", "ed1", false, true, 42L));
        listParser.setParserManager(mParserManager);
        List<?> pages = (List<?>) mParserManager.parse(listParser, list.optJSONArray("popovers"), null);
        assertEquals(2, pages.size());
        PopupPage page = (PopupPage) pages.get(0);
        // Popovers are typed "popup", and parentPage 2 is copied from the JSON.
        assertEquals("popup", page.getPageType());
        assertEquals(2, page.getParentPage());
        assertEquals("ed1", page.getEditionGuid());
        assertEquals(42L, page.getLastModified());
        assertTrue(page.isFromZip());
    }

    @Test
    public void searchResultsAndPopupContent()
    {
        SearchResults results = (SearchResults) mParserManager.parse(new SearchResultsParser(),
                "{\"results\":[{\"id\":\"ed1\",\"pageNum\":3,\"displayName\":\"Daily\",\"text\":\"a <b>word</b>\"}]}", null);
        assertEquals(1, results.results.size());
        assertEquals("ed1", results.results.get(0).getId());
        assertEquals(3, results.results.get(0).getPageNum());

        // The feed carries the URL, and the JSON has none, so the content's URL is expected to
        // come from the feed. The title becomes the display name, and the body becomes the
        // content.
        Feed feed = new Feed();
        feed.setUrl("http://host/article/ed1_a1");
        feed.setContent("{\"id\":\"ed1_a1\",\"title\":\"Headline\",\"body\":\"<p>Text</p>\"}");
        PopupContentObject content = (PopupContentObject) mParserManager.parse(new PopupContentParser(feed), feed.getContent(), null);
        assertEquals("ed1_a1", content.getId());
        assertEquals("Headline", content.getDisplayName());
        assertEquals("<p>Text</p>", content.getContent());
        assertEquals("http://host/article/ed1_a1", content.getUrl());
    }

    @Test
    public void bodyThatIsNotJsonIsReportedAndGivesNothing()
    {
        // A plain text error, XML, a JSON array and truncated JSON: each must give null and log at
        // least one error. The body is passed as the assertion message, so a failure names it.
        for (String body : new String[]{"Not Found", "<html/>", "[1,2]", "{broken"})
        {
            // Cleared each round so that an error logged for an earlier body cannot satisfy the
            // check for the next.
            ShadowLog.clear();
            assertNull(body, mParserManager.parse(new ReaderEditionParser("ed1", false, false), body, null));
            assertTrue(body, ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR));
        }
        // These two parsers are only checked for null; no log is required of them.
        assertNull(mParserManager.parse(new SearchResultsParser(), "oops", null));
        assertNull(mParserManager.parse(new ReaderPublicationParser("pub1"), "<xml/>", null));
    }
}
