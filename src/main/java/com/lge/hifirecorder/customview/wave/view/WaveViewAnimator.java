/*
 * Builds and holds the Android property animators that move the recorder's wave overlays: the
 * looping timeline strips, the marker, and the bookmarks. setUpAnimatorInfo reads cell width and
 * marker limit from the DrawHelper's screen info. Each createTimeLineAnimation call stores one
 * animator and one view per index. The marker is then built twice: first forward, which also
 * computes the backward duration, then backward, which uses that duration and starts at once.
 * Callers start and pause the stored animators through the getters, and battery-saver and
 * end-of-wave calls are pushed down to the same views.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.lge.hifirecorder.customview.wave.abslayer.IWaveViewAnimator;
import com.lge.hifirecorder.customview.wave.model.DrawHelper;
import com.lge.hifirecorder.customview.wave.model.TimeLine;
import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;

public class WaveViewAnimator implements IWaveViewAnimator {
    private static final String TAG = "WaveViewAnimator";
    private static final float APPLY_LOW_ALPHA = 0.3f;
    private static final float APPLY_HIGH_ALPHA = 1f;
    /**
     * Last index given to createTimeLineAnimation. The backward marker duration scales with it, so
     * all timelines should be created before the marker animators.
     */
    private int mCountIndexView = 0;
    /**
     * Last timeline index whose end position passed half the screen width.
     */
    public int mBookmarkLimitIndex = 0;
    public float mCellWidth;
    public float mDrawMarkerLimit;
    private Context mContext;
    private WaveFrameLayout mWaveFrameLayout;
    private MarkerView mMarkerView;
    private ObjectAnimator mMarkerAnimator;
    private ObjectAnimator mBookmarkAnimator;
    private ArrayList<ObjectAnimator> mTimeLineAnimatorList = new ArrayList<ObjectAnimator>();
    private ArrayList<ObjectAnimator> mBookMarkAnimatorList = new ArrayList<ObjectAnimator>();
    private ArrayList<TimeLineAnimationView> mTimeLineViewList = new ArrayList<TimeLineAnimationView>();
    private BookMarkView mBookmarkView;

    private static final float RESOLUTION_2DPI = 2.0f;
    private static final float RESOLUTION_225DPI = 2.25f;
    private static final float RESOLUTION_3DPI = 3.0f;
    private static final float RESOLUTION_4DPI = 4.0f;
    private static final float ONE_SECOND_DUARATION = 1000;
    private DrawHelper mDrawHelper;
    /**
     * Set only by the forward marker build and read by the backward one. It stays 0 until a
     * forward build has run.
     */
    private float mBackwardAnimationDuration;
    private float mWaveMargin;

    /**
     * Divisor that turns pixel limits into the marker's markerX/queueX values.
     */
    private float mWaveXTranslation;

    public static final int TIMELINE_DURATION = 200;


    public WaveViewAnimator(WaveFrameLayout cl, Context ctx, DrawHelper drawHelper) {
        mContext = ctx;
        mWaveFrameLayout = cl;
        mDrawHelper = drawHelper;
    }

    public void setWaveLayout(WaveFrameLayout waveview) {
        mWaveFrameLayout = waveview;
    }

    public Integer getIndexView() {
        return mCountIndexView;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public void setBookMarkView(BookMarkView bookmarkView) {
        mBookmarkView = bookmarkView;
    }

    /**
     * Must run before createViewMarkerAnimator. Until it does, mDrawMarkerLimit is 0 and marker
     * creation returns early.
     */
    public void setUpAnimatorInfo(float margin, float xtranslate) {

        mDrawMarkerLimit = mDrawHelper.getScreenInfo().getDrawMarkerLimit();
        mCellWidth = mDrawHelper.getScreenInfo().getCellWidth();

        // The margin is stored doubled.
        mWaveMargin = 2 * margin;
        mWaveXTranslation = xtranslate;
    }

    /**
     * Inserts with List.add(index, ...), so indexView must not exceed the current list size. An
     * existing entry at that index is shifted up rather than replaced.
     */
    public void createTimeLineAnimation(int indexView, TimeLine timeline,
                                        TimeLineAnimationView timeLineAnimationView) {
        float duration = timeline.getEndPos();
        ObjectAnimator timeLineAnimator;
        // Animates timeLineX backwards from the end position to the start position.
        PropertyValuesHolder width = PropertyValuesHolder.ofFloat("timeLineX", duration,
                timeline.getStartPos());
        timeLineAnimator = ObjectAnimator.ofPropertyValuesHolder(timeLineAnimationView, width);
        VRLog.d(TAG,
                "duration of timline " + (long) (mDrawHelper.getScreenInfo().getItemLength()
                        / mDrawHelper.getScreenInfo().getCellWidth()) * 200);
        // The cast truncates the cell count before multiplying by 200. With itemLength 1080 and
        // cellWidth 100, 10.8 becomes 10, giving 2000 ms per pass.
        timeLineAnimator.setDuration((long) (mDrawHelper.getScreenInfo().getItemLength()
                / mDrawHelper.getScreenInfo().getCellWidth()) * 200);
        timeLineAnimator.setInterpolator(new LinearInterpolator());
        timeLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        timeLineAnimator.setRepeatMode(ValueAnimator.RESTART);
        timeLineAnimator.addListener(timeLineAnimationView);
        timeLineAnimator.addPauseListener(timeLineAnimationView);
        timeLineAnimator.addUpdateListener(timeLineAnimationView);

        // The animator and its view share the same index in their two lists, so the battery-saver
        // and wave-end loops reach every view that was animated.
        mTimeLineAnimatorList.add(indexView, timeLineAnimator);
        mTimeLineViewList.add(indexView, timeLineAnimationView);
        mCountIndexView = indexView;
        // With a 1080 px screen, an end position above 540 updates mBookmarkLimitIndex.
        if (duration > mDrawHelper.getScreenInfo().getScreenWidth() / 2.0f) {
            mBookmarkLimitIndex = indexView;
        }

    }

    /**
     * Builds the marker animator. With visibilityGone true it builds a forward animator without
     * starting it; otherwise it builds the backward animator and starts it. index and cellfactor
     * are only logged.
     */
    @Override
    public void createViewMarkerAnimator(boolean visibilityGone) {
        int index = (mCountIndexView + 1);
        int cellfactor = index / 5;

        VRLog.d(TAG, "mCountIndexView " + mCountIndexView);
        VRLog.d(TAG, "mCountIndexView " + cellfactor);

        // A zero limit means screen info was not loaded, and any previous mMarkerAnimator is left
        // as it was.
        if (mDrawMarkerLimit == 0) {
            VRLog.d(TAG, "mDrawMarkerLimit " + mDrawMarkerLimit);
            return;
        }
        if (visibilityGone) {
            VRLog.d(TAG, "mDrawMarkerLimit " + mDrawMarkerLimit);
            // Moves markerX from one cell to the limit, both divided by the translation. For
            // example, cell 100, limit 900 and translation 2 give 50 to 450.
            PropertyValuesHolder markerDuration = PropertyValuesHolder
                    .ofInt("markerX", (int) (mCellWidth / mWaveXTranslation),
                            (int) (mDrawMarkerLimit / mWaveXTranslation));
            mMarkerAnimator = ObjectAnimator.ofPropertyValuesHolder(mMarkerView, markerDuration);
            // 200 ms per cell travelled: (900 - 100) / 100 * 200 = 1600 ms.
            mMarkerAnimator
                    .setDuration((long) ((mDrawMarkerLimit - mCellWidth) / mCellWidth * 200));
            mMarkerAnimator.setInterpolator(new LinearInterpolator());
            mMarkerAnimator.addListener(mMarkerView);
            mMarkerAnimator.addPauseListener(mMarkerView);
            mMarkerAnimator.addUpdateListener(mMarkerView);
            mMarkerAnimator.setRepeatCount(0);

            VRLog.d(TAG, "mCellWidth:" + mCellWidth + ", cellFactor:" + cellfactor + ", itemlength:" + mDrawHelper.getScreenInfo().getItemLength());
            VRLog.d(TAG, "mDensity:" + mDrawHelper.getScreenInfo().getDensity());
            VRLog.d(TAG, "mDrawMarkerLimit " + mDrawMarkerLimit);
            VRLog.d(TAG, "screenwidth " + mDrawHelper.getScreenInfo().getScreenWidth());
            makeWaveBackwardAnimationDuration();

        } else {

            // Runs queueX from the scaled limit down to minus one cell width, so the marker ends
            // fully off the left edge.
            PropertyValuesHolder markerDuration = PropertyValuesHolder
                    .ofInt("queueX", (int) (mDrawMarkerLimit / mWaveXTranslation), -(int) mCellWidth);

            mMarkerAnimator = ObjectAnimator.ofPropertyValuesHolder(mMarkerView, markerDuration);

            Log.i(TAG, "duration" + mBackwardAnimationDuration);
            // Uses the value from the last forward build; without one the duration is 0.
            mMarkerAnimator.setDuration((long) mBackwardAnimationDuration);
            mMarkerAnimator.setInterpolator(new LinearInterpolator());
            mMarkerAnimator.addListener(mMarkerView);
            mMarkerAnimator.addPauseListener(mMarkerView);
            mMarkerAnimator.addUpdateListener(mMarkerView);
            mMarkerAnimator.setRepeatCount(0);

            mMarkerAnimator.start();

        }
    }

    // Chooses the backward marker animation duration from the screen density.
    private void makeWaveBackwardAnimationDuration() {

        // Density bands are checked in order, and at most one assignment runs. For example,
        // density 2.0, translation 2.0 and mCountIndexView 4 give 5 * 1000 * 2 + (2 * 200) * 2 =
        // 10800 ms.
        if (mDrawHelper.getScreenInfo().getDensity() <= RESOLUTION_2DPI) {
            if (mDrawHelper.getScreenInfo().getDensity() == mWaveXTranslation) {
                VRLog.d(TAG, "wavespace and density are equal " + mWaveXTranslation);
                // When density and translation differ inside this band, the result is plain (count
                // + 1) seconds, e.g. 5000 ms.
                mBackwardAnimationDuration = ((mCountIndexView + 1) * ONE_SECOND_DUARATION
                        * RESOLUTION_2DPI) + ((mDrawHelper.getScreenInfo().getDensity()
                        * TIMELINE_DURATION) * RESOLUTION_2DPI);
            } else
                mBackwardAnimationDuration = (mCountIndexView + 1) * ONE_SECOND_DUARATION;

        } else if (mDrawHelper.getScreenInfo().getDensity() > RESOLUTION_2DPI
                && mDrawHelper.getScreenInfo().getDensity() < RESOLUTION_3DPI) {
            // Exact equality with 2.25 adds translation * 200. Other densities between 2 and 3 add
            // density * 200, e.g. 2.5 gives 5000 + 500 = 5500 ms for index 4.
            if (mDrawHelper.getScreenInfo().getDensity() == RESOLUTION_225DPI) {
                mBackwardAnimationDuration = ((mCountIndexView + 1) * ONE_SECOND_DUARATION)
                        + (mWaveXTranslation * TIMELINE_DURATION);
            } else {
                mBackwardAnimationDuration = ((mCountIndexView + 1) * ONE_SECOND_DUARATION)
                        + (mDrawHelper.getScreenInfo().getDensity() * TIMELINE_DURATION);
            }
        } else if (mDrawHelper.getScreenInfo().getDensity() == RESOLUTION_3DPI) {
            // At exactly 3.0 the index is multiplied by screen width rather than by (index + 1)
            // seconds. Index 4 on a 1440 px screen gives 5760 + 600 = 6360 ms.
            mBackwardAnimationDuration = (mCountIndexView * mDrawHelper.getScreenInfo().getScreenWidth()) + (mDrawHelper.getScreenInfo().getDensity() * TIMELINE_DURATION);
        } else if (mDrawHelper.getScreenInfo().getDensity() > RESOLUTION_3DPI
                && mDrawHelper.getScreenInfo().getDensity() < RESOLUTION_4DPI) {
            // Index 4 gives 5000 + 200 = 5200 ms.
            mBackwardAnimationDuration = ((mCountIndexView + 1) * ONE_SECOND_DUARATION)
                    + TIMELINE_DURATION;
        } else if (mDrawHelper.getScreenInfo().getDensity() >= RESOLUTION_4DPI) {
            // Adds 400 + 100 ms. Index 4 gives 5500 ms.
            mBackwardAnimationDuration =
                    ((mCountIndexView + 1) * ONE_SECOND_DUARATION) + (2 * TIMELINE_DURATION) +
                            (TIMELINE_DURATION / 2);

        }
        VRLog.d(TAG, "mBackwardAnimationDuration " + mBackwardAnimationDuration);
    }

    /**
     * The duration argument is only logged. Each call appends a new, unstarted bookmark animator,
     * and mBookmarkAnimator points to the newest.
     */
    @Override
    public void createBookMarkAnimator(long duration) {
        int markerWavePositionX = (int)mMarkerView.getMarkerWaveX();
        Log.i(TAG, "markerWave Position" +markerWavePositionX);
        Log.i(TAG,"markerWave time " + duration);
        // Starts at the marker's current wave x, truncated to int, and ends two cells left of
        // zero.
        mBookmarkAnimator = ObjectAnimator.ofInt(mBookmarkView, "bookMarkX", markerWavePositionX, -(int)(mCellWidth*2));

        // 200 ms per cell of distance. With x = 400 and cell = 100, (400 + 200) / 100 * 200 = 1200
        // ms.
        mBookmarkAnimator.setDuration((long) ((markerWavePositionX + (mCellWidth*2))/mCellWidth * 200));
        mBookmarkAnimator.setInterpolator(new LinearInterpolator());
        mBookmarkAnimator.addListener(mBookmarkView);
        mBookmarkAnimator.addPauseListener(mBookmarkView);

        mBookmarkView.setDrawableBounds(markerWavePositionX);
        mBookMarkAnimatorList.add(mBookmarkAnimator);
    }

    /**
     * Dims the whole wave layout to 0.3 alpha in saver mode and restores full alpha otherwise.
     * Nothing happens when no layout is set.
     */
    @Override
    public void updateBatterySaverWaveLayoutUi(boolean enable) {
        VRLog.d(TAG, "updateBatterySaverWaveLayoutUi" + enable);

        if (enable) {
            if (mWaveFrameLayout != null) {
                VRLog.d(TAG, "dim wave layout");
                mWaveFrameLayout.setAlpha(APPLY_LOW_ALPHA);
            }
        } else {
            if (mWaveFrameLayout != null) {
                VRLog.d(TAG, "not dim wave layout");
                mWaveFrameLayout.setAlpha(APPLY_HIGH_ALPHA);
            }
        }
    }

    @Override
    public void updateBatterySaverMarkerViewUi(boolean enable) {
        if (mMarkerView != null) {
            if (enable && IVRRecordServiceUtils.isRecordActive()) {
                mMarkerView.drawPowerSaverMode(enable);

            } else {
                mMarkerView.drawPowerSaverMode(enable);
            }
        }
    }

    @Override
    public void updateBatterySaverTimeLineUi(long diff, boolean enable) {
        // A diff of -1 clears saver mode on every timeline view. Any other diff refreshes their
        // time text.
        if (diff == -1) {
            if (mTimeLineViewList != null) {
                for (int index = 0; index < mTimeLineViewList.size(); index++) {
                    mTimeLineViewList.get(index).setPowerSaveMode(false);
                }
            }
        } else {
            if (mTimeLineViewList != null) {
                for (int index = 0; index < mTimeLineViewList.size(); index++) {
                    mTimeLineViewList.get(index).refreshTimeText(diff);
                    // Saver mode, start time and a redraw are applied only when enable is true. A
                    // non-sentinel diff with enable false does not clear saver mode.
                    if (enable) {
                        mTimeLineViewList.get(index).setPowerSaveMode(enable);
                        mTimeLineViewList.get(index).setStartNotiTime(diff);
                        mTimeLineViewList.get(index).invalidate();
                    }
                }
            }
        }
    }

    /**
     * Returns the live internal list, so callers see later additions.
     */
    @Override
    public ArrayList<ObjectAnimator> getTimeLineAnimatorList() {
        return mTimeLineAnimatorList;
    }

    @Override
    public ArrayList<ObjectAnimator> getBookMarkAnimatorList() {
        return mBookMarkAnimatorList;
    }

    @Override
    public ObjectAnimator getMarkerAnimator() {
        return mMarkerAnimator;
    }

    @Override
    public ObjectAnimator getBookMarkAnimator() {
        return mBookmarkAnimator;
    }

    /**
     * Requires setMarkerView to have been called.
     */
    @Override
    public float getMarkerViewXPos() {
        return mMarkerView.getMarkerWaveX();
    }

    @Override
    public boolean isMarkerViewValid() {
        boolean val = false;
        if (mMarkerView != null)
            val = true;

        return val;

    }

    @Override
    public void makeMarkerWaveEnd(boolean val) {
        if (mMarkerView != null)
            mMarkerView.setWaveEnd(val);

        // Only true is pushed to the timeline views. Passing false changes the marker alone.
        if (val) {
            if (mTimeLineViewList != null) {
                for (int index = 0; index < mTimeLineViewList.size(); index++) {
                    mTimeLineViewList.get(index).timeLineEnd(val);
                }
            }
        }
    }

    @Override
    public void resetMarkerView() {
        makeMarkerWaveEnd(true);
        // makeMarkerWaveEnd tolerates a missing marker view, but this call does not, so a marker
        // view must be set first.
        mMarkerView.resetView();
    }

}
