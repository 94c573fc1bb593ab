/*
 * Keeps only a weak task reference as its own state; visibility and rotation are set straight on
 * the ImageView, so the arrow always shows the latest setChildren and setmIsExpanded calls, and
 * callers compare getWeakReferenceObject() with their own task to decide whether a result still
 * applies to this row.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The expand/fold arrow of a recording row. It keeps a weak reference to the bookmark loader task
 * that last worked for the row, so a recycled row can tell whether a finished task still belongs
 * to it. It is shown only for rows that have bookmarks, and turned upside down while expanded.
 */
public class ExpandImageView extends ImageView {

    /**
     * Null until setWeakReference is first called; being weak, it never keeps a finished task
     * alive once nothing else holds it.
     */
    private WeakReference<Object> mWeakReference = null;

    public ExpandImageView(Context context) {
        super(context);
    }

    public ExpandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWeakReference(Object task) {
        // Each call replaces the previous reference, so only the most recently set task can match.
        mWeakReference = new WeakReference<Object>(task);
    }

    /**
     * Returns the task last set, or null when none was set or it has been collected.
     */
    public Object getWeakReferenceObject() {
        return mWeakReference == null ? null : mWeakReference.get();
    }

    /**
     * count is the number of bookmarks, or -1 when they were not counted (attach and
     * multiselection modes). The arrow stays in the layout but is hidden unless there are some.
     */
    public void setChildren(int count) {
        // INVISIBLE rather than GONE keeps the arrow's space in the row, and both 0 and -1 hide
        // it.
        setVisibility(count > 0 ? VISIBLE : INVISIBLE);
    }

    public void setmIsExpanded(boolean isExpanded) {
        // Rotation is absolute, so calling again with the same flag leaves the arrow as it is.
        setRotation(isExpanded ? 180f : 0f);
    }
}
