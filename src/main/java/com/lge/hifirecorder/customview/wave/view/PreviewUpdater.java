/*
 * Forwards IPreviewProgress calls to a single PreviewMarker view, which is attached later through
 * setPreviewMarkerView. Until a marker is attached, every method does nothing or returns false or
 * 0. Marker positions are normalized to 0..1. The four-argument update takes progress scaled by
 * 1E6 and divides it before applying it, while the other update methods pass their value straight
 * through.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.lge.hifirecorder.customview.wave.abslayer.IPreviewProgress;

public class PreviewUpdater implements IPreviewProgress {

    public Context mContext;
    private PreviewMarker mPreviewMarkerView;

    public PreviewUpdater(Context context) {
        mContext = context;
    }

    @Override
    public void resetPreviewMarkerPos() {
        if (mPreviewMarkerView != null) {
            mPreviewMarkerView.setNormalizedMinValue(0.0d);
            mPreviewMarkerView.setNormalizedMaxValue(1.0d);
            mPreviewMarkerView.setNormalizedProgressValue(0.0d);
        }
    }

    @Override
    public void updatePreviewMarkerPos(boolean restricted, double progress) {
        if (mPreviewMarkerView != null) {
            // When restricted, a progress at or below the selected value is dropped: with the
            // selection at 0.4, a progress of 0.3 changes nothing. A larger value also shows a
            // hidden marker, unless showing the marker is suppressed.
            if (restricted) {
                // only move forward past the current selection
                if (progress > mPreviewMarkerView.getSelectedProgressValue()) {
                    if (mPreviewMarkerView.getVisibility() == View.INVISIBLE
                            && !mPreviewMarkerView.isDontShowMarker()) {
                        mPreviewMarkerView.setVisibility(View.VISIBLE);
                    }
                    mPreviewMarkerView.setNormalizedProgressValue(progress);
                }
            } else {
                mPreviewMarkerView.setNormalizedProgressValue(progress);
            }
        }
    }

    @Override
    public void updatePreviewMarkerPos(boolean isPlay, boolean isPreviewSeekMode, double progress,
            boolean isPrepareProgress) {
        if (mPreviewMarkerView != null) {
            // The seek-mode flag is passed to the marker before the position, so the marker
            // already knows the mode when the position changes.
            mPreviewMarkerView.setPreviewSeekMarker(isPreviewSeekMode);
            if (isPreviewSeekMode) {
                // In seek mode the position is always applied: 250000 becomes 0.25.
                mPreviewMarkerView.setNormalizedProgressValue(progress / 1E6);
            } else {
                // Outside seek mode, the position moves only when progress exceeds the selected
                // value or isPrepareProgress forces it, and a hidden marker is shown again only
                // while playing.
                if (progress > mPreviewMarkerView.getSelectedProgressValue()
                        || isPrepareProgress == true) {
                    if (isPlay) {
                        if (mPreviewMarkerView.getVisibility() == View.INVISIBLE
                                && !mPreviewMarkerView.isDontShowMarker()) {
                            mPreviewMarkerView.setVisibility(View.VISIBLE);
                        }
                    }
                    mPreviewMarkerView.setNormalizedProgressValue(progress / 1E6);
                }
            }
        }
    }

    @Override
    public boolean isPreviewMarkerValid() {
        boolean isMarkerValid = false;
        if (mPreviewMarkerView != null) {
            isMarkerValid = true;
        }
        return isMarkerValid;
    }

    @Override
    public void updatePreviewMarkerPos(double value) {
        if (mPreviewMarkerView != null) {
            mPreviewMarkerView.setNormalizedProgressValue(value);
        }
    }

    @Override
    public boolean isPreviewMarkerDragging() {
        if (mPreviewMarkerView != null) {
            return mPreviewMarkerView.isDragging();
        }
        return false;
    }

    @Override
    public double getPreviewSelectedProgressValue() {
        // Returns 0 when no marker is attached, which callers cannot tell apart from a real
        // selection at the start.
        if (mPreviewMarkerView != null) {
            return mPreviewMarkerView.getSelectedProgressValue();
        }
        return 0;
    }

    @Override
    public void setPreviewAdapter(SimpleCursorAdapter adapter) {
        if (mPreviewMarkerView != null) {
            mPreviewMarkerView.setAdapter(adapter);
        }
    }

    @Override
    public void setPreviewShowBookmark(boolean showBookMark, boolean updateUi) {
        if (mPreviewMarkerView != null) {
            mPreviewMarkerView.setShowBookmark(showBookMark, updateUi);
        }
    }

    @Override
    public void invalidatePreviewMarker() {
        if (mPreviewMarkerView != null) {
            mPreviewMarkerView.invalidate();
        }
    }

    /**
     * Passing null detaches the marker and turns every other method back into a no-op.
     */
    public void setPreviewMarkerView(PreviewMarker previewMarker) {
        mPreviewMarkerView = previewMarker;
    }

}
