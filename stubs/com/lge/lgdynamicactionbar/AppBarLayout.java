/*
 * Stand-in for the vendor's collapsing app bar. It holds the screen's toolbar (its children from
 * XML) and shows the screen title under them: large while expanded, at action-bar title size
 * while collapsed. The activities turn the toolbar's own title off and set the title here.
 */
package com.lge.lgdynamicactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppBarLayout extends LinearLayout {
    private final TextView mTitleView;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(padding, 0, padding, padding / 2);
        super.addView(mTitleView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setExpanded(true);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added later (from XML) go above the title.
        int last = indexOfChild(mTitleView);
        if (child != mTitleView && last >= 0 && (index < 0 || index > last)) {
            index = last;
        }
        super.addView(child, index, params);
    }

    public void setExpanded(boolean expanded) {
        mTitleView.setTextAppearance(expanded
                ? android.R.style.TextAppearance_Material_Display1
                : android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
    }

    public void setAppBarTitle(String title) {
        mTitleView.setText(title);
    }
}
