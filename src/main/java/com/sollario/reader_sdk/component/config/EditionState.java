package com.sollario.reader_sdk.component.config;

import android.util.SparseArray;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState.ITEM_STATE;
import com.sollario.reader_sdk.component.object.config.PSConfigMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigMenuItems;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ContentException.Reason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for managing / updating the state of buttons on a client app. Essentially, as
 * actions occur or individual object IDs change, a new state configuration needs to be applied and this happens at a UI level
 * by updating the properties of the corresponding buttons.
 *
 */
public class EditionState 
{
    private static final String TAG = EditionState.class.getSimpleName();

    //Holds the state of the buttons on the left, middle and right groups on the reader view
    //TODO: These could save items instead
    private SparseArray<ITEM_STATE> mLeftStates, mMiddleStates, mRightStates;
    //Holds the state of the buttons on the left, middle and right groups on the reader view footer
    private SparseArray<ITEM_STATE> mFooterLeftStates, mFooterMiddleStates, mFooterRightStates;
    //Holds the state of the buttons on the reader menu item list
    private SparseArray<ITEM_STATE> mMenuStates;
    //Reference to the reader manager
    private ReaderManager mReaderManager;

    /**
     * Every failure is reported through ReaderManager.reportError and swallowed. If construction
     * fails partway, later holders stay null; the getters then return null and clone() fails and
     * returns null.
     */
    public EditionState()
    {
        try
        {
            //Save a reference to the reader manager
            mReaderManager = ReaderManager.getInstance();

            //Create holders for the states
            mMiddleStates       = new SparseArray<ITEM_STATE>();
            // Header holders are created middle, left, right. Each is empty until
            // setupNavBarStates fills it.
            mLeftStates         = new SparseArray<ITEM_STATE>();
            mRightStates        = new SparseArray<ITEM_STATE>();

            // Footer holders are kept apart from the header ones. The isHeader flag on each
            // accessor picks between the two sets.
            mFooterMiddleStates = new SparseArray<ITEM_STATE>();
            mFooterLeftStates   = new SparseArray<ITEM_STATE>();
            mFooterRightStates  = new SparseArray<ITEM_STATE>();

            mMenuStates         = new SparseArray<ITEM_STATE>();
        }
        catch (Throwable t)
        {
            ContentException e = new ContentException(Reason.EXCEPTION, TAG);
            e.setInternalException(t);
            ReaderManager.reportError(e);
        }
    }

    //region Getters_Setters

    /**
     * Method to obtain the middle set of nav bar item states
     *
     * @param isHeader
     * @return
     */
    public SparseArray<ITEM_STATE> getMiddleStates(boolean isHeader)
    {
        // Returns the live array, not a copy, so a caller's writes change this state directly.
        return isHeader ? mMiddleStates : mFooterMiddleStates;
    }

    /**
     * Method to assign a new array of middle states
     *
     * @param states
     * @param isHeader
     */
    public void setMiddleStates(final SparseArray<ITEM_STATE> states, boolean isHeader)
    {
        // Stores the caller's array by reference, and null is accepted. The update methods skip an
        // area whose holder is null, so setting null turns off updates for it.
        if (isHeader)
            mMiddleStates = states;
        else
            mFooterMiddleStates = states;
    }

    /**
     * Method to obtain a reference to the left array of item states
     *
     * @param isHeader
     * @return
     */
    public SparseArray<ITEM_STATE> getLeftStates(boolean isHeader)
    {
        return isHeader ? mLeftStates : mFooterLeftStates;
    }

    /**
     * Method to assign a new set of left states
     *
     * @param states
     * @param isHeader
     */
    public void setLeftStates(final SparseArray<ITEM_STATE> states, boolean isHeader)
    {
        if (isHeader)
            mLeftStates = states;
        else
            mFooterLeftStates = states;
    }

    /**
     * Method to obtain a reference to the right array of item states
     *
     * @param isHeader
     * @return
     */
    public SparseArray<ITEM_STATE> getRightStates(boolean isHeader)
    {
        return isHeader ? mRightStates : mFooterRightStates;
    }

    /**
     * Method to assign a new set of right states
     *
     * @param states
     * @param isHeader
     */
    public void setRightStates(final SparseArray<ITEM_STATE> states, boolean isHeader)
    {
        if (isHeader)
            mRightStates = states;
        else
            mFooterRightStates = states;
    }

