/*
 * Builds and runs a toolbar-style navigation bar from a navigation bar config. init inflates the
 * layout and looks up the tab strip, app bar, curved header and footer backgrounds, and the left,
 * middle and right item containers. setup styles the tabs and the curve, then hands the items to
 * setupAllItems, setupItems and setupItem, which create image, text or search item views.
 * mWaitingCount counts items still loading, and finishSetup acts only once it reaches zero. When
 * the layout changed, prioritiseItems then drops low-priority items until the three sections stop
 * overlapping, and onNavigationBarViewLoaded reveals the items and reports to the LoadingCallback.
 * The bar also updates its page label from page actions, shows or hides itself by fade or slide,
 * and follows host lifecycle calls to register with the action manager.
 */
package com.sollario.reader_sdk.component.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.config.PSConfigTabBarSettings;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.provider.EditionSearchProvider;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

// Configurable navigation bar with left, middle and right item sections.
public class PSNavigationBarView extends RelativeLayout implements INavigationBarView {

	// Shared reader manager instance
	private static ReaderManager mReaderManager;

	/**
	 * Used as the log tag, as the source of every reported ContentException, and as the sender of
	 * the search action.
	 */
	private static final String TAG = "PS_" + PSNavigationBarView.class.getSimpleName();
	
	/**
	 * Holds a label from EDITION_LOADED that arrived before any page-number view existed;
	 * setupItem applies it and clears it once a pageNumberSpinner item is added.
	 */
	private String mCachedPageLabel;
	/**
	 * The TextView of the pageNumberSpinner item, captured in setupTextNaviItem and written by
	 * updatePageLabel.
	 */
	private TextView mPageNumberLabel;
	/**
	 * Width of the page label measured just before its text was last changed;
	 * mNavBarUpdaterRunnable compares it with the new width.
	 */
	private int mCurrentPageNumberLabelWidth;

	/**
	 * Item sections found inside the toolbar; each stays null if the layout lacks it, and most
	 * users check for that.
	 */
	private ViewGroup mItemsLeft;
	private ViewGroup mItemsRight;
	private ViewGroup mItemsMiddle;
	private AppBarLayout mAppBarLayout;
	
	// Requested item states per index for each section
	private SparseArray<PSConfigItemState.ITEM_STATE> mStatesLeft;
	private SparseArray<PSConfigItemState.ITEM_STATE> mStatesRight;
	private SparseArray<PSConfigItemState.ITEM_STATE> mStatesMiddle;

	/**
	 * Last item config given to setupAllItems, exposed through getItemsList.
	 */
	private PSConfigNavigationBarItems mAllItems;
	/**
	 * Items that prioritiseItems took out in its latest pass, grouped by visual side; a fresh
	 * instance is made at the start of each pass.
	 */
	private PSConfigNavigationBarItems mRemovedRepository;
	/**
	 * Fade duration for the ALPHA hide type, read from the platform's long animation time.
	 */
	private int mDuration;
	/**
	 * Optional button supplied by the host; it is rotated by the hide and show animations, and its
	 * position pads one item section.
	 */
	private ImageView mToggleNavBarBtn;
	private RelativeLayout mItemsContainer;

    /**
     * SETUP until the first setup call, HIDDEN while a setup runs, VISIBLE after loading or
     * showing, and HIDDEN or OVERLAID after hiding.
     */
    private NavBar_LifeCycle mLifeCycleState = NavBar_LifeCycle.SETUP;

	/**
	 * Header and footer curve sets (container, shadow, curve); setup styles the header set when
	 * settings.isHeader is true and the footer set otherwise.
	 */
	protected View mHeaderCurve;
	protected View mHeaderCurveShadow;
	protected View mHeaderCurveContainer;
	protected View mFooterCurve;
	protected View mFooterCurveShadow;
	protected View mFooterCurveContainer;
	private View mKeyline;
	/**
	 * Posted 100 ms after a page label change; it rebuilds the bar when the label's width differs
	 * from the width saved before the change.
	 */
	private Runnable mNavBarUpdaterRunnable;

	private PSConfigNavigationBar mNavBarConfig;

	private IActionManager mActionManager;
	
	private View mRootView;

	/**
	 * True after init, so the first toggleNavBar hides the bar; hideToolbar and showToolbar flip
	 * it before animating.
	 */
	private boolean mShowingToolbar;

	private TabLayout mTabLayout;

	private Toolbar mToolbar;

	/**
	 * False while setup is running and true once onNavigationBarViewLoaded completes; init also
	 * sets it to true.
	 */
	private boolean mLoaded;
	/**
	 * When non-empty, image items load into the temp directory for this id; it is kept so rebuilds
	 * can reuse it.
	 */
	private String mUniqueId;
	/**
	 * Told loaded(changed) on success or failed(CONFIG_INCOMPLETE) on failure.
	 */
	private LoadingCallback mLoadingCallback;

	/**
	 * Blocks a new setup while one is in progress; only onNavigationBarViewLoaded or setUpdating
	 * clears it.
	 */
	private volatile boolean mIsUpdating;
	/**
	 * Becomes true when any item needs a new layout. It decides whether finishSetup runs
	 * prioritiseItems, is passed to the callback, and is then reset.
	 */
	private volatile boolean mNavBarChanged;
	/**
	 * Starts at the total item count in setupAllItems. Each item lowers it on its own path through
	 * setupItem, and finishSetup acts only when it reaches zero.
	 */
	private volatile int mWaitingCount;
	private Typeface mPrimaryFont;
	private Typeface mSecondaryFont;
	/**
	 * TextView of the text2 item. It shows the last query in quotes and is hidden while the search
	 * field is expanded.
	 */
	private TextView mSearchTitle;
	/**
	 * Last usingTabs flag given to setup, reused when the bar rebuilds itself.
	 */
	private boolean mUsesTabs;

	/**
	 * Each constructor passes straight to init, so the layout is inflated however the view is
	 * created.
	 */
	public PSNavigationBarView(Context context) {
		super(context);
		init(context);
	}

	public PSNavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PSNavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public PSNavigationBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Receives actions from the action manager. PAGE_CHANGED and EDITION_LOADED update the page
	 * label, but only EDITION_LOADED may cache the label when no page-number view exists yet.
	 * NOT_SUPPORTED is passed back to the action manager. Returns true when the action was
	 * handled, and false for a null action, any other action name, or an exception.
	 */
	@Override
	public boolean handleAction(Action action) {
		if (action != null) {
			try {
				final Action.ActionName actionName = action.getName();
				HashMap<Action.ActionParam, Object> params = action.getParams();
				// Chooses whether updatePageLabel may keep the label for later when no page-number
				// view exists yet.
				boolean cachedPageIndicator = false;

				switch (actionName) {
					case PAGE_CHANGED:
						cachedPageIndicator = false;
						break;
					case EDITION_LOADED:
						cachedPageIndicator = true;
						break;
					case NOT_SUPPORTED:
						mReaderManager.getActionManager().handleNotSupported(getContext(), action);
						return true;
					default:
						return false;
				}
				// An action without a String PAGE_NUM_LABEL still counts as handled and returns
				// true.
				if (params != null) {
					Object pageLabel = params.get(Action.ActionParam.PAGE_NUM_LABEL);

					if (pageLabel instanceof String) {
						String stringLabel = (String) pageLabel;
						updatePageLabel(stringLabel, cachedPageIndicator);
						Log.d(TAG, "Action: " + actionName + " to " + stringLabel);
					}
				}
				return true;
			} catch (Throwable e) {
				// Errors are reported rather than thrown, and the method then falls through to
				// return false.
				ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
				contentException.setInternalException(e);
				ReaderManager.reportError(contentException);
			}
		}

		return false;
	}

