/*
 * Holds one screen's UI mode state: a numeric list mode read through per-mode predicates, a
 * multi-selection flag derived from it, a trim flag and a trimmer enter mode.
 */
package com.lge.hifirecorder.utils;

public class VRModes {

    private boolean mIsMultiSelectMode = false;
    private boolean mIsTrimMode = false;
    /**
     * List mode codes: 0 normal, 1 delete, 3 share, 4 search, 5 select; no predicate here matches
     * 2.
     */
    private int mListMode = 0;
    private int mTrimmerEnterMode = 1;

    public boolean isMultiselectionMode() {
        return mIsMultiSelectMode;
    }

    public boolean isSelectMode() {
        return 5 == mListMode;
    }

    public boolean isDeleteMode() {
        return 1 == mListMode;
    }

    public boolean isSearchMode() {
        return 4 == mListMode;
    }

    public boolean isShareMode() {
        return 3 == mListMode;
    }

    public boolean isNormalMode() {
        return 0 == mListMode;
    }

    private void setMultiselectionMode(boolean multiSelectMode) {
        this.mIsMultiSelectMode = multiSelectMode;
    }

    public void setListMode(final int curMode) {
        this.mListMode = curMode;
        // The multi-selection flag has only this private setter, so it always tracks the latest
        // list mode.
        setMultiselectionMode(VRCheckUtils.isMultiselectionMode(curMode));
    }

    public int getListMode() {
        return mListMode;
    }

    public void setTrimMode(final boolean trimMode) {
        this.mIsTrimMode = trimMode;
    }

    public boolean isTrimMode() {
        return mIsTrimMode;
    }

    public int getTrimmerEnterMode(){
        return mTrimmerEnterMode;
    }

    public void setTrimmerEnterMode(int enterMode){
        this.mTrimmerEnterMode = enterMode;
    }
}
