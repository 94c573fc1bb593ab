/*
 * Caches loaded UI drawables in two lazily created static instances, one for the Recorder screen
 * and one for the Player screen. The constructor flag decides which group an instance loads. A
 * recorder instance loads only the record, pause, stop and ripple button drawables. A player
 * instance loads only the player and trimmer controls, the list file-type icons and three raw
 * resource IDs. Getters for the group an instance did not load return null, or -1 for the ID
 * getters on a recorder instance. Building either instance clears the other's static reference, so
 * alternating between getRecorderDrawables and getPlayerDrawables reloads the resources each time.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableCache {

    /**
     * Cached Recorder instance: null until the first getRecorderDrawables call, and reset to null
     * by clearRecorderInstance or whenever a Player instance is constructed.
     */
    private static DrawableCache sRecorderInstance;
    /**
     * Cached Player instance: reset to null by clearPlayerInstance or whenever a Recorder instance
     * is constructed.
     */
    private static DrawableCache sPlayerInstance;

    // variables for Recorder activity
    private Drawable mLargeRippleBtnNormal = null;
    private Drawable mLargeRippleBtnPressed = null;
    private Drawable mSmallRippleBtn = null;
    private Drawable mSmallStopRippleBtn = null;
    private Drawable mRecordDrawable = null;
    private Drawable mPauseDrawable = null;
    private Drawable mStopDrawable = null;
    // list icons, loaded and cleared with the Player activity drawables
    private Drawable mListM4aDrawable;
    private Drawable mList3GPDrawable;
    private Drawable mListFlacDrawable;
    private Drawable mListWavDrawable;
    private Drawable mListAMRDrawable;

    // variables for Player activity
    private Drawable mBookmarkPlayDrawable;
    private Drawable mSendPlayerDrawable;
    private Drawable mAttachPlayerDrawable;
    private Drawable mPlayPlayerDrawable;
    private Drawable mStopPlayerDrawable;
    private Drawable mPausePlayerDrawable;
    private Drawable mPlayTrimmerDrawable;
    private Drawable mPauseTrimmerDrawable;
    /**
     * These three hold resource IDs, not loaded Drawables, so callers resolve them themselves; on
     * a recorder instance they are -1.
     */
    private int mAnimationPlayDrawable;
    private int mAnimationPauseDrawable;
    private int mListStatusPlayDrawable;

    /**
     * private constructor for DrawableCache, one instance for each
     * player/recorder class
     * 
     * @param context
     * @param updateForRecorder
     */
    private DrawableCache(Context context, boolean updateForRecorder) {
        // Each instance fills only one group of fields. The clear call for the other group also
        // nulls that group's static instance, which is how building one cache drops the other.
        if (updateForRecorder) {
            clearPlayerVariables();
            updateRecorderDrawables(context);
        } else {
            clearRecorderVariables();
            updatePlayerDrawables(context);
        }
    }

    /**
     * return DrawableCache for Recorder activity
     * 
     * @param context
     * @return
     */
    public static DrawableCache getRecorderDrawables(Context context) {
        // Created lazily on the first call. The context is read only then, so later calls ignore
        // their argument and return drawables loaded from the first context.
        if (sRecorderInstance == null) {
            sRecorderInstance = new DrawableCache(context, true);
        }
        return sRecorderInstance;
    }

    /**
     * return DrawableCache for Player activity
     * 
     * @param context
     * @return
     */
    public static DrawableCache getPlayerDrawables(Context context) {
        if (sPlayerInstance == null) {
            sPlayerInstance = new DrawableCache(context, false);
        }
        return sPlayerInstance;
    }

    /**
     * clear all drawables used by Recorder activity
     */
    private void clearRecorderVariables() {
        sRecorderInstance = null;
        mLargeRippleBtnNormal = null;
        mLargeRippleBtnPressed = null;
        mSmallRippleBtn = null;
        mSmallStopRippleBtn = null;
        mRecordDrawable = null;
        mPauseDrawable = null;
        mStopDrawable = null;
    }

    /**
     * clear all drawables used by Player activity
     */
    private void clearPlayerVariables() {
        sPlayerInstance = null;
        mBookmarkPlayDrawable = null;
        mSendPlayerDrawable = null;
        mAttachPlayerDrawable = null;
        mPlayPlayerDrawable = null;
        mStopPlayerDrawable = null;
        mPausePlayerDrawable = null;
        mPlayTrimmerDrawable = null;
        mPauseTrimmerDrawable = null;
        mListM4aDrawable = null;
        mList3GPDrawable = null;
        mListFlacDrawable = null;
        mListWavDrawable = null;
        mListAMRDrawable = null;
        // -1 marks the three resource ID getters as unset on a recorder instance.
        mAnimationPlayDrawable = -1;
        mAnimationPauseDrawable = -1;
        mListStatusPlayDrawable = -1;
    }

    /**
     * load all drawables used by Player activity
     * 
     * @param context
     */
    private void updatePlayerDrawables(Context context) {
        // The null theme argument to getDrawable resolves each drawable without applying a theme.
        Resources res = context.getResources();

        mBookmarkPlayDrawable = res
                .getDrawable(R.drawable.player_controller_bookmark_image, null);
        mSendPlayerDrawable = res.getDrawable(R.drawable.voice_rec_control_btn_send_img, null);
        mAttachPlayerDrawable = res.getDrawable(R.drawable.voice_rec_control_btn_attach_img, null);
        mPlayPlayerDrawable = res.getDrawable(R.drawable.player_controller_play_image, null);
        // Same resource as the player play drawable, loaded by its own getDrawable call for the
        // trimmer field; the pause pair below follows the same pattern.
        mPlayTrimmerDrawable = res.getDrawable(R.drawable.player_controller_play_image, null);
        mStopPlayerDrawable = res.getDrawable(R.drawable.voice_list_control_btn_stop_img, null);
        mPausePlayerDrawable = res.getDrawable(R.drawable.voice_list_control_btn_pause_img, null);
        mPauseTrimmerDrawable = res.getDrawable(R.drawable.voice_list_control_btn_pause_img, null);
        mListM4aDrawable = res.getDrawable(R.drawable.ic_voicerecorder_list_m4a, null);
        mList3GPDrawable = res.getDrawable(R.drawable.ic_voicerecorder_list_3gp, null);
        mListFlacDrawable = res.getDrawable(R.drawable.ic_voicerecorder_list_flac, null);
        mListWavDrawable = res.getDrawable(R.drawable.ic_voicerecorder_list_wav, null);
        mListAMRDrawable = res.getDrawable(R.drawable.ic_voicerecorder_list_amr, null);
        mAnimationPlayDrawable = R.drawable.animation_now_playing;
        mAnimationPauseDrawable = R.drawable.animation_now_pause;
        mListStatusPlayDrawable = R.drawable.list_status_play_image;
    }

    /**
     * load all drawables used by Recorder activity
     * 
     * @param context
     */
    private void updateRecorderDrawables(Context context) {
        Resources res = context.getResources();

        mLargeRippleBtnNormal = res.getDrawable(R.drawable.ripple_large_button, null);
        mLargeRippleBtnPressed = res.getDrawable(R.drawable.ripple_large_button_pressed, null);
        mSmallRippleBtn = res.getDrawable(R.drawable.ripple_small_button, null);
        // Same ripple resource as mSmallRippleBtn, loaded again for the stop button field.
        mSmallStopRippleBtn = res.getDrawable(R.drawable.ripple_small_button, null);
        mRecordDrawable = res.getDrawable(R.drawable.voice_rec_control_btn_rec_img, null);
        mPauseDrawable = res.getDrawable(R.drawable.voice_rec_control_btn_pause_img, null);
        mStopDrawable = res.getDrawable(R.drawable.voice_rec_control_btn_stop_img, null);
    }

    /**
     * Returns -1 on an instance from getRecorderDrawables.
     */
    public int getListStatusPlayDrawable() {
        return mListStatusPlayDrawable;
    }

    public int getAnimationPauseDrawable() {
        return mAnimationPauseDrawable;
    }

    public int getAnimationPlayDrawable() {
        return mAnimationPlayDrawable;
    }

    public Drawable getBookmarkPlayDrawable() {
        return mBookmarkPlayDrawable;
    }

    public Drawable getSendPlayerDrawable() {
        return mSendPlayerDrawable;
    }

    public Drawable getAttachPlayerDrawable() {
        return mAttachPlayerDrawable;
    }

    public Drawable getPlayPlayerDrawable() {
        return mPlayPlayerDrawable;
    }

    public Drawable getPlayTrimmerDrawable() {
        return mPlayTrimmerDrawable;
    }

    public Drawable getStopPlayerDrawable() {
        return mStopPlayerDrawable;
    }

    public Drawable getPausePlayerDrawable() {
        return mPausePlayerDrawable;
    }

    public Drawable getPauseTrimmerDrawable() {
        return mPauseTrimmerDrawable;
    }

    /**
     * Recorder-group getters from here to getPauseDrawable return null on an instance obtained
     * from getPlayerDrawables.
     */
    public Drawable getStopDrawable() {
        return mStopDrawable;
    }

    public Drawable getSmallRippleBtn() {
        return mSmallRippleBtn;
    }

    public Drawable getSmallStopRippleBtn() {
        return mSmallStopRippleBtn;
    }
    
    public Drawable getLargeRippleBtnNormal() {
        return mLargeRippleBtnNormal;
    }

    public Drawable getLargeRippleBtnPressed() {
        return mLargeRippleBtnPressed;
    }

    public Drawable getRecordDrawable() {
        return mRecordDrawable;
    }

    public Drawable getPauseDrawable() {
        return mPauseDrawable;
    }

    /**
     * clear the singleton
     */
    public static void clearRecorderInstance() {
        // Only drops the static reference: objects already handed out keep their drawables. The
        // next getRecorderDrawables call loads a fresh set from the context it is given.
        sRecorderInstance = null;
    }

    public static void clearPlayerInstance() {
        sPlayerInstance = null;
    }

    /**
     * List icons belong to the player group and are null on a recorder instance.
     */
    public Drawable getListAMRDrawable() {
        return mListAMRDrawable;
    }

    public Drawable getList3GPDrawable() {
        return mList3GPDrawable;
    }

    public Drawable getListFLACDrawable() {
        return mListFlacDrawable;
    }

    public Drawable getListM4ADrawable() {
        return mListM4aDrawable;
    }

    public Drawable getListWavDrawable() {
        return mListWavDrawable;
    }
}
