/*
 * Nests a callback interface with one method for each outcome, complete or failed.
 */
package com.sollario.utilities;

public class Listeners {

    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}