	/**
	 * Fetches the shared manager, the fonts, the animation duration and the action manager, then
	 * inflates the layout and caches its views. Any of those views may be missing, so later code
	 * checks them before use.
	 */
	private void init(Context context) {
		try {
			mReaderManager = ReaderManager.getInstance();

            // In a layout editor preview, nothing is inflated and none of the fields below are
            // set.
            if (isInEditMode()) {
                return;
            }

			mPrimaryFont = mReaderManager.getStylingManager().getPrimaryFont();
			mSecondaryFont = mReaderManager.getStylingManager().getSecondaryFont();
			mDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
			
			// Simple reference to the action manager
			mActionManager = mReaderManager.getActionManager();

			// Requested item states per index for each section
			mStatesLeft = new SparseArray<>();
			mStatesMiddle = new SparseArray<>();
			mStatesRight = new SparseArray<>();

			// Inflating with this view as root and attachToRoot set to true returns this view
			// itself; a null result means inflation failed and every view field stays null.
			View rootView = inflateRootView(context);

			if (rootView != null) {
				// The bar starts out counted as shown, so toggleNavBar hides it first.
				mShowingToolbar = true;
				mRootView = rootView;

				mTabLayout = rootView.findViewById(R.id.tabLayout);
				mAppBarLayout = rootView.findViewById(R.id.appBarLayout);

				mFooterCurveContainer = rootView.findViewById(R.id.footerNavigationBar_curveContainer);

				if (mFooterCurveContainer != null) {
					mFooterCurve = mFooterCurveContainer.findViewById(R.id.footerNavigationBar_curve);
					mFooterCurveShadow = mFooterCurveContainer.findViewById(R.id.footerNavigationBar_curveShadow);
				}

				mHeaderCurveContainer = rootView.findViewById(R.id.navigationBar_curveContainer);

				if (mHeaderCurveContainer != null) {
					mHeaderCurve = mHeaderCurveContainer.findViewById(R.id.navigationBar_curve);
					mHeaderCurveShadow = mHeaderCurveContainer.findViewById(R.id.navigationBar_curveShadow);
				}

				mToolbar = rootView.findViewById(R.id.toolbar);

                if (mToolbar != null) {
                    // Clears the title so only the configured items occupy the toolbar.
                    mToolbar.setTitle("");

                    mItemsContainer = mToolbar.findViewById(R.id.toolbar_itemsContainer);

                    if (mItemsContainer != null) {
                        mItemsLeft = mItemsContainer.findViewById(R.id.toolbar_itemsLeft);
                        mItemsMiddle = mItemsContainer.findViewById(R.id.toolbar_itemsMiddle);
                        mItemsRight = mItemsContainer.findViewById(R.id.toolbar_itemsRight);
                    }
                    mKeyline = mToolbar.findViewById(R.id.toolbar_keyline);

                    // Without this check, a wider page label (for example "9" growing to "10-11")
                    // could overlap neighbouring items. The rebuild passes hideNavBar false, so
                    // items stay visible while setupItem reuses the unchanged views.
                    mNavBarUpdaterRunnable = () -> {
                        int measuredWidth = mPageNumberLabel.getMeasuredWidth();
                        if (mCurrentPageNumberLabelWidth != measuredWidth) {
                            setup(getContext(), mNavBarConfig, mUniqueId, false, mUsesTabs, mLoadingCallback);
                        }
                    };
                }
			}
			// Drops any stale label, so only an EDITION_LOADED that arrives after init is applied
			// to the next page-number view.
			mCachedPageLabel = null;
			mLoaded = true;
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Inflates R.layout.navigation_bar_with_tabs into this view. It returns null after reporting
	 * any inflation error, and init then skips all view lookups.
	 */
	private View inflateRootView(Context context) {
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.navigation_bar_with_tabs, this, true);
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return null;
	}

	/**
	 * Convenience overload: hides the items during setup and uses no unique id and no tabs.
	 */
	@Override
	public void setup(Context context, PSConfigNavigationBar navBarConfig, LoadingCallback loadingCallback) {
		try {
			setup(context, navBarConfig, true, loadingCallback);
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Overload that lets the caller choose whether the items are hidden during setup.
	 */
	@Override
	public void setup(Context context, PSConfigNavigationBar navBarConfig, boolean hideNavBar, LoadingCallback loadingCallback) {
		try {
			setup(context, navBarConfig, null, hideNavBar, loadingCallback);
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Overload without tabs; a null uniqueId makes image items use the image manager's default
	 * location.
	 */
	public void setup(Context context, PSConfigNavigationBar navBarConfig, String uniqueId, boolean hideNavBar, LoadingCallback loadingCallback) {
		try {
			setup(context, navBarConfig, uniqueId, hideNavBar, false, loadingCallback);
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Main entry point. While mIsUpdating is set, the call only replaces the callback. Otherwise
	 * it marks the bar HIDDEN, optionally hides the items, styles the tabs and the curved
	 * background from settings, and builds the items. A null config reports failure right away.
	 */
	public void setup(Context context, PSConfigNavigationBar navBarConfig, String uniqueId, boolean hideNavBar, boolean usingTabs, LoadingCallback loadingCallback) {
		try {
			// Stored even when the call is ignored, so an in-progress load reports to the latest
			// callback.
			mLoadingCallback = loadingCallback;
			if (!mIsUpdating) {
				mLoaded = false;
                mLifeCycleState = NavBar_LifeCycle.HIDDEN;
				mIsUpdating = true;

				if (mItemsContainer != null) {
					// Internal rebuilds (the page-label runnable and search submit) pass false, so
					// the visible items do not flicker.
					if (hideNavBar) {
						mItemsContainer.setVisibility(View.INVISIBLE);
						toggleItemsVisibility(false);
					}
				}
				mUniqueId = uniqueId;
				mUsesTabs = usingTabs;

				if (navBarConfig != null) {
					mNavBarConfig = navBarConfig;

					if (navBarConfig.settings != null) {

						if (mTabLayout != null) {
							if (usingTabs) {

								mTabLayout.setBackgroundColor(navBarConfig.settings.backgroundColor);

								PSConfigTabBarSettings settings = navBarConfig.settings.tabBarSettings;
								if (settings != null) {
									// A colour of 0 means not configured, so the tab layout keeps
									// its existing indicator and text colours.
									if (settings.mHairlineColor != 0) {
										mTabLayout.setSelectedTabIndicatorColor(navBarConfig.settings.tabBarSettings.mHairlineColor);
									}

									// ColorStateList uses the first spec that matches, so selected
									// must come before enabled, and the empty spec matches any
									// state as a last resort.
									int[][] states = new int[][]{
											new int[]{android.R.attr.state_selected}, // selected
											new int[]{android.R.attr.state_enabled}, // default
											new int[]{} // fallback
									};

									ColorStateList textColors = mTabLayout.getTabTextColors();

									// Starts from the tab layout's current colours, so any colour
									// left unconfigured keeps its present value; 0 is used when a
									// state has no colour.
									int[] colors = new int[]{
											textColors.getColorForState(states[0], 0),
											textColors.getColorForState(states[1], 0),
											textColors.getColorForState(states[2], 0)
									};

									if (settings.mSelectedTabTextColor != 0) {
										colors[0] = settings.mSelectedTabTextColor;
									}

									// The plain tab colour fills both the enabled and the fallback
									// slot.
									if (settings.mTabTextColor != 0) {
										colors[1] = settings.mTabTextColor;
										colors[2] = settings.mTabTextColor;
									}

									ColorStateList colorStateList = new ColorStateList(states, colors);

									mTabLayout.setTabTextColors(colorStateList);
								}

								mTabLayout.setVisibility(VISIBLE);
							} else {
								mTabLayout.setVisibility(GONE);
							}
						}

						int bkgColor = navBarConfig.settings.backgroundColor;
						int bkgCornerRadius = navBarConfig.settings.bkgCornerRadius;

						// Starts with the footer views; a header bar switches to the header views
						// below.
						View footerCurveContainer = mFooterCurveContainer;
						View footerCurveShadow = mFooterCurveShadow;
						View footerCurve = mFooterCurve;

						if (navBarConfig.settings.isHeader) {
							footerCurveContainer = mHeaderCurveContainer;
							footerCurveShadow = mHeaderCurveShadow;
							footerCurve = mHeaderCurve;
						}
						// A per-corner radius style takes precedence over the simple corner radius
						if (navBarConfig.settings.radiusStyle != null) {
							PSRadiusStyle radiusStyle = navBarConfig.settings.radiusStyle;

							// These values are given to the drawables as pixels with no dp
							// conversion, unlike bkgCornerRadius in the branch below.
							int topLeft = radiusStyle.topLeft;
							int topRight = radiusStyle.topRight;
							int bottomLeft = radiusStyle.bottomLeft;
							int bottomRight = radiusStyle.bottomRight;

							if (footerCurveContainer != null) {
								if (footerCurveContainer.getVisibility() != View.VISIBLE) {
									footerCurveContainer.setVisibility(VISIBLE);
								}
							}
							// If it's required, we'll add the shadow (it sits beneath the curve)
							if (footerCurveShadow != null) {
								if (navBarConfig.settings.requiresShadow) {
									GradientDrawable curveShadowDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.background_curved_shadow).mutate();
                                    // The shadow fades away from the bar: top to bottom under a
                                    // header and bottom to top over a footer.
                                    curveShadowDrawable.setOrientation(navBarConfig.settings.isHeader ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP);

                                    // GradientDrawable takes eight values, an x and a y radius for
                                    // each corner, in the order top-left, top-right, bottom-right,
                                    // bottom-left; each pair here gets the same radius.
                                    float[] curveShadowBkgRadii = new float[8];
                                    curveShadowBkgRadii[0] = curveShadowBkgRadii[1] = topLeft;
                                    curveShadowBkgRadii[2] = curveShadowBkgRadii[3] = topRight;
                                    curveShadowBkgRadii[4] = curveShadowBkgRadii[5] = bottomRight;
                                    curveShadowBkgRadii[6] = curveShadowBkgRadii[7] = bottomLeft;
                                    curveShadowDrawable.setCornerRadii(curveShadowBkgRadii);

                                    if (footerCurveShadow.getVisibility() != View.VISIBLE) {
                                        footerCurveShadow.setVisibility(VISIBLE);
                                    }
                                    footerCurveShadow.setBackground(curveShadowDrawable);
								} else {
									if (footerCurveShadow.getVisibility() != View.GONE) {
										footerCurveShadow.setVisibility(GONE);
									}
								}
							}
							// Now the curve itself (the shadow is rendered beneath it)
							if (footerCurve != null) {
								// mutate() gives this bar its own drawable state, so changing its
								// colour and radii does not alter other users of the same
								// resource.
								GradientDrawable curveDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.background_curved).mutate();
                                curveDrawable.setColor(bkgColor);

                                float[] curveBkgRadii = new float[8];
                                curveBkgRadii[0] = curveBkgRadii[1] = topLeft;
                                curveBkgRadii[2] = curveBkgRadii[3] = topRight;
                                curveBkgRadii[4] = curveBkgRadii[5] = bottomRight;
                                curveBkgRadii[6] = curveBkgRadii[7] = bottomLeft;
                                curveDrawable.setCornerRadii(curveBkgRadii);

                                footerCurve.setBackground(curveDrawable);
                            }

							// Otherwise, use the simple radius value
						} else if (footerCurveContainer != null) {
							// A radius of 0 hides the whole curve container instead of drawing
							// square corners.
							if (bkgCornerRadius != 0) {

								if (footerCurveContainer.getVisibility() != View.VISIBLE) {
									footerCurveContainer.setVisibility(VISIBLE);
								}

								// Converts dp to pixels; for example 16 dp at a display density of
								// 2.0 gives 32 px.
								int curveRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bkgCornerRadius, getResources().getDisplayMetrics());

								if (footerCurveShadow != null) {
									if (navBarConfig.settings.requiresShadow) {
										GradientDrawable curveShadowDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.background_curved_shadow).mutate();
                                        curveShadowDrawable.setOrientation(navBarConfig.settings.isHeader ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP);

                                        // Only the edge that faces the content is rounded: the
                                        // bottom corners under a header, the top corners over a
                                        // footer. For example, a 32 px radius on a footer gives
                                        // {32,32,32,32,0,0,0,0}.
                                        int top = 0;
                                        int bottom = 0;
                                        if (navBarConfig.settings.isHeader) {
                                            bottom = curveRadius;
                                        } else {
                                            top = curveRadius;
                                        }

                                        float[] curveShadowBkgRadii = new float[8];
                                        curveShadowBkgRadii[0] = top;
                                        curveShadowBkgRadii[1] = top;
                                        curveShadowBkgRadii[2] = top;
                                        curveShadowBkgRadii[3] = top;

                                        curveShadowBkgRadii[4] = bottom;
                                        curveShadowBkgRadii[5] = bottom;
                                        curveShadowBkgRadii[6] = bottom;
                                        curveShadowBkgRadii[7] = bottom;
                                        curveShadowDrawable.setCornerRadii(curveShadowBkgRadii);

                                        if (footerCurveShadow.getVisibility() != View.VISIBLE) {
                                            footerCurveShadow.setVisibility(VISIBLE);
                                        }
                                        footerCurveShadow.setBackground(curveShadowDrawable);

                                    } else {
										if (footerCurveShadow.getVisibility() != View.GONE) {
											footerCurveShadow.setVisibility(GONE);
										}
									}
								}

								if (footerCurve != null) {
									GradientDrawable curveDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.background_curved).mutate();
                                    curveDrawable.setColor(bkgColor);

                                    // Same rule as the shadow: a footer rounds its top corners, a
                                    // header its bottom corners.
                                    int top = curveRadius;
                                    int bottom = 0;
                                    if (navBarConfig.settings.isHeader) {
                                        top = 0;
                                        bottom = curveRadius;
                                    }
                                    float[] curveBkgRadii = new float[8];
                                    curveBkgRadii[0] = top;
                                    curveBkgRadii[1] = top;
                                    curveBkgRadii[2] = top;
                                    curveBkgRadii[3] = top;

                                    curveBkgRadii[4] = bottom;
                                    curveBkgRadii[5] = bottom;
                                    curveBkgRadii[6] = bottom;
                                    curveBkgRadii[7] = bottom;
                                    curveDrawable.setCornerRadii(curveBkgRadii);

                                    footerCurve.setBackground(curveDrawable);

                                }
							} else {
								if (footerCurveContainer.getVisibility() != View.GONE) {
									footerCurveContainer.setVisibility(GONE);
								}
							}
						}

						// The curve carries the bar's colour, so the toolbar stays transparent
						if (mToolbar != null) {
							mToolbar.setBackgroundColor(Color.TRANSPARENT);
						}

						// The app bar shows the configured colour behind the transparent toolbar.
						if (mAppBarLayout != null) {
							mAppBarLayout.setBackgroundColor(bkgColor);
						}

						// This view itself stays transparent, so the rounded corners let the
						// content behind show through.
						setBackgroundColor(Color.TRANSPARENT);
					}

					// Items are built even when settings is null; in that case only the styling
					// above is skipped.
					setupAllItems(context, navBarConfig.items);
				} else {
					failedToLoad();
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
			failedToLoad();
		}
	}

	@Override
	public void setupAllItems(final Context context, PSConfigNavigationBarItems items) {
		try {
			if (items != null) {
				mAllItems = items;
				// For example, 2 left items, 1 middle item and 1 right item start the count at 4;
				// the fourth item to finish brings it to 0 and triggers finishSetup.
				mWaitingCount = items.getItemCount();
				List<PSConfigItem> middle = items.middle;
				if (mReaderManager.getConfigManager().isRightToLeft() && middle != null) {
					List<PSConfigItem> reversedMiddle = new ArrayList<PSConfigItem>(middle);
					Collections.reverse(reversedMiddle);
					middle = reversedMiddle;
				}

				setupItems(context, mItemsMiddle, mStatesMiddle, middle);
				setupItems(context, mItemsLeft, mStatesLeft, items.left);
				setupItems(context, mItemsRight, mStatesRight, items.right);
			} else if (mLoadingCallback != null) {
				failedToLoad();
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
			failedToLoad();
		}
	}

	@Override
	public void setupItems(Context context, ViewGroup container, SparseArray<PSConfigItemState.ITEM_STATE> states, List<PSConfigItem> items) {
		if (context == null || container == null || items == null) {
			return;
		}
		try {
			// Counts earlier items in this section that have no child view, so later items can
			// turn their config index into a child index.
			int delta = 0;
			for (int c = 0, count = items.size(); c < count; c++) {
				delta = setupItem(context, container, items.get(c), states, c, delta);
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	@Override
	public int setupItem(Context context, ViewGroup container, PSConfigItem item, SparseArray<ITEM_STATE> states, int index, int delta) {
		if (context == null || container == null || item == null) {
			return delta;
		}
		try {
			ITEM_STATE itemState = states.get(index);

			if (itemState == null) {
				itemState = ITEM_STATE.DEFAULT;
			}

			// A state missing from the item falls back to the item's DEFAULT state, which is
			// logged as an error.
			PSConfigItemState state = item.getState(itemState);

			if (state == null) {
				state = item.getState(ITEM_STATE.DEFAULT);
                Log.e(TAG, "State: " + itemState.name() + " requested for type:" + item.type + ", action: " + state.action.name + " and url: " + state.url + " was not found, using " + ITEM_STATE.DEFAULT.name());
			} else {
				Log.i(TAG, "Item: " + state.label + " & state: " + itemState.name());
			}
			boolean isExisting = false;
			boolean hasChanged = false;
			boolean isRotated = false;
			int count = container.getChildCount();
			for (int c = 0; c < count; c++) {
				View child = container.getChildAt(c);
				Object oldItemGuid = child.getTag(R.id.tag_itemGuid);
				Object oldItemState = child.getTag(R.id.tag_itemState);
				Object oldOrientation = child.getTag(R.id.tag_orientation);

				// Only children carrying all three tags come from an earlier build; other children
				// are ignored.
				if (oldItemGuid instanceof String && oldItemState instanceof PSConfigItemState && oldOrientation instanceof Integer) {
					if (((String) oldItemGuid).equalsIgnoreCase(item.mGuid)) {
						isExisting = true;
						if (!oldItemState.equals(state)) {
							hasChanged = true;
						} else {
							// With an identical state, the item still needs a new layout if
							// PSConfigItemState reports that the display changed since the stored
							// orientation.
							isRotated = PSConfigItemState.hasDisplayChanged(context, (int) oldOrientation, (PSConfigItemState) oldItemState);
						}
						break;
					}
				}
			}

			// This is hasChanged || !isExisting || isRotated; it is false only for an existing
			// child whose state is the same and whose display is unchanged.
			boolean doLayout = !(!hasChanged && isExisting && !isRotated);
			// This is false only for a new item whose state is disabled; such an item never marks
			// the bar as changed.
			boolean addItem = !(doLayout && !isExisting && !state.isEnabled(context));
			// Once true, the flag stays set for the rest of this build, so a single changed item
			// is enough to trigger prioritisation.
			if (!mNavBarChanged && addItem) {
				mNavBarChanged = doLayout;
			}
			PSNavigationBarItemView itemView;
			// Turns the config index into a child index. For example, if the first of two items
			// was disabled, delta is 1, so the second item, at config index 1, goes to child 0.
			index = index - delta;

			if (doLayout) {
				if (state != null && state.isEnabled(context)) {
					if ("image".equals(item.type)) {
						itemView = setupImageNaviItem(context, item, state);
					} else if ("text".equals(item.type) || "pageNumberSpinner".equals(item.type) || "text2".equals(item.type)) {
						itemView = setupTextNaviItem(context, item, state);
					} else if ("search".equals(item.type)) {
						itemView = setupSearchNaviItem(context, item, state);
					} else {
						// An unknown type gets a plain text view and is counted as finished here,
						// because no builder lowers the count for it.
						itemView = new PSNavigationBarItemTextView(context);
						mWaitingCount--;
					}
					itemView.setAction(state.action);
					// Items whose builder already installed a click listener keep it; all others
					// fire their action through the action manager.
					if (itemView.getOnClickListener() == null) {
						itemView.setOnClickListener(getNavBarItemClickListener(itemView.getAction()));
					}
					// A non-clickable state has its listener removed after it was set, so the item
					// shows but does nothing when tapped.
					if (!state.clickable) {
						itemView.setOnClickListener(null);
					}
					itemView.setParentView(container);
					setupNaviItemLayoutParams(itemView, item, state);
					setupNaviItemContentViewLayoutParams(itemView, item, state);

					// These tags let later builds, prioritiseItems, checkRemovedView and
					// toggleItemsVisibility find the item's config, guid, state, orientation and
					// fixed visibility.
					itemView.setTag(R.id.tag_itemConfig, item);
					itemView.setTag(R.id.tag_itemGuid, item.mGuid);
					itemView.setTag(R.id.tag_itemState, state);
					itemView.setTag(R.id.tag_orientation, context.getResources().getConfiguration().orientation);
					// Hidden items carry an INVISIBLE tag that toggleItemsVisibility always
					// applies; the rest carry null and follow the toggle.
					Integer visibility = (state.hidden) ? View.INVISIBLE : null;
					itemView.setTag(R.id.tag_itemVisibility, visibility);
					// Added invisible; onNavigationBarViewLoaded reveals them once layout and
					// prioritisation are done.
					itemView.setVisibility(View.INVISIBLE);

					// A changed item replaces its old child at the same position, so the order
					// within the section is kept.
					if (hasChanged) {
						container.removeViewAt(index);
					}
					itemView.updateLayoutDirection(itemView);
					container.addView(itemView, index);

					// The section is set back to wrap its content, so its width follows the items
					// it now holds.
					ViewGroup.LayoutParams params = container.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					container.setLayoutParams(params);

					// Applies a label that arrived with EDITION_LOADED before this page-number
					// view existed.
					if ("pageNumberSpinner".equals(item.type)) {
						if (!TextUtils.isEmpty(mCachedPageLabel)) {
							updatePageLabel(mCachedPageLabel, false);
							mCachedPageLabel = null;
						}
					}
					// Text, search and unknown items lowered the count synchronously; image items
					// finish from their load callbacks.
					if (!"image".equals(item.type)) {
						finishSetup();
					}
				} else {
					// A disabled item loses its existing child. delta grows because this config
					// index has no child view.
					if (isExisting) {
						container.removeViewAt(index);
					}
					delta++;
					mWaitingCount--;
					finishSetup();
				}
			} else {
				mWaitingCount--;
				finishSetup();
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}

		return delta;
	}

	/**
	 * Builds an image item and starts loading its URL. On success, it waits until the image view
	 * has a positive measured width and has been laid out before lowering the count, so that
	 * prioritiseItems measures real widths. On failure, it lowers the count immediately. Either
	 * way, the state's tint is applied.
	 */
	protected PSNavigationBarItemView setupImageNaviItem(Context context, PSConfigItem item, PSConfigItemState state) {
		try {
			final PSNavigationBarItemView itemView = new PSNavigationBarItemImageView(context);
			itemView.setUrl(state.url);
			itemView.setContentDescription(state.label);
			IContentManager.IContentListener<ByteContent> contentListener = new IContentManager.IContentListener<ByteContent>() {
				@Override
				public void deliverContent(ByteContent content) {
					try {
						itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								try {
									if (itemView.getContentView().getMeasuredWidth() > 0 && itemView.getContentView().isLaidOut()) {
										// The listener is removed the first time the check passes,
										// so each image lowers the count only once.
										itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
										mWaitingCount--;
										finishSetup();
									}
								} catch (Throwable e) {
									ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
									contentException.setInternalException(e);
									ReaderManager.reportError(contentException);
								}
							}
						});
						mReaderManager.getStylingManager().setViewTint(itemView.getContentView(), state.tintColor);
					} catch (Throwable e) {
						ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
						contentException.setInternalException(e);
						ReaderManager.reportError(contentException);
					}
				}

				@Override
				public void failed(ContentException contentException) {
					try {
						mReaderManager.getStylingManager().setViewTint(itemView.getContentView(), state.tintColor);
						mWaitingCount--;
						finishSetup();
					} catch (Throwable e) {
						contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
						contentException.setInternalException(e);
						ReaderManager.reportError(contentException);
					}
				}
			};
			ImageOptions options = new ImageOptions();
			// With a unique id, the image is stored in that id's temp directory.
			if (!TextUtils.isEmpty(mUniqueId)) {
				options.requestedPath = mReaderManager.getPathManager().getTempDirFor(mUniqueId);
			}
			ImageView view = (ImageView) itemView.getContentView();
			// Tags the image view with its URL.
			view.setTag(R.id.tag_imageUrl, itemView.getUrl());
			mReaderManager.getImageManager().loadImage(view, itemView.getUrl(), options, contentListener);
			return itemView;
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return null;
	}

	/**
	 * Builds a text item. A pageNumberSpinner keeps its TextView for updatePageLabel and gets no
	 * label here. Other items show their state label, replaced by a translation for the page
	 * browser, previous page and next page actions when one exists. The count is lowered only when
	 * the content view is a TextView.
	 */
	protected PSNavigationBarItemView setupTextNaviItem(Context context, PSConfigItem item, PSConfigItemState state) {
		try {
			PSNavigationBarItemTextView itemView = new PSNavigationBarItemTextView(context);

			View view = itemView.getContentView();
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				if ("pageNumberSpinner".equals(item.type)) {
					mPageNumberLabel = textView;
				} else if (!TextUtils.isEmpty(state.label)) {
					textView.setText(state.label);

					PSLanguageTranslations translations = PSLanguageTranslations.getInstance();

					if (translations != null) {
						if (state.action.name.equalsIgnoreCase(Action.ActionName.OPEN_PAGEBROWSER.getConfigName())) {
							String viewAllPages = translations.viewAllPages;
							if (PSUtils.isValidString(viewAllPages)) {
								textView.setText(viewAllPages);
							}
						}

						if (state.action.name.equalsIgnoreCase(Action.ActionName.OPEN_PREVIOUS_PAGE.getConfigName())) {
							String previous = translations.previous;
							if (PSUtils.isValidString(previous)) {
								textView.setText(previous);
							}
						}

						if (state.action.name.equalsIgnoreCase(Action.ActionName.OPEN_NEXT_PAGE.getConfigName())) {
							String next = translations.next;
							if (PSUtils.isValidString(next)) {
								textView.setText(next);
							}
						}
					}
				}
				// A tint colour of 0 means not set and falls back to black.
				textView.setTextColor((state.tintColor == 0) ? Color.BLACK : state.tintColor);
				if (state.fontSize > 0) {
					textView.setTextSize(state.fontSize);
				}
				// -1 means no font style or minimum width is configured.
				if (state.fontStyle != -1) {
					textView.setTypeface(textView.getTypeface(), state.fontStyle);
				}
				if (state.minWidth != -1) {
					// minWidth is given in dp; for example 40 dp at density 3.0 becomes 120 px.
					int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, state.minWidth, getResources().getDisplayMetrics());
					textView.setMinWidth(minWidth);
				}
				if ("text2".equals(item.type)) {
					mSearchTitle = textView;
				}

				// Applied last, so the primary font replaces the typeface that fontStyle set
				// above.
				if (mPrimaryFont != null) {
					textView.setTypeface(mPrimaryFont);
				}

				mWaitingCount--;
			}

			return itemView;
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return null;
	}

	/**
	 * Builds the collapsed search item. Expanding it hides the search title and pre-fills the
	 * field with the title text without quotes; closing it shows the title again. Suggestions are
	 * wired only when the context is an AppCompatActivity and the config allows them. Submitting a
	 * query goes to submitSearchQuery. The count is lowered once the view is set up.
	 */
	protected PSNavigationBarItemView setupSearchNaviItem(Context context, PSConfigItem item, PSConfigItemState state) {
		try {
			PSNavigationBarItemSearchView itemView = new PSNavigationBarItemSearchView(context);

			final SearchView searchView = (SearchView) itemView.getContentView();
			searchView.setBackgroundColor(mNavBarConfig.settings.backgroundColor);

			searchView.setIconifiedByDefault(true);

			searchView.setOnSearchClickListener(v -> {
				try {
					if (mSearchTitle != null) {
						mSearchTitle.setVisibility(GONE);
						String query = mSearchTitle.getText().toString();

						if (!TextUtils.isEmpty(query)) {
							// Strips the quotes that submitSearchQuery adds around the title, so
							// "\"moon\"" becomes moon in the field.
							query = query.replace("\"", "");
						}
						searchView.setQuery(query, false);
					}
				} catch (Throwable e) {
					ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
					contentException.setInternalException(e);
					ReaderManager.reportError(contentException);
				}
			});

			searchView.setOnCloseListener(() -> {
				try {
					if (mSearchTitle != null) {
						mSearchTitle.setVisibility(VISIBLE);
					}
				} catch (Throwable e) {
					ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
					contentException.setInternalException(e);
					ReaderManager.reportError(contentException);
				}

				// Returning false lets SearchView carry out its own collapse.
				return false;
			});
			PSConfigItemState currentConfigItemState = item.getCurrentConfigItemState();
			if (currentConfigItemState != null) {
				itemView.updateTintColour(currentConfigItemState);
			}

			int options = searchView.getImeOptions();

			// Keep the keyboard from switching to the fullscreen extract UI
			options = options | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

			searchView.setImeOptions(options);

			SearchManager searchManager = (SearchManager) mReaderManager.getApplicationContext().getSystemService(Context.SEARCH_SERVICE);

			if (context instanceof AppCompatActivity) {
				if (mReaderManager.getConfigManager().shouldShowSearchSuggestions()) {
					searchView.setSearchableInfo(searchManager.getSearchableInfo(((AppCompatActivity) context).getComponentName()));
				}
			}

			searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

				@Override
				public boolean onSuggestionSelect(int position) {
					return false;
				}

				@Override
				public boolean onSuggestionClick(int position) {
					try {
						Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
						cursor.moveToPosition(position);
						// Takes the string in cursor column 2 as the query and submits it at once.
						String query = cursor.getString(2);
						searchView.setQuery(query, true);
					} catch (Throwable e) {
						ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
						contentException.setInternalException(e);
						ReaderManager.reportError(contentException);
					}
					// Returning true marks the click as handled, so SearchView does not run its
					// default suggestion handling.
					return true;
				}
			});

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					submitSearchQuery(searchView, query);
					// Returning true keeps SearchView from performing its default submit action;
					// the bar handles the query itself.
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});

			// Starts collapsed to the search icon.
			searchView.setIconified(true);

			if (mSearchTitle != null) {
				// Tapping the title opens the search field, filled with the current query.
				mSearchTitle.setOnClickListener(v -> {
					try {
						searchView.setIconified(false);
						searchView.setQuery(mSearchTitle.getText().toString().replace("\"", ""), false);
					} catch (Throwable e) {
						ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
						contentException.setInternalException(e);
						ReaderManager.reportError(contentException);
					}
				});
			}
			mWaitingCount--;

			return itemView;
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return null;
	}

	/**
	 * Collapses the search view and shows the query in quotes in the title, for example moon
	 * becomes "moon". It then rebuilds the bar without hiding it, since the title width may have
	 * changed, saves the query to recent suggestions, and sends a DO_SEARCH action carrying the
	 * query. The rebuild happens only when a title view exists.
	 */
	private void submitSearchQuery(SearchView searchView, String query) {
		try {
			searchView.clearFocus();
			searchView.setIconified(true);
			searchView.onActionViewCollapsed();

			if (mSearchTitle != null) {
				mSearchTitle.setText("\"" + query + "\"");
				mSearchTitle.setVisibility(View.VISIBLE);

				setup(getContext(), mNavBarConfig, mUniqueId, false, mUsesTabs, mLoadingCallback);
			}

			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(searchView.getContext(), EditionSearchProvider.AUTHORITY, EditionSearchProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(query, null);

			Action action = new Action(Action.ActionName.DO_SEARCH, TAG, Action.ActionParam.QUERY, query);
			mReaderManager.getActionManager().notify(action);
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * A non-empty type gets params that wrap the content's width, fill the section's height,
	 * centre vertically and use the state's margins; an empty type passes null to setLayoutParams.
	 */
	protected void setupNaviItemLayoutParams(PSNavigationBarItemView itemView, PSConfigItem item, PSConfigItemState state) {
		try {
			LinearLayout.LayoutParams itemLP = null;
			if (!item.type.equals("")) {
				itemLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				itemLP.gravity = Gravity.CENTER_VERTICAL;

				itemLP.leftMargin = state.mMarginLeft;
				itemLP.rightMargin = state.mMarginRight;
				itemLP.topMargin = state.mMarginTop;
				itemLP.bottomMargin = state.mMarginBottom;

			}

			itemView.setLayoutParams(itemLP);
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Centres the content view. When heightPercentage is set, sizes it as that share of the
	 * toolbar's measured height, which is 0 before the toolbar is measured. For example, 60 % of a
	 * 56 px toolbar gives 33.6, rounded to 34 px, and a square state uses 34 px for the width as
	 * well.
	 */
	protected void setupNaviItemContentViewLayoutParams(PSNavigationBarItemView itemView, PSConfigItem item, PSConfigItemState state) {
		try {
			if (!item.type.equals("")) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView.getContentView().getLayoutParams();
				layoutParams.gravity = Gravity.CENTER;

				if (state.heightPercentage > 0) {
					int totalheight = mToolbar.getMeasuredHeight();
					float percentageHeight = (state.heightPercentage / 100f) * totalheight;
					layoutParams.height = Math.round(percentageHeight);
					if (state.isSquare) {
						layoutParams.width = Math.round(percentageHeight);
					}
					itemView.getContentView().setLayoutParams(layoutParams);
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	@Override
	public View.OnClickListener getNavBarItemClickListener(Action action) {
		if (action != null) {
			try {
				action.addParam(Action.ActionParam.BUTTON_CALL, true);
			} catch (Throwable e) {
				ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
				contentException.setInternalException(e);
				ReaderManager.reportError(contentException);
			}
		}
		return mActionManager.getOnActionClickedListener(action);
	}

	/**
	 * Called after each item lowers the count, but acts only when the count is zero. A changed
	 * layout goes through prioritiseItems, which ends by calling onNavigationBarViewLoaded; an
	 * unchanged one is reported as loaded directly.
	 */
	protected void finishSetup() {
		try {
			if (mWaitingCount == 0) {
				if (mNavBarChanged) {
					prioritiseItems();
				} else {
					onNavigationBarViewLoaded();
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Removes items one priority level at a time, starting at 0 and raising goal after each pass,
	 * until a pass finds no overlap. Each pass takes the right edge of the left section, the left
	 * edge of the right section and the span of the middle. When the left section overlaps the
	 * middle, it removes goal-priority items from both; likewise for the right section. If neither
	 * happened but left and right overlap, it removes from those two. Removed items go to
	 * mRemovedRepository.
	 */
	public void prioritiseItems() {
		try {
			if (mWaitingCount == 0) {
				boolean finished = false;
				mRemovedRepository = new PSConfigNavigationBarItems();
				int goal = 0;
				while (!finished) {
					ViewGroup left = mItemsLeft;
					ViewGroup right = mItemsRight;
					// Swap the sides for right-to-left layouts
					if (mReaderManager.getConfigManager().isRightToLeft()) {
						left = mItemsRight;
						right = mItemsLeft;
					}

					// The right edge of whichever section sits on the visual left.
					int posLeft = left.getLeft() + PSUtils.calculateViewGroupWidth(left);
					int posRight = right.getLeft();
					// With an empty middle, posMiddle is the start of the right section, so the
					// left-against-middle test compares the left and right sections.
					int posMiddle = (mItemsMiddle.getChildCount() == 0) ? posRight : mItemsMiddle.getLeft();
					// Despite its name, this is the middle section's right edge. For example, a
					// middle starting at 400 and 200 px wide gives 600; a right section starting
					// at 580 overlaps it.
					int widthMiddle = PSUtils.calculateViewGroupWidth(mItemsMiddle) + posMiddle;
					boolean removedLeft = false;
					boolean removedRight = false;
					boolean removedOverlap = false;
					// For example, a left section ending at 300 against a middle starting at 250
					// overlaps by 50 px, so this pass removes the goal-priority items from both.
					if (posLeft > posMiddle) {
						Stack<View> stackLeft = getChildrenWithPriority(left, goal);
						Stack<View> stackMiddle = getChildrenWithPriority(mItemsMiddle, goal);
						while (!stackLeft.empty()) {
							View poppedView = stackLeft.pop();
							checkRemovedView(poppedView, 0);
							left.removeView(poppedView);
						}
						while (!stackMiddle.empty()) {
							View poppedView = stackMiddle.pop();
							checkRemovedView(poppedView, 2);
							mItemsMiddle.removeView(poppedView);
						}
						// Set whenever the sections overlap, even if no child had this priority,
						// so the loop moves on to the next priority.
						removedLeft = true;
					}

					if (posRight < widthMiddle) {
						Stack<View> stackRight = getChildrenWithPriority(right, goal);
						Stack<View> stackMiddle = getChildrenWithPriority(mItemsMiddle, goal);
						while (!stackRight.empty()) {
							View poppedView = stackRight.pop();
							checkRemovedView(poppedView, 1);
							right.removeView(poppedView);
						}
						while (!stackMiddle.empty()) {
							View poppedView = stackMiddle.pop();
							checkRemovedView(poppedView, 2);
							mItemsMiddle.removeView(poppedView);
						}
						removedRight = true;
					}

					// Checked only when no middle overlap was handled in this pass.
					if (!(removedLeft || removedRight) && posLeft > posRight) {
						Stack<View> stackLeft = getChildrenWithPriority(left, goal);
						Stack<View> stackRight = getChildrenWithPriority(right, goal);
						while (!stackLeft.empty()) {
							View poppedView = stackLeft.pop();
							checkRemovedView(poppedView, 0);
							left.removeView(poppedView);
						}
						while (!stackRight.empty()) {
							View poppedView = stackRight.pop();
							checkRemovedView(poppedView, 1);
							right.removeView(poppedView);
						}
						removedOverlap = true;
					}
					if (!(removedLeft || removedRight || removedOverlap)) {
						finished = true;
						onNavigationBarViewLoaded();
					}
					goal++;
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Records a removed view's config item under left (0), right (1) or middle (2), creating each
	 * list the first time it is needed. prioritiseItems passes 0 for the visual left section,
	 * which in right-to-left mode is mItemsRight. Views without a config tag are skipped.
	 */
	protected void checkRemovedView(View poppedView, int oneOfThree) {
		try {
			if (poppedView != null) {
				if (poppedView.getTag(R.id.tag_itemConfig) instanceof PSConfigItem) {
					PSConfigItem item = (PSConfigItem) poppedView.getTag(R.id.tag_itemConfig);
					switch (oneOfThree) {
						case 0:
							if (mRemovedRepository.left == null) {
								mRemovedRepository.left = new ArrayList<PSConfigItem>();
							}
							mRemovedRepository.left.add(item);
							break;
						case 1:
							if (mRemovedRepository.right == null) {
								mRemovedRepository.right = new ArrayList<PSConfigItem>();
							}
							mRemovedRepository.right.add(item);
							break;
						case 2:
							if (mRemovedRepository.middle == null) {
								mRemovedRepository.middle = new ArrayList<PSConfigItem>();
							}
							mRemovedRepository.middle.add(item);
							break;
					}

				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	@Override
	public void onNavigationBarViewLoaded() {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				if (mItemsContainer != null) {
					toggleItemsVisibility(true);
                    mLifeCycleState = NavBar_LifeCycle.VISIBLE;
					mItemsContainer.setVisibility(View.VISIBLE);
					mIsUpdating = false;
					mLoaded = true;
					if (mLoadingCallback != null) {
                        mLoadingCallback.loaded(mNavBarChanged);
                        mNavBarChanged = false;
					}
				}
			} else {
				post(() -> onNavigationBarViewLoaded());
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Items removed by the latest prioritisation pass; null until prioritiseItems first runs.
	 */
	public PSConfigNavigationBarItems getRemovedRepository() {
		return mRemovedRepository;
	}

	public TextView getSearchTitle() {
		return mSearchTitle;
	}

	public ImageView getToggleNavBarBtn() {
		return mToggleNavBarBtn;
	}

	/**
	 * Pads the item section on the button's side so items do not sit under it. Nothing is padded
	 * while the bar is unmeasured (width 0). A button in the left half pads mItemsLeft by its left
	 * plus width; for example x=16 and width 48 gives 64 px. Otherwise mItemsRight gets the width
	 * plus quad_offset as right padding.
	 */
	public void setToggleNavBarBtn(ImageView toggleNavBarBtn) {
		try {
			mToggleNavBarBtn = toggleNavBarBtn;
			if (mToggleNavBarBtn != null) {
				int navWidth = getMeasuredWidth();
				if (navWidth > 0) {
					int toggleLeft = mToggleNavBarBtn.getLeft();
					int toggleWidth = mToggleNavBarBtn.getMeasuredWidth();

					if (toggleLeft < (navWidth / 2)) {
						// Left Button
						mItemsLeft.setPadding(toggleLeft + toggleWidth, mItemsLeft.getPaddingTop(), mItemsLeft.getPaddingRight(), mItemsLeft.getPaddingBottom());
					} else {
						// Right Button
						int rightPadding = toggleWidth + getResources().getDimensionPixelSize(R.dimen.quad_offset);
						mItemsRight.setPadding(mItemsRight.getPaddingLeft(), mItemsRight.getPaddingTop(), rightPadding, mItemsRight.getPaddingBottom());
					}
				}
			}
		} catch (Throwable e) {
			// Errors here are only printed, not reported.
			e.printStackTrace();
		}
	}

	@Override
	public Toolbar getToolbar() {
		return mToolbar;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Marks the bar as loaded or not without running any setup.
	 */
	public void setLoaded(boolean loaded) {
		this.mLoaded = loaded;
	}

	public boolean isUpdating() {
		return mIsUpdating;
	}

	/**
	 * Clearing this lets the next setup call run.
	 */
	public void setUpdating(boolean isUpdating) {
		this.mIsUpdating = isUpdating;
	}

	@Override
	public void removeAllItems() {
		try {
			if (mItemsLeft != null) {
				mItemsLeft.removeAllViews();
			}
			if (mItemsMiddle != null) {
				mItemsMiddle.removeAllViews();
			}
			if (mItemsRight != null) {
				mItemsRight.removeAllViews();
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	/**
	 * Returns a section's children whose DEFAULT state priority equals expectedPriority, in child
	 * order; popping them removes the last child first. Children without a config tag are skipped.
	 */
	protected Stack<View> getChildrenWithPriority(ViewGroup container, int expectedPriority) {
		Stack<View> views = new Stack<View>();
		try {
			int count = container.getChildCount();
			for (int c = 0; c < count; c++) {
				View child = container.getChildAt(c);
				Object oldItem = child.getTag(R.id.tag_itemConfig);
				if (oldItem instanceof PSConfigItem) {
					PSConfigItem item = (PSConfigItem) oldItem;
					PSConfigItemState state = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
					if (state != null && state.priority == expectedPriority) {
						views.add(child);
					}
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return views;
	}

	/**
	 * Reports CONFIG_INCOMPLETE to the callback; does nothing when there is no callback.
	 */
	private void failedToLoad() {
		try {
			if (mLoadingCallback != null) {
				mLoadingCallback.failed(new ContentException(ContentException.Reason.CONFIG_INCOMPLETE, TAG));
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	@Override
	public void toggleItemsVisibility(boolean visible) {
		try {
			synchronized (mItemsContainer) {
				if (mItemsContainer != null) {
					int visibility = (visible) ? VISIBLE : INVISIBLE;
					if (mItemsLeft != null) {
						for (int c = 0, count = mItemsLeft.getChildCount(); c < count; c++) {
							View child = mItemsLeft.getChildAt(c);
							Object oldVisibility = child.getTag(R.id.tag_itemVisibility);
							if (oldVisibility instanceof Integer) {
								child.setVisibility((int) child.getTag(R.id.tag_itemVisibility));
							} else {
								child.setVisibility(visibility);
							}
						}
					}

					if (mItemsMiddle != null) {
						for (int c = 0, count = mItemsMiddle.getChildCount(); c < count; c++) {
							View child = mItemsMiddle.getChildAt(c);
							Object oldVisibility = child.getTag(R.id.tag_itemVisibility);
							if (oldVisibility instanceof Integer) {
								child.setVisibility((int) child.getTag(R.id.tag_itemVisibility));
							} else {
								child.setVisibility(visibility);
							}
						}
					}

					if (mItemsRight != null) {
						for (int c = 0, count = mItemsRight.getChildCount(); c < count; c++) {
							View child = mItemsRight.getChildAt(c);
							Object oldVisibility = child.getTag(R.id.tag_itemVisibility);
							if (oldVisibility instanceof Integer) {
								child.setVisibility((int) child.getTag(R.id.tag_itemVisibility));
							} else {
								child.setVisibility(visibility);
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Hides the bar when it counts as shown, otherwise shows it; isOverlay only affects hiding.
	 */
	public void toggleNavBar(boolean isOverlay) {
		try {
			if (mShowingToolbar) {
				hideToolbar(isOverlay);
			} else {
				showToolbar();
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	public void hideToolbar(boolean isOverlay) {
		try {
			// The flag is set before the animation starts, so a second toggle during the animation
			// shows the bar again.
			mShowingToolbar = false;
			hideToolbarAnim(isOverlay).start();
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	public void showToolbar() {
		try {
			mShowingToolbar = true;
			showToolbarAnim().start();
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Builds the hide animation from the configured hide type. ALPHA fades the view to 0 over
	 * mDuration. KINETIC slides it along Y with acceleration. Any other type, or a missing config,
	 * adds no animation. The optional toggle button rotates to 180 degrees alongside the slide or
	 * fade.
	 */
	private AnimatorSet hideToolbarAnim(boolean isOverlay) {
		AnimatorSet animator = new AnimatorSet();
		try {
			ObjectAnimator visToNone = null;
			ObjectAnimator slideUp = null;
			if (mNavBarConfig != null && mNavBarConfig.getSettings() != null) {
				if (mNavBarConfig.getSettings().navBarHideType == NavBar_HideType.ALPHA) {
					visToNone = ObjectAnimator.ofFloat(this, View.ALPHA, 0f).setDuration(mDuration);
				} else if (mNavBarConfig.getSettings().navBarHideType == NavBar_HideType.KINETIC) {
					// Moving up by the bar's bottom edge puts its bottom at the parent's top; for
					// example, a bar with bottom 150 slides by -150.
					int slideTo = -getBottom();

					ViewGroup.LayoutParams layoutParams = getLayoutParams();
					if (layoutParams instanceof ConstraintLayout.LayoutParams
							&& ((ConstraintLayout.LayoutParams) layoutParams).bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID) {
						// A bar anchored to the parent's bottom slides down instead, by its top
						// position.
						slideTo = getTop();
					}

					slideUp = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, slideTo);
					slideUp.setInterpolator(new AccelerateInterpolator());
				}
			}

			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					try {
						int visibility = View.INVISIBLE;

						NavBar_LifeCycle lifeCycle = NavBar_LifeCycle.HIDDEN;

						// Overlay mode removes the bar from layout with GONE and marks it
						// OVERLAID; otherwise it stays INVISIBLE, keeps its space, and is marked
						// HIDDEN.
						if (isOverlay) {
							visibility = View.GONE;
							lifeCycle = NavBar_LifeCycle.OVERLAID;
						}

						setVisibility(visibility);
						setLifeCycleState(lifeCycle);
					} catch (Throwable e) {
						ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
						contentException.setInternalException(e);
						ReaderManager.reportError(contentException);
					}
				}
			});

			if (mToggleNavBarBtn != null) {
				ObjectAnimator rotateButton = ObjectAnimator.ofFloat(mToggleNavBarBtn, View.ROTATION, 180f);
				rotateButton.setInterpolator(new AccelerateInterpolator());
				if (slideUp != null) {
					animator.playTogether(slideUp, rotateButton);
				} else if (visToNone != null) {
					animator.playTogether(visToNone, rotateButton);
				}
			} else {
				if (slideUp != null) {
					animator.play(slideUp);
				} else if (visToNone != null) {
					animator.play(visToNone);
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return animator;
	}

	@Override
	public void updatePageLabel(String label, boolean cachedPageIndicator) {
		try {
			if (mPageNumberLabel != null && label != null) {
				mCurrentPageNumberLabelWidth = mPageNumberLabel.getMeasuredWidth();
				mPageNumberLabel.setText(label);
				mPageNumberLabel.setHint(getContext().getString(R.string.pageBrowser_open_hint));
				mPageNumberLabel.removeCallbacks(mNavBarUpdaterRunnable);
				mPageNumberLabel.postDelayed(mNavBarUpdaterRunnable, 100);
			} else if (cachedPageIndicator) {
				mCachedPageLabel = label;
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
	}

	/**
	 * Reverses the hide animation: fades back to alpha 1 or slides back to translation 0, and
	 * rotates the toggle button back to 0 degrees.
	 */
	private AnimatorSet showToolbarAnim() {
		AnimatorSet animator = new AnimatorSet();
		try {
			ObjectAnimator visToNone = null;
			ObjectAnimator slideUp = null;
			if (mNavBarConfig != null && mNavBarConfig.getSettings() != null) {
				if (mNavBarConfig.getSettings().navBarHideType == NavBar_HideType.ALPHA) {
					visToNone = ObjectAnimator.ofFloat(this, View.ALPHA, 1f).setDuration(mDuration);
				} else if (mNavBarConfig.getSettings().navBarHideType == NavBar_HideType.KINETIC) {
					slideUp = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0);
					slideUp.setInterpolator(new AccelerateInterpolator());
				}
			}

			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					try {
                        setLifeCycleState(NavBar_LifeCycle.VISIBLE);
						setVisibility(View.VISIBLE);
					} catch (Throwable e) {
						ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
						contentException.setInternalException(e);
						ReaderManager.reportError(contentException);
					}
				}
			});

			if (mToggleNavBarBtn != null) {
				ObjectAnimator rotateButton = ObjectAnimator.ofFloat(mToggleNavBarBtn, View.ROTATION, 0);
				rotateButton.setInterpolator(new AccelerateInterpolator());
				if (slideUp != null) {
					animator.playTogether(slideUp, rotateButton);
				} else if (visToNone != null) {
					animator.playTogether(visToNone, rotateButton);
				}
			} else {
				if (slideUp != null) {
					animator.play(slideUp);
				} else if (visToNone != null) {
					animator.play(visToNone);
				}
			}
		} catch (Throwable e) {
			ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			contentException.setInternalException(e);
			ReaderManager.reportError(contentException);
		}
		return animator;
	}

	@Override
	public PSConfigNavigationBarItems getItemsList() {
		return mAllItems;
	}

	@Override
	public void setItemsList(PSConfigNavigationBarItems itemsList) {
		this.mAllItems = itemsList;
	}

	public PSConfigNavigationBar getNavBarConfig() {
		return mNavBarConfig;
	}

	/**
	 * Replaces the stored config only; nothing is rebuilt until setup runs again.
	 */
	public void setNavBarConfig(PSConfigNavigationBar navbarConfig) {
		this.mNavBarConfig = navbarConfig;
	}

	/**
	 * The new map is keyed by the item's config index and is read by setupItem on the next setup.
	 */
	public void updateLeftStates(final SparseArray<PSConfigItemState.ITEM_STATE> newStates) {
			mStatesLeft = newStates;
	}

	/**
	 * Same as updateLeftStates, for the right section.
	 */
	public void updateRightStates(final SparseArray<PSConfigItemState.ITEM_STATE> newStates) {
			mStatesRight = newStates;

	}

	/**
	 * Same as updateLeftStates, for the middle section; in right-to-left mode the indices follow
	 * the reversed middle order.
	 */
	public void updateMiddleStates(final SparseArray<PSConfigItemState.ITEM_STATE> newStates) {
			mStatesMiddle = newStates;
	}

    public enum NavBar_Area {
        MIDDLE, LEFT, RIGHT
    }

    public enum NavBar_LifeCycle {
        SETUP, VISIBLE, HIDDEN, OVERLAID
    }

    /**
     * Hide types with the names used in config; ALPHA and KINETIC each produce an animation, and
     * NONE produces none.
     */
    public enum NavBar_HideType {
        ALPHA("alpha"), KINETIC("kinetic"), NONE("none");

        private String mConfigName;

        NavBar_HideType(String configName) {
            this.mConfigName = configName;
        }

        public String getConfigName() {
            return mConfigName;
        }

        public void setConfigName(String configName) {
            this.mConfigName = configName;
        }
    }

    public NavBar_LifeCycle getLifeCycleState() {
        return mLifeCycleState;
    }

    public void setLifeCycleState(NavBar_LifeCycle state) {
        this.mLifeCycleState = state;
    }

    /**
     * Registers the bar as an observer with the action manager; onResume and onPause enable and
     * disable it, and onDestroy removes it.
     */
    public void onCreate() {
        mActionManager.addObserver(this);
    }

    public void onResume() {
        mActionManager.enableObserver(this);
    }

    public void onPause() {
        mActionManager.disableObserver(this);
    }

    public void onDestroy() {
        mActionManager.removeObserver(this);
    }
}
