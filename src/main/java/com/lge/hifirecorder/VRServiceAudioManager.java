/*
 * Wraps the system AudioManager and a vibration-mute system service behind null checks. Before
 * initVRServiceAudioManager sets the context, each query returns a fixed fallback (-2, false,
 * AUDIOFOCUS_REQUEST_FAILED or "invalid") and each setter does nothing. Muting of the notification
 * and system streams is tracked in mIsSilentModeSet, so unmuting only reverses a mute made here.
 * registerRemoteControl and unregisterRemoteControl create and release one MediaSession whose
 * callback forwards media button intents to a RemoteControlReceiver. A lazily created shared
 * instance is available through getinstance, separate from any instance made with new.
 */
package com.lge.hifirecorder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManagerEx;
import android.media.AudioRecordingConfiguration;
import android.media.session.MediaSession;

import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRMediabuttonUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.VolumeVibratorManager;
import com.lge.utils.VRLog;

import java.util.List;

public class VRServiceAudioManager {
    /** TAG */
    private static final String TAG = "VRServiceAudioManager";
    /**
     * Created on the first getinstance call and reused afterwards.
     */
    private static VRServiceAudioManager sVRServiceAudioManager;

    private Context mContext;
    private AudioManager mAudioManager = null;
    private RemoteControlReceiver mRemoteControlReceiver;
    /**
     * Exists only between registerRemoteControl and unregisterRemoteControl, like the session and
     * the receiver.
     */
    private MediaSessionCallback sessionCallback;

    /**
     * Returned by getParameters when there is no AudioManager.
     */
    private static final String PRESET_MODE = "invalid";

    /** Reference class for MediaSession */
    private MediaSession mMediaSession;

