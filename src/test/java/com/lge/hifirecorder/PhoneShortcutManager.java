/*
 * Makes disabling a shortcut under Robolectric also take it out of the dynamic shortcuts.
 */
package com.lge.hifirecorder;

import android.content.pm.ShortcutManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowShortcutManager;

/**
 * The phone's ShortcutService takes disabled shortcuts out of the dynamic ones (a pinned one stays,
 * disabled) until the app adds them again; Robolectric's fake disables pinned shortcuts only. This
 * host part removes them from the dynamic ones too, as a phone does.
 */
@Implements(ShortcutManager.class)
public class PhoneShortcutManager extends ShadowShortcutManager {

    @Implementation
    @Override
    protected void disableShortcuts(List<String> shortcutIds, CharSequence disabledMessage) {
        // Disabling first lets the base class mark pinned shortcuts disabled. Removing afterwards
        // takes the same ids out of the dynamic list, while the pinned ones stay.
        super.disableShortcuts(shortcutIds, disabledMessage);
        super.removeDynamicShortcuts(shortcutIds);
    }
}
