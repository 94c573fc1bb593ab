/*
 * Builds and tracks the ongoing notification for the recorder and player foreground service: a
 * custom RemoteViews layout with a time or speed line, a tap intent and play, pause, record or
 * stop buttons chosen from the shared ServiceInfo.sServiceStatus. startVRForeground is the entry
 * point; it fills views, picks the tap intent and channel, adds the buttons and builds noti, which
 * getNotification then returns. The views, builder and noti fields are shared by these steps, so
 * buttons must be set after views is created and before build. Success and teardown are signalled
 * to the service handler as command 265 from startVRForeground and 266 from stopVRForeground.
 */
package com.lge.hifirecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRHandlerUtils;

import java.util.Arrays;

public class VRServiceNotiManager {

    private static final String HIFI_RECORD_NOTIFICATION_CHANNEL_ID = "HD_AUDIO_RECORDER_CHANNEL_ID";
    private static final String HIFI_PLAYER_NOTIFICATION_CHANNEL_ID = "HD_AUDIO_PLAYER_CHANNEL_ID";
    /**
     * Null until startVRForeground runs and again after stopVRForeground.
     */
    private Notification.Builder mNotificationBuilder = null;

    private Context mContext;
    private Handler mCmdHandler;

    private Notification noti;
    private RemoteViews views;
    private final NotificationManager mNotificationManager;
    public VRServiceNotiManager(Context context, Handler cmdHandler) {
        mContext = context;
        mCmdHandler = cmdHandler;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * If either channel is missing, both are created again in one call; the Context parameter
     * shadows the field and is used only for the channel names.
     */
    public void createNotificationChannelIfNeeded(Context mContext) {
        if ((mNotificationManager.getNotificationChannel(HIFI_RECORD_NOTIFICATION_CHANNEL_ID) != null)
                && (mNotificationManager.getNotificationChannel(HIFI_PLAYER_NOTIFICATION_CHANNEL_ID) != null)) {
            return;
        } else {
            createNotificationChannels(mContext);
        }
    }

    private void createNotificationChannels(Context mContext) {

        NotificationChannel notificationRecorderChannel = new NotificationChannel(HIFI_RECORD_NOTIFICATION_CHANNEL_ID,
                mContext.getString(R.string.sp_notichannel_recorder), NotificationManager.IMPORTANCE_DEFAULT);
        // Lights, vibration, sound and badge are all turned off on both channels, so repeated
        // posts of the ongoing notification do not alert the user.
        notificationRecorderChannel.enableLights(false);
        notificationRecorderChannel.enableVibration(false);
        notificationRecorderChannel.setSound(null, null);
        notificationRecorderChannel.setShowBadge(false);

        NotificationChannel notificationPlayerChannel = new NotificationChannel(HIFI_PLAYER_NOTIFICATION_CHANNEL_ID,
                mContext.getString(R.string.sp_player_NORMAL), NotificationManager.IMPORTANCE_DEFAULT);
        notificationPlayerChannel.enableLights(false);
        notificationPlayerChannel.enableVibration(false);
        notificationPlayerChannel.setSound(null, null);
        notificationPlayerChannel.setShowBadge(false);

        mNotificationManager.createNotificationChannels(Arrays.asList(notificationRecorderChannel, notificationPlayerChannel));
    }

    /**
     * Every builder passes through the channel check first, so its channel ID exists when the
     * notification is posted.
     */
    public Notification.Builder getNotificationBuilder(Context context, String channelName) {
        createNotificationChannelIfNeeded(context);
        return new Notification.Builder(context, channelName);
    }

    /**
     * Status 6 gets play and stop, status 5 gets record and stop, and any other status always gets
     * stop. The play/pause slot gets pause only for playback (4), or for recording (3) when
     * RECORD_PAUSE is on; otherwise that slot keeps whatever the layout sets.
     */
    private void createPendingIntents() {
        if (6 == ServiceInfo.sServiceStatus) {
            // All broadcasts share request code 0 and no flags; their different actions still keep
            // them apart as separate PendingIntents.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                    "com.lge.hifirecorder.PLAY"), 0);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                    "com.lge.hifirecorder.STOP"), 0);

            setActionButton(R.id.voice_recorder_noti_record_pause_play,
                    R.drawable.svg_noti_button_play, R.drawable.circle_noti_button,
                    R.string.play, playPendingIntent);
            setActionButton(R.id.voice_recorder_noti_stop, R.drawable.svg_noti_button_stop,
                    R.drawable.circle_noti_button, R.string.stop, stopPendingIntent);

        } else if (5 == ServiceInfo.sServiceStatus) {
            PendingIntent recordPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    new Intent("com.lge.hifirecorder.RECORD"), 0);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                    "com.lge.hifirecorder.STOP"), 0);