    private class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            // Only media button intents are forwarded, and only while a session and a receiver are
            // registered; the base callback still handles every event afterwards.
            if (mediaButtonIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)
                    && mRemoteControlReceiver != null && mMediaSession != null) {
                VRLog.d(TAG, "mediasession onMediaButtonEvent");
                mRemoteControlReceiver.handleMediaButtonEvent(mContext, mediaButtonIntent);
            }

            return super.onMediaButtonEvent(mediaButtonIntent);
        }
    }

    /**
     * Looked up once by initVolumeVibratorServices; while it is null, setVibrateMute does nothing.
     */
    private VolumeVibratorManager mVibratorManager = null;
    /**
     * True only after setSilentMode(true) has muted the streams here, so a later
     * setSilentMode(false) knows there is something to undo.
     */
    private boolean mIsSilentModeSet = false;

    /**
     * Plain stored flag set by callers; nothing here queries the headset itself.
     */
    private boolean mIsHeadSetHasMic = false;

    public static VRServiceAudioManager getinstance() {
        if (null == sVRServiceAudioManager) {
            sVRServiceAudioManager = new VRServiceAudioManager();
        }
        return sVRServiceAudioManager;
    }

    /**
     * Must be called before the other methods have any effect; VRService calls it right after
     * constructing this object.
     */
    public void initVRServiceAudioManager(Context context) {
        mContext = context;

        // Until this line runs, mAudioManager stays null, which is what every fallback branch
        // checks.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        initVolumeVibratorServices();

    }

    private void initVolumeVibratorServices() {
        // The null check keeps a second init call from fetching the service again.
        if (null == mVibratorManager) {
            mVibratorManager = (VolumeVibratorManager)(new LGContext(mContext))
                    .getLGSystemService("volumevibrator");
        }
    }

    /**
     * On true, mutes the notification and system streams and vibration. On false, unmutes only if
     * the flag shows this object muted them. For example, VRService.onDestroy calling
     * setSilentMode(false) with no earlier true leaves volumes untouched. On a tablet in vibrate
     * or silent ringer mode, neither branch runs.
     */
    public void setSilentMode(boolean bset) {
        VRLog.i(TAG, "setSilentMode() bset : " + bset);
        if (null == mAudioManager) {
            return;
        }

        if (true == isPossibleSlientMode(mAudioManager)) {
            if (true == bset) {
                mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_NOTIFICATION,
                        AudioManagerEx.ADJUST_MUTE, 0);
                mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_SYSTEM,
                        AudioManagerEx.ADJUST_MUTE, 0);
                setVibrateMute(true);
                mIsSilentModeSet = true;
            } else if (true == mIsSilentModeSet) {
                mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_NOTIFICATION,
                        AudioManagerEx.ADJUST_UNMUTE, 0);
                mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_SYSTEM,
                        AudioManagerEx.ADJUST_UNMUTE, 0);
                setVibrateMute(false);
                mIsSilentModeSet = false;
            }
        }
    }

    public void registerRemoteControl() {
        // An existing session is kept, so repeated calls create only one.
        if (mMediaSession == null) {
            VRLog.d(TAG, "registerRemoteControl");
            VRMediabuttonUtils.setReceiveMediaButton(true);
            // The session tag is the simple class name of the stored context.
            mMediaSession =
                    new MediaSession(mContext, mContext.getClass().getSimpleName());
            mRemoteControlReceiver = new RemoteControlReceiver();

            /** Set media button receiver of media session */
            Intent mMediaButtonReceiverIntent =
                    new Intent(mContext, RemoteControlReceiver.class);
            // The broadcast PendingIntent targets RemoteControlReceiver; FLAG_UPDATE_CURRENT
            // reuses a matching existing PendingIntent and updates its extras.
            final PendingIntent mediaButtonReceiverPI = PendingIntent.getBroadcast(
                    mContext, 0, mMediaButtonReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mMediaSession.setMediaButtonReceiver(mediaButtonReceiverPI);

            sessionCallback = new MediaSessionCallback();
            // The callback is attached before the session is activated, so it is in place for the
            // first event.
            mMediaSession.setCallback(sessionCallback);
            mMediaSession.setActive(true);
        }
    }

    public void unregisterRemoteControl() {
        VRLog.d(TAG, "unregisterRemoteControl XXXX");
        // Does nothing when no session exists. Otherwise the session is deactivated, released and
        // cleared, so a later registerRemoteControl can build a new one.
        if (mMediaSession != null) {
            VRMediabuttonUtils.setReceiveMediaButton(false);
            mMediaSession.setActive(false);
            mMediaSession.release();
            mRemoteControlReceiver = null;
            mMediaSession = null;
            sessionCallback = null;
        }
    }

    /**
     * Unlike setSilentMode, this keeps no flag and leaves vibration alone. The system stream is
     * muted or unmuted only when VRCheckUtils.is12Key() holds, and unmuting runs regardless of any
     * earlier mute.
     */
    public void setNotiSilent(boolean set) {
        if (null == mAudioManager) {
            return;
        }

        if (set) {
            mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_NOTIFICATION,
                    AudioManagerEx.ADJUST_MUTE, 0);
            if (VRCheckUtils.is12Key()) {
                mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_SYSTEM,
                        AudioManagerEx.ADJUST_MUTE, 0);
            }

        } else {
            mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_NOTIFICATION,
                    AudioManagerEx.ADJUST_UNMUTE, 0);
            if (VRCheckUtils.is12Key()) {
                mAudioManager.adjustStreamVolume(AudioManagerEx.STREAM_SYSTEM,
                        AudioManagerEx.ADJUST_UNMUTE, 0);
            }
        }
    }

    public void setParameters(String para) {
        if (null == mAudioManager) {
            return;
        }

        VRLog.i(TAG, "setParameters::keyValuePairs:" + para);
        // Takes a raw key=value string, such as the mode switch VRService.onDestroy sends.
        mAudioManager.setParameters(para);
    }

    public int getMode() {
        if (null != mAudioManager) {
            return mAudioManager.getMode();
        }

        // -2 equals AudioManager.MODE_INVALID and signals that no AudioManager was obtained.
        return -2;
    }

    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (null != mAudioManager) {
            mAudioManager.abandonAudioFocus(listener);
        }
    }

    public boolean isMusicActive() {
        if (null != mAudioManager) {
            return mAudioManager.isMusicActive();
        }

        return false;
    }

    public int requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener,
            int streamType, int durationHint) {
        if (null != mAudioManager) {
            return mAudioManager.requestAudioFocus(listener, streamType, durationHint);
        }

        // A missing AudioManager is reported the same way as a denied focus request.
        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    public boolean isRecording() {
        if (mAudioManager != null) {
            List<AudioRecordingConfiguration> mAudioRecorderList =
                    mAudioManager.getActiveRecordingConfigurations();
            // Any non-empty list counts as recording; entries are not filtered by which app owns
            // them.
            if (mAudioRecorderList != null && false == mAudioRecorderList.isEmpty()) {
                VRLog.i(TAG, "mAudioRecorderList"
                        + " size = " + mAudioRecorderList.size());
                return true;
            }

        }
        return false;
    }

    public void setStreamVolume(int mode, int index) {
        if (null != mAudioManager) {
            // The index argument is passed as the volume index, with no flags.
            mAudioManager.setStreamVolume(mode, index, 0);
        }
    }

    public void setVibrateMute(boolean mute) {
        if (mVibratorManager != null) {
            mVibratorManager.setVibrateMute(mute);
        }
    }

    public void setHeadSetHasMic(boolean mode) {
        mIsHeadSetHasMic = mode;

    }

    public boolean isHeadSetHasMic() {
        return mIsHeadSetHasMic;
    }

    private boolean isPossibleSlientMode(AudioManager audioManager) {
        // Silent mode is refused only on tablets whose ringer is in vibrate or silent mode; on
        // other devices it is always allowed.
        if (VRConfig.IS_TABLET
                && (audioManager.getRingerMode() == AudioManagerEx.RINGER_MODE_VIBRATE
                        || audioManager.getRingerMode() == AudioManagerEx.RINGER_MODE_SILENT)) {
            return false;
        }

        return true;
    }

    public String getParameters(String param) {
        if (null != mAudioManager) {
            return mAudioManager.getParameters(param);
        }

        // Falls back to the PRESET_MODE constant instead of null.
        return PRESET_MODE;
    }

}
