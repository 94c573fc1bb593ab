/*
 * Plain holder of public fields that let a list screen pass its activity, list, checked positions,
 * modes, dialogs, sort order and delete state around as one object.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.util.SparseBooleanArray;

import com.lge.hifirecorder.customview.VRExpandableListView;
import com.lge.hifirecorder.utils.VRModes;

public class VRListFragmentElements {
    public Activity mActivty;
    public SparseBooleanArray mCheckedItemPositions;
    public VRModes mVRModes;
    public boolean mIsDeleteAll;
    public long[] mIds;
    public int mCurrentSortBy;
    public VRExpandableListView mList;
    public VRListDialogs mVRListDialogs;
}