    /**
     * Method to obtain a reference to the menu array of item states
     *
     * @return SparseArray<ITEM_STATE>
     */
    public SparseArray<ITEM_STATE> getMenuStates()
    {
        return mMenuStates;
    }

    /**
     * Method to assign a new set of menu states
     *
     * @param states
     */
    public void setMenuStates(final SparseArray<ITEM_STATE> states)
    {
        mMenuStates = states;
    }
    //endregion

    //region Public methods - Menu

    /**
     * Method to iniitalise the states of all menu items
     *
     * @param menuConfig
     * @return SparseArray<ITEM_STATE>
     */
    public SparseArray<ITEM_STATE> setupMenuStates(final PSConfigMenu menuConfig)
    {
        // Fills the existing menu holder in place and returns that same array. Throws if
        // menuConfig or its items wrapper is null, because this overload has no guard or catch.
        return setupStates(mMenuStates, menuConfig.items.items);
    }
    //endregion

    //region Public methods - Navigation buttons

    /**
     * Method to initialise nav bar item states in the header area
     *
     * @param navBarConfig
     */
    public void setupNavBarStates(PSConfigNavigationBar navBarConfig)
    {
        try
        {
            // This overload only ever sets up the header bar. Footer states need the isHeader
            // overload called with false.
            setupNavBarStates(navBarConfig, true);
        }
        catch (Throwable t)
        {
            ContentException e = new ContentException(Reason.EXCEPTION, TAG);
            e.setInternalException(t);
            ReaderManager.reportError(e);
        }
    }

    /**
     * Method to initialise nav bar item states
     *
     * @param navBarConfig
     * @param isHeader
     */
    public void setupNavBarStates(PSConfigNavigationBar navBarConfig, boolean isHeader)
    {
        // A null config, or a config with null items, is ignored without reporting anything.
        if (navBarConfig != null)
        {
            try
            {
                PSConfigNavigationBarItems navBarItems = navBarConfig.items;
                if (navBarItems != null)
                {
                    //Setup the middle section of the nav bar (pass in middle constant)
                    setupNavBarStates(PSNavigationBarView.NavBar_Area.MIDDLE, navBarItems, isHeader);

                    //Setup the left item array of the nav bar
                    setupNavBarStates(PSNavigationBarView.NavBar_Area.LEFT, navBarItems, isHeader);

                    //Setup the right item array of the nav bar
                    setupNavBarStates(PSNavigationBarView.NavBar_Area.RIGHT, navBarItems, isHeader);
                }
            }
            catch (Throwable t)
            {
                ContentException e = new ContentException(Reason.EXCEPTION, TAG);
                e.setInternalException(t);
                ReaderManager.reportError(e);
            }
        }
    }


    /**
     * Method to setup up the given nav bar area button configurations from config file
     *
     * @param which
     * @param navBarItems
     * @return
     */
    public SparseArray<ITEM_STATE> setupNavBarStates(final PSNavigationBarView.NavBar_Area which, final PSConfigNavigationBarItems navBarItems, boolean isHeader)
    {
        // Stays null when the area's item list is null or the call fails. Callers must handle a
        // null return as well as a filled array.
        SparseArray<ITEM_STATE> states = null;
        try
        {
            //Get the features for the middle button group
            if (which == PSNavigationBarView.NavBar_Area.MIDDLE && navBarItems.middle != null)
                states = setupStates(getMiddleStates(isHeader), navBarItems.middle);

                //Get the features for the right button group
            else if (which == PSNavigationBarView.NavBar_Area.RIGHT && navBarItems.right != null)
                states = setupStates(getRightStates(isHeader), navBarItems.right);

                //Get the features for the left button group
            else if (which == PSNavigationBarView.NavBar_Area.LEFT && navBarItems.left != null)
                states = setupStates(getLeftStates(isHeader), navBarItems.left);
        }
        catch (Throwable t)
        {
            ContentException e = new ContentException(Reason.EXCEPTION, TAG);
            e.setInternalException(t);
            ReaderManager.reportError(e);
        }
        return states;
    }
    //endregion

