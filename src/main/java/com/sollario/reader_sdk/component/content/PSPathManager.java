/*
 * Turns content identifiers into folder paths under a "reader" root, creating each folder as it is
 * asked for: temporary content goes in the cache dir, persistent content in the files dir.
 * getCurrentPathForContent chooses between the two from the content's saved folder and its
 * downloaded and bookmarked flags, using the publication and edition GUIDs as subfolders.
 */
package com.sollario.reader_sdk.component.content;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.io.File;

public class PSPathManager extends BaseManager implements IPathManager {
    private static final String TAG = "PS_" + PSPathManager.class.getSimpleName();
    private static final String ROOT = "reader";

    public PSPathManager(final ReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public String getTempDirFor(final String... names) {
        return dirUnder(mApplication.getCacheDir(), names);
    }

    @Override
    public String getPersistentDirFor(final String... names) {
        return dirUnder(mApplication.getFilesDir(), names);
    }

    @Override
    public String getCurrentPathForContent(final IContent content) {
        try {
            // A saved folder wins over everything else, even when the flags would place the
            // content elsewhere.
            if (!TextUtils.isEmpty(content.getContentDir())) {
                return content.getContentDir();
            }
            String pubGuid = null;
            String editionGuid = null;
            if (content instanceof ReaderEdition) {
                pubGuid = ((ReaderEdition) content).getPublicationId();
                editionGuid = ((ReaderEdition) content).getEditionGuid();
            } else if (content instanceof BaseReaderPage) {
                pubGuid = ((BaseReaderPage) content).getPubGuid();
                editionGuid = ((BaseReaderPage) content).getEditionGuid();
            }
            if (content.isDownloaded() || content.isBookmarked()) {
                return getPersistentDirFor(pubGuid, editionGuid);
            }
            return getTempDirFor(pubGuid, editionGuid);
        } catch (Throwable e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            // On any error, for example a null content, the caller still gets a usable path: the
            // temporary root, such as <cache>/reader/.
            return getTempDirFor();
        }
    }

    /** Null or empty names are skipped; the folder is created. */
    private String dirUnder(final File root, final String... names) {
        File dir = new File(root, ROOT);
        if (names != null) {
            for (String name : names) {
                if (!TextUtils.isEmpty(name)) {
                    // Characters other than letters, digits, dot, underscore and hyphen become
                    // underscores, so "pub 1/a" names the single folder "pub_1_a".
                    dir = new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_"));
                }
            }
        }
        // The result of mkdirs is not checked; a folder that could not be made still has its path
        // returned.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
