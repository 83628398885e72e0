/*
 * Marks a list of editions with what the local database knows about them. It collects the
 * editions' GUIDs, loads the stored copies for those GUIDs through the content manager, and copies
 * the stored downloaded and bookmarked flags onto the matching given editions, plus the content
 * folder of downloaded ones. The same list goes to the listener, with its objects changed in
 * place; editions with no stored copy keep their own values.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PSComparisonManager implements IComparisonManager {
    private static final String TAG = "PS_" + PSComparisonManager.class.getSimpleName();
    private final IContentManager mContentManager;

    public PSComparisonManager(final IContentManager contentManager) {
        mContentManager = contentManager;
    }

    @Override
    public void compareEditions(final List<ReaderEdition> editions, final IContentManager.IContentListListener<List<ReaderEdition>> listener) {
        try {
            // A null or empty list is handed back as it came, null included, without touching the
            // database.
            if (editions == null || editions.isEmpty()) {
                listener.deliverContent(editions);
                return;
            }
            final List<String> guids = new ArrayList<>();
            for (ReaderEdition edition : editions) {
                guids.add(edition.getEditionGuid());
            }
            mContentManager.getEditionListFromDb(guids, null, new IContentManager.IContentListListener<List<ReaderEdition>>() {
                @Override
                public void deliverContent(final List<ReaderEdition> stored) {
                    try {
                        final HashMap<String, ReaderEdition> storedByGuid = new HashMap<>();
                        // If the database returns two editions with one GUID, the later one wins
                        // in the map.
                        for (ReaderEdition edition : stored) {
                            storedByGuid.put(edition.getEditionGuid(), edition);
                        }
                        for (ReaderEdition edition : editions) {
                            final ReaderEdition saved = storedByGuid.get(edition.getEditionGuid());
                            if (saved != null) {
                                edition.setIsDownloaded(saved.isDownloaded());
                                edition.setIsBookmarked(saved.isBookmarked());
                                // Only a downloaded copy's folder is taken; a copy that is only
                                // bookmarked leaves the given edition's folder as it was.
                                if (saved.isDownloaded()) {
                                    edition.setContentDir(saved.getContentDir());
                                }
                            }
                        }
                        listener.deliverContent(editions);
                    } catch (Throwable e) {
                        failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                    }
                }

                @Override
                public void failed(final ContentException ex) {
                    listener.failed(ex);
                }
            });
        } catch (Throwable e) {
            final ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            ReaderManager.reportError(ex);
            listener.failed(ex);
        }
    }
}
