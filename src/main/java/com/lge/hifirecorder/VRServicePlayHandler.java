/*
 * Plays the recording named by ServiceInfo.sFullPathName through one MediaPlayer kept in the
 * shared static ServiceInfo.sPlayer. The service status in ServiceInfo.sServiceStatus acts as the
 * state that start, pause, resume and stop check and update. initVRServicePlayHandler must run
 * first to supply the context, command handler and managers that the other methods use. Starting
 * clears any old player, opens a FileInputStream, requests audio focus, then builds, prepares,
 * seeks and starts the player and switches the foreground notification to playing. Pause only
 * proceeds from status 4 (logged as PLAYING) and resume only from 6 (logged as PLAY_PAUSE); stop
 * releases the player, drops the notification and posts the new status to the command handler.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;

import com.lge.hifirecorder.utils.VRActiveStatus;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.hifirecorder.utils.VRIntentUtils;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VRServicePlayHandler {

    private static final String TAG = "VRServicePlayHandler";

    /**
     * Opened by createInputStreamResources and handed to createMediaplayer, which closes it in its
     * finally block once the player holds its descriptor; each start reassigns it and it is never
     * set back to null.
     */
    FileInputStream mInputStream = null;

    private Context mContext;
    private VRServiceErrorHandler mVRServiceErrorHandler = null;
    private VRServiceMediaListener mVRServiceMediaListener = null;
    private VRServiceAudioManager mVRServiceAudioManager = null;
    private VRServiceNotiManager mVRServiceNotiManager = null;
    private Handler mCmdHandler = null;


    /**
     * Must be called before any start, pause, resume or stop, because those methods dereference
     * these fields without null checks.
     */
    public void initVRServicePlayHandler(Context context, 
                                         Handler commandHandler, 
                                         VRServiceNotiManager vrServiceNotiManager,
                                         VRServiceMediaListener vrServiceMediaListener,
                                         VRServiceAudioManager vrServiceAudioManager,
                                         VRServiceErrorHandler vrServiceErrorHandler
                                         ) {
        mContext = context;
        mVRServiceErrorHandler = vrServiceErrorHandler;
        mCmdHandler = commandHandler;
        mVRServiceAudioManager = vrServiceAudioManager;
        mVRServiceMediaListener = vrServiceMediaListener;
        mVRServiceNotiManager = vrServiceNotiManager;
    }



    /*=========================================
       library Setup
    =========================================*/

    private boolean createMediaplayer(FileInputStream FIS, int startPosition, boolean startInMilli) {

        // Builds, prepares, seeks and starts a new player on FIS's descriptor; if any step throws
        // it sets an error code and returns false, and FIS is closed on every path.
        boolean result = true;

        // test mode plays muted
        if(3 == ServiceInfo.sEnterMode) {
            mVRServiceAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0);
        }

        try {
            ServiceInfo.sPlayer = new MediaPlayer();
    
            if (null == ServiceInfo.sPlayer) {
                mVRServiceErrorHandler.setError(1002);
                result = false;
            }
            else {
                ServiceInfo.sPlayer.setDataSource(FIS.getFD());
                ServiceInfo.sPlayer.setOnCompletionListener(mVRServiceMediaListener.mOnCompletionListener);
                ServiceInfo.sPlayer.setOnErrorListener(mVRServiceMediaListener.mOnErrorListener);
                // Applies the stored speed to the new player before prepare; its boolean result is
                // ignored here, and its notification refresh only acts if the status is already 4
                // or 6.
                setPlaySpeed();
                ServiceInfo.sPlayer.prepare();
                // The duration is read after prepare, since getDuration needs a prepared player,
                // and the percentage seek below is computed from it.
                ServiceInfo.sDurationMills = ServiceInfo.sPlayer.getDuration();
                if(startInMilli) {
                    ServiceInfo.sPlayer.seekTo(startPosition);
                    VRLog.i(TAG, "13. seekTo("+startPosition+")");
                }
                else {
                    // startPosition is a percentage of the duration
                    int setPosition = (int)((ServiceInfo.sDurationMills * startPosition)/100);
                    // Worked example: a 200000 ms file with startPosition 25 gives (200000 * 25) /
                    // 100 = 50000 ms.
                    ServiceInfo.sPlayer.seekTo(setPosition);
                    VRLog.i(TAG, "13. seekTo("+setPosition+")");
                }
                // start comes after the seek so that playback begins at the requested point.
                ServiceInfo.sPlayer.start();
            }
        } catch(IllegalStateException e) {
            mVRServiceErrorHandler.setError(1004);
            result = false;
        } catch(IllegalArgumentException e) {
            mVRServiceErrorHandler.setError(1004);
            result = false;
        } catch(IOException e) {
            mVRServiceErrorHandler.setError(1004);
            result = false;
        } finally {
            // The stream is closed whether or not the steps above succeeded; an IOException from
            // close sets 1004 and makes the method return false, which skips the status update
            // below.
            try {
                if(null != FIS) {
                    FIS.close();
                }
            } catch(IOException e) {
                mVRServiceErrorHandler.setError(1004);
                result = false;
            }
        }
    
        // The status and notification switch to playing only on success; on failure the status
        // keeps its earlier value.
        if(!result) return false;
    
        // SUCCESS === MEDIAPLAYER IS PLAYING
        updatePlayerServiceStatus(true);
        
        return true;
    }

    /**
     * Sets the shared status to 4 or 6, posts it to the command handler as what 7 with arg 7001,
     * and re-posts the foreground notification with the matching icon, label and current position.
     * Only the playing branch also sends command 263 and broadcasts the "Play" log. Requires a
     * non-null sPlayer because getCurrentPosition is called in both branches.
     */
    private void updatePlayerServiceStatus(boolean isPlaying) {

        if(isPlaying) {
            VRLog.i(TAG, "8. changed ServiceStatus");
            ServiceInfo.sServiceStatus = 4;
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);
            VRLog.i(TAG, "9. startVRForeground");
            mVRServiceNotiManager.startVRForeground(R.drawable.stat_notify_voice_play, 
                                                    R.string.sp_playing_SHORT, 
                                                    ServiceInfo.sPlayer.getCurrentPosition(), 
                                                    "com.lge.action.VR_RECORD_TRIM");
            VRLog.i(TAG, "Notification register = "+ServiceInfo.sServiceStatus);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 263, 0, 0, 0L);
            VRUtils.broadcastLdbLog(mContext, "Play", null);
        } 
        else {
            ServiceInfo.sServiceStatus = 6;
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);
            VRLog.i(TAG, "8. startVRForeground");
            mVRServiceNotiManager.startVRForeground(R.drawable.stat_notify_voice_pause, 
                                                    R.string.paused, 
                                                    ServiceInfo.sPlayer.getCurrentPosition(), 
                                                    "com.lge.action.VR_RECORD_TRIM");
            VRLog.i(TAG, "Notification register = "+ServiceInfo.sServiceStatus);
            VRLog.d(TAG, "9. broadcast - playing finished");
        }

    }

    /*========================================
        library start
    ========================================*/

    private void clearPlayerResources() {

        // Stops and releases any player left over from an earlier start so that only one
        // MediaPlayer exists. stop throws IllegalStateException on a player that was never
        // started; that is logged and ignored so release still runs.
        if(null != ServiceInfo.sPlayer) {
            try {
                ServiceInfo.sPlayer.stop();
            } catch(IllegalStateException e) {
                VRLog.e(TAG, "IllegalStateException) MediaPlayer stop()");
            }
            ServiceInfo.sPlayer.release();
            ServiceInfo.sPlayer = null;
        }
        // These broadcasts go out even when no player existed, so music and FM radio are asked to
        // yield before every new start.
        VRIntentUtils.broadcastPauseMusicBGM(mContext);
        VRIntentUtils.broadcastStopFmRadioBGM(mContext);
    }

    /**
     * Starts playback with startPosition taken as a percentage of the duration, e.g. 50 seeks to
     * the middle. Returns false if the file can't be opened or the player fails. The old player is
     * cleared before the new stream opens, and audio focus is requested before the player starts.
     */
    public boolean startPlaying(int startPosition) {
        
        clearPlayerResources();

        boolean result = true;
        result = createInputStreamResources();
        if(!result) return false;

        // Focus is requested only after the file has opened, so a missing or empty path returns
        // before focus is taken.
        mVRServiceMediaListener.requestAudioFocus();

        result = createMediaplayer(mInputStream, startPosition, false);
        return result;
    }

    /**
     * Runs the same path checks as the first half of createInputStreamResources: 1002 for a null
     * or empty path or an exception, 1003 when the file does not exist.
     */
    private boolean checkDataSourceFile() {

       if (null == ServiceInfo.sFullPathName ||
           0 == ServiceInfo.sFullPathName.length()) {
            VRLog.e(TAG, "null == ServiceInfo.sFullPathName");
            mVRServiceErrorHandler.setError(1002);
            return false;
        }

        File fileData = null;
        try {
            fileData = new File(ServiceInfo.sFullPathName);
            if(null == fileData || !(fileData.exists())) {
                mVRServiceErrorHandler.setError(1003);
                return false;
            }
        } catch (Exception e) {
                mVRServiceErrorHandler.setError(1002);
                return false;
        }

        return true;
    }
    
    /**
     * Validates the path and opens it into mInputStream: a null or empty path sets 1002, a file
     * that does not exist sets 1003, and a FileNotFoundException on open sets 1002. On false,
     * mInputStream keeps whatever value it had before, so callers must stop.
     */
    private boolean createInputStreamResources() {

        VRLog.i(TAG, "-- startPlaying() : START --");

        File fileData = null;

       if (null == ServiceInfo.sFullPathName ||
           0 == ServiceInfo.sFullPathName.length()) {
            VRLog.e(TAG, "null == ServiceInfo.sFullPathName");
            mVRServiceErrorHandler.setError(1002);
            return false;
        }

        try {
            fileData = new File(ServiceInfo.sFullPathName);
            if(null == fileData || !(fileData.exists())) {
                mVRServiceErrorHandler.setError(1003);
                return false;
            }
        } catch (Exception e) {
                mVRServiceErrorHandler.setError(1002);
                return false;
        }

        try {
            mInputStream = new FileInputStream(fileData);
        } catch (FileNotFoundException e) {
                mVRServiceErrorHandler.setError(1002);
                return false;
        }

        return true;
    }

    /**
     * Same sequence as startPlaying, but startPosition goes straight to seekTo as milliseconds,
     * e.g. 90000 starts at 1:30.
     */
    public boolean startPlayingMills(int startPosition) {

        clearPlayerResources();

        boolean result = true;
        result = createInputStreamResources();
        if(!result) return false;


        mVRServiceMediaListener.requestAudioFocus();

        result = createMediaplayer(mInputStream, startPosition, true);
        return result;
    }

    /*========================================
        library pause & stop
    ========================================*/

    public boolean resumePlaying() {

        // Restarts the paused player that already exists without preparing it again. It refuses
        // unless the status is 6 and sPlayer is non-null. Listeners and speed are set again before
        // start, then updatePlayerServiceStatus(true) moves the status to 4; any exception sets
        // 1004 and the status stays 6.
        VRLog.i(TAG, "-- resumePlaying() : START --");
        
        VRLog.i(TAG, "1. check ServiceStatus");
        if(6 != ServiceInfo.sServiceStatus) {
            VRLog.e(TAG, "VRConstants.ServiceStatus.PLAY_PAUSE != ServiceInfo.sServiceStatus");
            return false;
        }

        VRLog.i(TAG, "2. check Null Pointer");
        if(null == ServiceInfo.sPlayer) {
            VRLog.e(TAG, "null == ServiceInfo.sPlayer");
            return false;
        }

        VRLog.i(TAG, "3. pause music/stop fm radio");
        VRIntentUtils.broadcastPauseMusicBGM(mContext);
        VRIntentUtils.broadcastStopFmRadioBGM(mContext);

        VRLog.i(TAG, "4. audio focus gain");
        mVRServiceMediaListener.requestAudioFocus();

        try {
            VRLog.i(TAG, "5. setOnCompletionListener(mOnCompletionListener)");
            ServiceInfo.sPlayer.setOnCompletionListener(mVRServiceMediaListener.mOnCompletionListener);
            VRLog.i(TAG, "6. setOnErrorListener(mOnErrorListener)");
            ServiceInfo.sPlayer.setOnErrorListener(mVRServiceMediaListener.mOnErrorListener);
            VRLog.i(TAG, "setplayspeed()");
            setPlaySpeed();
            VRLog.i(TAG, "7. MediaPlayer start()");
            ServiceInfo.sPlayer.start();
            VRUtils.broadcastLdbLog(mContext, "Play", null);

        } catch (Exception e) {
            mVRServiceErrorHandler.setError(1004);
            e.printStackTrace();
            return false;
        }

        updatePlayerServiceStatus(true);

        VRLog.i(TAG, "-- resumePlaying() : END --");

        return true;
    }

    public boolean pausePlaying() {

        // Acts only when the status is 4 and a player exists. It posts command 259 (logged as wake
        // lock release) with a zero last argument before pausing. On success it moves the status
        // to 6 through updatePlayerServiceStatus(false) and sends the recording-finish broadcast.
        // An exception from pause sets 1001 and returns false with the status still 4, after 259
        // has already been sent.
        VRLog.i(TAG, "-- pausePlaying() : START --");

        VRLog.i(TAG, "1. ServiceStatus check");
        if(4 != ServiceInfo.sServiceStatus) {
            VRLog.e(TAG, "VRConstants.ServiceStatus.PLAYING != ServiceInfo.sServiceStatus");
            return false;
        }

        VRLog.i(TAG, "2. null check");
        if(null == ServiceInfo.sPlayer) {
            VRLog.e(TAG, "null == ServiceInfo.sPlayer");
            return false;
        }

        VRLog.i(TAG, "3. WakeLock release");
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 259, 0, 0, 0L);
    
        try {
            VRLog.i(TAG, "6. player pause");
            ServiceInfo.sPlayer.pause();
            VRUtils.broadcastLdbLog(mContext, "Pause", null);
        } catch (Exception e) {
            VRLog.i(TAG, "Exceptin => ServiceInfo.sRecorder.pause()");
            mVRServiceErrorHandler.setError(1001);
            return false;
        }

        VRLog.i(TAG, "7. changed ServiceStatus");
        updatePlayerServiceStatus(false);

        VRIntentUtils.broadcastRecordingFinish(mContext);

        VRLog.i(TAG, "-- pausePlaying() : END --");
        return true;
    }
    

    /**
     * Accepts either playing or paused status, as judged by VRActiveStatus.isPlayActive. It
     * releases the player, removes the foreground notification, sets status 2 and resets the
     * cached duration. ExitMode 2, 3 or 4 also clears the file path, so a later startPlaying fails
     * with 1002 until a new path is set; other modes keep the path.
     */
    boolean stopPlaying(int ExitMode) {
        

        VRLog.i(TAG, "-- stopPlaying("+ExitMode+") : START --");

        VRLog.i(TAG, "1. ServiceStatus check");
        if(!VRActiveStatus.isPlayActive(ServiceInfo.sServiceStatus)) {
            VRLog.e(TAG, "(VRConstants.ServiceStatus.PLAYING != ServiceInfo.sServiceStatus) " +
                         "&& (VRConstants.ServiceStatus.PLAY_PAUSE != ServiceInfo.sServiceStatus)");
            return false;
        }

        if(null == ServiceInfo.sPlayer) {
            VRLog.e(TAG, "null == ServiceInfo.sPlayer");
            return false;
        }

        // Remote control registration is undone only when VRCheckUtils.isNotAttachMode holds for
        // the enter mode.
        if(VRCheckUtils.isNotAttachMode(ServiceInfo.sEnterMode)) {
            mVRServiceAudioManager.unregisterRemoteControl();
        }

        VRLog.i(TAG, "3. WakeLock release");
        // Unlike pausePlaying, command 259 goes out here with 7000L as its last argument instead
        // of 0.
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 259, 0, 0, 7000L);

        try {
            VRLog.i(TAG, "4. Player stop");
            ServiceInfo.sPlayer.stop();
            ServiceInfo.sPlayer.release();
            // Nulling after release lets clearPlayerResources and the null checks elsewhere see
            // that no player exists. If stop throws, release and nulling are skipped, 1002 is set,
            // and the status is left unchanged.
            ServiceInfo.sPlayer = null;
            VRLog.e(TAG, "released mediaPlayer");
            VRUtils.broadcastLdbLog(mContext, "Stop", null);
        } catch (Exception e) {
            mVRServiceErrorHandler.setError(1002);
            return false;
        }

        VRLog.i(TAG, "5. stopForeground(true)");
        mVRServiceNotiManager.stopVRForeground();

        VRLog.d(TAG, "6. broadcast - playing finished");
        VRIntentUtils.broadcastRecordingFinish(mContext);

        VRLog.i(TAG, "7. changed ServiceStatus");
        ServiceInfo.sServiceStatus = 2;
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 7, 7001, ServiceInfo.sServiceStatus);

        ServiceInfo.sDurationMills = 0;
        if((2 == ExitMode)
            || (3 == ExitMode)
            || (4 == ExitMode)) {
            ServiceInfo.sFullPathName = null;
        }

        return true;
    }

    /**
     * Sets the current player's PlaybackParams speed to ServiceInfo.sAttachPlayerSpeed in attach
     * mode and to ServiceInfo.sPlayerSpeed otherwise, then refreshes the notification. Any
     * exception posts command 1 with arg 1008 and the current status, and returns false; it also
     * returns false when there is no player.
     */
    public boolean setPlaySpeed() {

        VRLog.i(TAG, "-- setPlaySpeed() : START --");
        if(null == ServiceInfo.sPlayer) {
            VRLog.e(TAG, "null == ServiceInfo.sPlayer");
            return false;
        }
        try {
            PlaybackParams playSpeed = ServiceInfo.sPlayer.getPlaybackParams();        
            
            if(playSpeed != null){
                VRLog.i(TAG,"setspeed to player");
                if(VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)) {
                    playSpeed.setSpeed(ServiceInfo.sAttachPlayerSpeed);
                } else {
                    playSpeed.setSpeed(ServiceInfo.sPlayerSpeed);
                }
                ServiceInfo.sPlayer.setPlaybackParams(playSpeed);
            }
    
            setNotiPlaySpeed();
        } catch(Exception e){
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 1, 1008, ServiceInfo.sServiceStatus);
            return false;
        }
        return true;
    }

    /**
     * Re-posts the foreground notification for status 6 or 4 with the current position, and leaves
     * it alone for any other status. Exceptions, such as one from a null sPlayer, are only
     * printed.
     */
    public void setNotiPlaySpeed() {

        try {
            if(6 == ServiceInfo.sServiceStatus) {
                mVRServiceNotiManager.startVRForeground(R.drawable.stat_notify_voice_pause, 
                                                        R.string.paused, 
                                                        ServiceInfo.sPlayer.getCurrentPosition(), 
                                                        "com.lge.action.VR_RECORD_TRIM");
    
            } else if(4 == ServiceInfo.sServiceStatus) {
                mVRServiceNotiManager.startVRForeground(R.drawable.stat_notify_voice_play, 
                                                        R.string.sp_playing_SHORT, 
                                                        ServiceInfo.sPlayer.getCurrentPosition(), 
                                                        "com.lge.action.VR_RECORD_TRIM");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

   
}
