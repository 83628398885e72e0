/*
 * Binds a list of PageBrowserPage items to a RecyclerView as image thumbnails. Rows are either
 * plain page cells or, when the popup flag is set, cells that also carry a headline. Binding sets
 * the page label at once, then posts a Runnable to the inherited handler. That Runnable loads the
 * image through the reader's image manager and, for popup cells, fits the headline. Each Runnable
 * is kept per holder in mRunnables, so recycling can cancel it before it runs. Each ImageView is
 * tagged with the URL it loads, so recycling can cancel that content request and restore the
 * placeholder.
 */
package com.sollario.reader_sdk.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.HashMap;

public class ImageCarouselAdapter extends BaseRecyclerViewAdapter<PageBrowserPage, ImageCarouselAdapter.ImageViewHolder>
{
  private static final String TAG = ImageCarouselAdapter.class.getSimpleName();
  private boolean mShowPageNumbers = false;
  private boolean mUsePageDisplayName = false;
  private boolean mIsPopup = false;
  /**
   * Index of the row whose label is bold; -1 means no row is selected.
   */
  private int mSelectedPage = -1;
  /**
   * Pending bind Runnable for each holder, so onViewRecycled can remove a load that has not run
   * yet.
   */
  private HashMap<ImageViewHolder, Runnable> mRunnables;
  /**
   * Base options, copied for each load; recycleViewHolder also reads them to pick the placeholder.
   */
  private ImageOptions mImageOptions;
  /**
   * When true, the deferred image load after each bind waits 250 ms instead of being posted with
   * no delay.
   */
  public boolean mAddDelay;

  public ImageCarouselAdapter(ImageOptions imageOptions)
  {
    mRunnables = new HashMap<>();
    initImageOptions(imageOptions);
  }

  public ImageCarouselAdapter(ImageOptions imageOptions, final View.OnClickListener itemClickListener)
  {
    super(itemClickListener);
    mRunnables = new HashMap<>();
    initImageOptions(imageOptions);
  }

  /**
   * A null argument gets default options whose placeholder is the cover placeholder drawable;
   * otherwise the caller's object is kept by reference.
   */
  protected void initImageOptions(ImageOptions imageOptions)
  {
    if (imageOptions == null)
    {
      mImageOptions = new ImageOptions();
      mImageOptions.placeholderResource = R.drawable.cover_placeholder;
    } else
    {
      mImageOptions = imageOptions;
    }
  }

  /**
   * Every row gets the same type, chosen by mIsPopup: 2 for popup cells, 1 for plain ones.
   * setPopup does not notify the adapter, so a change applies as rows are next bound.
   */
  @Override
  public int getItemViewType(final int position)
  {
    if (mIsPopup)
    {
      return 2;
    } else
    {
      return 1;
    }
  }

  /**
   * Type 2 builds a PopupImageVH, which adds the headline; 1 and any other value build the plain
   * holder.
   */
  @Override
  protected ImageViewHolder getViewHolder(final View viewItem, final int viewType)
  {
    switch (viewType)
    {
      case 1:
      default:
        return new ImageViewHolder(viewItem, mItemClickListener);
      case 2:
        return new PopupImageVH(viewItem, mItemClickListener);
    }
  }

  /**
   * Layout choice mirrors getViewHolder, so each holder class is paired with the layout it looks
   * its views up in.
   */
  @Override
  public int getLayout(final int viewType)
  {
    switch (viewType)
    {
      case 1:
      default:
        return R.layout.item_image;
      case 2:
        return R.layout.item_popup;
    }
  }

