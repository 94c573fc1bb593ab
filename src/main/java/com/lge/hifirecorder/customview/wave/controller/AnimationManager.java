/*
 * Drives the waveform animations: one marker animator, one animator per bookmark and a timeline
 * AnimatorSet. The IWaveViewAnimator mediator creates all of these animators. Commands arrive as
 * Messages on mControllerHandler; what 7 goes to serviceCommandProcessing, whose codes pause,
 * resume or stop the animations or switch power-save handling. With power save on, startMarker
 * dims the wave UI instead of animating. When power save is turned off during a recording, a
 * NotificationTimer is built on mHandler, where message 5001 triggers startMarker. A
 * setUpViewAnimator overload must run before any call that reaches the mediator, and
 * createAnimation or makeMarkerAnimator must run before startMarker, which starts mMarkerAnimator
 * without a null check.
 */
package com.lge.hifirecorder.customview.wave.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.lge.hifirecorder.IActivityTransporter;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.abslayer.IWaveViewAnimator;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;

public class AnimationManager {

    private static final String TAG = AnimationManager.class.getSimpleName();

    /**
     * Supplies every animator this class drives; it is null until a setUpViewAnimator overload
     * runs.
     */
    private IWaveViewAnimator mWaveViewAnimatorMediator;
    private DrawHelper mDrawHelper;
    /**
     * Cached from the mediator by createAnimation or makeMarkerAnimator, and null before either
     * runs.
     */
    private ObjectAnimator mMarkerAnimator;
    /**
     * Created once in the constructor and never reassigned, so the null checks in stopAnimation
     * and isTimeLineStarted always pass.
     */
    private AnimatorSet mTimeLineAnimSet;
    public float sCellWidth;
    /**
     * The marker x threshold from screen info. A new bookmark animator is paused while the marker
     * is left of it, and resumeAnimation resumes bookmarks only at exactly this value. It stays
     * zero if only the one-argument setUpViewAnimator ran.
     */
    public float sDrawMarkerLimit;
    private ArrayList<ObjectAnimator> mTimeLineAnimatorList = new ArrayList<ObjectAnimator>();
    /**
     * After addBookMarkAnimator this is the list object the mediator returned, so entries are
     * shared by reference with the mediator.
     */
    private ArrayList<ObjectAnimator> mBookMarkAnimatorList = new ArrayList<ObjectAnimator>();
    /**
     * Public once-only guard for createAnimation; nothing in this class resets it.
     */
    public boolean mMarkerAnimationIntilized = false;

    /**
     * Set by pauseAnimation and cleared by resumeAnimation; addBookMarkAnimator reads it to keep
     * new bookmarks paused.
     */
    private boolean mPause = false;
    /**
     * Keeps the battery saver toast to one showing until powerSaveEnableManager clears it;
     * powerSaveDisableManager sets it so that no toast appears after power save is turned off.
     */
    private boolean mBatterySaverToastDisplayed;

    public Context mContext;

    /**
     * Static, so it is shared by every instance.
     */
    private static ArrayList<Long> sNotitime = new ArrayList<Long>();
    private static long sNotiStartTime;

    /**
     * Non-null from createNotificationTimer until stopNotificationTimer, mHandler's 5001 branch or
     * powerSaveEnableManager drops it.
     */
    private NotificationTimer mNotificationTimer;
    private boolean mPowerSaveEnabled = false;
    private final PowerManager mPowerManager;
    private IActivityTransporter mTranspoter;

