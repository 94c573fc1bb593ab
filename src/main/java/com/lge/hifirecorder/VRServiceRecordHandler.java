/*
 * Drives one recording session of the service through shared static state in ServiceInfo and
 * RecorderInfo. startRecording builds a fresh MediaRecorderEx, applies general or message settings
 * by enter mode, then prepares and starts it and publishes status 3 to the command handler.
 * pauseRecording and resumeRecording move between status 3 and 5 and add each active stretch to
 * ServiceInfo.sCumulativeRecordingTime. excuteRecordingStop hands off to RecordingStopTask, which
 * runs stopRecording, stops the recorder and then calls stopEnd; stopEnd releases the recorder,
 * renames the hidden output file to its real name and inserts it into the media database. Looping
 * output moves to numbered files through executeLooping followed by savePreviousLoopingFile, and
 * monitoring is routed with audio parameter strings and a reflective setLoopback call.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lge.hifirecorder.appshortcuts.DynamicShortcutsUtils;
import com.lge.hifirecorder.bookmarkdb.RecordingBookmarkHeader;
import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRIntentUtils;
import com.lge.hifirecorder.utils.VRSettingsUtils;
import com.lge.hifirecorder.utils.VRStorageStatus;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.media.MediaRecorderEx;
import com.lge.utils.CommonUtils;
import com.lge.utils.MetaInfoUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class VRServiceRecordHandler {
    private static final String TAG = "VRServiceRecordHandler";

    private Context mContext = null;
    private Handler mCmdHandler = null;
    /**
     * Created in initVRServiceRecordHandler. It supplies the remaining-time limits used for max
     * duration and the free-space figures used for the max file size, the looping decision and the
     * disk-full check after saving.
     */
    RemainingTimeCalculator mRemainingTimeCalculator = null;

    private VRServiceErrorHandler mVRServiceErrorHandler = null;
    private VRServiceAudioManager mVRServiceAudioManager = null;
    private VRServiceNotiManager mVRServiceNotiManager = null;
    private VRServiceMediaListener mVRServiceMediaListener = null;

    private RecordingBookmarkHeader mRecordingBookmarkHeader = null;
    /**
     * When true, stopRecording leaves the foreground notification for stopEnd to remove, and
     * full-storage messages become direct toasts instead of handler messages. stopEnd clears it
     * after use.
     */
    private boolean mIsTaskRemoved = false;
    private RecordingStopTask mRecordingStopTask;
    /**
     * Recording mode captured when a recording starts and again at the end of stopEnd, and -1
     * before the first start. The save logic treats a session as mode 1 if either this value or
     * the current mode is 1, so a mode change during a session still takes the mode-1 path.
     */
    private int mPrevModeIdentifier = -1;
    /**
     * Set through setInCallstate. While true, initMediaRecorder skips loopback mode 0 and applies
     * only the channel-based mode.
     */
    private boolean mIncall = false;
    /**
     * Reason passed to excuteRecordingStop or executeLooping. RecordingStopTask, stopEnd,
     * validateAndInsertFileToDB and onSuccessfullMediaInsertion read it later to decide whether
     * the file is deleted, saved, renamed or announced.
     */
    private int mReason;
    /**
     * The first two are the base path and extension cached on the first executeLooping of a
     * session; the third is the next looping target built from them. excuteRecordingStop clears
     * the first two.
     */
    private String mFileNameWithoutExtn,mFileNameExtn,mLoopFilePath;
    /**
     * Suffix for the next looping file. It starts at 1, rises by one per executeLooping call, and
     * is reset to 1 on stop.
     */
    private int mLoopingFileCounter = 1;
    /**
     * setRecorderExtraProperties recomputes this from free space on every general-mode setup, so a
     * value passed to setIsLoopEnable is overwritten at that point.
     */
    private boolean mIsLoopEnable = false;
    /**
     * Must run before any other instance method, because every collaborator field starts null. The
     * bookmark header comes from a singleton instance rather than being created here.
     */
    public void initVRServiceRecordHandler(Context context, Handler cmdHandler,
            VRServiceNotiManager serviceNotiManager, VRServiceMediaListener mediaListener,
            VRServiceAudioManager serviceAudioManager, VRServiceErrorHandler serviceErrorHandler) {
        mContext = context;
        mCmdHandler = cmdHandler;
        mVRServiceErrorHandler = serviceErrorHandler;
        mVRServiceAudioManager = serviceAudioManager;
        mVRServiceNotiManager = serviceNotiManager;
        mVRServiceMediaListener = mediaListener;
        mRemainingTimeCalculator = new RemainingTimeCalculator(mContext, false);
        mRecordingBookmarkHeader = RecordingBookmarkHeader.getInstance();
    }

    public void setIsLoopEnable(boolean isLoopEnable) {
        mIsLoopEnable = isLoopEnable;
    }

    public boolean isLoopEnable() {
        return mIsLoopEnable;
    }

    public void setTaskStatus(boolean isTaskRemoved){
        mIsTaskRemoved = isTaskRemoved;
    }

    /**
     * Creates and configures a recorder only when none exists and the enter mode is nonzero;
     * otherwise it just logs. The VM mode, preset, manual gains, reverb and audio zoom parameters
     * go out before the recorder is built, so they are in place when setRecordingProperties
     * configures it. The recorder is not prepared or started here.
     */
    public void initMediaRecorder() {

        VRLog.i(TAG, "initMediaRecorder");
        if ((null == ServiceInfo.sRecorder) && (0 != ServiceInfo.sEnterMode)) {
            VRLog.e(TAG, "null == ServiceInfo.sRecorder & create Media recorder");
            mVRServiceAudioManager.setParameters("LG_VM_MODE=ON");
            setCurrentPresetmode();
            sendCurrentSeek();
            // Reverb follows reverb_preference (default false) only in recording mode 1. Every
            // other mode forces the VM reverb parameter off.
            if (RecorderInfo.sRecordingMode == 1) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean isReverb = prefs.getBoolean("reverb_preference", false);

                if(isReverb) {
                    VRLog.e(TAG, "LG_VM_REVERB=ON");
                    mVRServiceAudioManager.setParameters("LG_VM_REVERB=ON");
                } else {
                    VRLog.e(TAG, "LG_VM_REVERB=OFF");
                    mVRServiceAudioManager.setParameters("LG_VM_REVERB=OFF");
                }
            }
            else {
                VRLog.e(TAG, "LG_VM_REVERB=OFF");
                mVRServiceAudioManager.setParameters("LG_VM_REVERB=OFF");
            }
            initConfigurationAudioZoom();
            // Create and initialize HifiRecorder object
            ServiceInfo.sRecorder = new MediaRecorderEx();
            ServiceInfo.sRecorderReleaseProgress = false;
            setRecordingProperties(); // Prepare recording
            // Loopback 0 is skipped during a call. The channel-based mode is applied in both
            // cases: 5 for one channel, 4 otherwise. All of these calls do nothing in attach mode
            // or the Normal preset.
            if(!mIncall) {
                VRLog.i(TAG, "initMediaRecorder & setting source audio path");
                setLoopback(0);
            }
            if (VRConfig.sAudioChannelGeneral == 1) {
                setLoopback(5);
            } else {
                setLoopback(4);
            }
        } else {
            VRLog.e(TAG, "null != ServiceInfo.sRecorder & Media recorder already created");
        }
    }

    /**
     * Chooses the hifi-select-mic value. The Normal preset gives -1 and ASMR gives 1. Otherwise
     * micvalue_preference decides: index 0 gives 1, and index 1 gives 2 when sIsEarphonePlugged is
     * 1 or 3 when it is not. Any other index gives 3. Nothing is sent when hifi recording is
     * unsupported.
     */
    public void initMicpathSetting() {
        if (VRConfig.sSupportHifiRecording == false) {
            return;
        }
        if (VRCheckUtils.isPresetNormalMode() == true) {
            mVRServiceAudioManager.setParameters("hifi-select-mic=-1");
        } else if (VRCheckUtils.isPresetASMRMode() == true) {
            mVRServiceAudioManager.setParameters("hifi-select-mic=1");
        } else {
            int micValue = VRUtils.getMicSettingIndex(
                    mContext, "micvalue_preference");
            if (micValue == 0) {
                mVRServiceAudioManager.setParameters("hifi-select-mic=1");
            } else if (micValue == 1) {
                if (RecorderInfo.sIsEarphonePlugged == 1) {
                    mVRServiceAudioManager.setParameters("hifi-select-mic=2");
                } else {
                    mVRServiceAudioManager.setParameters("hifi-select-mic=3");
                }
            } else {
                mVRServiceAudioManager.setParameters("hifi-select-mic=3");
            }
        }
    }

    /**
     * Configures the recorder for enter modes 1 and 3. It follows the MediaRecorder ordering:
     * audio source first, then output format and sampling rate, and only then the encoder,
     * channels and limits.
     */
    private void onGeneralEntryMode() {
        VRLog.i(TAG, "<< EnterMode.General_MODE >>");
        // Mode 1, or any mode here with sbMicMainMode set, records from source 1, which the log
        // calls MIC. Otherwise source 5 is used, which the log calls CAMCORDER.
        if ((1 == ServiceInfo.sEnterMode) || (true == ServiceInfo.sbMicMainMode)) {
            // MIC source
            ServiceInfo.sRecorder.setAudioSource(1);
            VRLog.i(TAG, "General_MODE setAudioSource : MediaRecorderEx.AudioSource.MIC");
        } else {
            // CAMCORDER source
            ServiceInfo.sRecorder.setAudioSource(5);
            VRLog.i(TAG, "General_MODE setAudioSource : MediaRecorderEx.AudioSource.CAMCORDER");
        }
        initMicpathSetting();
        ServiceInfo.sRecorder.setOutputFormat(VRConfig.sAudioOutputFormatGeneral);
        ServiceInfo.sRecorder.setAudioSamplingRate(VRConfig.sAudioSamplingRateGeneral);
        VRLog.i(TAG, "General_MODE setOutputFormat : "
                + VRConfig.sAudioOutputFormatGeneral
                + "\n General_MODE setAudioSamplingRate : "
                + VRConfig.sAudioSamplingRateGeneral);
        // Location and event are joined with '~' into one user-message-tag parameter; for example,
        // location A and event B give A~B. The tag is sent only when tags are supported and at
        // least one of the two parts is non-empty.
        String location = MetaInfoUtils.getInstance().getAddress();
		String event = MetaInfoUtils.getInstance().getEventName();
        VRLog.i(TAG, "General_MODE location : " + location + " event : " + event);

		if ((4 != ServiceInfo.sEnterMode)
				&&(5 != ServiceInfo.sEnterMode) &&
				((false == event.isEmpty()) || (false == location.isEmpty())) && VRConfig.IS_TAG_SUPPORTS) {
            ServiceInfo.sRecorder.setParameter("user-message-tag="+location+"~"+event);
            VRLog.i(TAG, "General_MODE VRConstants.VR_INFO_SEPARATOR : ~");
		}

        // Bookmark size and bit depth are passed as recorder parameters before the encoder is
        // chosen.
        ServiceInfo.sRecorder.setParameter("audio-param-bookmark-size=10000");
        ServiceInfo.sRecorder.setParameter("audio-param-bit-per-sample=" + VRConfig.sAudioBitDepthGeneral);
        ServiceInfo.sRecorder.setAudioEncoder(VRConfig.sAudioEncoderGeneral);
        VRLog.i(TAG, "General_MODE VRConfig.sAudioBitDepthGeneral : "
                + VRConfig.sAudioBitDepthGeneral
                + "\n General_MODE VRConfig.sAudioEncoderGeneral : "
                + VRConfig.sAudioEncoderGeneral);

        VRCheckUtils.isPresetNormalMode();
        VRLog.i(
                TAG,
                "General_MODE  Preset mode || Anna model VRConfig.sAudioChannelGeneral : "
                        + VRConfig.sAudioChannelGeneral);
        ServiceInfo.sRecorder.setAudioChannels(VRConfig.sAudioChannelGeneral);

        // Mode 1 uses the plain remaining time. Other modes cap it with TEST_MAX_DURATION and add
        // 500 ms. Seconds become milliseconds, so 7200 s gives 7,200,000 ms in mode 1 and
        // 7,200,500 ms otherwise. For encoder 3 the AAC limit in VRConfig is also refreshed, and
        // setRecorderExtraProperties uses it.
        if (1 == ServiceInfo.sEnterMode) {
            ServiceInfo.sRecorderMaxDurationMills = mRemainingTimeCalculator.timeRemaining(
                    ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex)
                    * 1000L;
            if(VRConfig.sAudioEncoderGeneral == 3)
            VRSettingsUtils.setAACMAXDuration(mContext);
        } else {
            ServiceInfo.sRecorderMaxDurationMills = mRemainingTimeCalculator.timeRemaining(
                    ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex,
                    VRConfig.TEST_MAX_DURATION)
                    * 1000L + 500L;
        }

        // setMaxDuration takes an int, so the value is clamped to Integer.MAX_VALUE before the
        // later cast. Without the clamp, 3,000,000,000 ms would wrap to a negative int.
        if (ServiceInfo.sRecorderMaxDurationMills > 2147483647L) {
            ServiceInfo.sRecorderMaxDurationMills = 2147483647L;
        }
        VRLog.i(TAG, " ServiceInfo.sRecorderMaxDurationMills: "+ServiceInfo.sRecorderMaxDurationMills);

        setRecorderExtraProperties();
    }

    /**
     * Applies limits that depend on the encoder. Encoder 3, which the log labels AAC, gets its
     * bitrate, a duration limit from VRConfig.sAACMAXDuration and waveform saving. Any other
     * encoder takes the computed sRecorderMaxDurationMills.
     */
    private void setRecorderExtraProperties() {
        if (VRConfig.sAudioEncoderGeneral == 3) {
            ServiceInfo.sRecorder.setAudioEncodingBitRate(VRConfig.sAudioBitrateGeneral);
            ServiceInfo.sRecorder.setMaxDuration((int)VRConfig.sAACMAXDuration);
            ServiceInfo.sRecorder.setParameter("audio-param-save-waveform=1");
            VRLog.i(TAG, "General_MODE setMaxDuration for AAC : "
                     + (int)VRConfig.sAACMAXDuration);
             VRLog.i(TAG, "General_MODE setAudioEncodingBitRate : "
                     + VRConfig.sAudioBitrateGeneral);
         } else {
             ServiceInfo.sRecorder.setMaxDuration((int)ServiceInfo.sRecorderMaxDurationMills);
         }

         // Output format 2 additionally enables the dur-loop-rec parameter; creation-time is
         // enabled for every format.
         if (VRConfig.sAudioOutputFormatGeneral == 2) {
             ServiceInfo.sRecorder
                     .setParameter("audio-param-dur-loop-rec=1");
         }
         ServiceInfo.sRecorder.setParameter("audio-param-creation-time=1");

         // Free space decides looping. Above 4,293,918,720 bytes (1 MiB under 4 GiB), the file
         // size is capped at that figure and loop mode is switched on. Otherwise the cap is the
         // free space itself and looping is off. For example, 10 GB free gives the fixed cap with
         // looping, and 2 GB free gives a 2 GB cap without it.
         long sysAvailablesize = mRemainingTimeCalculator.diskSpaceAvailableSize();
         if (sysAvailablesize > 4293918720L) {
                 mIsLoopEnable = true;
                 ServiceInfo.sRecorder.setMaxFileSize(4293918720L);
                 VRLog.i(TAG, "General_MODE setMaxFileSize : 4293918720");
         } else {
                mIsLoopEnable = false;
                ServiceInfo.sRecorder.setMaxFileSize(mRemainingTimeCalculator
                            .diskSpaceAvailableSize());
                VRLog.i(TAG, "General_MODE setMaxFileSize : "
                        + mRemainingTimeCalculator.diskSpaceAvailableSize());
         }
    }
    /**
     * Configures enter modes 2, 4 and 5 with fixed settings: source 1, format 3 and encoder 1
     * (both logged as AMR_NB), 8000 Hz, 12200 bps and one channel. Reverb is forced off, and mic
     * selection is set to -1 when hifi is supported.
     */
    private void onMMSEmailAttachMode() {
        VRLog.i(TAG, "<< EnterMode.MMS_MODE or EnterMode.ATTACH_MMS_MODE >>");
        VRLog.i(TAG, "9. setAudioSource : MediaRecorderEx.AudioSource.MIC");
        ServiceInfo.sRecorder.setAudioSource(1);
        VRLog.e(TAG, "LG_VM_REVERB=OFF");
        mVRServiceAudioManager.setParameters("LG_VM_REVERB=OFF");
        if (VRConfig.sSupportHifiRecording == true) {
            mVRServiceAudioManager.setParameters("hifi-select-mic=-1");
        }
        VRLog.i(TAG, "10. setOutputFormat : MediaRecorderEx.OutputFormat.AMR_NB");
        ServiceInfo.sRecorder
                .setOutputFormat(3);
        VRLog.i(TAG, "11. setAudioSamplingRate : 8000");
        VRLog.i(TAG, "11. setAudioEncodingBitRate : 12200");
        ServiceInfo.sRecorder.setAudioSamplingRate(8000);
        ServiceInfo.sRecorder.setAudioEncodingBitRate(12200);

        VRLog.i(TAG, "12. setAudioEncoder : MediaRecorderEx.AudioEncoder.AMR_NB");
        ServiceInfo.sRecorder
                .setAudioEncoder(1);

        // Duration limit: a positive size limit from the caller takes precedence and adds
        // MMS_DURATION_BOUNDARY. If there is none, mode 5 takes the plain remaining time with no
        // boundary, and other modes cap at MMS_MAX_DURATION plus the boundary. Seconds are
        // multiplied by 1000, so 30 s gives 30,000 ms before the boundary is added.
        if (0 < ServiceInfo.sMaxLimitRecordingSize) {
            ServiceInfo.sRecorderMaxDurationMills = mRemainingTimeCalculator
                    .timeRemaining(ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex,
                            null, ServiceInfo.sMaxLimitRecordingSize) * 1000L
                    + VRConfig.MMS_DURATION_BOUNDARY;
        } else if (5 == ServiceInfo.sEnterMode) {
            ServiceInfo.sRecorderMaxDurationMills = mRemainingTimeCalculator
                    .timeRemaining(ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex)
                    * 1000L;
        } else {
            ServiceInfo.sRecorderMaxDurationMills = mRemainingTimeCalculator
                    .timeRemaining(ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex,
                            VRConfig.MMS_MAX_DURATION)
                    * 1000L
                    + VRConfig.MMS_DURATION_BOUNDARY;
        }
        ServiceInfo.sRecorder.setMaxDuration((int)ServiceInfo.sRecorderMaxDurationMills);
        // A file-size cap is set only when free space above zero is reported; otherwise no size
        // limit is applied here.
        if (mRemainingTimeCalculator.diskSpaceAvailableSize() > 0) {
            ServiceInfo.sRecorder.setMaxFileSize(mRemainingTimeCalculator
                    .diskSpaceAvailableSize());
            VRLog.i(TAG, "13-1. setMaxFileSize : "
                    + mRemainingTimeCalculator.diskSpaceAvailableSize());
        }
        ServiceInfo.sRecorder.setAudioChannels(1);
        VRLog.i(TAG, "13. setMaxDuration : " + ServiceInfo.sRecorderMaxDurationMills);
    }

    /**
     * Registers the info and error listeners, applies the mode-specific settings, then sets the
     * output file. Any enter mode other than 1 to 5 gets only the listeners and the output file.
     * The recorder writes to the hidden form of sFullPathName, which saveCurrentFile or stopEnd
     * later renames back to the real name.
     */
    private void setRecordingProperties() {
        ServiceInfo.sRecorder.setOnInfoListener(mVRServiceMediaListener.mOnInfoListener);
        ServiceInfo.sRecorder
                .setOnErrorListener(mVRServiceMediaListener.mMediaRecorderOnErrorListener);

        switch (ServiceInfo.sEnterMode) {
            case 1:
            case 3:
            {
                onGeneralEntryMode();
            }
                break;
            case 2:
            case 4:
            case 5:
            {
                onMMSEmailAttachMode();
            }
                break;
            default:
                break;
        }
        VRLog.i(TAG, "14. setOutputFile(" + ServiceInfo.sFullPathName + ")");
        String hiedFileName = VRServiceUtils.changeFileNameToHide(ServiceInfo.sFullPathName);
        ServiceInfo.sRecorder.setOutputFile(hiedFileName);
    }

    /**
     * Prepares and then starts the recorder. Any failure in either step records error 1004 and
     * returns false before any session state changes. On success the timing baseline is reset:
     * start time is now, and the cumulative, pause, resume and loop-start times are zero, which
     * pauseRecording and excuteRecordingStop rely on.
     */
    private boolean recordingStart() {
        try {
            VRLog.i(TAG, "17. mRecorder.prepare(");
            ServiceInfo.sRecorder.prepare();
        } catch (IllegalStateException illegalState) {
            mVRServiceErrorHandler.setError(1004);
            return false;
        } catch (IOException io) {
            mVRServiceErrorHandler.setError(1004);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            mVRServiceErrorHandler.setError(1004);
            return false;
        }

        try {
            VRLog.i(TAG, "18. mRecorder.start()");
            ServiceInfo.sRecorder.start();
            ServiceInfo.sRecorderStartMills = SystemClock.elapsedRealtime();
            ServiceInfo.sCumulativeRecordingTime = 0l;
            ServiceInfo.sRecorderPauseMills = 0l;
            ServiceInfo.sRecorderResumeMills = 0l;
            ServiceInfo.sLoopFileStartTime = 0l;
            mPrevModeIdentifier = RecorderInfo.sRecordingMode;
        } catch (IllegalStateException illegalStateExcept) {
            mVRServiceErrorHandler.setError(1004);
            return false;
        }catch (RuntimeException ex) {
            mVRServiceErrorHandler.setError(1004);
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            mVRServiceErrorHandler.setError(1004);
            return false;
        }

        // The channel-based loopback is set after start. displayMonitorToast may then replace it,
        // depending on headset and mic setting.
        if (VRConfig.sAudioChannelGeneral == 1) {
            setLoopback(5);
        } else {
            setLoopback(4);
        }

        displayMonitorToast();
        disableShortcuts(true);
        VRLog.i(TAG, "16. setSilentMode(true)");
        mVRServiceAudioManager.setSilentMode(true);
        mVRServiceAudioManager.registerRemoteControl();

        VRUtils.broadcastLdbLog(
                mContext,
                "Recording_start",
                VRSettingsUtils.getAudioSettingValue(mContext));

        // The status must be set before the notification is built, because
        // createRecordNotification chooses its content from sServiceStatus. The change is
        // published as message 7 with arg 7001.
        ServiceInfo.sServiceStatus = 3;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001,
                ServiceInfo.sServiceStatus);

        updateServiceNotification();
        // Message 263 is posted at once and 258 after 10,000 ms; pauseRecording and stopEnd remove
        // any pending 258. The storage index written now is the one validateAndInsertFileToDB
        // checks for mount state, even if sStorageIndex changes later.
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 263, 0, 0, 0l);
        VRLog.i(TAG, "22. Set Recording file Storage: " + ServiceInfo.sStorageIndex);
        ServiceInfo.sRecordingStorageIndex = ServiceInfo.sStorageIndex;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 258, 0, 0, 10000l);
        return true;
    }

    /**
     * In attach mode or the Normal preset, it only shows the earjack toast when no USB is plugged
     * and a wired headset with a mic is present. Otherwise, with mic index 0 and a wired headset,
     * it sets loopback 2 in recording mode 1, or loopback 1 plus the monitor-only toast in other
     * modes. In every other case it sets loopback 2.
     */
    private void displayMonitorToast() {
        if ((VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) == true)
                || (VRCheckUtils.isPresetNormalMode() == true)) {
            if ((RecorderInfo.sIsUsbPlugged != 1)
                    && (VRUtils.isWiredHeadsetOn(mContext) == true)
                    && (mVRServiceAudioManager.isHeadSetHasMic() == true)) {
                VRAccessUtils.toastMsg(
                        mContext, R.string.sp_earjack_inserted_popup_NORMAL);
            }
        } else if (VRUtils.getMicSettingIndex(mContext,
                "micvalue_preference") == 0
                && VRUtils.isWiredHeadsetOn(mContext) == true) {
            if (RecorderInfo.sRecordingMode == 1) {
                setLoopback(2);
            } else {
                setLoopback(1);
                VRAccessUtils.toastMsg(mContext, R.string.sp_earphone_monitor_only);
            }
        } else {
                setLoopback(2);
        }
    }

    private void updateServiceNotification() {
        // Time since start, which is near zero when called right after start().
        long stopWatchTime = SystemClock.elapsedRealtime() - ServiceInfo.sRecorderStartMills;
        createRecordNotification(stopWatchTime);
    }

    private boolean recordingCheck() {
        try {
            if (mVRServiceAudioManager.isRecording() == true) {
                // A busy microphone is checked twice, 1 s apart. Only a second positive check
                // fails, with error 1006. An interrupted sleep or any other exception is just
                // printed, and the start goes on.
                Thread.sleep(1000L);
                if (mVRServiceAudioManager.isRecording() == true) {
                    VRLog.e(TAG, "Other application use the microphone.");
                    mVRServiceErrorHandler.setError(1006);
                    return false;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (RecorderInfo.sRecordingMode == 1) {
            ServiceInfo.sRecorder.setParameter("notify-initial-time=1");
        }

        // Clears bookmarks from the previous session before the new one starts.
        mRecordingBookmarkHeader.resetHeader();
        return recordingStart();
    }

    /**
     * Full start sequence: release any earlier recorder, make the folder, pick a new file name,
     * silence other audio, build and configure a new recorder, then check the mic and start. It
     * returns false with error 1001 if the folder cannot be made or no name is produced.
     */
    public boolean startRecording() {
        VRLog.i(TAG, "-- startRecording() : START --");

        // Outside attach mode, any recorder already created (for example by initMediaRecorder) is
        // released first. Loopback 3 is set while it still exists, since setLoopback does nothing
        // without a recorder. sRecorderReleaseProgress marks that a release is under way.
        if (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) == false) {
            setLoopback(3);
            if (ServiceInfo.sRecorder != null) {
                VRLog.i(TAG, "-- Release MediaRecorderEx");
                ServiceInfo.sRecorderReleaseProgress = true;
                ServiceInfo.sRecorder.release();
                ServiceInfo.sRecorder = null;
            }
        }

        if (false == VRFileNameUtils.makeHifiRecorderDir(ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex)) {
            mVRServiceErrorHandler.setError(1001);
            VRLog.e(TAG, "false == VRFileNameUtils.makeHifiRecorderDir(ServiceInfo.sEnterMode, ServiceInfo.sStorageIndex)");
            return false;
        }

        // File and bookmark counters restart for every new recording.
        ServiceInfo.sFileNumber = 0;
        ServiceInfo.sBookmarkNumber = 0;
        ServiceInfo.sFullPathName = VRFileNameGenerator.getNewFileName(mContext,
                ServiceInfo.sEnterMode, RecorderInfo.sStorageIndex);

        if ((null == ServiceInfo.sFullPathName) || (0 == ServiceInfo.sFullPathName.length())) {
            mVRServiceErrorHandler.setError(1001);
            VRLog.e(TAG, "null == ServiceInfo.sFullPathName");
            return false;
        }
        // The path and the extension-less last path element are published in RecorderInfo for
        // other parts of the app.
        RecorderInfo.sRecordingFilePath = ServiceInfo.sFullPathName;
        RecorderInfo.sRecordingFilename = VRFileNameUtils.getFileNameWithoutExtention(new File(ServiceInfo.sFullPathName).getName());
        // Music state is read before the pause broadcast, so the 200 ms wait below happens only
        // when something was actually playing.
        boolean isMusicPlaying = mVRServiceAudioManager.isMusicActive();

        broadcastRecordingState();

        int rc = mVRServiceAudioManager.requestAudioFocus(
                mVRServiceMediaListener.mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // The focus result is only logged; recording continues whether or not focus was granted.
        VRLog.d(TAG, "requestAudioFocus() = " + rc);
        if (isMusicPlaying == true) {
            try {
                VRLog.i(TAG, "Sleep :200 ms");
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                VRLog.e(TAG, "sleep() for stop wait interrupted");
            }
        }

        VRBookmarkDB.deleteTempBookmarkDB(mContext);

        // VM mode, audio zoom and manual gains are sent before the new recorder is built. Reverb
        // and preset are not resent on this path.
        mVRServiceAudioManager.setParameters("LG_VM_MODE=ON");
        initConfigurationAudioZoom();
        sendCurrentSeek();

        ServiceInfo.sRecorder = new MediaRecorderEx();
        ServiceInfo.sRecorderReleaseProgress = false;

        if (null == ServiceInfo.sRecorder) {
            VRLog.e(TAG, "null == ServiceInfo.sRecorder");
            mVRServiceErrorHandler.setError(1002);
            return false;
        }

        // setRecordingProperties must come before recordingCheck, because recordingCheck goes on
        // to prepare and start the configured recorder.
        setRecordingProperties();
        return recordingCheck();
    }

    /**
     * Asks background music to pause and FM radio to stop, then announces that recording is
     * starting.
     */
    private void broadcastRecordingState() {
        VRIntentUtils.broadcastPauseMusicBGM(mContext);
        VRIntentUtils.broadcastStopFmRadioBGM(mContext);
        VRIntentUtils.broadcastRecordingStart(mContext);
    }

    /**
     * Valid only from status 5 with a live recorder; either check failing returns false without
     * side effects. Failure of resume() records error 1004.
     */
    public boolean resumeRecording() {
        VRLog.i(TAG, "-- resumeRecording() : START --");

        VRLog.i(TAG, "1. check ServiceStatus");
        if (5 != ServiceInfo.sServiceStatus) {
            VRLog.e(TAG, "VRConstants.ServiceStatus.RECORD_PAUSE != ServiceInfo.sServiceStatus");
            return false;
        }

        VRLog.i(TAG, "2. check Null Pointer");
        if (null == ServiceInfo.sRecorder) {
            VRLog.e(TAG, "null == ServiceInfo.sRecorder");
            return false;
        }

        VRLog.i(TAG, "3. pause music/stop fm radio");
        boolean isMusicPlaying = mVRServiceAudioManager.isMusicActive();
        VRIntentUtils.broadcastPauseMusicBGM(mContext);
        VRIntentUtils.broadcastStopFmRadioBGM(mContext);

        VRLog.i(TAG, "4. audio focus gain");
        int rc = mVRServiceAudioManager.requestAudioFocus(
                mVRServiceMediaListener.mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        VRLog.d(TAG, "requestAudioFocus() = " + rc);
        if (isMusicPlaying == true) {
            try {
                VRLog.i(TAG, "Sleep :200 ms");
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                VRLog.e(TAG, "sleep() for stop wait interrupted");
            }
        }
        try {
            VRLog.i(TAG, "6. register OnInfoListener");
            // Listeners are registered again before resume() so that info and error callbacks
            // reach the current listener objects.
            ServiceInfo.sRecorder.setOnInfoListener(mVRServiceMediaListener.mOnInfoListener);
            ServiceInfo.sRecorder.setOnErrorListener(
                    mVRServiceMediaListener.mMediaRecorderOnErrorListener);

            VRLog.i(TAG, "7. MediaRecorderEx resume()");
            ServiceInfo.sRecorder.resume();
            VRUtils.broadcastLdbLog(mContext, "Recording_start",
                                        VRSettingsUtils.getAudioSettingValue(mContext));
        } catch (Exception e) {
            mVRServiceErrorHandler.setError(1004);
            e.printStackTrace();
            return false;
        }

        // Loopback 1 is restored only with a wired headset, recording mode 0 and mic index 0.
        if (VRUtils.isWiredHeadsetOn(mContext) == true
                && RecorderInfo.sRecordingMode == 0
                && VRUtils.getMicSettingIndex(mContext,
                        "micvalue_preference") == 0) {
            setLoopback(1);
        }

        VRLog.i(TAG, "8. changed ServiceStatus");
        // The status returns to 3 before the notification is built, and the notification shows the
        // cumulative time counted so far.
        ServiceInfo.sServiceStatus = 3;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);
        mVRServiceAudioManager.registerRemoteControl();

        VRLog.i(TAG, "9. startVRForeground");
        createRecordNotification(ServiceInfo.sCumulativeRecordingTime);

        // The resume time is recorded and the pause time cleared. excuteRecordingStop reads a zero
        // pause time with a positive resume time as "running after a resume".
        ServiceInfo.sRecorderResumeMills = SystemClock.elapsedRealtime();
        ServiceInfo.sRecorderPauseMills = 0l;
        VRLog.i(TAG, "Notification register = 3");

        VRLog.i(TAG, "10. WakeLock acquire");
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 263, 0, 0, 0l);
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 258, 0, 0, 10000l);
        return true;
    }

    /**
     * Valid only from status 3 with a live recorder. On success it publishes status 5, adds the
     * active stretch to the cumulative time and shows the paused notification.
     */
    public boolean pauseRecording() {
        VRLog.i(TAG, "-- pauseRecording() : START --");

        VRLog.i(TAG, "1. ServiceStatus check");
        if (3 != ServiceInfo.sServiceStatus) {
            VRLog.e(TAG, "VRConstants.ServiceStatus.RECORDING != ServiceInfo.sServiceStatus");
            return false;
        }

        VRLog.i(TAG, "2. null check");
        if (null == ServiceInfo.sRecorder) {
            VRLog.e(TAG, "null == ServiceInfo.sRecorder");
            return false;
        }

        VRLog.d(TAG, "2-1. remainTime Check");
        // Enforces at least 1100 ms since start: a recording started 300 ms ago waits 800 ms, and
        // one started 2 s ago does not wait. The reference is sRecorderStartMills, not the last
        // resume time.
        long stopWaitTime = 1100L
                - (SystemClock.elapsedRealtime() - ServiceInfo.sRecorderStartMills);

        if (0 < stopWaitTime) {
           try {
                    Thread.sleep(stopWaitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mVRServiceAudioManager.unregisterRemoteControl();

        VRLog.i(TAG, "3. WakeLock release");
        // Message 259 is posted with no delay before pause(). A failing pause() records error 1001
        // and returns false.
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 259, 0, 0, 0l);
        try {
            VRLog.i(TAG, "6. MediaRecorderEx pause()");
            ServiceInfo.sRecorder.pause();
        } catch (Exception e) {
            mVRServiceErrorHandler.setError(1001);
            return false;
        }

        if ((VRUtils.isWiredHeadsetOn(mContext) == true)
                && (RecorderInfo.sRecordingMode == 0)) {

            setLoopback(2);

        }

        VRLog.i(TAG, "7. changed ServiceStatus");
        ServiceInfo.sServiceStatus = 5;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);

        ServiceInfo.sRecorderPauseMills = SystemClock.elapsedRealtime();
        // Without a resume, the stretch is measured from start; after a resume, from the resume.
        // For example, start at 10,000 and pause at 15,000 adds 5,000; resume at 20,000 and pause
        // at 23,000 adds 3,000, giving 8,000.
        if (0 == ServiceInfo.sRecorderResumeMills) {
            ServiceInfo.sCumulativeRecordingTime += ServiceInfo.sRecorderPauseMills - ServiceInfo.sRecorderStartMills;
        } else {
            ServiceInfo.sCumulativeRecordingTime += ServiceInfo.sRecorderPauseMills - ServiceInfo.sRecorderResumeMills;
        }

        VRLog.d(TAG, "ServiceInfo.sCumulativeRecordingTime = " + ServiceInfo.sCumulativeRecordingTime);

        VRUtils.broadcastLdbLog(
                mContext,
                "Recording_pause",
                String.valueOf(ServiceInfo.sCumulativeRecordingTime));

        VRLog.i(TAG, "8. startVRForeground");
        createRecordNotification(ServiceInfo.sCumulativeRecordingTime);

        VRLog.i(TAG, "Notification register = 5");
        // Pending 258 messages are dropped while paused; resumeRecording posts one again.
        mCmdHandler.removeMessages(258);
        return true;
    }

    /**
     * Adds the final active stretch to the cumulative time, logs it, then starts
     * RecordingStopTask, which performs the stop, save and broadcast. No stretch is added while
     * paused, because pauseRecording already counted it.
     */
    public void excuteRecordingStop(int reason) {
        VRLog.w(TAG, "excuteRecordingStop(reason:" + reason + ")");
        mReason = reason;

        // First branch, no pause yet: start at 10,000 and stop at 16,000 adds 6,000. Second
        // branch, running after a resume: 5,000 already counted, resume at 20,000 and stop at
        // 24,000 adds 4,000, for 9,000.
        if (0l == ServiceInfo.sCumulativeRecordingTime) {
            ServiceInfo.sCumulativeRecordingTime += SystemClock.elapsedRealtime()
                    - ServiceInfo.sRecorderStartMills;

        } else if((0l == ServiceInfo.sRecorderPauseMills) && (0l < ServiceInfo.sRecorderResumeMills)){

            ServiceInfo.sCumulativeRecordingTime += SystemClock.elapsedRealtime()
                    - ServiceInfo.sRecorderResumeMills;
        }

        VRLog.d(TAG, "ServiceInfo.sCumulativeRecordingTime = " + ServiceInfo.sCumulativeRecordingTime);

        VRUtils.broadcastLdbLog(
                mContext,
                "Recording_stop",
                Long.toString(ServiceInfo.sCumulativeRecordingTime));

        RecordingStopTask task = new RecordingStopTask(this);
        mRecordingStopTask = task;
        task.setContext(mContext);
        task.execute();
        int curStorage = RecorderInfo.sRecordingMode;
        // Looping state is reset so the next session's first looping file is numbered 1 again. The
        // stop task reads sFullPathName, not these fields.
        mLoopingFileCounter = 1;
        ServiceInfo.sBookmarkNumber = 0;
        mFileNameWithoutExtn = null;
        mFileNameExtn = null;
    }

    /**
     * Builds the next numbered file and hands it to the recorder through setNextOutputFile.
     * savePreviousLoopingFile must follow to save the old file and make this one current in
     * sFullPathName.
     */
    public void executeLooping(int reason) {
        mReason = reason;
        String tmpFilePath = ServiceInfo.sFullPathName;
        // Base and extension are taken once per session from the original path, so suffixes do not
        // stack. With base Rec and extension m4a, the files become Rec_1.m4a, Rec_2.m4a and so on,
        // not Rec_1_2.m4a.
        if (mFileNameWithoutExtn == null && mFileNameExtn == null) {
             mFileNameWithoutExtn = VRFileNameUtils.getFileNameWithoutExtention(tmpFilePath);
             mFileNameExtn = VRFileNameUtils.getFileExtentionName(tmpFilePath);
        }
        mLoopFilePath = mFileNameWithoutExtn + "_" + mLoopingFileCounter + "." +mFileNameExtn;
        mLoopingFileCounter++;
        VRLog.d(TAG, "looping file path:"+mLoopFilePath);
        // With no recorder, the name and counter still advance but nothing is handed over. If
        // setNextOutputFile throws, the error is only printed and the header reset is skipped.
        if (ServiceInfo.sRecorder != null) {
            try {
                ServiceInfo.sRecorder.setNextOutputFile(new File(mLoopFilePath));
                mRecordingBookmarkHeader.resetHeader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finalises one finished file by renaming its hidden form to path and running
     * validateAndInsertFileToDB. Nothing happens for enter mode 3, when the current or start-time
     * recording mode is 1, or when path is null or empty.
     */
    private void saveCurrentFile(String path) {
        boolean toUpdateMediaDB = true;

        if ((3 == ServiceInfo.sEnterMode)
                || (1 == RecorderInfo.sRecordingMode)
                || (1 == mPrevModeIdentifier)) {
            toUpdateMediaDB = false;
            VRLog.d(TAG, " MediaDB not insert");
        }

        if (true == toUpdateMediaDB) {
            VRLog.d(TAG, "update recording file infomation");
            if ((null != path) && (0 < path.length())) {
                boolean result = false;
                File currentFile = null;
                String hiedFullPathName = VRServiceUtils.changeFileNameToHide(path);

                try {
                    // rename the file for removing the mark for save-recording
                    currentFile = new File(path);
                    File hidfile = new File(hiedFullPathName);
                    if ((null != hidfile) && (null != currentFile)) {
                        result = hidfile.renameTo(currentFile);
                    }
                    VRLog.i(TAG, "rename " + hiedFullPathName + " To " + path + " : " + result);
                } catch (Exception e) {
                    // A rename exception records error 1003 but does not stop the database step.
                    mVRServiceErrorHandler.setError(1003);
                }
                boolean saveResult = validateAndInsertFileToDB(currentFile);
                if(!saveResult) VRLog.i(TAG, "file not saved");
            }
        }
    }

    /**
     * Closes out the file that was being written before executeLooping switched outputs. It saves
     * that file, marks the current recording time as the new loop start, makes the looping file
     * current and restarts bookmark numbering.
     */
    public void savePreviousLoopingFile() {
        saveCurrentFile(ServiceInfo.sFullPathName);
        ServiceInfo.sLoopFileStartTime = ServiceInfo.sRecordingTime;
        VRLog.d(TAG, "sLoopFileStartTime:"+ServiceInfo.sLoopFileStartTime);
        ServiceInfo.sFullPathName = mLoopFilePath;
        ServiceInfo.sBookmarkNumber = 0;
    }

    public void createNotification() {
        // Rebuilds the notification for the current status, using the time reported by
        // IVRRecordServiceUtils.getRecordingTime.
        long recordingTime = IVRRecordServiceUtils.getRecordingTime();
        createRecordNotification(recordingTime);
    }
    /**
     * Status 3 shows the recording notification, with its icon chosen by sIsSignBoardEnabled.
     * Status 5 shows the paused notification, always with sCumulativeRecordingTime instead of the
     * argument. Any other status shows nothing.
     */
    private void createRecordNotification(long recordingTime) {

        switch (ServiceInfo.sServiceStatus) {
            case 3: {
                if (VRConfig.sIsSignBoardEnabled) {
                    mVRServiceNotiManager.startVRForeground(
                            R.drawable.stat_notify_voice_rec,
                            R.string.sp_recording_SHORT,
                            recordingTime,
                            "com.lge.hifirecorder.HifiRecorder");
                } else {
                    mVRServiceNotiManager.startVRForeground(
                            R.drawable.indicator_recording,
                            R.string.sp_recording_SHORT,
                            recordingTime,
                            "com.lge.hifirecorder.HifiRecorder");
                }
            }
                break;
            case 5: {
                mVRServiceNotiManager.startVRForeground(
                        R.drawable.stat_notify_voice_pause,
                        R.string.paused,
                        ServiceInfo.sCumulativeRecordingTime,
                        "com.lge.hifirecorder.HifiRecorder");
            }
                break;
            default:
                break;
        }
    }
    /**
     * The bookmark count rises on every call, whatever addBookmarkToJSON returns.
     */
    public boolean addBookmarkAtPos(String bookmarkName, long bookmarkPos) {

        ServiceInfo.sBookmarkNumber++;
        return mRecordingBookmarkHeader.addBookmarkToJSON(bookmarkName, bookmarkPos);
    }
    /**
     * First stage of stopping, run by RecordingStopTask before the recorder's stop(). It checks
     * state, waits out the minimum time, drops silent mode and remote control, and publishes
     * status 7. The recorder itself is stopped in doInBackground and released in stopEnd. A false
     * return makes the task skip every later step.
     */
    private boolean stopRecording() {
        VRLog.d(TAG, "-- stopRecording("+mReason+") : START --");

        VRLog.d(TAG, "1. ServiceStatus Check");
        VRUtils.clearOrientation();
        // Only statuses accepted by VRActiveStatus.isRecordActive go on. A missing recorder
        // records error 1001.
        if ((false == VRActiveStatus.isRecordActive(ServiceInfo.sServiceStatus))) {
            VRLog.e(TAG, "(VRConstants.ServiceStatus.RECORDING != ServiceInfo.sServiceStatus)"
                    + " && (VRConstants.ServiceStatus.RECORD_PAUSE != ServiceInfo.sServiceStatus)");
            return false;
        }

        VRLog.d(TAG, "2. Null check");
        if (null == ServiceInfo.sRecorder) {
            VRLog.e(TAG, "null == ServiceInfo.sRecorder");
            mVRServiceErrorHandler.setError(1001);
            return false;
        }

        VRLog.d(TAG, "3. remainTime Check");
        // Same 1100 ms minimum as pauseRecording, measured from the original start.
        long stopWaitTime = 1100L
                - (SystemClock.elapsedRealtime() - ServiceInfo.sRecorderStartMills);
        if (0 < stopWaitTime) {
           try {
                Thread.sleep(stopWaitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        VRLog.d(TAG, "4. setSilentMode(false)");
        mVRServiceAudioManager.setSilentMode(false);
        mVRServiceAudioManager.unregisterRemoteControl();

        VRLog.d(TAG, "5. WakeLock release");
        // Here 259 is posted with a 7000 ms delay, unlike the immediate post in pauseRecording.
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 259, 0, 0,
                7000L);

        VRLog.d(TAG, "changed ServiceStatus");
        ServiceInfo.sServiceStatus = 7;
        ServiceInfo.sClearAll = false;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);

        // With the task removed, the foreground notification stays until stopEnd removes it, so
        // for a given flag value only one of the two places stops it.
        if (false == mIsTaskRemoved) {
            VRLog.d(TAG, "6. stopForeground(true)");
            mVRServiceNotiManager.stopVRForeground();
        }

        VRLog.d(TAG, "7. MediaRecorderEx stop()/release()");

        return true;
    }

    /**
     * Nothing happens for reason 3. If the folder key flag is set, it is only cleared. Otherwise,
     * when space has run out, storage 0 shows the SD-full message on removable, non-eMMC setups
     * and the internal-full message elsewhere; any other storage shows the SD-full message. When
     * space remains, the saved toast appears unless the reason is 5.
     */
    private void onSuccessfullMediaInsertion() {
        if (3 != mReason) {
            if (false == VRGlobals.isFolderKey()) {
                if (false == mRemainingTimeCalculator.diskSpaceAvailable()) {
                    if (0 == ServiceInfo.sStorageIndex) {
                        if ((VRConfig.USAGE_EMMC == false) && (true == VRConfig.IS_EXTERNAL_STORAGE_REMOVABLE)) {

                            showSDCardFullPopup();
                        } else {
                            if (mIsTaskRemoved) {
                                VRAccessUtils.toastMsg(mContext, R.string.sp_message_internal_memory_full_NORMAL);
                            }
                            else {
                                // The internal-full message goes to the handler as message 257,
                                // arg 10, with a 100 ms delay; it becomes a direct toast when the
                                // task is removed.
                                VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 10,
                                    (R.string.sp_message_internal_memory_full_NORMAL), 100L);
                            }
                        }
                    } else {
                        showSDCardFullPopup();
                    }

                } else {
                    if (mReason != 5)
                        VRAccessUtils.toastMsg(mContext,R.string.sp_ar_toast_record_saved);
                }
            } else {
                VRGlobals.setFolderKey(false);
            }
        }
    }

    /**
     * Like the internal-full case: a direct toast when the task is removed, otherwise message 257
     * with arg 10 after 100 ms.
     */
    private void showSDCardFullPopup() {
        if (mIsTaskRemoved) {
            VRAccessUtils.toastMsg(mContext, R.string.sp_message_SD_card_full_NORMAL);
        } else {
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 257, 10,
                    (R.string.sp_message_SD_card_full_NORMAL), 100L);
        }
    }

    /**
     * Reason 1 deletes the file and reapplies headset loopback, so the existence check below then
     * fails and nothing is inserted. Reason 4 skips insertion. Any other reason writes bookmarks
     * into the file header and inserts the file into the media database.
     */
    private boolean validateAndInsertFileToDB(File currentFile) {
        if (mReason == 1) {
            currentFile.delete();
            handleBackKeyReasonLoopback();
        }
        if (currentFile != null && currentFile.exists()) {
            if (4 != mReason) {

                mRecordingBookmarkHeader.addBookmarkToHeader(currentFile, VRConfig.sFileMimeTyeGeneral);

                int mediaMount = VRStorageStatus.getMemoryMountStatus(ServiceInfo.sRecordingStorageIndex);

                // Insertion happens only when the recording storage mount status is 1 or 65536.
                // Any other status is logged and the method still returns true.
                if ((1 != mediaMount) && (65536
                        != mediaMount)) {
                    VRLog.e(TAG, "db insert failed => sdcard unmounted");
                } else {
                    Uri sampleUri = CommonUtils.addToMediaDB(mContext, ServiceInfo.sEnterMode, currentFile);
                    // A null URI records error 1005 and returns false, which makes stopEnd return
                    // before it sets status 2.
                    if (null == sampleUri) {
                        VRLog.e(TAG, "false == stopRecording(), null == sampleUri");
                        mVRServiceErrorHandler.setError(1005);
                        return false;
                    } else {
                        onSuccessfullMediaInsertion();
                    }
                }
            }
        }

        // For any positive reason other than 5 and 9, the current path is cleared, so the
        // stop-complete broadcast then carries a null fullpathname. Reason 0 and negative reasons
        // keep it.
        if (mReason > 0 && mReason != 5 && mReason != 9) {
            VRLog.e(TAG, "~~~~~~~~~~~~~~~~~~`mReason = " + mReason);
            ServiceInfo.sFullPathName = null;
        }
        return true;
    }

    /**
     * Final stage of stopping, run after the recorder's stop(). It releases the recorder, turns VM
     * mode off, announces that recording has finished, saves the file according to mode and
     * reason, then publishes status 2 and restores shortcuts. Any false return from a save step
     * leaves the status at 7.
     */
    private boolean stopEnd() {
        uninitMediaRecorder();
        mVRServiceAudioManager.setParameters("LG_VM_MODE=OFF");
        VRLog.d(TAG, "8. broadcast - recording finished");
        VRIntentUtils.broadcastRecordingFinish(mContext);

        // Enter mode 3 skips the rename and save entirely.
        if (3 != ServiceInfo.sEnterMode) {

            VRLog.d(TAG, "10. update recording file infomation");
            if ((null != ServiceInfo.sFullPathName) && (0 < ServiceInfo.sFullPathName.length())) {
                boolean result = false;
                File renamedFile = null;
                File currentFile = null;
                String hiedFullPathName = VRServiceUtils.changeFileNameToHide(ServiceInfo.sFullPathName);

                // The hidden file is renamed to the real name. A false result is only logged, but
                // an exception records error 1003 and returns false.
                try {
                    // rename the file for removing the mark for save-recording
                    currentFile = new File(ServiceInfo.sFullPathName);
                    File hidfile = new File(hiedFullPathName);
                    if ((null != hidfile) && (null != currentFile)) {
                        result = hidfile.renameTo(currentFile);
                    }
                    VRLog.i(TAG, "rename " + hiedFullPathName + " To " + ServiceInfo.sFullPathName + " : " + result);
                } catch (Exception e) {
                    mVRServiceErrorHandler.setError(1003);
                    return false;
                }

                // Mode-1 sessions outside attach mode have their own path. Reason 1 discards the
                // file. Reasons 5, 7 and 8, or a switch from mode 1 to mode 0, post message 7 with
                // arg 7019 and the reason, rename the file with renameStudioFile and save it under
                // that name. Any other reason leaves the file unsaved in the database.
                if ((false == VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode))
                    && ((1 == RecorderInfo.sRecordingMode)
                    || (1 == mPrevModeIdentifier))) {

                    VRLog.i(TAG, "9. Reason" + mReason);
                        if (mReason == 1) {
                            currentFile.delete();
                            handleBackKeyReasonLoopback();
                        } else if (mReason == 5 || mReason == 7
                            || mReason == 8
                            || (RecorderInfo.sRecordingMode == 0 && mPrevModeIdentifier == 1) ) {

                            VRHandlerUtils.sendCommandMsg(
                                mCmdHandler,
                                7,
                                7019,
                                mReason);

                            try {
                                // The renamed file object is used for saving even though
                                // renameTo's result is not checked.
                                renamedFile = new File(VRFileNameUtils.renameStudioFile(mContext, true, ServiceInfo.sFullPathName));
                                currentFile.renameTo(renamedFile);
                            } catch (Exception e) {
                                mVRServiceErrorHandler.setError(1003);
                                return false;
                            }
                            boolean saveResult = validateAndInsertFileToDB(renamedFile);
                            if(!saveResult) return false;
                        VRAccessUtils.toastMsg(mContext,R.string.recording_stopped);
                   }
               } else {
                    // All other sessions save the file directly. Reason 8 additionally posts the
                    // 7019 notice after a successful save.
                    boolean saveResult = validateAndInsertFileToDB(currentFile);
                    if(!saveResult) return false;
                    if (mReason == 8) {
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7019, mReason);
                    }
                }
            }
        }

        VRLog.d(TAG, "12. changed ServiceStatus");
        // Status 2 is published, and mPrevModeIdentifier is aligned with the current mode so the
        // next session starts without a pending mode-1 carry-over.
        ServiceInfo.sServiceStatus = 2;
        disableShortcuts(false);
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);
        mPrevModeIdentifier = RecorderInfo.sRecordingMode;
        if (mIsTaskRemoved) {
            VRLog.d(TAG, "13. stopForeground(true)");
            mVRServiceNotiManager.stopVRForeground();
            mIsTaskRemoved = false;
        }
        // Drops any pending 258 message posted at start or resume.
        mCmdHandler.removeMessages(258);
        return true;
    }

    /**
     * Runs when a reason-1 stop deletes the file. With mic index 0 or the ASMR preset, and outside
     * the Normal preset and attach mode, it sets the channel count from orientation (1 in
     * portrait, 2 otherwise). It then rebuilds a recorder through initMediaRecorder if none
     * exists, and reapplies headset loopback. The channel count is stored in VRConfig, so the next
     * recording uses it too.
     */
    void handleBackKeyReasonLoopback() {
        if ((0 == VRUtils.getMicSettingIndex(mContext,
                "micvalue_preference"))
                || (true == VRCheckUtils.isPresetASMRMode())) {
            if ((VRCheckUtils.isPresetNormalMode() != true)
                    && (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) != true)) {
                if (true == VRUtils.isPortraitMode(mContext)) {
                    VRConfig.sAudioChannelGeneral = 1;
                } else {
                    VRConfig.sAudioChannelGeneral = 2;
                }
                initMediaRecorder();
                initLoopbackHeadSetOn();
            }
        }
    }

    /**
     * Static so it can be called without an instance. It does nothing when there is no recorder,
     * in attach mode or in the Normal preset. The recorder's setLoopback(int) is looked up by
     * reflection, so if the method is missing or throws, a stack trace is printed and the call has
     * no effect.
     */
    public static void setLoopback(int mode) {
        VRLog.d(TAG, "setLoopback :starting "+mode);

        if(ServiceInfo.sRecorder == null)
            return;
        if (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) == true
                || VRCheckUtils.isPresetNormalMode() == true) {
            VRLog.d(TAG, "setLoopback :attachmode || preset mode ignore it ");
        } else {
            try {
                VRLog.d(TAG, "setLoopback : " + mode);
                Method method = ServiceInfo.sRecorder.getClass().getMethod(
                       "setLoopback", new Class<?>[] {
                        int.class });

                method.invoke(ServiceInfo.sRecorder, new Object[] { mode });

            } catch (Exception re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * Marks the release as in progress, sets loopback 2 while the recorder still exists
     * (setLoopback needs it), turns reverb off unless the mode is 1, then releases and clears the
     * shared reference. With no recorder it does nothing.
     */
    public void uninitMediaRecorder() {
        VRLog.d(TAG, "uninitMediaRecorder");

        if (ServiceInfo.sRecorder != null) {
            ServiceInfo.sRecorderReleaseProgress = true;
            VRLog.d(TAG, "uninitMediaRecorder release media recorder");

             setLoopback(2);
             if (RecorderInfo.sRecordingMode != 1) {
                 VRLog.e(TAG, "LG_VM_REVERB=OFF");
                 mVRServiceAudioManager.setParameters("LG_VM_REVERB=OFF"); // UnSet
             }
             ServiceInfo.sRecorder.release();
             ServiceInfo.sRecorder = null;
        }
    }

    /**
     * Outside the Normal preset and attach mode, a wired headset together with mic index 0 or the
     * ASMR preset selects loopback 1; every other case selects loopback 2.
     */
    public void initLoopbackHeadSetOn() {
        if (false == VRCheckUtils.isPresetNormalMode()
                && false == VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)) {
            if (VRUtils.isWiredHeadsetOn(mContext) == true
                    && (0 == VRUtils.getMicSettingIndex(mContext,
                            "micvalue_preference") || true == VRCheckUtils
                            .isPresetASMRMode())) {

                setLoopback(1);

            } else {
                    setLoopback(2);
            }
        }
    }

    /**
     * Sends the rotation as the mic selection mode when hifi is supported, the rotation is not -1,
     * and the mode is neither the Normal preset nor attach.
     */
    private void initConfigurationAudioZoom() {
        if (VRConfig.sSupportHifiRecording == false) {
            return;
        }
        int value = VRUtils.getRotation(mContext);
        if (value != -1 && VRCheckUtils.isPresetNormalMode() != true
                && VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) != true) {
            mVRServiceAudioManager.setParameters("AUDIO_MIC_SELECTON_MODE=" + value);
        }
    }

    /**
     * Only the Custom preset sends manual gain, LCF and LMT. Each value comes from
     * getCurrentSeekvalue with its own default and index: 0, 2 and 3.
     */
    private void sendCurrentSeek() {
        if (VRCheckUtils.isPresetCustomMode() == true) {
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_TX_GAIN="
                    + VRUtils.getCurrentSeekvalue(mContext,
                            VRConstants.sDEFAULT_GAIN_VALUE, 0));
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_LCF="
                    + VRUtils.getCurrentSeekvalue(mContext,
                            VRConstants.sDEFAULT_LCF_VALUE, 2));
            mVRServiceAudioManager.setParameters("MANUAL_AUDIO_LMT="
                    + VRUtils.getCurrentSeekvalue(mContext,
                            VRConstants.sDEFAULT_LMT_VALUE, 3));
        }
    }

    /**
     * Presets are tested in order Concert, ASMR and Normal, and anything else is sent as Custom.
     * The preset's own gain, LCF and LMT values are then read back through setPresetParameter.
     * Attach mode and a missing audio manager skip all of this.
     */
    private void setCurrentPresetmode() {
        if (mVRServiceAudioManager != null
                && false == VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)) {
            VRLog.i(TAG, "setCurrentPresetmode");
            if (VRCheckUtils.isPresetConcertMode() == true) {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=CONCERT");
            } else if (VRCheckUtils.isPresetASMRMode() == true) {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=ASMR");
            } else if (VRCheckUtils.isPresetNormalMode() == true) {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=NORMAL");
            } else {
                mVRServiceAudioManager.setParameters("MANUAL_AUDIO_PRESET=CUSTOM");
            }
            setPresetParameter(RecorderInfo.sPresetMode);
        }
    }

    /**
     * Reads the preset parameter back and splits it on runs of '=' and '/'. Token 0 is the key,
     * and tokens 1 to 3 are stored as gain, LCF and LMT for the given preset. For example,
     * MANUAL_AUDIO_PRESET=a/b/c gives four tokens, with a as gain. A null reply or fewer than four
     * tokens changes nothing.
     */
    public void setPresetParameter(int value) {
        String presetParameter = mVRServiceAudioManager.getParameters("MANUAL_AUDIO_PRESET");
        if (presetParameter != null) {
            String[] tokens = presetParameter.split("[=/]+");
            VRLog.i(TAG, "setPresetParameter:lenth" + tokens.length);
            if (tokens.length >= 4) {
                VRUtils.setPresetGain(tokens[1], value);
                VRUtils.setPresetLCF(mContext, tokens[2], value);
                VRUtils.setPresetLMT(mContext, tokens[3], value);
            }
        }
    }

    public void setInCallstate(boolean value){
        mIncall = value;
    }

    /**
     * Recording mode 2 leaves shortcuts untouched. Otherwise true disables the dynamic shortcuts
     * and false creates them again.
     */
    private void disableShortcuts(boolean value) {
        if(RecorderInfo.sRecordingMode == 2) return;

        DynamicShortcutsUtils mShortcutUtil = DynamicShortcutsUtils.getInstance(mContext);

        if(value) {
            mShortcutUtil.disableShortcuts();
        } else {
            mShortcutUtil.createShortcuts();
        }
    }

    /**
     * Runs the stop in three stages against a handler held through WeakAsyncTask: stopRecording
     * first, the recorder's stop() in doInBackground, then stopEnd and the completion broadcast.
     */
    private final static class RecordingStopTask extends WeakAsyncTask<Integer, Integer, Void, VRServiceRecordHandler> {
        private Context mContext = null;
        /**
         * Result of stopRecording; when false, doInBackground and onPostExecute return without
         * doing anything.
         */
        private boolean mStopStarted = false;

        public RecordingStopTask(VRServiceRecordHandler target) {
            super(target);
        }
        /**
         * Context used for the completion broadcast; excuteRecordingStop sets it before execute().
         */
        public void setContext(Context context) {
            mContext = context;
        }
        @Override
        protected void onPreExecute(VRServiceRecordHandler target) {
            VRLog.i(TAG, "stop onPreExecute()");
            super.onPreExecute(target);

            mStopStarted = target.stopRecording();
            if (!mStopStarted) {
                return;
            }

            // For reasons other than 1 and 3, a cumulative time above
            // SAVING_DIALOG_POPUP_LIMIT_TIME posts message 7 with arg 7009.
            if ((3 != target.mReason)
                && (1 != target.mReason)
                && (ServiceInfo.sCumulativeRecordingTime > VRConstants.SAVING_DIALOG_POPUP_LIMIT_TIME)) {
                VRLog.w(TAG, "ServiceInfo.sCumulativeRecordingTime = " + ServiceInfo.sCumulativeRecordingTime);
                VRHandlerUtils.sendCommandMsg(target.mCmdHandler, 7, 7009, 0);
            }
        }

        /**
         * An IllegalStateException from stop() is only logged. Any other exception records error
         * 1004. In both cases onPostExecute still runs stopEnd.
         */
        @Override
        protected Void doInBackground(VRServiceRecordHandler target, Integer... params) {
            if (!mStopStarted) {
                return null;
            }
            try {
                ServiceInfo.sRecorder.stop();
            } catch (IllegalStateException illegalStateExcept) {
                VRLog.e(TAG, "IllegalStateException) 6-1. MediaRecorderEx stop()");
            } catch (Exception e) {
                e.printStackTrace();
                target.mVRServiceErrorHandler.setError(1004);
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(VRServiceRecordHandler target, Void result) {
            super.onPostExecute(target, result);
            if (!mStopStarted) {
                return;
            }

            // stopEnd's return value is ignored, so the broadcast below is sent even when saving
            // failed.
            target.stopEnd();

            // Reasons other than 1 and 3 broadcast STOPCOMPLETE with the reason, path, enter mode
            // and status; the path is read after stopEnd, so it may already be null. Reasons 1 and
            // 3 post message 7 with arg 7011 instead.
            if ((1 != target.mReason)
                && (3 != target.mReason)) {
                VRLog.d(TAG, "-- sendBroadcast RECORDING_STOP_COMPLETE");
                VRLog.d(TAG, "ServiceInfo.sFullPathName = " + ServiceInfo.sFullPathName);
                VRLog.d(TAG, "ServiceInfo.sEnterMode = " + ServiceInfo.sEnterMode);
                VRLog.d(TAG, "ServiceInfo.sServiceStatus = " + ServiceInfo.sServiceStatus);
                {
                    Intent intent = new Intent("com.lge.hifirecorder.STOPCOMPLETE");
                    intent.putExtra("recordingStopReason", target.mReason);
                    intent.putExtra("fullpathname", ServiceInfo.sFullPathName);
                    // The editor path extra is added only outside attach mode.
                    if (!VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode))
                        intent.putExtra("editor_fullpathname", ServiceInfo.sFullPathName);
                    intent.putExtra("entermode", ServiceInfo.sEnterMode);
                    intent.putExtra("serviceStatus", ServiceInfo.sServiceStatus);
                    intent.putExtra("Recordig_OK", true);
                    mContext.sendBroadcast(intent);
                }
            } else {
                VRHandlerUtils.sendCommandMsg(target.mCmdHandler, 7, 7011, 0);
            }
        }
    }
}
