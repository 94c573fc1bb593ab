/*
 * Decides whether to ask for delete confirmation on a list fragment. The counts are taken on the
 * UI thread before the task starts, the background step returns the checked count only in delete
 * or select mode, and the post step shows the confirm dialog with the checked and total counts.
 * mOnExecuted is true from pre-execute until post-execute begins and is read through
 * getExecuteStatus. Example: 5 items with 2 checked in delete mode give 2 and showDelConfirmDlg(2,
 * 5). An empty list, no checked items or another mode each give 0, and no dialog is shown.
 */
package com.lge.hifirecorder;

import android.content.Intent;

/**
 * AsyncTask performing DoDialog in background.
 */
public final class DoDialogTask
        extends WeakAsyncTask<Intent, Void, Integer, IVRListFragment> {
    /**
     * Set by cancelTask or onCancelled, and checked only in onPostExecute, after the executing
     * flag is cleared.
     */
    private boolean mCanceled = false;
    private boolean mOnExecuted = false;
    private int length = 0;
    private int mListViewCount = 0;

    public DoDialogTask(IVRListFragment parent) {
        super(parent);
    }
    @Override
    protected void onPreExecute(IVRListFragment parent) {
        mOnExecuted = true;
        VRListFragmentElements elements = parent.getElements();
        // Both counts are captured here, before the background step, and reused unchanged
        // afterwards.
        length = elements.mList.getCheckedItemIds().length;
        mListViewCount = elements.mList.getItemCount();
        super.onPreExecute(parent);
    }
    @Override
    protected Integer doInBackground(IVRListFragment parent, Intent... params) {
        int result = 0;
        VRListFragmentElements elements = parent.getElements();
        if (elements.mVRModes.isDeleteMode() || elements.mVRModes.isSelectMode()) {
            if (mListViewCount == 0 ) {
                return 0;
            } else {
                return length;
            }

        }
        return result;
    }

    @Override
    protected void onPostExecute(IVRListFragment parent, Integer result) {
        // Cleared first, so whenever this runs, even a cancelled task reports that it is no longer
        // executing.
        mOnExecuted = false;
        if (mCanceled) return;
        if (result == 0) {
            return;
        }
        VRListFragmentElements elements = parent.getElements();
        // call prompt confirm dialogue
        elements.mVRListDialogs.showDelConfirmDlg(length, mListViewCount);
    }

    public boolean getExecuteStatus() {
        return mOnExecuted;
    }

    public void cancelTask() {
        mCanceled = true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelTask();
    }
}
