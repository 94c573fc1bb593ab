/*
 * Declares what a preview view offers for showing progress. It can take a cursor adapter and turn
 * bookmark display on or off. It can also report, move, redraw and reset a preview marker. Marker
 * positions are passed as doubles, and the three update overloads differ only in the flags that
 * come with the position.
 */
package com.lge.hifirecorder.customview.wave.abslayer;

import android.widget.SimpleCursorAdapter;

/**
 * This interface declares methods used for updating progress of the preview.
 * 
 */
public interface IPreviewProgress {
    public void setPreviewAdapter(SimpleCursorAdapter adapter);

    public void setPreviewShowBookmark(boolean metaSelected, boolean checkCameraListForBtn);

    public boolean isPreviewMarkerValid();

    public boolean isPreviewMarkerDragging();

    public void updatePreviewMarkerPos(boolean isPlaying, boolean isBookmarkPointActive,
            double currentPosition, boolean b);

    public void updatePreviewMarkerPos(boolean createMarker, double currentPosition);
    public void updatePreviewMarkerPos(double currentPosition);

    public void invalidatePreviewMarker();

    public double getPreviewSelectedProgressValue();

    public void resetPreviewMarkerPos();

}
