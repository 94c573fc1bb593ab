package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;

public class VRRecorderDialogs {
    private static final String TAG = "VRRecorderDialogs";
    /**
     * Mic selection angle sent in place of the screen rotation when the normal preset or attach
     * mode is active.
     */
    private static final int PRESET_MIC_DEGREE = 0;
    /**
     * Rotation last sent by setMicConfiguration. It is static, so it is shared across instances
     * and kept when this object is re-created. The value -1 means nothing has been sent yet.
     */
    private static int sLastOrientationBackup = -1;
    private Handler mCmdHandler;
    private Context mContext = null;
    private AlertDialog mAlertDlg = null;
    /**
     * Set by handleBackGroundMicmode and cleared by setLastMicConfiguration. While it is set,
     * setMicConfiguration sends nothing.
     */
    private static boolean sPauseMicSent = false;
    // Storage selection list entries
    private ArrayList<String> mStorageP = new ArrayList<String>();
    /**
     * Stops callAlertDialog(3001) from stacking a second storage picker. It is set there and
     * cleared by the picker's dismiss listener or by dialogDismiss.
     */
    private boolean mIsStorageChangeAlertShowing = false;
    /**
     * Mount state of internal storage (index 0) and the SD card (index 1). It is captured when the
     * picker is built and refreshed by usageEMMCDialog. The picker's onShow reads index 1 to
     * enable or disable the SD row.
     */
    private boolean[] mStorage_status = new boolean[2];
    /**
     * Created once over mStorageP and then reused. Because selectStorageDialog clears and refills
     * that same list, the adapter shows the new strings without being rebuilt.
     */
    private ArrayAdapter<String> mAccountAdapter;
    /**
     * Which dialog sits in mAlertDlg: 3001 for the picker, 3100 or 3101 for storage full, 1 for
     * the command error, and 0 once the slot is cleared. usageEMMCDialog relies on 3001 to know
     * the picker is open.
     */
    private int mAlertDlgID = 0;
    public int mCurrentMicPath=0;
    private VRServiceAudioManager mVRServiceAudioManager = null;
    /**
     * Kept apart from mAlertDlg, so the mic picker neither blocks nor is replaced by the shared
     * alerts. Only dimisMicPathDialog closes it from outside.
     */
    private AlertDialog micDialog;
    VRecorderPreferences mVRecorderPreferences = null;

    public void VRecorderDialogsInit(Context context, Handler cmdHandler, VRecorderOptionsMenuHandler recorderOptionsMenuHandler,
        VRecorderPreferences recorderPreferences) {
        // Every other method dereferences these fields, so this must be called before any dialog
        // or mic method is used.
        mContext = context;
        mCmdHandler = cmdHandler;
        mVRecorderPreferences = recorderPreferences;

        // Each init call creates a fresh audio manager, replacing any earlier one.
        mVRServiceAudioManager = new VRServiceAudioManager();
        mVRServiceAudioManager.initVRServiceAudioManager(mContext);
    }

    private ProgressDialog mProgressDialog = null;

