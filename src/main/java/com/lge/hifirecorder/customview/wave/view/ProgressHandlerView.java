/*
 * Base view that holds the shared state of the progress and trim handles: file duration, start,
 * end and progress times in milliseconds, the bookmark adapter and loader, the marker-suppression
 * flag, and touch-location fields. Its own behaviour is limited to accessibility. Events carry a
 * fixed progress-bar description, with the duration as the item count and the progress position as
 * the current index. When an event is populated, the last accessibility touch location decides
 * whether the start time, the end time or the selected total is announced.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SimpleCursorAdapter;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.customview.wave.model.BookMarkLoader;
import com.lge.hifirecorder.utils.VRTimerUtils;
import com.lge.utils.VRLog;

public class ProgressHandlerView extends View {

    private final static String TAG = ProgressHandlerView.class.getSimpleName();

    protected TouchLocation mTouchLocation = null;
    /**
     * Read only by onPopulateAccessibilityEvent; while null, non-focus events get no extra
     * description.
     */
    protected TouchLocation mLastTouchLocationAccessibility = null;
    protected boolean mDontShowMarker;
    protected SimpleCursorAdapter mBookMarkadapter;
    protected BookMarkLoader mBookmarkLoader;
    /**
     * All in milliseconds; the accessibility text divides by 1000 to pass whole seconds to
     * makeTimeDescription.
     */
    protected long mFileDuration, mStartDurationMills, mEndDurationMills,
            mProgressPositionMills;
    public Handler mParentHandler;
    private Context mContext;

    public ProgressHandlerView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ProgressHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ProgressHandlerView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public boolean isDontShowMarker() {
        return mDontShowMarker;
    }

    public void setDontShowMarker(boolean dontShowMarker) {
        mDontShowMarker = dontShowMarker;
    }

    public void setDuration(long fileDuration) {
        VRLog.d(TAG, "setDuration() : duration = " + fileDuration);
        mFileDuration = fileDuration;
    }

    public void setCursorLoader(BookMarkLoader bookmarkLoader) {
        mBookmarkLoader = bookmarkLoader;
    }

    public void setAdapter(SimpleCursorAdapter bookmarkadapter) {
        mBookMarkadapter = bookmarkadapter;
    }

    public void setParentHandler(Handler handler) {
        mParentHandler = handler;
    }

    /**
     * Marks the part of the control a touch refers to: either handle, the progress position, or
     * the whole range.
     */
    protected enum TouchLocation {
        LEFT,
        RIGHT,
        PROGRESS,
        ALL
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setContentDescription(getResources().getString(
                R.string.sp_hifirecorder_progressbar_NORMAL));
        // The millisecond duration becomes the item count, so 90000 ms reports 90000 items, and
        // the progress in milliseconds is the matching index.
        event.setItemCount((int) mFileDuration);

        event.setCurrentItemIndex((int) mProgressPositionMills);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setContentDescription(getResources().getString(
                R.string.sp_hifirecorder_progressbar_NORMAL));
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // Focus events get only the generic progress-bar description and return early, so no time
        // is announced on focus.
        if (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED == event
                .getEventType()) {
            event.setContentDescription(getResources().getString(
                    R.string.sp_hifirecorder_progressbar_NORMAL));
            return;
        }

        if (null == mLastTouchLocationAccessibility) {
            return;
        }

        String desc = null;
        // LEFT announces the start time, so 65000 ms passes 65 seconds; RIGHT does the same with
        // the end time.
        switch (mLastTouchLocationAccessibility) {
        case LEFT:
            desc = getResources().getString(R.string.sp_starting_time_NORMAL)
                    + " "
                    + VRTimerUtils.makeTimeDescription(mContext,
                            mStartDurationMills / 1000);
            break;
        case RIGHT:
            desc = getResources().getString(R.string.sp_ending_time_NORMAL)
                    + " "
                    + VRTimerUtils.makeTimeDescription(mContext,
                            mEndDurationMills / 1000);
            break;
        case ALL:
            // ALL announces the total only while pressed: end 125000 and start 65000 give 60
            // seconds. Otherwise desc stays null, and null is set as the description.
            if (isPressed()) {
                desc = getResources().getString(R.string.sp_total_NORMAL)
                        + " "
                        + VRTimerUtils.makeTimeDescription(mContext,
                                (mEndDurationMills - mStartDurationMills) / 1000);
            }
            break;
        default:
            break;
        }
        event.setContentDescription(desc);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Delegates to the default dispatch, which calls onPopulateAccessibilityEvent above.
        return super.dispatchPopulateAccessibilityEvent(event);
    }

}
