/*
 * Popup manager that takes the reader through BaseManager; it defines only a constructor, plus
 * private fields for a content manager and an action listener that nothing here assigns.
 */
package com.sollario.reader_sdk.component.reader.popups;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.IContentManager;

public class PSPopupManager extends BaseManager implements IPopupManager{
    private static final String TAG = "PS_" + PSPopupManager.class.getSimpleName();

    private IContentManager mContentManager;
    private IActionListener mActionListener;

    public PSPopupManager(ReaderManager readerManager) {
        super(readerManager);
    }
}
