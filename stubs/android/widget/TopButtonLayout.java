/*
 * Stand-in for the vendor's TopButtonLayout: a frame holding a floating "back to top" button in
 * its bottom end corner, faded in by show() and out by hide(). It starts hidden. The frame itself
 * takes no touches, so the list under it stays usable; the bottom padding lifts the button.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class TopButtonLayout extends FrameLayout {
    private final ImageButton mTopButton;
    private boolean mShowing;

    public TopButtonLayout(Context context) {
        this(context, null);
    }

    public TopButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopButton = new ImageButton(context);
        mTopButton.setImageResource(android.R.drawable.arrow_up_float);
        mTopButton.setVisibility(View.GONE);
        addView(mTopButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public View getTopButton() {
        return mTopButton;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        mShowing = true;
        mTopButton.animate().cancel();
        mTopButton.setAlpha(0f);
        mTopButton.setVisibility(View.VISIBLE);
        mTopButton.animate().alpha(1f);
    }

    public void hide() {
        mShowing = false;
        mTopButton.animate().cancel();
        mTopButton.animate().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                mTopButton.setVisibility(View.GONE);
            }
        });
    }
}
