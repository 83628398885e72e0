/*
 * Displays a list of archived editions in a RecyclerView, each row showing a cover image, the
 * edition name, a Download/Read button and a progress bar. The constructor copies archive colour
 * settings from the config into static fields, which DemoViewHolder.init reads when each row is
 * created. Binding stores the row position as a tag on the item view; a button tap or an
 * in-progress bind calls onHandleDownload, which either forwards the click for a downloaded
 * edition or registers a progress listener with the edition manager. Three maps connect callbacks
 * back to rows: edition GUID to listener, listener to an ArchiveDownloadPacket holding edition,
 * position and holder, and GUID to last progress. The content callbacks look up the packet by
 * listener identity, then update the bar, replace the list item or drop the entries through
 * removeArchiveListeners.
 */
package com.sollario.psreadersdk.adapter.archive;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.packet.ArchiveDownloadPacket;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.HashMap;
import java.util.List;

public class PSArchiveAdapter extends BaseRecyclerViewAdapter<ReaderEdition, PSArchiveAdapter.DemoViewHolder> {

    /**
     * Used as the source of every ContentException this adapter reports, and as the log tag.
     */
    private static final String TAG = "PS_" + PSArchiveAdapter.class.getSimpleName();

    /**
     * These colours are static, so the values from the most recently constructed adapter apply to
     * every DemoViewHolder. A value of 0 means no colour is applied and the layout's own colour
     * stays.
     */
    protected static int mTextColor = 0;
    protected static int mButtonColor = 0;
    protected static int mButtonTextColor = 0;
    /**
     * Keyed by edition GUID and holding at most one IContentProgressListener per edition. Values
     * are stored as Object and cast back in onHandleDownload.
     */
    protected HashMap<String, Object> mDownloadListeners;
    /**
     * Keyed by the listener registered with the edition manager. Each callback uses its own
     * identity to find the packet and so its edition, row position and last bound holder.
     */
    protected HashMap<Object, ArchiveDownloadPacket> mDownloadListenersMap;
    /**
     * Holds the last reported percentage per edition GUID, so a row that is rebound while its
     * download runs can restore its bar.
     */
    protected HashMap<String, Integer> mDownloadProgress;

    protected String mImageUrl;

    /**
     * The archive_height dimension in pixels, as a decimal string, passed as the height when the
     * cover URL is built.
     */
    private final String mHeight;

