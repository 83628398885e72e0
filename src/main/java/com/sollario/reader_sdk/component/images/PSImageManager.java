/*
 * Each call runs one image load: loadImage shows the fallback or the placeholder at once and hands
 * the URL to the content manager. The anonymous listener decodes the bytes where they are
 * delivered, then posts the view update to the main handler. Every failure path ends in onFailed,
 * which shows the error image only if the view still carries this URL and then tells the caller's
 * listener. show is where drawables, resources and scale types are applied.
 */
package com.sollario.reader_sdk.component.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Loads an image's bytes through the content manager (cached under the options' requested path),
 * decodes them and shows them. The view is tagged with its URL (R.id.tag_imageUrl); a result for
 * another URL than the view's current tag is not shown, as the view was reused meanwhile. The
 * listener always hears back later on the main thread, never from within loadImage.
 */
public class PSImageManager extends BaseManager implements IImageManager {

    private static final String TAG = "PS_" + PSImageManager.class.getSimpleName();

    /**
     * Bound to the main looper, so every posted view change and listener call runs on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PSImageManager(ReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageOptions options) {
        loadImage(imageView, url, options, null);
    }

    @Override
    public void loadImage(final ImageView imageView, final String url, ImageOptions imageOptions, final IContentManager.IContentListener<ByteContent> listener) {
        // With null options every drawable is null and every resource is 0, so show changes
        // nothing and only the tag and the load take effect.
        final ImageOptions options = imageOptions != null ? imageOptions : new ImageOptions();
        try {
            if (TextUtils.isEmpty(url)) {
                show(imageView, options.fallback, options.fallbackResource, options.errorScaleType);
                if (listener != null) {
                    mMainHandler.post(() -> listener.failed(new ContentException(ContentException.Reason.INVALID_URL, TAG)));
                }
                return;
            }
            // The tag is set before the load starts so later callbacks can compare against it; a
            // newer loadImage on the same view overwrites it.
            imageView.setTag(R.id.tag_imageUrl, url);
            show(imageView, options.placeholder, options.placeholderResource, options.placeholderScaleType);

            // The options travel as content options, which carry the requested path, cache
            // strategy and timeout to the content manager.
            mReaderManager.getContentManager().getBytesFromUrl(url, options, new IContentManager.IContentListener<ByteContent>() {
                @Override
                public void deliverContent(final ByteContent content) {
                    byte[] bytes = content != null ? content.getContent() : null;
                    // decodeByteArray returns null for bytes it cannot decode (including an empty
                    // array), and that null becomes an INVALID_IMAGE failure below.
                    final Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                    mMainHandler.post(() -> {
                        try {
                            if (bitmap == null) {
                                onFailed(imageView, url, options, new ContentException(ContentException.Reason.INVALID_IMAGE, TAG), listener);
                                return;
                            }
                            // Example: a view asked for a.png and then b.png; when a.png arrives
                            // the tag reads b.png, so the bitmap is dropped, but the listener
                            // below still receives the content.
                            if (url.equals(imageView.getTag(R.id.tag_imageUrl))) {
                                if (options.loadedScaleType != null) {
                                    imageView.setScaleType(options.loadedScaleType);
                                }
                                imageView.setImageBitmap(bitmap);
                            }
                            if (listener != null) {
                                listener.deliverContent(content);
                            }
                        } catch (Throwable e) {
                            // A throw here, including one from the listener, is only reported; the
                            // listener is not called again.
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                        }
                    });
                }

                @Override
                public void failed(final ContentException exception) {
                    // Posted so that onFailed always touches the view on the main thread.
                    mMainHandler.post(() -> onFailed(imageView, url, options, exception, listener));
                }
            });
        } catch (Throwable e) {
            // A synchronous throw, such as from a null image view, is reported and the listener
            // hears of it through a post, not inline.
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
            if (listener != null) {
                mMainHandler.post(() -> listener.failed(contentException));
            }
        }
    }

    private void onFailed(ImageView imageView, String url, ImageOptions options, ContentException exception, IContentManager.IContentListener<ByteContent> listener) {
        try {
            // The error image is shown only while the view still wants this URL, so a stale
            // failure cannot replace a newer image.
            if (url.equals(imageView.getTag(R.id.tag_imageUrl))) {
                show(imageView, options.error, options.errorResource, options.errorScaleType);
            }
            if (listener != null) {
                listener.failed(exception);
            }
        } catch (Throwable e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * Shows the drawable, else the resource; with neither, the view keeps what it shows.
     */
    private void show(ImageView imageView, Drawable drawable, int resource, ImageView.ScaleType scaleType) {
        // Because of this return, loading with no placeholder leaves the previous image showing
        // until the new one arrives.
        if (drawable == null && resource == 0) {
            return;
        }
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(resource);
        }
    }

    @Override
    public Drawable getPlaceHolderDrawable() {
        // Each getter returns a new ColorDrawable per call, so callers never share one instance.
        return new ColorDrawable(Color.LTGRAY);
    }

    @Override
    public Drawable getFallbackDrawable() {
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    public Drawable getErrorDrawable() {
        return new ColorDrawable(0xFFE57373);
    }
}
