/*
 * Checks the content value objects without a server: how editions sort and compare, that editions,
 * pages and byte content survive Parcel round trips and Bundle checks, and how PageGroups pairs
 * pages for a dual-page layout, including reversed order. Helpers build editions and pages with
 * only the fields each test needs.
 */
package com.sollario.reader_sdk.component.object.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentObjectsTest
{
    private static ReaderEdition edition(String id, String date)
    {
        ReaderEdition edition = new ReaderEdition();
        edition.setId(id);
        edition.setDate(date);
        return edition;
    }

    /**
     * Page ids follow the number, e.g. page(3) has id "p3".
     */
    private static ReaderPage page(int num)
    {
        ReaderPage page = new ReaderPage();
        page.setId("p" + num);
        page.setPageNum(num);
        return page;
    }

    @Test
    public void editionsSortByDateNewestFirstAfterReverse()
    {
        // Dates are written day first; the expected order a (15 Jan 2021), b (2 Jan 2021), c (10
        // Dec 2020) matches parsed dates, whereas plain string order would put c before b.
        List<ReaderEdition> editions = new ArrayList<>(Arrays.asList(
                edition("b", "02/01/2021"), edition("c", "10/12/2020"), edition("a", "15/01/2021"), edition("x", null)));
        Collections.sort(editions);
        // Natural order is oldest first, so reversing gives newest first; the null-date edition
        // ends up last, so it sorts before every dated edition.
        Collections.reverse(editions);
        assertEquals("a", editions.get(0).getId());
        assertEquals("b", editions.get(1).getId());
        assertEquals("c", editions.get(2).getId());
        assertEquals("x", editions.get(3).getId());
    }

    @Test
    public void editionAndItsParcelCopyAreEqual()
    {
        ReaderEdition edition = edition("ed1", "05/03/2021");
        edition.setName("Daily");
        edition.setPageCount(8);
        edition.setPopupListUrl("http://host/popovers/ed1");
        edition.setIsDownloaded(true);
        ReaderSection section = new ReaderSection();
        section.name = "News";
        section.startPage = 1;
        section.target = "1";
        edition.setSections(new ArrayList<>(Collections.singletonList(section)));

        Parcel parcel = Parcel.obtain();
        edition.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        ReaderEdition copy = ReaderEdition.CREATOR.createFromParcel(parcel);
        // The copy is equal after the round trip, and changing only its name makes it unequal, so
        // equals compares names.
        assertEquals(edition, copy);
        copy.setName("Other");
        assertNotEquals(edition, copy);
    }

    @Test
    public void editionWithoutIdOrSectionsCopiesWhole()
    {
        // A null id and no sections run both the copy constructor and the parcel path without
        // those values.
        ReaderEdition edition = edition(null, "05/03/2021");
        edition.setName("Daily");
        edition.setPublicationName("Gazette");
        edition.setPopupListUrl("http://host/popovers/ed1");

        assertEquals(edition, new ReaderEdition(edition));
        Parcel parcel = Parcel.obtain();
        edition.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(edition, ReaderEdition.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void editionsEqualApartFromArticlesHashAlike()
    {
        ReaderEdition withArticles = edition("ed1", "05/03/2021");
        withArticles.setArticles(new PageGroups(new ArrayList<BaseReaderPage>(Collections.singletonList(page(1)))));
        // Equal although only one side has articles, so equals ignores them, and hashCode agrees
        // as the equals contract requires.
        assertEquals(edition("ed1", "05/03/2021"), withArticles);
        assertEquals(edition("ed1", "05/03/2021").hashCode(), withArticles.hashCode());
    }

    @Test
    public void contentInABundleHoldsNoFileDescriptors()
    {
        // The id "a" gives each of these an odd hash code, the file-descriptor bit.
        ByteContent content = new ByteContent();
        content.setId("a");
        ReaderPage page = new ReaderPage();
        page.setId("a");
        // Each object goes into its own fresh Bundle, so one type passing cannot hide another
        // failing.
        for (Parcelable parcelable : Arrays.<Parcelable>asList(content, edition("a", null), page))
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("content", parcelable);
            assertFalse(bundle.hasFileDescriptors());
        }
    }

    @Test
    public void byteContentSurvivesParcel()
    {
        ByteContent content = new ByteContent();
        content.setId("img");
        content.setContent(new byte[]{1, 2, 3});
        // The zip location must survive the parcel along with the bytes.
        content.setZipLocation("/zip/ed1");
        Parcel parcel = Parcel.obtain();
        content.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ByteContent copy = ByteContent.CREATOR.createFromParcel(parcel);
        assertArrayEquals(new byte[]{1, 2, 3}, copy.getContent());
        assertEquals("/zip/ed1", copy.getZipLocation());
    }

    @Test
    public void dualPageGroupsKeepFirstAndLastPage()
    {
        List<BaseReaderPage> pages = new ArrayList<>(Arrays.asList(page(1), page(2), page(3), page(4), page(5), page(6)));
        // Six pages in dual mode, not reversed; the assertions fit groups [1], [2,3], [4,5], [6],
        // with page 4 in group 2.
        PageGroups groups = new PageGroups(pages, true, false);
        assertEquals(4, groups.size());
        assertEquals(2, groups.get(1).getPageCount());
        assertEquals(1, groups.getFirstPage().getPageNum());
        assertEquals(6, groups.getLastPage().getPageNum());
        assertEquals(2, groups.getIndexForPnum(4));

        // Reversed (right to left), page 1 is at the end of the flat list and still the first page.
        groups.update(pages, true, true);
        // The flat page list now starts with page 6, yet first and last page still name pages 1
        // and 6.
        assertEquals(6, groups.getPageList().get(0).getPageNum());
        assertEquals(1, groups.getFirstPage().getPageNum());
        assertEquals(6, groups.getLastPage().getPageNum());
    }

    @Test
    public void dualPageGroupsHoldEachPageOnceAndReverseBack()
    {
        // Five pages give three groups; with page 1 alone as above, that leaves pairs [2,3] and
        // [4,5] and no page repeated.
        List<BaseReaderPage> pages = new ArrayList<>(Arrays.asList(page(1), page(2), page(3), page(4), page(5)));
        PageGroups groups = new PageGroups(pages, true, false);
        assertEquals(3, groups.size());
        // A single page still forms exactly one group.
        assertEquals(1, new PageGroups(new ArrayList<>(pages.subList(0, 1)), true, false).size());

        groups.reversePages();
        // Two reversals restore the original order and clear the reversed flag.
        groups.reversePages();
        assertEquals(1, groups.getPageList().get(0).getPageNum());
        assertFalse(groups.isReversed());
        assertEquals(1, groups.getFirstPage().getPageNum());
    }
}
