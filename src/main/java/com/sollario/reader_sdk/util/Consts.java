package com.sollario.reader_sdk.util;

/**
 * Flags shared across the reader SDK.
 */
public class Consts
{
    /**
     * Set from the config's "debug" key; turns on the SDK's debug logging and toasts.
     */
    public static boolean isDebug = false;
}
