/*
 * Persists the service's file number and storage index in the "VRService" shared preferences and
 * restores them into ServiceInfo statics, and offers static helpers that read or write one value
 * in any named preferences file. loadPreference copies the stored values into ServiceInfo; if the
 * stored index is 1 and that storage is not mounted, it resets the index to 0 and saves at once.
 * savePreference writes the same two keys, except in test mode (enter mode 3). The static helpers
 * do nothing, or return the caller's default, when the context is null.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.utils.VRLog;

public class VRServicePreferences {

    private static final String TAG = "VRServicePreferences";

    public static final String PREFERENCE_SCREEN_ZOOM = "zoom_display";
    public static final String PREFERENCE_SCREEN_RESOLUTION = "resolution_display";
    public static final String PREFERENCE_FONT_TYPE = "font_type";
    public static final String PREFERENCE_FONT_SCALE = "font_scale";
    public static final String PREFERENCE_BOLD_FONT = "font_bold";
    public static final String PREFERENCE_NIGHT_MODE = "night_mode";
    public static final String SHARED_PREFERENCE_DDT = "ddt";
    public static final String KEY_SCREENZOOM = "zoomvalue";
    public static final String KEY_RESOLUTION = "dpivalue";
    public static final String KEY_FONTTYPE = "fonttypevalue";
    public static final String KEY_FONTSCALE = "fontscalevalue";
    public static final String KEY_FONTBOLD = "fontboldvalue";
    public static final String KEY_ASSETSEQ = "assetseqvalue";
    public static final String KEY_NIGHTMODE = "nightmode";
    public static final String KEY_DDTPACKAGE = "ddtpackage";
    public static final String SHARED_PREFERENCE_ASSETSEQ = "assetseq";

    /**
     * The zoom levels run in order: small -1, normal 0, large 1.
     */
    public static final int ZOOM_SMALL = -1;
    public static final int ZOOM_NORMAL = 0;
    public static final int ZOOM_LARGE = 1;

    private Context mContext;

    public VRServicePreferences(Context context) {
        mContext = context;
    }

    public void loadPreference() {

        VRLog.i(TAG, "-- loadPreference() : START --");

        if(null != mContext) {
            // Mode 0 equals Context.MODE_PRIVATE; a missing key reads as 0 for both the file
            // number and the storage index.
            SharedPreferences preference = mContext.getSharedPreferences("VRService", 0);
            if(null != preference)  {
                ServiceInfo.sFileNumber = preference.getInt("filenumber", 0);

                ServiceInfo.sStorageIndex = preference.getInt("storageindex", 0);
                // fall back to internal memory when the SD card is not mounted
                if(VRConfig.USAGE_EMMC) {
                    if (ServiceInfo.sStorageIndex == 1) {
                        if(!VRStorageStatus.checkMemoryMountStatus(ServiceInfo.sStorageIndex)) {
                            ServiceInfo.sStorageIndex = 0;
                            // Saving right away makes the fallback persist, so the next load
                            // starts from storage 0. In test mode savePreference returns without
                            // writing, so the fallback then lives only in memory.
                            savePreference();
                        }
                    }
                }

                VRLog.i(TAG, "ServiceInfo.sFileNumber : "+ServiceInfo.sFileNumber);
                VRLog.i(TAG, "ServiceInfo.sStorageIndex : "+ServiceInfo.sStorageIndex);
            }
            else {
                VRLog.e(TAG, "null == preference");
            }

        }
        else {
            VRLog.e(TAG, "loadPreference failed..");
        }
    }

    public void savePreference() {
        
        VRLog.i(TAG, "-- savePreference() : START --");

        // Test-mode sessions leave the stored file number and storage index untouched.
        if(3 == ServiceInfo.sEnterMode) {
            VRLog.e(TAG, "In the TEST_MODE will not save the preference");
            return;
        }
        if(null != mContext) {
            
            VRLog.i(TAG, "ServiceInfo.sFileNumber : "+ServiceInfo.sFileNumber);
            VRLog.i(TAG, "ServiceInfo.sStorageIndex : "+ServiceInfo.sStorageIndex);
            SharedPreferences preference = mContext.getSharedPreferences("VRService", 0);
            if(null != preference)  {
                SharedPreferences.Editor editor = preference.edit();
                editor.putInt("filenumber", ServiceInfo.sFileNumber);
                editor.putInt("storageindex", ServiceInfo.sStorageIndex);
                // commit writes synchronously on the calling thread, and its boolean result is
                // ignored.
                editor.commit();
            }
            else {
                VRLog.e(TAG, "null == preference");
            }

        }
        else {
            VRLog.e(TAG, "savePreference failed..");
        }
    }
    
    /**
     * Writes one string with a synchronous commit, and is a no-op for a null context; setInt and
     * setFloat follow the same pattern.
     */
    public static void setString(Context mContext, String sharedPreferenceName, String key, String value) {
       if (mContext == null) return;
       SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putString(key, value);
       editor.commit();
    }

    /**
     * A null context returns defaultValue without opening any preferences file.
     */
    public static String getString(Context mContext, String sharedPreferenceName, String key, String defaultValue) {
       if (mContext == null) return defaultValue;
       SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
       return sharedPreferences.getString(key, defaultValue);
    }

    public static void setInt(Context mContext, String sharedPreferenceName, String key, int value) {
       if (mContext == null) return;
       SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putInt(key, value);
       editor.commit();
    }

    public static int getInt(Context mContext, String sharedPreferenceName, String key, int defaultValue) {
       if (mContext == null) return defaultValue;
       SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
       return sharedPreferences.getInt(key, defaultValue);
    }
    
    public static void setFloat(Context mContext, String sharedPreferenceName, String key, float value) {
       if (mContext == null) return;
       SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putFloat(key, value);
       editor.commit();
    }

    /**
     * SharedPreferences.getFloat throws ClassCastException if the key holds a value of another
     * type, so keys must be written and read with the same type.
     */
    public static float getFloat(Context mContext, String sharedPreferenceName, String key, float defaultValue) {
       if (mContext == null) return defaultValue;
       SharedPreferences sharedPreferences = mContext.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
       return sharedPreferences.getFloat(key, defaultValue);
    }

}
