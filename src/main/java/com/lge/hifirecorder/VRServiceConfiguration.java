/*
 * Detects changes to display zoom, screen density, theme, font type, size and weight, night mode
 * and locale between service runs. Each value seen is saved to shared preferences, and later
 * values are compared against the saved one. The constructor saves the starting values as a
 * baseline and then runs checkConfigurationChanged once. Callers pass configurations through
 * setConFiguration before calling checkConfigurationChanged; the density and font checks do
 * nothing while that configuration is null. Any detected change either asks the util receiver to
 * stop recording and playback, after a battery-saver theme switch, or ends studio and editor modes
 * through moveToNormalMode.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lge.content.res.ConfigurationProxy;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class VRServiceConfiguration {
    private static final String TAG = VRServiceConfiguration.class.getSimpleName();
    private static final String BATTERY_SAVER_PACKAGE = "com.lge.theme.superbatterysaving";
    private Context mContext;
    public VRServicePreferences mPreference;
    private VRServiceUtilReceiver mBatteryServiceUtilReceiver;
    /**
     * Set only through stopRecording; moveToNormalMode logs it.
     */
    private boolean mBatterySaverChanged = false;
    /**
     * Set by checkDDTChanged when the old or new theme package is the battery-saver package, and
     * cleared when no theme change is found. onGoingProcessException also clears it, but only
     * after it has reached a receiver.
     */
    private boolean mBatterySaverDDTChanged = false;
    /**
     * Static, so every instance shares one locale writer. It is built with the handlers of
     * whichever instance first calls checkCurrentLocale.
     */
    private static VRLocaleWriter sVRLocaleWriter;
    public Configuration mPreviousConfig;
    /**
     * Stays null until setConFiguration is called; while it is null the density and font checks
     * return false.
     */
    private Configuration mCurrentConfig;
    public int mCurrentDisplaySize;
    private int mCurrentDensity;
    public Float mCurrentFontSize;
    private int mCurrentFontType;
    private int mCurrentFontBold;
    private Handler mCmdHandler;
    private Handler mServiceHandler;
    /**
     * A separate copy of the resource configuration taken at construction, so later edits to the
     * live configuration do not shift the baseline.
     */
    private Configuration mInitConfiguration = new Configuration();
    /**
     * The handler fields must be set before checkCurrentLocale, because that call may build the
     * shared locale writer from them. The baseline values are saved before
     * checkConfigurationChanged, so its first run compares against this start state. At that point
     * mCurrentConfig is still null, so only the display, theme and night-mode checks can report a
     * change.
     */
    public VRServiceConfiguration(Context context, Handler serviceLooper, Handler cmdLooper,
            VRServicePreferences pref) {
        mContext = context;
        mServiceHandler = serviceLooper;
        mCmdHandler = cmdLooper;
        mPreference = pref;
        checkCurrentLocale(mContext);
        initDDTSharedPreference(mContext);
        intilizationFontConfiguration();
        checkConfigurationChanged();
    }
    /**
     * The baseline is the configuration the service runs with.
     */
    private void intilizationFontConfiguration() {
        // updateFrom copies every field into the private object instead of holding a reference to
        // the live configuration.
        mInitConfiguration.updateFrom(mContext.getResources().getConfiguration());
        VRLog.i(TAG, "intilizationFontConfiguration: ");
        // Each initial helper overwrites its stored preference with the baseline value without
        // comparing. The old saved value is only logged.
        checkFontTypeChanged(mContext, mInitConfiguration);
        checkFontSizeChanged(mContext, mInitConfiguration);
        checkFontBoldChanged(mContext, mInitConfiguration);
        checkResolutionChanged(mContext, mInitConfiguration);
    }
    /**
     * Saves the asset sequence and night mode unconditionally. The theme package is written only
     * when none is stored, so a package saved on an earlier run survives for checkDDTChanged to
     * compare.
     */
    private void initDDTSharedPreference(Context context) {
        String savedDDTPackage = VRServicePreferences
                .getString(context, "ddt", "ddtpackage", "");
        // the theme package is named by a vendor framework resource; stock Android has no theme
        String curDDTPackage = "";
        ConfigurationProxy proxyConfiguration = new ConfigurationProxy(context.getResources()
                .getConfiguration());
        int curAssetSeq = proxyConfiguration.getAssetSeq();
        VRServicePreferences.setInt(context, "assetseq", "assetseqvalue",
                curAssetSeq);
        // An empty stored package counts as never saved.
        if (savedDDTPackage.equals("")) {
            VRServicePreferences.setString(context, "ddt", "ddtpackage",
                    curDDTPackage);
        }

        // A missing setting reads as 1. Saving it here means checkNightModeChanged reports only
        // changes made after construction.
        int nightMode = Settings.Secure.getInt(mContext.getContentResolver(),
                "ui_night_mode", 1);
        VRServicePreferences.setInt(context, "night_mode", "nightmode",
                nightMode);

        VRLog.i(TAG, "curDDTPackage: " + curDDTPackage);
        VRLog.i(TAG, "savedDDTPackage: " + savedDDTPackage);
        VRLog.i(TAG, "saved asset seq: " + curAssetSeq);
        VRLog.i(TAG, "night mode : " + nightMode);
    }

    /**
     * Records densityDpi and saves it with no comparison. checkResolutionChanged(Context) later
     * compares against this stored value.
     */
    private void checkResolutionChanged(Context context, Configuration intilialConfiguration) {
        VRLog.i(TAG, "checkResolutionChanged: ");
        if (intilialConfiguration != null) {
            mCurrentDensity = intilialConfiguration.densityDpi;
            int savedDPI = VRServicePreferences.getInt(context, "resolution_display",
                    "dpivalue", 0);
            VRLog.i(TAG, "checkResolutionChanged intilization mCurrentDensity " + mCurrentDensity);
            VRLog.i(TAG, "checkResolutionChanged intilization savedDensity " + savedDPI);
            VRServicePreferences.setInt(context, "resolution_display", "dpivalue",
                    mCurrentDensity);
        }
    }

    private void checkFontBoldChanged(Context context, Configuration intilialConfiguration) {
        VRLog.i(TAG, "checkFontBoldChanged: ");
        if (intilialConfiguration != null) {
            // fontWeightAdjustment is saved as the baseline that checkFontBoldChanged(Context)
            // compares against.
            mCurrentFontBold = intilialConfiguration.fontWeightAdjustment;
            int savedFontBold = VRServicePreferences.getInt(context, "font_bold",
                    "fontboldvalue", 0);
            VRLog.i(TAG, "checkFontBoldChanged intilization mCurrentFontBold " + mCurrentFontBold);
            VRLog.i(TAG, "checkFontBoldChanged intilization savedFontBold " + savedFontBold);
            VRServicePreferences.setInt(context, "font_bold",
                    "fontboldvalue", mCurrentFontBold);

        }
    }

    private void checkFontSizeChanged(Context context, Configuration intilialConfiguration) {
        if (intilialConfiguration != null) {
            // fontScale is a float, stored through the float preference. A never-saved value would
            // read back as 0.0.
            mCurrentFontSize = intilialConfiguration.fontScale;
            Float savedFontSize = VRServicePreferences.getFloat(context, "font_scale",
                    "fontscalevalue", 0.0F);
            VRLog.i(TAG, "checkFontSizeChanged intilization mCurrentFontSize " + mCurrentFontSize);
            VRLog.i(TAG, "checkFontTypeChanged intilization savedFontSize " + savedFontSize);
            VRServicePreferences.setFloat(mContext, "font_scale",
                    "fontscalevalue", mCurrentFontSize);
        }
    }

    private void checkFontTypeChanged(Context context, Configuration intilialConfiguration) {
        if (intilialConfiguration != null) {
            // Goes through getFontTypeIndex, so this is 0 when the proxy cannot report a font
            // type.
            mCurrentFontType = getFontTypeIndex(intilialConfiguration);
            int savedFontType = VRServicePreferences.getInt(context, "font_type",
                    "fonttypevalue", 0);
            VRLog.i(TAG, "checkFontTypeChanged intilization mCurrentFontType " + mCurrentFontType);
            VRLog.i(TAG, "checkFontTypeChanged intilization savedFontType " + savedFontType);
            VRServicePreferences.setInt(mContext, "font_type",
                    "fonttypevalue", mCurrentFontType);
        }
    }
    /**
     * Must be called before checkConfigurationChanged for the density and font checks to run. The
     * previous configuration is kept public and is not read in this class.
     */
    public void setConFiguration(Configuration preConfiguration, Configuration currentConfiguration) {
        mPreviousConfig = preConfiguration;
        mCurrentConfig = currentConfiguration;
    }
    /**
     * Every check runs even after one has reported a change, because each check also saves its new
     * value. Stopping early would leave later preferences stale, and the same change would be
     * reported again on the next call. For example, if both zoom and font scale changed, one call
     * saves both and returns true.
     */
    public boolean checkConfigurationChanged() {
        boolean isConfigurationChanged = false;
        VRLog.i(TAG, "isConfigurationChanged " + isConfigurationChanged);
        if (checkDisplayChange()) {
            VRLog.i(TAG, "checkDisplayChange changed ");
            isConfigurationChanged = true;
        }
        if (checkResolutionChanged(mContext)) {
            VRLog.i(TAG, "checkResolutionChange changed ");
            isConfigurationChanged = true;
        }

        if (checkDDTChanged(mContext)) {
            VRLog.i(TAG, "checkDDTChanged changed ");
            isConfigurationChanged = true;
        }
        if (checkFontTypeChanged(mContext)) {
            isConfigurationChanged = true;
        }
        if (checkFontSizeChanged(mContext)) {
            isConfigurationChanged = true;
        }
        if (checkFontBoldChanged(mContext)) {
            isConfigurationChanged = true;
        }
        if (checkNightModeChanged(mContext)) {
            VRLog.i(TAG, "Nightmode changed ");
            isConfigurationChanged = true;
        }
        VRLog.i(TAG, "isConfigurationChanged " + isConfigurationChanged);
        // Runs only once, no matter how many checks reported a change.
        if (isConfigurationChanged) {
            onGoingProcessException();
        }
        return isConfigurationChanged;
    }

    /**
     * Both the setting and the preference default to 1, so a missing setting and a missing
     * preference compare as equal. On a change, the new mode is saved before the receiver is told.
     */
    private boolean checkNightModeChanged(Context context) {
        int curNightMode = Settings.Secure.getInt(context.getContentResolver(),
                "ui_night_mode", 1);
        int previousNightMode = VRServicePreferences.getInt(context,
                "night_mode", "nightmode", 1);
        if (curNightMode != previousNightMode) {
            VRServicePreferences.setInt(context, "night_mode", "nightmode",
                    curNightMode);
            if (mBatteryServiceUtilReceiver != null) {
                mBatteryServiceUtilReceiver.nightModeChanged();
            }
            return true;
        }
        return false;
    }

    private void onGoingProcessException() {
        VRLog.i(TAG, "mBatterySaverDDTChanged " + mBatterySaverDDTChanged);
        // When no receiver is set, the flag stays true and moveToNormalMode is not called either.
        if (mBatterySaverDDTChanged) {
            if (mBatteryServiceUtilReceiver != null) {
                mBatteryServiceUtilReceiver.stopRecordPlayer();
                mBatterySaverDDTChanged = false;
            }
        } else {
            moveToNormalMode();
        }
    }

    /**
     * Density is compared against the stored dpi. For example, with 480 saved and 560 current,
     * both DrawableCache instances are cleared, 560 is saved and the method returns true.
     */
    private boolean checkResolutionChanged(Context context) {
        if (mCurrentConfig != null) {
            mCurrentDensity = mCurrentConfig.densityDpi;
            int savedDPI = VRServicePreferences.getInt(mContext, "resolution_display",
                    "dpivalue", 0);
            VRLog.i(TAG, "checkResolutionChanged mCurrentDensity " + mCurrentDensity);
            VRLog.i(TAG, "checkResolutionChanged savedDPI " + savedDPI);
            if (savedDPI == mCurrentDensity) {
                return false;
            } else {
                DrawableCache.clearRecorderInstance();
                DrawableCache.clearPlayerInstance();
                VRServicePreferences.setInt(mContext, "resolution_display", "dpivalue",
                        mCurrentDensity);
                return true;
            }
        }
        return false;
    }

    private boolean checkFontBoldChanged(Context context) {
        if (mCurrentConfig != null) {
            // The same compare-then-save pattern as the density check, here using
            // fontWeightAdjustment.
            mCurrentFontBold = mCurrentConfig.fontWeightAdjustment;
            int savedBold = VRServicePreferences.getInt(context, "font_bold",
                    "fontboldvalue", 0);
            VRLog.i(TAG, "checkFontBoldChanged mCurrentFontBold " + mCurrentFontBold);
            VRLog.i(TAG, "checkFontBoldChanged savedFontBold " + savedBold);

            if (savedBold == mCurrentFontBold) {
                return false;
            } else {
                VRServicePreferences.setInt(mContext, "font_bold",
                        "fontboldvalue", mCurrentFontBold);
                return true;
            }
        }
        return false;
    }

    private boolean checkFontSizeChanged(Context context) {
        if (mCurrentConfig != null) {
            mCurrentFontSize = mCurrentConfig.fontScale;
            Float savedFontSize = VRServicePreferences.getFloat(context, "font_scale",
                    "fontscalevalue", 0.0F);
            VRLog.i(TAG, "checkFontSizeChanged mCurrentFontSize " + mCurrentFontSize);
            VRLog.i(TAG, "checkFontTypeChanged savedFontSize " + savedFontSize);

            // The boxed Float values are unboxed, and Float.compare returns 0 only for equal
            // values. For example, saved 1.0 against current 1.15 saves 1.15 and reports a change.
            if (Float.compare(savedFontSize, mCurrentFontSize) == 0) {
                return false;
            } else {
                VRServicePreferences.setFloat(mContext, "font_scale",
                        "fontscalevalue", mCurrentFontSize);
                return true;
            }
        }
        return false;
    }
    private boolean checkFontTypeChanged(Context context) {
        VRLog.i(TAG, "checkFontTypeChanged curentconfig " + mCurrentFontType);
        if (mCurrentConfig != null) {
            // Index from getFontTypeIndex; the saved value defaults to 0, the same value returned
            // when the index is unsupported.
            mCurrentFontType = getFontTypeIndex(mCurrentConfig);
            int savedFontType = VRServicePreferences.getInt(context, "font_type",
                    "fonttypevalue", 0);
            VRLog.i(TAG, "checkFontTypeChanged mCurrentFontType " + mCurrentFontType);
            VRLog.i(TAG, "checkFontTypeChanged savedFontType " + savedFontType);

            if (mCurrentFontType == savedFontType) {
                return false;
            } else {
                VRServicePreferences.setInt(context, "font_type",
                        "fonttypevalue", mCurrentFontType);
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to 0 when the proxy throws UnsupportedOperationException. The stack trace is
     * printed rather than logged.
     */
    public static int getFontTypeIndex(Configuration targetConfig) {
        int fontTypeIndex = 0;
        try {
            fontTypeIndex = new ConfigurationProxy(targetConfig).getFontTypeIndex();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        return fontTypeIndex;
    }
    /**
     * Reads the live display instead of mCurrentConfig, so it works before setConFiguration has
     * been called. The saved default 0 matches the value for stable density, so an untouched
     * device first reads as unchanged.
     */
    public boolean checkDisplayChange() {
        mCurrentDisplaySize = getCurrentDisplaySize(mContext);
        int savedSize = VRServicePreferences.getInt(mContext, "zoom_display",
                "zoomvalue", 0);
        VRLog.i(TAG, "checkDisplayChange mCurrentDisplaySize " + mCurrentDisplaySize);
        VRLog.i(TAG, "checkDisplayChange savedDisplaySize " + savedSize);
        if (mCurrentDisplaySize == savedSize) {
            return false;
        }
        VRServicePreferences.setInt(mContext, "zoom_display",
                "zoomvalue", mCurrentDisplaySize);
        return true;
    }
    /**
     * Turns density into a three-way class rather than a dpi value. For example, with a stable
     * density of 420, a current 480 gives 1, 380 gives -1, and 420 or a missing WindowManager
     * gives 0.
     */
    public static int getCurrentDisplaySize(Context context) {
        int currentDisplaySize = 0;
        DisplayMetrics DISPLAY_SIZE = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        VRLog.i(TAG, "windowManager" + windowManager);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(DISPLAY_SIZE);
            if (DisplayMetrics.DENSITY_DEVICE_STABLE > DISPLAY_SIZE.densityDpi) {
                currentDisplaySize = -1;
            } else if (DisplayMetrics.DENSITY_DEVICE_STABLE < DISPLAY_SIZE.densityDpi) {
                currentDisplaySize = 1;
            }
        }
        VRLog.i(TAG, "currentDisplaySize" + currentDisplaySize);
        return currentDisplaySize;
    }

    /**
     * A theme change is reported when either the package name or the asset sequence differs from
     * the saved value; both are then saved. The current package comes from a resource looked up by
     * a fixed numeric id. A missing resource, field or class falls to false, leaving the flag and
     * the preferences untouched.
     */
    public boolean checkDDTChanged(Context context) {
        try {
            Resources mRes = mContext.getResources();
            ConfigurationProxy proxyConfiguration = new ConfigurationProxy(
                    mRes.getConfiguration());
            int currentAssetSeq = proxyConfiguration.getAssetSeq();
            int savedAssetSeq = VRServicePreferences.getInt(context,
                    "assetseq", "assetseqvalue", 0);
            String savedDDTPackage = VRServicePreferences
                    .getString(context, "ddt", "ddtpackage", "");
            String curDDTPackage = context.getResources().getString(
                    34407687);
            VRLog.i(TAG, "checkDDTChanged" + curDDTPackage);
            VRLog.i(TAG, "savedDDTPackage" + savedDDTPackage);
            // The theme counts as unchanged only when both the package and the asset sequence
            // match.
            if (savedDDTPackage.equals(curDDTPackage) && savedAssetSeq == currentAssetSeq) {
                mBatterySaverDDTChanged = false;
                return false;
            }

            VRServicePreferences.setInt(context, "assetseq", "assetseqvalue",
                    currentAssetSeq);
            VRServicePreferences.setString(context, "ddt", "ddtpackage",
                    curDDTPackage);

            // Matching is case-insensitive and covers both entering and leaving the battery-saver
            // package.
            if (savedDDTPackage.equalsIgnoreCase(BATTERY_SAVER_PACKAGE)
                    || curDDTPackage.equalsIgnoreCase(BATTERY_SAVER_PACKAGE)) {
                mBatterySaverDDTChanged = true;
            }

            VRLog.i(TAG, "mBatterySaver DDT changed" + curDDTPackage);
            return true;
        } catch (Resources.NotFoundException e) {
        } catch (NoSuchFieldError e) {
        } catch (NoClassDefFoundError e) {
        }
        return false;
    }

    /**
     * The first call anywhere builds the shared writer and runs its initial check; later calls
     * only look for a change. The result is whatever the writer's isLocaleChanged reports after
     * that.
     */
    public boolean checkCurrentLocale(Context context) {
        if (sVRLocaleWriter == null) {
            sVRLocaleWriter = new VRLocaleWriter(context, mServiceHandler, mCmdHandler);
            sVRLocaleWriter.checkCurrentLocale();
        } else {
            sVRLocaleWriter.checkForLocaleChange();
        }
        VRLog.i(TAG, "checkCurrentLocale " + sVRLocaleWriter.isLocaleChanged());
        return sVRLocaleWriter.isLocaleChanged();
    }

    /**
     * In mode 1 the locale is checked only while recording is active; in mode 2 it is always
     * checked. Any other mode returns false without touching the locale writer, so the writer's
     * state only advances in these cases.
     */
    public boolean isLocaleChangeStudioMode() {
        boolean isLocaleChangeStudioMode = false;
        VRLog.i(TAG, "isLocaleChangeStudioMode whichMode" + RecorderInfo.sRecordingMode);
        if (RecorderInfo.sRecordingMode == 1) {
            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                if (checkCurrentLocale(mContext)) {
                    isLocaleChangeStudioMode = true;
                }
            }
        } else if (RecorderInfo.sRecordingMode == 2) {
            if (checkCurrentLocale(mContext)) {
                isLocaleChangeStudioMode = true;
            }
        } else {
            return isLocaleChangeStudioMode;
        }
        return isLocaleChangeStudioMode;
    }

    /**
     * Uses the same mode and recording rules as isLocaleChangeStudioMode, but without the locale
     * check.
     */
    public boolean isStudioModeDestroy() {
        boolean isStudioModeDestroy = false;
        if (RecorderInfo.sRecordingMode == 1) {
            if (VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
                isStudioModeDestroy = true;
            }
        } else if (RecorderInfo.sRecordingMode == 2) {
            isStudioModeDestroy = true;
        } else {
            return isStudioModeDestroy;
        }
        return isStudioModeDestroy;
    }

    /**
     * The branches are tried in order, so mode 1 with active recording takes the first path even
     * if playback is also active. Mode 1 with only playback resets the mode and nothing else; any
     * other mode changes nothing.
     */
    public void moveToNormalMode() {
        VRLog.i(TAG, "moveToNormalMode whichMode" + RecorderInfo.sRecordingMode);
        VRLog.i(TAG, "moveToNormalMode mBatterySaverChanged" + mBatterySaverChanged);
        if (RecorderInfo.sRecordingMode == 1
                && VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus)) {
            // Clears the recording path and orientation and resets the mode, then sends two
            // command messages.
            ServiceInfo.sMRAudioFilePath = null;
            RecorderInfo.sRecordingMode = 0;
            VRUtils.clearOrientation();
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                    7017, 0);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257,
                    5, 5);
        } else if (RecorderInfo.sRecordingMode == 2) {
            RecorderInfo.sRecordingMode = 0;
            // Mode 2 also shows a toast and then clears every editor and player path name.
            VRAccessUtils.toastMsg(mContext, R.string.editor_mode_cancel);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7,
                    7012, 8);
            RecorderInfo.sStudiEditorPathName = null;
            VRGlobals.resetFullPathName();
            PlayerInfo.sFullPathName = null;
        } else if (RecorderInfo.sRecordingMode == 1
                && VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)) {
            RecorderInfo.sRecordingMode = 0;
        }
        VRLog.i(TAG, "moveToNormalMode now whichMode" + RecorderInfo.sRecordingMode);
    }

    /**
     * Only stores the flag; nothing is stopped here.
     */
    public void stopRecording(boolean isSaverChanged) {
        mBatterySaverChanged = isSaverChanged;
    }

    public void setBatteryUtilReceiver(VRServiceUtilReceiver batterySaverReceiver) {
        mBatteryServiceUtilReceiver = batterySaverReceiver;
    }

    /**
     * Runs the full check only when the asset sequence differs from the saved one. checkDDTChanged
     * then saves the new sequence, so repeating the call with no further change does nothing.
     */
    public void checkAssetSeqChanged() {
        Resources mRes = mContext.getResources();
        ConfigurationProxy proxyConfiguration = new ConfigurationProxy(
                mRes.getConfiguration());
        int currentAssetSeq = proxyConfiguration.getAssetSeq();
        int savedAssetSeq = VRServicePreferences.getInt(mContext,
                "assetseq", "assetseqvalue", 0);
        if (savedAssetSeq != currentAssetSeq) {
            checkConfigurationChanged();
        }

    }
}
