package com.sollario.reader_sdk.component.content;

import android.content.Context;

import com.sollario.reader_sdk.IManager;
import com.sollario.reader_sdk.ReaderManager;

/**
 * Base of the SDK's managers: keeps the ReaderManager that made it and the application context.
 */
public abstract class BaseManager implements IManager
{
    protected final ReaderManager mReaderManager;
    protected final Context mApplication;

    public BaseManager(final ReaderManager readerManager)
    {
        mReaderManager = readerManager;
        mApplication = ReaderManager.getApplicationContext();
    }
}
