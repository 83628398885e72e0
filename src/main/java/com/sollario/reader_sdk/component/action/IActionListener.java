package com.sollario.reader_sdk.component.action;

/**
 * An observer of the SDK's actions, registered with the IActionManager.
 */
public interface IActionListener
{
    /**
     * @return true when this observer handled the action
     */
    boolean handleAction(Action action);
}
