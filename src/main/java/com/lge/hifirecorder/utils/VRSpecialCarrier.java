/*
 * Adds only a TAG constant; all other behavior comes from VRCarrier.
 */
package com.lge.hifirecorder.utils;

public class VRSpecialCarrier extends VRCarrier {
    static final String TAG = "VRSpecialCarrier";
}
