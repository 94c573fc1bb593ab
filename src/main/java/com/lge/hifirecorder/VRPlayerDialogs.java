/*
 * Shows the player screen's alert dialogs (an app-settings prompt, an internal error, a
 * storage-full warning, an error that resets the service, and a delete confirmation) through one
 * shared static AlertDialog handle. Each show method stores the dialog it opens in sAlertDlg and
 * installs a dismiss listener that clears that handle, so isAlertDialogActive reflects whether any
 * of them is on screen, across every instance. sAlertDlgID records which numbered dialog is up:
 * warnAlertDialog sets it before building the dialog, showErrorDialog sets it to 1, and
 * dialogDismiss and most dismiss listeners reset it to 0. Deletion runs in two steps: doDelete
 * asks for confirmation, then execDelete removes the file, its media store row and its bookmarks.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;

public class VRPlayerDialogs {
    private static final String TAG = "VRPlayerDialogs";

    /**
     * Static, so one dialog handle is shared by every VRPlayerDialogs instance; null means no
     * dialog from this class is showing.
     */
    private static AlertDialog sAlertDlg = null;
    private Activity mContext = null;
    /**
     * Numeric tag of the showing dialog: 3101 or 3004 from warnAlertDialog, 1 from
     * showErrorDialog, 0 once dismissed.
     */
    private static int sAlertDlgID = 0;
    private Handler mCmdHandler = null;
    /**
     * Kept in a field so the OK click listener, which runs later, reads the package name from the
     * most recent intent.
     */
    private String mPackageName = null;

    public VRPlayerDialogs(Activity context, Handler handler) {
        mContext = context;
        mCmdHandler = handler;
    }

    /**
     * Lets callers learn which numbered dialog is up, for example 3004 while the delete
     * confirmation is showing.
     */
    public int getAlertDialogID() {
        return sAlertDlgID;
    }

    /**
     * Replaces any current dialog, then offers to open the system App info screen for the package
     * named by the intent's packagename extra; packagelabel fills the message's format
     * placeholder.
     */
    public void showEnableAppSettingDialog(Intent intent) {
        VRLog.i(TAG, "-- showEnableAppSettingDialog() START --");
        if (sAlertDlg != null) {
            dialogDismiss();
        }

        // sAlertDlg is null here on both paths above, because dialogDismiss clears it in its
        // finally block.
        if (sAlertDlg == null) {
            mPackageName = intent.getStringExtra("packagename");
            String packageLabel = intent.getStringExtra("packagelabel");

            String message = String.format(
                    mContext.getString(R.string.sp_enable_app_setting_NORMAL),
                    packageLabel);

            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(
                    mContext);

            if (alertDlgBuilder != null) {
                alertDlgBuilder
                        .setTitle(R.string.sp_note_dialog_title_NORMAL)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        VRLog.i(TAG, "mPackageName = " + mPackageName);
                                        // A missing packagename extra leaves this null, and
                                        // pressing OK then opens nothing.
                                        if (mPackageName != null) {

                                            // The package: scheme followed by the package name
                                            // tells the settings activity which app's details page
                                            // to show.
                                            Intent intent = new Intent(
                                                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                                                            Uri.parse("package:" + mPackageName));
                                            VRLog.i(TAG, "startActivity()" + intent);
                                            mContext.startActivity(intent);

                                        }
                                    }
                                })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setCancelable(true);

                // show() returns the live dialog, so the dismiss listener can only be attached
                // once the dialog is already on screen.
                sAlertDlg = alertDlgBuilder.show();
                sAlertDlg
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                VRLog.i(TAG,
                                        "showEnableAppSettingDialog dismissed");
                                // Re-enables remote control on the play service, but only while
                                // playback is active.
                                if (IVRPlayServiceUtils.isPlayActive())
                                    IVRPlayServiceUtils.setRemoteControl(true);
                                sAlertDlg = null;
                            }
                        });
            }
        }
    }

    /**
     * The finally block clears the handle even when dismiss throws IllegalArgumentException, as
     * happens when the dialog's window is no longer attached, so later show calls are not blocked
     * by a stale handle.
     */
    public void dialogDismiss() {
        if (sAlertDlg != null) {
            try {
                sAlertDlgID = 0;
                sAlertDlg.dismiss();
            } catch (IllegalArgumentException e) {
                VRLog.e(TAG, "IllegalArgumentException e");
            } finally {
                sAlertDlg = null;
            }
        }
    }

    /**
     * Shows a generic internal-error alert with an OK button; its dismiss listener clears both the
     * handle and the ID.
     */
    public void showVRServiceErrorDialog() {
        VRLog.i(TAG, "-- showVRServiceErrorDialog() START --");

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(mContext);

        if (alertDlgBuilder != null) {
            alertDlgBuilder.setTitle(R.string.audiorecorder_normal)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setMessage(mContext.getText(R.string.error_app_internal))
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true);

            sAlertDlg = alertDlgBuilder.show();
            sAlertDlg
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            VRLog.i(TAG,
                                    "MediaPlayer error dialog dismissed");
                            sAlertDlg = null;
                            sAlertDlgID = 0;
                        }
                    });
        }
    }

    /**
     * Shared builder for simple alerts with a title, warning icon and OK button. It does nothing
     * while another dialog is stored in sAlertDlg, so an already open dialog wins over this call.
     */
    private void showAlertDialog(String titleText, String messageText) {
        VRLog.i(TAG, "-- showAlertDialog() START --");

        if (null == sAlertDlg) {
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(
                    mContext);

            if (alertDlgBuilder != null) {
                alertDlgBuilder
                        .setTitle(titleText)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(messageText)
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(true);

                sAlertDlg = alertDlgBuilder.show();
                sAlertDlg
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                VRLog.i(TAG, "showAlertDialog dismissed");
                                sAlertDlg = null;
                                sAlertDlgID = 0;
                            }
                        });
            }
        }
    }

    /**
     * Reached through warnAlertDialog(3101), which sets sAlertDlgID before this runs.
     */
    private void showInternalStorageFullDialog() {
        VRLog.i(TAG, "-- showInternalStorageFullDialog() START --");

        String title = mContext.getString(R.string.sp_storage_full_dialog_title_NORMAL);
        String message = mContext.getString(R.string.sp_internal_memory_full_dialog_NORMAL);
        showAlertDialog(title, message);
    }

    /**
     * True while any dialog created by this class is open, because dialogDismiss and each dismiss
     * listener null the handle.
     */
    public boolean isAlertDialogActive() {
        return ((sAlertDlg != null) ? true : false);
    }

    /**
     * Replaces any current dialog with one showing the given message and tags it with ID 1.
     */
    public void showErrorDialog(String message) {
        if (sAlertDlg != null) {
            dialogDismiss();
        }
        sAlertDlgID = 1;
        sAlertDlg = new AlertDialog.Builder(mContext)
            .setTitle(R.string.audiorecorder_normal)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sets the play service status to 2 before closing; the dismiss
                                // listener below then does the remaining cleanup.
                                IVRPlayServiceUtils.setServiceStatus(2);
                                dialog.dismiss();
                            }
                        })
            .setCancelable(true)
            .show();

        sAlertDlg.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sAlertDlg = null;
                        sAlertDlgID = 0;
                        // Runs on every dismissal, whether by OK or by cancelling, and
                        // synchronously sends command 6001 with what 6 to the command handler.
                        VRHandlerUtils.sendCommandMsgSync(mCmdHandler, 6, 6001, 0);
                    }
                });
    }

    /**
     * First step of deletion: asks for confirmation and runs execDelete on the positive button;
     * cancel just closes the dialog.
     */
    private void doDelete() {
        String message = mContext.getString(R.string.sp_delete_this_file_NORMAL);

        sAlertDlg = new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton(R.string.dele_title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                execDelete();
                            }
                        })
            .setNegativeButton(android.R.string.cancel, null).show();

        sAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Same as the settings dialog: remote control is re-enabled only while
                        // playback is active.
                        if (IVRPlayServiceUtils.isPlayActive())
                            IVRPlayServiceUtils.setRemoteControl(true);
                        sAlertDlg = null;
                        sAlertDlgID = 0;
                    }
                });
    }

    /**
     * Deletes the file named by PlayerInfo.sFullPathName, then its media store entry and its
     * bookmarks.
     */
    private void execDelete() {
        File audioFile = null;

        // A null or empty path leaves audioFile null, which the next check reports with a
        // delete-error toast.
        if(PlayerInfo.sFullPathName != null && PlayerInfo.sFullPathName.length()>0)
            audioFile = new File(PlayerInfo.sFullPathName);

        if ((null == audioFile) || (!audioFile.exists())) {
            VRLog.i(TAG, "PlayerInfo.sFullPathName = "
                    + PlayerInfo.sFullPathName);
            VRAccessUtils.toastMsg(mContext, R.string.error_delete_file);
            return;
        }

        // Posts command 2005 with what 2 before touching the file; it is sent even when the URI
        // lookup below fails and nothing is deleted.
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2005,
                0);

        if (audioFile.exists()) {
            Uri audioUri = CommonUtils.getUriFromFile(mContext, audioFile);

            // A null URI ends here, before the file itself is deleted.
            if (audioUri == null) {
                return;
            }

            // The file is removed first; the media store row and bookmarks are touched only if
            // that succeeds, and a failed delete shows no message.
            boolean deleted = audioFile.delete();
            if (deleted) {
                ContentResolver resolver = mContext.getContentResolver();
                try {
                    resolver.delete(audioUri, null, null);
                    // parseId reads the trailing numeric segment of the content URI, for example
                    // 42 from a URI ending in /42, and that value is the audio ID passed to the
                    // bookmark delete.
                    long id = ContentUris.parseId(audioUri);

                    VRBookmarkDB.deleteBookmarkDBByAudioID(mContext, id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                VRAccessUtils.toastMsg(mContext, R.string.sp_file_deleted_NORMAL);
                VRLog.i(TAG, "deleted filePath = " + audioFile.getAbsolutePath());
            }
        }
    }

    /**
     * Entry point for numbered warnings: stores the ID in sAlertDlgID, then shows the matching
     * dialog. Any other ID does nothing and leaves the current ID unchanged.
     */
    public void warnAlertDialog(int id) {
        switch (id) {
            // internal storage full
            case 3101:
                sAlertDlgID = id;
                showInternalStorageFullDialog();
                break;
            // confirm file deletion
            case 3004:
                sAlertDlgID = id;
                doDelete();
                break;
        }
    }
}
