/*
 * Sets up the studio editor's music, voice and master volume bars and turns their moves into
 * volume changes on the editor helper. init looks up each bar and gives it a -60 to 60 range, an
 * initial spoken description and a listener. Each move stores that bar's value in a static field
 * and sends all three stored values to VRMediaEditorHelper. Touch up announces the value divided
 * by ten and rounded, followed by the decibel word. disableStudioEditorSeekbar turns the bars off,
 * and clearSeekValues resets the stored values.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lge.hifirecorder.customview.ControlSeekBar;
import com.lge.utils.VRLog;

public class VRStudioSeekBarUIHandler {
	private static final String TAG = "VRStudioSeekBarUIHandler";
	private String mMusicAccessibility;
	private String mVoiceAccessibility;
	private String mMasterAccessibility;
	private String mDecibles;

	/**
	 * Static, so the last value of each bar is shared by every instance and outlives it until
	 * clearSeekValues. Values are in raw bar units, which the labels divide by mDivisor.
	 */
	private static int sMasterVolume = 0;
	private static int sVoiceVolume = 0;
	private static int sBgmVolume = 0;

	private ControlSeekBar mMusicSeekBar;
	private ControlSeekBar mVoiceSeekBar;
	private ControlSeekBar mMasterSeekBar;
	private Activity mContext;
	private VRMediaEditorHelper mVRStudioEditModeHelper;

	private final int STUDIO_MR = 0;
	private final int STUDIO_VOICE = 1;
	private final int STUDIO_MASTER = 2;

	/**
	 * Bar units per spoken unit: a bar value of 35 is spoken as 3.5, which roundFloatValue turns
	 * into 4.
	 */
	private final float mDivisor = 10.0f;

	public VRStudioSeekBarUIHandler(Activity context, VRMediaEditorHelper recoder) {
		mContext = context;
		mVRStudioEditModeHelper = recoder;
	}

	/**
	 * Must run after the activity's layout is set, since each bar is looked up by id and
	 * configured right away. Its listener is attached only after the bar is set up.
	 */
	public void init() {
		VRLog.i(TAG, "-- init studio seekbars START --");
		mMusicAccessibility = mContext.getResources().getString(R.string.sp_acc_music_bar);
		mVoiceAccessibility = mContext.getResources().getString(R.string.sp_acc_voice_bar);
		mMasterAccessibility = mContext.getResources().getString(R.string.sp_acc_master_bar);

		mDecibles = mContext.getResources().getString(R.string.decibel);

		/*--------------------------------------------------------------------------------
		 * music volume 
		 --------------------------------------------------------------------------------*/
		mMusicSeekBar = (ControlSeekBar) mContext.findViewById(R.id.musicSeek);

		int minVolume = -60;
		int maxVolume = 60;
		int defaultValue = 0;
		String title = mContext.getResources().getString(R.string.sp_studio_mode_music);

		mMusicSeekBar.init(minVolume, maxVolume, defaultValue, title, "dB", true);
		mMusicSeekBar.setMode(4, RecorderInfo.sPresetMode);
		mMusicSeekBar.setValue(-6, 6, 0);
		// Only the music bar is enabled here; the voice and master bars keep whatever enabled
		// state they already had.
		mMusicSeekBar.setEnabled(true);
		// The initial description comes from the stored static volume, not from the bar's default
		// of 0.
		mMusicSeekBar.setContentDescription(getAccessibilityString(STUDIO_MR, roundFloatValue(sBgmVolume / mDivisor))); 

		setMusicControlListener();

		/*--------------------------------------------------------------------------------
		 * voice volume 
		 --------------------------------------------------------------------------------*/
		mVoiceSeekBar = (ControlSeekBar) mContext.findViewById(R.id.voiceseekbar);
		minVolume = -60;
		maxVolume = 60;
		defaultValue = 0;
		title = mContext.getResources().getString(R.string.sp_studio_mode_voice);

		mVoiceSeekBar.init(minVolume, maxVolume, defaultValue, title, "dB", true);
		mVoiceSeekBar.setMode(4, RecorderInfo.sPresetMode);
		mVoiceSeekBar.setValue(-6, 6, 0);
		mVoiceSeekBar.setContentDescription(getAccessibilityString(STUDIO_VOICE, roundFloatValue(sVoiceVolume / mDivisor)));



		setVoiceControlListener();

		/*--------------------------------------------------------------------------------
		 * master volume 
		 --------------------------------------------------------------------------------*/
		mMasterSeekBar = (ControlSeekBar) mContext.findViewById(R.id.masterseekbar);
		minVolume = -60;
		maxVolume = 60;
		defaultValue = 0;
		title = mContext.getResources().getString(R.string.sp_editor_control_Master);

		mMasterSeekBar.init(minVolume, maxVolume, defaultValue, title, "dB", true);
		mMasterSeekBar.setMode(4, RecorderInfo.sPresetMode);
		mMasterSeekBar.setValue(-6, 6, 0);
		mMasterSeekBar.setContentDescription(getAccessibilityString(STUDIO_MASTER, roundFloatValue(sMasterVolume / mDivisor))); 

		setMasterControlListener();
	}

	private void setMasterControlListener() {

		// The manager is fetched before the null check and captured by the listener; announcements
		// happen only if it was found.
		AccessibilityManager am = (AccessibilityManager) mContext.getSystemService (Context.ACCESSIBILITY_SERVICE);
		if (mMasterSeekBar == null) {
			return;
		}

		mMasterSeekBar.setOnAudioControlBarListener(
				new ControlSeekBar.OnAudioControlBarListener() {
					// Each move updates this bar's stored volume and pushes all three stored
					// volumes to the editor helper.
					@Override
					public void onBarValueChanged(int volume) {
						VRLog.i(TAG, "onBarValueChanged voice  Progress:" + volume);
						customSeekStudioVolume(STUDIO_MASTER, volume);	 	             	
					}
					// Spoken feedback and the content description change only on touch up, not on
					// each move, so the description reflects the value at the last release.
					public void onBarTouchUp(int volume) {	
						if ( am != null && AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT) != null ) {


							mMasterSeekBar.announceForAccessibility(getAccessibilityString(STUDIO_MASTER, roundFloatValue(volume /mDivisor)));

							mMasterSeekBar.setContentDescription(getAccessibilityString(STUDIO_MASTER, roundFloatValue(volume /mDivisor)));
						}
					}
				});
	}

	private void setVoiceControlListener() {

		AccessibilityManager am = (AccessibilityManager) mContext.getSystemService (Context.ACCESSIBILITY_SERVICE);
		if (mVoiceSeekBar == null) {
			return;
		}

		mVoiceSeekBar.setOnAudioControlBarListener(
				new ControlSeekBar.OnAudioControlBarListener() {
					@Override
					public void onBarValueChanged(int volume) {
						VRLog.i(TAG, "onBarValueChanged voice  Progress:" + volume);
						customSeekStudioVolume(STUDIO_VOICE, volume);	 	             	
					}
					public void onBarTouchUp(int volume) {	
						if ( am != null && AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT) != null ) {


							mVoiceSeekBar.announceForAccessibility(getAccessibilityString(STUDIO_VOICE, roundFloatValue(volume /mDivisor)));

							mVoiceSeekBar.setContentDescription(getAccessibilityString(STUDIO_VOICE, roundFloatValue(volume /mDivisor)));
						}
					}


				});
	} 


	private void setMusicControlListener() {

		AccessibilityManager am = (AccessibilityManager) mContext.getSystemService (Context.ACCESSIBILITY_SERVICE);
		if (mMusicSeekBar == null) {
			return;
		}

		mMusicSeekBar.setOnAudioControlBarListener(
				new ControlSeekBar.OnAudioControlBarListener() {
					@Override
					public void onBarValueChanged(int volume) {
						VRLog.i(TAG, "onBarValueChanged music Progress:" + volume);
						customSeekStudioVolume(STUDIO_MR, volume);	 	             	
					}
					public void onBarTouchUp(int volume) {			 			
						if ( am != null && AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT) != null ){

							mMusicSeekBar.announceForAccessibility(getAccessibilityString(STUDIO_MR,
									roundFloatValue(volume/mDivisor)));
							mMusicSeekBar.setContentDescription(getAccessibilityString(STUDIO_MR,
									roundFloatValue(volume/mDivisor)
									));
						}
					}

				});
	}

	/**
	 * Any kind other than music or voice is stored as master. All three values go to the helper in
	 * voice, music, master order, so one bar's move keeps the other two at their stored levels.
	 * For example, voice 20 after music -10, with master 0, sends (20, -10, 0).
	 */
	private void customSeekStudioVolume(int volumeKind, int progress){
		if (volumeKind == STUDIO_MR){
			this.sBgmVolume = progress;
		} else if (volumeKind == STUDIO_VOICE){
			this.sVoiceVolume = progress;
		} else{
			this.sMasterVolume = progress;
		}
		mVRStudioEditModeHelper.setControlAudioVolume(sVoiceVolume, sBgmVolume, sMasterVolume);


	}

	/**
	 * Fills the kind's resource string with the rounded value, then appends a space and the
	 * decibel word; an unknown kind returns null.
	 */
	private String getAccessibilityString(int volumeKind, int progress){

		String str = null;
		switch(volumeKind){
		case STUDIO_VOICE:
			str = String.format(mVoiceAccessibility, progress)+" "+mDecibles;
			break;
		case STUDIO_MR:
			str = String.format(mMusicAccessibility, progress)+" "+mDecibles;
			break;
		case STUDIO_MASTER:
			str = String.format(mMasterAccessibility, progress)+" "+mDecibles;
			break;
		}
		return str;
	}

	/**
	 * Can run before init; bars not yet looked up are skipped.
	 */
	public void disableStudioEditorSeekbar() {
		if (mMusicSeekBar != null){
			mMusicSeekBar.setEnabled(false);
		}
		if (mVoiceSeekBar != null){
			mVoiceSeekBar.setEnabled(false);
		}
		if (mMasterSeekBar != null){
			mMasterSeekBar.setEnabled(false);
		}
	}

	/**
	 * Resets only the stored values; the bars and the editor helper keep their current levels
	 * until the next move.
	 */
	public void clearSeekValues() {
		sBgmVolume = 0;
		sVoiceVolume = 0;
		sMasterVolume = 0;
	}

	/**
	 * Rounds half away from zero so labels are symmetric: 3.5 gives 4 and -3.5 gives -4, where
	 * Math.round(-3.5) alone gives -3.
	 */
	private int roundFloatValue(float value) {
		if (value < 0) {
			return Math.round(value * -1) * -1;
		}

		return Math.round(value);
	}

}
