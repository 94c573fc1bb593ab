/*
 * Stand-in for the vendor's MiniActivity, a small window on a second screen. Stock Android has no
 * second screen, and its only user (ui/SecondScreenPresetSelector) runs only when
 * VRConfig.sIsSignBoardEnabled, which is always false. It inflates its content so that view
 * lookups work, and only tracks whether it is shown.
 */
package com.lge.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class MiniActivity {
    private final Context mContext;
    private View mContentView;
    private boolean mShowing;

    public MiniActivity(Context context) {
        mContext = context;
    }

    public void setContentView(int layoutResId) {
        mContentView = LayoutInflater.from(mContext).inflate(layoutResId, null);
    }

    public void setFixOrientation(boolean fix) {
    }

    public void setWindowType(int type) {
    }

    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        mShowing = true;
    }

    public void hide() {
        mShowing = false;
    }

    public void dismiss() {
        mShowing = false;
    }
}
