/*
 * Static helpers for the recorder that turn sort and filter choices into values, store seek bar,
 * mic, speed and flag settings in SharedPreferences, read display rotation, connected audio
 * outputs and installed packages, and build small UI pieces. There is no instance state; shared
 * state lives in static fields: a resolver flag, an orientation override that isPortraitMode
 * prefers over the display, and preset values written into VRConstants. Writers and readers pair
 * up by preference file and key, so setSeekbarValue feeds getSeekbarValue, which
 * getCurrentSeekvalue and getCurrentProgress wrap with a fallback. The music picker helpers walk
 * one fixed priority list, and createAppEnablePopup opens the settings page of the first installed
 * entry.
 */
package com.lge.hifirecorder.utils;

import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.hifirecorder.PlayerInfo;
import com.lge.hifirecorder.R;
import com.lge.utils.VRLog;

import java.util.Locale;
import java.util.regex.Pattern;

public class VRUtils {

    private static final String TAG = "VRUtils";
    /**
     * Private preference file that holds seek bar positions and values, read and written through
     * getSeekbarValue and setSeekbarValue.
     */
    private static final String SEEKBAR_PREFERENCE = "seekbars";
    public static String BOOKMARK_PREFERENCES = "Bookmark_preferences";
    private static final String MIC_PREFERENCE = "MicSettings_preference";
    /**
     * Key inside BOOKMARK_PREFERENCES for the boolean status stored by setBookmarkPreferences.
     */
    private static final String DB_TO_HEADER_Executed = "dbToHeaderWritingFinishStatus";
    /**
     * Values returned by getScreenOrientation and compared in isPortraitMode; sDirection holds one
     * of these while an override is set.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public static boolean sMonoenabled = false;
    /**
     * Process-wide flag with no instance of its own; it is kept only through the setter and getter
     * below.
     */
    private static boolean mResolverState;

    public static void setResolverState(boolean value) {
        mResolverState = value;
    }

    public static boolean getResolverState() {
        return mResolverState;
    }

    /**
     * Maps a sort index to a MediaStore ORDER BY clause: 0 gives newest-modified first, 1 gives
     * display name A to Z, and any other index, negative ones included, falls back to the index 0
     * order.
     */
    public static String getOrderBy(int sortSelectedIndex){
        String orderBy;
        VRLog.d(TAG, "sortBy = " + sortSelectedIndex);
        switch (sortSelectedIndex) {
           case 0:
             orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";//List Order
             break;
           case 1:
             orderBy = "_display_name ASC";//List Order
             break;
           default :
             orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
             break;
        }
        VRLog.d(TAG, "orderBy = " + orderBy);
        return orderBy;
     }

    private static final String APP_NAME = "AudioRecorder";

    /**
     * Sends a usage-log request as an explicit service intent to a fixed package, with the feature
     * name prefixed by the app name and an underscore, so "Play" is sent as "AudioRecorder_Play".
     */
    public static void broadcastLdbLog(Context context,
                                       String featureName, String extendText) {
       Intent intent = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
        intent.setPackage("com.lge.mlt");
        intent.putExtra("pkg_name", "com.lge.hifirecorder");
        intent.putExtra("app_name", APP_NAME);
        intent.putExtra("feature_name", APP_NAME + "_" + featureName);
        // The extra is omitted for null text, so the log line below then prints null for it.
        if (extendText != null) {
            intent.putExtra("extend_text", extendText);
        }
        VRLog.d(TAG, "LDB featureName :  " + intent.getExtras().getString("feature_name")+ "  extendText : " + intent.getExtras().getString("extend_text"));
        context.startService(intent);
    }
        /**
         * Same log request as the text overload, but it always carries the number under the
         * extend_integer extra.
         */
        public static void broadcastLdbLog(Context context,
                                       String featureName, int extendInteger) {
       Intent intent = new Intent("com.lge.mlt.service.intent.action.APPEND_USER_LOG");
        intent.setPackage("com.lge.mlt");
        intent.putExtra("pkg_name", "com.lge.hifirecorder");
        intent.putExtra("app_name", APP_NAME);
        intent.putExtra("feature_name", APP_NAME + "_" + featureName);
            intent.putExtra("extend_integer", extendInteger);
        VRLog.d(TAG, "LDB featureName :  " + intent.getExtras().getString("feature_name")+ "  extendText : " + intent.getExtras().getInt("extend_integer"));
        context.startService(intent);
    }

