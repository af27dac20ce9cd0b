/*
 * Holds the app-scoped C2D_MESSAGE permission name as a constant.
 */
package com.zalveren.poker.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.zalveren.poker.android.permission.C2D_MESSAGE";
    }
}
