/*
 * Builds an indeterminate spinner centred inside a RelativeLayout that this view creates but does
 * not add to itself; callers get that layout through getProgressBarlayout and attach it, then
 * switch the spinner with the show and hide methods.
 */
package com.lge.hifirecorder.customview.wave.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class AudioProgressView extends View {
    private final static String TAG = AudioProgressView.class.getSimpleName();
    RelativeLayout mProgressBarlayout;
    private ProgressBar mProgressBar;

    public AudioProgressView(Context context) {
        super(context);
        mProgressBarlayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centring in the parent keeps the wrap-content spinner in the middle of whatever
        // container the layout is placed in.
        progressLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarlayout.addView(mProgressBar, progressLP);
    }

    void showAudioProgressBar() {
        Log.i(TAG, "showAudioProgressBar");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    void hideAudioProgressBar() {
        Log.i(TAG, "hideProgressbar");
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so showing it again
        // does not shift other content.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    RelativeLayout getProgressBarlayout() {
        return mProgressBarlayout;
    }
}
