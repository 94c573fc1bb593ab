/*
 * Stand-in for the vendor's LED pattern record: the fields VRServiceUtils fills in.
 */
package com.lge.systemservice.core;

public class LGLedRecord {
    public int priority;
    public int patternId;
    public int flags;
    public int whichLedPlay;
}