            setActionButton(R.id.voice_recorder_noti_record_pause_play,
                    R.drawable.svg_noti_button_record, R.drawable.circle_noti_record_button,
                    R.string.record, recordPendingIntent);
            setActionButton(R.id.voice_recorder_noti_stop, R.drawable.svg_noti_button_stop,
                    R.drawable.circle_noti_button, R.string.stop, stopPendingIntent);

        } else {
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                    "com.lge.hifirecorder.PAUSE"), 0);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                    "com.lge.hifirecorder.STOP"), 0);

            if (4 == ServiceInfo.sServiceStatus) { // 4 = PLAYING_STATUS
                setActionButton(R.id.voice_recorder_noti_record_pause_play,
                        R.drawable.svg_noti_button_pause, R.drawable.circle_noti_button,
                        R.string.pause, pausePendingIntent);
            } else if (VRConfig.RECORD_PAUSE && 3 == ServiceInfo.sServiceStatus) { // 3 = RECORDING_STATUS
                setActionButton(R.id.voice_recorder_noti_record_pause_play,
                        R.drawable.svg_noti_button_pause, R.drawable.circle_noti_button,
                        R.string.pause, pausePendingIntent);
            }
            setActionButton(R.id.voice_recorder_noti_stop, R.drawable.svg_noti_button_stop,
                    R.drawable.circle_noti_button, R.string.stop, stopPendingIntent);
        }
    }

    /**
     * Builds the notification for the foreground service of
     * Voice Recorder Application
     *
     * @param foregroundIcon
     *            The resource id of the notification's leftpane icon
     * @param foregroundText
     *            The resource id of the notification's text
     * @param baseTime
     *            The base time when foreground service started
     * @param className
     *            The class name
     */
    void startVRForeground(int foregroundIcon, int foregroundText, long baseTime, String className) {
        // Enter mode 6 builds no notification at all, so views, the builder and noti keep their
        // previous values.
        if (ServiceInfo.sEnterMode == 6) {
            return;
        }
        views = new RemoteViews(mContext.getPackageName(),
                R.layout.ongoing_notification_with_action);

        views.setTextViewText(R.id.text1, mContext.getResources().getString(foregroundText));
        // updateView needs views to exist, so it runs after the RemoteViews is created.
        updateView(foregroundText, baseTime);

        PendingIntent contentIntent = null;
        // The tap intent is chosen in order: an empty intent in attach mode, a voice-call launch
        // when sfromCallLog is set, the launcher activity for the HifiRecorder class name compared
        // without case, or else an intent for the class name itself.
        if (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode)) {
            // In attach mode, just provide a blank intent
            contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else if (VRConfig.sfromCallLog) {
            // In voicecall Mode; launch HifiRecorder app when touch notification
            Intent voiceCallIntent = new Intent(className)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    .putExtra("fromNotification", true)
                    .putExtra("voicecall", true);
            contentIntent = PendingIntent.getActivity(mContext, 0, voiceCallIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("com.lge.hifirecorder.HifiRecorder".equalsIgnoreCase(className)) {
            // In Recorder Mode; launch HifiRecorder app when touch notification
            Intent launchIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(getComponentName())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            contentIntent = PendingIntent.getActivity(mContext, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // IN other conditions; launch itself when touch notification
            Intent mainIntent = new Intent(className)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            contentIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // This comparison is case-sensitive, unlike the one above; class names other than the trim
        // action fall back to the recorder channel.
        if ("com.lge.hifirecorder.HifiRecorder".equals(className)) {
            mNotificationBuilder = getNotificationBuilder(mContext, HIFI_RECORD_NOTIFICATION_CHANNEL_ID);
        } else if ("com.lge.action.VR_RECORD_TRIM".equals(className)) {
            mNotificationBuilder = getNotificationBuilder(mContext, HIFI_PLAYER_NOTIFICATION_CHANNEL_ID);
        } else {
            mNotificationBuilder = getNotificationBuilder(mContext, HIFI_RECORD_NOTIFICATION_CHANNEL_ID);
        }

        mNotificationBuilder
                .setContentTitle(mContext.getResources().getString(foregroundText))
                .setSmallIcon(foregroundIcon)
                .setCustomContentView(views)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setStyle(new Notification.DecoratedCustomViewStyle());

        // The channel picked from className is overridden when a record service is active, or else
        // when a play service is active.
        setChannelID();
        // The buttons are added after setCustomContentView, and they still appear because the
        // builder holds the same views object until build.
        createPendingIntents();

        try {
            noti = mNotificationBuilder.build();
            // The extra flag bit is set only for the recorder class name while recording is not in
            // the foreground.
            if ("com.lge.hifirecorder.HifiRecorder".equals(className)) {
                if (ServiceInfo.sIsRecordingInForeground == false) {
                    noti.flags = noti.flags | 0x20000000;
                }
            }
            // Command 265 is sent only after a successful build; if build throws, the trace is
            // printed, no command is sent and noti keeps its old value.
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 265, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ComponentName getComponentName() {
        // The shortcut activity is used when the shortcut status is set, otherwise the
        // LaunchHifiRecorder activity.
        if (IVRRecordServiceUtils.getShortCutStatus()) {
            return new ComponentName("com.lge.hifirecorder", "com.lge.hifirecorder.ShortcutActivity");
        } else {
            return new ComponentName("com.lge.hifirecorder", "com.lge.hifirecorder.LaunchHifiRecorder");
        }
    }

    private void setChannelID() {
        if (IVRRecordServiceUtils.isRecordActive()) {
            mNotificationBuilder.setChannelId(HIFI_RECORD_NOTIFICATION_CHANNEL_ID);
        } else if (IVRPlayServiceUtils.isPlayActive()) {
            mNotificationBuilder.setChannelId(HIFI_PLAYER_NOTIFICATION_CHANNEL_ID);
        }
    }

    private void updateView(int foregroundText, long baseTime) {
        // In attach mode the speed comes from the attach player's field instead of the main
        // player's.
        float stub_speed = ServiceInfo.sPlayerSpeed;
        if (VRCheckUtils.isAttachMode(PlayerInfo.sEnterMode)) {
            stub_speed = ServiceInfo.sAttachPlayerSpeed;
        }

        String strOngoingFormat = mContext.getResources()
                        .getString(R.string.sp_notification_ongoing_format_NORMAL).trim();
        // A speed line replaces the time line only when the speed is not 1.0 and the status is
        // neither recording (3) nor recording paused (5). Example: speed 1.5 while playing shows
        // text3 as "x" plus the speed_value format of 1.5.
        if (stub_speed != 1.0 && (3 != ServiceInfo.sServiceStatus
                && 5 != ServiceInfo.sServiceStatus)) {
            views.setViewVisibility(R.id.text2, View.GONE);
            views.setViewVisibility(R.id.text3, View.VISIBLE);
            views.setTextViewText(R.id.text3, "x"
                    + String.format(mContext.getResources().getString(R.string.speed_value),
                            stub_speed));
        } else {
            views.setViewVisibility(R.id.text3, View.GONE);
            views.setViewVisibility(R.id.text2, View.VISIBLE);
            // The chronometer is stopped for the two paused texts and runs for any other text; its
            // base is baseTime milliseconds before now.
            if ((R.string.paused == foregroundText)
                    || (R.string.sp_playing_paused_NORMAL == foregroundText)) { // pause status
                views.setChronometer(R.id.text2, SystemClock.elapsedRealtime() - baseTime,
                        strOngoingFormat, false);
            } else {
                views.setChronometer(R.id.text2, SystemClock.elapsedRealtime() - baseTime,
                        strOngoingFormat, true);
            }
        }

        // The elapsed time for baseTime is formatted into the same ongoing string and set on
        // text2, whatever branch ran above.
        String strOngoing = mContext.getResources()
                .getString(R.string.sp_notification_ongoing_format_NORMAL, VRServiceUtils.getFormatElapsedTime(baseTime));

        views.setTextViewText(R.id.text2, strOngoing.trim());
    }

    public Notification getNotification() {
        return noti;
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * The record/pause/play button is shown disabled with no click intent while recording in
     * recording mode 1 outside attach mode; every other button gets its icon, background and
     * intent. The content description is set in both cases.
     */
    private void setActionButton(int id, int imgSrc, int background, int contentDescription, PendingIntent pendingIntent) {
        views.setContentDescription(id, mContext.getResources().getString(contentDescription));
        if ((id == R.id.voice_recorder_noti_record_pause_play) && (3 == ServiceInfo.sServiceStatus)
                && (RecorderInfo.sRecordingMode == 1)
                && (!VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode))) {
            views.setImageViewResource(id, R.drawable.svg_noti_button_pause_disabled);
            views.setInt(id, "setBackgroundResource",
                    R.drawable.circle_noti_button_disabled);
        } else {
            views.setImageViewResource(id, imgSrc);
            views.setInt(id, "setBackgroundResource", background);
            views.setOnClickPendingIntent(id, pendingIntent);
        }
    }

    /**
     * Asks the service through command 266 to leave the foreground, clears the builder and turns
     * off the emotional LED; noti and views are left as they are.
     */
    public void stopVRForeground() {
        VRHandlerUtils.sendCommandMsg(mCmdHandler, 266, 0, 0);
        mNotificationBuilder = null;
        VRServiceUtils.setEmotionalLED(mContext, false);
    }
}
