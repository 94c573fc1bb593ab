/*
 * Shows a four-page tip tutorial as a swipeable pager with a row of indicator dots and
 * Previous/Next buttons, and on completion stores a system setting and returns RESULT_OK. onCreate
 * registers the resize and dual-display listeners, then initLayout builds the tip list and fixes
 * the pager indices of the first and last tip. For right-to-left languages the list is reversed.
 * initPager uses those indices to choose the start page, light the first dot and update the
 * buttons on each page change. onClick moves the pager in the direction the layout needs and
 * finishes from the last tip; onDestroy unregisters both listeners.
 */
package com.lge.hifirecorder.help;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.lge.hifirecorder.DualWindowListener;
import com.lge.hifirecorder.R;
import com.lge.hifirecorder.VRDualDisplayManager;
import com.lge.hifirecorder.listener.RecorderResizeEventUpdate;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.NotchUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.utils.VRLog;

import java.util.ArrayList;
import java.util.Collections;

public class HelpActivity extends Activity implements View.OnClickListener, DualWindowListener {
    private static final String TAG = "HelpActivity";
    /**
     * Number of tips built; indices 0 to 3 are passed to VRTipItems.createVRTipItems in order.
     */
    private static final int MAX_INDEX = 4;

    private ArrayList<UserGuideItem> mVRTipHelpItems = null;
    private ViewPager mPager = null;
    private LinearLayout mPageIndicator = null;
    private Button mPrevButton = null;
    private Button mNextButton = null;

    /**
     * Pager index of the dot currently lit, so onPageSelected can turn it off before lighting the
     * new one.
     */
    private int mPrevPosition = 0;
    /**
     * Pager index of the logical first and last tip: 0 and 3 for left-to-right, 3 and 0 after the
     * right-to-left reversal.
     */
    private int mFirstPosition;
    private int mLastPosition;

    private RecorderResizeEventUpdate mEventUpdate;

    /**
     * Read from the "fromShortcut" extra and echoed back in the result intent by sendResult.
     */
    private boolean mIsFromShortcut = false;
    /**
     * Taken from the "appID" extra, default 0, and passed each time the dual-display listener is
     * registered.
     */
    private int mAppID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventUpdate = new RecorderResizeEventUpdate(this);
        // Reports the freeform and multi-window state to the resize helper; the stack check gets a
        // copy of the current Configuration.
        mEventUpdate.notifyUiReSizeAttachEvent(
                200,
                VRConfig.isFreeformMode(this),
                false,
                false,
                VRConfig.isMultiWindowStackID(new Configuration(getResources().getConfiguration())));
        mAppID = getIntent().getIntExtra("appID", 0);
        int displayId = VRPackageUtils.getCurentDisplayId(this);
        // After this registration, a new-launch event reaches onNewLaunchListener, which closes
        // the task; onDestroy removes it.
        VRDualDisplayManager.registerListener(this, displayId, mAppID);

