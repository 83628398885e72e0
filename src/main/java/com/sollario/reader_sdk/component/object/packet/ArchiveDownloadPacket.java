package com.sollario.reader_sdk.component.object.packet;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * What the archive keeps about one edition download: the edition, its row position, the row's
 * view holder and the progress listener that reports to it.
 */
public class ArchiveDownloadPacket
{
    private IContent mContent;
    private int mPosition;
    private IContentManager.IContentProgressListener mProgressListener;
    private RecyclerView.ViewHolder mViewHolder;

    public IContent getContent() { return mContent; }

    public void setContent(IContent content) { mContent = content; }

    public int getPosition() { return mPosition; }

    public void setPosition(int position) { mPosition = position; }

    public void setProgressListener(IContentManager.IContentProgressListener progressListener) { mProgressListener = progressListener; }

    public RecyclerView.ViewHolder getViewHolder() { return mViewHolder; }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) { mViewHolder = viewHolder; }
}
