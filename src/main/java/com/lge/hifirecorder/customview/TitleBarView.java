/*
 * Title bar for selection mode, holding a select-all checkbox in a clickable row, a selected-count
 * label and a container that holds the checkbox. onFinishInflate looks these views up by ID and
 * gives the row a sliding transition, so it must have run before the methods that touch the
 * checkbox, count label, row or container. changeForgroundTitleView shows or hides the container
 * by a state number and always invalidates the activity's options menu. setTitle only stores the
 * text and makes the bar visible; getTitle hands it back.
 */
package com.lge.hifirecorder.customview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.hifirecorder.R;
import com.lge.utils.VRLog;

public class TitleBarView extends LinearLayout {
	private TextView mSelectedNumber;
	private LinearLayout mSelectAllLayout;
	private CheckBox mCheckView;
	private FrameLayout actionBarCBSlidingLayout;
	public String mTitleName;

	public TitleBarView(Context context) {
		super(context);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCheckView = (CheckBox) findViewById(R.id.customcheck);
		mSelectAllLayout = (LinearLayout) findViewById(R.id.SelectAllLayout);
		mSelectedNumber = (TextView) findViewById(R.id.selectednumber);
		actionBarCBSlidingLayout = (FrameLayout) findViewById(R.id.action_cbSlidingLayout);
		// The select-all row gets a SlidingLayoutTransition, so its children slide in and out when
		// added, removed or shown and hidden.
		mSelectAllLayout.setLayoutTransition(new SlidingLayoutTransition());
	}

	/**
	 * The text is only kept in mTitleName for getTitle; nothing here displays it.
	 */
	public void setTitle(int resid) {
		mTitleName = this.getResources().getString(resid);
		TitleBarView.this.setVisibility(View.VISIBLE);
	}

	public void setSelectedNumber(int number) {
		// The count is put into the localized format string, and the result is logged before it is
		// shown.
		String mString = String.format(
				getResources().getString(R.string.sp_selectednumber_SHORT),
				number);
		VRLog.i("TitleBarView", "setSelectedNumber " + mString);
		mSelectedNumber.setText(mString);
	}

	public String getSelectedNumberText() {
		String selectedNumber = "";
		// Before inflation has found the label this returns an empty string rather than failing.
		if (mSelectedNumber != null) {
			selectedNumber = mSelectedNumber.getText().toString();
		}
		return selectedNumber;
	}

	public void changeForgroundTitleView(int state, ActionBar actionBar,
			Activity activity) {
		// states 1, 3 and 5 show the select-all checkbox, 4 hides it
		if (state == 1
				|| state == 3
				|| state == 5) {
			if (actionBarCBSlidingLayout.getVisibility() == View.GONE) {
				actionBarCBSlidingLayout.setVisibility(View.VISIBLE);
			}

		} else if (state == 4) {
			actionBarCBSlidingLayout.setVisibility(View.GONE);
		} else {
			// Any other state hides the container only if it is showing, and unchecks the checkbox
			// first so a hidden select-all is never left checked; state 4 hides it without
			// unchecking.
			if (actionBarCBSlidingLayout.getVisibility() == View.VISIBLE) {
				mCheckView.setChecked(false);
				actionBarCBSlidingLayout.setVisibility(View.GONE);
			}
		}

		// Runs on every call, whatever the state, so the menu is rebuilt after each change.
		activity.invalidateOptionsMenu();
	}

	public String getTitle() {
		return mTitleName;
	}

	public void setChecked(boolean isSelectAll) {
		mCheckView.setChecked(isSelectAll);
	}

	public boolean isChecked() {
		return mCheckView.isChecked();
	}

	/**
	 * The listener goes on the whole select-all row, not the checkbox alone, so tapping anywhere
	 * in the row reaches it.
	 */
	public void setOnCheckBoxClickListener(View.OnClickListener listener) {
		mSelectAllLayout.setOnClickListener(listener);
	}
}
