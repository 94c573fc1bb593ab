/*
 * Moves the user out of the recording list. It can return a result to the calling activity, build
 * a multi-file share intent from the checked list rows, start a new recording, or post commands
 * that open the play fragment. `init` must supply the activity, list and command handler first,
 * since every method uses them. Result codes 6001 and 6003 distinguish what the caller receives.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.lge.hifirecorder.customview.VRExpandableListView;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;

public class VRListUINavigator {

    private static final String TAG = "VRListUINavigator";
    private Activity mActivity = null;
    private ListView mList = null;
    private Handler mCmdHandler = null;

    public void init(Activity mContext, VRExpandableListView list, Handler cmdHandler) {
        mActivity = mContext;
        mList = list;
        mCmdHandler = cmdHandler;
    }

    /**
     * Returns result 6001 and finishes; the path extra is added only when a global path is set.
     */
    void goBackOnSearch() {
        Intent intent = new Intent();
        if (VRGlobals.getFullPathName() != null) {
            intent.putExtra("fullpathname", VRGlobals.getFullPathName());
        }
        mActivity.setResult(6001, intent);
        mActivity.finish();
    }

    /**
     * Walks the list's checked positions, skips any outside the cursor's row count, and builds a
     * media URI from each row's `_ID`. An empty `ids` array stops the walk before any URI is
     * added. The MIME type becomes "audio/mpeg" once any visited row is m4a, for example rows
     * [amr, m4a] give "audio/mpeg", otherwise "audio/amr". `duration` is passed as 0.
     */
    Intent getIntentForShareResolver(final long[] ids, final Cursor checkedItems) {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean isExternal = false;
        boolean isInternal = false;
        String mimeType = null;
        String fullPathName = null;
        long duration = 0;
        int mimeTypeIndex = checkedItems
                .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
        int IdIndex = checkedItems
                .getColumnIndex(MediaStore.Audio.Media._ID);
        int dataIndex = checkedItems
                .getColumnIndex(MediaStore.Audio.Media.DATA);

        int count = checkedItems.getCount();
        SparseBooleanArray checkedItemPositions = mList.getCheckedItemPositions();
        if(checkedItemPositions != null) {
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                int position = checkedItemPositions.keyAt(i);
                if (checkedItemPositions.get(position)) {
                    if (ids.length <= 0) {
                        break;
                    }
                    if (position >= 0 && position < count) {
                        // The position in the list is used directly as the cursor row, so the
                        // cursor must be in the same order as the list rows.
                        checkedItems.moveToPosition(position);
                        if (mimeType == null) {
                            String mimeTypeValue = checkedItems.getString(mimeTypeIndex);
                            if ((VRConfig.isM4aFileMimeType(mimeTypeValue))) {
                                mimeType = "audio/mpeg";
                            }
                        }
                        // With `USAGE_EMMC`, each row is classed as external if its path contains
                        // the external root directory, otherwise as internal; `fullPathName` ends
                        // up as the last visited row's path.
                        if (VRConfig.USAGE_EMMC) {
                            fullPathName = checkedItems.getString(dataIndex);
                            if (fullPathName.indexOf(VRConfig.EXTERNAL_STORAGE_ROOTDIR) >= 0) {
                                isExternal = true;
                            } else {
                                isInternal = true;
                            }
                        }
                        {
                            int id = checkedItems.getInt(IdIndex);
                            uris.add(ContentUris.withAppendedId(VRConstants.MEDIA_URI, id));
                        }
                    }
                }
            }
        }
        if (mimeType == null) {
            mimeType = "audio/amr";
        }
        VRLog.i(TAG, "mimeType = " + mimeType + "Memory Status = is External  " + isExternal + " is Internal " + isInternal);
        return getShareIntent(mimeType, uris, duration, isExternal, isInternal,fullPathName);
    }
    /**
     * Builds a SEND_MULTIPLE intent with the URI list as `EXTRA_STREAM` and repeats the MIME type
     * and duration as plain extras.
     */
    private Intent getShareIntent(String mimeType, ArrayList<Uri> uris,
                                  long duration, boolean isExternal, boolean isInternal, String fullPathName) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TITLE, mActivity
                .getText(R.string.sp_share_via_NORMAL));

        intent.putExtra("mimetype", mimeType);
        intent.putExtra("duration", duration);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (VRConfig.USAGE_EMMC) {
            String memorystatus;
            // Both kinds give the external and internal roots joined by a space, only internal
            // gives the internal root, and every other case, including no rows, gives the external
            // root.
            memorystatus = isExternal && isInternal ? VRConfig.EXTERNAL_STORAGE_ROOTDIR +" "+VRConfig.INTERNAL_STORAGE_ROOTDIR : isInternal ? VRConfig.INTERNAL_STORAGE_ROOTDIR
                    : VRConfig.EXTERNAL_STORAGE_ROOTDIR;
            intent.putExtra("fullpathname", memorystatus);
        }

        return intent;
    }

    /**
     * In attach mode it returns result 6001 with the path to the caller. Otherwise it starts
     * either the shortcut or the main launcher activity, depending on the shortcut status, with
     * "from" and "runmode" extras.
     */
    void goToNewRecord(int mRecorderMode, String mFullPathName) {
        Intent intent = new Intent();

        if (VRCheckUtils.isAttachMode(mRecorderMode)) {
            if (mFullPathName != null) {
                VRLog.i(TAG, "mFullPathName : " + mFullPathName);
                intent.putExtra("fullpathname", mFullPathName);
            }
            mActivity.setResult(6001, intent);
            mActivity.finish();
        } else {
            if (IVRRecordServiceUtils.getShortCutStatus()) {
                VRLog.i(TAG, "Set a value in intent for SHORTCUT activity");
                intent.setClassName(mActivity, "com.lge.hifirecorder.ShortcutActivity");
            } else {
                VRLog.i(TAG, "Set a value in intent for HifiRecorder activity");
                intent.setClassName(mActivity, "com.lge.hifirecorder.LaunchHifiRecorder");
            }
            intent.putExtra("from", "hifirecorder");
            // to start record
            intent.putExtra("runmode", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The activity is finished before `startActivity` is called on it; the SINGLE_TOP and
            // CLEAR_TOP flags reuse an existing instance of the target.
            mActivity.finish();
            mActivity.startActivity(intent);
        }
    }

    /**
     * Returns result 6003 with the given code as "resourceID"; does nothing if `init` has not set
     * an activity.
     */
    void launchHifiRecorder(int resultCode) {
        if (mActivity != null) {
            Intent mFrmSrchIntent = new Intent();
            mFrmSrchIntent.setClassName(mActivity, "com.lge.hifirecorder.HifiRecorder");
            mFrmSrchIntent.putExtra("resourceID", resultCode);
            mActivity.setResult(6003, mFrmSrchIntent);
            mActivity.finish();
        }
    }

    /**
     * A null path does nothing. Otherwise it first installs the delegate that drops scroll
     * accessibility events, then posts one command with an extra 800L argument, then a second
     * command with a bundle of path, mode and cursor position.
     */
    void showPlayFragment(String fullPathName, int showMode, int indexInCursor) {
	VRLog.i(TAG, "-- showPlayFragment() --"); 
        if (fullPathName != null) {
            mList.setAccessibilityDelegate(accessibilityDelegateForPlayer);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 10, 10003, 0, 800L);
            Bundle bundle = new Bundle();
            bundle.putString("FullPath_Name", fullPathName);
            bundle.putInt("Mode", showMode);
            bundle.putInt("Position", indexInCursor);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 8, 8004, 0, bundle);
        }
    }
    
    /**
     * Drops only `TYPE_VIEW_SCROLLED` events from the list while the player is shown; every other
     * event type goes through the default handling.
     */
    private View.AccessibilityDelegate accessibilityDelegateForPlayer =
            new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                        VRLog.i(TAG, "Ignore AccessibilityEvent.TYPE_VIEW_SCROLLED");
                    } else {
                        super.sendAccessibilityEvent(host, eventType);
                    }
                }
            };
    
}