        Window window = getWindow();
        window.setNavigationBarColor(Color.BLACK);
        NotchUtils.setFullscreenActivity(this, window);
        setContentView(R.layout.help_guide);
        initLayout();
        initPager();
        mPrevButton = (Button) findViewById(R.id.tip_help_previous_button);
        mPrevButton.setOnClickListener(this);
        // Starts hidden because the pager opens on the first tip and onPageSelected does not run
        // for that initial page.
        mPrevButton.setVisibility(View.GONE);
        mNextButton = (Button) findViewById(R.id.tip_help_next_button);
        mNextButton.setOnClickListener(this);
        mIsFromShortcut = getIntent().getBooleanExtra("fromShortcut", false);
        // Matches the dot initPager lit, so the first page change clears the right one.
        mPrevPosition = mFirstPosition;
    }

    private void initLayout() {
        mVRTipHelpItems = new ArrayList<UserGuideItem>();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.setActionBar(toolbar);
        this.setTitle((CharSequence) null);
        for (int i = 0; i < MAX_INDEX; i++) {
            VRTipItems items = VRTipItems.createVRTipItems(this, i);
            mVRTipHelpItems.add(new UserGuideItem(items.title, items.helpImage, items.descriptionText));
        }
        if (VRCheckUtils.isRTLLanguage()) {
            // Reversing puts the first tip at the highest index; with four items, first becomes 3
            // and last becomes 0.
            Collections.reverse(mVRTipHelpItems);
            mFirstPosition = mVRTipHelpItems.size() - 1;
            mLastPosition = 0;
        } else {
            mFirstPosition = 0;
            mLastPosition = mVRTipHelpItems.size() - 1;
        }
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.help_pager_layout);
        mPager.setAdapter(new HelpPageAdapter(mVRTipHelpItems));
        // In right-to-left the first tip is at the last index, so the pager jumps there. The page
        // listener is attached afterwards, so this jump does not trigger onPageSelected.
        if (VRCheckUtils.isRTLLanguage()) mPager.setCurrentItem(mFirstPosition, true);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < mVRTipHelpItems.size()) {
                    View prevIndicator = mPageIndicator.getChildAt(mPrevPosition);
                    if (prevIndicator != null) {
                        prevIndicator.setBackgroundResource(R.drawable.ic_initial_page_view_off);
                    }
                    View indicator = mPageIndicator.getChildAt(position);
                    if (indicator != null) {
                        indicator.setBackgroundResource(R.drawable.ic_initial_page_view_on);
                    }
                    // The announced number is the pager index plus one with the list size, e.g.
                    // index 2 of four gives 3 and 4.
                    String talkbackText = String.format(getResources().getString(R.string.talkback_scroll_page), position + 1, mVRTipHelpItems.size());
                    mPageIndicator.setContentDescription(talkbackText);
                    // Show/Hide Previous button
                    if (position == mFirstPosition) {
                        mPrevButton.setVisibility(View.GONE);
                        mNextButton.setText(R.string.sp_next_NORMAL);
                    } else if (position == mLastPosition) {
                        mPrevButton.setVisibility(View.VISIBLE);
                        // On the last tip the Next button reads done, and a click there finishes
                        // through onClick.
                        mNextButton.setText(R.string.sp_done_NORMAL);
                    } else {
                        mPrevButton.setVisibility(View.VISIBLE);
                        mNextButton.setText(R.string.sp_next_NORMAL);
                    }
                    // Remembered so the next selection can turn this dot off.
                    mPrevPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPageIndicator = (LinearLayout) findViewById(R.id.tip_help_page_indicator);

        int dotGap = getResources().getDimensionPixelSize(R.dimen.help_pageindicator_dot_gap);

        mPageIndicator.setFocusable(true);
        String str = getResources().getString(R.string.talkback_scroll_page);
        // The first announcement uses mFirstPosition, giving 1 of 4 for left-to-right and 4 of 4
        // for right-to-left.
        String talkbackText = String.format(str, mFirstPosition + 1, mVRTipHelpItems.size());
        mPageIndicator.setContentDescription(talkbackText);
        for (int i = 0; i < mVRTipHelpItems.size(); i++) {
            ImageView indicator = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One dot per item; only the dot at the first tip's index starts lit.
            if (i == mFirstPosition) {
                indicator.setBackgroundResource(R.drawable.ic_initial_page_view_on);
            } else {
                indicator.setBackgroundResource(R.drawable.ic_initial_page_view_off);
            }
            // Every dot, the last included, gets the same right margin.
            params.rightMargin = dotGap;
            indicator.setLayoutParams(params);
            mPageIndicator.addView(indicator);
        }
    }

    @Override
    public void onClick(View v) {
        // Previous steps toward the first tip: index plus one in right-to-left, minus one
        // otherwise, and does nothing at the end of the list.
        if (v.equals(mPrevButton)) {
            int currentItemIndex = mPager.getCurrentItem();
            if (VRCheckUtils.isRTLLanguage()) {
                if (currentItemIndex < mVRTipHelpItems.size() - 1) {
                    mPager.setCurrentItem(currentItemIndex + 1, true);
                }
            } else {
                if (currentItemIndex > 0) {
                    mPager.setCurrentItem(currentItemIndex - 1, true);
                }
            }
        } else if (v.equals(mNextButton)) {
            int currentItemIndex = mPager.getCurrentItem();
            if (VRCheckUtils.isRTLLanguage()) {
                // In right-to-left the last tip is at index 0, so Next finishes there and
                // otherwise steps down one index.
                if (currentItemIndex == 0) {
                    VRLog.i(TAG, "finish : click the complete button.");
                    sendResult();
                    finish();
                } else {
                    mPager.setCurrentItem(currentItemIndex - 1, true);
                }
            } else {
                // Left-to-right steps up until index size - 1 (3 for four tips), where the click
                // completes the tutorial.
                if (currentItemIndex < mVRTipHelpItems.size() - 1) {
                    mPager.setCurrentItem(currentItemIndex + 1, true);
                } else {
                    VRLog.i(TAG, "finish : click the complete button.");
                    sendResult();
                    finish();
                }
            }
        }
    }

    private void sendResult() {
        // Writes 0 to the system setting before the result is set.
        Settings.System.putInt(getContentResolver(), "help_settings_hifi_recorder_tips", 0);
        Intent intent = new Intent();
        if (mIsFromShortcut) {
            intent.putExtra("fromShortcut", true);
        }
        // The intent has the "fromShortcut" extra only when the launch intent carried it as true.
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Registers again using the display id read after the change.
        int displayId = VRPackageUtils.getCurentDisplayId(this);
        VRDualDisplayManager.registerListener(this, displayId, mAppID);
        findViewById(android.R.id.content);
    }

    @Override
    protected void onResume() {
        // The EULA request is made before the superclass resume runs.
        EulaUtils.requestEulaIfNeeded(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEventUpdate.removeEventUpdate();
        VRDualDisplayManager.removeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 10001:
                // For request code 10001, a result that EulaUtils does not count as accepted
                // closes this screen with result code 10005.
                if (!EulaUtils.isEulaAccepted(data)) {
                    setResult(10005);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onNewLaunchListener(int appID) {
        VRLog.d(TAG, "onNewLaunchListener");
        // Closes the activity and also removes its task from recents.
        finishAndRemoveTask();
    }
}
