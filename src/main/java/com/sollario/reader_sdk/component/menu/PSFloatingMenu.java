/*
 * Builds a floating menu overlay from a menu configuration: a container holding an optional header
 * bar, a list of menu items and an optional footer bar, revealed and hidden with a circular
 * animation centred on an anchor view. `setup` must run before the other calls; it stores the
 * anchor, config and handler, builds one `EditionState` for the menu and one for each bar, and
 * hands the item list to a `PSMenuHelper`. Each bar is filled only after its first real layout
 * pass, via a runnable posted on the shared handler. Item clicks become `Action` notifications on
 * the reader's action manager. Every failure is wrapped in a `ContentException` and reported
 * through `ReaderManager` instead of being thrown.
 */
package com.sollario.reader_sdk.component.menu;

import static com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE.DEFAULT;
import static com.sollario.reader_sdk.component.object.content.ContentException.Reason.EXCEPTION;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.Action.ActionName;
import com.sollario.reader_sdk.component.config.EditionState;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.menu.PSMenuHelper.TargetViewDirection;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView.NavBar_Area;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PSFloatingMenu extends RelativeLayout
        implements IMenuView {

    //Log
    protected static final String TAG = PSFloatingMenu.class.getSimpleName();

    //Views
    protected PSMenuView mPSMenuView;
    /**
     * Created only in `setup`, and only when the menu view was found; `refreshMenu` and
     * `updateMenuContent` dereference it directly, so calling them earlier ends in the
     * reported-error path.
     */
    private PSMenuHelper mFabMenuHelper;
    protected PSNavigationBarView mHeader, mFooter;
    /**
     * `inflate` with `this` as root attaches the layout and returns `this`, so `mRootView` is this
     * view itself; `mAnchor` supplies the geometry for the reveal centre and for `updatePosition`.
     */
    private View mRootView, mContainer, mAnchor;

    /**
     * One state set for the menu items and one per bar, so header and footer refreshes track their
     * item states independently.
     */
    private EditionState mEditionState, mEditionStateHeader, mEditionStateFooter;
    private PSConfigMenu mConfig;
    private Handler mHandler;

    /**
     * `mIsHidden` starts true to match an unopened menu; it is set at the start of each show or
     * hide and again by the animation callbacks.
     */
    private boolean mIsHidden = true, shouldRevealBackground = false, shouldBlockOutsideTouch = false, autoCloseOnItemClick;
    /**
     * The 750 ms default survives only when `init` is skipped in edit mode or fails before reading
     * the platform's long animation time.
     */
    private int mPadding, mDuration = 750;
    /**
     * Reset in `setup` and set by the bar scans in `setupTargetBar`; while true, opening the menu
     * fades the anchor out and then removes it.
     */
    private boolean hasCloseButton;

    public PSFloatingMenu(Context context) {
        super(context);
        init(context);
    }

    public PSFloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PSFloatingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PSFloatingMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * In the layout editor preview nothing is inflated, so every view field stays null there.
     */
    protected void init(Context context) {
        try {
            if (!isInEditMode()) {
                // Inflate the XML file for the layout
                mRootView = LayoutInflater.from(context).inflate(R.layout.ps_reader_floatingmenu, this);

                if (mRootView != null) {
                    mContainer = mRootView.findViewById(R.id.floatingMenu_container);
                    mHeader = mRootView.findViewById(R.id.floatingMenu_navigationBar);
                    mPSMenuView = mRootView.findViewById(R.id.floatingMenu_menuView);
                    mFooter = mRootView.findViewById(R.id.floatingMenu_footer);
                }
                // This padding is the margin `updatePosition` keeps between the container and the
                // root's edges.
                mPadding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
                mDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Order matters here: `mHandler` must be stored before `setupTargetBar`, whose layout listener
     * posts to it. `hasCloseButton` is cleared before the footer and then the header are scanned,
     * so either bar can set it.
     */
    public void setup(final View anchor, PSConfigMenu config, Handler handler, final LoadingCallback loadingCallback) {
        try {
            mAnchor = anchor;
            mConfig = config;
            mHandler = handler;

            // With a null config only the anchor and handler are stored; the bars and menu list
            // stay unconfigured.
            if (mConfig != null) {

                //If settings
                if (mConfig.settings != null) {
                    // The root's colour fills the area around the container, the layer that can
                    // block outside touches.
                    mRootView.setBackgroundColor(mConfig.settings.blockTouchBackgroundColour);
                    mContainer.setBackgroundColor(mConfig.settings.backgroundColor);
                    shouldBlockOutsideTouch = mConfig.settings.shouldBlockOutsideTouch;
                    shouldRevealBackground = mConfig.settings.shouldRevealBackground;
                    autoCloseOnItemClick = mConfig.settings.autoCloseOnItemClick;
                }

                // The click listener on the root is only installed when the flag is true, and is
                // not removed by a later `setup` with the flag false.
                if (shouldBlockOutsideTouch) {
                    mRootView.setOnClickListener(v -> shouldHideMenu(true));
                }

                hasCloseButton = false;
                mEditionState = new EditionState();
                mEditionState.setupMenuStates(mConfig);
                mEditionStateHeader = new EditionState();
                mEditionStateHeader.setupNavBarStates(mConfig.header);
                mEditionStateFooter = new EditionState();
                mEditionStateFooter.setupNavBarStates(mConfig.footer, false);

                // The final argument tells `setupTargetBar` which side's state lists to read from
                // the edition state: false for the footer, true for the header.
                setupTargetBar(mFooter, anchor.getContext(), mConfig.footer, mEditionStateFooter, false, false, loadingCallback, false);
                setupTargetBar(mHeader, anchor.getContext(), mConfig.header, mEditionStateHeader, false, false, loadingCallback, true);

                //Setup fab menu view
                if (mPSMenuView != null && mEditionState != null) {
                    // The helper receives the menu's item states from `mEditionState`, so those
                    // states must exist before this point.
                    mFabMenuHelper = new PSMenuHelper(mConfig, mEditionState.getMenuStates());

                    // Marks the menu view loaded before forwarding, so `isLoaded()` already
                    // reflects the menu when the caller's `loaded` runs; failures are only
                    // forwarded.
                    LoadingCallback fabMenuCallback = new LoadingCallback() {
                        @Override
                        public void loaded(boolean isInstant) {
                            try {
                                mPSMenuView.setLoaded(true);
                                if (loadingCallback != null) {
                                    loadingCallback.loaded(isInstant);
                                }
                            } catch (Throwable e) {
                                ContentException c = new ContentException(
                                        EXCEPTION, TAG);
                                c.setInternalException(e);
                                ReaderManager.reportError(c);
                            }
                        }

                        @Override
                        public void failed(ContentException e) {
                            try {
                                if (loadingCallback != null) {
                                    loadingCallback.failed(e);
                                }
                            } catch (Throwable e1) {
                                ContentException c = new ContentException(
                                        EXCEPTION, TAG);
                                c.setInternalException(e1);
                                ReaderManager.reportError(c);
                            }
                        }
                    };
                    mPSMenuView.setup(mFabMenuHelper, null);
                    mFabMenuHelper.addViewWithGravity(mPSMenuView, mPSMenuView, Gravity.END);
                    // The click handler reads the `PSConfigItemState` stored on the clicked view
                    // under `tag_itemConfig`. It notifies the action manager only when the item
                    // has an action whose name resolves. Auto-close applies even when the view has
                    // no such tag.
                    mFabMenuHelper.setupAdapter(mFabMenuHelper.rightRecycler,
                            v -> {
                                try {
                                    if (v != null) {
                                        Object tag = v.getTag(R.id.tag_itemConfig);
                                        if (tag instanceof PSConfigItemState) {
                                            PSConfigItemState configItemState = (PSConfigItemState) tag;
                                            if (configItemState.action != null) {
                                                //Actions
                                                Action action = new Action(configItemState.action);
                                                if (action.getName() != null) {
                                                    ReaderManager.getInstance().getActionManager().notify(action);
                                                }
                                            }
                                        }
                                    }

                                    if (autoCloseOnItemClick) {
                                        shouldHideMenu(true);
                                    }
                                } catch (Throwable e) {
                                    ContentException c = new ContentException(
                                            EXCEPTION, TAG);
                                    c.setInternalException(e);
                                    ReaderManager.reportError(c);
                                }
                            }, 0, TargetViewDirection.All, fabMenuCallback);

                    //Sizes
                    if (mConfig.settings != null && mConfig.settings.menuWidth > 0 && mConfig.settings.menuHeight > 0) {
                        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        layoutParams.width = Math.round(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, mConfig.settings.menuWidth, metrics));
                        layoutParams.height = Math.round(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, mConfig.settings.menuHeight, metrics));
                        mContainer.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Fills one navigation bar once it has been laid out, or hides it when its config has no
     * items, and records whether any of its items closes the menu.
     */
    private void setupTargetBar(final PSNavigationBarView target, final Context context, final PSConfigNavigationBar config, final EditionState editionState, final boolean hideContentWhileUpdating, final boolean onlyShowMenuItemsForSelectedTab, final LoadingCallback loadingCallback,
                                final boolean isHeader) {
        if (target != null) {
            try {
                // A bar whose left, middle and right lists are all null or empty is set to GONE,
                // and no close-button scan runs for it.
                if (config != null && config.items != null &&
                        ((config.items.left != null && config.items.left.size() > 0) ||
                                (config.items.middle != null && config.items.middle.size() > 0) ||
                                (config.items.right != null && config.items.right.size() > 0))) {
                    final LoadingCallback callback = new LoadingCallback() {
                        @Override
                        public void loaded(boolean isInstant) {
                            try {
                                target.setLoaded(true);

                                if (loadingCallback != null) {
                                    loadingCallback.loaded(isInstant);
                                }
                            } catch (Throwable e) {
                                ContentException c = new ContentException(
                                        EXCEPTION, TAG);
                                c.setInternalException(e);
                                ReaderManager.reportError(c);
                            }
                        }

                        // Bar failures are dropped: the outer callback is not told, and the bar is
                        // not marked loaded.
                        @Override
                        public void failed(ContentException e) {
                        }
                    };

                    // Pushes the three areas' states from the edition state into the bar before
                    // calling `setup`, so the bar builds its items with current states.
                    final Runnable navBarRunner = () -> {
                        target.updateMiddleStates(editionState.getMiddleStates(isHeader));
                        target.updateLeftStates(editionState.getLeftStates(isHeader));
                        target.updateRightStates(editionState.getRightStates(isHeader));
                        target.setup(context, config, "navBarAssets", hideContentWhileUpdating, onlyShowMenuItemsForSelectedTab, callback);
                    };

                    // Waits for a pass where the bar has a positive measured height and is laid
                    // out, then removes itself, so the runner is posted once per `setupTargetBar`
                    // call. `removeCallbacks` drops a still-pending post of this same runnable
                    // before reposting.
                    target.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        if (target.getMeasuredHeight() > 0 && target.isLaidOut()) {
                                            target.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                            mHandler.removeCallbacks(navBarRunner);
                                            mHandler.post(navBarRunner);
                                        }
                                    } catch (Throwable e) {
                                        ContentException c = new ContentException(
                                                EXCEPTION, TAG);
                                        c.setInternalException(e);
                                        ReaderManager.reportError(c);
                                    }
                                }
                            });

                    // Once an earlier bar (the footer runs first in `setup`) has found a close
                    // item, later scans are skipped; within a bar the scan stops at the first
                    // match.
                    if (!hasCloseButton) {
                        // Each of the left, middle and right lists is scanned when present.
                        if (config.items.left != null) {
                            for (final PSConfigItem item : config.items.left) {
                                PSConfigItemState state = item.getState(DEFAULT);
                                // Only the DEFAULT state is checked. The match is case-insensitive
                                // against the CLOSE_MENU config name, so a close item that appears
                                // only in another state is not counted.
                                if (state != null && state.action != null && ActionName.CLOSE_MENU.getConfigName().equalsIgnoreCase(state.action.name)) {
                                    hasCloseButton = true;
                                    break;
                                }
                            }
                        }

                        if (!hasCloseButton && config.items.middle != null) {
                            for (final PSConfigItem item : config.items.middle) {
                                PSConfigItemState state = item.getState(DEFAULT);
                                if (state != null && state.action != null && ActionName.CLOSE_MENU.getConfigName().equalsIgnoreCase(state.action.name)) {
                                    hasCloseButton = true;
                                    break;
                                }
                            }
                        }

                        if (!hasCloseButton && config.items.right != null) {
                            for (final PSConfigItem item : config.items.right) {
                                PSConfigItemState state = item.getState(DEFAULT);
                                if (state != null && state.action != null && ActionName.CLOSE_MENU.getConfigName().equalsIgnoreCase(state.action.name)) {
                                    hasCloseButton = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    target.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                ContentException c = new ContentException(EXCEPTION, TAG);
                c.setInternalException(e);
                ReaderManager.reportError(c);
            }
        }
    }

    /**
     * Applies the same action and state lists to both bars; `actions` and `states` are paired by
     * index.
     */
    public void refreshToolbars(ArrayList<Action> actions, ArrayList<ITEM_STATE> states) {
        try {
            refreshTargetBar(mHeader, actions, states, mConfig.header, mEditionStateHeader, true);
            refreshTargetBar(mFooter, actions, states, mConfig.footer, mEditionStateFooter, false);
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    protected void refreshTargetBar(PSNavigationBarView target, ArrayList<Action> actions, ArrayList<ITEM_STATE> states, PSConfigNavigationBar config, EditionState editionState, boolean isHeader) {
        try {
            // Does nothing until the bar reports loaded, or when either list is empty. `states`
            // must have at least as many entries as `actions`, otherwise `states.get(i)` throws
            // and the error is reported.
            if (target != null && target.isLoaded() && actions.size() > 0 && states.size() > 0) {
                boolean foundStateUpdate = false;

                PSConfigNavigationBarItems configNavBarItems = null;
                if (config != null && config.items != null) {
                    configNavBarItems = config.items;
                }

                int i = 0;
                int actionCount = actions.size();
                for (; i < actionCount; i++) {
                    // Each call yields, per bar area, the positions whose state changed; a null
                    // map or empty lists mean nothing changed for that action.
                    Map<NavBar_Area, List<Integer>> updateStates = editionState.updateNavBarStates(actions.get(i), states.get(i), configNavBarItems, isHeader);

                    if (updateStates != null) {
                        for (NavBar_Area area : updateStates.keySet()) {
                            List<Integer> changedPositions = updateStates.get(area);

                            if (changedPositions != null && changedPositions.size() > 0) {
                                foundStateUpdate = true;
                            }
                        }
                    }
                }

                // One changed position in any area is enough to rebuild the whole bar. The rebuild
                // passes no loading callback and again waits for a layout pass before the runner
                // is posted.
                if (foundStateUpdate) {
                    setupTargetBar(target, getContext(), config, editionState, false, false, null, isHeader);
                }
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    public boolean hasCloseButton() {
        return hasCloseButton;
    }

    /**
     * Toggles: a hidden menu is shown and a shown one hidden, based on the flag's current value.
     */
    public void shouldHideMenu() {
        try {
            shouldHideMenu(!mIsHidden);
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Before Lollipop the whole body is skipped, so neither visibility nor `mIsHidden` changes.
     */
    public void shouldHideMenu(boolean shouldHide) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reveals either the full root, including the touch-blocking background, or only
                // the menu container.
                View revealTarget = shouldRevealBackground ? mRootView : mContainer;

                float x = revealTarget.getX();
                float y = revealTarget.getY();

                int w = revealTarget.getWidth();
                int h = revealTarget.getHeight();

                int anchorWidth = mAnchor.getWidth();
                int anchorHeight = mAnchor.getHeight();
                float anchorX = mAnchor.getX();
                float anchorY = mAnchor.getY();

                // The reveal centre is the anchor's centre in the reveal target's coordinates; the
                // half sizes use integer division. With the anchor at x 900 and width 101, and the
                // target at x 100, cx = 800 + 50 = 850.
                int cx = Math.round((anchorX - x) + (anchorWidth / 2));
                int cy = Math.round((anchorY - y) + (anchorHeight / 2));
                // The larger side is used as the radius; from a centre near a corner this may not
                // reach the opposite corner.
                int finalRadius = Math.max(w, h);

                // Set at once so a second toggle before the animation ends sees the requested
                // state.
                mIsHidden = shouldHide;

                if (!shouldHide) {
                    // When the menu has its own close item the anchor fades out during the reveal
                    // and is set GONE at the end; the hide branch restores it.
                    if (hasCloseButton()) {
                        mAnchor.animate().alpha(0).setDuration(mDuration).start();
                    }

                    final Animator animator = ViewAnimationUtils.createCircularReveal(revealTarget, cx, cy, 0, finalRadius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {
                            try {
                                mIsHidden = false;
                                PSFloatingMenu.this.setVisibility(View.VISIBLE);
                            } catch (Throwable e) {
                                ContentException c = new ContentException(EXCEPTION, TAG);
                                c.setInternalException(e);
                                ReaderManager.reportError(c);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            try {
                                if (hasCloseButton()) {
                                    mAnchor.setVisibility(View.GONE);
                                }
                            } catch (Throwable e) {
                                ContentException c = new ContentException(EXCEPTION, TAG);
                                c.setInternalException(e);
                                ReaderManager.reportError(c);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
                    animator.setDuration(mDuration);

                    animator.start();
                } else {
                    // Any alpha other than 1 means the anchor was faded by an earlier open, so it
                    // is made visible again before fading back in.
                    if (mAnchor.getAlpha() != 1.0f) {

                        if (mAnchor.getVisibility() != View.VISIBLE) {
                            mAnchor.setVisibility(View.VISIBLE);
                        }

                        mAnchor.animate().alpha(1).setDuration(mDuration).start();
                    }

                    // The same circle shrinks from the full radius to 0; at the end the view is
                    // set INVISIBLE rather than GONE, so it keeps its layout size for the next
                    // reveal.
                    final Animator animator = ViewAnimationUtils.createCircularReveal(revealTarget, cx, cy, finalRadius, 0);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(mDuration);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                PSFloatingMenu.this.setVisibility(View.INVISIBLE);
                                mIsHidden = true;
                            } catch (Throwable e) {
                                ContentException c = new ContentException(EXCEPTION, TAG);
                                c.setInternalException(e);
                                ReaderManager.reportError(c);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Places the container near the anchor, offset by the padding, and clamps it inside the root.
     * With root height 1000, padding 16, container height 300 and anchor y 950: y = 934, and 934 +
     * 300 + 16 > 1000, so y = 684. With anchor y 10: y = -6, and -6 - 16 < 0, so y = 16. The same
     * rules apply to x.
     */
    public void updatePosition() {
        try {
            int rootWidth, rootHeight, w, h;

            rootHeight = mRootView.getHeight();
            float y = mAnchor.getY() - mPadding;
            h = mContainer.getHeight();

            if ((y + h + mPadding) > rootHeight) {
                y = rootHeight - h - mPadding;
            } else if ((y - mPadding) < 0) {
                y = mPadding;
            }

            float x = mAnchor.getX() - mPadding;
            rootWidth = mRootView.getWidth();
            w = mContainer.getWidth();

            if ((x + w + mPadding) > rootWidth) {
                x = rootWidth - w - mPadding;
            } else if ((x - mPadding) < 0) {
                x = mPadding;
            }

            // A zero-duration property animation moves the container at once to the computed x and
            // y.
            mContainer.animate().x(x).y(y).setDuration(0).start();
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    @Override
    public boolean isLoaded() {
        // Loaded means every present part is loaded; a part not found in the layout counts as
        // loaded.
        return (mPSMenuView == null || mPSMenuView.isLoaded()) && (mHeader == null || mHeader.isLoaded()) && (mFooter == null || mFooter.isLoaded());
    }

    /**
     * Ignored, because the loaded state is always derived from the menu view and the two bars.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
    }

    @Override
    public void refreshMenu() {
        try {
            // Rebuilds the right list from the helper's current config with the same start index
            // and direction used in `setup`.
            mFabMenuHelper.updateAdapter(mFabMenuHelper.rightRecycler, 0, TargetViewDirection.All);
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Only the helper and `mConfig` take the new config; the edition states and the bars keep what
     * `setup` built.
     */
    @Override
    public void updateMenuContent(PSConfigMenu config, PSConfigNavigationBarItems navBarExtras, boolean shouldRefreshMenu) {
        try {
            mConfig = config;
            mFabMenuHelper.updateConfig(config);
            mFabMenuHelper.updateNavBarExtras(navBarExtras);

            if (shouldRefreshMenu) {
                refreshMenu();
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Forwards the pause to whichever bars exist; the menu list receives no pause call here.
     */
    public void onPause() {
        try {
            if (mHeader != null) {
                mHeader.onPause();
            }

            if (mFooter != null) {
                mFooter.onPause();
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Mirrors `onPause`, resuming only the bars.
     */
    public void onResume() {
        try {
            if (mHeader != null) {
                mHeader.onResume();
            }

            if (mFooter != null) {
                mFooter.onResume();
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }

    /**
     * Destroys each of the helper's lists that exists, then both bars.
     */
    @Override
    public void onDestroy() {
        try {
            if (mFabMenuHelper != null) {
                if (mFabMenuHelper.leftRecycler != null) {
                    mFabMenuHelper.onDestroy(mFabMenuHelper.leftRecycler);
                }
                if (mFabMenuHelper.rightRecycler != null) {
                    mFabMenuHelper.onDestroy(mFabMenuHelper.rightRecycler);
                }
            }

            if (mHeader != null) {
                mHeader.onDestroy();
            }

            if (mFooter != null) {
                mFooter.onDestroy();
            }
        } catch (Throwable e) {
            ContentException c = new ContentException(EXCEPTION, TAG);
            c.setInternalException(e);
            ReaderManager.reportError(c);
        }
    }


    /**
     * Reports the requested state: it changes at the start of a show or hide, not when the
     * animation ends.
     */
    public boolean isHidden() {
        return mIsHidden;
    }

    @Override
    public EditionState getEditionState() {
        return mEditionState;
    }

    /**
     * Replaces only the reference returned by `getEditionState`; `mFabMenuHelper` keeps the menu
     * states it received in `setup`.
     */
    @Override
    public void setEditionState(EditionState editionState) {
        mEditionState = editionState;
    }
}
