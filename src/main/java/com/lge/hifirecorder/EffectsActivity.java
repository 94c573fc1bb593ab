/*
 * Screen that hosts EffectsFragment under the dynamic action bar with the effects title. It
 * registers with VRDualDisplayManager for its current display and for the app ID from the "appID"
 * extra (0 when absent). It registers again on every configuration change and removes itself on
 * destroy. When onNewLaunchListener is called, it finishes and removes its task. Each resume asks
 * EulaUtils to request the EULA if needed; a result for request code 10001 that is not accepted
 * sets result 10005 and finishes the activity.
 */
package com.lge.hifirecorder;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import com.lge.hifirecorder.utils.EulaUtils;
import com.lge.hifirecorder.utils.VRPackageUtils;
import com.lge.utils.VRLog;

public class EffectsActivity extends DynamicActionBarActivity implements DualWindowListener {
    private static final String TAG = "EffectsActivity";

    private int mAppID = 0;
    private EffectsFragment mEffectsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppID = getIntent().getIntExtra("appID", 0);
        VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
        setContentView(R.layout.dynamic_actionbar_preference);
        // Must follow setContentView, because setUpActionBar looks up the toolbar and app bar
        // views in that layout.
        setActionBar();
        mEffectsFragment = new EffectsFragment();
        getFragmentManager().beginTransaction().replace(R.id.pref_content, mEffectsFragment)
                .commit();
    }

    private void setActionBar() {
        setUpActionBar();
        setUpTitle(R.string.sp_pref_category_title_effects);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VRDualDisplayManager.registerListener(this, VRPackageUtils.getCurentDisplayId(this), mAppID);
        // reapply the theme's window background
        Window window = getWindow();
        // Nothing is set when either the window or the drawable read from the styled attribute is
        // null.
        Drawable defaultBackgroundDrawable = obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground}).getDrawable(0);
        if (window != null && defaultBackgroundDrawable != null) {
            window.setBackgroundDrawable(defaultBackgroundDrawable);
        }
    }

    @Override
    protected void onResume() {
        EulaUtils.requestEulaIfNeeded(this);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (!EulaUtils.isEulaAccepted(data)) {
                setResult(10005);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VRDualDisplayManager.removeListener(this);
    }

    @Override
    public void onNewLaunchListener(int displayId) {
        VRLog.d(TAG, "onNewLaunchListener");
        finishAndRemoveTask();
    }
}
