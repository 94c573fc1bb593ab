/*
 * Base activity that registers a RecorderResizeEventUpdate on creation, with the current freeform
 * and multi-window state, and removes it on destroy. Subclasses call setUpActionBar after setting
 * a layout that holds the toolbar and app bar views, then call setUpTitle, which writes the title
 * into the app bar layout.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toolbar;

import com.lge.hifirecorder.listener.RecorderResizeEventUpdate;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.lgdynamicactionbar.AppBarLayout;

public class DynamicActionBarActivity extends Activity {
    AppBarLayout mAppBarLayout;
    private RecorderResizeEventUpdate mEventUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventUpdate = new RecorderResizeEventUpdate(this);
        // Passes a copy of the current configuration, so the multi-window check works on its own
        // Configuration object.
        mEventUpdate.notifyUiReSizeAttachEvent(200,
                VRConfig.isFreeformMode(this), false, false,
                VRConfig.isMultiWindowStackID(new Configuration(getResources().getConfiguration())));
    }

    public void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(false);
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar's own title is hidden; the visible title comes from setUpTitle
            // through the app bar layout.
            getActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Does nothing when setUpActionBar has not run or the layout has no app_bar view, since
     * mAppBarLayout is then null.
     */
    public void setUpTitle(int title) {
        if (mAppBarLayout != null) {
            mAppBarLayout.setAppBarTitle(getString(title));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEventUpdate.removeEventUpdate();
    }
}
