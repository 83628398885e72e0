/*
 * Checks how PSMediaLoader turns a MediaObject into actions by reading the actions it fires from
 * mFired, which the test base class supplies. Each load helper clears mFired, loads one object and
 * returns the first action fired. Cases cover links (page number, URI, email address, anything
 * else), articles and audio.
 */
package com.sollario.reader_sdk.component.reader.overlays.medialoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.Action.ActionName;
import com.sollario.reader_sdk.component.action.Action.ActionParam;
import com.sollario.reader_sdk.component.object.content.MediaObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSMediaLoaderTest extends UiTestSupport {
    private IMediaLoader mLoader;

    @Before
    public void setUp() {
        mLoader = new PSMediaLoader(ReaderManager.getInstance());
    }

    private Action load(String type, String file, String target, String tracking) {
        // Loads with an issueCloneStamp of 0.
        return load(type, file, target, tracking, 0L);
    }

    private Action load(String type, String file, String target, String tracking, long issueCloneStamp) {
        // Cleared first so that index 0 is this load's first action.
        mFired.clear();
        mLoader.loadMediaObject(new MediaObject(type, file, target, tracking), issueCloneStamp);
        return mFired.get(0);
    }

    @Test
    public void linksBecomePageUriAndEmailActions() {
        Action page = load("LINK", null, "12", null);
        assertEquals(ActionName.GOTOPAGE, page.getName());
        // The target string "12" comes back as the int 12, so a numeric target is parsed into a
        // page number.
        assertEquals(12, page.getParams().get(ActionParam.PAGE_NUM));

        // A target with a scheme goes out unchanged as a URI; the next case, a bare address,
        // becomes an email action instead.
        Action uri = load("LINK", null, "mailto:desk@gazette.example", null);
        assertEquals(ActionName.OPEN_URI, uri.getName());
        assertEquals("mailto:desk@gazette.example", uri.getParams().get(ActionParam.URI));

        Action email = load("LINK", null, "desk@gazette.example", null);
        assertEquals(ActionName.OPEN_EMAIL, email.getName());
        assertEquals("desk@gazette.example", email.getParams().get(ActionParam.EMAIL));

        // A target that is neither a number, a URI nor an address falls back to opening the media
        // object itself, the same instance, as assertSame checks.
        MediaObject unknown = new MediaObject("LINK", null, "harbour", null);
        mFired.clear();
        mLoader.loadMediaObject(unknown, 0L);
        assertEquals(ActionName.OPEN_MEDIA_OBJ, mFired.get(0).getName());
        assertSame(unknown, mFired.get(0).getParams().get(ActionParam.MEDIA_OBJECT));
    }

    @Test
    public void articlesOpenTheirPopupThenCloseTheOverlay() {
        Action popup = load("ARTICLE", "NO_AUDIO", null, "mo_77");
        assertEquals(ActionName.OPEN_POPUP, popup.getName());
        // The popup id is the tracking id after "mo_", so "mo_77" gives "77"; a CLOSE_VIEW follows
        // as the second action.
        assertEquals("77", popup.getParams().get(ActionParam.POPUP_ID));
        assertEquals(ActionName.CLOSE_VIEW, mFired.get(1).getName());
    }

    @Test
    public void audioOpensTheMediaFileAsMp3() {
        Action audio = load("AUDIO", "clip", null, null, 1614927600000L);
        assertEquals(ActionName.OPEN_URI, audio.getName());
        assertEquals("audio/mpeg", audio.getParams().get(ActionParam.MIME_TYPE));
        // Only the end of the URI is checked: the file name "clip" plus ".mp3" under /media,
        // opened as audio/mpeg.
        assertTrue(((String) audio.getParams().get(ActionParam.URI)).endsWith("/media/clip.mp3"));
    }
}
