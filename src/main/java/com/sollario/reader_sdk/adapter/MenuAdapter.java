/*
 * Shows configured menu items in a RecyclerView. Each item's type string chooses a header, top or
 * simple row, and the holder is built with the shared menu settings. At bind time each row looks
 * up a per-position state in mStates and resolves it to the item's PSConfigItemState. That state
 * is handed to the holder, and any missing state falls back to DEFAULT. States can be replaced
 * through updateStates, which does not notify the adapter itself.
 */
package com.sollario.reader_sdk.adapter;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.viewholders.MenuViewBaseVH;
import com.sollario.reader_sdk.component.viewholders.MenuViewHeaderVH;
import com.sollario.reader_sdk.component.viewholders.MenuViewSimpleVH;
import com.sollario.reader_sdk.component.viewholders.MenuViewTopVH;

public class MenuAdapter extends BaseRecyclerViewAdapter<PSConfigItem, MenuViewBaseVH> {
    private static final String TAG = "PS_" + MenuAdapter.class.getSimpleName();
    /**
     * Passed to every holder this adapter creates.
     */
    private PSConfigMenuSettings mConfigMenuSettings;
    private SparseArray<PSConfigItemState.ITEM_STATE> mStates;

    public MenuAdapter(final View.OnClickListener itemClickListener, final PSConfigMenuSettings configMenuSettings) {
        super(itemClickListener);

        mConfigMenuSettings = configMenuSettings;
    }

    /**
     * The states map is kept by reference, so changes made to it later show up on the next bind.
     */
    public MenuAdapter(PSConfigMenuSettings pSConfigMenuSettings, final SparseArray<PSConfigItemState.ITEM_STATE> pStates, View.OnClickListener pItemClicked) {
        super(pItemClicked);

        try {
            mConfigMenuSettings = pSConfigMenuSettings;
            mStates = pStates;
        } catch (Throwable e) {
            ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            errorReporting.setInternalException(e);
            ReaderManager.reportError(errorReporting);
        }
    }

    /**
     * Type matching ignores case: "Header" and "overflowHeader" give 1, "menuTop" gives 2 and any
     * other string gives 3. A null item keeps 100; a null type throws, is reported and also leaves
     * 100. getLayout and getViewHolder treat 100 as a simple row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 100;

        try {
            PSConfigItem item = mList.get(position);

            if (item != null) {
                if (item.type.equalsIgnoreCase("header") || item.type.equalsIgnoreCase("overflowHeader")) {
                    type = 1;
                } else if (item.type.equalsIgnoreCase("menutop")) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        } catch (Throwable e) {
            ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            errorReporting.setInternalException(e);

            ReaderManager.reportError(errorReporting);
        }

        return type;
    }

    @Override
    public int getLayout(int viewType) {
        // This default covers type 100 and any other unlisted value.
        int layoutResId = R.layout.menu_simple_vh;

        switch (viewType) {
            case 1:
                layoutResId = R.layout.menu_header_vh;
                break;
            case 2:
                layoutResId = R.layout.menu_top_vh;
                break;
            case 3:
                layoutResId = R.layout.menu_simple_vh;
                break;
        }

        return layoutResId;
    }

    @Override
    public void onBindViewHolder(MenuViewBaseVH holder, int position) {
        try {
            PSConfigItem item = mList.get(position);

            if (item != null) {
                PSConfigItemState itemState
                        = null;

                // mStates is keyed by adapter position, so it must be refreshed through
                // updateStates whenever the list order changes. With the first constructor mStates
                // stays null until updateStates is called, and every row takes the default state.
                PSConfigItemState.ITEM_STATE state = mStates != null ? mStates.get(position) : null;

                if (state == null) {
                    // No state stored for this position, fall back to the default one
                    state = PSConfigItemState.ITEM_STATE.DEFAULT;
                }

                // The item may not define every state; a stored state it lacks is logged below and
                // replaced by its DEFAULT state.
                itemState = item.getState(state);

                if (itemState == null) {
                    Log.e(TAG, "State: " + state.name() + " requested for type:" + item.type + " at menu item index: " + position
                            + " was not found, using " + PSConfigItemState.ITEM_STATE.DEFAULT.name());

                    itemState = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
                }

                // When even DEFAULT is missing the holder is not bound, so a reused holder keeps
                // the content of the row it showed before.
                if (itemState != null) {
                    holder.bindDataToViewHolder(itemState, position);
                }
            }
        } catch (Throwable e) {
            ContentException errorReporting = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            errorReporting.setInternalException(e);

            ReaderManager.reportError(errorReporting);
        }
    }

    /**
     * Each holder gets the click listener and the menu settings; type 3, type 100 and any unknown
     * value build a simple row.
     */
    @Override
    protected MenuViewBaseVH getViewHolder(final View viewItem, final int viewType) {
        switch (viewType) {
            case 1:
                return new MenuViewHeaderVH(viewItem, mItemClickListener, mConfigMenuSettings);
            case 2:
                return new MenuViewTopVH(viewItem, mItemClickListener, mConfigMenuSettings);
            case 3:
            default:
                return new MenuViewSimpleVH(viewItem, mItemClickListener, mConfigMenuSettings);
        }
    }

    /**
     * Replaces the map without notifying, so callers must call a notify method for rows already
     * shown to pick up the new states.
     */
    public void updateStates(final SparseArray<PSConfigItemState.ITEM_STATE> pStates) {
        mStates = pStates;
    }
}
