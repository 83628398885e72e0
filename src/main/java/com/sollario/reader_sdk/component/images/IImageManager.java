package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;

/**
 * Loads images from URLs into image views through the content manager.
 */
public interface IImageManager {

    void loadImage(ImageView imageView, String url, ImageOptions options);

    /**
     * Shows the placeholder, loads the URL's bytes, then shows the image (or the error drawable)
     * and tells the listener, which may be null.
     */
    void loadImage(ImageView imageView, String url, ImageOptions options, IContentManager.IContentListener<ByteContent> listener);

    Drawable getPlaceHolderDrawable();

    Drawable getFallbackDrawable();

    Drawable getErrorDrawable();
}
