/*
 * Shows a floating window with three preset buttons (concert, normal, custom), turns them to
 * follow the display rotation, and writes the tapped preset back through the activity transporter.
 * The window and its views are built lazily by getMiniActivity, which also wires the click
 * listener and paints the current selection; getRotation does nothing until then. An orientation
 * listener calls getRotation, which compares the display rotation with the last one handled and
 * animates all three buttons to the matching angle. presetSelectorStatusChange maps status codes
 * onto initView, hide, show and dismiss.
 */
package com.lge.hifirecorder.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.app.MiniActivity;
import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.hifirecorder.utils.VRUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondScreenPresetSelector extends PresetSelector implements View.OnClickListener{

    /**
     * Milliseconds for which all three buttons stay unclickable after any click, throttling
     * repeated taps.
     */
    private static final int CLICK_DELAY = 300;
    private OrientationEventListener mOrientationListener;
    private MiniActivity mMiniActivity = null;
    private LinearLayout mPresetConcert = null;
    private LinearLayout mPresetNormal = null;
    private LinearLayout mPresetCustom = null;
    private TextView mConcertTextView = null;
    private TextView mNormalTextView = null;
    private TextView mCustomTextView = null;
    private ImageView mConcertImageView = null;
    private ImageView mNormalImageView = null;
    private ImageView mCustomImageView = null;
    /**
     * Last handled display rotation as 0 to 3, or -1 so that the next getRotation call animates
     * even if the rotation has not changed.
     */
    private int mPreOrientaton = -1;
    /**
     * Degrees the buttons were last animated to; after short-way adjustment this can leave the 0
     * to 359 range, for example -90 or 360.
     */
    private int mPreRotationAngle = 0;
    private long mAnimationDuration = 1000;
    /**
     * View id of the last clicked button, or -1; a second click on the same id is ignored until
     * show resets this.
     */
    private int mPreselected = -1;

    /**
     * The listener is enabled here if the sensor allows it, but this getRotation call returns at
     * once because no views exist yet.
     */
    public SecondScreenPresetSelector(Activity context, IActivityTransporter transporter) {
        mContext = context;
        mActivityTransporter = transporter;
        initOrentation();
        getRotation();
    }

    private void initOrentation() {
        // Every sensor update calls getRotation; the comparison there drops updates that did not
        // change the display rotation.
        mOrientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                getRotation();
            }
        };
        if(mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * Returns early until initLayout has bound the views. Surface rotation values are 0 to 3, so
     * storing 1, 2 or 3 (or 0 for the default) lets the next call compare directly against the raw
     * rotation.
     */
    public void getRotation() {
        if(mPresetConcert == null) {
            return;
        }
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if(mPreOrientaton != rotation) {
            int currentRotationAngle = 0;
            switch (rotation) {
            case Surface.ROTATION_90:
                mPreOrientaton = 1;
                currentRotationAngle = 90;
                break;
            case Surface.ROTATION_180:
                mPreOrientaton = 2;
                currentRotationAngle = 180;
                break;
            case Surface.ROTATION_270:
                mPreOrientaton = 3;
                currentRotationAngle = 270;
                break;
            default:
                mPreOrientaton = 0;
                break;
            }
            startRotationImageView(currentRotationAngle);
        }
    }

    /**
     * Animates the three button layouts together from mPreRotationAngle to the target, linearly
     * over 750 ms after a 200 ms start delay. Example: from 270 to 0 the delta is -270, so the
     * target becomes 360 and the buttons turn 90 degrees; from 0 to 270 the target becomes -90.
     */
    private void startRotationImageView(int currentRoatation) {
        int fromRoatation = mPreRotationAngle;
        int deltaDegrees = currentRoatation - fromRoatation;
        mAnimationDuration = 750;
        // Rotate the short way round instead of sweeping more than half a turn
        if(Math.abs(deltaDegrees) > 180) {
            if(deltaDegrees < 0) {
                currentRoatation += 360;
            } else {
                currentRoatation -= 360;
            }
        }
        List<Animator> list = new ArrayList<>();

        try {
            // Blocks the calling thread for 200 ms before the animators are built, on top of the
            // set's own start delay.
            Thread.sleep(200);
        }catch (Exception e) {
            e.printStackTrace();
        }
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mPresetConcert, View.ROTATION, fromRoatation, currentRoatation);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mPresetNormal, View.ROTATION, fromRoatation, currentRoatation);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(mPresetCustom, View.ROTATION, fromRoatation, currentRoatation);
        list.add(objectAnimator1);
        list.add(objectAnimator2);
        list.add(objectAnimator3);
        ObjectAnimator[] fanIconAnimator = list.toArray(new ObjectAnimator[list.size()]);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fanIconAnimator);
        animatorSet.setStartDelay(200);
        animatorSet.setDuration(mAnimationDuration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        // Stored before the animation runs, so a rotation arriving mid-animation starts from this
        // target rather than the angle on screen.
        mPreRotationAngle = currentRoatation;
    }

    @Override
    public void hide() {
        // Only acts while the window is showing; the sensor is stopped and the orientation reset
        // so the next show re-applies rotation.
        if(getMiniActivity().isShowing()) {
            mOrientationListener.disable();
            mPreOrientaton = -1;
            getMiniActivity().hide();
        }
    }

    @Override
    public void dismiss() {
        mOrientationListener.disable();
        mPreOrientaton = -1;
        getMiniActivity().dismiss();
        // Dropping the window means the next getMiniActivity call builds a new one and rebinds
        // every view field.
        mMiniActivity = null;
    }

    @Override
    public void initView() {
        getMiniActivity();
    }

    @Override
    public void show() {
        // Nothing is shown in attach mode, in freeform or multi-window mode, or when the launcher
        // check fails; the listener is left as it was.
        if(VRCheckUtils.isAttachMode(mActivityTransporter.getRecordingEnterMode())
                || VRUtils.isFreeformOrMultiWindowMode(mContext)
                || !VRPackageUtils.isLauncherActivity(mContext)) {
            return;
        }
        mOrientationListener.enable();
        // With both resets, the first sensor event after showing animates to the current rotation
        // and any button click is handled.
        mPreOrientaton = -1;
        mPreselected = -1;
        getMiniActivity().show();
    }

    /**
     * Every public entry point goes through here, so the window, its layout, fixed orientation and
     * window type 4 are set up once per window lifetime.
     */
    private MiniActivity getMiniActivity() {
        if(mMiniActivity == null) {
            mMiniActivity = new MiniActivity(mContext);
            mMiniActivity.setContentView(R.layout.signboard_mode_notification);
            mMiniActivity.setFixOrientation(true);
            mMiniActivity.setWindowType(4);
            initLayout();
        }
        return mMiniActivity;
    }

    private void initLayout() {
        mPresetConcert = (LinearLayout) mMiniActivity.findViewById(R.id.concert_layout);
        mPresetNormal = (LinearLayout) mMiniActivity.findViewById(R.id.normal_layout);
        mPresetCustom = (LinearLayout) mMiniActivity.findViewById(R.id.custom_layout);
        mConcertTextView = (TextView) mMiniActivity.findViewById(R.id.concert_textview);
        mNormalTextView = (TextView) mMiniActivity.findViewById(R.id.normal_textview);
        mCustomTextView = (TextView) mMiniActivity.findViewById(R.id.custom_textview);
        mConcertImageView = (ImageView) mMiniActivity.findViewById(R.id.concert_imagebutton);
        mNormalImageView = (ImageView) mMiniActivity.findViewById(R.id.normal_imagebutton);
        mCustomImageView = (ImageView) mMiniActivity.findViewById(R.id.custom_imagebutton);
        mPresetConcert.setOnClickListener(this);
        mPresetNormal.setOnClickListener(this);
        mPresetCustom.setOnClickListener(this);
        // Paints the current preset before the window is first shown.
        setSelectedItem();
    }

    @Override
    public void onClick(View view) {
        // Clicks are blocked on all three buttons and re-enabled by a Handler on the current
        // thread's looper, even when the click below turns out to be a duplicate.
        mPresetConcert.setClickable(false);
        mPresetNormal.setClickable(false);
        mPresetCustom.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresetConcert.setClickable(true);
                mPresetNormal.setClickable(true);
                mPresetCustom.setClickable(true);
            }
        }, CLICK_DELAY);
        int clickId = view.getId();
        if(mPreselected == clickId) {
            return;
        }
        setdefaultColorCodes();
        boolean isDefaultMode = false;
        // True only when the current preset is 0 and concert or custom is tapped; for example
        // normal to concert passes true, while concert to custom passes false.
        if(mActivityTransporter.getPresetMode() == 0 && clickId != R.id.normal_layout) {
            isDefaultMode = true;
        }
        // Preset codes are concert 1, normal 0 and custom 2, the same codes setSelectedItem reads
        // back.
        switch(clickId) {
            case R.id.concert_layout:
                VRUtils.broadcastLdbLog(mContext, "Preset_Concert", null);
                updatePresetSelector(1, isDefaultMode);
                break;
            case R.id.normal_layout:
                VRUtils.broadcastLdbLog(mContext, "Preset_Normal", null);
                updatePresetSelector(0, isDefaultMode);
                break;
            case R.id.custom_layout:
                VRUtils.broadcastLdbLog(mContext, "Preset_Custom", null);
                updatePresetSelector(2, isDefaultMode);
                break;
        }
        // Repaints from the transporter's mode after the update, then pushes that mode to the
        // record service.
        setSelectedItem();
        IVRRecordServiceUtils.updatePresetInfo(mActivityTransporter.getPresetMode());
        mPreselected = clickId;
    }

    @Override
    public void setSelectedItem() {
        setdefaultColorCodes();
        switch(mActivityTransporter.getPresetMode()) {
            case 1:
                mConcertTextView.setTextColor(mContext.getResources().getColor(R.color.color_accent, mContext.getTheme()));
                mConcertImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.svg_ic_cone_hifi_concert_selected, mContext.getTheme()));
                break;
            case 0:
                mNormalTextView.setTextColor(mContext.getResources().getColor(R.color.color_accent, mContext.getTheme()));
                mNormalImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.svg_ic_cone_hifi_normal_selected, mContext.getTheme()));
                break;
            case 2:
                mCustomTextView.setTextColor(mContext.getResources().getColor(R.color.color_accent, mContext.getTheme()));
                mCustomImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.svg_ic_cone_hifi_custom_selected, mContext.getTheme()));
                break;
        }
    }

    /**
     * Requires initLayout to have run, since all six view fields start as null.
     */
    private void setdefaultColorCodes() {
        mConcertTextView.setTextColor(mContext.getResources().getColor(R.color.color_presetmode, mContext.getTheme()));
        mNormalTextView.setTextColor(mContext.getResources().getColor(R.color.color_presetmode, mContext.getTheme()));
        mCustomTextView.setTextColor(mContext.getResources().getColor(R.color.color_presetmode, mContext.getTheme()));
        mConcertImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.svg_ic_cone_hifi_concert, mContext.getTheme()));
        mNormalImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.svg_ic_cone_hifi_normal, mContext.getTheme()));
        mCustomImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.svg_ic_cone_hifi_custom, mContext.getTheme()));
    }

    @Override
    public void presetSelectorStatusChange(int status) {
        if(status == 1 && !VRCheckUtils.isAttachMode(mActivityTransporter.getRecordingEnterMode())) {
            initView();
        } else if(status == 2) {
            hide();
        } else if(status == 3) {
            show();
        } else {
            dismiss();
        }
    }

    @Override
    public boolean drawerItemSelected(MenuItem menuItem) {
        return false;
    }
}
