/*
 * Checks that PSSharingManager's email and share calls start a chooser activity wrapping the right
 * intent, read back through Robolectric's shadow of the base class's mActivity. The chooser helper
 * takes the next started activity, checks that it is a chooser with the given title, and returns
 * the intent inside it. Cases cover plain sharing, URL masking and a missing link.
 */
package com.sollario.reader_sdk.component.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSSharingManagerTest extends UiTestSupport {
    private ISharingManager mSharing;

    @Before
    public void setUp() {
        mSharing = new PSSharingManager(ReaderManager.getInstance());
    }

    /** The intent inside the chooser the activity started, after checking the chooser's title. */
    private Intent chooser(String title) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts, and it gives null when nothing was started.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emailStartsAChooserWithAddressSubjectAndText() {
        mSharing.email(mActivity, "letters@gazette.example", "Harbour", "A letter");

        Intent email = chooser("Send email via");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The data is a bare "mailto:" and the address travels in the EXTRA_EMAIL array.
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"letters@gazette.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Harbour", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A letter", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareStartsAChooserWithTitleTextAndLink() {
        mSharing.share(mActivity, "Harbour", "Boats are back", "https://news.example/a/1?p=2");

        Intent share = chooser("Share via");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Harbour", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, the text, a line holding one space, then the link, each separated
        // by a newline.
        assertEquals("Harbour\nBoats are back\n \nhttps://news.example/a/1?p=2", share.getStringExtra(Intent.EXTRA_TEXT));

        // With this three-argument call, the shared text is the link alone.
        mSharing.share(mActivity, "Harbour", "https://news.example/a/1");
        assertEquals("https://news.example/a/1", chooser("Share via").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void maskedLinksMoveOntoTheMaskHostAndKeepPathAndQuery() {
        mSharing.enableUrlMasking(true);
        mSharing.share(mActivity, "Harbour", "", "https://news.example/a/1?p=2", "Send to");

        assertEquals(PSEndpointManager.BASE_HTTPS + "share.gazette.local/a/1?p=2", chooser("Send to").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMissingLinkOpensNoChooser() {
        // With a null link, no activity at all is started.
        mSharing.share(mActivity, "Harbour", "Text", null, "Send to");

        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
