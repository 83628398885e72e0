package com.sollario.reader_sdk.component.object.config;

import java.util.EnumMap;
import java.util.Map;

/**
 * A bar or menu item: its type, and its look and action in each state it has.
 */
public class PSConfigItem
{
    public String type;
    public String mGuid;

    private final Map<PSConfigItemState.ITEM_STATE, PSConfigItemState> mStates = new EnumMap<>(PSConfigItemState.ITEM_STATE.class);
    private PSConfigItemState.ITEM_STATE mCurrentState = PSConfigItemState.ITEM_STATE.DEFAULT;

    public Map<PSConfigItemState.ITEM_STATE, PSConfigItemState> getStates()
    {
        return mStates;
    }

    public PSConfigItemState getState(final PSConfigItemState.ITEM_STATE state)
    {
        return mStates.get(state);
    }

    public PSConfigItemState.ITEM_STATE getCurrentState()
    {
        return mCurrentState;
    }

    public void setCurrentState(final PSConfigItemState.ITEM_STATE state)
    {
        mCurrentState = state;
    }

    /**
     * The state the item is in now, or its DEFAULT state when it has no state of that name.
     */
    public PSConfigItemState getCurrentConfigItemState()
    {
        PSConfigItemState state = mStates.get(mCurrentState);
        return state != null ? state : mStates.get(PSConfigItemState.ITEM_STATE.DEFAULT);
    }
}
