package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.content.IContentManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An edition download in progress: the edition, its last progress (0-100, -1 before the first
 * update) and the listeners waiting for it.
 */
public class DownloadEntry
{
    private final PageCollection mEdition;
    private final List<IContentManager.IContentProgressListener> mListeners = new CopyOnWriteArrayList<>();
    private int mProgress = -1;

    public DownloadEntry(PageCollection edition)
    {
        mEdition = edition;
    }

    public PageCollection getEdition() { return mEdition; }

    public List<IContentManager.IContentProgressListener> getListeners() { return mListeners; }

    public int getProgress() { return mProgress; }

    public void setProgress(int progress) { mProgress = progress; }
}
