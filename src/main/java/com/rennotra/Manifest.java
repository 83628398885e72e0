/*
 * Declares two custom permission names, each prefixed with the application id that
 * AppUtils.getApplicationId returns.
 */
package com.rennotra;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.coastaleveninggazette.android.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.coastaleveninggazette.android.permission.RECEIVE_ADM_MESSAGE";
    }
}
