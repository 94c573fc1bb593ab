/*
 * Records, then pauses, resumes and stops only through views inflated from the service's last
 * foreground notification, waiting each time for the status the assertions name. tapNotification
 * applies the notification's content view into a throwaway layout and clicks the button there, so
 * the click runs whatever the notification attached to it; settle then hands the resulting service
 * starts over. Completion means a STOPCOMPLETE broadcast whose fullpathname matches the path
 * reported while recording.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ongoing notification's buttons pause, resume and stop the recording. */
@RunWith(RobolectricTestRunner.class)
public class RecorderNotificationTest extends RecorderScreen {

    @Test
    public void notificationButtonsPauseResumeAndStop() {
        launch();
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // Registers a 3 s duration for the file with the fake media readers and keeps its path for
        // the final check.
        String path = readsDuration(3000);
        pass(1000);

        // The same button toggles: first to paused (status 5), then back to recording (status 3).
        tapNotification(R.id.voice_recorder_noti_record_pause_play);
        assertTrue("paused from the notification",
                waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 5, 3000));

        tapNotification(R.id.voice_recorder_noti_record_pause_play);
        assertTrue("recording again from the notification",
                waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        pass(1500);

        tapNotification(R.id.voice_recorder_noti_stop);
        assertTrue("stopped and saved from the notification", waitUntil(() -> {
            for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
                if ("com.lge.hifirecorder.STOPCOMPLETE".equals(sent.getAction())
                        && path.equals(sent.getStringExtra("fullpathname"))) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    /** The user taps a button of the notification as the status bar shows it. */
    private void tapNotification(int buttonId) {
        // Read afresh on each tap, so the buttons come from the notification as it stands now.
        Notification notification = shadowOf(ServiceHost.service()).getLastForegroundNotification();
        assertNotNull("ongoing notification", notification);
        // apply inflates the content view with its click handlers attached, as the status bar
        // would.
        View shown = notification.contentView.apply(activity, new FrameLayout(activity));
        View button = shown.findViewById(buttonId);
        assertNotNull(button);
        button.performClick();
        settle();
    }
}