  /**
   * The label is set synchronously, while the image load and headline work are deferred through
   * mHandler. Any failure is caught and reported rather than thrown.
   */
  @Override
  public void onBindViewHolder(final ImageViewHolder holder, final int position)
  {
    try
    {
      if (mList != null)
      {
        final PageBrowserPage page = mList.get(position);

        PSLanguageTranslations translations = PSLanguageTranslations.getInstance();

        if (holder.pageNumber != null)
        {
          if (mShowPageNumbers)
          {
            // Label word is Page, or Article for popups, and valid translations override the
            // resource strings.
            String pageString = holder.imageView.getContext().getResources().getString(R.string.Page);

            if (mIsPopup)
            {
              pageString = holder.imageView.getContext().getResources().getString(R.string.Article);
            }

            if (translations != null)
            {
              if (PSUtils.isValidString(translations.page))
              {
                pageString = translations.page;
              }

              // In popup mode a valid translations.page has already replaced Article, so it stays
              // when translations.article is not valid.
              if (mIsPopup)
              {
                if (PSUtils.isValidString(translations.article))
                {
                  pageString = translations.article;
                }
              }
            }

            String name = "";

            if (mUsePageDisplayName)
            {
              name = page.displayName;
            }

            // With no display name, the label uses the 1-based position padded to two digits:
            // position 4 gives "05", position 9 gives "10" and position 99 gives "100".
            if (TextUtils.isEmpty(name))
            {
              name = Integer.toString(position + 1);

              if (position + 1 < 10)
              {
                name = "0" + name;
              }
            }

            holder.pageNumber.setText(pageString + " " + name);

            // Only the selected row is bold; other rows are reset to normal because holders are
            // reused.
            if (mSelectedPage == position)
            {
              holder.pageNumber.setTypeface(mSecondaryFont, Typeface.BOLD);
            } else
            {
              holder.pageNumber.setTypeface(mSecondaryFont, Typeface.NORMAL);
            }

          } else if (holder.pageNumber.getVisibility() != View.GONE)
          {
            // Hidden when page numbers are off; the visibility check skips a redundant call.
            holder.pageNumber.setVisibility(View.GONE);
          }
        }

        // The deferred work captures this holder; if the holder is recycled before it runs,
        // onViewRecycled removes this Runnable from the handler.
        Runnable pageSetter = new Runnable()
        {
          @Override
          public void run()
          {
            final String url = page.url;

            if (holder.imageView != null)
            {
              // Copied so that setting isEncrypted for this page leaves the shared mImageOptions
              // used by other rows unchanged.
              ImageOptions imageOptions = new ImageOptions(mImageOptions);
              imageOptions.isEncrypted = page.isEncrypted;

              loadImage(holder.imageView, url, imageOptions, new IContentManager.IContentListener<ByteContent>()
              {
                @Override
                public void failed(final ContentException e)
                {
                  try
                  {
                    // A failed load is retried only when the device is offline and the URL
                    // contains "lm"; failures while online are left as they are.
                    if (!NetworkUtils.isConnected(mReaderManager.getApplicationContext()))
                    {
                      if (url.contains("lm"))
                      {
                        // Offline, so fall back to the image url without the last-modified stamp
                        final String date = PSUtils.convertTimeStampToDate(page.lastModified);
                        String secondTryUrl = PSUtils.stripLastModified(url, date);

                        // The retry passes no listener, so a second failure does not trigger
                        // another retry.
                        loadImage(holder.imageView, secondTryUrl, imageOptions, null);
                      }
                    }
                  } catch (Throwable errorReporting)
                  {
                    ContentException errorReportingException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    errorReportingException.setInternalException(errorReporting);

                    ReaderManager.reportError(errorReportingException);
                  }
                }

                @Override
                public void deliverContent(final ByteContent content)
                {
                }
              });
            }

            if (holder instanceof PopupImageVH)
            {
              final PopupImageVH viewHolder = (PopupImageVH) holder;

              String title = page.name;

              if (!TextUtils.isEmpty(title))
              {
                // The listener is added before setText, so it runs on the layout pass that
                // measures the new text.
                viewHolder.headline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                  @Override
                  public void onGlobalLayout()
                  {
                    try
                    {
                      if (viewHolder.headline != null && !TextUtils.isEmpty(viewHolder.headline.getText()))
                      {
                        int height = viewHolder.headline.getHeight();
                        int lineHeight = viewHolder.headline.getLineHeight();

                        int vertPadding = viewHolder.headline.getPaddingTop() + viewHolder.headline.getPaddingBottom();
                        // Counts whole lines that fit inside the padded height. Height 100,
                        // padding 16 and line height 28 give 84 / 28 = 3, so maxLines stays.
                        // Height 72 gives 56 / 28 = 2, so maxLines becomes 2. A zero line height
                        // throws here and is caught below.
                        int lines = (height - vertPadding) / lineHeight;

                        if (lines < 3)
                        {
                          viewHolder.headline.setMaxLines(lines);
                        }
                      }
                    } catch (Throwable e)
                    {
                      ContentException reportEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                      reportEx.setInternalException(e);
                      ReaderManager.reportError(reportEx);
                    }

                    try
                    {
                      // Removed after the first call, so later layouts do not run the check again;
                      // this step runs even if the measuring step threw.
                      viewHolder.headline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Throwable e)
                    {
                      ContentException reportEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                      reportEx.setInternalException(e);
                      ReaderManager.reportError(reportEx);
                    }
                  }
                });

                viewHolder.headline.setText(title);
              }
            }
          }
        };

        // Stored by holder so onViewRecycled can find and cancel it; a later bind of the same
        // holder replaces the map entry.
        mRunnables.put(holder, pageSetter);

        int pause = 0;

        if (mAddDelay)
        {
          pause = 250;
        }

        mHandler.postDelayed(pageSetter, pause);
      }
    } catch (Throwable e)
    {
      ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
      errorReporting.setInternalException(e);

      ReaderManager.reportError(errorReporting);
    }
  }

  /**
   * Does nothing for an invalid URL or a null view. The URL tag set before loading is what
   * recycleViewHolder later uses to cancel the request.
   */
  public void loadImage(final ImageView imageView, final String url, final ImageOptions imageOptions, IContentManager.IContentListener<ByteContent> imageListener)
  {
    try
    {
      if (PSUtils.isValidUrl(url) && imageView != null)
      {
        imageView.setTag(R.id.tag_imageUrl, url);

        mReaderManager.getImageManager().loadImage(imageView, url, imageOptions, imageListener);
      }
    } catch (Throwable e)
    {
      ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
      errorReporting.setInternalException(e);

      ReaderManager.reportError(errorReporting);
    }
  }

  /**
   * Resets the holder's views first, then cancels the pending bind Runnable so it cannot load an
   * image into a reused holder.
   */
  @Override
  public void onViewRecycled(final ImageViewHolder holder)
  {
    super.onViewRecycled(holder);

    holder.recycleViewHolder();

    Runnable pageSetter = mRunnables.get(holder);

    if (pageSetter != null && mHandler != null)
    {
      mHandler.removeCallbacks(pageSetter);

      mRunnables.remove(holder);
    }

  }

  public boolean isPopup()
  {
    return mIsPopup;
  }

  public void setPopup(final boolean popup)
  {
    mIsPopup = popup;
  }

  public boolean isShowPageNumbers()
  {
    return mShowPageNumbers;
  }

  public void setShowPageNumbers(final boolean showPageNumbers)
  {
    mShowPageNumbers = showPageNumbers;
  }

  /**
   * Rebinds the previously and newly selected rows so their label weight changes; a value of -1 on
   * either side skips that notify.
   */
  public void setSelectedPage(int index)
  {
    try
    {
      int oldSelected = mSelectedPage;

      mSelectedPage = index;

      if (oldSelected != -1)
      {
        notifyItemChanged(oldSelected);
      }

      if (mSelectedPage != -1)
      {
        notifyItemChanged(mSelectedPage);
      }
    } catch (Throwable e)
    {
      ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
      errorReporting.setInternalException(e);

      ReaderManager.reportError(errorReporting);
    }
  }

  /**
   * Rebinds all rows so new loads use these options; recycleViewHolder falls back to the cover
   * placeholder when they are null.
   */
  public void setImageOptions(final ImageOptions imageOptions)
  {
    mImageOptions = imageOptions;
    notifyDataSetChanged();
  }

  /**
   * Rebinds all rows because the label text depends on this flag.
   */
  public void setUsePageDisplayName(final boolean usePageDisplayName)
  {
    mUsePageDisplayName = usePageDisplayName;
    notifyDataSetChanged();
  }

  /**
   * Looks up its views by id and applies the adapter's secondary font and the flat-design setting.
   * Any view may be missing from the inflated layout, so later code checks each one for null.
   */
  public class ImageViewHolder extends BaseRecyclerViewVH
  {
    public ImageView imageView;
    public TextView pageNumber;
    public CardView cardView;

    public ImageViewHolder(final View itemView, final View.OnClickListener onClickListener)
    {
      super(itemView, onClickListener);

      try
      {
        imageView = itemView.findViewById(R.id.imageView);
        pageNumber = itemView.findViewById(R.id.pageNumber);

        if (pageNumber != null && mSecondaryFont != null)
        {
          pageNumber.setTypeface(mSecondaryFont);
        }

        cardView = itemView.findViewById(R.id.cardView);

        if (cardView != null)
        {
          // Flat design removes the card's corner radius.
          if (isFlatDesign())
          {
            cardView.setRadius(0f);
          }
        }
      } catch (Throwable e)
      {
        ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        errorReporting.setInternalException(e);

        ReaderManager.reportError(errorReporting);
      }
    }

    /**
     * Clears the image, cancels any request for the tagged URL and clears the tag, then shows the
     * placeholder. A placeholder drawable wins over placeholderResource, and null options fall
     * back to the cover placeholder.
     */
    @Override
    public void recycleViewHolder()
    {
      super.recycleViewHolder();

      try
      {
        if (imageView != null)
        {
          // Cleared in three ways, so no resource, drawable or bitmap from the last page remains.
          imageView.setImageResource(0);
          imageView.setImageDrawable(null);
          imageView.setImageBitmap(null);

          final String urlTag = (String) imageView.getTag(R.id.tag_imageUrl);
          if (urlTag != null)
          {
            // An empty tag is cleared without cancelling anything.
            if (!urlTag.isEmpty())
            {
              mReaderManager.getContentManager().cancel(urlTag);
            }
            imageView.setTag(R.id.tag_imageUrl, null);
          }

          if (mImageOptions != null && mImageOptions.placeholderScaleType != null)
          {
            imageView.setScaleType(mImageOptions.placeholderScaleType);
          }

          if (mImageOptions != null)
          {
            if (mImageOptions.placeholder != null)
            {
              imageView.setImageDrawable(mImageOptions.placeholder);
            } else
            {
              imageView.setImageResource(mImageOptions.placeholderResource);
            }
          }
          else{
            imageView.setImageResource(R.drawable.cover_placeholder);
          }
        }

        if (pageNumber != null)
        {
          // The label is reset only when page numbers are shown; otherwise bind hides the view.
          if (mShowPageNumbers)
          {
            pageNumber.setText("");
            pageNumber.setTypeface(null, Typeface.NORMAL);
          }
        }
      } catch (Throwable e)
      {
        ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        errorReporting.setInternalException(e);

        ReaderManager.reportError(errorReporting);
      }
    }

    /**
     * Reads isFlatDesign from the reader settings. Returns false when the manager, config, reader
     * or settings is missing, or when reading throws.
     */
    protected boolean isFlatDesign()
    {
      try
      {
        if (mReaderManager != null)
        {
          PSConfig config = mReaderManager.getConfigManager().getConfig();

          if (config != null && config.getReader() != null && config.getReader().getSettings() != null)
          {
            return config.getReader().getSettings().isFlatDesign;
          }
        }
      } catch (Throwable e)
      {
        ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        errorReporting.setInternalException(e);

        ReaderManager.reportError(errorReporting);
      }

      return false;
    }
  }

  /**
   * Popup cell adds a headline view, which the bind Runnable fills and trims to the lines its
   * height holds.
   */
  public class PopupImageVH extends ImageViewHolder
  {
    public TextView headline;

    public PopupImageVH(final View itemView, final View.OnClickListener onClickListener)
    {
      super(itemView, onClickListener);
      try
      {
        headline = itemView.findViewById(R.id.headline);

        if (headline != null && mSecondaryFont != null)
        {
          headline.setTypeface(mSecondaryFont);
        }
      } catch (Throwable e)
      {
        ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        errorReporting.setInternalException(e);

        ReaderManager.reportError(errorReporting);
      }
    }

    /**
     * Resets maxLines to 3 after the layout check may have lowered it, so the next page starts
     * from 3 lines again.
     */
    @Override
    public void recycleViewHolder()
    {
      super.recycleViewHolder();

      try
      {
        if (headline != null)
        {
          headline.setText("");
          headline.setMaxLines(3);
        }
      } catch (Throwable e)
      {
        ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        errorReporting.setInternalException(e);

        ReaderManager.reportError(errorReporting);
      }
    }
  }
}
