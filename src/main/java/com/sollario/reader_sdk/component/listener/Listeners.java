package com.sollario.reader_sdk.component.listener;

/**
 * Small result callbacks of the reader SDK.
 */
public class Listeners {
    public interface SimpleResult<T> {
        void result(T result);
    }
}
