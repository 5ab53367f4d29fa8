/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for code that refers to it.
 */
package com.sylator.khmermusic;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sylator.khmermusic.permission.C2D_MESSAGE";
    }
}
