/*
 * Holds the name string of the app's custom C2D_MESSAGE permission.
 */
package com.velsalin.android.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velsalin.android.main.permission.C2D_MESSAGE";
    }
}
