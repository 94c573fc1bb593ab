/*
 * Loads an audio file's waveform on a background looper and turns it into line coordinates for
 * drawing. Calls must come in order: start(), prepareHandler(), setParentHandler(), then
 * startWaveQuery(), which stores the line count, path, helper and callback and queues one message.
 * The wave thread then runs queryWave, which fetches amplitudes through MediaEditorRetriever,
 * builds mWaveDrawArray and posts the draw to the parent handler. The retriever and mWaveLines are
 * shared by the wave thread, the parent handler's thread and cancelWaveQuery, which can release
 * the retriever and zero the line count so a pending draw is skipped.
 */
package com.lge.hifirecorder.customview.wave.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lge.hifirecorder.customview.wave.abslayer.IWaveDraw;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.media.MediaEditorRetriever;
import com.lge.utils.VRLog;

public class WaveQueryHandlerThread extends HandlerThread {

    /**
     * makeWaveArray reuses one instance to carry each scaled half-height.
     */
    class WavePoint {
        public WavePoint(float x, float y) {
            super();
            this.mPointx = x;
            this.mPointy = y;
        }

        public WavePoint() {
            super();
        }

        float mPointx;
        float mPointy;
    }

    /**
     * Largest 16-bit sample value, so a full-scale amplitude maps to the full height limit.
     */
    private static final float MAX_AMPLITUDE = 32767f;

    public int mWaveLines;
    /**
     * Horizontal step between lines, multiplied by the line index in makeWaveArray.
     */
    public float mWaveXTranslation;
    private IWaveDraw mPlayAudioViewCallBack;
    private DrawHelper mDrawHelper;
    private MediaEditorRetriever mMediaEditorRetriever;
    private Handler mParentHandler;
    private Handler mWaveHandler;
    private String mFilePath;
    /**
     * Four floats per line; its length divided by 4 must equal mWaveLines for postWaveArray to
     * draw.
     */
    public float[] mWaveDrawArray;
    private float mWaveHieghtLimit;
    private float mBaseYUnit;
    private float mDensity;
    public Context mContext;
    /**
     * Floor for a scaled height, multiplied by the density when it is applied.
     */
    private final static float MIN_DENSITY_WAVE = 2f;
    private final static String TAG = WaveQueryHandlerThread.class.getSimpleName();

    @Override
    protected void onLooperPrepared() {
        VRLog.i(TAG, "onLooperPrepared");
        super.onLooperPrepared();
        VRLog.i(TAG, "looperPrepared");
    }

    public WaveQueryHandlerThread(String name, Context context, float wavexTranslation) {
        super(name);
        this.mContext = context;
        this.mWaveXTranslation = wavexTranslation;
    }

    public void setParentHandler(Handler parentHandler) {
        this.mParentHandler = parentHandler;
    }