    /**
     * Items and maps are set up before the config is read. If the config, its archive section or
     * its settings is null, the static colours keep whatever value they already had.
     */
    public PSArchiveAdapter(final List<ReaderEdition> dataset, final View.OnClickListener pListener) {
        super(pListener);
        setItems(dataset);
        freshHashMaps();

        PSConfig config = mReaderManager.getConfigManager().getConfig();
        if (config != null) {
            PSConfigGenericView archive = config.getArchive();
            if (archive != null) {
                PSConfigGenericViewSettings style = archive.getSettings();
                if (style != null) {
                    mTextColor = style.textColor;
                    mButtonColor = style.buttonColor;
                    mButtonTextColor = style.buttonTextColor;
                }
            }
        }

        mHeight = Integer.toString(mReaderManager.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.archive_height));
    }

    /**
     * Replaces all three maps with empty ones. Listeners already handed to the edition manager
     * stay registered there, but their callbacks no longer find a packet and only log. Failures
     * are reported rather than thrown.
     */
    public void freshHashMaps() {
        try {
            mDownloadListeners = new HashMap<>();
            mDownloadListenersMap = new HashMap<>();
            mDownloadProgress = new HashMap<>();
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }


    @Override
    public int getLayout(final int pViewType) {
        // Type 1 inflates the archive row layout; any other type falls back to view_simple_text.
        return (pViewType == 1) ? R.layout.item_demo_archive : R.layout.view_simple_text;
    }

    @Override
    protected DemoViewHolder getViewHolder(final View v, final int pViewType) {
        // A button tap passes true as pViewItem, which opens a downloaded edition or starts a
        // download.
        DemoViewHolder demoVH = new DemoViewHolder(v, mItemClickListener);
        if (demoVH.mDownloadsBtn != null) {
            demoVH.mDownloadsBtn.setOnClickListener(view -> PSArchiveAdapter.this.onHandleDownload(demoVH, true));
        }
        return demoVH;
    }

    @Override
    public void onBindViewHolder(final DemoViewHolder pHolder, final int pPosition) {
        try {
            ReaderEdition edition = mList.get(pPosition);
            String editionGUID = edition.getEditionGuid();

            // onHandleDownload reads this tag back to find the edition, and onContentProgressed
            // compares it with the packet position to check the holder still shows that row.
            // recycleViewHolder clears it.
            pHolder.itemView.setTag(R.id.tag_metaPosition, pPosition);

            if (pHolder.text != null) {
                pHolder.text.setText(edition.getName());
            }

            if (pHolder.mImageView != null) {
                // Requests page "1" of the edition at mHeight pixels, also passing the edition's
                // last-modified value.
                String imageUrl = mReaderManager.getEndpointManager().getImageByPnumEndpoint(edition.getId(), "1", mHeight, edition.getLastModified()).toString();

                pHolder.mImageView.setTag(R.id.tag_imageUrl, imageUrl);
                ImageOptions options = new ImageOptions();
                options.placeholderResource = R.drawable.cover_placeholder;
                // Cover files for this request go under the publication's temporary "thumbnails"
                // directory.
                options.requestedPath = mReaderManager.getPathManager().getTempDirFor(edition.getPublicationId(), "thumbnails");

                mReaderManager.getImageManager().loadImage(pHolder.mImageView, imageUrl, options, new IContentManager.IContentListener<ByteContent>() {
                    @Override
                    public void deliverContent(ByteContent content) {
                        PSArchiveAdapter.this.onImageDownloaded(content, pHolder);
                    }

                    @Override
                    public void failed(ContentException ce) {
                        PSArchiveAdapter.this.onImageFailed(ce, pHolder);
                    }
                });
            }

            if (pHolder.mDownloadsBtn != null) {
                // The label is chosen in order: a downloaded edition shows "Read", one still in
                // progress shows "Downloading", and any other shows "Download".
                String downloadText = "Download";
                if (edition.isDownloaded()) {
                    downloadText = "Read";
                } else if (mReaderManager.getEditionManager().isInProgress(edition)) {
                    downloadText = "Downloading";
                }
                pHolder.mDownloadsBtn.setText(downloadText);
            }

            if (pHolder.mProgressBar != null) {
                // A download already running for this edition is picked up again here. Saved
                // progress is restored, then onHandleDownload with false attaches a listener to
                // the existing download instead of starting a new one.
                if (mReaderManager.getEditionManager().isInProgress(edition)) {
                    // With no progress saved yet, the bar keeps its current value, which
                    // recycleViewHolder resets to 0.
                    if (mDownloadProgress != null && mDownloadProgress.containsKey(editionGUID)) {
                        Integer progress = mDownloadProgress.get(editionGUID);
                        pHolder.mProgressBar.setProgress(progress);
                    }
                    pHolder.mProgressBar.setVisibility(View.VISIBLE);

                    //now we have things wired up correctly, let's send a download type callback to the edition manager for update purposes
                    PSArchiveAdapter.this.onHandleDownload(pHolder, false);
                } else {
                    pHolder.mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Throwable ex) {
            // Any failure during binding is reported, not thrown, so the row may be left partly
            // filled.
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }


    /* METHODS FOR USING THE IMAGE LISTENER FOR IMAGE DOWNLOADING CALLBACKS */
    protected void onImageDownloaded(ByteContent content, final RecyclerView.ViewHolder pHolder) {
        // Makes the cover visible once its bytes arrive. The content itself is not used here.
        try {
            if (pHolder instanceof DemoViewHolder) {
                DemoViewHolder pDemoHolder = (DemoViewHolder) pHolder;
                if (pDemoHolder.mImageView != null) {
                    pDemoHolder.mImageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Only debug builds react to a failed cover load, by logging and toasting the source and
     * reason.
     */
    protected void onImageFailed(ContentException ce, final RecyclerView.ViewHolder pHolder) {
        try {
            if (pHolder instanceof DemoViewHolder) {
                DemoViewHolder pDemoHolder = (DemoViewHolder) pHolder;
            }

            if (PSUtils.isDebug()) {
                String msg = "Source: " + ce.getSource() + System.lineSeparator() + ce.getReason().name();
                Log.w(TAG, msg);
                PSUtils.displayToast(mReaderManager.getApplicationContext(), msg);
            }
        } catch (Throwable ex) {
            ContentException ce1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce1.setInternalException(ex);
            ReaderManager.reportError(ce1);
        }
    }

    /* METHODS FOR USING THE CONTENT LISTENER FOR CONTENT DOWNLOADING CALLBACKS */
    protected void onHandleDownload(final RecyclerView.ViewHolder pHolder, final boolean pViewItem) {
        try {
            // A missing holder or view is ignored silently.
            if (pHolder == null || pHolder.itemView == null) {
                return;
            }

            // After recycling, the tag is null, so the instanceof check skips the call.
            Object metaData = pHolder.itemView.getTag(R.id.tag_metaPosition);
            if (metaData instanceof Integer) {
                int position = (int) metaData;

                final ReaderEdition edition = mList.get(position);
                final String editionGUID = edition.getEditionGuid();

                // A tap on a downloaded edition is forwarded to the item click listener. Every
                // other case, including every call with pViewItem false, goes on to set up a
                // download listener.
                if (pViewItem && edition.isDownloaded()) {
                    mItemClickListener.onClick(pHolder.itemView);
                } else {
                    // A new listener is built on each call. Each callback passes itself on, so the
                    // handlers can find their packet by listener identity.
                    IContentManager.IContentProgressListener cl = new IContentManager.IContentProgressListener() {
                        @Override
                        public void deliverContent(IContent content) {
                            PSArchiveAdapter.this.onContentDownloaded(content, this);
                        }

                        @Override
                        public void failed(ContentException ce) {
                            PSArchiveAdapter.this.onContentException(ce, this);
                        }

                        @Override
                        public void progressUpdate(String url, int downloadProgress, PSEditionManager.PSDownloadState downloadState) {
                            PSArchiveAdapter.this.onContentProgressed(url, downloadProgress, downloadState, this);
                        }
                    };

                    // If a listener already exists for this GUID, it remains both the map key and
                    // the object handed to the edition manager. Repeated binds of a downloading
                    // row therefore reuse one listener, and the new one is only recorded in the
                    // packet.
                    IContentManager.IContentProgressListener savedListener = (IContentManager.IContentProgressListener) mDownloadListeners.get(editionGUID);
                    if (savedListener == null) {
                        mDownloadListeners.put(editionGUID, cl);
                        savedListener = cl;
                    }

                    // The packet is refreshed on every call with the current position and holder,
                    // so later progress reaches the most recently bound holder.
                    ArchiveDownloadPacket dp = mDownloadListenersMap.get(savedListener);
                    dp = (dp == null) ? new ArchiveDownloadPacket() : dp;
                    dp.setContent(edition);
                    dp.setPosition(position);
                    dp.setProgressListener(cl);
                    dp.setViewHolder(pHolder);
                    mDownloadListenersMap.put(savedListener, dp);

                    // The true path starts the download with get() and switches the button and bar
                    // to an indeterminate "Downloading" state until the first progress callback.
                    // The cast and the view calls assume a DemoViewHolder with both views;
                    // otherwise the exception is reported.
                    if (pViewItem) {
                        mReaderManager.getEditionManager().get(edition, savedListener);
                        DemoViewHolder pDemoHolder = (DemoViewHolder) pHolder;
                        pDemoHolder.mDownloadsBtn.setText("Downloading");
                        pDemoHolder.mProgressBar.setVisibility(View.VISIBLE);
                        pDemoHolder.mProgressBar.setIndeterminate(true);
                    } else {
                        // The false path attaches the saved listener, by GUID, to a download the
                        // edition manager already has in progress.
                        mReaderManager.getEditionManager().addDownloadListener(edition.getEditionGuid(), savedListener);
                    }
                }
            }
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * On a failed download, this edition's entries are dropped and its row is rebound.
     * onBindViewHolder then sets the label again from the edition manager's state.
     */
    public void onContentException(ContentException ce, final IContentManager.IContentProgressListener pListener) {
        try {
            if (mDownloadListenersMap != null) {
                ArchiveDownloadPacket pack = mDownloadListenersMap.get(pListener);
                if (pack != null) {
                    // The packet content is cast to ReaderEdition; onHandleDownload stores only
                    // ReaderEdition objects there.
                    String itemGUID = ((ReaderEdition) pack.getContent()).getEditionGuid();

                    this.removeArchiveListeners(itemGUID, pListener);
                    notifyItemChanged(pack.getPosition());
                }
            }

            if (PSUtils.isDebug()) {
                String msg = "Source: " + ce.getSource() + System.lineSeparator() + ce.getReason().name();
                Log.w(TAG, msg);
                PSUtils.displayToast(mReaderManager.getApplicationContext(), msg);
            }
        } catch (Throwable ex) {
            ContentException ce1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce1.setInternalException(ex);
            ReaderManager.reportError(ce1);
        }
    }

    /**
     * On success, this edition's entries are dropped so the next tap builds a new listener.
     */
    public void onContentDownloaded(final IContent pContent, final IContentManager.IContentProgressListener pListener) {
        try {
            if (mDownloadListenersMap != null) {
                ArchiveDownloadPacket pack = mDownloadListenersMap.get(pListener);
                if (pack != null) {
                    String itemGUID = ((ReaderEdition) pack.getContent()).getEditionGuid();
                    this.removeArchiveListeners(itemGUID, pListener);
                    // The delivered edition replaces the old one at the packet's position, so the
                    // rebind reads its downloaded state. For example, with packet position 3,
                    // element 3 is removed and the new edition is inserted at index 3, leaving the
                    // list size unchanged. Other content types only refresh the row.
                    if (pContent instanceof ReaderEdition) {
                        mList.remove(pack.getPosition());
                        mList.add(pack.getPosition(), (ReaderEdition) pContent);
                    }

                    notifyItemChanged(pack.getPosition());
                }
            }

            if (PSUtils.isDebug()) {
                Log.d(TAG, "Downloaded and unzipped: " + pContent.getUrl());
            }
        } catch (Throwable ex) {
            ContentException ce1 = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce1.setInternalException(ex);
            ReaderManager.reportError(ce1);
        }
    }

    /**
     * Runs for each progress report and finds the row through the packet mapped to the calling
     * listener.
     */
    protected void onContentProgressed(String pUrl, final int pProgress, final PSEditionManager.PSDownloadState pState, final IContentManager.IContentProgressListener pListener) {
        try {
            if (mDownloadListenersMap != null) {
                ArchiveDownloadPacket pack = mDownloadListenersMap.get(pListener);
                if (pack != null) {
                    String itemGUID = ((ReaderEdition) pack.getContent()).getEditionGuid();
                    if (mDownloadProgress != null) {
                        // The percentage is saved before the holder check, so it survives even
                        // when the holder now shows another row.
                        mDownloadProgress.put(itemGUID, pProgress);
                    }

                    RecyclerView.ViewHolder holder = pack.getViewHolder();
                    // The holder last recorded in the packet is drawn on only while its row still
                    // shows this edition; once rebound to another row it is left alone.
                    if (holder instanceof DemoViewHolder && Integer.valueOf(pack.getPosition()).equals(holder.itemView.getTag(R.id.tag_metaPosition))) {
                        DemoViewHolder pDemoHolder = (DemoViewHolder) holder;
                        if (pDemoHolder.mProgressBar != null) {
                            // Progress callbacks are applied through post so the bar is changed on
                            // the UI thread.
                            pDemoHolder.mProgressBar.post(() -> {
                                try {
                                    if (pDemoHolder.mProgressBar.getVisibility() != View.VISIBLE) {
                                        pDemoHolder.mProgressBar.setVisibility(View.VISIBLE);
                                    }
                                    // QUEUED makes the bar indeterminate at 0. Any other state
                                    // makes it determinate at the reported value; for example, a
                                    // report of 40 shows a bar at 40.
                                    if (pState == PSEditionManager.PSDownloadState.QUEUED) {
                                        if (!pDemoHolder.mProgressBar.isIndeterminate()) {
                                            pDemoHolder.mProgressBar.setIndeterminate(true);
                                        }
                                        pDemoHolder.mProgressBar.setProgress(0);
                                    } else {
                                        if (pDemoHolder.mProgressBar.isIndeterminate()) {
                                            pDemoHolder.mProgressBar.setIndeterminate(false);
                                        }
                                        pDemoHolder.mProgressBar.setProgress(pProgress);
                                    }

                                } catch (Throwable ex) {
                                    ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                    ce.setInternalException(ex);
                                    ReaderManager.reportError(ce);
                                }
                            });
                        }
                    }
                }
            }
            if (PSUtils.isDebug()) {
                Log.d(TAG, pUrl + ", Downloading: " + pProgress + "%");
            }
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Removes one edition's saved progress and GUID listener entry, and the packet of the given
     * listener. It is called after success or failure, so a later tap starts clean.
     */
    private void removeArchiveListeners(String pItemGUID, IContentManager.IContentProgressListener pCL) {
        try {
            if (mDownloadProgress != null) {
                mDownloadProgress.remove(pItemGUID);
            }
            if (mDownloadListeners != null) {
                mDownloadListeners.remove(pItemGUID);
            }
            if (mDownloadListenersMap != null) {
                mDownloadListenersMap.remove(pCL);
            }
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Here you can perform queries to decide what type of View your ViewHolder will be
     * pass this type down
     */
    @Override
    public int getItemViewType(final int position) {
        // Every position returns 1, so getLayout always inflates item_demo_archive for this
        // adapter.
        return 1;
    }

    /**
     * Holds the views of one archive row and restyles them from the adapter's static colours when
     * created.
     */
    public static class DemoViewHolder extends BaseRecyclerViewVH {
        public ImageView mImageView;
        public TextView text;
        /**
         * The cover placeholder that recycleViewHolder puts back.
         */
        public int mPlaceholder;
        public Button mDownloadsBtn;
        public ProgressBar mProgressBar;

        public DemoViewHolder(final View itemView, final View.OnClickListener pListener) {
            super(itemView, pListener);
            this.init(itemView);
        }

        public DemoViewHolder(final View v) {
            super(v);
            this.init(v);
        }

        @Override
        protected void init(final View v) {
            // Both constructors run this after the base constructor. Colours of 0 and a null
            // primary font are skipped.
            super.init(v);
            try {
                mImageView = v.findViewById(R.id.imageView);
                text = v.findViewById(R.id.textView);
                if (text != null) {
                    if (mPrimaryFont != null) {
                        text.setTypeface(mPrimaryFont);
                    }
                    if (mTextColor != 0) {
                        text.setTextColor(mTextColor);
                    }
                }
                mPlaceholder = R.drawable.cover_placeholder;

                mDownloadsBtn = v.findViewById(R.id.downloadBtn);
                if (mDownloadsBtn != null) {
                    if (mButtonTextColor != 0) {
                        mDownloadsBtn.setTextColor(mButtonTextColor);
                    }
                    if (mButtonColor != 0 && mDownloadsBtn.getBackground() != null) {
                        // SRC_ATOP tints the background drawable with the button colour while
                        // keeping its shape and transparency.
                        mDownloadsBtn.getBackground().setColorFilter(mButtonColor, PorterDuff.Mode.SRC_ATOP);
                    }
                    // The label starts empty, and onBindViewHolder fills it in.
                    mDownloadsBtn.setText("");
                    mDownloadsBtn.setTextSize(14);
                }

                mProgressBar = v.findViewById(R.id.progressBar);
            } catch (Throwable ex) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(ex);
                ReaderManager.reportError(ce);
            }
        }

        @Override
        public void recycleViewHolder() {
            // Resets the row so stale state does not show when the holder is reused.
            super.recycleViewHolder();
            try {
                // Clearing the position tag makes onHandleDownload skip this holder, and progress
                // updates leave it alone, until it is bound again.
                itemView.setTag(R.id.tag_metaPosition, null);
                if (mImageView != null) {
                    mImageView.setTag(R.id.tag_imageUrl, null);
                    mImageView.setImageDrawable(null);
                    // The bitmap is cleared and then the placeholder set, which shows until the
                    // next load.
                    mImageView.setImageBitmap(null);
                    mImageView.setImageResource(mPlaceholder);
                }

                if (mProgressBar != null) {
                    mProgressBar.setProgress(0);
                }
            } catch (Throwable ex) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(ex);
                ReaderManager.reportError(ce);
            }
        }
    }
}
