package com.sollario.downloads.objects;

/**
 * An entry of a download queue: the caller's object for it.
 */
public class QueueStub {
    public Object mEditionStub;
}