    /**
     * getLooper waits for the thread's looper, so start() must come first; any message on this
     * handler, whatever it carries, runs queryWave.
     */
    public void prepareHandler() {
        VRLog.i(TAG, "getLooper()handler thread looper" + getLooper());
        this.mWaveHandler = new Handler(getLooper(), new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                queryWave();
                return true;
            }
        });
    }

    /**
     * Requires prepareHandler to have run; the fields are written on the caller's thread and read
     * later by queryWave on the wave thread.
     */
    public void startWaveQuery(int waveLines, IWaveDraw playAudioViewCallBack, String filePath, DrawHelper drawHelper) {
        VRLog.i(TAG, "startWaveQuery for how mnay lines " + waveLines);
        this.mDrawHelper = drawHelper;
        this.mWaveLines = waveLines;
        this.mFilePath = filePath;
        this.mPlayAudioViewCallBack = playAudioViewCallBack;
        Message msg = mWaveHandler.obtainMessage();
        msg.sendToTarget();

    }

    public void cancelWaveQuery() {
        VRLog.i(TAG, "cancelWaveQuery" + mMediaEditorRetriever);
        // Drops a queued query and any pending 257 message, then, under this object's lock,
        // cancels and releases a live retriever; zeroing mWaveLines makes a later postWaveArray
        // see a count mismatch and skip drawing.
        mWaveHandler.removeCallbacksAndMessages(null);
        mParentHandler.removeMessages(257);
        synchronized (this) {
            VRLog.i(TAG, "mMediaEditorRetriever cancel synchrnoized block");
            if (mMediaEditorRetriever != null && mMediaEditorRetriever.isAlive()) {
                VRLog.i(TAG, "cancelled Retriever" + mMediaEditorRetriever);
                mMediaEditorRetriever.cancelThumbnails();
                mMediaEditorRetriever.release();
                mMediaEditorRetriever = null;
                mWaveLines = 0;
            }
            VRLog.i(TAG, "mMediaEditorRetriever cancel out synchrnoized block");
        }

    }

    private void queryWave() {
        VRLog.i(TAG, "queryWave");
        int waveData[];
        try {

            if (mFilePath != null) {

                // Kept in the field so that cancelWaveQuery and postWaveArray can release it.
                mMediaEditorRetriever = MediaEditorRetriever.getInstance();

                VRLog.i(TAG, "data source path mFilePath" + mFilePath);
                VRLog.i(TAG, "queryWave retriever" +  mMediaEditorRetriever);
                mMediaEditorRetriever.setDataAudioSource(mFilePath);
                // One amplitude slot per requested line, filled by getAudioWaveform.
                waveData = new int[mWaveLines];
                VRLog.i(TAG, "draw Wave waveLines" + mWaveLines);
                int ret = mMediaEditorRetriever.getAudioWaveform(0, 0, mWaveLines, waveData);
                VRLog.i(TAG, "querywave result " + ret);
                // A zero or positive result counts as success; the null check catches a cancel
                // that ran while the waveform was being fetched.
                if (mMediaEditorRetriever != null && (ret == 0 || ret > 0)) {

                    makeWaveArray(waveData);
                    VRLog.i(TAG, "makeWaveArray finished " + ret);
                    // Posting only while the retriever is alive means a cancelled query produces
                    // no draw.
                    if (mMediaEditorRetriever != null && mMediaEditorRetriever.isAlive()) {
                        VRLog.i(TAG, "sending wave lines" + mWaveLines);
                        postWaveArray();
                    }

                } else if (mMediaEditorRetriever != null) {

                    VRLog.i(TAG, "UNKNOWN_DRAW_WAVE Message " + ret);
                    // A negative result is reported to the parent as message 257, with 269 and the
                    // line count.
                    VRHandlerUtils.sendCommandMsg(mParentHandler, 257, 269, mWaveLines);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure releases the retriever, so it is not held after the query.
            if (mMediaEditorRetriever != null) {
                mMediaEditorRetriever.release();
                mMediaEditorRetriever = null;
            }
        }

    }

    private void postWaveArray() {
        mParentHandler.post(new Runnable() {

            public void run() {
                VRLog.i(TAG, "draw Wave");
                VRLog.i(TAG, "postwaveArray lines" + mWaveLines);
                int waveData = 0;
                if (mWaveDrawArray != null) {
                    waveData = (int) (mWaveDrawArray.length / 4f);
                }
                VRLog.i(TAG, "postwaveArray waveData" + waveData);

                // Compares the lines in the built array with the current count; if a cancel zeroed
                // mWaveLines, the counts differ and nothing is drawn.
                if (waveData == mWaveLines) {
                    mPlayAudioViewCallBack.drawWaveArray(mWaveDrawArray);

                    // After drawing, the parent is sent 257 with 266 and the line count, and the
                    // retriever is then released.
                    VRHandlerUtils.sendCommandMsg(mParentHandler, 257, 266, mWaveLines);
                    synchronized (this) {
                        VRLog.i(TAG, "mMediaEditorRetriever waveArray synchrnoized block");
                        if (mMediaEditorRetriever != null) {
                            mMediaEditorRetriever.release();
                            mMediaEditorRetriever = null;
                            VRLog.i(TAG, "mMediaEditorRetriever released");
                        }
                        VRLog.i(TAG, "mMediaEditorRetriever waveArray out synchrnoized block");
                    }
                }
            }
        });

    }

    private void makeWaveArray(int[] waveList) {
        float mMiddleBaseLine = mDrawHelper.getScreenInfo().getMiddleBaseLineHeight();
        // The height limit is the gap between the middle and lower baselines; for example, 300 and
        // 500 give 200, so one amplitude unit is 200 / 32767.
        mWaveHieghtLimit = mDrawHelper.getScreenInfo().getDownBaseLineHeight() - mMiddleBaseLine;
        mDensity = mDrawHelper.getScreenInfo().getDensity();
        WavePoint wavePoint ;
        mBaseYUnit = mWaveHieghtLimit / MAX_AMPLITUDE;
        wavePoint = new WavePoint();
        // four floats per line: x, top y, x, bottom y
        mWaveDrawArray = new float[waveList.length * 4];

        for (int i = waveList.length - 1; i > -1; i--) {
            wavePoint.mPointy = doScaling(waveList[i]);
            mWaveDrawArray[i * 4] = mWaveXTranslation * i + mDrawHelper.getScreenInfo().getCellWidth();
            mWaveDrawArray[(i * 4) + 1] = mMiddleBaseLine + wavePoint.mPointy;
            mWaveDrawArray[(i * 4) + 2] = mWaveXTranslation * i + mDrawHelper.getScreenInfo().getCellWidth();
            mWaveDrawArray[(i * 4) + 3] = mMiddleBaseLine - wavePoint.mPointy;
        }

    }

    public void setFileName(String mFilePath) {
        this.mFilePath = mFilePath;

    }

    /**
     * With a 200 limit, amplitude 16384 gives about 100, while amplitude 100 gives about 0.61,
     * below 2, so it becomes 2 × density, or 6 at density 3. The limit check comes last, so it
     * also caps that floor.
     */
    private float doScaling(int y) {
        float scaledHeight = mBaseYUnit * y;

        if (scaledHeight < MIN_DENSITY_WAVE) {
            scaledHeight = MIN_DENSITY_WAVE * mDensity;
        }
        if (scaledHeight > mWaveHieghtLimit) {
            scaledHeight = mWaveHieghtLimit;
        }
        return scaledHeight;

    }

    public int getWaveLines() {
        return this.mWaveLines;
    }
}
