/*
 * Manages the reader's fonts and image tinting, holding a primary and a secondary Typeface plus a
 * name-to-path map of downloaded fonts kept in a FontsHandler. initFonts has to run first because
 * getFont and loadFont both read mFontsHandler, which only initFonts creates. initFonts sets the
 * bundled fonts, restores saved name-to-path entries from the "customFonts" preferences and swaps
 * in a saved primary or secondary font where one loads. loadFont serves a font already in the map,
 * builds one from a flutter asset path, or downloads it, writes it to the cache directory, records
 * its path in memory and preferences, and answers through the listener.
 */
package com.sollario.reader_sdk.component.styling;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sollario.fonts.FontCache;
import com.sollario.fonts.FontsHandler;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.IDownloadsManager;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.request.GenericRequest;
import com.sollario.reader_sdk.component.listener.FontLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.utilities.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class PSStylingManager extends BaseManager implements IStylingManager {

    public static final String TAG = PSStylingManager.class.getSimpleName();

    /**
     * Taken once from the ReaderManager in the constructor and used only by loadFont to fetch font
     * files.
     */
    protected IDownloadsManager mDownloadsManager;

    /**
     * Null until initFonts runs; its mFontsMap maps each custom font name to the path FontCache
     * loads it from.
     */
    protected FontsHandler mFontsHandler;

    /**
     * Name of the private SharedPreferences file whose entries map a font name to the canonical
     * path of its cached font file.
     */
    protected static final String FILE_FONTS = "customFonts";

    /**
     * Both start as the bundled resource fonts and are replaced by a restored or downloaded font
     * whose name matches "primary" or "secondary".
     */
    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;

    public PSStylingManager(ReaderManager readerManager) {
        super(readerManager);
        mDownloadsManager = mReaderManager.getDownloadsManager();
    }

    @Override
    public void initFonts() {
        try {
            // Bundled fonts are set first so that a saved download restored below overrides them;
            // if FontCache returns null the bundled font stays.
            loadPrimaryFont(mApplication);
            loadSecondaryFont(mApplication);

            mFontsHandler = new FontsHandler(mApplication);

            // Get all previously saved downloaded fonts (if any) and reload them in memory
            SharedPreferences sharedPref = mApplication.getSharedPreferences(FILE_FONTS, Context.MODE_PRIVATE);
            // Raw Map because getAll returns Map<String, ?>; saveCustomFont only ever writes
            // String values into this file.
            Map savedFonts = sharedPref.getAll();

            if (!savedFonts.isEmpty()) {
                mFontsHandler.mFontsMap.putAll(savedFonts);

                // Attempt to reload primary and secondary fonts in memory
                if (mFontsHandler.mFontsMap.containsKey(FONT_NAME.PRIMARY.getFontName())) {
                    // The false flag is the same one loadFont passes for downloaded file paths,
                    // while the flutter asset branch passes true.
                    Typeface font = FontCache.get(mFontsHandler.mFontsMap.get(FONT_NAME.PRIMARY.getFontName()), mApplication, false);

                    if (font != null) {
                        mPrimaryFont = font;
                    }
                }

                if (mFontsHandler.mFontsMap.containsKey(FONT_NAME.SECONDARY.getFontName())) {
                    Typeface font = FontCache.get(mFontsHandler.mFontsMap.get(FONT_NAME.SECONDARY.getFontName()), mApplication, false);

                    if (font != null) {
                        mSecondaryFont = font;
                    }
                }
            }
        } catch (Throwable e) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }
    }

    @Override
    public Typeface getFont(String fontName) {
        // Primary and secondary names match case-insensitively and return the held field, even if
        // null, without checking the map; custom names below are looked up case-sensitively.
        if (FONT_NAME.PRIMARY.getFontName().equalsIgnoreCase(fontName)) {
            return mPrimaryFont;

        } else if (FONT_NAME.SECONDARY.getFontName().equalsIgnoreCase(fontName)) {
            return mSecondaryFont;
        }
        // Is this custom font?
        else if (mFontsHandler.mFontsMap.containsKey(fontName)) {
            // Custom fonts are not held in fields, so each call goes back through FontCache with
            // the stored path.
            return FontCache.get(mFontsHandler.mFontsMap.get(fontName), mApplication, false);
        }

        // Default no font found
        return null;
    }

    @Override
    public Typeface[] listFonts() {

        // Returns an empty array regardless of which fonts are loaded.
        return new Typeface[0];
    }

    @Override
    public void installAllFonts() {

    }

    @Override
    public void loadFont(String fontName, String url, FontLoadListener fontLoadListener) {
        try {
            // Runs inside the try, so anything it throws is reported and passed to the listener's
            // failed callback.
            ThreadUtils.checkForUiThread();

            if (!TextUtils.isEmpty(fontName) && !TextUtils.isEmpty(url)) {
                Typeface font;

                // Check font is not already loaded
                if (mFontsHandler.mFontsMap.containsKey(fontName)) {
                    if (fontLoadListener != null) {
                        font = FontCache.get(mFontsHandler.mFontsMap.get(fontName), mApplication, false);

                        fontLoadListener.fontLoaded(font);
                    }
                }
                // Is this a local flutter asset path?
                else if (url.startsWith("flutter_assets")) {
                    // Just load and cache the font in memory, it is not saved on disk

                    // Check FontCache first so the font is not created again from the asset every time
                    font = FontCache.get(url, mApplication, true);

                    // Fallback when FontCache has nothing for this asset path.
                    if (font == null) {
                        font = Typeface.createFromAsset(mApplication.getAssets(), url);
                    }

                    if (FONT_NAME.PRIMARY.getFontName().equalsIgnoreCase(fontName)) {
                        mPrimaryFont = font;

                    } else if (FONT_NAME.SECONDARY.getFontName().equalsIgnoreCase(fontName)) {
                        mSecondaryFont = font;
                    }

                    if (fontLoadListener != null) {
                        fontLoadListener.fontLoaded(font);
                    }
                }
                // This font does not exist as yet so need to download it
                else {
                    ContentOptions contentOptions = new ContentOptions();
                    // Lets the downloads manager answer from its own cache when it already holds
                    // this url.
                    contentOptions.cacheStrategy = "prefer_cache";

                    mDownloadsManager.download(mApplication, url, contentOptions, new IDownloadsManager.IDownloaderListener() {
                        @Override
                        public void downloadComplete(String url, CachedObject cachedObject, GenericRequest<?> request) {
                            try {
                                // The file is named after fontName, so downloading another url
                                // under the same name overwrites it; for example fontName "serif"
                                // is written to the cache directory as "serif".
                                File fontFile = new File(mApplication.getCacheDir() + "/" + fontName);

                                try (FileOutputStream fos = new FileOutputStream(fontFile)) {
                                    fos.write(cachedObject.data, 0, cachedObject.data.length);

                                    fos.flush();
                                }

                                // The font is read back from the written file rather than from the
                                // downloaded bytes.
                                final Typeface font = FontCache.get(fontFile.getCanonicalPath(), mApplication, false);

                                // Save font to memory and file system
                                mFontsHandler.mFontsMap.put(fontName, fontFile.getCanonicalPath());

                                if (FONT_NAME.PRIMARY.getFontName().equalsIgnoreCase(fontName)) {
                                    mPrimaryFont = font;

                                } else if (FONT_NAME.SECONDARY.getFontName().equalsIgnoreCase(fontName)) {
                                    mSecondaryFont = font;
                                }

                                // Persisted so that initFonts restores this name and path on the
                                // next start.
                                saveCustomFont(fontName, fontFile.getCanonicalPath());

                                if (fontLoadListener != null) {
                                    fontLoadListener.fontLoaded(font);
                                }

                            } catch (Throwable e) {
                                // Any failure writing or loading the file reaches the listener as
                                // failed with this error; the map and fields may already be partly
                                // updated.
                                ContentException error = new ContentException(ContentException.Reason.EXCEPTION, PSStylingManager.TAG);
                                error.setInternalException(e);
                                ReaderManager.reportError(error);

                                if (fontLoadListener != null) {
                                    fontLoadListener.failed(error);
                                }
                            }
                        }

                        @Override
                        public void failed(String url, GenericRequest<?> request, ContentException exception) {
                            if (fontLoadListener != null) {
                                fontLoadListener.failed(exception);
                            }
                        }
                    });
                }
            }
            // Invalid params
            else if (fontLoadListener != null) {
                // An empty or null name or url gives failed with a null exception, and nothing is
                // reported through ReaderManager.
                fontLoadListener.failed(null);
            }
        } catch (Throwable e) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);

            if (fontLoadListener != null) {
                fontLoadListener.failed(error);
            }
        }
    }

    /**
     * Stores the font in local shared preference file. Font file itself is already stored in app cache.
     */
    protected void saveCustomFont(String fontName, String fontFilePath) {
        try {
            SharedPreferences sharedPref = mApplication.getSharedPreferences(FILE_FONTS, Context.MODE_PRIVATE);
            // apply writes asynchronously, so the entry is visible in the preferences object at
            // once but may reach disk later.
            sharedPref.edit().putString(fontName, fontFilePath).apply();

        } catch (Throwable e) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }
    }

    @Override
    public void loadPrimaryFont(Context context) {
        try {
            // On failure the previous mPrimaryFont value is kept and the error is only reported.
            mPrimaryFont = ResourcesCompat.getFont(context, R.font.primary);

        } catch (Throwable t) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(t);
            ReaderManager.reportError(error);
        }
    }

    @Override
    public Typeface getPrimaryFont() {
        return mPrimaryFont;
    }

    @Override
    public void loadSecondaryFont(Context context) {
        try {
            mSecondaryFont = ResourcesCompat.getFont(context, R.font.secondary);

        } catch (Throwable t) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(t);
            ReaderManager.reportError(error);
        }
    }

    @Override
    public Typeface getSecondaryFont() {
        return mSecondaryFont;
    }

    @Override
    public void setViewTint(View view, int color) {
        try {
            // Views other than ImageView are left unchanged; SRC_ATOP paints the color only over
            // the image's non-transparent pixels.
            if (view instanceof ImageView) {
                ((ImageView)view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

        } catch (Throwable t) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(t);
            ReaderManager.reportError(error);
        }
    }

    @Override
    public Color getFontColour(TextView textView) {
        // Returns null for every TextView.
        return null;
    }

    /**
     * The lowercase names are matched case-insensitively in getFont and loadFont, but initFonts
     * looks them up as exact keys in the restored map.
     */
    public enum FONT_NAME {
        PRIMARY("primary"), SECONDARY("secondary");

        private final String mFontName;

        FONT_NAME(String fontName) {
            this.mFontName = fontName;
        }

        public String getFontName() {
            return this.mFontName;
        }
    }
}
