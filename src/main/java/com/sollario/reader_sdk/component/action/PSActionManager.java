/*
 * Delivers SDK actions to registered observers and gives views a click listener that fires an
 * action. Observers live in an insertion-ordered map from listener to an enabled flag. The add,
 * remove, enable and disable methods, and the snapshot step of notify, all lock the manager, so
 * the map is never walked while it changes. notify copies the enabled observers under the lock and
 * calls them outside it, so a handler can change the registrations without deadlock or concurrent
 * modification.
 */
package com.sollario.reader_sdk.component.action;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the action observers, each with whether it is enabled, in the order they were added.
 */
public class PSActionManager extends BaseManager implements IActionManager
{
    private static final String TAG = PSActionManager.class.getSimpleName();

    /**
     * Insertion order decides delivery order in notify; adding an observer that is already present
     * keeps its place and only sets its flag back to true.
     */
    private final Map<IActionListener, Boolean> mObservers = new LinkedHashMap<>();

    public PSActionManager(final ReaderManager readerManager)
    {
        super(readerManager);
    }

    @Override
    public synchronized void addObserver(final IActionListener observer)
    {
        mObservers.put(observer, true);
    }

    @Override
    public synchronized void removeObserver(final IActionListener observer)
    {
        mObservers.remove(observer);
    }

    @Override
    public synchronized void enableObserver(final IActionListener observer)
    {
        // An observer that was never added is ignored here and in disableObserver, rather than
        // being added with that flag.
        if (mObservers.containsKey(observer)) {
            mObservers.put(observer, true);
        }
    }

    @Override
    public synchronized void disableObserver(final IActionListener observer)
    {
        if (mObservers.containsKey(observer)) {
            mObservers.put(observer, false);
        }
    }

    @Override
    public void notify(final Action action)
    {
        if (action == null) {
            return;
        }
        // Observers may add or remove themselves while they handle the action, so a copy is
        // walked.
        final ArrayList<IActionListener> enabled = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<IActionListener, Boolean> entry : mObservers.entrySet()) {
                if (entry.getValue()) {
                    enabled.add(entry.getKey());
                }
            }
        }
        for (IActionListener observer : enabled) {
            // A failing observer is reported as a ContentException with the cause attached, and
            // the loop goes on, so later observers still get the action.
            try {
                // The returned flag is not checked: every enabled observer gets the action, even
                // after one reports it handled it.
                observer.handleAction(action);
            } catch (Throwable t) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(t);
                ReaderManager.reportError(contentException);
            }
        }
    }

    @Override
    public View.OnClickListener getOnActionClickedListener(final Action action)
    {
        // The action is captured when the listener is made, so each click sends the same Action
        // object.
        return view -> PSActionManager.this.notify(action);
    }

    @Override
    public void handleNotSupported(final Context context, final Action action)
    {
        Log.w(TAG, "Action not supported: " + action);
        // The toast appears only when PSUtils.isDebug() is true; otherwise the warning log is the
        // only trace.
        if (PSUtils.isDebug()) {
            PSUtils.displayToast(context, "Action not supported");
        }
    }

    @Override
    public Action.ActionName translateSystemActionToUserAction(final Action action)
    {
        if (action == null) {
            return null;
        }
        // The page browser reports its visibility; the item that shows that state opens it.
        if (action.getName() == Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED) {
            return Action.ActionName.OPEN_PAGEBROWSER;
        }
        return action.getName();
    }
}
