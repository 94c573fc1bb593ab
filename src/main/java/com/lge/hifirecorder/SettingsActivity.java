/*
 * Shows the settings fragment under a toolbar and keeps the screen registered with a resize
 * updater and a dual display manager for its lifetime. onCreate registers both,
 * onConfigurationChanged re-registers with the current display, and onDestroy removes both. A EULA
 * check runs on every resume; if the confirmation comes back not accepted, the activity returns
 * result 10005 and closes. A new launch closes it and removes its task.
 */
package com.lge.hifirecorder;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.Toolbar;

import com.lge.hifirecorder.listener.RecorderResizeEventUpdate;
import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.utils.VRLog;

public class SettingsActivity extends PreferenceActivity implements DualWindowListener {

    private static final String TAG = "SettingsActivity";

	/**
	 * Read from the "appID" intent extra (0 if absent) and passed to each dual display
	 * registration.
	 */
	private int mAppID = 0;

    private SettingsFragment mSettingsFragment = null;
    private FragmentManager mFragmentManager;

    private RecorderResizeEventUpdate mEventUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // register for resize event update
        mEventUpdate = new RecorderResizeEventUpdate(this);
        // Freeform and multi-window state are captured once at creation from a copy of the current
        // configuration.
        mEventUpdate.notifyUiReSizeAttachEvent(200,
                VRConfig.isFreeformMode(this), false, false,
                VRConfig.isMultiWindowStackID(new Configuration(getResources()
                        .getConfiguration())));

		Intent intent = getIntent();
		mAppID = intent.getIntExtra("appID", 0);
		VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);

        // The layout must be set before setActionBar so its findViewById calls can find the
        // toolbar and app bar.
        setContentView(R.layout.dynamic_actionbar_preference);
        setActionBar();
        mSettingsFragment = new SettingsFragment();
        mFragmentManager = getFragmentManager();
        // On recreation this replaces any fragment restored by super.onCreate with a new instance.
        mFragmentManager
                .beginTransaction()
                .replace(R.id.pref_content, mSettingsFragment)
                .commit();
	}

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Used only when the toolbar exists, so the layout must provide app_bar whenever it
        // provides toolbar.
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (toolbar != null) {
            setActionBar(toolbar);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar title is hidden because the app bar layout shows the title instead,
            // held collapsed.
            getActionBar().setDisplayShowTitleEnabled(false);
            mAppBarLayout.setAppBarTitle(getString(R.string.sp_settings_NORMAL));
            mAppBarLayout.setExpanded(false);
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-registering picks up the display id current after the change.
		VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
		Window window = getWindow();
		// The window background is reapplied from the current theme's windowBackground attribute.
		TypedArray typedArray = obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		Drawable background =  typedArray.getDrawable(0);
		
	    if (window != null && background != null) {
            window.setBackgroundDrawable(background);
        }
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so a EULA request starts as soon as the screen returns.
		EulaUtils.requestEulaIfNeeded(this);

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the EULA confirmation request
		if (requestCode == 10001) {
			// An accepted EULA leaves the activity open; anything else makes it close with result
			// 10005.
			if (!EulaUtils.isEulaAccepted(data)) {
				setResult(10005);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mEventUpdate is always set by onCreate, so it is not null here.
		VRDualDisplayManager.removeListener(this);
		// remove listener for resize event update
        mEventUpdate.removeEventUpdate();
	}

	@Override
	public void onNewLaunchListener(int taskId) {
		// Finish settings activity
		VRLog.d(TAG, "onNewLaunchListener");
		// Also removes the task from the recent tasks list, unlike a plain finish.
		finishAndRemoveTask();
	}
}
