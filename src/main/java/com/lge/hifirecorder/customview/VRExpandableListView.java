/*
 * Expandable list view that keeps its own choice state: checked positions, checked group IDs with
 * their last positions, and a checked count. The overridden queries answer from these fields.
 * setChoiceMode and setAdapter create the sparse arrays lazily. setItemChecked calls the
 * superclass and then updates the arrays through the single or multiple path, and clearChoices
 * empties them and zeroes the count. The ID map is only created once a non-none mode and an
 * adapter with stable IDs are both set, and an ID is the adapter's group ID for the checked
 * position.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lge.utils.VRLog;

/**
 * Expandable List View to VR. Notice that when you want to use this
 * ExpandableListView, the adapter should provide hasStableIds() and
 * getGroupId(int position)
 */
public class VRExpandableListView extends ExpandableListView {

    /**
     * Copy of the mode last passed to setChoiceMode; the superclass keeps its own, and every query
     * here checks this one.
     */
    int mChoiceMode = CHOICE_MODE_NONE;

    /**
     * Running state of which positions are currently checked
     */
    SparseBooleanArray mCheckStates;
    /**
     * Running state of which IDs are currently checked. If there is a value for
     * a given key, the checked state for that ID is true and the value holds
     * the last known position in the adapter for that id.
     */
    LongSparseArray<Integer> mCheckedIdStates;
    /**
     * Number of items checked in the list
     */
    int mCheckedItemCount;
    private ExpandableListAdapter mAdapter;

    public VRExpandableListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        VRLog.d("VRExpandableListView", "VRExpandableListView constructor 3");
    }

    public VRExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        VRLog.d("VRExpandableListView", "VRExpandableListView constructor 2");
    }

    public VRExpandableListView(Context context) {
        super(context);
        VRLog.d("VRExpandableListView", "VRExpandableListView constructor 1");
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        // The ID map is made here only if a mode was already chosen; setChoiceMode covers the
        // opposite order of calls.
        if (adapter != null && mChoiceMode != CHOICE_MODE_NONE
                && mAdapter.hasStableIds() && mCheckedIdStates == null) {
            mCheckedIdStates = new LongSparseArray<Integer>();
        }

        // A new adapter empties both arrays, since old positions and IDs would not match its
        // items.
        if (mCheckStates != null) {
            mCheckStates.clear();
        }
        if (mCheckedIdStates != null) {
           mCheckedIdStates.clear();
        }
    }

    @Override
    public int getCheckedItemCount() {
        return mCheckedItemCount;
    }

    @Override
    public boolean isItemChecked(int position) {
        if (mChoiceMode != CHOICE_MODE_NONE && mCheckStates != null) {
            return mCheckStates.get(position);
        }

        return false;
    }

    @Override
    public int getCheckedItemPosition() {
        // SparseBooleanArray keeps keys sorted, so this returns the lowest stored position; in
        // single mode at most one position is stored after a check.
        if (mChoiceMode != CHOICE_MODE_NONE && mCheckStates != null
                && mCheckStates.size() > 0) {
            return mCheckStates.keyAt(0);
        }
        return INVALID_POSITION;
    }

    @Override
    public SparseBooleanArray getCheckedItemPositions() {
        if (mChoiceMode != CHOICE_MODE_NONE) {
            return mCheckStates;
        }
        return null;
    }

    @Override
    public long[] getCheckedItemIds() {
        // Callers always get an array, empty rather than null, when IDs are not being tracked.
        if (mChoiceMode == CHOICE_MODE_NONE || mCheckedIdStates == null
                || mAdapter == null) {
            return new long[0];
        }
        
        final LongSparseArray<Integer> idStates = mCheckedIdStates;
        final int count = idStates.size();
        final long[] ids = new long[count];

        // Keys come out in ascending ID order because LongSparseArray keeps them sorted.
        for (int i = 0; i < count; i++) {
            ids[i] = idStates.keyAt(i);
        }

        return ids;
    }

    @Override
    public void clearChoices() {
        if (mCheckStates != null) {
            mCheckStates.clear();
        }
        if (mCheckedIdStates != null) {
            mCheckedIdStates.clear();
        }

        mCheckedItemCount = 0;
    }

    /**
     * In multiple mode positions and IDs are stored only when the ID map exists and the adapter
     * has stable IDs; otherwise only the count changes. The count moves only when the state really
     * flips: with 2 checked, checking new position 5 gives 3, checking 5 again stays 3, unchecking
     * it gives 2.
     */
    private void onChoiceModeMultiple(int position, boolean value) {
        // The old state is read before either array changes, so the flip test below compares
        // against the state before this call.
        boolean oldValue = mCheckStates.get(position);

        if (mCheckedIdStates != null && mAdapter.hasStableIds()) {
            if (value) {
                mCheckStates.put(position, value);
                mCheckedIdStates.put(mAdapter.getGroupId(position), position);
            } else {
                mCheckStates.delete(position);
                mCheckedIdStates.delete(mAdapter.getGroupId(position));
            }
        }

        if (oldValue != value) {
            if (value) {
                mCheckedItemCount++;
            } else {
                mCheckedItemCount--;
            }
        }
    }

    /**
     * In single mode, checking a position, or unchecking the one stored, first clears all stored
     * checks, so at most one entry remains. Unchecking some other position leaves the stored check
     * in place, and the count becomes 0 only when nothing checked is left.
     */
    private void onChoiceModeSingle(int position, boolean value) {
        boolean hasStableIds = (mCheckedIdStates != null && mAdapter
                .hasStableIds());

        if (value || isItemChecked(position)) {
            mCheckStates.clear();

            if (hasStableIds) {
                mCheckedIdStates.clear();
            }
        }

        if (value) {
            mCheckStates.put(position, value);

            if (hasStableIds) {
                mCheckedIdStates.put(mAdapter.getGroupId(position), position);
            }

            mCheckedItemCount = 1;
        } else {
            if (mCheckStates.size() == 0 || !mCheckStates.valueAt(0)) {
                mCheckedItemCount = 0;
            }
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // The superclass records the check in its own state as well; the overridden queries read
        // only this class's fields.
        super.setItemChecked(position, value);

        if (mChoiceMode == CHOICE_MODE_NONE) {
            return;
        }

        // Every mode other than none and the two multiple modes takes the single path.
        if (mChoiceMode == CHOICE_MODE_MULTIPLE_MODAL
                || mChoiceMode == CHOICE_MODE_MULTIPLE) {
            onChoiceModeMultiple(position, value);
        } else {
            onChoiceModeSingle(position, value);
        }

    }

    /**
     * Footer views are subtracted from the adapter count, but header views are not.
     */
    public int getItemCount() {
        return getAdapter().getCount() - getFooterViewsCount();
    }

    /**
     * The arrays are created on first use and kept when the mode goes back to none; queries that
     * check the mode then ignore them.
     */
    @Override
    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (mChoiceMode != CHOICE_MODE_NONE) {
            if (mCheckStates == null) {
                mCheckStates = new SparseBooleanArray();
            }
            if (mCheckedIdStates == null && mAdapter != null
                    && mAdapter.hasStableIds()) {
                mCheckedIdStates = new LongSparseArray<Integer>();
            }
        }
    }
}
