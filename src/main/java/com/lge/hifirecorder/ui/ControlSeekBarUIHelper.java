/*
 * Binds three recording-parameter seek bars (gain, low-cut filter and limiter) to audio service
 * parameters and stored preference values. init must run after the activity layout contains the
 * bars, because it looks them up, sets their ranges and modes, writes accessibility descriptions
 * and attaches listeners. When the user moves a bar, its listener passes the value to
 * customSeekSend, which sends a MANUAL_AUDIO_* parameter and saves two preference values unless
 * the concert or ASMR preset is active. It then notifies up to two listeners so the screen can
 * switch to custom mode. setPresetParameter and handleConfigurationChange work the other way,
 * loading preset constants or stored values into the bars.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.RecorderInfo;
import com.lge.hifirecorder.VRServiceAudioManager;
import com.lge.hifirecorder.customview.ControlSeekBar;
import com.lge.hifirecorder.customview.ControlStepOffSeekBar;
import com.lge.hifirecorder.customview.ControlStepSeekBar;
import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

public class ControlSeekBarUIHelper {

	private static final String TAG = "ControlSeekBarUIHelper";
	private LinearLayout mSeekbars;
	private ControlSeekBar mGainSeek;
	private ControlStepSeekBar mLcfSeek;
	private ControlStepOffSeekBar mLmtSeek;
	private VRServiceAudioManager mVRServiceAudioManager = null;
	private LimiterEventListener mEventListener;
	/**
	 * Last limiter position reported by touch-up; init also uses it as the starting position,
	 * which is 0 before any touch.
	 */
	private int mCurLmtValue = 0;
	/**
	 * Last low-cut position reported by touch-up, and the starting position for init.
	 */
	private int mCurLcfValue = 0;
	private Activity mContext;
	private ICCModeInflaterView mControlSeekBarListener;

	/**
	 * onEventOccured receives the converted limiter progress; onEventCustomOccured signals that
	 * the user changed a value by hand.
	 */
	public interface LimiterEventListener {
		public void onEventOccured(int value);

		public void onEventCustomOccured();
	}

	public ControlSeekBarUIHelper(Activity context) {
		this.mContext = context;

		// The audio manager is created and initialised at once, so the activity must be usable
		// when this helper is constructed.
		mVRServiceAudioManager = new VRServiceAudioManager();
		mVRServiceAudioManager.initVRServiceAudioManager(mContext);
	}

	/**
	 * This overload and the LimiterEventListener one are separate; both listeners may be set, and
	 * each is notified on its own.
	 */
	public void setEventListener(ICCModeInflaterView controlSeekBarListener) {
		this.mControlSeekBarListener = controlSeekBarListener;
	}

	public void setEventListener(LimiterEventListener event) {
		this.mEventListener = event;
	}

	public void init() {

		mSeekbars = (LinearLayout) mContext.findViewById(R.id.seekbars);

		mGainSeek = (ControlSeekBar) mContext.findViewById(R.id.gainseekbar);
		// Type code 0 marks gain in setMode, getAccessibilityString and customSeekSend; 2 and 3
		// mark the low-cut filter and the limiter in the same way.
		mGainSeek.init(-40,
				40, 0,
				mContext.getResources().getString(
						R.string.sp_volumegauge_controller_gain),
				"dB", false);

		mGainSeek.setValue(
				-20,
				20, 0);
		mGainSeek.setEnabled(true);

		mGainSeek.setMode(0,
				RecorderInfo.sPresetMode);
		// progress steps are half decibels
		mGainSeek.setContentDescription(getAccessibilityString(
				0,
				String.valueOf(mGainSeek.getCurrentValue()
						/ 2)));

		mLcfSeek = (ControlStepSeekBar) mContext.findViewById(R.id.lcfseekbar);
		// Passing mCurLcfValue means a repeated init shows the last touched low-cut position
		// rather than a fixed default.
		mLcfSeek.init(75,
				3, mCurLcfValue,
				mContext.getResources().getString(
						R.string.sp_volumegauge_controller_lcf), "Hz");

		mLcfSeek.setMode(2,
				RecorderInfo.sPresetMode);
		mLcfSeek.setContentDescription(getAccessibilityString(
				2,
				String.valueOf(mLcfSeek.getCurrentValue())));

		mLmtSeek = (ControlStepOffSeekBar) mContext
				.findViewById(R.id.lmtseekbar);
		mLmtSeek.init(-3,
				4, mCurLmtValue,
				mContext.getResources().getString(
						R.string.sp_volumegauge_controller_lmt), "dB");

		mLmtSeek.setMode(3,
				RecorderInfo.sPresetMode);
		// The limiter description uses getAccAccLmtValue-style access through getAccLmtValue, and
		// getAccessibilityString reads position 1 as off for type 3.
		mLmtSeek.setContentDescription(getAccessibilityString(
				3,
				String.valueOf(mLmtSeek.getAccLmtValue())));

		// Listeners are attached only after all three bars are found; each setter returns early if
		// its bar is null.
		setAudioPhoneGainControlListener();
		setAudioLCFControlListener();
		setAudioLMTControlListener();

	}

	private void setAudioLMTControlListener() {

		// The accessibility manager is fetched once and captured by the listener created below.
		final AccessibilityManager am = (AccessibilityManager) mContext
				.getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (mLmtSeek == null) {
			return;
		}

		mLmtSeek.setListener(new ControlStepSeekBar.OnAudioControlStepBarListener() {
			@Override
			public void onBarTouchUp(int pos) {
				VRLog.i(TAG, "onBarTouchUp LMT Progress:" + pos);
				// The raw bar position goes to the service and to lmt_value, while the progress
				// converted by getPresetLMTProgress is saved as lmt_preference.
				mCurLmtValue = pos;
				int presetLMTProgress = VRUtils.getPresetLMTProgress(
						mContext, mCurLmtValue);
				customSeekSend(3,
						presetLMTProgress, mCurLmtValue);

				if (mEventListener != null) {

					// Both kinds of listener first receive the converted limiter progress and then
					// the custom-mode event.
					mEventListener.onEventOccured(presetLMTProgress);
					mEventListener.onEventCustomOccured();
				}

				if (mControlSeekBarListener != null) {
					mControlSeekBarListener
							.onControlSeekBarProgress(presetLMTProgress);
					mControlSeekBarListener.onControlSeekBarEvent(); // to move to custom mode
				}

				// The log records the raw bar position, not the converted progress.
				VRUtils.broadcastLdbLog(mContext, "LMT_Control",
						pos);

				// The announcement and the content description are updated together, so a later
				// accessibility focus reads the same new value.
				if ((am != null) && (AccessibilityEvent.obtain(16384) != null)) {
					String msg = getAccessibilityString(
							3,
							String.valueOf(pos));
					mLmtSeek.announceForAccessibility(msg);
					mLmtSeek.setContentDescription(msg);
				}
			}

		});
		mLmtSeek.setEnabled(true);
	}

	protected void setAudioLCFControlListener() {

		final AccessibilityManager am = (AccessibilityManager) mContext
				.getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (mLcfSeek == null) {
			return;
		}

		mLcfSeek.setListener(new ControlStepSeekBar.OnAudioControlStepBarListener() {
			@Override
			public void onBarTouchUp(int pos) {
				VRLog.i(TAG, "onBarTouchUp LCF Progress:" + pos);
				// As with the limiter, the raw position is sent as MANUAL_AUDIO_LCF and the
				// converted value is saved, but no onEventOccured progress is sent for this bar.
				mCurLcfValue = pos;
				VRLog.i(TAG, "onBarTouchUp LCF Progress:" + mCurLcfValue);
				int presetLCFProgress = VRUtils.getPresetLCFProgress(
						mContext, mCurLcfValue);
				customSeekSend(2,
						presetLCFProgress, mCurLcfValue);

				if (mEventListener != null) {
					mEventListener.onEventCustomOccured();

				}

				if (mControlSeekBarListener != null) {
					mControlSeekBarListener.onControlSeekBarEvent(); // to move to custom mode
				}

				VRUtils.broadcastLdbLog(mContext, "LCF_Control",
						pos);

				if ((am != null) && (AccessibilityEvent.obtain(16384) != null)) {
					// For type 2, position 0 is announced as off and any other position as a value
					// in hertz.
					String msg = getAccessibilityString(
							2,
							String.valueOf(pos));
					mLcfSeek.announceForAccessibility(msg);
					mLcfSeek.setContentDescription(msg);
				}

			}
		});
		mLcfSeek.setEnabled(true);
	}

	/**
	 * Gain differs from the other bars: the service is updated in onBarValueChanged, so every
	 * intermediate drag value is sent, while touch-up only logs and announces.
	 */
	private void setAudioPhoneGainControlListener() {

		final AccessibilityManager am = (AccessibilityManager) mContext
				.getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (mGainSeek == null) {
			return;
		}

		mGainSeek
				.setOnAudioControlBarListener(new ControlSeekBar.OnAudioControlBarListener() {
					@Override
					public void onBarValueChanged(int progress) {
						VRLog.i(TAG, "onBarValueChanged Gain Progress:" + progress);
						// seekPr is the raw progress and seekValue is the converted gain truncated
						// to int, so a fractional gain loses its fraction in the parameter string.
						customSeekSend(0,
								progress, (int) VRUtils
										.conversionAudioGainValue(progress, true));
						if (mEventListener != null) {
							mEventListener.onEventCustomOccured();
						}

						if (mControlSeekBarListener != null) {
							mControlSeekBarListener.onControlSeekBarEvent(); // to move to custom mode
						}

					}

					@Override
					public void onBarTouchUp(int progress) {
						final double valueConverted = VRUtils
								.conversionAudioGainValue(progress, true);

						VRUtils.broadcastLdbLog(mContext, "Gain_Control",
								String.valueOf(valueConverted));

						if ((am != null)
								&& (AccessibilityEvent.obtain(16384) != null)) {
							String msg = getAccessibilityString(
									0,
									String.valueOf(progress
											/ 2));
							mGainSeek.announceForAccessibility(msg);
							mGainSeek.setContentDescription(msg);
						}
					}
				});
	}

	/**
	 * Builds the spoken text for a bar; it returns null for any type other than 0, 2 or 3, and for
	 * types 2 and 3 valuePr must parse as an integer, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	private String getAccessibilityString(int type, String valuePr) {
		String str = null;
		switch (type) {
		case 0:
			str = String.format(
					mContext.getResources().getString(
							R.string.sp_acc_gain_value_PrDdefault), valuePr)
					+ " " + mContext.getResources().getString(R.string.decibel);
			break;

		case 2:
			int progress = Integer.valueOf(valuePr).intValue();
			if (progress == 0) {
				str = String.format(
						mContext.getResources().getString(
								R.string.sp_acc_lcf_value_PrDdefault),
						mContext.getResources().getString(
								R.string.sp_off_NORMAL));
			} else {
				str = String.format(
						mContext.getResources().getString(
								R.string.sp_acc_lcf_value_PrDdefault),
						valuePr)
						+ " "
						+ mContext.getResources().getString(R.string.hertz);
			}
			break;

		case 3:
			int tShiftProgress = Integer.valueOf(valuePr).intValue();
			// For the limiter, position 1 reads as off; for example, "1" gives the off string and
			// "2" gives the value followed by the decibel word.
			if (tShiftProgress == 1) {
				str = String.format(
						mContext.getResources().getString(
								R.string.sp_acc_lmt_value),
						mContext.getResources().getString(
								R.string.sp_off_NORMAL));
			} else {
				str = String.format(
						mContext.getResources().getString(
								R.string.sp_acc_lmt_value), valuePr)
						+ " "
						+ mContext.getResources()
								.getString(R.string.decibel);
			}
			break;

		default:
			break;
		}
		return str;
	}

	/**
	 * Type 0 is gain and 2 is the low-cut filter; any other type is treated as the limiter. In
	 * concert or ASMR mode nothing is sent or saved, so the bars move without changing the audio.
	 */
	private void customSeekSend(int type, int seekPr, int seekValue) {

		// parameters are not applied in concert or ASMR preset
		if (!(VRCheckUtils.isPresetConcertMode() || VRCheckUtils
				.isPresetASMRMode())) {
			if (type == 0) {
				VRLog.i(TAG, "MANUAL_AUDIO_TX_GAIN=" + seekValue);
				VRLog.i(TAG, "MANUAL_AUDIO_TX_GAINprogress =" + seekPr);
				mVRServiceAudioManager.setParameters(
						"MANUAL_AUDIO_TX_GAIN="
								+ seekValue);
				VRUtils.setSeekbarValue(mContext,
						"gain_preference", seekPr);
				VRUtils.setSeekbarValue(mContext,
						"gain_value", seekValue);

			} else if (type == 2) {
				VRLog.i(TAG, "MANUAL_AUDIO_LCF=" + seekValue);
				mVRServiceAudioManager.setParameters(
						"MANUAL_AUDIO_LCF="
								+ seekValue);
				VRUtils.setSeekbarValue(mContext,
						"lcf_preference", seekPr);
				VRUtils.setSeekbarValue(mContext,
						"lcf_value", seekValue);
			} else {
				VRLog.i(TAG, "MANUAL_AUDIO_LMT=" + seekValue);
				mVRServiceAudioManager.setParameters(
						"MANUAL_AUDIO_LMT="
								+ seekValue);
				VRUtils.setSeekbarValue(mContext,
						"lmt_preference", seekPr);
				VRUtils.setSeekbarValue(mContext,
						"lmt_value", seekValue);
			}
		}
	}

	public void disableSeekbars() {

		// Assumes init has run; calling this earlier fails on null views.
		mSeekbars
				.setAlpha(VRConstants.LIST_BG_DISABLE_ALPHA);

		mGainSeek.setEnabled(false);
		mLmtSeek.setEnabled(false);
		mLcfSeek.setEnabled(false);

	}

	public void enableSeekbars() {
		mSeekbars
				.setAlpha(VRConstants.LIST_BG_ENABLE_ALPHA);

		mGainSeek.setEnabled(true);
		mLmtSeek.setEnabled(true);
		mLcfSeek.setEnabled(true);

		// New listener objects replace the ones attached earlier, so enabling twice does not stack
		// listeners.
		setAudioPhoneGainControlListener();
		setAudioLCFControlListener();
		setAudioLMTControlListener();
	}

	public void handleConfigurationChange() {

		// Concert and ASMR get fixed constants; all other presets, including normal, restore the
		// stored values here rather than the normal-preset constants.
		if (VRCheckUtils.isPresetConcertMode()
				|| VRCheckUtils.isPresetASMRMode()) {

			setPresetGain(VRConstants.sCONCERT_GAIN_VALUE);
			setPresetLCF(VRConstants.sCONCERT_LCF_VALUE);
			setPresetLMT(VRConstants.sCONCERT_LMT_VALUE);
		} else {
			mGainSeek.setProgress(VRUtils.getCurrentProgress(mContext,
					VRConstants.sGAIN_DEFAULT_PROGRESS, 0));
			mLcfSeek.setProgress(VRUtils.getCurrentSeekvalue(mContext,
					VRConstants.sDEFAULT_LCF_VALUE, 2));
			mLmtSeek.setProgress(VRUtils.getCurrentSeekvalue(mContext,
					VRConstants.sDEFAULT_LMT_VALUE_UI, 3));
			// Limiter listeners receive the progress from getCurrentProgress for type 3, called
			// with sLMT_DEFAULT_PROGRESS.
			if (mControlSeekBarListener != null)
				mControlSeekBarListener.onControlSeekBarProgress(VRUtils
						.getCurrentProgress(mContext,
								VRConstants.sLMT_DEFAULT_PROGRESS, 3));

			if (mEventListener != null) {
				mEventListener.onEventOccured(VRUtils.getCurrentProgress(
						mContext, VRConstants.sLMT_DEFAULT_PROGRESS, 3));

			}

		}

	}

	public void setPresetParameter() {

		// Normal and concert/ASMR load their preset constants through the setPreset* helpers,
		// which also notify limiter listeners.
		if (VRCheckUtils.isPresetNormalMode()) {

			setPresetGain(VRConstants.sNORMAL_GAIN_VALUE);
			setPresetLCF(VRConstants.sNORMAL_LCF_VALUE);
			setPresetLMT(VRConstants.sNORMAL_LMT_VALUE);
		} else if (VRCheckUtils.isPresetConcertMode()
				|| VRCheckUtils.isPresetASMRMode()) {

			setPresetGain(VRConstants.sCONCERT_GAIN_VALUE);
			setPresetLCF(VRConstants.sCONCERT_LCF_VALUE);
			setPresetLMT(VRConstants.sCONCERT_LMT_VALUE);
		} else {
			// Custom Mode

			mGainSeek.setProgress(VRUtils.getCurrentProgress(mContext,
					VRConstants.sGAIN_DEFAULT_PROGRESS, 0));
			mLcfSeek.setProgress(VRUtils.getCurrentSeekvalue(mContext,
					VRConstants.sDEFAULT_LCF_VALUE, 2));
			mLmtSeek.setProgress(VRUtils.getCurrentSeekvalue(mContext,
					VRConstants.sDEFAULT_LMT_VALUE_UI, 3));
		}

	}

	/** set the preset gain value to the seekbar */
	private void setPresetGain(int presetGainValue) {

		VRLog.i(TAG,
				"setPresetGain:value:" + presetGainValue);
		// The flag false converts a gain value to bar progress, the reverse of the true used in
		// the bar listener.
		int gainProgress = (int) VRUtils
				.conversionAudioGainValue(presetGainValue, false);
		mGainSeek.setProgress(gainProgress);
	}

	/** set the preset LCF value to the seekbar */
	private void setPresetLCF(int presetLcfValue) {

		VRLog.i(TAG,
				"setPresetLCF:value:" + presetLcfValue);
		// The low-cut preset value is used as the bar progress directly, with no conversion.
		mLcfSeek.setProgress(presetLcfValue);

	}

	/** set the preset LMT value to the seekbar */
	private void setPresetLMT(int presetLmtValue) {

		VRLog.i(TAG,
				"setPresetLMT:value:" + presetLmtValue);
		// The bar gets the raw preset value, while listeners get the progress converted by
		// getPresetLMTProgress.
		int presetLMTProgress = VRUtils.getPresetLMTProgress(mContext,
				presetLmtValue);
		mLmtSeek.setProgress(presetLmtValue);
		if (mEventListener != null) {
			mEventListener.onEventOccured(presetLMTProgress);

		}
		if (mControlSeekBarListener != null)
			mControlSeekBarListener
					.onControlSeekBarProgress(presetLMTProgress);

	}

}
