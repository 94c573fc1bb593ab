/*
 * Shared base for recorder screen helpers: it holds the activity, the command handler, the preset
 * manager, view references and the recording-time orientation lock, and leaves lifecycle,
 * recording, loopback, preset and bookmark handling to subclasses. setBaseHelperContext must run
 * before inflateBaseView or setRecordingOrientation, since they read mContext and the mode
 * inflater. The lock lives in mDirection and mRotation, with -1 meaning unlocked.
 * setRecordingOrientation reads the current configuration, lets nonzero VRUtils static values
 * override it, and can request a fixed orientation. clearOrientationLockInfo resets both the local
 * and the VRUtils copies.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.Surface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.customview.wave.controller.AnimationManager;
import com.lge.hifirecorder.customview.wave.controller.ViewListener;
import com.lge.hifirecorder.customview.wave.view.WaveFrameLayout;
import com.lge.hifirecorder.ui.abslayer.IBaseModeInflaterView;
import com.lge.hifirecorder.ui.abslayer.ICCModeInflaterView;
import com.lge.hifirecorder.ui.abslayer.IPresetEventManager;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

abstract public class AbstractUIHelper {
	private static final String TAG = "VRHifiRecorder";
	/* UI reference container */
	/* For Waveform and Timer */
	protected Button mRecordButton, mStopButton;
	protected FrameLayout mBookmarkButtonLayout, mRecordButtonLayout,
			mStopButtonLayout;
	protected CardView mWaveAreaLayout;
	protected WaveFrameLayout mWaveFrameLayout;
	protected ViewListener mViewListener;
	protected LinearLayout mWaveLayout, mTextWaveLayout;
	// Master Layout
	protected LinearLayout mEmptySpace, mButtonLayout, mTextLayout;

	protected IBaseModeInflaterView mModeInflater = null;
	protected IPresetEventManager mPresetManager;
	/* Controllers */
	protected AnimationManager mAnimationController;
	protected Activity mContext;
	/* Timer UI */
	protected TextView mTimerTextView;
	protected TextView mRemainingTimerTextView;
	protected ImageView mStopImage, mTimerNotifyImageView;
	protected ImageView mRecordImage;
	protected IActivityTransporter mActivityTransporter;
	protected Handler mCmdHandler;
	protected boolean mOrientation = false;
	protected int mServiceResourceStatus, mRecordingEnterMode;
	protected long mRecordingTime, mRemainingTime;
	/**
	 * Direction holds a Configuration.ORIENTATION_* value and rotation a Surface.ROTATION_* value;
	 * -1 in both means no lock is held.
	 */
	public int mDirection = -1, mRotation = -1; // locked direction and rotation during recording
	

	public IBaseModeInflaterView getInflater() {
		return mModeInflater;
	}

	public void setModeInflater(IBaseModeInflaterView mModeInflater) {
		this.mModeInflater = mModeInflater;
	}

	public abstract ICCModeInflaterView getICCModeInflater();

	public abstract void setICCModeInflaterView(
			ICCModeInflaterView mICCModeInflater);

	public abstract void cleanUiHelperViews();

	public abstract void initUiComponents();

	public abstract void sendRecordCommandToUi();

	public abstract void loopBackEnable();

	public abstract void loopBackDisable();

	public abstract void recordStart();

	public void inflateBaseView(Activity atc) {
		// mModeInflater must have been set through setModeInflater first, or this call fails with
		// a null reference.
		mModeInflater.inflateView(atc);
	}

	public void setBaseHelperContext(Activity context, boolean orientation,
			IActivityTransporter activityTransporter,
			IPresetEventManager presetManager) {
		this.mContext = context;
		mActivityTransporter = activityTransporter;
		// activityTransporter must be non-null; its command handler is fetched once here and
		// cached for subclasses.
		mCmdHandler = mActivityTransporter.getRecorderCommandHandler();
		mOrientation = orientation;
		mPresetManager = presetManager;
	}

	public abstract void activityResumeState();

	public abstract void activityPauseState();

	public abstract void activityDestroyed();

	public abstract void refreshRepeat();

	public abstract void refreshPresetMode();

	public abstract void switchPresetHelperMode();

	public abstract void freeFormStopRecord();

	public abstract void stopRecording();

	public abstract void addBookmark();

	/**
	 * lock orientation during recording if not in freeform or multiwindow mode
	 */
	protected void setRecordingOrientation(boolean onRecordStateManagerInit) {
		// In freeform or multi-window mode the window size can change freely, so no lock is taken
		// and both values go back to -1.
		boolean isMWorFMMode = VRConfig.isFreeformMode(mContext)
				|| mContext.isInMultiWindowMode();
		if (!isMWorFMMode) {
			mDirection = mContext
					.getResources()
					.getConfiguration().orientation;
			mRotation = mContext.getWindowManager().getDefaultDisplay()
					.getRotation();
			VRLog.i(TAG, "setRecordingOrientation local direction = "
					+ mDirection);
			VRLog.i(TAG, "setRecordingOrientation local rotaion = "
					+ mRotation);

			// Values already held in VRUtils, when sDirection is not -1, replace the ones just
			// read, so an existing shared lock wins over the current display state.
			setOrientationLockInfo();
			// With false, the lock values are only recorded and the activity's requested
			// orientation is left unchanged.
			if (onRecordStateManagerInit) {
				switch (mDirection) {
				case Configuration.ORIENTATION_PORTRAIT:
					VRLog.i(TAG, "setRecordingOrientation locked potrait ");
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;

				case Configuration.ORIENTATION_LANDSCAPE:
					VRLog.i(TAG, "setRecordingOrientation locked landscape ");
					// Rotation 0 or 90 maps to normal landscape and 180 or 270 to reverse
					// landscape; for example, landscape at ROTATION_270 requests
					// SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
					switch (mRotation) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_90:
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;

					default:
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					}
					break;

				// An undefined or square orientation requests nothing.
				default:
					break;
				}
			}
		} else {
			VRLog.i(TAG,
					"lock not required due to freeform or multiwindow");
			mDirection = -1;
			mRotation = -1;
		}
	}

	/**
	 * Only sDirection is checked against -1; sRotation is copied along with it unchecked.
	 */
	public void setOrientationLockInfo() {
		int localDirection = VRUtils.sDirection;
		if (localDirection != -1) {
			mDirection = VRUtils.sDirection;
			mRotation = VRUtils.sRotation;
			VRLog.i(TAG, "setRecordingOrientation direction " + mDirection);
			VRLog.i(TAG, "setRecordingOrientation rotation  " + mRotation);
		}
	}

	public abstract void releaseOrientation();

	/**
	 * Resets the local fields and the VRUtils values, so a later setOrientationLockInfo does not
	 * bring back the old lock.
	 */
	public void clearOrientationLockInfo() {
		VRLog.i(TAG, "clearOrientationLockInfo  ");
		mDirection = -1;
		mRotation = -1;
		VRUtils.clearOrientation();
	}

	public int getOrientationRotation() {
		return mRotation;
	}

	public int getOrientationDirection() {
		return mDirection;
	}

}