    //region Public methods - Update states
    /**
     * Process the given action and attempt to update the state of buttons on the reader nav bar items.
     *
     * @param action
     */
    public void updateNavBarStates(final Action action, final PSConfigItemState.ITEM_STATE state, boolean isHeader)
    {
        try
        {
            // Always reads the reader nav bar items from the config manager, for both header and
            // footer, whichever bar isHeader selects.
            updateNavBarStates(action, state, mReaderManager.getConfigManager().getReaderNavBarItems(), isHeader);
        }
        catch (Throwable t)
        {
            ContentException e = new ContentException(Reason.EXCEPTION, TAG);
            e.setInternalException(t);
            ReaderManager.reportError(e);
        }
    }

    /**
     * Update nav bar states, returning a map contain any/all items changes
     *
     * @param action
     * @param navBarItems
     * @return
     */
    public Map<PSNavigationBarView.NavBar_Area, List<Integer>> updateNavBarStates(final Action action, final ITEM_STATE newState, final PSConfigNavigationBarItems navBarItems, boolean isHeader)
    {
        // An area is left out of the map when its items or its state holder is null. A present
        // area can still map to null if updateState failed, and it maps to an empty list when no
        // item matched.
        final Map<PSNavigationBarView.NavBar_Area, List<Integer>> updates = new HashMap<>();
        try
        {
            if (navBarItems != null)
            {
                //Middle nav bar buttons
                if (navBarItems.middle != null && getMiddleStates(isHeader) != null)
                    updates.put(PSNavigationBarView.NavBar_Area.MIDDLE, updateState(getMiddleStates(isHeader), action, newState, navBarItems.middle));

                //Left nav bar buttons
                if (navBarItems.left != null && getLeftStates(isHeader) != null)
                    updates.put(PSNavigationBarView.NavBar_Area.LEFT, updateState(getLeftStates(isHeader), action, newState, navBarItems.left));

                //Right nav bar buttons
                if (navBarItems.right != null && getRightStates(isHeader) != null)
                    updates.put(PSNavigationBarView.NavBar_Area.RIGHT, updateState(getRightStates(isHeader), action, newState, navBarItems.right));
            }
        }
        catch (Throwable t)
        {
            ContentException e = new ContentException(Reason.EXCEPTION, TAG);
            e.setInternalException(t);
            ReaderManager.reportError(e);
        }
        return updates;
    }

    /**
     * Update menu button states
     *
     * @param action
     * @return
     */
    public List<Integer> updateMenuStates(final Action action, final ITEM_STATE state)
    {
        // Throws if the config manager has no menu, since nothing here catches that.
        return updateMenuStates(action, state, mReaderManager.getConfigManager().getMenu().items);
    }

    /**
     * Process the given action and attempt to update the state for corresponding menu buttons.
     *
     * @param payload
     * @param configItems
     *
     * @return List<Integer>
     */
    public List<Integer> updateMenuStates(final Action payload, final ITEM_STATE state, final PSConfigMenuItems configItems)
    {
        // A null configItems gives a null item list, so getIndexesForActionName finds no indexes
        // and nothing changes.
        List<PSConfigItem> items = configItems != null ? configItems.items : null;
        return updateState(mMenuStates, payload, state, items);
    }
    //endregion

    //region Public methods - Utils
    /**
     * Method to deep clone this EditionState object and return the result
     *
     * @return
     */
    @Override
    public EditionState clone()
    {
        // Returns null when any holder is null or cloning fails, so callers must check the result.
        EditionState exact = null;
        try
        {
            exact = new EditionState();
            // The manager is shared between the copies, not cloned.
            exact.mReaderManager = mReaderManager;

            // SparseArray.clone copies the key/value table, but the ITEM_STATE values are shared
            // with the original.
            exact.mLeftStates = mLeftStates.clone();
            exact.mMiddleStates = mMiddleStates.clone();
            exact.mRightStates = mRightStates.clone();

            exact.mFooterLeftStates = mFooterLeftStates.clone();
            exact.mFooterMiddleStates = mFooterMiddleStates.clone();
            exact.mFooterRightStates = mFooterRightStates.clone();

            exact.mMenuStates = mMenuStates.clone();
        }
        catch (Throwable t)
        {
            exact = null;
            ContentException e = new ContentException(Reason.EXCEPTION, TAG);
            e.setInternalException(t);
            ReaderManager.reportError(e);
        }
        return exact;
    }
    //endregion

