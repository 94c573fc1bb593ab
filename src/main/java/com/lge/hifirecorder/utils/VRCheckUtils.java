/*
 * Static checks of the recorder's UI and environment: key layout, right-to-left language, preset
 * mode, owner user, lock screen, launcher icon, microphone use and request-mode codes. Most read
 * system services or the default Locale on each call. The preset checks compare the shared
 * RecorderInfo.sPresetMode, and is12Key returns a flag that only setIs12Key sets.
 */
package com.lge.hifirecorder.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.RecorderInfo;
import com.lge.utils.VRLog;

import java.util.Locale;

public class VRCheckUtils {
    private static final String TAG = "VRCheckUtils";

    private static boolean sIs12Key = false;

    /**
     * Must run before is12Key is relied on; until then is12Key reports false. id names a boolean
     * resource.
     */
    public static void setIs12Key(Context context, int id) {
        sIs12Key = context.getResources().getBoolean(id);
    }

    public static boolean is12Key() {
        return sIs12Key;
    }

    /**
     * Compares only the language code of the default locale; "iw" is the legacy code Java uses for
     * Hebrew, and other right-to-left languages give false.
     */
    public static boolean isRTLLanguage() {
        if ("ar".equals(Locale.getDefault().getLanguage()) ||
                "fa".equals(Locale.getDefault().getLanguage()) ||
                "iw".equals(Locale.getDefault().getLanguage()) ||
                "ku".equals(Locale.getDefault().getLanguage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Preset codes: 0 normal, 1 concert, 2 custom, 3 ASMR; any other value makes all four checks
     * return false.
     */
    public static boolean isPresetNormalMode() {
        return (0 == RecorderInfo.sPresetMode);
    }

    public static boolean isPresetCustomMode() {
        return (2 == RecorderInfo.sPresetMode);
    }

    public static boolean isPresetConcertMode() {
        return (1 == RecorderInfo.sPresetMode);
    }

    public static boolean isPresetASMRMode() {
        return (3 == RecorderInfo.sPresetMode);
    }

    /**
     * Reads the owner id by reflection, keeping 0 if that fails, and builds a UserHandle from it
     * by writing it to a Parcel and reading it back through CREATOR. Returns true when either
     * handle cannot be obtained.
     */
    public static boolean isCurrentUserOwner() {
        UserHandle myUserHandle = Process.myUserHandle();
        int USER_OWNER = 0;
        try{
            Class<?> classType = Class.forName("android.os.UserHandle");
            USER_OWNER =  classType.getField("USER_OWNER").getInt(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        UserHandle ownerUserHandle = null;
        if (myUserHandle != null) {
            Parcel parcelMyUserHandle = Parcel.obtain();
            parcelMyUserHandle.writeInt(USER_OWNER);
            // Rewinding to 0 lets createFromParcel read the int just written.
            parcelMyUserHandle.setDataPosition(0);
            ownerUserHandle = UserHandle.CREATOR.createFromParcel(parcelMyUserHandle);
            parcelMyUserHandle.recycle();

            if (ownerUserHandle != null) {
                VRLog.d(TAG, "myUserHandle.toString() = " + myUserHandle.toString()
                        + "/ ownerUserHandle.toString() = " + ownerUserHandle.toString()
                        + "/ myUserHandle.equals(ownerUserHandle) = " + myUserHandle.equals(ownerUserHandle));
                return myUserHandle.equals(ownerUserHandle) ? true : false;
            }
        }
        return true;
    }

    /**
     * Returns whether the keyguard currently restricts input; the secure-lock flag is only logged.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLockStatus = keyguardManager.inKeyguardRestrictedInputMode();
        boolean isLockMode = keyguardManager.isKeyguardSecure();
        Log.d(TAG, "isLockStatus : " + isLockStatus);
        Log.d(TAG, "isLockMode : " + isLockMode);
        return isLockStatus;
    }

    /**
     * A resource value of 1 shows the icon, -1 defers to the carrier and HiFi checks, and any
     * other value hides it. With -1 the icon is shown unless the carrier matches the compared
     * value and HiFi mode is not supported.
     */
    public static boolean isAppIconVisible(Context context) {
        boolean isVisibleLauncherIcon;
        int layerTechIconConfig = context.getResources().getInteger(R.integer.visible_launcherIcon);

        VRLog.d(TAG, "R.integer.visible_launcherIcon : " + layerTechIconConfig);

        if (layerTechIconConfig != -1) {
            isVisibleLauncherIcon = (layerTechIconConfig == 1);
        } else {
             isVisibleLauncherIcon = !("ATT".equals(VRConfig.CARRIER)) || VRConfig.supportHiFiMode(context);
        }
        VRLog.i(TAG, "isVisibleLauncherIcon : " + isVisibleLauncherIcon);
        return isVisibleLauncherIcon;
    }

    /**
     * Available means no active recording configurations at all, so recording by any other app
     * makes this false; it is also false when no AudioManager is returned.
     */
    public static boolean isMicAvailable(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            return (audioManager.getActiveRecordingConfigurations().size() == 0) ? true : false;
        else
            return false;
    }

    // Attach modes: single select (4) and multi select (5)
    public static boolean isAttachMode(int reqMode) {
        if ((4 == reqMode)
                || (5 == reqMode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes 1, 3 and 5 are multi-selection; 5 is also an attach mode, so it satisfies this check
     * and isAttachMode.
     */
    public static boolean isMultiselectionMode(int intentMode) {
        if (1 == intentMode
                || 3 == intentMode
                || 5 == intentMode)
            return true;
        else
            return false;
    }

    /**
     * Exact negation of isAttachMode for every code.
     */
    public static boolean isNotAttachMode(int reqMode) {
        if ((4 != reqMode)
                && (5 != reqMode)) {
            return true;
        } else {
            return false;
        }
    }
}
