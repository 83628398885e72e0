/*
 * Shows a horizontal carousel of page thumbnails with optional section tabs and a "page X of Y"
 * label, and lets the user jump to a page, a section or either end of the list. Callers first
 * configure it through setters: popup mode, sections, page id strings, current page group and
 * edition. Then setupArguments reads the reader flags and start page, setupViews binds views,
 * setupComponents registers the fragment as an action observer and wires listeners, and
 * onActivityCreated requests the pages from the content manager. Once pages arrive, loadContent
 * builds the carousel items, the tabs, a page-number-to-tab map and letter-keyed section page
 * lists on the UI thread. Thumbnail taps and tab choices go out as GOTOPAGE and SECTION_SELECTED
 * actions, while incoming PAGE_CHANGED, SECTION_SELECTED and ORIENTATION_CHANGED actions update
 * the label, the carousel and the margins. Most methods catch Throwable and pass it to
 * ReaderManager.reportError instead of letting it propagate.
 */
package com.sollario.reader_sdk.fragment.pagebrowser;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.OnClickedIndexListener;
import com.sollario.reader_sdk.component.listener.OnMainImageChangedListener;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.reader_sdk.widget.ImageCarouselView;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The unchecked warning being suppressed comes from obtainedPagesFromDB, which casts the delivered
 * wildcard list to List<BaseReaderPage>.
 */
@SuppressWarnings("unchecked")
public class PSPageBrowserFragment<T extends BaseReaderPage> extends BaseContentFragment implements IPageBrowserFragment, IActionListener {

    /**
     * Used both as the log tag and as the source passed to every Action and ContentException this
     * fragment creates.
     */
    private static final String TAG = "PS_" + PSPageBrowserFragment.class.getSimpleName();


    /**
     * Finds maximal runs of uppercase ASCII letters or of digits. For the display name "A12" it
     * yields "A" and then "12". For "Ab3" it yields only "A" and "3", because lowercase letters
     * are skipped. Letter runs act as section keys for section-relative page totals.
     */
    private static final Pattern VALID_PATTERN = Pattern.compile("[A-Z]+|[0-9]+");
    /**
     * Number of list positions at each end where the matching jump buttons are hidden. With 2 and
     * 10 pages, rows 0–1 hide jump-to-start and rows 8–9 hide jump-to-end. The field is public,
     * static and mutable, so changing it affects every instance.
     */
    public static int JUMP_TO_EDGE_PAGE_LIMIT = 2;

    // View Elements
    private boolean mIsPopup = false;
    /**
     * Copied into ImageOptions.checkForDownloaded in setupComponents, so it must be set through
     * setIsZipped before that method runs.
     */
    private boolean mIsZipped = false;
    public TextView mCloseBtn, mJumpToStartBtn, mJumpToEndBtn, mTitleTV;
    private TabLayout mSectionTabs;
    public ImageCarouselView mImageCarouselView;
    private View mDivider1, mDivider2;
    private ImageView mJumpToStartIv, mJumpToEndIv;
    /**
     * updateTabs clears this just before a programmatic tab.select(). onSectionTabSelected then
     * skips its broadcast and scroll for that one selection and sets the flag back to true.
     */
    private boolean allowOnTabSelected = true;

    // Raw Data
    private List<BaseReaderPage> mPages;
    /**
     * Holds the list given to setSections. loadContent refills it in place, ordered by ascending
     * start page with one section per start page, so tab position i matches mSections.get(i).
     */
    private List<ReaderSection> mSections;
    /**
     * Loaded in setupArguments. setupComponents dereferences its settings for background colour
     * and corner radius, so setupArguments has to run first.
     */
    private PSConfigGenericView mConfig;
    /**
     * Page identifiers sent to the content manager in onActivityCreated. When this is null or
     * empty, no request is made and the carousel gets no items from there.
     */
    private ArrayList<String> mPageStrings;
    /**
     * Edition whose last-modified value goes into the page JPG endpoint URLs built in loadContent.
     * It is needed for every page that has no thumbnail URL of its own.
     */
    private ReaderEdition mPageCollection;
    /**
     * Page group the browser opens on. Its page number becomes mStartPage, and its page supplies
     * the label written for the first SECTION_SELECTED.
     */
    private PageGroup mCurrentPageGroup;
    /**
     * Page number, not list index, of the page to focus first. It stays -1 when no current page
     * group with a page was set, so no page matches it.
     */
    private int mStartPage = -1;

    // Arrays
    private SparseIntArray mTabs;
    /**
     * Keyed by an uppercase letter run found in page display names. Each entry holds every page
     * whose display name contains that run. The map is built only when section page numbering is
     * on, and getPageLabel uses a list's size as the total.
     */
    private HashMap<String, ArrayList<BaseReaderPage>> mNamedSections;

    // Reader Related Settings
    private boolean mUsePageDisplayName;
    /**
     * When true, the label total becomes the size of the page's letter-keyed section instead of
     * the full page count.
     */
    private boolean mUseSectionPageNumbering;
    /**
     * Governs the jump-to-edge buttons. When false they are GONE; otherwise they are VISIBLE only
     * if there are no sections, and INVISIBLE if sections exist.
     */
    private boolean mEnableSkipBtns = true;
    /**
     * Set once the label has been written by PAGE_CHANGED or SECTION_SELECTED; after that,
     * SECTION_SELECTED no longer rewrites it. setupArguments resets it to false.
     */
    private boolean skipUpdateLabel = false;

    @Override
    public boolean decrypt() {
        return true;
    }

