package com.sollario.reader_sdk.component.action;

import android.content.Context;
import android.view.View;

import com.sollario.reader_sdk.IManager;

/**
 * Delivers actions to the observers that are added and enabled.
 */
public interface IActionManager extends IManager
{
    /**
     * Adds the observer, enabled.
     */
    void addObserver(IActionListener observer);

    void removeObserver(IActionListener observer);

    void enableObserver(IActionListener observer);

    /**
     * The observer stays added but gets no actions until it is enabled again.
     */
    void disableObserver(IActionListener observer);

    /**
     * Hands the action to every enabled observer, on the calling thread.
     */
    void notify(Action action);

    /**
     * A click listener that notifies the action.
     */
    View.OnClickListener getOnActionClickedListener(Action action);

    /**
     * Tells that the action is not supported by this build.
     */
    void handleNotSupported(Context context, Action action);

    /**
     * The name of the user action (the one a config item names) that a system action reports on;
     * other actions keep their own name.
     */
    Action.ActionName translateSystemActionToUserAction(Action action);
}
