/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.elritix.defragger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elritix.defragger.permission.C2D_MESSAGE";
    }
}
