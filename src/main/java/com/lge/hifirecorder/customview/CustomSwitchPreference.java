/*
 * Adds nothing to SwitchPreference. Both constructors pass straight through, and XML preference
 * inflation uses the one that takes attributes.
 */
package com.lge.hifirecorder.customview;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The switch rows of the settings screen (auto gain, studio original). Declared in
 * settings_preferences XML; everything its users call is SwitchPreference's own.
 */
public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
