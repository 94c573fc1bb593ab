/*
 * Asks whether to stop the current recording, reports the answer by broadcasting on the
 * com.lge.hifirecorder.command.vrservice action, then finishes. Stop sends STOPCOMPLETE as true,
 * while Cancel and back-cancel send the cancel extra as false. onDestroy also broadcasts
 * start_recording as false.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lge.utils.VRLog;

/*
 * This class controls the Cancel Recording pop-up
 */
public class VRCancelPopup extends Activity {
	final static String TAG = "VRCancelPopup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VRLog.i("TAG", "-- onCreate() START --");
		setContentView(R.layout.cancel_popup);
	}

	@Override
	public void onStart() {
		super.onStart();
		VRLog.i("TAG", "-- onStart() START --");
		// The dialog is built in onStart rather than onCreate, so each return to the visible state
		// builds and shows another dialog.
		VRCancelDialog();
	}

    private void VRCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (builder != null) {
            builder.setMessage(R.string.sp_stop_recording_popup_NORMAL);
            builder.setPositiveButton(R.string.sp_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent("com.lge.hifirecorder.command.vrservice");
                        mIntent.putExtra("com.lge.hifirecorder.STOPCOMPLETE", true);
                        sendBroadcast(mIntent);

                        dialog.dismiss();
                        VRCancelPopup.this.finish();
                    }
                });

            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent("com.lge.hifirecorder.command.vrservice");
                        // The negative button and back-cancel send identical broadcasts and both
                        // finish the activity.
                        mIntent.putExtra("com.lge.intent.extra.hifirecorder.cancel", false);
                        sendBroadcast(mIntent);

                        dialog.dismiss();
                        VRCancelPopup.this.finish();
                    }
                });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent mIntent = new Intent("com.lge.hifirecorder.command.vrservice");
                        mIntent.putExtra("com.lge.intent.extra.hifirecorder.cancel", false);
                        sendBroadcast(mIntent);

                        dialog.dismiss();
                        VRCancelPopup.this.finish();
                    }
                });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, so when a button closed the screen it follows that button's stop
        // or cancel broadcast.
        Intent mIntent = new Intent("com.lge.hifirecorder.command.vrservice");
        mIntent.putExtra("start_recording", false);
        sendBroadcast(mIntent);
        super.onDestroy();
    }
}
