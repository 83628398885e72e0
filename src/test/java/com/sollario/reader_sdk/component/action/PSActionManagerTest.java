/*
 * Tests the action manager reached through ReaderManager. One test covers adding, disabling,
 * re-enabling and removing observers. The other follows a parsed config item's action into a click
 * listener that notifies observers. setUp builds a ReaderManager through its private Context
 * constructor by reflection, without starting a server, and then reads the action manager from the
 * static getter. Every observed action is recorded in mReceived, so the assertions count what
 * reached the observer.
 */
package com.sollario.reader_sdk.component.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView;
import com.sollario.reader_sdk.component.object.config.PSConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.parser.config.ConfigItemParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSActionManagerTest
{
    private final List<Action> mReceived = new ArrayList<>();
    private final IActionListener mObserver = action -> mReceived.add(action);
    private IActionManager mActionManager;

    @Before
    public void setUp() throws Exception
    {
        Constructor<ReaderManager> constructor = ReaderManager.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        // The created instance is not kept here; the static getters on the next line and in the
        // tests are relied on to reach it.
        constructor.newInstance((Context) RuntimeEnvironment.getApplication());
        mActionManager = ReaderManager.getActionManager();
    }

    @Test
    public void deliversOnlyToAddedAndEnabledObservers()
    {
        // Of the six notifies, only the second (after add) and the fourth (after re-enable) reach
        // the observer. The first comes before registration, the third hits a disabled observer,
        // and after removal even enableObserver does not bring it back, which gives 2.
        Action action = new Action(Action.ActionName.CLOSE_VIEW, "test");
        mActionManager.notify(action);
        mActionManager.addObserver(mObserver);
        mActionManager.notify(action);
        mActionManager.disableObserver(mObserver);
        mActionManager.notify(action);
        mActionManager.enableObserver(mObserver);
        mActionManager.notify(action);
        mActionManager.removeObserver(mObserver);
        mActionManager.notify(action);
        mActionManager.enableObserver(mObserver);
        mActionManager.notify(action);

        assertEquals(2, mReceived.size());
    }

    @Test
    public void aConfigItemClickFiresItsActionByConfigName()
    {
        mActionManager.addObserver(mObserver);
        // The config names the action OPENCUSTOMVIEW and carries two params, customView and other.
        String json = "{\"type\": \"image\", \"action\": {\"name\": \"OPENCUSTOMVIEW\", \"params\": {\"customView\": \"datePicker\", \"other\": 1}}}";
        PSConfigItem item = (PSConfigItem) ReaderManager.getParserManager().parse(new ConfigItemParser(), json, null);

        // As PSNavigationBarView wires an item view.
        PSNavigationBarItemView itemView = new PSNavigationBarItemView(RuntimeEnvironment.getApplication());
        itemView.setAction(item.getState(PSConfigItemState.ITEM_STATE.DEFAULT).action);
        itemView.setOnClickListener(mActionManager.getOnActionClickedListener(itemView.getAction()));
        // performClick returns true only when a click listener was set and called.
        assertTrue(itemView.performClick());

        assertEquals(1, mReceived.size());
        Action fired = mReceived.get(0);
        // The config name OPENCUSTOMVIEW must come out as the OPEN_CUSTOM_VIEW enum value.
        assertEquals(Action.ActionName.OPEN_CUSTOM_VIEW, fired.getName());
        // A size of 1 means the "other" param is not carried into the fired action.
        assertEquals(1, fired.getParams().size());
        assertEquals("datePicker", fired.getParams().get(Action.ActionParam.CUSTOM_VIEW));
    }
}
