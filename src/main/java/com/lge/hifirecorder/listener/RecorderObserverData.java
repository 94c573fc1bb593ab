/*
 * Mutable snapshot of a recorder window event, holding an event type plus free-form, resize,
 * switching and multi-window flags. It is filled through the setters, then handed to observers,
 * who read it through the getters.
 */
package com.lge.hifirecorder.listener;

public class RecorderObserverData {

    /**
     * Stays -1 until setEventType is called; all the boolean flags start false.
     */
    private int mEventType = -1;
    private boolean mFreeFormState = false;
    private boolean mResizeState = false;
    private boolean mSwitchingState = false;
    private boolean mMultiWindowState = false;

    public boolean getFreeFormState() {
        return mFreeFormState;
    }

    public void setFreeFormState(boolean status) {
        this.mFreeFormState = status;
    }

    public boolean getResizeState() {
        return mResizeState;
    }

    public void setResizeState(boolean state) {
        this.mResizeState = state;
    }

    public boolean getSwitchingState() {
        return mSwitchingState;
    }

    public void setSwitchingState(boolean switchingState) {
        this.mSwitchingState = switchingState;
    }

    public void setEventType(int type) {

        this.mEventType = type;

    }

    public int getEventType() {
        return mEventType;
    }

    public void setMultiWindowState(boolean multiWindowState) {
        this.mMultiWindowState = multiWindowState;
    }

    public boolean getMultiWindowState() {
        return mMultiWindowState;
    }
}
