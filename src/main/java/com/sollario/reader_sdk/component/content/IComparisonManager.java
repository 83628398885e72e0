package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.List;

/**
 * Merges the state stored on the device into freshly fetched content.
 */
public interface IComparisonManager {

    /** Delivers the editions with their stored download and bookmark state (and folder). */
    void compareEditions(List<ReaderEdition> editions, IContentManager.IContentListListener<List<ReaderEdition>> listener);
}
