/*
 * Listens for media-button and audio-becoming-noisy broadcasts, only logging the latter, and turns
 * released play, pause, play/pause, headset-hook and stop keys into an ordered broadcast of the
 * app's own action carrying an isStop flag. Before forwarding, a global enable switch and a skip
 * list of foreground activities are checked. Forwarded key codes are then aborted in an ordered
 * broadcast so lower-priority receivers do not also act on them.
 */
package com.lge.hifirecorder;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.lge.hifirecorder.utils.VRMediabuttonUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.utils.VRLog;

public class RemoteControlReceiver extends BroadcastReceiver {
	private static final String TAG = "RemoteControlReceiver";
	/**
	 * Static so it survives between onReceive calls; once an event is skipped it stays true until
	 * an ACTION_UP arrives, keeping a key's down and up together.
	 */
	private static boolean isSkipping = false;
	
	private static class ListInfo {
		private String name;
		/**
		 * When true, the entry skips only while the keyguard is not in restricted input mode; on a
		 * locked screen the entry is passed over and later entries are tried.
		 */
		private boolean usingKeyguardManager;

		public ListInfo(String name) {
			super();
			this.name = name;
			this.usingKeyguardManager = false;
		}

		public ListInfo(String name, boolean useKeyguardManag) {
			super();
			this.name = name;
			this.usingKeyguardManager = useKeyguardManag;
		}

	}
	
	/**
	 * Names are prefixes matched with startsWith against the top activity, so an entry ending in a
	 * dot covers every class in that package.
	 */
	private static final ListInfo[] SKIP_ACTIVITY_LIST = {
		new ListInfo("com.lge.videoplayer.MediaView", true),
		new ListInfo("com.lge.media.MediaView", true),
		new ListInfo("com.android.phone.InCallScreen"),
		new ListInfo("com.lge.clock.alarmclock.AlarmAlert"),
		new ListInfo("com.lge.clock.timer.TimerFullDialog"),
		new ListInfo("com.android.phone.InVideoCallScreen"),
		new ListInfo("com.lge.tdmb."),
		new ListInfo("com.lge.streaming.StreamingPlayer"),
		new ListInfo("com.lge.streamingplayer.StreamingPlayer"),
		new ListInfo("com.nuance.android.vsuite.vsuiteapp.VoiceControlActivity")};
	
	private void sendMediaKeyIntent(Context context, int state, boolean isStop) {
		// Only the release sends anything, so a press and release gives one broadcast; ACTION_DOWN
		// is ignored.
		if (state == KeyEvent.ACTION_UP) {
			VRLog.d(TAG, "sendMediaKeyIntent to APP");
			Intent i = new Intent("com.lge.hifirecorder.MEDIABUTTONINTENTRECEIVER");
			i.putExtra("isStop", isStop);
			context.sendOrderedBroadcast(i, null);
		}
	}
	
	private void executeOnKeyCode(KeyEvent event, Context context, int state) {
		int keycode = 0;
		keycode = event.getKeyCode();
		VRLog.d(TAG, "onReceive -keycode  " + keycode + event.toString());
        switch (keycode) {
        case KeyEvent.KEYCODE_HEADSETHOOK:// 79
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 85
		// Play and pause are handled like play/pause, so they toggle as well and do not stop.
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			VRLog.d(TAG, "onReceive - KEYCODE_HEADSETHOOK/KEYCODE_MEDIA_PLAY_PAUSE");
			sendMediaKeyIntent(context, state, false);
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:// 86
			VRLog.d(TAG, "onReceive - KEYCODE_MEDIA_STOP");
			sendMediaKeyIntent(context, state, true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
			VRLog.w(TAG, "onReceive - ACTION_AUDIO_BECOMING_NOISY");
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction )) {
			VRLog.d(TAG, "onReceive of RemoteControl " + "ACTION_MEDIA_BUTTON");
			handleMediaButtonEvent(context, intent);
		}
	}
	public void handleMediaButtonEvent(Context context, Intent intent){
		boolean ret = VRMediabuttonUtils.getReceiveMediaButton();
		if (!ret) {
		    VRLog.w(TAG, "getReceiveMediaButton is false!");
		    return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			VRLog.w(TAG, "onReceive - event is null");
			return;
		}
		final int state = event.getAction();
		// Example: DOWN while a listed activity is on top sets isSkipping and returns; that
		// activity closes; UP finds isSkip false but isSkipping true, so it clears the flag and is
		// still skipped.
		if (isSkip(context) || isSkipping) {
			isSkipping = true;
			if (state == KeyEvent.ACTION_UP)
				isSkipping = false;
			VRLog.i(TAG, "Event Skip~~");
			return;
		}
		executeOnKeyCode(event, context, state);
		int keycode = event.getKeyCode();
		// Must list the same key codes as the switch in executeOnKeyCode; the abort covers both
		// ACTION_DOWN and ACTION_UP although only the release is forwarded, while skipped events
		// returned earlier and are never aborted.
		boolean handled = keycode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keycode == KeyEvent.KEYCODE_MEDIA_PLAY
				|| keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
				|| keycode == KeyEvent.KEYCODE_MEDIA_STOP;
		// abortBroadcast only has meaning for an ordered broadcast, hence the check.
		if (handled && isOrderedBroadcast()) {
			VRLog.i(TAG, "aborted Broadcast Skip~~");
			abortBroadcast();
		}
	}
	private static boolean isSkip(Context context) {
		String topPkgName = VRPackageUtils.getTopActivity(context);
		if (topPkgName != null) {
			for (int i = 0; i < SKIP_ACTIVITY_LIST.length; i++) {
				if (topPkgName.startsWith(SKIP_ACTIVITY_LIST[i].name)) {
					if (SKIP_ACTIVITY_LIST[i].usingKeyguardManager) {
						try {
							KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
							if (!km.inKeyguardRestrictedInputMode()) {
								VRLog.d(TAG, topPkgName + " is top");
								return true;
								}
							} catch (Exception e) {
								VRLog.e(TAG, "isSkip ERROR:: " + e.toString());
							}
						} else {
							VRLog.i(TAG, topPkgName + " is top");
							return true;
						}
					}
			}
		}
		return false;
	}
}