    /**
     * Returns the low-cut-filter array entry at the given position, or -1 when the index is
     * negative or not below the array length; with a three-entry array, index 5 gives -1.
     */
    public static int getCurrentLCFValue(Context context, int index){
        int[] lcfvalues= context.getResources().getIntArray(R.array.entries_low_cut_filters);
        int temp = -1;
        for(int i=0; i<lcfvalues.length; i++){
            if(index == i){
                temp = lcfvalues[i];
            }
        }
        return temp;
    }

    /**
     * Converts between gain representations. With isHal, the value is halved in double arithmetic
     * and multiplied by ten, so 3 gives 15.0. Otherwise integer division runs before the widening,
     * so 25 gives 25/10=2, times 2 = 4, and any value from 1 to 9 gives 0.
     */
    public static double conversionAudioGainValue(int value, boolean isHal){
        double convertValue = 0.0d ;
        if(value == 0){
            convertValue = 0.0d;
        }else{
            if(isHal)
                convertValue = (double)value/2*10;
            else
                convertValue = value/10*2 ;
        }
        return convertValue;
    }

    /**
     * Limiter counterpart of getCurrentLCFValue: the entry at the index, or -1 when out of range.
     */
    public static int getCurrentLMTValue(Context context, int index){
        int[] lmtvalues= context.getResources().getIntArray(R.array.entries_limiter_values);
        int temp = -1;
        for(int i=0; i<lmtvalues.length; i++){
            if(index == i){
                temp = lmtvalues[i];
            }
        }
        return temp;
    }
    /**
     * Reads an int from the private seek bar file; -1 signals that the key was never stored.
     */
    public static  int getSeekbarValue(Context context, String key){
        SharedPreferences settings = context.getSharedPreferences(SEEKBAR_PREFERENCE, 0);
        int value = -1;
        value = settings.getInt(key, -1);
        return value;
    }

    /**
     * Set seek bar value
     *
     * @param key String
     * @param position int
     */
    public static void setSeekbarValue(Context context, String key, int position){
        SharedPreferences seekPrefer = context.getSharedPreferences(SEEKBAR_PREFERENCE, 0);
        SharedPreferences.Editor prefEditor = seekPrefer.edit();
        VRLog.i(TAG, "setSeekbarValue :: " + key + " position ::" + position );
        prefEditor.putInt(key, position);
        // commit writes synchronously, so a read made right after this call sees the new value.
        prefEditor.commit();
    }
    /**
     * Reverse lookup of getCurrentLCFValue: the position of the first array entry equal to value,
     * or -1 when no entry matches; with duplicate entries, the lower index wins.
     */
    public static int getPresetLCFProgress(Context context, int value){
        int[] lcfvalues= context.getResources().getIntArray(R.array.entries_low_cut_filters);
        int temp = -1;
        for(int i=0; i< lcfvalues.length; i++){
            if(value== lcfvalues[i]){
                temp = i;
                break;
            }
        }
        return temp;
    }
    /**
     * Limiter counterpart of getPresetLCFProgress, returning the first matching index or -1.
     */
    public static int getPresetLMTProgress(Context context, int value){
        int[] lmtvalues= context.getResources().getIntArray(R.array.entries_limiter_values);
        int temp = -1;
        for(int i=0; i< lmtvalues.length; i++){
            if(value== lmtvalues[i]){
                temp = i;
                break;
            }
        }
        return temp;
    }

    /**
     * Picks the stored seek value by view type (0 gain, 2 low-cut filter, any other number
     * limiter) and returns the caller's value when nothing is stored. A stored -1 is treated the
     * same as a missing key.
     */
    public static int getCurrentSeekvalue(Context context, int value, int viewType){
        int ridePos;
        if(viewType == 0){
            ridePos = getSeekbarValue(context, "gain_value");
        }else if(viewType == 2){
            ridePos = getSeekbarValue(context, "lcf_value");
        }else{
            ridePos = getSeekbarValue(context, "lmt_value");
        }
        if(ridePos == -1){
            ridePos = value;
        }
        return ridePos;
    }