    /**
     * Public entry point for commands. Each Message's what, arg1 and arg2 go to commandProcessing,
     * and whats that are not handled fall through to Handler's default handling. The no-argument
     * Handler constructor binds to the looper of the constructing thread.
     */
    public Handler mControllerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VRLog.i(TAG, " handlMessage() START --");
            if (!commandProcessing(msg.what, msg.arg1, msg.arg2)) {
                VRLog.i(TAG, "false == commandProcessing(msg.what, msg.arg1, msg.arg2)");
                super.handleMessage(msg);
            }
        }
    };

    /**
     * On message 5001 it starts the marker and drops the timer reference, so a later
     * timeLineRefresh does nothing until a new timer is created.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // start wave marker request
            if (msg.what == 5001) {
                VRLog.d(TAG, "START_MARKER MESSAGE RECIVED");
                startMarker();
                mNotificationTimer = null;
            }
        };
    };

    public DrawHelper getDrawHelper() {
        return this.mDrawHelper;
    }

    /**
     * Only the context, the empty timeline set and the PowerManager are set here; the mediator and
     * draw helper come later through setUpViewAnimator.
     */
    public AnimationManager(Context context) {
        this.mContext = context;
        VRLog.d(TAG, "AnimationManager" + mContext);
        mTimeLineAnimSet = new AnimatorSet();
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Reads the marker limit and cell width from the draw helper's screen info, so drowWave must
     * be non-null.
     */
    public void setUpViewAnimator(IWaveViewAnimator interfaceProvider, DrawHelper drowWave) {
        this.mDrawHelper = drowWave;
        sDrawMarkerLimit = mDrawHelper.getScreenInfo().getDrawMarkerLimit();
        sCellWidth = mDrawHelper.getScreenInfo().getCellWidth();
        VRLog.d(TAG, " drawermarkerLimit" + sDrawMarkerLimit);
        mWaveViewAnimatorMediator = interfaceProvider;

    }

    /**
     * Sets only the mediator and leaves sDrawMarkerLimit and sCellWidth as they were.
     */
    public void setUpViewAnimator(IWaveViewAnimator interfaceProvider) {
        mWaveViewAnimatorMediator = interfaceProvider;
    }

    /**
     * Without a PowerManager, power save is treated as off.
     */
    public boolean checkPowerSaverMode() {
        if (mPowerManager != null) {
            return mPowerManager.isPowerSaveMode();
        }
        return false;
    }

    /**
     * Builds the marker animator at most once per instance and passes true to the mediator; later
     * calls do nothing while the public flag stays set.
     */
    public void createAnimation() {

        Log.i(TAG, "animation is intilized ?" + mMarkerAnimationIntilized);
        if (!mMarkerAnimationIntilized) {
            mMarkerAnimationIntilized = true;
            mWaveViewAnimatorMediator.createViewMarkerAnimator(mMarkerAnimationIntilized);
            mMarkerAnimator = mWaveViewAnimatorMediator.getMarkerAnimator();
        }

    }

    /**
     * Unlike createAnimation, rebuilds the marker animator on every call, ignores the once-only
     * flag and passes animationEnable through.
     */
    public void makeMarkerAnimator(boolean animationEnable) {

        mWaveViewAnimatorMediator.createViewMarkerAnimator(animationEnable);
        mMarkerAnimator = mWaveViewAnimatorMediator.getMarkerAnimator();

    }

    /**
     * Has the mediator create a bookmark animator, adopts its list and starts the newest one. It
     * then pauses that animator at once if the marker is left of sDrawMarkerLimit or the manager
     * is paused. Both values are cut to int first, so a marker at 319.7 against a limit of 320.4
     * compares 319 < 320 and pauses.
     */
    public void addBookMarkAnimator(long duration) {

        mWaveViewAnimatorMediator.createBookMarkAnimator(duration);
        mBookMarkAnimatorList = mWaveViewAnimatorMediator.getBookMarkAnimatorList();
        int markerX = (int) mWaveViewAnimatorMediator.getMarkerViewXPos();

        mWaveViewAnimatorMediator.getBookMarkAnimator().start();
        if (markerX < (int) sDrawMarkerLimit || isPause()) {
            mWaveViewAnimatorMediator.getBookMarkAnimator().pause();
        }

    }

    /**
     * Only paused animators are resumed; the rest are left alone.
     */
    public void resumeBookMarkAnimator() {
        Log.i(TAG, "resumeBookMarkAnimator");
        for (int i = 0; i < mBookMarkAnimatorList.size(); i++) {
            if (mBookMarkAnimatorList.get(i).isPaused()) {
                mBookMarkAnimatorList.get(i).resume();
            }
        }

    }

    /**
     * Only animators that report running are paused.
     */
    public void pauseBookMarkAnimator() {
        VRLog.d(TAG, "pauseBookMarkAnimator");
        for (int i = 0; i < mBookMarkAnimatorList.size(); i++) {
            if (mBookMarkAnimatorList.get(i).isRunning()) {
                mBookMarkAnimatorList.get(i).pause();
            }
        }
    }

    /**
     * Ends each running bookmark animator, which jumps it to its final value and fires its end
     * listeners.
     */
    public void endBookMarkAnimator() {
        VRLog.d(TAG, "endBookMarkAnimator");
        for (int i = 0; i < mBookMarkAnimatorList.size(); i++) {
            if (mBookMarkAnimatorList.get(i).isRunning()) {
                mBookMarkAnimatorList.get(i).end();
            }
        }
    }

    public ObjectAnimator getMarkerAnimator() {
        return mMarkerAnimator;

    }

    /* ANIMATION REALATED METHODS */

    public void startAnimation() {
        VRLog.d(TAG , " startAnimation"+sDrawMarkerLimit);
        mTimeLineAnimSet.start();

    }

    /**
     * Sets the pause flag first, so a bookmark added during the pause starts paused.
     */
    public void pauseAnimation() {
        VRLog.d(TAG , " pauseAnimation");
        setPause(true);   // s1  mark as paused
        pauseBookMarkAnimator(); // s2 pause bookmark animation 
        // The isRunning check leaves a timeline set that was never started untouched.
        if (mTimeLineAnimSet.isRunning()) {
            mTimeLineAnimSet.pause();        // Pause TimeLine animation
        }
        if (null != mMarkerAnimator) {
            if (mMarkerAnimator.isRunning()) {
                mMarkerAnimator.pause();
            }
        }
        
    }

    /**
     * Clears the pause flag before anything else, so addBookMarkAnimator stops forcing pauses. The
     * bookmark check uses exact float equality with sDrawMarkerLimit. The timeline set is resumed
     * in every case, which has no effect if it was not paused.
     */
    public void resumeAnimation() {
        VRLog.d(TAG , " resumeAnimation");
        setPause(false);
        // bookmarks resume only once the marker has reached the draw marker limit
        if (mWaveViewAnimatorMediator.isMarkerViewValid()
                && mWaveViewAnimatorMediator.getMarkerViewXPos() == sDrawMarkerLimit) {
             resumeBookMarkAnimator();
        } 
        mTimeLineAnimSet.resume(); 
        if(null != mMarkerAnimator){
            if(mMarkerAnimator.isPaused()){
                mMarkerAnimator.resume();
            }
        }
        
    }

    /**
     * The marker is ended only when the mediator reports a valid marker view and the animator is
     * running or paused. makeMarkerWaveEnd(true) is called before end(), so it comes before any
     * end listeners the animator fires.
     */
    public void stopAnimation() {
        VRLog.d(TAG, "stopAnimation AnimationContext"+ mContext);
        if (mWaveViewAnimatorMediator.isMarkerViewValid()
                && mMarkerAnimator != null && (mMarkerAnimator.isRunning() || mMarkerAnimator.isPaused())) {
            mWaveViewAnimatorMediator.makeMarkerWaveEnd(true);
            mMarkerAnimator.end();

        }
        // Bookmarks and the timeline are ended whether or not the marker branch ran.
        endBookMarkAnimator();
        if (mTimeLineAnimSet != null) {
            mTimeLineAnimSet.end();
        }

    }

    /**
     * isStarted stays true from start until end or cancel, including while paused.
     */
    public boolean isMarkerStarted() {
        if (null == mMarkerAnimator) {
            return false;
        } else {
            return mMarkerAnimator.isStarted();
        }

    }

    /**
     * With power save on, the marker animator is never started: the wave and marker UI are dimmed
     * and the toast may show. Otherwise makeMarkerWaveEnd(false) is sent and mMarkerAnimator,
     * which must already exist, is started.
     */
    public void startMarker() {

        if (checkPowerSaverMode()) { // Enable a power save mode
            mPowerSaveEnabled = true; // Power save enabled
            updatePowerSaveModeWaveView();
            showBatterySaverToast();
        } else { // disable power save mode
            mPowerSaveEnabled = false;
            mWaveViewAnimatorMediator.makeMarkerWaveEnd(false);
            VRLog.d(TAG, "startMarker mMarkerAnimator started");
            mMarkerAnimator.start();
        }
    }

    /**
     * Method is used to show a toast message when BS is enabled
     */
    private void showBatterySaverToast() {
        // Shown only while a recording is active and the flag is clear; setting the flag keeps it
        // to one showing.
        if (!mBatterySaverToastDisplayed
                && IVRRecordServiceUtils.isRecordActive()) {
            mBatterySaverToastDisplayed = true;
            VRAccessUtils.toastMsg(mContext, mContext.getResources()
                    .getString(R.string.sp_battery_saver_waveform));
        }

    }

    /**
     * Method is used to dim wave layout Ui in battery saver mode
     */
    public void doWeNeedToDimWaveLayout() {
        VRLog.d(TAG, "doWeNeedToDimWaveLayout");
        mWaveViewAnimatorMediator.updateBatterySaverWaveLayoutUi(checkPowerSaverMode());
    }

    public boolean isTimeLineStarted() {
        if (null == mTimeLineAnimSet) {
            return false;
        } else {
            return mTimeLineAnimSet.isRunning();
        }

    }

    public float getMarkerX() {
        return mWaveViewAnimatorMediator.getMarkerViewXPos();

    }

    /**
     * Skipped when the mediator reports no valid marker view.
     */
    public void resetMarkerView() {
        if (mWaveViewAnimatorMediator.isMarkerViewValid()) {
            mWaveViewAnimatorMediator.resetMarkerView();
        }

    }

    /* ANIMATION RELATED METHODS */

    public void setTimeLineAnimatorList(int index) {
        mTimeLineAnimatorList = mWaveViewAnimatorMediator.getTimeLineAnimatorList();
        mTimeLineAnimSet.playTogether(mTimeLineAnimatorList.get(index));
    }

    public boolean isPause() {
        return mPause;
    }

    public void setPause(boolean mPause) {
        this.mPause = mPause;
    }

    /**
     * ArrayList.add(index, value) shifts later entries right and throws if index exceeds the size,
     * so indexes must arrive in order from 0. A null Integer fails on unboxing.
     */
    public static void setNotificationTime(Integer index, long aTime) {
        sNotitime.add(index, aTime);
    }

    public static long getNotiStartTime() {

        return sNotiStartTime;
    }

    public static void setNotiStartTime(long sNotiStartTime) {
        AnimationManager.sNotiStartTime = sNotiStartTime;
    }

    /**
     * The power-save wave and marker refresh happens only when powerSave is true.
     */
    public void updateNotifyTimeLineViewList(long currentTime, boolean powerSave ) {
        mWaveViewAnimatorMediator.updateBatterySaverTimeLineUi(currentTime , powerSave);
        if (powerSave) {
            updatePowerSaveModeWaveView();
        }
    }

    /**
     * disable power save mode on the time line
     */
    public void disableTimeLinePowerSaveMode() {
        mWaveViewAnimatorMediator.updateBatterySaverTimeLineUi(-1 , false);
    }
    
    /**
     * Re-reads the system power save state, overwriting whatever the power save handlers stored in
     * mPowerSaveEnabled. The log line above shows the value from before this refresh.
     */
    public void updatePowerSaveModeWaveView() {

        VRLog.d(TAG, "updatePowerSaveModeWaveView power save  = "+ mPowerSaveEnabled);
        if (checkPowerSaverMode()) {
            mPowerSaveEnabled = true;
        } else {
            mPowerSaveEnabled = false;
        }
        mWaveViewAnimatorMediator.updateBatterySaverWaveLayoutUi(mPowerSaveEnabled);
        mWaveViewAnimatorMediator.updateBatterySaverMarkerViewUi(mPowerSaveEnabled);
    }

    /**
     * Only what 7 is handled: its arguments go to serviceCommandProcessing and the result is true.
     * Any other what is logged and returns false, so the handler passes it on.
     */
    private boolean commandProcessing(int arg1, int arg2, int arg3) {
        VRLog.d(TAG, "commandProcessing(" + arg1 + ", " + arg2 + ", " + arg3
                + ")");
        switch (arg1) {

        case 7: { // event from UI to service
            serviceCommandProcessing(arg2, arg3);
        }
            break;
        default:
            VRLog.e(TAG, "undefined command");
            return false;
        }
        return true;
    }

    /**
     * Dispatches on the sub-command in firstAg with secondArg as its argument. Codes without a
     * case are ignored silently, yet commandProcessing still reports them as handled.
     */
    private void serviceCommandProcessing(int firstAg, int secondArg) {
        switch (firstAg) {

        case 7001: { // wave animation control
            controlWaveAnimation(secondArg);
        }
            break;

        case 7016: { // power save mode disabled
            powerSaveDisableManager(secondArg);
        }
            break;
        case 7015: { // power save mode enabled
            powerSaveEnableManager(secondArg);
        }
            break;
        case 7011 : { // stop wave animation
            stopAnimation();
        }
        break;
        case 7012: {
            VRLog.i(TAG, "STUDIO_EDITOR_CANCEL");
            batterySaverExceptionStudioEditorModeChange(firstAg, secondArg);
        }
            break;
            
        case 7019: {
            VRLog.i(TAG, "STUDIO_MODE_CANCEL_TO_NORMAL");
            batterySaverExceptionStudioModeChange(firstAg, secondArg);
        }
            break;
            
        }

    }

    /**
     * Does nothing until setTranspoter has supplied a transporter.
     */
    private void batterySaverExceptionStudioEditorModeChange(int firstAg, int secondArg) {
        int status = secondArg;
        if (status == 9 && mTranspoter != null) {
            if (mTranspoter.getRecordingMode() == 0) {
                mTranspoter.studioModeCancelToNormal(status);
            }
        }

    }

    /**
     * Forwards statuses 5, 7 and 8 without checking the recording mode, unlike the editor variant
     * above.
     */
    private void batterySaverExceptionStudioModeChange(int firstAg, int secondArg) {
        int status = secondArg;
        if ((status ==8 || status == 5 || status ==7) &&  mTranspoter != null) {
            mTranspoter.studioModeCancelToNormal(status);
        }
    }


    /**
     * Setting the toast flag keeps showBatterySaverToast silent until power save is enabled again.
     * During a recording, any running notification timer is replaced by a fresh one, which
     * timeLineRefresh starts at the current recording time. Otherwise only the dimmed UI is
     * refreshed.
     */
    private void powerSaveDisableManager(int secondArg) {
        mPowerSaveEnabled = false;
        mBatterySaverToastDisplayed = true;
        if (IVRRecordServiceUtils.isRecordActive()) {
            stopAndCreateNotificationTimerThread();
            timeLineRefresh(IVRRecordServiceUtils.getRecordingTime(), true);
        } else {
            updatePowerSaveModeWaveView();
        }
    }

    /**
     * Removes any queued 5001 message and drops the timer reference, so no pending marker start
     * runs from mHandler. Then it clears the timeline's power save state, refreshes the dimming
     * and clears the toast flag so the toast can show again.
     */
    private void powerSaveEnableManager(int secondArg) {
        mPowerSaveEnabled = true;
        mHandler.removeMessages(5001);
        mNotificationTimer = null;

        disableTimeLinePowerSaveMode();
        updatePowerSaveModeWaveView();
        mBatterySaverToastDisplayed = false;
        showBatterySaverReceiverToast();

    }

    // Show power save mode toast message when user enters battery saver mode
    private void showBatterySaverReceiverToast() {
        // Unlike showBatterySaverToast, this also shows while the launcher activity is active, not
        // only during a recording.
        if ((IVRRecordServiceUtils.isRecordActive() || VRPackageUtils
                .isLauncherActivity(mContext))
                && !mBatterySaverToastDisplayed) {
            mBatterySaverToastDisplayed = true;
            VRAccessUtils.toastMsg(mContext, mContext.getResources()
                    .getString(R.string.sp_battery_saver_waveform));
        }

    }

    /**
     * State 5 pauses. States 2 and 7 refresh the dimming and stop the animations only when no
     * recording is active. State 3 refreshes the dimming and resumes unless a notification timer
     * is running.
     */
    private void controlWaveAnimation(int state) {
        switch (state) {
        case 5: { // pause
            VRLog.d(TAG, "controlWaveAnimation pause)");
            pauseAnimation();
        }
            break;
        case 7: // saving
        case 2: { // idle
            VRLog.d(TAG, "controlWaveAnimation IDLE/SAVING Received");
            updatePowerSaveModeWaveView();
            if (!IVRRecordServiceUtils.isRecordActive()) {
                VRLog.d(TAG, "controlWaveAnimation stopped");
                stopAnimation();
            }
        }
            break;
        case 3: { // recording
            VRLog.d(TAG, "controlWaveAnimation resume)");
            updatePowerSaveModeWaveView();
            if (!isNotificationTimerIsRunning()) {
                resumeAnimation();
            }

        }
        // Case 3 reaches this default, which only breaks.
        default:
            break;

        }


    }

    /**
     * Removes the animator, matched with equals, from the local list and from the list the
     * mediator now returns. When both are the same object, the second remove finds nothing. An
     * empty local list skips both.
     */
    public void removeAnimator(Animator bookmarkAnimator) {
        VRLog.d(TAG, "removeAnimator object removed sucessfully");
        if (mBookMarkAnimatorList != null && mBookMarkAnimatorList.size() > 0) {
            if (mBookMarkAnimatorList.remove(bookmarkAnimator)) {
                VRLog.d(TAG, "bookmarkAnimator object removed sucessfully"+bookmarkAnimator);
            }
            
            if (mWaveViewAnimatorMediator.getBookMarkAnimatorList().remove(bookmarkAnimator)) {
                VRLog.d(TAG, "bookmarkAnimator object removed sucessfully"+bookmarkAnimator);
            }
            
           
        }
    }

    public Handler getControllerHandler() {
        return mControllerHandler;
    }


    /**
     * Stop currently running notification timer and create a new one.
     */
    public void stopAndCreateNotificationTimerThread() {
        VRLog.d(TAG, "stopAndCreateNotificationTimerThread ");
        stopNotificationTimer();
        createNotificationTimer();
    }


    /**
     * Stops the timer only if its thread is alive and flagged running. Otherwise the reference is
     * kept, so timeLineRefresh can still start a timer that was created but not yet started.
     */
    public void stopNotificationTimer() {
        if (null != mNotificationTimer) {
            if (mNotificationTimer.isAlive() && mNotificationTimer.isThreadRunning) {
                VRLog.d(TAG, "mNotificationTimer try to stop");
                mNotificationTimer.stopThread();
                mNotificationTimer = null;
            }
        }
    }

   
    /**
     * The new timer is not started here; timeLineRefresh starts it.
     */
    private void createNotificationTimer() {
        VRLog.d(TAG, "mNotificationTimer created now");
        mNotificationTimer = new NotificationTimer(mHandler);
    }

    
    /**
     * Refresh timeline notification marker according to power save scenario.
     */
    public void timeLineRefresh(long currentTime , boolean powerSave) {

        // Starts the timer only when it exists and is neither alive nor flagged running. The
        // timeline UI is updated and the start time set before start(), and Thread.start makes
        // those writes visible to the new thread.
        if (mNotificationTimer != null
                && !mNotificationTimer.isAlive() && !mNotificationTimer.isThreadRunning   ) {              
            VRLog.d(TAG, "timeLineRefresh currentTime = "+currentTime);
            updateNotifyTimeLineViewList(currentTime , powerSave);
            mNotificationTimer.setNotiStartTime(currentTime);
            mNotificationTimer.start();
        }
    }

    /**
     * A timer that was created but not started counts as not running.
     */
    public boolean isNotificationTimerIsRunning() {
        boolean notificationRunning = false;
        if (mNotificationTimer != null) {
            if (mNotificationTimer.isAlive() && mNotificationTimer.isThreadRunning){
                notificationRunning = true;
            }
           
        }
        VRLog.d(TAG, "isNotificationTimerIsRunning  = "+notificationRunning);
        return notificationRunning;
    }
    
    /**
     * Splits the service's recording time in milliseconds into hours, minutes and seconds for the
     * toast: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s.
     */
    public void showBookMarkPowerModeToast(long currentTime) {
        long timeinSec = IVRRecordServiceUtils.getRecordingTime() / 1000;
        long hours = timeinSec / 3600;
        long minutes = (timeinSec / 60) % 60;
        long seconds = timeinSec % 60;
        String str = String.format(mContext.getResources().getString(R.string.sp_battery_saver_bookmark), hours, minutes, seconds);
        VRAccessUtils.toastMsg(mContext, str);
    }
    
    /**
     * The studio-mode cancel commands have no effect until this is called, because they check for
     * null.
     */
    public void setTranspoter(IActivityTransporter mTranspoter) {
        this.mTranspoter = mTranspoter;
    }
}
