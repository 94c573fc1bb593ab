/*
 * Shows a single-choice dialog for the recording timer setting, offering off, 3 s or 10 s. The
 * list labels come from a string array, and the stored values come from the parallel array
 * timerValues. The current choice is read through getTimerIndex, and a pick is saved through
 * VRTimerSettingsUtils before the UI helper is told to refresh.
 */
package com.lge.hifirecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.lge.hifirecorder.ui.UIHelperManager;
import com.lge.hifirecorder.utils.VRTimerSettingsUtils;
import com.lge.utils.VRLog;

public class VRTimerSettingDialog {

    private static final String TAG = "VRTimerSettingsUtils";
    private Context mContext = null;
    private UIHelperManager mUIHelperManager = null;
    private int timerValue;
    private String[] timerLabels;
    private int[] timerValues;
    private android.app.AlertDialog.Builder timerDialog;

    public VRTimerSettingDialog(Context mContext, UIHelperManager uiHelperManager) {
        this.mContext = mContext;
        this.mUIHelperManager = uiHelperManager;
        init();
    }

    private void init() {
        timerLabels = mContext.getResources().getStringArray(
                R.array.sp_select_timer_intervals);
        // The positions must match the label array one-to-one, because a clicked list position
        // indexes this array.
        timerValues = new int[]{0, 3, 10};
    }

    public void showTimerSettingsDialog(Context context) {
        // timerDialog doubles as an open-dialog guard. While it is non-null, further calls show
        // nothing, and cancelling or pressing the neutral button resets it.
        if (timerDialog == null) {
            ContextThemeWrapper cw = new ContextThemeWrapper(context, 34210245);
            timerDialog = new AlertDialog.Builder(cw);
            timerDialog
                    .setTitle(mContext.getResources().getString(R.string.timer))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (timerDialog != null) {
                                timerDialog = null;
                            }
                        }
                    })
                    .setNeutralButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    timerDialog = null;
                                }
                            }).setSingleChoiceItems(timerLabels, getTimerIndex(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    // Saves the seconds value (0, 3 or 10), not the list position.
                                    // getTimerIndex maps the stored value back to a position.
                                    VRTimerSettingsUtils.setTimerIndex(mContext,
                                            timerValues[item]);
                                    // cancel() fires the OnCancelListener above, which nulls
                                    // timerDialog so the dialog can be opened again.
                                    dialog.cancel();
                                    mUIHelperManager.refreshUiHelperMode();
                                }
                            }).show();
        }
    }

    /**
     * Finds the position of the stored value in timerValues. For example, a stored 10 gives
     * position 2. An unmatched value returns -1, so no item is checked.
     */
    private int getTimerIndex() {
        timerValue = VRTimerSettingsUtils.getTimerSettingIndex(mContext,
                "Timervalue_preference");
        VRLog.i(TAG, "getTimerIndex:timerValue" + timerValue);
        for (int i = 0; i < timerValues.length; i++) {
            if (timerValues[i] == timerValue) {
                return i;
            }
        }
        return -1;
    }

}