    /**
     * Same selection and fallback as getCurrentSeekvalue, but it reads the *_preference keys
     * instead of the *_value keys.
     */
    public static int getCurrentProgress(Context context, int value, int viewType){
        int ridePos;
        if(viewType == 0){
            ridePos = getSeekbarValue(context, "gain_preference");
        }else if(viewType == 2){
            ridePos = getSeekbarValue(context, "lcf_preference");
        }else{
            ridePos = getSeekbarValue(context, "lmt_preference");
        }
        if(ridePos == -1){
            ridePos = value;
        }
        return ridePos;
    }
    /**
     * Uses the non-HAL integer formula of conversionAudioGainValue, so 30 and 35 both give 6.
     */
    public static int convertGainValueToProgress(int gainValue){
        return gainValue/10*2;
    }
    //Mic Setting
    public static void setMicSettings(Context context, int item){
        if (context != null) {
            SharedPreferences seekPrefer = context.getSharedPreferences(MIC_PREFERENCE, 0);
            SharedPreferences.Editor prefEditor = seekPrefer.edit();
            prefEditor.putInt("micvalue_preference", item);
            prefEditor.commit();
        } else {
            VRLog.e(TAG, "savePreference failed..");
        }
    }
    /**
     * Reads the key given as mode, defaulting to 0 when it is absent, so only the mode
     * micvalue_preference sees what setMicSettings stored; a null context gives -1.
     */
    public static int getMicSettingIndex(Context context, String mode){
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(MIC_PREFERENCE, 0);
            if (settings != null) {
                return settings.getInt(mode, 0);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }//end of Mic setting
    //Get rotation
    public static int getRotation(Context context){
        WindowManager mWm =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = mWm.getDefaultDisplay().getRotation();
        // Define the Rotation.
        switch (rotation) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }
    /**
     * Fills the container with one horizontal row per newline-separated line. A line that starts
     * with a single digit, a dot and a space (ordered) or a dash and a space (unordered) gets a
     * separate marker view and its remaining text; any other line is rendered as legacy HTML.
     */
    public static void addTabToNumberedDescription(
            ViewGroup instructionsView, String str, Context context, boolean orderedList, int textAppearance) {
        if(str == null) return;
        String strArr[] = str.split("\n");
        int startNumber = 1;
        // The pattern matches only at the start of a line and accepts one digit, so "10. x" is not
        // treated as a list item.
        String regex = orderedList ? "^\\d\\. " : "^\\- ";
        for(int idx = 0; idx < strArr.length; ++idx) {
            LinearLayout linearlayout = new LinearLayout(context);
            linearlayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            Pattern pattern = Pattern.compile(regex);
            String[] splStr;
            // In RTL languages the first character of the first line is dropped.
            if(VRCheckUtils.isRTLLanguage() && idx == 0){
                String dispStr = strArr[idx];
                dispStr = dispStr.substring(1);
                splStr = pattern.split(dispStr);
            }else{
                splStr = pattern.split(strArr[idx]);
            }
            TextView textview = new TextView(context);
            textview.setTextAppearance(context, textAppearance);
            // A prefix match at the start leaves an empty first piece, so "2. Tap" splits into ""
            // and "Tap"; more than one piece means a list item and the text sits at index 1.
            if (splStr.length > 1){
                String braNumber;
                if(orderedList)
                    braNumber = String.format(Locale.getDefault(), "%d. ", startNumber++);
                else
                    braNumber = "  \u2022";
                final TextView textViewNo = new TextView(context);
                textViewNo.setTextAppearance(context, textAppearance);
                textViewNo.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                // The marker is hidden from accessibility services, so only the item text is read
                // aloud.
                textViewNo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                textViewNo.setText(braNumber+" ");
                if (VRCheckUtils.isRTLLanguage())
                    textview.setText("\u200f"+splStr[1]);
                else
                    textview.setText(splStr[1]);
                linearlayout.addView(textViewNo);
            }
            else
                textview.setText(Html.fromHtml(splStr[0], Html.FROM_HTML_MODE_LEGACY));
            linearlayout.addView(textview);
            // Each row is inserted at its line index, so the rows go ahead of any children the
            // container already had.
            instructionsView.addView(linearlayout, idx);
        }
    }
    /**
     * -1 in either field means no override; setOrientation sets them, clearOrientation resets
     * both, and isPortraitMode reads sDirection.
     */
    public static int sDirection = -1;
    public static int sRotation = -1;
    public static void setOrientation( int dir , int rotation ) {
        sDirection = dir ;
        sRotation = rotation;
        VRLog.i(TAG, "static setOrientation  direction " + sDirection);
        VRLog.i(TAG, "static setOrientation  sRotation " + sRotation);
    }
    public static void clearOrientation() {
        VRLog.i(TAG, "static clearOrientationLockInfo  ");
        sDirection = -1 ;
        sRotation = -1;
    }
    /**
     * Package names in priority order; the first match wins in both checkMusicPickerStartCondition
     * and getEnablePackageName.
     */
    private static final String[] mMusicPickerList = new String[]{
            "com.lge.musicpicker",
            "com.lge.music",
            "com.google.android.music"
    };
    /**
     * Returns true if any music picker package is installed and enabled.
     */
    public static boolean checkMusicPickerStartCondition(Context context) {
        for (String packageName : mMusicPickerList) {
            if (isPackageInstalled(context, packageName)
                    && !isPackageDisabled(context, packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Identify app is disabled
     *
     * @param context Context
     * @param pkgName App package name
     */
    public static boolean isPackageDisabled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
            return false;
        }
        if (ai == null) {
            return false;
        }
        return !(ai.enabled);
    }

    /**
     * Identify package is installed
     *
     * @param context Context
     * @param pkgName App package name
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;

        boolean installed = false;
        try {
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
        }
        if(ai == null)
            installed = false;
        return installed;
    }

    /**
     * Returns the first listed package that is installed, without checking whether it is enabled,
     * or an empty string when none is installed.
     */
    public static String getEnablePackageName(Context context){
        for(int i = 0; i < mMusicPickerList.length; i++)
        {
            if(isPackageInstalled(context, mMusicPickerList[i]))
            {
                VRLog.i(TAG, "Go to " + mMusicPickerList[i]);
                return mMusicPickerList[i];
            }
        }
        return "";
    }

    /**
     * Shows a note dialog whose OK button opens the system application-details screen for the
     * package chosen by getEnablePackageName; the package is resolved at click time, not when the
     * dialog is built. Cancel only dismisses.
     */
    public static void createAppEnablePopup(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.sp_note_dialog_title_NORMAL));
        dialog.setMessage(context.getString(R.string.sp_enable_disabled_builtin_app_NORMAL));
        dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                Intent app_settings_intent_maps;
                app_settings_intent_maps = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:"+ getEnablePackageName(context)));
                context.startActivity(app_settings_intent_maps);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }

        });
    }

    /**
     * Parses the string as a decimal int, so non-numeric text throws NumberFormatException. Normal
     * mode stores it as the normal gain, concert and ASMR share the concert gain, and in any other
     * mode nothing is stored.
     */
    public static void setPresetGain(String bspValue, int soundEffect) {
        int obtainValue = Integer.parseInt(bspValue);
        VRLog.i(TAG, "setPresetGain: BSP value " + obtainValue);
        if(VRCheckUtils.isPresetNormalMode()) {
            VRConstants.sNORMAL_GAIN_VALUE = obtainValue;
        }else if(VRCheckUtils.isPresetConcertMode()|| VRCheckUtils.isPresetASMRMode()) {
            VRConstants.sCONCERT_GAIN_VALUE = obtainValue;
        }
    }

    /**
     * Same parsing and mode routing as setPresetGain, applied to the low-cut-filter values.
     */
    public static void setPresetLCF(Context context, String bspValue, int soundEffect) {
        int obtainValue = Integer.parseInt(bspValue);
        VRLog.i(TAG, "setPresetLCF: BSP value " + obtainValue);
        if(VRCheckUtils.isPresetNormalMode()){
            VRConstants.sNORMAL_LCF_VALUE = obtainValue;
        } else if(VRCheckUtils.isPresetConcertMode()|| VRCheckUtils.isPresetASMRMode()) {
            VRConstants.sCONCERT_LCF_VALUE = obtainValue;
        }
    }

    /**
     * Same parsing and mode routing as setPresetGain, applied to the limiter values.
     */
    public static void setPresetLMT(Context context, String bspValue, int soundEffect) {
        int obtainValue = Integer.parseInt(bspValue);
        VRLog.i(TAG, "setPresetLMT: BSP value " + obtainValue);
        if(VRCheckUtils.isPresetNormalMode()) {
            VRConstants.sNORMAL_LMT_VALUE = obtainValue;
        }else if(VRCheckUtils.isPresetConcertMode()|| VRCheckUtils.isPresetASMRMode()) {
            VRConstants.sCONCERT_LMT_VALUE = obtainValue;
        }
    }

    /**
     * Looks up framework resources by name. It returns the navigation bar height in pixels only
     * when the platform reports a navigation bar and the height dimension exists; otherwise it
     * returns 0.
     */
    public static int getNavigationBarHeight(Context context){
        int navBarHeight = 0;
        int id  = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        hasNavigationBar = context.getResources().getBoolean(id);
        VRLog.d(TAG,"hasNavigationBar : " + hasNavigationBar);
        if(hasNavigationBar){
            id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navBarHeight = context.getResources().
                        getDimensionPixelSize(id);
            }
        }
        return navBarHeight;
    }

    /**
     * Inserts appendString before the last dot, so "rec.m4a" with "_1" gives "rec_1.m4a". A string
     * with no dot makes lastIndexOf return -1 and insert throw StringIndexOutOfBoundsException.
     */
    public static String getStringConcat(String preString,String appendString) {
        String finalPath = new StringBuilder(preString).insert(preString.lastIndexOf("."), appendString).toString();
        VRLog.d(TAG,"---- after getStringConcat :---- " + finalPath);
        return finalPath;
    }

    /**
     * set speed into share preference
     * @param context
     * @param speed
     */
    public static void setSpeedPreference(Context context, int speed) {
        if (context == null)
            return;
        VRLog.d(TAG, "setSpeedpreference:" + speed);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        if (VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)) {
            editor.putInt("attach_speed_preference", speed);
        } else {
            editor.putInt("speed_preference", speed);
        }
        editor.commit();
    }
    /**
     * @param context
     * @param s
     * @param b
     * Set boolean type preferences
     */
    public static void setBooleanPreference(Context context, String s, boolean b)
    {
        if(context == null)
            return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean(s, b);
        editor.commit();
    }
    /**
     * @param context
     * @param s
     * @return boolean value
     * Get boolean type preferences
     */
    public static boolean getBooleanPreference(Context context, String s)
    {
        if(context == null)
            return false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(pref.contains(s)){
            return pref.getBoolean(s,false);
        }
            return false;
    }

    /**
     * @param context
     * @return boolean value
     * It checks the whether the wired headset is connected or not.
     */
    public static boolean isWiredHeadsetOn(Context context) {
        boolean headset = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int deviceIndex = 0; deviceIndex < audioDevices.length; deviceIndex++) {
                if (audioDevices[deviceIndex].getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || audioDevices[deviceIndex].getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    headset = true;
                    break;
                }
            }
        }
        VRLog.d(TAG, "wired headset connection status " + headset);
        return headset;
    }

    /**
     * @param context
     * @return boolean value
     * It checks the whether the USB headset is connected or not.
     */
    public static boolean isUSBHeadsetOn(Context context) {
        boolean headset = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int deviceIndex = 0; deviceIndex < audioDevices.length; deviceIndex++) {
                if (audioDevices[deviceIndex].getType() == AudioDeviceInfo.TYPE_USB_HEADSET
                        || audioDevices[deviceIndex].getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    headset = true;
                    break;
                }
            }
        }
        VRLog.d(TAG, "USB headset connection status " + headset);
        return headset;
    }


    /**
     * Stores the flag in its own private file using apply, which writes asynchronously, unlike the
     * commit used by the other setters here.
     */
    public static void setBookmarkPreferences(Context context, boolean isSuccess) {
        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_PREFERENCES, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(DB_TO_HEADER_Executed, isSuccess);
        editor.apply();
    }

    /**
     * Returns false until setBookmarkPreferences has stored a value.
     */
    public static boolean getBookmarkPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_PREFERENCES, context.MODE_PRIVATE);
        if (pref.contains(DB_TO_HEADER_Executed)) {
            return pref.getBoolean(DB_TO_HEADER_Executed, false);
        }
        return false;
    }

    /**
     * The display is queried first, but a set override in sDirection replaces its result, so a
     * value stored by setOrientation wins until clearOrientation is called.
     */
    public static boolean isPortraitMode(Context mContext){
        int mDirection = getScreenOrientation(mContext);
        VRLog.d(TAG,"mDirection = " + mDirection);
        if(sDirection != -1) {
            mDirection = sDirection;
        }
        return (mDirection == ORIENTATION_PORTRAIT);
    }

    /**
     * True when the window is in freeform windowing mode or the activity reports multi-window;
     * either condition alone is enough.
     */
    public static boolean isFreeformOrMultiWindowMode(Activity activity) {
    	Configuration config = activity.getResources().getConfiguration();
    	if( config.windowConfiguration.getWindowingMode() == WINDOWING_MODE_FREEFORM ) {
    		return true;
    	} else if (activity.isInMultiWindowMode()) {
    		return true;
    	} 
    	return false;
    }

    /**
     * Only ROTATION_0 maps to portrait; 90, 180, 270 and any unknown value map to landscape, so an
     * upside-down display counts as landscape.
     */
    private static int getScreenOrientation(Context context) {
        WindowManager mWm =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = mWm.getDefaultDisplay().getRotation();
        int currentOri = 0;
        switch(rotation){
            case Surface.ROTATION_0:
                currentOri = ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                currentOri = ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                currentOri = ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                currentOri = ORIENTATION_LANDSCAPE;
                break;
            default:
                currentOri = ORIENTATION_LANDSCAPE;
        }
        return currentOri;
    }
}
