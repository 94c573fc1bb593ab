/*
 * Sends the broadcasts the recorder uses to coordinate with other audio apps: a pause command to a
 * music service, a power-off request to an FM radio service, and start and finish notices carrying
 * this app's package name. Each builds a fresh Intent, adds the same 0x01000000 flag and sends it
 * as an ordinary broadcast through the given context.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.content.Intent;

public class VRIntentUtils {

    public static void broadcastPauseMusicBGM(Context context) {
        Intent intent = new Intent(VRIntentInfo.INTENT_MUSIC_CMD);

        // also deliver to receivers of background apps
        intent.addFlags(0x01000000);
        intent.putExtra("command", "pause");
        intent.putExtra("from", "hifirecorder");
        context.sendBroadcast(intent);
     }

     public static void broadcastStopFmRadioBGM(Context context) {
         Intent intent = new Intent(VRIntentInfo.INTENT_FM_SHUTDOWN);

         intent.addFlags(0x01000000);
         intent.putExtra("request", "power_off");
         context.sendBroadcast(intent);
     }

     public static void broadcastRecordingStart(Context context) {
          Intent recordingStart_Intent = new Intent();
          recordingStart_Intent.setAction(VRIntentInfo.ACTION_RECORDING_START);
          recordingStart_Intent.addFlags(0x01000000);
          // Finish sends the identical extra, so a receiver can match a finish notice to the same
          // sender's start notice.
          recordingStart_Intent.putExtra("packageName", context.getPackageName());
          context.sendBroadcast(recordingStart_Intent);
     }

     public static void broadcastRecordingFinish(Context context) {
          Intent recordingStop_Intent = new Intent();
          recordingStop_Intent.setAction(VRIntentInfo.ACTION_RECORDING_FINISH);
          recordingStop_Intent.addFlags(0x01000000);
          recordingStop_Intent.putExtra("packageName", context.getPackageName());
          context.sendBroadcast(recordingStop_Intent);
     }

}
