/*
 * Registers a callback through the IVRRemoteService binder and logs each callbackCommand as
 * "what/code/value". With it, the test follows a recording's status reports: 3, then 7 and finally
 * 2 after the stop. Unregistering writes "filenumber" and "storageindex" into the "VRService"
 * preferences, and later recordings send the callback nothing.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A client registers an IVRRemoteServiceCallback and follows the service's status. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRemoteCallbackTest {

    private ServiceRig mRig;
    private final List<String> mCalls = new ArrayList<>();
    /**
     * Extending Stub makes the callback a real binder, so it registers like a remote client's.
     */
    private final IVRRemoteServiceCallback mCallback = new IVRRemoteServiceCallback.Stub() {
        @Override
        public void callbackCommand(int what, int code, int value) {
            mCalls.add(what + "/" + code + "/" + value);
        }
    };

    @Before
    public void setUp() {
        mRig = new ServiceRig();
    }

    @After
    public void tearDown() {
        mRig.destroy();
    }

    @Test
    public void statusCallbacksOfARecordingThenUnregisterSavesPreferences() throws Exception {
        IVRRemoteService remote = mRig.remote();
        assertTrue(remote.registerCallback(mCallback));
        // A null callback is refused with false.
        assertFalse(remote.registerCallback(null));

        IVRService svc = mRig.recorder();
        mRig.record(svc, 1, 1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Status reports arrive as what 7 and code 7001 with the status as the value, so
        // "7/7001/3" reports status 3.
        assertTrue(mCalls.toString(), mCalls.contains("7/7001/3"));

        svc.stop(0);
        ServiceRig.awaitStatus(2);
        // recording -> saving -> idle
        assertTrue(mCalls.toString(), mCalls.indexOf("7/7001/7") > mCalls.indexOf("7/7001/3"));
        // lastIndexOf takes the final status 2 report, so an earlier one cannot satisfy the
        // ordering check.
        assertTrue(mCalls.toString(), mCalls.lastIndexOf("7/7001/2") > mCalls.indexOf("7/7001/7"));

        SharedPreferences prefs = mRig.app.getSharedPreferences("VRService", 0);
        // Clearing the preferences and the storage index first proves that the values checked
        // below come from the unregister.
        prefs.edit().clear().commit();
        ServiceInfo.sStorageIndex = 0;
        remote.unregisterCallback(mCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.contains("filenumber"));
        assertEquals(0, prefs.getInt("storageindex", -1));

        mCalls.clear();
        svc.record(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, a new recording produces no callbacks.
        assertEquals("[]", mCalls.toString());
    }
}
