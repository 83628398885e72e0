/*
 * Checks that the image manager shows the configured placeholder in an ImageView as soon as a load
 * starts, then swaps in the configured error drawable once the load of a missing image fails.
 */
package com.sollario.reader_sdk.component.images;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.UiTestSupport;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSImageManagerTest extends UiTestSupport {

    @Test
    public void showsThePlaceholderWhileLoadingAndTheErrorImageOnFailure() {
        ImageView view = new ImageView(mActivity);
        ImageOptions options = new ImageOptions();
        options.placeholder = new ColorDrawable(0xFFCCCCCC);
        options.error = new ColorDrawable(0xFFE57373);
        // One-element array so the anonymous listener can record the exception, since captured
        // locals must be effectively final.
        ContentException[] failure = {null};

        ReaderManager.getImageManager().loadImage(view, UiTestSupport.baseUrl() + "/images/missing.png", options, new IContentManager.IContentListener<ByteContent>() {
            @Override
            public void deliverContent(ByteContent content) {
            }

            @Override
            public void failed(ContentException e) {
                failure[0] = e;
            }
        });
        // Read straight after loadImage returns, before any waiting, so it holds what the call set
        // synchronously.
        Drawable whileLoading = view.getDrawable();
        assertNull(failure[0]);
        UiTestSupport.waitFor(() -> failure[0] != null);

        assertSame(options.placeholder, whileLoading);
        // assertSame checks identity, so the view must hold the exact drawable objects from the
        // options.
        assertSame(options.error, view.getDrawable());
    }
}
