package com.sollario.utilities;

import android.os.Looper;

public class ThreadUtils {

    /** Throws when called off the main (UI) thread. */
    public static void checkForUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread");
        }
    }
}
