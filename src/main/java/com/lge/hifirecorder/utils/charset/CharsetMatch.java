/*
 * Immutable carrier for the name of the recognizer that detect picked; only classes in this
 * package can create one.
 */
package com.lge.hifirecorder.utils.charset;

/**
 * The charset CharsetDetector.detect found.
 */
public class CharsetMatch {

    private final String mName;

    CharsetMatch(String name) {
        mName = name;
    }

    /**
     * The charset's name as Java's String(byte[], String) takes it, e.g. "UTF-8" or "UTF-16LE".
     */
    public String getName() {
        return mName;
    }
}
