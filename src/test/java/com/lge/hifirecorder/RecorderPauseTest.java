/*
 * Taps the record button three times, to start, pause and resume, waiting each time for the
 * matching status. While paused, 1.5 s of test clock passes and the reported recording time must
 * not move. After resuming and another 1.5 s, it must have grown by at least 1 s and by less than
 * 3 s.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The record button pauses a running recording and resumes a paused one; time stands still in between. */
@RunWith(RobolectricTestRunner.class)
public class RecorderPauseTest extends RecorderScreen {

    @Test
    public void recordButtonPausesAndResumes() {
        launch();
        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        pass(1500);

        tap(R.id.recordButtonLayout);
        assertTrue("paused", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 5, 3000));
        long atPause = IVRRecordServiceUtils.getRecordingTime();
        pass(1500);
        assertEquals("time stands still while paused", atPause, IVRRecordServiceUtils.getRecordingTime());

        tap(R.id.recordButtonLayout);
        assertTrue("recording again", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        pass(1500);
        long resumed = IVRRecordServiceUtils.getRecordingTime();
        // The window allows for clock steps: paused at 1500 ms, any reading from 2500 to 4499
        // passes.
        assertTrue("time goes on from the pause: " + atPause + " -> " + resumed,
                resumed >= atPause + 1000 && resumed < atPause + 3000);
    }
}
