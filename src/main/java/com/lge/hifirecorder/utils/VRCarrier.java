/*
 * Decides whether a call is in progress by combining the telephony call state, the audio mode and
 * a video-call state read from the telephony binder service. isCalling first asks getCallStatus
 * and falls back to getVTCallState only when that reports idle. The binder interface is cached in
 * a static field after its first successful lookup.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.lge.utils.VRLog;

public class VRCarrier {
    final static String TAG = "VR";
    private static ITelephony sITelephony = null;

    /**
     * True when getCallStatus is not idle or the video-call state is 100 or more; the -1 from a
     * failed lookup counts as not calling.
     */
    public static boolean isCalling(Context context) {
        VRLog.d(TAG, "VRCarrier isCalling()");
        boolean connected = false;
        int CallStatus = getCallStatus(context);
        if (TelephonyManager.CALL_STATE_IDLE != CallStatus) {
            connected = true;
        }
        if (true == connected) {
            return connected;
        }

        {
            int status = getVTCallState();
            VRLog.d(TAG, "getVTCallState() = " + status);
            // Video call states start at 100
            if (100 <= status) {
                connected = true;
            }
            if (true == connected) {
                return connected;
            }
        }

        VRLog.d(TAG, connected + "= isCalling()");

        return connected;
    }

    /**
     * Tablets get 2 for in-call, communication or ringtone audio mode, or for ringing when a phone
     * radio exists, and 0 otherwise. Phones get the non-idle TelephonyManager call state (1
     * ringing, 2 offhook), otherwise 2 for communication or ringtone mode, otherwise 0; an
     * exception on the phone path also gives 0.
     */
    public static int getCallStatus(Context context) {
        int callstate;
        int scenario = 0;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (VRConfig.IS_TABLET) {
            int phone_type = telephonyManager.getPhoneType();
            if (null != audioManager) {
                if (AudioManager.MODE_IN_CALL == audioManager.getMode()
                    ||  AudioManager.MODE_IN_COMMUNICATION == audioManager.getMode()
                    ||  AudioManager.MODE_RINGTONE == audioManager.getMode()
                    || ((TelephonyManager.PHONE_TYPE_NONE != phone_type)
                    && (TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState()))
                    ) {
                    scenario = 2;
                } else {
                    scenario = 0;
                }
            } else {
                scenario = 0;
            }
        } else {
            try {
                callstate = telephonyManager.getCallState();
                if (null != audioManager) {
                    int mode = audioManager.getMode();
                    // Example: an idle call state with MODE_IN_COMMUNICATION gives 2, the same
                    // value as offhook, so isCalling counts it as a call; MODE_IN_CALL with an
                    // idle state gives 0 on this path.
                    if ((TelephonyManager.CALL_STATE_IDLE == callstate) && ((AudioManager.MODE_IN_COMMUNICATION == mode) || (AudioManager.MODE_RINGTONE == mode))) {
                        scenario = 2;
                        VRLog.d(TAG, "Phone scenario mAudioManager.getMode():" + mode);
                    }
                }

                // A non-idle telephony state overrides the result taken from the audio mode.
                if (TelephonyManager.CALL_STATE_IDLE != callstate) {
                    scenario = callstate;
                }
            } catch (Exception e) {
                scenario = 0;
                e.printStackTrace();
            }
        }
        return scenario;
    }

    /**
     * Returns -1 when the lookup or call throws; if checkService finds no service, the null
     * interface throws inside the try and is caught, and the field stays null, so the next call
     * looks it up again.
     */
    public static int getVTCallState() {
        int status = -1;

        try {
            if (null == sITelephony) {
                sITelephony = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
            }
            status = sITelephony.getCallState();
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
        return status;
    }
}
