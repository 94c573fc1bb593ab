/*
 * Stand-in for the vendor's HelperTextLayout: a text-input wrapper that shows an error line and a
 * character counter ("n/50") under the field it holds. The children from XML come first; the
 * helper line (error on the start side, counter on the end side) always stays last. getError()
 * returns what setError stored, which the input checks in VRListUtils compare against.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class HelperTextLayout extends LinearLayout {
    private final LinearLayout mHelperLine;
    private final TextView mErrorView;
    private final TextView mCounterView;
    private final int mErrorColor;
    private final int mCounterColor;
    private CharSequence mError;
    private boolean mErrorEnabled;
    private boolean mCounterEnabled;

    public HelperTextLayout(Context context) {
        this(context, null);
    }

    public HelperTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mErrorView = new TextView(context);
        mErrorView.setTextAppearance(android.R.style.TextAppearance_Material_Caption);
        mCounterView = new TextView(context);
        mCounterView.setTextAppearance(android.R.style.TextAppearance_Material_Caption);
        mCounterView.setGravity(Gravity.END);
        mErrorColor = context.getColor(android.R.color.holo_red_dark);
        mCounterColor = mCounterView.getCurrentTextColor();
        mHelperLine = new LinearLayout(context);
        mHelperLine.setOrientation(HORIZONTAL);
        mHelperLine.addView(mErrorView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mHelperLine.addView(mCounterView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mErrorView.setTextColor(mErrorColor);
        super.addView(mHelperLine, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        updateViews();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added later (from XML) go above the helper line.
        int last = indexOfChild(mHelperLine);
        if (child != mHelperLine && last >= 0 && (index < 0 || index > last)) {
            index = last;
        }
        super.addView(child, index, params);
    }

    public void setErrorEnabled(boolean enabled) {
        mErrorEnabled = enabled;
        updateViews();
    }

    public void setCounterEnabled(boolean enabled) {
        mCounterEnabled = enabled;
        updateViews();
    }

    /** An empty text clears the error line. */
    public void setError(CharSequence error) {
        mError = error;
        mErrorView.setText(error);
        updateViews();
    }

    public CharSequence getError() {
        return mError;
    }

    public void setCounter(String counter) {
        setCounter(counter, false);
    }

    /** isError shows the counter in the error colour. */
    public void setCounter(String counter, boolean isError) {
        mCounterView.setText(counter);
        mCounterView.setTextColor(isError ? mErrorColor : mCounterColor);
        updateViews();
    }

    private void updateViews() {
        boolean showError = mErrorEnabled && mError != null && mError.length() > 0;
        mErrorView.setVisibility(showError ? View.VISIBLE : View.INVISIBLE);
        mCounterView.setVisibility(mCounterEnabled ? View.VISIBLE : View.GONE);
        mHelperLine.setVisibility(mErrorEnabled || mCounterEnabled ? View.VISIBLE : View.GONE);
    }
}
