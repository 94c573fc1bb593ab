/*
 * Keeps a static registry from each DualWindowListener to a two-slot array {appID, displayId}, and
 * clears out other listeners when one registers. registerListener runs onChangeState before it
 * inserts the new entry, so on first registration the caller is not part of the eviction scan.
 * removeListeners walks every entry, notifies each evicted listener through onNewLaunchListener
 * with the incoming displayId, and then drops it from the map. App IDs come from a shared static
 * counter. Listeners are cast to Activity for the freeform and multi-window checks, so they must
 * be activities.
 */
package com.lge.hifirecorder;

import android.app.Activity;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.utils.VRLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This Class will be responsible for registering/unregistering Listeners which
 * will be invoked when new Application is launched.
 */
public class VRDualDisplayManager {
    static final String TAG = VRDualDisplayManager.class.getSimpleName();
    /**
     * Pre-incremented by fetchNewAppID, so the first call returns 101; getAppID reads the last
     * issued value without advancing it.
     */
    private static int sCounter = 100;
    /**
     * A ConcurrentHashMap lets removeListeners remove entries while iterating entrySet without a
     * ConcurrentModificationException.
     */
    private static ConcurrentHashMap<DualWindowListener, int[]> mLaunchListeners = new ConcurrentHashMap<DualWindowListener, int[]>();

    public static int fetchNewAppID() {
        sCounter++;
        return sCounter;
    }

    public static int getAppID() {
        return sCounter;
    }

    public static void registerListener(DualWindowListener listener, int displayId, int appID) {
        onChangeState(listener, displayId, appID);
        mLaunchListeners.put(listener, new int[] { appID, displayId });
    }

    /**
     * Listeners not in the map are ignored; the logged count is the size before this removal.
     */
    public static void removeListener(DualWindowListener listener) {
        if (!mLaunchListeners.containsKey(listener)) {
            return;
        }
        VRLog.i(TAG, "Removed " + listener + ", count: " + mLaunchListeners.size());
        mLaunchListeners.remove(listener);
    }

    public static void onChangeState(DualWindowListener listener, int displayId, int appID) {
        // Refresh case: every entry sharing this listener's stored app ID is first moved to the
        // new display, so those entries match displayId in the eviction scan that follows.
        if (mLaunchListeners.containsKey(listener)) {
            /* Scenario: required for refresh case.*/
            VRLog.i(TAG, "Listener already present");
            int tempAppId = mLaunchListeners.get(listener)[0];
            for (Map.Entry<DualWindowListener, int[]> entry : mLaunchListeners.entrySet()) {
                if (entry.getValue()[0] == tempAppId) {
                    entry.setValue(new int[] {tempAppId, displayId});
                }
            }
            removeListeners(listener, displayId, appID);
        } else {
            removeListeners(listener, displayId, appID);
        }
    }

    /* Scenario 1: required for swap case */
    /* Scenario 2: required for freeform refresh case*/
    private static void removeListeners(DualWindowListener listener, int displayId, int appID) {
        VRLog.i(TAG, "Adding Values for  " + listener + " as " + displayId + "for " + appID);
        for (ConcurrentHashMap.Entry<DualWindowListener, int[]> entry : mLaunchListeners.entrySet()) {
            // Swap case: an entry on another display with another app ID is always evicted, e.g.
            // entry {101, 0} when app 102 registers on display 1 differs in both slots, so it is
            // notified with 1 and removed.
            if (entry.getValue()[1] != displayId && entry.getValue()[0] != appID) {
                removeListener(entry.getKey(), appID, displayId);
                /* Scenario 1 ends here */
            } else if (entry.getValue()[1] == displayId && entry.getValue()[0] != appID &&
                    (VRConfig.isFreeformMode((Activity) listener) || VRConfig.isFreeformMode((Activity) entry.getKey()))) {
                // An entry on the same display with a different app ID is evicted only if either
                // activity is in freeform mode (this branch) or multi-window mode (next branch);
                // entries with the same app ID are never evicted.
                removeListener(entry.getKey(), appID, displayId);
                /* Scenario 2 ends here */
            } else if (entry.getValue()[1] == displayId && entry.getValue()[0] != appID
                    && (VRConfig.checkMultiWindowMode((Activity) listener)
                    || VRConfig.checkMultiWindowMode((Activity) entry.getKey()))) {
                removeListener(entry.getKey(), appID, displayId);
            }
        }
    }

    private static void removeListener(DualWindowListener listener, int appID, int displayId) {
        VRLog.i(TAG, "Removing Values for  " + listener + ", app ID" + appID + ", display ID" + displayId);
        // Notifies before removal, passing the display that the registering app is taking.
        listener.onNewLaunchListener(displayId);
        mLaunchListeners.remove(listener);
    }
}
