/*
 * Stand-in for the vendor's Build class. VERSION.ORIGINAL_RELEASE is the Android release a device
 * first shipped with, read by VRConfig as a number before the first dot. This plays a device
 * first shipped with Android 9, the release the app targets (targetSdkVersion 28), on which
 * recordings carry location and event tags.
 */
package com.lge.os;

public class Build {

    public static class VERSION {
        public static final String ORIGINAL_RELEASE = "9";
    }
}
