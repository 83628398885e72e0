/*
 * Binds search results to recycler rows. Each row shows the hit text rendered from HTML, the
 * result's display name, a label made of the page word and the page number, and a page thumbnail.
 * The thumbnail URL comes from the endpoint manager and the image manager loads it. A row is
 * cleared back to its placeholder before every bind and again when it is recycled, so a reused row
 * does not keep the previous result's image. Errors in creating, clearing or binding a row are
 * wrapped in a ContentException and passed to ReaderManager.reportError instead of being thrown.
 */
package com.sollario.psreadersdk.adapter.search;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.SearchResults;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;

import java.util.List;

public class PSSearchAdapter extends BaseRecyclerViewAdapter<SearchResult, PSSearchAdapter.DemoSearchViewHolder> {

    private static final String TAG = PSSearchAdapter.class.getSimpleName();

    private IImageManager mImageManager;
    private IEndpointManager mEndpointManager;
    private String mImageHeight, mPageStr;
    private ImageOptions mOptions;

    /**
     * Zero means the layout's own text colours are kept. The colour is applied only in
     * getViewHolder, so setting it after rows exist affects only holders created afterwards.
     */
    public int mTextColour = 0;

    /*
        Public Constructor Methods
    */
    public PSSearchAdapter(View.OnClickListener onItemClickListener, SearchResults searchResults) {
        // Takes the SDK's managers, and the row height and page word the search screen uses.
        this(onItemClickListener, ReaderManager.getImageManager(), ReaderManager.getEndpointManager(),
                Integer.toString(ReaderManager.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.search_height)),
                ReaderManager.getApplicationContext().getString(R.string.search_page));
        // Set after the delegated constructor returns, because that constructor does not fill the
        // list. It is assigned directly instead of going through setItems.
        mList = searchResults.results;
    }

    /**
     * @param listener     - on click listener
     * @param imageManager - used to image loading purposes
     */
    public PSSearchAdapter(View.OnClickListener listener, IImageManager imageManager, IEndpointManager endpointManager, String imageHeight, String pageStr) {
        super(listener);
        mImageManager = imageManager;
        mEndpointManager = endpointManager;
        mImageHeight = imageHeight;
        mPageStr = pageStr;

        // Shared by every thumbnail load, so all rows show the cover placeholder until their image
        // arrives.
        mOptions = new ImageOptions();
        mOptions.placeholderResource = R.drawable.cover_placeholder;
    }

    @Override
    protected DemoSearchViewHolder getViewHolder(final View view, final int viewType) {
        // Each text view is null-checked because findViewById leaves a field null when the
        // inflated layout lacks that id.
        DemoSearchViewHolder mVH = new DemoSearchViewHolder(view, mItemClickListener);
        try {
            if (mTextColour != 0) {
                if (mVH.mName != null) {
                    mVH.mName.setTextColor(mTextColour);
                }

                if (mVH.pnum != null) {
                    mVH.pnum.setTextColor(mTextColour);
                }

                if (mVH.text != null) {
                    mVH.text.setTextColor(mTextColour);
                }
            }
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
        return mVH;
    }

    @Override
    public int getLayout(final int viewType) {
        // Type 1 maps to the search row layout and any other type to the simple text layout.
        // Because getItemViewType always returns 1, rows use item_demo_search.
        switch (viewType) {
            case 1:
                return R.layout.item_demo_search;
            default:
                return R.layout.view_simple_text;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void clearView(DemoSearchViewHolder vh) {
        try {
            // Clears the stored URL tag and both the drawable and the bitmap before setting the
            // placeholder, so the row shows only the placeholder until a new load finishes.
            vh.mImageView.setTag(R.id.tag_imageUrl, null);
            vh.mImageView.setImageDrawable(null);
            vh.mImageView.setImageBitmap(null);
            vh.mImageView.setImageResource(vh.mPlaceholder);
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void onBindViewHolder(DemoSearchViewHolder baseVH, int position) {
        try {
            clearView(baseVH);
            // An empty or null list binds nothing. A position beyond the list still throws, and
            // the catch below reports it.
            if (mList != null && mList.size() > 0) {
                SearchResult searchResult = mList.get(position);
                // The hit text is trimmed and then parsed as HTML markup. A null text throws here,
                // and the row is left with only its cleared placeholder.
                baseVH.text.setText(Html.fromHtml(searchResult.getText().trim()));
                baseVH.mName.setText(searchResult.getDisplayName());
                // For example, with a page word of "Page" and page number 12, the label reads
                // "Page 12".
                baseVH.pnum.setText(mPageStr + " " + searchResult.getPageNum());


                // The URL is built from the result id, the page number as a string, and the pixel
                // height string read from the search_height dimension in the convenience
                // constructor.
                String url = mEndpointManager.getImageByPnumEndpoint(
                        searchResult.getId(),
                        Integer.toString(searchResult.getPageNum()),
                        mImageHeight,
                        0L).toString();

                // The URL is recorded on the image view before the load starts, and clearView
                // resets this tag when the row is reused.
                baseVH.mImageView.setTag(R.id.tag_imageUrl, url);
                mImageManager.loadImage(
                        baseVH.mImageView,
                        url,
                        mOptions);

                //Add our model to our Tag
                baseVH.itemView.setTag(searchResult);
            }
        } catch (Throwable ex) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(ex);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public void onViewRecycled(final DemoSearchViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs after the base recycling so the released row is already back on its placeholder
        // before it is bound again.
        clearView(holder);
    }

    public void setSearchResults(List<SearchResult> searchResults) {
        // A null list is passed on to setItems as null.
        if (searchResults != null) {
            this.setItems(searchResults);
        } else {
            this.setItems(null);
        }
    }

    /**
     * Holds the row views found by id. Any id missing from the layout leaves its field null, which
     * getViewHolder checks for. The placeholder is always cover_placeholder.
     */
    public static class DemoSearchViewHolder extends BaseRecyclerViewVH {

        private static final String TAG = DemoSearchViewHolder.class.getSimpleName();

        public ImageView mImageView;
        public int mPlaceholder;
        public TextView mName, text, pnum;

        public DemoSearchViewHolder(View view) {
            super(view);
            init(view);
        }

        public DemoSearchViewHolder(View view, final View.OnClickListener listener) {
            super(view, listener);
            init(view);
        }

        @Override
        protected void init(final View view) {
            super.init(view);
            try {
                mName = view.findViewById(R.id.name);
                mImageView = view.findViewById(R.id.imageView);

                text = view.findViewById(R.id.textView);
                // The base holder's primary font is applied only when both it and the text view
                // exist.
                if (text != null && mPrimaryFont != null) {
                    text.setTypeface(mPrimaryFont);
                }

                pnum = view.findViewById(R.id.pnumView);
                mPlaceholder = R.drawable.cover_placeholder;
            } catch (Throwable ex) {
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(ex);
                ReaderManager.reportError(ce);
            }
        }
    }

}