    //region Private methods
    /**
     * Method to setup given state object
     *
     * @param states
     * @param inputItems
     */
    private SparseArray<ITEM_STATE> setupStates(final SparseArray<ITEM_STATE> states, final List<PSConfigItem> inputItems)
    {
        // Only items with more than one state get an entry. Items with a single state are never
        // tracked.
        if (inputItems != null)
        {
            try
            {
                for (PSConfigItem configItem : inputItems)
                {
                    //Only THAT have more that one state
                    if (configItem.getStates().size() > 1)
                    {
                        //We need to check this item's current state and any actions associated
                        if (configItem.getCurrentConfigItemState() != null && configItem.getCurrentConfigItemState().action != null)
                        {
                            // The lookup runs on the item's current-state action. Matches are made
                            // against each item's DEFAULT action, and the name is first translated
                            // by the action manager.
                            Action action = new Action(configItem.getCurrentConfigItemState().action);

                            //Default the state to the current state of the item
                            PSConfigItemState.ITEM_STATE item_state = configItem.getCurrentState();
                            //Grab indexes for this action name - there can be more than one button showing share action
                            List<Integer> indexes = getIndexesForActionName(inputItems, mReaderManager.getActionManager().translateSystemActionToUserAction(action));

                            //Process all indexes found for item id
                            if (indexes.size() > 0)
                            {
                                //Now go through them and override the state value with the one specified within the item
                                for (final Integer idx : indexes)
                                    states.put(idx, item_state);
                            }
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // A failure partway leaves the entries already written in place.
                ContentException e = new ContentException(Reason.EXCEPTION, TAG);
                e.setInternalException(t);
                ReaderManager.reportError(e);
            }
        }
        return states;
    }

    /**
     * Take a given array of item states and attempts to locate those for the given action.
     *
     * @param sparseArray
     * @param payload
     * @param newState
     * @return List<Integer>
     */
    public List<Integer> updateState(final SparseArray<ITEM_STATE> sparseArray, final Action payload, final ITEM_STATE newState, final List<PSConfigItem> configItems)
    {
        // Stays null when sparseArray is null or the lookup throws. Callers see null, not an empty
        // list.
        List<Integer> indexes = null;
        if (sparseArray != null)
        {
            try
            {
                //Grab indexes for this action name - there can be more than one of the same button showing at any one time
                indexes = getIndexesForActionName(configItems, mReaderManager.getActionManager().translateSystemActionToUserAction(payload));

                //Now go through them and override the state value with the one specified within the item
                if (indexes != null)
                {
                    // The indexes are positions in configItems. The same numbers key the sparse
                    // array, so the array is only valid while this list's order holds.
                    for (Integer idx : indexes)
                    {
                        //Assign this new state to the config items
                        sparseArray.put(idx, newState);

                        //And assign to this item
                        configItems.get(idx).setCurrentState(newState);
                    }
                }
            }
            catch (Throwable t)
            {
                ContentException e = new ContentException(Reason.EXCEPTION, TAG);
                e.setInternalException(t);
                ReaderManager.reportError(e);
            }
        }
        return indexes;
    }

    /**
     * Method to obtain the array indexes of all item states that hold their default action set to the
     * given system action name.
     *
     * @param items
     * @param name
     * @return
     */
    public List<Integer> getIndexesForActionName(List<PSConfigItem> items, Action.ActionName name)
    {
        // Never returns null. Empty or null input, or an error, gives an empty list, or the part
        // found before the failure.
        List<Integer> indexes = new ArrayList<>();

        if (items != null)
        {
            try
            {
                int length = items.size();
                for (int i = 0; i < length; i++)
                {
                    //Default to using the default state and its values
                    PSConfigItemState itemState = items.get(i).getState(ITEM_STATE.DEFAULT);
                    // Items that have no DEFAULT state, or whose DEFAULT state has no action, can
                    // never be matched.
                    if (itemState != null && itemState.action != null)
                    {
                        //Translate the action and get its name so check
                        Action action = new Action(itemState.action);

                        //If we find it, add the index
                        if (action.getName().equals(name))
                            indexes.add(i);
                    }
                }
            }
            catch (Throwable t)
            {
                ContentException e = new ContentException(Reason.EXCEPTION, TAG);
                e.setInternalException(t);
                ReaderManager.reportError(e);
            }
        }
        return indexes;
    }
    //endregion
}