    /**
     * Shows at most one save-progress dialog. A second call while one is open only logs. The
     * dismiss listener nulls the field, so the next call after completeSaving builds a new one.
     */
    public void popRecordingStopProgressDlg() {
        VRLog.w(TAG, "-- popRecordingStopProgressDlg() START --");

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(mContext.getString(R.string.sp_record_save_NORMAL));
                // Not cancelable, so back or an outside touch cannot close it. Only completeSaving
                // removes it.
                mProgressDialog.setCancelable(false);
                mProgressDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                VRLog.i(TAG, "Recording Stop progress dialog is dismissed ..");
                                mProgressDialog = null;
                            }
                        });
            }

            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }else{
        	VRLog.w(TAG, "-- mProgressDialog != null --");
        }
    }

    public void completeSaving() {
        // dismiss() fires the listener set above, and that listener nulls mProgressDialog. A later
        // popRecordingStopProgressDlg therefore builds a new dialog.
        if (mProgressDialog != null) {
            VRLog.d(TAG, "completeSaving()");
            mProgressDialog.dismiss();
        }
    }

    void callAlertDialog(int id) {
        // The picker is guarded by its own flag, so a repeated request while it is showing returns
        // without touching the current dialog.
        if (3001 == id) {
            if (mIsStorageChangeAlertShowing) {                
                return;
            }
            mIsStorageChangeAlertShowing = true;
        }

        // The show methods below build a dialog only when mAlertDlg is null. Any open alert is
        // closed first so that the requested one can appear.
        if (mAlertDlg != null) {
            dialogDismiss();
        }

        switch (id) {
        case 3001:
            mAlertDlgID = id;
            selectStorageDialog();
            break;
        case 3100:
            mAlertDlgID = id;
            // Picks the storage-full message from the current storage index. Index 0 on a device
            // without eMMC but with removable external storage gets the SD message, and otherwise
            // the internal one. Index 1 always gets the SD message. Any other index shows nothing.
            if (0 == RecorderInfo.sStorageIndex) {
                if (!VRConfig.USAGE_EMMC && VRConfig.IS_EXTERNAL_STORAGE_REMOVABLE) {
                    showExternalStorageFullDialog();
                } else {
                    showInternalStorageFullDialog();
                }
            } else if (1 == RecorderInfo.sStorageIndex) {
                showExternalStorageFullDialog();
            }
            break;
        case 3101:
            mAlertDlgID = id;
            showInternalStorageFullDialog();
            break;
        }
    }

    /**
     * Click handler for the picker rows, where row 0 is internal storage and row 1 is the SD card.
     * While a recording is active it only sends command 257/258 and keeps the current storage.
     */
    private DialogInterface.OnClickListener mdlgOnClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which)

        {
            if(IVRRecordServiceUtils.isRecordActive()){
            	VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 258, 0);
            	return;
            }
            if (0 == which) {
                handleInternalSDStorageIndex();
            } else if (1 == which) {
                handleExternalSDStorageIndex(which);
            }

        }

    };

    /**
     * Acts only if internal storage is mounted. It switches the service to index 0 and keeps it if
     * time remains; otherwise it probes the SD card. Example: internal remaining 0 and SD mounted
     * with time left gives index 1. If the SD card also reports 0, the index goes back to 0. The
     * two commands are sent in every mounted case.
     */
    private void handleInternalSDStorageIndex(){
    	if (VRStorageStatus.checkMemoryMountStatus(0)) {
            IVRRecordServiceUtils.setStorageIndex(0);
            
            // The remaining time is queried right after the service's index was switched, so it is
            // read with index 0 in place.
            if(0 < IVRRecordServiceUtils.getRemainingTime()){
                RecorderInfo.sStorageIndex = 0;
            } else {
                // Fall back to the SD card when internal storage has no room left
                if(VRStorageStatus.checkMemoryMountStatus(1)) {
                    RecorderInfo.sStorageIndex = 1;
                    IVRRecordServiceUtils.setStorageIndex(1);
                    // The same probe for the SD card. If it has no room either, internal storage
                    // is kept so that the choice does not move to an equally full card.
                    if(0 >= IVRRecordServiceUtils.getRemainingTime()) {                            
                        RecorderInfo.sStorageIndex = 0;
                    }                        
                }
            }
            
            // Re-applied because the probe may have left the service on index 1 while
            // sStorageIndex was set back to 0.
            IVRRecordServiceUtils.setStorageIndex(RecorderInfo.sStorageIndex);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 258, 0);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4001, 0);            
        }
    }
    
    /**
     * which is 1 here, from the SD row. If the card is not mounted, the list's check mark is
     * corrected: row 0 is checked when internal storage is mounted, and otherwise no row is
     * checked. sStorageIndex falls back to 0 without updating the service's index or sending
     * commands.
     */
    private void handleExternalSDStorageIndex(int which){
    	if (VRStorageStatus.checkMemoryMountStatus(1)) {
            RecorderInfo.sStorageIndex = which;
            IVRRecordServiceUtils.setStorageIndex(RecorderInfo.sStorageIndex);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 258, 0);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4001, 0);
        } else { 
            if (mAlertDlg != null) {
                ListView lv = mAlertDlg.getListView();
                if (lv != null) {
                    if (!VRStorageStatus.checkMemoryMountStatus(0)) {
                        lv.clearChoices();
                    } else {
                        lv.setItemChecked(0, true);
                    }
                }
            }
                    
            RecorderInfo.sStorageIndex = 0;
        }
    }

    void showRecordCancelDialog() {
        VRLog.i(TAG, "-- showRecordCancelDialog() START --");
        String message;
        // Chooses the cancel-confirmation message from the device country and carrier, then hands
        // it to the builder below.
        if ("JP".equals(mContext.getResources().getConfiguration().locale.getCountry())) {
            message = mContext.getString(R.string.sp_cancel_recordings);
        } else if (VRConfig.CARRIER.equals("VZW") && "US".equals(mContext.getResources().getConfiguration().locale.getCountry())) {
            message = mContext.getString(R.string.sp_cancel_recordings);
        } else {
            message = mContext.getString(R.string.sp_cancel_recordings);
        }

        showRecordCancelDialog(message);
    }

    /**
     * Built only when the shared slot is empty; otherwise the request is dropped. Discard clears
     * sIsEverRecordingStart and sends command 2/2009 with argument 1. Cancel simply closes the
     * dialog.
     */
    private void showRecordCancelDialog(String message) {

        VRLog.i(TAG, "-- showRecordCancelDialog() START --");

        if (mAlertDlg == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (builder != null) {
                builder.setMessage(message)
                        .setPositiveButton(R.string.sp_discard,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        RecorderInfo.sIsEverRecordingStart = false;
                                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 2, 2009, 1);
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel,
                                null)
                        .create();

                // show() returns the dialog that is displayed, and that instance is the one kept
                // in the slot. The dismiss listener is attached to it afterwards.
                mAlertDlg = builder.show();

                mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        VRLog.i(TAG, "showAlertDialog dismissed");
                        mAlertDlg = null;
                        mAlertDlgID = 0;
                    }
                });
            }
        }
    }

    @SuppressWarnings("deprecation")

    private void selectStorageDialog()
    {
        // The list is rebuilt on every call at fixed positions: 0 is internal and 1 is the SD
        // card. These match the which values handled by mdlgOnClickListener and the meaning of
        // sStorageIndex.
        if(!mStorageP.isEmpty()) mStorageP.clear();
        mStorageP.add(0, mContext.getString(R.string.sp_internal_storage_NORMAL));
        mStorageP.add(1, mContext.getString(R.string.sp_SD_card_NORMAL));

        // Mount state is captured now. The SD row is enabled or disabled only after the dialog is
        // shown, in onShow.
        mStorage_status[0] = VRStorageStatus.checkMemoryMountStatus(0);
        mStorage_status[1] = VRStorageStatus.checkMemoryMountStatus(1);

        if(mAccountAdapter == null)
            mAccountAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item_single_choice,
                    mStorageP);

        if(mAlertDlg == null) {
            // The pre-checked row is the current sStorageIndex, so the picker opens on the storage
            // in use.
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.hifi_save_to))
                    .setSingleChoiceItems(mAccountAdapter, RecorderInfo.sStorageIndex, mdlgOnClickListener)
                    .setNegativeButton(mContext.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            // Clearing the slot, the id and the picker flag together lets callAlertDialog(3001)
            // open the picker again later.
            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                    mAlertDlgID = 0;
                    mIsStorageChangeAlertShowing = false;
                }
            });

            // List rows exist only once the dialog is shown, so the SD row is toggled here.
            // getChildAt(1) can return null if the rows are not laid out yet; then only the choice
            // mode changes.
            mAlertDlg.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    if(mAlertDlg != null) {
                        ListView lv = mAlertDlg.getListView();
                        if (lv != null) {
                            if (!mStorage_status[1]) {
                                VRLog.d(TAG, "SD card unavailable.");
                                lv.setChoiceMode(ListView.CHOICE_MODE_NONE);                                             
                                View v = lv.getChildAt(1);
                                if(v != null){
                                    v.setEnabled(false);
                                }                        
                            }else{
                                VRLog.d(TAG, "SD card available.");
                                View v = lv.getChildAt(1);                            
                                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);                            
                                if(v != null){
                                    v.setEnabled(true);
                                }
                            }                        
                        }
                    }
                }
            });

            mAlertDlg.show();
        }
    }

    /**
     * Both storage-full helpers share one title and differ only in the message. Both go through
     * showAlertDialog, so they show only when the slot is empty.
     */
    private void showInternalStorageFullDialog() {
        String msg = mContext.getString(R.string.sp_internal_memory_full_dialog_NORMAL);

        showAlertDialog(mContext.getString(R.string.sp_storage_full_dialog_title_NORMAL), msg);
    }

    private void showExternalStorageFullDialog() {
        String msg = mContext.getString(R.string.sp_SD_card_full_dialog_NORMAL);

        showAlertDialog(mContext.getString(R.string.sp_storage_full_dialog_title_NORMAL), msg);
    }

    /**
     * Does nothing without a context. It replaces any open alert and marks the slot with id 1.
     * Only the OK button sets the service status to 2; closing the dialog with back or an outside
     * touch leaves the status unchanged.
     */
    void showErrorCmdDialog(String msg) {
        if (mContext != null) {
            if (mAlertDlg != null) {
                dialogDismiss();
            }

            mAlertDlgID = 1;

            mAlertDlg = new AlertDialog.Builder(mContext).setTitle(R.string.audiorecorder_normal)
                    .setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            IVRRecordServiceUtils.setServiceStatus(2);
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();

            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                    mAlertDlgID = 0;
                }
            });

        }
    }

    void showVRServiceErrorDialog() {
        VRLog.i(TAG, "-- showVRServiceErrorDialog() START --");

        String title = mContext.getString(R.string.audiorecorder_normal);
        String msg = mContext.getString(R.string.error_app_internal);
        // The service's last error is stored in RecorderInfo before the message is chosen. Code
        // 1006 gets the cannot-start message. Any other code keeps the generic internal-error text
        // and is logged.
        RecorderInfo.sLastErrorCode = IVRRecordServiceUtils.getLastError();

        if (RecorderInfo.sLastErrorCode != 1006) {
            VRLog.i(TAG, "Unknown error code : RecorderInfo.sLastErrorCode = " + RecorderInfo.sLastErrorCode);
        } else {
            msg = mContext.getString(R.string.cannot_start_recording);
        }

        showAlertDialog(title, msg);
    }

    /**
     * Dropped silently if another alert already holds the slot. msg is final because the dismiss
     * listener reads it.
     */
    private void showAlertDialog(String title, final String msg) {
        VRLog.i(TAG, "-- showAlertDialog() START --");
        if (mAlertDlg == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (builder != null) {
                builder.setTitle(title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(true);

                mAlertDlg = builder.show();

                mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        VRLog.i(TAG, "showAlertDialog dismissed");

                        // Decided by comparing text, so any alert whose message equals the
                        // internal-error string calls ready() on dismiss, whoever raised it.
                        if (msg.equals(mContext.getString(R.string.error_app_internal))) {
                            IVRRecordServiceUtils.ready();
                        }

                        mAlertDlg = null;
                        mAlertDlgID = 0;
                    }
                });
            }
        }
    }

    void usageEMMCDialog() {
        // The index is always re-read from the service. The picker is only refreshed when it is
        // the dialog currently held in the slot (id 3001).
        RecorderInfo.sStorageIndex = IVRRecordServiceUtils.getStorageIndex();
        if (mAlertDlg != null) {
            if (3001 == mAlertDlgID) {
                mStorage_status[0] = VRStorageStatus.checkMemoryMountStatus(0);
                mStorage_status[1] = VRStorageStatus.checkMemoryMountStatus(1);
                
                // The adapter is refreshed and the row for the service's index is re-checked, so
                // the open picker follows a storage change made elsewhere.
                if(mAccountAdapter != null)
                    mAccountAdapter.notifyDataSetChanged();
                        
                ListView lv = mAlertDlg.getListView();
                lv.setItemChecked(RecorderInfo.sStorageIndex, true);
                
                // The picker stays open only while bit 0x10000 of sMountStatus is set. Example:
                // 0x10001 keeps it open, and 0x00001 dismisses it.
                if(0x10000 != (RecorderInfo.sMountStatus & 0x10000)){
                    dialogDismiss();
                }
            }
        }
    }

    /**
     * Both OK and any dismissal finish the host activity, so mContext must be an Activity here or
     * the cast throws. The slot id is not set for this dialog.
     */
    void showMassStorageDialog() {
        if (mAlertDlg == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (builder != null) {
                String msg = String.format(mContext.getString(R.string.sp_mass_storage_connected_NORMAL),
                        mContext.getString(R.string.audiorecorder_normal));

                builder.setTitle(R.string.sp_note_dialog_title_NORMAL)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mContext).finish();
                            }
                        })
                        .setCancelable(true);

                mAlertDlg = builder.show();

                mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mAlertDlg = null;
                        ((Activity) mContext).finish();
                    }
                });
            }

        }
    }

    /**
     * Built fresh on each call and not stored in the shared slot. A text row and a checkbox row
     * are inflated into the root layout's content container.
     */
    void showPlugEarphoneDialog() {
        CheckBox skipCheck = null;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);
        // set title
        alertDialogBuilder.setTitle(R.string.sp_options_studio_mode);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View root = inflater.inflate(R.layout.select_dialog_lg_textandcheck, null);

        LinearLayout content = (LinearLayout) root.findViewById(android.R.id.content);
        final View text1 = inflater.inflate(R.layout.select_dialog_item_normal, content, false);
        final View check = inflater.inflate(R.layout.select_dialog_item_multichoice, content, false);
        content.addView(text1);
        content.addView(check);

        TextView mesageView = (TextView) text1.findViewById(android.R.id.text1);
        mesageView.setText(R.string.sp_cannot_play_background_music);
        skipCheck = (CheckBox) check.findViewById(android.R.id.checkbox);
        skipCheck.setText(R.string.sp_do_not_show_again_NORMAL);
        alertDialogBuilder.setView(root);
        // A final copy is needed so that the anonymous click listener can read the checkbox.
        final CheckBox finalSkipCheck = skipCheck;

        alertDialogBuilder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference is written on every OK, so an unchecked box turns the notice back
                // on.
                if (finalSkipCheck.isChecked()) {
                    VRSettingsUtils.setPref(mContext, "EARPHONE_SKIPMSG", true);
                }else{
                    VRSettingsUtils.setPref(mContext, "EARPHONE_SKIPMSG", false);
                }
            }
        });

        // When the user has opted out, a toast replaces the dialog.
        if(!VRSettingsUtils.getPref(mContext, "EARPHONE_SKIPMSG")) {
            alertDialogBuilder.show();
        }else{
            VRAccessUtils.toastMsg(mContext,R.string.sp_plug_earphone_n_try);
        }
    }

    /**
     * Same layout and opt-out as the earphone notice, stored under LOOPING_SKIPMSG. When
     * isOrientationChange is true, a phone-mic toast follows: after the dialog closes, or at once
     * when the dialog is skipped.
     */
    void showStudioLoopingDialog(final boolean isOrientationChange) {
        CheckBox skipCheck = null;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);
        // set title
        alertDialogBuilder.setTitle(R.string.sp_options_studio_mode);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View root = inflater.inflate(R.layout.select_dialog_lg_textandcheck, null);

        LinearLayout content = (LinearLayout) root.findViewById(android.R.id.content);
        final View text1 = inflater.inflate(R.layout.select_dialog_item_normal, content, false);
        final View check = inflater.inflate(R.layout.select_dialog_item_multichoice, content, false);
        content.addView(text1);
        content.addView(check);

        TextView mesageView = (TextView) text1.findViewById(android.R.id.text1);
        mesageView.setText(R.string.sp_looping_studiomode);
        skipCheck = (CheckBox) check.findViewById(android.R.id.checkbox);
        skipCheck.setText(R.string.sp_do_not_show_again_NORMAL);
        alertDialogBuilder.setView(root);
        final CheckBox finalSkipCheck = skipCheck;

        alertDialogBuilder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finalSkipCheck.isChecked()) {
                    VRSettingsUtils.setPref(mContext, "LOOPING_SKIPMSG", true);
                }else{
                    VRSettingsUtils.setPref(mContext, "LOOPING_SKIPMSG", false);
                }
            }
        });

        if(!VRSettingsUtils.getPref(mContext, "LOOPING_SKIPMSG")) {
            alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isOrientationChange) {
                        VRAccessUtils.toastMsg(mContext, R.string.sp_switched_to_phone_mic);
                    }
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        }else{
            if (isOrientationChange) {
                VRAccessUtils.toastMsg(mContext, R.string.sp_switched_to_phone_mic);
            }
        }
    }

    public void dimisMicPathDialog() {
        VRLog.i(TAG, "-- dimisMicPathDialog --");
        // Only a dialog that is currently showing is dismissed; a null or already hidden picker is
        // left alone.
        if ((micDialog != null) && micDialog.isShowing()) {
            VRLog.i(TAG, "-- dimisMicPathDialog - dismis dialog-");
            micDialog.dismiss();
        }
    }
    public void setMicPathDialog() {
        String[] items = null;

        // The item list depends on what is plugged in. Earphone with mic plus USB, outside
        // recording mode 1, gives the full list. USB alone gives the USB list. Otherwise, outside
        // mode 1, the earphone list is used.
        if (RecorderInfo.sIsEarphonePlugged == 1 && RecorderInfo.sIsUsbPlugged == 1 && RecorderInfo.sIsEarphonehasMic == 1
            && RecorderInfo.sRecordingMode != 1) {
            items = mContext.getResources().getStringArray(R.array.sp_select_mic);
        } else if (RecorderInfo.sIsUsbPlugged == 1) {
            items = mContext.getResources().getStringArray(R.array.sp_select_mic_usb);
        } else if (RecorderInfo.sRecordingMode != 1) {
            items = mContext.getResources().getStringArray(R.array.sp_select_mic_earphone);
        }
        ContextThemeWrapper alertDialogContext = new ContextThemeWrapper(mContext,
                34210245);

        micDialog = new AlertDialog.Builder(alertDialogContext)                
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(items, getCurrentMicPath(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int path) {
                        if (path == 0) {
                            VRLog.i(TAG, "-- setMicPathDialog -- MIC_PHONE");
                            VRUtils.setMicSettings(mContext, 0);
                            setPhoneMic();
                            // Picking the phone mic ends mono when the channel index is 0 and mono
                            // was on. Example: sMonoenabled true and index 0 give sMonoenabled
                            // false, and !false ? 1 : 0 writes 1.
                            if (VRSettingsUtils.getSettingsIndex(mContext, "channeltype_preference") == 0
                                    && VRUtils.sMonoenabled) {
                                VRUtils.sMonoenabled = false;
                                VRSettingsUtils.write(mContext, "channeltype_preference",
                                    !VRUtils.sMonoenabled ? 1 : 0);
                            }
                            setCurrentPresetmode();
                            sendCurrentSeek();

                            enableReverbEffect(true);

                            // With an earphone plugged in, the service is readied again for the
                            // phone mic. In landscape, sAudioChannelGeneral is set to 2 first.
                            if (RecorderInfo.sIsEarphonePlugged == 1) {
                                if (VRUtils.isPortraitMode(mContext)) {
                                    IVRRecordServiceUtils.ready();
                                } else {
                                    VRConfig.sAudioChannelGeneral = 2;
                                    IVRRecordServiceUtils.ready();
                                }
                            }
                            
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4001, 0);

                        } else {
                            if (path == 1 && RecorderInfo.sIsEarphonePlugged == 1 && RecorderInfo.sIsEarphonehasMic == 1
                                && RecorderInfo.sRecordingMode != 1) {
                                handleMicEarphoneSelectedOption();
                            } else {
                                handleUSBMicSelectedOption();
                            }
                        }
                        
                        // Every choice closes the picker once its settings have been applied.
                        dialog.dismiss();                        
                    }
                }).setTitle(mContext.getString(R.string.sp_mic_selection))
                .create();

        micDialog.show();
    }

    /**
     * setUSBMic stores the setting, selects mic 3 and sends command 4/4001. Reverb is then
     * switched off (unless recording) and loopback mode 2 is set.
     */
    private void handleUSBMicSelectedOption() {
        VRLog.i(TAG, "-- setMicPathDialog -- MIC_USB");
        Toast.makeText(mContext, mContext.getString(R.string.sp_mic_monitoring_USB),
                Toast.LENGTH_SHORT).show();

        setUSBMic();
        setCurrentPresetmode();
        sendCurrentSeek();

        enableReverbEffect(false);

        VRServiceRecordHandler.setLoopback(2);
    }

    /**
     * Stores setting 1, selects mic 2 and releases the service. If the channel index is 1, mono is
     * turned on, so !true ? 1 : 0 writes 0. The preset, slider values and reverb are then
     * re-applied.
     */
    private void handleMicEarphoneSelectedOption() {
        VRLog.i(TAG, "-- handleMicEarphoneSelectedOption -- MIC_EARPHONE");
        VRUtils.setMicSettings(mContext, 1);
        mVRServiceAudioManager.setParameters("hifi-select-mic=2");
        IVRRecordServiceUtils.release();
        Toast.makeText(mContext, mContext.getString(R.string.sp_mic_monitoring_earphone),
                Toast.LENGTH_SHORT).show();
        if (VRSettingsUtils.getSettingsIndex(mContext, "channeltype_preference") == 1) {
            VRUtils.sMonoenabled = true;
            VRSettingsUtils.write(mContext, "channeltype_preference",
                !VRUtils.sMonoenabled ? 1 : 0);
        }
        setCurrentPresetmode();
        sendCurrentSeek();

        enableReverbEffect(true);

        VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4001, 0);
    }

    /**
     * Sends nothing while a recording is active. ON needs isMichange, the reverb preference and
     * recording mode 1. With isMichange and the preference set but another mode, nothing is sent.
     * All other cases send OFF.
     */
    public void enableReverbEffect(boolean isMichange) {
        boolean isReverbEnable = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getBoolean("reverb_preference", false);

        if (!IVRRecordServiceUtils.isRecordActive()) {
            if (isMichange && isReverbEnable) {
                if (RecorderInfo.sRecordingMode == 1){
                    VRLog.i(TAG, "LG_VM_REVERB=ON");
                    mVRServiceAudioManager.setParameters("LG_VM_REVERB=ON");
                }
            } else {
                VRLog.i(TAG, "LG_VM_REVERB=OFF");
                mVRServiceAudioManager.setParameters("LG_VM_REVERB=OFF");
            }
        }
    }

    /**
     * The id and picker flag are reset before the slot is freed. IllegalArgumentException from
     * dismiss() is logged, and the finally block still nulls mAlertDlg so that later show calls
     * are not blocked.
     */
    void dialogDismiss() {
        if (mAlertDlg != null) {
            try {
                mAlertDlgID = 0;
                mAlertDlg.dismiss();
                mIsStorageChangeAlertShowing = false;
            } catch (IllegalArgumentException e) {
                VRLog.e(TAG, "IllegalArgumentException e");
            } finally {
                mAlertDlg = null;
            }
        }
    }

    /**
     * Clears the last error, error message and size limits held in RecorderInfo, and resets the
     * toast helper.
     */
    void initVariable() {
        VRLog.i(TAG, "-- initVariable() START --");

        RecorderInfo.sLastErrorCode = 0;
        RecorderInfo.sErrorUiMessage = null;

        RecorderInfo.sMaxFileSize = 0;
        RecorderInfo.sMessageSizeLimit = 0;

        VRAccessUtils.initailizeToast();
    }
    
    /**
     * Maps the stored setting to a picker row. Values 0 and 1 pass through. The USB values 2 and 3
     * become row 2 when the full list is offered, and row 1 otherwise. Example: saved 3 in mode 1
     * gives row 1, which setMicPathDialog routes to USB.
     */
    private int getCurrentMicPath() {
        int mic = VRUtils.getMicSettingIndex(mContext, "micvalue_preference");
        if ((mic == 3) || (mic == 2)) {
            if ((RecorderInfo.sRecordingMode == 1) || (RecorderInfo.sIsEarphonePlugged !=1) || (RecorderInfo.sIsEarphonehasMic !=1)) {
                mic = 1;
            } else {
                mic = 2;
            }
        }
        return mic;
    }

    /**
     * The ASMR preset forces the phone mic and readies the service when an earphone is plugged in.
     * Otherwise setting 0 selects the phone mic, and setting 1 with an earphone selects mic 2.
     * Anything else, including 1 with no earphone, selects mic 3. Both non-phone branches release
     * the service.
     */
    public void initMicpathSetting() {
        boolean mIsASMRModeEnabled=VRCheckUtils.isPresetASMRMode();
        if(mIsASMRModeEnabled){
        	setPhoneMic();
            if(RecorderInfo.sIsEarphonePlugged == 1) {
                IVRRecordServiceUtils.ready();
            }
        }else {
            int mic = VRUtils.getMicSettingIndex(mContext, "micvalue_preference");
            if (mic == 0) {
                setPhoneMic();
            } else if (mic == 1 && RecorderInfo.sIsEarphonePlugged == 1) {
                mVRServiceAudioManager.setParameters("hifi-select-mic=2");
                IVRRecordServiceUtils.release();
            } else {
                mVRServiceAudioManager.setParameters("hifi-select-mic=3");
                IVRRecordServiceUtils.release();
            }
        }
    }
    
    public void setPhoneMic() {
        mVRServiceAudioManager.setParameters("hifi-select-mic=1");
    }

    public void setUSBMic() {
        // Stores 3 without an earphone and 2 with one. getCurrentMicPath turns both back into a
        // row.
        if (RecorderInfo.sIsEarphonePlugged != 1) {
            VRUtils.setMicSettings(mContext, 3);
        } else {
            VRUtils.setMicSettings(mContext, 2);
        }
        mVRServiceAudioManager.setParameters("hifi-select-mic=3");
        
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 4, 4001, 0);
    }

    public void handleBackGroundMicmode() {
        VRLog.i(TAG, "handleBackGroundMicmode");
        // The pause flag is set even when hi-fi recording is unsupported. The mic parameters are
        // sent only when it is supported and the service status is 2.
        sPauseMicSent = true;
        if (VRConfig.sSupportHifiRecording && (mVRServiceAudioManager != null)) {
            if (RecorderInfo.sServiceStatus == 2){
                mVRServiceAudioManager.setParameters("hifi-select-mic=0");
                mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=360");
            }
        }
    }

    public void setMicConfiguration() {

        // Sends only when hi-fi recording is supported, the rotation differs from the last one
        // sent, the pause flag is clear and the service status is 2. Example: last value 1 and
        // rotation 1 returns at once. Rotation 3 with status 2 stores 3 and sends 3, or 0 in
        // normal or attach mode.
        if (!VRConfig.sSupportHifiRecording || (mVRServiceAudioManager == null)) {
            return;
        }

        int currentRotation = VRUtils.getRotation(mContext);

        if (currentRotation != sLastOrientationBackup) {

            if (!sPauseMicSent) {
                if (RecorderInfo.sServiceStatus == 2) {
                    VRLog.i(TAG, "setMicConfiguration");
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // The stored rotation is updated only on the path that sends, so a skipped call is retried
        // on the next rotation check.
        sLastOrientationBackup = currentRotation;
        if (VRCheckUtils.isPresetNormalMode() || VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=" + PRESET_MIC_DEGREE);
        } else {
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=" + currentRotation);
        }
    }

    public void setLastMicConfiguration() {
        VRLog.i(TAG, "setLastMicConfiguration");
        // Skipped when hi-fi recording is unsupported or a recording is active. It clears the
        // pause flag and resends without comparing against sLastOrientationBackup, and it leaves
        // that field unchanged.
        if (!VRConfig.sSupportHifiRecording || (mVRServiceAudioManager == null)
                || VRActiveStatus.isRecordActive(RecorderInfo.sServiceStatus)) {
            return;
        }
        VRLog.i(TAG, "setLastMicConfiguration & sending MIC SELECT");
        sPauseMicSent = false;
        if (VRCheckUtils.isPresetNormalMode() || VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=" + PRESET_MIC_DEGREE);
        } else {
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=" + VRUtils.getRotation(mContext));
        }
    }

    /** Preset parameters **/
    public void setCurrentPresetmode() {
        // Attach mode sends no preset. Otherwise the first matching check wins, in the order
        // concert, ASMR, normal, and custom as the fallback. The chosen preset's values are then
        // read back.
        if (mVRServiceAudioManager == null)
            return;
        if (!VRCheckUtils.isAttachMode(mVRecorderPreferences.getEnterMode())) {
            VRLog.i(TAG, "setCurrentPresetmode");

            if (VRCheckUtils.isPresetConcertMode()) {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=CONCERT");
            } else if (VRCheckUtils.isPresetASMRMode()) {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=ASMR");
            } else if (VRCheckUtils.isPresetNormalMode()) {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=NORMAL");
            } else {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=CUSTOM");
            }
            setPresetParameter(RecorderInfo.sPresetMode);
        }
    }

    public void setPresetParameter(int mode) {
        // The value is split on runs of '=' or '/', and at least four pieces are required.
        // Example: "X=12/3/1" gives ["X","12","3","1"], so gain, LCF and LMT come from pieces 1 to
        // 3. A null value or fewer pieces changes nothing. Needs the audio manager from init.
        String presetValues = mVRServiceAudioManager.getParameters("MANUAL_AUDIO_PRESET");
        if (presetValues != null) {
            String[] split = presetValues.split("[=/]+");
            VRLog.i(TAG, "setPresetParameter:" + "lenth" + split.length);
            if (split.length >= 4) {
                VRUtils.setPresetGain(split[1], mode);
                VRUtils.setPresetLCF(mContext, split[2], mode);
                VRUtils.setPresetLMT(mContext, split[3], mode);
            }
        }
    }

    public void setAutogain() {
        if (mVRServiceAudioManager != null) {
            // The stored autogain preference is turned into AGC 1 or 0. Nothing is sent without an
            // audio manager.
            boolean val = VRSettingsUtils.getPref(mContext, "autogain_preference");
            if (val) {
                VRLog.i(TAG, "setAutogain:Enabled");
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_AGC=1");
            } else {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_AGC=0");
            }
        }
    }

    public void setDefaultAutogain() {
        if (mVRServiceAudioManager != null) {
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_AGC=0");
        }
    }

    public void sendCurrentSeek() {
        // Only the custom preset sends slider values. Each value is read by getCurrentSeekvalue
        // with its default and the index 0, 2 or 3. Needs the audio manager from init.
        if (VRCheckUtils.isPresetCustomMode()) {
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_TX_GAIN="
                    + VRUtils.getCurrentSeekvalue(mContext, VRConstants.sDEFAULT_GAIN_VALUE,
                        0));
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_LCF="
                    + VRUtils.getCurrentSeekvalue(mContext, VRConstants.sDEFAULT_LCF_VALUE,
                        2));
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_LMT="
                    + VRUtils.getCurrentSeekvalue(mContext, VRConstants.sDEFAULT_LMT_VALUE,
                        3));
        }
    }    
}
