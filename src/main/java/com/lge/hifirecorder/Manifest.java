/*
 * Holds the permission string that guards access to the recordings.
 */
package com.lge.hifirecorder;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_RECORDINGS= "com.lge.hifirecorder.permission.ACCESS_RECORDINGS";
    }
}
