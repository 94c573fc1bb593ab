/*
 * A PresetSelector with no drawer: every hook is empty, and the constructor ignores its activity,
 * so mContext stays null.
 */
package com.lge.hifirecorder.ui;

import android.app.Activity;
import android.view.MenuItem;

public class NormalPresetSelector extends PresetSelector {
    public NormalPresetSelector(Activity activity) {
    }

    @Override
    void setSelectedItem() {
    }

    @Override
    void presetSelectorStatusChange(int status) {
    }

    @Override
    void hide() {
    }

    @Override
    void dismiss() {
    }

    @Override
    void initView() {
    }

    @Override
    void show() {

    }

    /**
     * Returning false leaves the menu item for the caller to handle.
     */
    @Override
    public boolean drawerItemSelected(MenuItem item) {
        return false;
    }
}
