/*
 * Sends MEDIA_BUTTON key events as ordered broadcasts and records what the app rebroadcasts on
 * "com.lge.hifirecorder.MEDIABUTTONINTENTRECEIVER", keeping only the isStop extra. The first test
 * shows nothing is forwarded before a recording starts or after its stop completes, and that of
 * three keys only the hook and stop keys are forwarded. The second adds a lower-priority receiver
 * to show which events the app lets continue down the ordered broadcast.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Headset buttons reach RemoteControlReceiver, which forwards them to the running screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMediaButtonTest {

    private ServiceRig mRig;
    /** isStop of each forwarded button, as the screen's receiver gets it. */
    private final List<Boolean> mForwarded = new ArrayList<>();

    @Before
    public void setUp() {
        mRig = new ServiceRig();
        // Stands in for the screen's receiver; registered before each test, so every forward is
        // logged in order.
        mRig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mForwarded.add(intent.getBooleanExtra("isStop", false));
            }
        }, new IntentFilter("com.lge.hifirecorder.MEDIABUTTONINTENTRECEIVER"));
    }

    @After
    public void tearDown() {
        mRig.destroy();
    }

    private void press(int keyCode) {
        // Each press sends a down and then an up event, running the main looper after each so the
        // broadcast is delivered before the next.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            mRig.app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void buttonsAreForwardedOnlyWhileTheServiceHoldsTheMediaSession() throws Exception {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Nothing is forwarded while no recording has started.
        assertEquals("[]", mForwarded.toString());

        IVRService svc = mRig.recorder();
        mRig.record(svc, 1, 1500);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // Each forwarding press yields one entry although it sends two events, so only one of down
        // or up is forwarded: hook gives isStop false, stop gives true, and volume up gives
        // nothing.
        assertEquals("[false, true]", mForwarded.toString());

        svc.stop(0);
        ServiceRig.awaitStatus(2);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // After the stop reaches status 2, play/pause is no longer forwarded.
        assertEquals("[false, true]", mForwarded.toString());
    }

    @Test
    public void buttonsItDoesNotHandleGoOnToOtherReceivers() throws Exception {
        List<Integer> others = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 places this receiver after receivers of default priority, so it sees only
        // events that earlier ones did not abort.
        filter.setPriority(-1);
        mRig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                others.add(event.getKeyCode());
            }
        }, filter);

        mRig.record(mRig.recorder(), 1, 1500);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // Both next-track events reach this receiver, while neither hook event does, so the app
        // keeps the hook key from receivers further down.
        assertEquals("the next-track key, down and up", "[87, 87]", others.toString());
    }
}
