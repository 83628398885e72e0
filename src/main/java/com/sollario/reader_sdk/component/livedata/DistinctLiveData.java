package com.sollario.reader_sdk.component.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

/**
 * Passes on the values of the LiveData that load() gives, skipping each value that equals the
 * one passed on last, so observers hear only real changes.
 */
public abstract class DistinctLiveData<T>
{
    private MediatorLiveData<T> mData;
    private T mLastValue;

    protected abstract boolean equals(T newObj, T lastObj);

    protected abstract LiveData<T> load();

    /**
     * The source is loaded once, on the first call; a null source gives a LiveData that never
     * emits.
     */
    public synchronized LiveData<T> asLiveData()
    {
        if (mData == null)
        {
            mData = new MediatorLiveData<>();
            LiveData<T> source = load();
            if (source != null)
            {
                mData.addSource(source, value -> {
                    if (!equals(value, mLastValue))
                    {
                        mLastValue = value;
                        mData.setValue(value);
                    }
                });
            }
        }
        return mData;
    }
}
