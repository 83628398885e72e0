package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * How an image is fetched and shown: the placeholder while it loads, the fallback for a missing
 * URL and the error image on failure (a drawable wins over a resource id; 0 means none), and the
 * scale type of each.
 */
public class ImageOptions extends ContentOptions {
    public int placeholderResource;
    public int fallbackResource;
    public int errorResource;
    public Drawable placeholder;
    public Drawable fallback;
    public Drawable error;
    public ImageView.ScaleType placeholderScaleType;
    public ImageView.ScaleType errorScaleType;
    public ImageView.ScaleType loadedScaleType;
    public boolean isEncrypted;
    public boolean checkForDownloaded;

    public ImageOptions() {
    }

    public ImageOptions(ImageOptions other) {
        requestedPath = other.requestedPath;
        cacheStrategy = other.cacheStrategy;
        lastModified = other.lastModified;
        isGonnaBeBig = other.isGonnaBeBig;
        timeout = other.timeout;
        ttlOverride = other.ttlOverride;
        httpRequestMethod = other.httpRequestMethod;
        apiKey = other.apiKey;
        uniqueId = other.uniqueId;
        placeholderResource = other.placeholderResource;
        fallbackResource = other.fallbackResource;
        errorResource = other.errorResource;
        placeholder = other.placeholder;
        fallback = other.fallback;
        error = other.error;
        placeholderScaleType = other.placeholderScaleType;
        errorScaleType = other.errorScaleType;
        loadedScaleType = other.loadedScaleType;
        isEncrypted = other.isEncrypted;
        checkForDownloaded = other.checkForDownloaded;
    }
}