    /**
     * Handles three action names and returns true for them. Any other action, a null action, or an
     * exception thrown out of a case leaves the result false.
     */
    @Override
    public boolean handleAction(final Action action) {
        boolean result = false;
        if (action != null) {
            try {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();
                // An action may arrive without a parameter map. Cases that need parameters then do
                // nothing, but the action still counts as handled.
                boolean hasParams = params != null;
                switch (actionName) {
                    case ORIENTATION_CHANGED:
                        if (hasParams) {
                            Object value = params.get(Action.ActionParam.ORIENTATION);
                            // The parameter is an untyped Object, so the instanceof check skips
                            // values of any other type instead of failing on the cast.
                            if (value instanceof Integer) {
                                int orientation = (Integer) value;
                                onOrientationChanged(orientation);
                            }
                        }
                        Log.d(TAG, "Action: " + actionName);
                        result = true;
                        break;
                    case PAGE_CHANGED:
                        if (hasParams) {
                            Object value = params.get(Action.ActionParam.PAGE_NUM);
                            if (value instanceof Integer) {
                                int number = (Integer) value;
                                BaseReaderPage readerPage;
                                // Matches by page number, not by index, and the first page with
                                // that number wins. Example: pages numbered 1..10 with PAGE_NUM 4
                                // give index 3, which becomes the current carousel item and is
                                // scrolled to with animation.
                                for (Iterator<BaseReaderPage> iterator = mPages.iterator(); iterator.hasNext(); ) {
                                    readerPage = iterator.next();
                                    if (readerPage.getPageNum() == number) {
                                        int index = mPages.indexOf(readerPage);
                                        if (index != -1) {
                                            updatePageNumber(getPageLabel(readerPage, mPages.size()));
                                            // Marks the label as written, so a later
                                            // SECTION_SELECTED doesn't replace this page's label
                                            // with the label of the opening page group.
                                            skipUpdateLabel = true;
                                            mImageCarouselView.setCurrentPage(index);
                                            mImageCarouselView.scrollToSelectedChild(index, true);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        result = true;
                        break;

                    case SECTION_SELECTED:
                        // Writes the label from the page group the browser opened on, and only the
                        // first time. Once skipUpdateLabel is set, later section selections leave
                        // the label as it is.
                        if (!skipUpdateLabel && mPages != null) {
                            if (mCurrentPageGroup != null && mCurrentPageGroup.getPage() != null) {
                                int totalNum = mPages.size();
                                updatePageNumber(getPageLabel(mCurrentPageGroup.getPage(), totalNum));
                                skipUpdateLabel = true;
                            }
                        }
                        result = true;
                        break;
                }

            } catch (Throwable e) {
                // The wrapped throwable travels inside the ContentException to reportError. The
                // action handler itself reports false, or true if the failure came after result
                // was set.
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
        return result;
    }

    /**
     * Replaces whatever the title view shows, including the translated browser title set in
     * setupViews.
     */
    private void updatePageNumber(String sectionLabel) {
        mTitleTV.setText(sectionLabel);
    }

    /**
     * Fills {PAGENUM} and {TOTALNUM} in a string-resource format. Example: page 7 out of 24 pages,
     * with display names off, puts "7" and "24" into those slots. With section numbering on and
     * display name "B7", the total becomes the number of pages filed under "B" in mNamedSections.
     */
    private String getPageLabel(BaseReaderPage readerPage, int totalNum) {
        String format = getResources().getString(R.string.reader_edition_format_pagenumberlabel);
        String pageNumber = null;
        String displayTotalNum = null;
        try {
            if (mIsPopup) {
                // Popup mode uses the article format resource instead of the edition format
                // resource.
                format = getResources().getString(R.string.reader_article_format_pagenumberlabel);
            }
            // With display names on, the display name replaces the number, so a page numbered 3
            // with display name "A3" shows "A3".
            pageNumber = mUsePageDisplayName ? readerPage.getDisplayName() : Integer.toString(readerPage.getPageNum());
            displayTotalNum = Integer.toString(totalNum);
            if (mUseSectionPageNumbering && mNamedSections != null) {
                // Only the first letter run counts here, because of the break; for "AB5" the key
                // is "AB". If the name has only digits, or nothing is filed under the key, the
                // total stays the full page count.
                Matcher matcher = VALID_PATTERN.matcher(readerPage.getDisplayName());
                while (matcher.find()) {
                    if (!TextUtils.isDigitsOnly(matcher.group())) {
                        ArrayList<BaseReaderPage> pages = mNamedSections.get(matcher.group());
                        if (pages != null) {
                            displayTotalNum = Integer.toString(pages.size());
                        }
                        break;
                    }
                }
            }
            PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
            if (translations != null) {
                if(mIsPopup) {

                    // Words are replaced only when both translations are non-empty, so the two are
                    // swapped together. String.replace swaps every occurrence of the literal text,
                    // not just whole words.
                    if (PSUtils.isValidString(translations.article) && PSUtils.isValidString(translations.of)) {
                        format = format.replace("Article", translations.article);
                        format = format.replace("of", translations.of);
                    }
                }else {

                    if (PSUtils.isValidString(translations.page) && PSUtils.isValidString(translations.of)) {
                        format = format.replace("Page", translations.page);
                        format = format.replace("of", translations.of);
                    }
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        // Placeholder substitution sits outside the try block, so it runs on whichever format had
        // been chosen when the block ended.
        format = format.replace("{PAGENUM}", pageNumber);
        format = format.replace("{TOTALNUM}", displayTotalNum);
        return format;
    }


    /**
     * Reads the display-name and section-numbering flags from the ReaderManager singleton, the
     * start page number from the current page group, and the page browser config. The bundle
     * argument itself is not read. setCurrentPageGroup must be called first, or mStartPage stays
     * -1.
     */
    @Override
    public void setupArguments(Bundle arguments) {
        try {
            mUsePageDisplayName = ReaderManager.getInstance().getUsePageDisplayName();
            mUseSectionPageNumbering = ReaderManager.getInstance().getUseSectionPageNumbering();
            if (mCurrentPageGroup != null && mCurrentPageGroup.getPage() != null) {
                mStartPage = mCurrentPageGroup.getPage().getPageNum();
            }
            mConfig = mReaderManager.getConfigManager().getConfig().pageBrowser;
            // Reset so the first SECTION_SELECTED after setup may write the label once more.
            skipUpdateLabel = false;
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setupViews(View rootView) {
        // Views are looked up by id, and the fonts and listeners are set only on views the lookup
        // found.
        try {
            // Close Button
            mCloseBtn = (TextView) rootView.findViewById(R.id.pageBrowser_close);
            if (mCloseBtn != null && mPrimaryFont != null) {
                mCloseBtn.setTypeface(mPrimaryFont);
            }

            // Title
            mTitleTV = (TextView) rootView.findViewById(R.id.pageBrowser_title);
            if (mTitleTV != null && mPrimaryFont != null) {
                mTitleTV.setTypeface(mPrimaryFont);
            }

            // Divider 1
            mDivider1 = rootView.findViewById(R.id.pageBrowser_divider1);

            // Section Tabs
            mSectionTabs = (TabLayout) rootView.findViewById(R.id.pageBrowser_sections);

            // Divider 2
            mDivider2 = rootView.findViewById(R.id.pageBrowser_divider2);

            // ImageCarouselView
            mImageCarouselView = (ImageCarouselView) rootView.findViewById(R.id.pageBrowser_imageCarousel);

            // Each end's text button and arrow icon share one listener, so tapping either jumps
            // the same way. onActivityCreated later gives the two text buttons new listeners that
            // also catch and report errors.
            View.OnClickListener positionStart = v -> jumpToEdge(true);
            View.OnClickListener positionEnd = v -> jumpToEdge(false);

            // Jump to Start Position
            mJumpToStartBtn = (TextView) rootView.findViewById(R.id.pageBrowser_jumpToStartTv);
            if (mJumpToStartBtn != null)
                mJumpToStartBtn.setOnClickListener(positionStart);

            // Jump to End Position
            mJumpToEndBtn = (TextView) rootView.findViewById(R.id.pageBrowser_jumpToEndTv);
            if (mJumpToEndBtn != null)
                mJumpToEndBtn.setOnClickListener(positionEnd);

            // Jump to Start IV
            mJumpToStartIv = (ImageView) rootView.findViewById(R.id.pageBrowser_jumpToStartIv);
            if (mJumpToStartIv != null)
                mJumpToStartIv.setOnClickListener(positionStart);

            // Jump to End IV
            mJumpToEndIv = (ImageView) rootView.findViewById(R.id.pageBrowser_jumpToEndIv);
            if (mJumpToEndIv != null)
                mJumpToEndIv.setOnClickListener(positionEnd);

            // Translation for close
            if (mCloseBtn != null) {
                PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
                if (translations != null) {

                    // A translation overrides the layout text only when it is non-empty. The title
                    // translation is applied only inside the close-button check.
                    if (PSUtils.isValidString(translations.close))
                        mCloseBtn.setText(translations.close);

                    if (PSUtils.isValidString(translations.pageBrowser))
                        mTitleTV.setText(translations.pageBrowser);
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Registers this fragment as an action observer, which onDestroy removes, then styles the root
     * background and wires the close, carousel and tab listeners. It needs mConfig from
     * setupArguments and the views from setupViews.
     */
    @Override
    public void setupComponents() {

        try {
            mReaderManager.getActionManager().addObserver(this);
            if (mRootView != null) {
                int backgroundColor = mConfig.settings.backgroundColor;
                int backgroundCornerRadius = mConfig.settings.bkgCornerRadius;
                // A zero radius gives a plain background colour. Otherwise the dp radius is
                // converted to pixels (8dp at density 2.0 becomes 16px) and applied to the curved
                // background drawable.
                if (backgroundCornerRadius != 0) {
                    backgroundCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, backgroundCornerRadius, getResources().getDisplayMetrics());
                    GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.background_curved);
                    gd.setColor(backgroundColor);
                    if (isFlatDesign()) {
                        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                        // bottom-left. Flat design zeroes all of them; the other branch rounds
                        // only the two top corners.
                        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                    } else {
                        gd.setCornerRadii(new float[]{backgroundCornerRadius, backgroundCornerRadius, backgroundCornerRadius, backgroundCornerRadius, 0, 0, 0, 0});
                    }
                    mRootView.setBackground(gd);
                } else {
                    mRootView.setBackgroundColor(backgroundColor);
                }
            }
            if (mCloseBtn != null) {
                mCloseBtn.setOnClickListener(v -> {
                    try {

                        // Sends only while usable() is true. Closing is requested through a
                        // TOGGLE_PAGEBROWSER action; the fragment doesn't remove itself here.
                        if (usable()) {
                            Action action = new Action(Action.ActionName.TOGGLE_PAGEBROWSER, TAG);
                            mReaderManager.getActionManager().notify(action);
                        }
                    } catch (Throwable e) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(e);
                        ReaderManager.reportError(exception);
                    }
                });
            }
            if (mImageCarouselView != null) {
                mImageCarouselView.setUsePageDisplayName(mUsePageDisplayName);
                mImageCarouselView.setShowPageNumbers(true);
                // A thumbnail tap passes the tapped row to onIndexClickedListener, which sends
                // GOTOPAGE with that page's number.
                mImageCarouselView.setImageClickListener(new OnClickedIndexListener() {
                    @Override
                    public void onClick(View view, final int row) {
                        try {
                            onIndexClickedListener(view, row);
                        } catch (Throwable e) {
                            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            exception.setInternalException(e);
                            ReaderManager.reportError(exception);
                        }
                    }
                });
                // Receives the list index of the new main carousel item and whether the user's
                // scroll caused the change.
                OnMainImageChangedListener mainImageListener = (row, userScroll) -> {
                    try {
                        // Update tabs (if user scrolled)
                        if (row > -1 && userScroll) {
                            BaseReaderPage page = getPageForPosition(row);
                            if (page != null) {
                                updateTabs(page);
                            }
                        }

                        // Update Jump to edges
                        int visibility = mEnableSkipBtns ? ((mSections.size() == 0) ? View.VISIBLE : View.INVISIBLE) : View.GONE;
                        if (mJumpToStartBtn != null && mJumpToStartIv != null) {
                            // With the limit at 2, rows 0 and 1 make both start controls INVISIBLE
                            // whatever the base value is.
                            int startVisibility = (row < JUMP_TO_EDGE_PAGE_LIMIT) ? View.INVISIBLE : visibility;
                            mJumpToStartBtn.setVisibility(startVisibility);
                            mJumpToStartIv.setVisibility(startVisibility);
                        }

                        if (mJumpToEndBtn != null && mJumpToEndIv != null) {
                            // Mirror rule at the end: with 10 pages, rows above 10 - 1 - 2 = 7
                            // (that is, 8 and 9) hide both end controls.
                            int endVisibility = (row > (mPages.size() - 1 - JUMP_TO_EDGE_PAGE_LIMIT)) ? View.INVISIBLE : visibility;
                            mJumpToEndBtn.setVisibility(endVisibility);
                            mJumpToEndIv.setVisibility(endVisibility);
                        }
                    } catch (Throwable e) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(e);
                        ReaderManager.reportError(exception);
                    }
                };
                // Popup mode, the listener and the image options are set here; the items
                // themselves arrive later in loadContent.
                mImageCarouselView.setPopup(mIsPopup);
                mImageCarouselView.setOnMainImageChangedListener(mainImageListener);
                ImageOptions options = new ImageOptions();

                options.placeholderResource = R.drawable.pagebrowser_placeholder;
                options.fallbackResource = R.drawable.pagebrowser_fallback;
                options.errorResource = R.drawable.pagebrowser_fallback;
                // Resource IDs and image-manager drawables are both supplied for placeholder,
                // fallback and error. Loaded images use MATRIX scaling; placeholder and error
                // images are centred with FIT_CENTER.
                options.checkForDownloaded = mIsZipped;
                options.placeholder = mReaderManager.getImageManager().getPlaceHolderDrawable();
                options.fallback = mReaderManager.getImageManager().getFallbackDrawable();
                options.error = mReaderManager.getImageManager().getErrorDrawable();
                options.errorScaleType = ImageView.ScaleType.FIT_CENTER;
                options.placeholderScaleType = ImageView.ScaleType.FIT_CENTER;
                options.loadedScaleType = ImageView.ScaleType.MATRIX;

                mImageCarouselView.setImageOptions(options);
            }
            if (mSectionTabs != null) {
                // Maps page number to tab index and is filled in loadContent. It is created only
                // when the layout has section tabs.
                mTabs = new SparseIntArray();
                mSectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        try {
                            onSectionTabSelected(tab);
                        } catch (Throwable e) {
                            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            exception.setInternalException(e);
                            ReaderManager.reportError(exception);
                        }
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            onSectionTabSelected(tab);
                        } catch (Throwable e) {
                            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            exception.setInternalException(e);
                            ReaderManager.reportError(exception);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        try {
                            // An unselected tab goes back to the secondary font at normal weight.
                            setTabAppearance(tab, false);
                        } catch (Throwable e) {
                            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            exception.setInternalException(e);
                            ReaderManager.reportError(exception);
                        }
                    }
                });
            }
            // The jump labels default to the page wording from resources and are overridden by
            // non-empty translations. Popup mode switches to the article wording and the article
            // translations.
            if (mTitleTV != null) {
                PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
                String tileText = getResources().getString(R.string.page_browser);
                String jumpToStart = getResources().getString(R.string.pageBrowser_jumpToStart_page);
                String jumpToEnd = getResources().getString(R.string.pageBrowser_jumpToEnd_page);
                if (translations != null) {
                    if (PSUtils.isValidString(translations.frontPage)) {
                        jumpToStart = translations.frontPage;
                    }
                    if (PSUtils.isValidString(translations.backPage)) {
                        jumpToEnd = translations.backPage;
                    }
                }
                if (mIsPopup) {
                    tileText = getResources().getString(R.string.article_browser);
                    jumpToStart = getResources().getString(R.string.pageBrowser_jumpToStart_article);
                    jumpToEnd = getResources().getString(R.string.pageBrowser_jumpToEnd_article);
                    if (translations != null) {
                        if (PSUtils.isValidString(translations.firstArticle)) {
                            jumpToStart = translations.firstArticle;
                        }
                        if (PSUtils.isValidString(translations.lastArticle)) {
                            jumpToEnd = translations.lastArticle;
                        }
                    }
                }

                mJumpToStartBtn.setText(jumpToStart);
                mJumpToEndBtn.setText(jumpToEnd);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Returns isFlatDesign from the reader settings. A missing manager, config, reader or settings
     * gives false, and so does an exception after it is reported.
     */
    protected boolean isFlatDesign() {

        try {
            if (mReaderManager != null) {
                PSConfig config = mReaderManager.getConfigManager().getConfig();
                if (config != null && config.getReader() != null && config.getReader().getSettings() != null) {
                    return config.getReader().getSettings().isFlatDesign;
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return false;
    }

    /**
     * Selects the tab mapped to the page's number without sending a section action: the flag is
     * cleared first, so onSectionTabSelected skips its broadcast and scroll and then restores the
     * flag. Tabs already selected are skipped, so the flag is cleared only when a selection
     * callback follows to reset it.
     */
    protected void updateTabs(final BaseReaderPage page) {
        try {
            TabLayout.Tab tab = findTabForPage(page);
            if (tab != null && !tab.isSelected()) {
                allowOnTabSelected = false;
                tab.select();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Returns the page at a list index, or null when the list is null or empty. An out-of-range
     * index is reported through reportError and also gives null.
     */
    protected BaseReaderPage getPageForPosition(final int position) {
        try {
            if (mPages != null && mPages.size() > 0) {
                return mPages.get(position);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return null;
    }

    /**
     * Treats the tab view's second child as its label. Selecting keeps the current typeface and
     * makes it bold; unselecting applies the secondary font at normal weight. If the view doesn't
     * match, the error is reported instead of thrown.
     */
    private void setTabAppearance(TabLayout.Tab tab, boolean select) {
        try {
            TextView tv = (TextView) ((ViewGroup) tab.view).getChildAt(1);
            if (select) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            } else {
                tv.setTypeface(mSecondaryFont, Typeface.NORMAL);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * row is a list index, but the action carries the page number. For example, row 0 of a list
     * that starts at page 3 sends 3.
     */
    protected void onIndexClickedListener(View view, int row) {
        try {
            if (usable()) {
                if (mPages != null) {
                    BaseReaderPage page = mPages.get(row);
                    Action action = new Action(Action.ActionName.GOTOPAGE, TAG, Action.ActionParam.PAGE_NUM, page.getPageNum());
                    mReaderManager.getActionManager().notify(action);
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * The tab position indexes mSections, which loadContent put in tab order. A user selection
     * broadcasts SECTION_SELECTED with the section's name and start page, then scrolls the
     * carousel to startPage - 1, treating the start page as 1-based: start page 5 gives index 4.
     */
    protected void onSectionTabSelected(TabLayout.Tab tab) {
        try {
            if (usable()) {

                if (allowOnTabSelected) {
                    int position = tab.getPosition();
                    ReaderSection section = mSections.get(position);
                    if (section != null) {
                        Action action = new Action(Action.ActionName.SECTION_SELECTED, TAG);
                        action.addParam(Action.ActionParam.SECTION_NAME, section.name);
                        action.addParam(Action.ActionParam.PAGE_NUM, section.startPage);
                        mReaderManager.getActionManager().notify(action);
                        mImageCarouselView.scrollToSelectedChild(section.startPage - 1, true, true);
                    }
                }
                // Broadcasting is re-enabled and the tab bolded after every usable selection,
                // whether it came from the user or from updateTabs.
                allowOnTabSelected = true;
                setTabAppearance(tab, true);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }


    /**
     * Shows the section tabs only when sections exist, re-wires the jump text buttons, and asks
     * the content manager for the pages. The result comes back through obtainedPagesFromDB or
     * onContentException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            int visibility, divider2Visibility;
            if (mSections != null && mSections.size() > 0) {
                visibility = divider2Visibility = View.VISIBLE;
            } else {
                divider2Visibility = visibility = View.GONE;
            }
            if (mSectionTabs != null) {
                mSectionTabs.setVisibility(visibility);
            }
            if (mJumpToStartBtn != null && mJumpToEndBtn != null) {
                // When both jump text buttons exist, divider2Visibility is recomputed from the
                // skip-button rule. This replaces the section-based value chosen above for the
                // second divider.
                divider2Visibility = mEnableSkipBtns ? ((mSections.size() == 0) ? View.VISIBLE : View.INVISIBLE) : View.GONE;
                mJumpToStartBtn.setOnClickListener(view -> {
                    try {
                        jumpToEdge(true);
                    } catch (Throwable e) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(e);
                        ReaderManager.reportError(exception);
                    }
                });
                mJumpToEndBtn.setOnClickListener(view -> {
                    try {
                        jumpToEdge(false);
                    } catch (Throwable e) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        exception.setInternalException(e);
                        ReaderManager.reportError(exception);
                    }
                });

            }
            if (mDivider2 != null) {
                mDivider2.setVisibility(divider2Visibility);

            }
            // Without page ids, no request is made here and obtainedPagesFromDB is not reached
            // from this method.
            if (mPageStrings != null && mPageStrings.size() > 0) {
                ContentOptions options = new ContentOptions();
                if (mIsPopup) {
                    // The page type sent with the query follows mIsPopup: "popup" or "normal".
                    options.pageType = "popup";
                } else {
                    options.pageType = "normal";
                }
                mReaderManager.getContentManager().getPageListFromDb(mPageStrings, options, new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                    @Override
                    public void deliverContent(List<? extends BaseReaderPage> content) {
                        try {
                            obtainedPagesFromDB(content);
                        } catch (Throwable e) {
                            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            exception.setInternalException(e);
                            ReaderManager.reportError(exception);
                        }
                    }

                    @Override
                    public void failed(final ContentException ex) {
                        try {
                            onContentException(ex);
                        } catch (Throwable e) {
                            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            exception.setInternalException(e);
                            ReaderManager.reportError(exception);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Stores the delivered list itself through a cast, without copying it, then rebuilds the view
     * through loadContent.
     */
    protected void obtainedPagesFromDB(List<? extends BaseReaderPage> pages) {
        try {
            mPages = (List<BaseReaderPage>) pages;
            loadContent();
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Does all its work in a task on the UI thread and does nothing if the pages or the carousel
     * are missing. In one pass over the pages it builds the tabs, the PageBrowserPage items, the
     * mTabs map and mNamedSections, then supplies the items and scrolls to the start page.
     */
    @Override
    public void loadContent() {

        try {
            PSThreadManager.getInstance().submitOnUiThread(() -> {

                try {
                    if (mPages != null && mImageCarouselView != null) {
                        IEndpointManager endpoints = mReaderManager.getEndpointManager();
                    /* Build Image Carousel */
                        final int CURRENT_SIZE = mPages.size();
                        ArrayList<PageBrowserPage> pages = new ArrayList<>(CURRENT_SIZE);
                        String pageUrl = null;
                        BaseReaderPage targetPage = null;
                        int currentTabPos = -1;
                        BaseReaderPage readerPage;
                        ArrayList<ReaderSection> tempSections = new ArrayList<>();
                        // Sections are keyed by start page in a SparseArray, which keeps its keys
                        // sorted and holds one section per key, so a later section with the same
                        // start page replaces an earlier one. Example: sections starting at 9, 1
                        // and 5 become tabs ordered 1, 5, 9.
                        if (mSections != null && mSections.size() > 0) {
                            SparseArray<ReaderSection> rSections = new SparseArray<>();
                            for (ReaderSection readerSection : mSections) {
                                rSections.put(readerSection.startPage, readerSection);
                            }
                            int sectionCount = rSections.size();
                            mSections.clear();
                            ReaderSection section;
                            for (int j = 0; j < sectionCount; j++) {
                                section = rSections.get(rSections.keyAt(j));
                                mSections.add(section);
                                TabLayout.Tab tab = mSectionTabs.newTab();
                                tab.setText(section.name);
                                // When a secondary font is set, it is applied to each TextView
                                // child of the tab view.
                                if (mSecondaryFont != null && tab.view instanceof ViewGroup) {
                                    ViewGroup viewGrp = ((ViewGroup) tab.view);
                                    int childCount = viewGrp.getChildCount();
                                    View view;
                                    for (int i = 0; i < childCount; i++) {
                                        view = viewGrp.getChildAt(i);
                                        if (view instanceof TextView) {
                                            ((TextView) view).setTypeface(mSecondaryFont);
                                        }
                                    }
                                }
                                // Passing false keeps the tab unselected as it is added, so no
                                // selection callback runs while the tabs are built.
                                mSectionTabs.addTab(tab, false);
                                tempSections.add(section);
                            }
                            // Reversing puts start pages in descending order, so the first section
                            // whose start is at or below a page number is the one containing it.
                            // Example: starts 1, 5 and 9 with page 6 check 9, then 5, giving tab
                            // index 1.
                            Collections.reverse(tempSections);
                        }

                        if (mUseSectionPageNumbering) {
                            // A fresh map for each load, so the counts reflect only the current
                            // page list.
                            mNamedSections = new HashMap<>();
                        }
                        PageBrowserPage pageBrowserPage;
                        for (int i = 0; i < CURRENT_SIZE; i++) {
                            readerPage = mPages.get(i);
                            pageBrowserPage = new PageBrowserPage();
                            pageUrl = null;
                            // The start page is found by page number while the items are built;
                            // its list index is taken after the loop.
                            if (readerPage.getPageNum() == mStartPage) {
                                targetPage = readerPage;
                            }

                            // PageUrl + Name
                            if (readerPage instanceof ReaderPage) {
                                pageUrl = ((ReaderPage) readerPage).getThumbnailUrl();
                            }
                            // Pages with their own thumbnail URL use it. Others get a page JPG
                            // endpoint built from the page id in popup mode or from getIosPid
                            // otherwise, plus the encryption flag and the edition's last-modified
                            // value.
                            if (TextUtils.isEmpty(pageUrl)) {
                                if (mIsPopup) {
                                    pageUrl = endpoints.getPageJpgEndpoint(readerPage.getPageId(), readerPage.isEncrypted(), mPageCollection.getLastModified()).toString();
                                } else {
                                    pageUrl = endpoints.getPageJpgEndpoint(readerPage.getIosPid(), readerPage.isEncrypted(), mPageCollection.getLastModified()).toString();
                                }
                            }
                            String pageName = readerPage.getName();
                            // Item names are set only in popup mode and only when the page has a
                            // non-empty name.
                            if (mIsPopup && !TextUtils.isEmpty(pageName))
                                pageBrowserPage.name = pageName;
                            if (mUsePageDisplayName) {
                                pageBrowserPage.displayName = readerPage.getDisplayName();
                            }
                            pageBrowserPage.url = pageUrl;
                            pageBrowserPage.isEncrypted = readerPage.isEncrypted();
                            pageBrowserPage.number = readerPage.getPageNum();
                            pageBrowserPage.lastModified = readerPage.getLastModified();
                            pages.add(pageBrowserPage);

                            final int PAGE_NUM = readerPage.getPageNum();
                            // currentTabPos is not reset for each page. A page below every section
                            // start keeps the previous page's tab index, or -1 if no page has
                            // matched yet, and only indexes of 0 or more are stored in mTabs.
                            for (ReaderSection section : tempSections) {
                                if (PAGE_NUM >= section.startPage) {
                                    currentTabPos = mSections.indexOf(section);
                                    break;
                                }
                            }
                            if (currentTabPos > -1) {
                                mTabs.put(readerPage.getPageNum(), currentTabPos);
                            }

                            // Section Numbering
                            if (mUseSectionPageNumbering) {
                                Matcher matcher = VALID_PATTERN.matcher(readerPage.getDisplayName());
                                // Unlike getPageLabel, every letter run is recorded here, so
                                // "A-B2" files the page under both "A" and "B"; digit-only runs
                                // are skipped. Example: display names "A1", "A2" and "B1" give "A"
                                // two pages and "B" one.
                                while (matcher.find()) {
                                    if (!TextUtils.isDigitsOnly(matcher.group())) {
                                        ArrayList<BaseReaderPage> sectionPages = mNamedSections.get(matcher.group());
                                        if (sectionPages == null) {
                                            sectionPages = new ArrayList<>();
                                        }
                                        sectionPages.add(readerPage);
                                        sectionPages.trimToSize();
                                        mNamedSections.put(matcher.group(), sectionPages);
                                    }
                                }
                            }
                        }
                        // The start page's position in the list; -1 when no page has its number.
                        int startIndex = mPages.indexOf(targetPage);
                        mImageCarouselView.setCurrentPage(startIndex);
                        mImageCarouselView.setItems(pages);

                        // The root view is made visible only after the items and the current index
                        // are set.
                        mRootView.setVisibility(View.VISIBLE);

                        // Scroll page into focus if necessary
                        if (startIndex > -1)
                            mImageCarouselView.scrollToSelectedChild(startIndex, false);
                        // Selecting the tab and writing the label for the start page run in a
                        // separate UI task queued behind this one, after the tabs and items exist.
                        // They are skipped when no page matched the start number.
                        if (targetPage != null && mSections != null) {
                            BaseReaderPage finalTargetPage = targetPage;
                            PSThreadManager.getInstance().submitOnUiThread(() -> {
                                try {
                                    updateTabs(finalTargetPage);
                                    updatePageNumber(getPageLabel(finalTargetPage, mPages.size()));
                                } catch (Throwable e) {
                                    ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                    exception.setInternalException(e);
                                    ReaderManager.reportError(exception);
                                }
                            });
                        }
                    }

                } catch (Throwable e) {
                    ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    exception.setInternalException(e);
                    ReaderManager.reportError(exception);
                }
            });

        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Reads the tab index stored for the page number in mTabs, where the default -1 means no tab.
     * A null page or a missing map also gives null.
     */
    private TabLayout.Tab findTabForPage(BaseReaderPage page) {
        TabLayout.Tab tab = null;
        if (page != null) {
            try {
                if (mTabs != null) {
                    int position = mTabs.get(page.getPageNum(), -1);
                    if (position > -1) {
                        tab = mSectionTabs.getTabAt(position);
                    }
                }
            } catch (Throwable e) {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
        return tab;
    }

    /**
     * Scrolls without animation and sends no GOTOPAGE. In right-to-left mode the ends swap: with
     * 10 pages, start goes to 0, or to 9 when right-to-left, and end goes to the other one.
     */
    private void jumpToEdge(final boolean atStart) {
        try {
            int position;
            boolean rightToLeft = mReaderManager.getConfigManager().isRightToLeft();
            int lastIndex = mPages.size() - 1;
            if (atStart) {
                position = rightToLeft ? lastIndex : 0;
            } else {
                position = rightToLeft ? 0 : lastIndex;
            }

            // Scroll page into focus if necessary
            mImageCarouselView.scrollToSelectedChild(position, false);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Runs only when the parent container sits inside a ConstraintLayout and the fragment is
     * usable, since the margins are set through ConstraintLayout.LayoutParams casts. It resets top
     * margins from dimension resources and reapplies tab and divider visibility.
     */
    public void onOrientationChanged(final int orientation) {
        try {
            if (mParentContainer != null && usable() && mParentContainer.getParent() instanceof ConstraintLayout) {
                // Determine if we should show sections and skip buttons
                boolean shouldShowSections = true;
                if (mSections != null && mSections.size() > 0) {
                    // Only phones hide the sections, and only in landscape; tablets, and editions
                    // without sections, keep shouldShowSections true.
                    if (DeviceUtils.isPhone(getActivity())) {
                        shouldShowSections = (orientation != Configuration.ORIENTATION_LANDSCAPE);
                    }
                }
                // The showPageBrowserSectionInLandscape setting forces the sections to show in any
                // orientation.
                shouldShowSections = getConfigSettings().showPageBrowserSectionInLandscape || shouldShowSections;
                int divider2Visibility = shouldShowSections ? View.VISIBLE : View.GONE;
                // The second divider is GONE only when sections are hidden and skip buttons are
                // disabled; otherwise it is VISIBLE.
                int navigateButtonsVisibility = (!shouldShowSections && !mEnableSkipBtns) ? View.GONE : View.VISIBLE;
                // Offset for Page Browser Title
                int marginOffset = getResources().getDimensionPixelOffset(R.dimen.page_browser_title_margin_top);
                if (mTitleTV != null) {
                    ((ConstraintLayout.LayoutParams) mTitleTV.getLayoutParams()).topMargin = marginOffset;
                }
                if (mCloseBtn != null) {
                    marginOffset = getResources().getDimensionPixelOffset(R.dimen.page_browser_close_margin_top);
                    ((ConstraintLayout.LayoutParams) mCloseBtn.getLayoutParams()).topMargin = marginOffset;
                }
                if (mDivider1 != null) {
                    marginOffset = getResources().getDimensionPixelOffset(R.dimen.page_browser_divider1_margin_top);
                    ((ConstraintLayout.LayoutParams) mDivider1.getLayoutParams()).topMargin = marginOffset;
                }
                if (mSectionTabs != null) {
                    marginOffset = getResources().getDimensionPixelOffset(R.dimen.page_browser_sectiontab_margin_top);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mSectionTabs.getLayoutParams();
                    params.topMargin = marginOffset;
                    // The section tabs take divider2Visibility, which is VISIBLE exactly when
                    // sections should show, and are set only if it differs from their current
                    // value.
                    if (mSectionTabs.getVisibility() != divider2Visibility) {
                        mSectionTabs.setVisibility(divider2Visibility);
                    }
                }
                if (mDivider2 != null) {
                    marginOffset = getResources().getDimensionPixelOffset(R.dimen.quad_offset);
                    ((ConstraintLayout.LayoutParams) mDivider2.getLayoutParams()).topMargin = marginOffset;
                    if (mDivider2.getVisibility() != navigateButtonsVisibility) {
                        mDivider2.setVisibility(navigateButtonsVisibility);
                    }
                }
                if (mImageCarouselView != null) {
                    marginOffset = getResources().getDimensionPixelOffset(R.dimen.page_browser_imagecarousel_margin_top);
                    ((ConstraintLayout.LayoutParams) mImageCarouselView.getLayoutParams()).topMargin = marginOffset;
                    // notifyDataSetChanged makes the carousel's adapter rebind its items after the
                    // margin change.
                    mImageCarouselView.getAdapter().notifyDataSetChanged();
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Returns the list field itself: null until pages arrive, then the delivered list.
     */
    @Override
    public List<BaseReaderPage> getPages() {
        return mPages;
    }


    /**
     * Read by setupComponents, getPageLabel, onActivityCreated and loadContent, so it must be set
     * before those run.
     */
    public void setIsPopup(boolean mIsPopup) {
        this.mIsPopup = mIsPopup;
    }

    public void setIsZipped(boolean mIsZipped) {
        this.mIsZipped = mIsZipped;
    }

    /**
     * Read only in setupArguments, so a later call leaves mStartPage unchanged until
     * setupArguments runs again.
     */
    public void setCurrentPageGroup(PageGroup currentPageGroup) {
        mCurrentPageGroup = currentPageGroup;
    }

    /**
     * The list is kept by reference and loadContent clears and refills it in sorted order, so the
     * caller's list changes too.
     */
    public void setSections(ArrayList<ReaderSection> sectionsExtra) {
        mSections = sectionsExtra;
    }

    /**
     * Kept by reference and used as the query in onActivityCreated.
     */
    public void setPageStrings(ArrayList<String> pageStrings) {
        mPageStrings = pageStrings;
    }

    public boolean isEnableSkipBtns() {
        return mEnableSkipBtns;
    }

    /**
     * Read when the main carousel item changes and in onActivityCreated and onOrientationChanged,
     * so a change takes effect at those points.
     */
    public void setEnableSkipBtns(final boolean mEnableSkipBtns) {
        this.mEnableSkipBtns = mEnableSkipBtns;
    }

    @Override
    protected void doOnPostResume(boolean objectIdChanged) {
        super.doOnPostResume(objectIdChanged);
        try {
            if (usable()) {
                onOrientationChanged(getActivity().getResources().getConfiguration().orientation);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            mReaderManager.getActionManager().removeObserver(this);
            Action action = new Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, TAG);
            action.addParam(Action.ActionParam.VISIBILITY, View.GONE);
            mReaderManager.getActionManager().notify(action);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.ps_pagebrowser_fragment;
    }

    /**
     * Both this and setReaderEdition store into the same field; either one supplies the edition
     * that loadContent uses.
     */
    public void setPageCollection(ReaderEdition pageCollection) {
        mPageCollection = pageCollection;
    }

    public void setReaderEdition(ReaderEdition readerEdition) {
        mPageCollection = readerEdition;
    }

    /**
     * Returns the reader settings, or null when the config, reader or settings are missing. Errors
     * go to onContentException rather than reportError.
     */
    protected PSConfigGenericReaderSettings getConfigSettings() {
        PSConfigGenericReaderSettings settings = null;
        try{
            if (getConfig() != null && getConfig().getReader() != null && getConfig().getReader().getSettings() != null) {
                settings = getConfig().getReader().getSettings();
            }
        } catch (Throwable e) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
        return settings;
    }

    /**
     * Returns the current config, or null after reporting when the lookup throws.
     */
    public PSConfig getConfig() {
        try {
            return mReaderManager.getConfigManager().getConfig();
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return null;
    }
}
