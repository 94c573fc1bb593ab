/*
 * Records a real studio take over a generated WAV track, then drives the editor the recorder asks
 * to start. The before-method writes WAV/mono settings, feeds the microphone a constant 4000 and
 * picks the track. It records until the track is seen playing, and at stop it captures the intent
 * the recorder started for request 7. That same intent builds the editor, whose take is
 * RecorderInfo's studio path. Both tests end by returning to the recorder and starting another
 * take, which checks that the recorder is usable again after save or discard.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRSettingsUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The studio editor as the recorder opens it after a studio take. In the Custom preset with an
 * earphone in, a take is recorded while the picked track plays; at stop the take stays out of the
 * media store while the studio editor opens (request 7): sync offset, play/pause, Save mixes take and
 * track into name+Studio.ext (and keeps name+Original.ext when asked), both with media rows, then opens
 * the list; Discard deletes the take. Back in the recorder, the next take records.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioEditorTest extends RecorderScreen {

    /**
     * The take the editor works on, taken from RecorderInfo after stop; save and discard must both
     * leave it deleted.
     */
    private File mTake;
    /**
     * Controller of the editor built from the recorder's own intent; returnFrom needs it to go
     * back to the recorder.
     */
    private ActivityController<VRStudioEditorActivity> mEditor;
    private VRStudioEditorActivity mActivity;

    @Before
    public void takeRecordedOverTrack() throws Exception {
        // the user's settings: WAV, mono
        VRSettingsUtils.write(app(), "fileformat_preference", 1);
        VRSettingsUtils.write(app(), "channeltype_preference", 0);
        launchInCustomWithEarphone();
        // the microphone hears a constant level of 4000
        ShadowAudioRecord.setSourceProvider(audioRecord -> new Tone(audioRecord.getSampleRate(),
                audioRecord.getChannelCount()) {
            @Override
            short next() {
                // Every sample is 4000, whatever rate and channel count the recorder opened the
                // microphone with.
                return 4000;
            }
        });
        // The track is 1 s of silence, then 1 s at 8000, so the step at 1 s shows where the track
        // landed in the mix.
        File track = StudioRig.wav(new File(StudioRig.folder("Music"), "track.wav"),
                StudioRig.levels(1000, 0, 1000, 8000));
        Uri trackUri = StudioRig.mediaRow(track);
        assertTrue(shadowOf(activity).clickMenuItem(3007));
        pick(trackUri);

        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        // Waiting on the progress bar proves the track is actually playing, not just queued,
        // before stop is tapped.
        assertTrue("track playing", waitUntil(() -> ((ProgressBar) view(R.id.mr_progressBar)).getProgress() > 1500, 10000));
        tap(R.id.stopButtonLayout);

        assertTrue("editor opened", waitUntil(() -> startedForResult(7) != null, 10000));
        // startedForResult leaves the intent it found in mStarted.
        Intent intent = mStarted;
        // Compared by row id only, so differently formed Uris for the same row still match.
        assertEquals(ContentUris.parseId(trackUri), ContentUris.parseId(Uri.parse(intent.getStringExtra("bgmuri"))));
        mTake = new File(RecorderInfo.sStudiEditorPathName);
        assertTrue(mTake.isFile());
        assertFalse("take kept out of the media store", StudioRig.inMediaStore(mTake.getAbsolutePath()));
        controller.pause();
        SettingsQualityTest.frontScreen();
        mEditor = Robolectric.buildActivity(VRStudioEditorActivity.class, intent).setup();
        mActivity = mEditor.get();
        settle();
    }

    @Test
    public void syncPlaySaveMixesTakeWithTrackKeepsOriginalAndOpensList() throws Exception {
        assertEquals("track.wav", shown(R.id.mr_title));

        // sync: one tap and a hold of three repeats, 10 ms each
        mActivity.findViewById(R.id.syncRButton).performClick();
        hold(R.id.syncRButton, ViewConfiguration.getLongPressTimeout() + 250);
        // One tap plus three repeats is 4 steps × 10 ms = 40 ms, shown to two decimals.
        assertEquals("0.04 sec", shown(R.id.mr_syncvalue));

        mActivity.findViewById(R.id.playpauseButtonLayout).performClick();
        // Status 6 and 7 are the player states the messages call playing and paused; await keeps
        // the looper turning while the player thread works.
        assertTrue("playing", StudioRig.await(() -> PlayerInfo.sServiceStatus == 6));
        mActivity.findViewById(R.id.playpauseButtonLayout).performClick();
        assertTrue("paused", StudioRig.await(() -> PlayerInfo.sServiceStatus == 7));

        // the phone's metadata reader knows the files the save makes (1 s each)
        String name = mTake.getName().substring(0, mTake.getName().lastIndexOf('.'));
        File studio = new File(mTake.getParent(), name + "+Studio.wav");
        File original = new File(mTake.getParent(), name + "+Original.wav");
        for (File f : new File[] {studio, original}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(f.getAbsolutePath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        mActivity.findViewById(R.id.saveButtonLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        assertTrue("list opened", StudioRig.await(() -> {
            Intent next = shadowOf(mActivity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("VRListPlayActivity");
        }));
        Intent list = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(3, list.getIntExtra("runmode", 0));

        assertTrue(studio.isFile());
        assertTrue(original.isFile());
        // The unmixed take itself is gone after the save; its content lives on in +Original.
        assertFalse(mTake.exists());
        assertEquals(studio.getAbsolutePath(), list.getStringExtra("fullpathname"));
        assertTrue(StudioRig.inMediaStore(studio.getAbsolutePath()));
        assertTrue(StudioRig.inMediaStore(original.getAbsolutePath()));
        // voice 4000 + the track 40 ms later than the take's measured lag behind it (within 1 s):
        // silent, then 8000 from its step at 1 s on
        int lag = VRConstants.sEditorModeMediaRecordingIntial - VRConstants.sEditorModeAudioRenderingStart;
        // For example, with a measured lag of 100 ms, the track's step at 1000 ms lands at 1000 −
        // 40 − 100 = 860 ms in the mix; a lag of 1000 ms or more is ignored and the step lands at
        // 960 ms.
        int step = 1000 - 40 - (Math.abs(lag) < 1000 ? lag : 0);
        // 20 ms on either side of the step: the voice alone at 4000 before it, 4000 + 8000 = 12000
        // after it; the tolerance of 40 allows for mixing rounding.
        assertEquals(4000, StudioRig.sampleAt(studio, step - 20), 40);
        assertEquals(12000, StudioRig.sampleAt(studio, step + 20), 40);
        // The original holds the voice alone, so it stays at 4000 after the step, within 2.
        assertEquals(4000, StudioRig.sampleAt(original, step + 20), 2);
        nextTakeRecords();
    }

    @Test
    public void discardDeletesTheTake() {
        mActivity.findViewById(R.id.discardButtonLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted deletion and finish before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(mTake.exists());
        assertTrue(mActivity.isFinishing());
        nextTakeRecords();
    }

    /** Back in the recorder, the next studio take records. */
    private void nextTakeRecords() {
        // returnFrom takes the editor away so the recorder resumes; status 3 within 3 s shows it
        // can record again.
        returnFrom(mEditor);
        tap(R.id.recordButtonLayout);
        assertTrue("next take recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
    }

    private String shown(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void hold(int id, long ms) {
        View button = mActivity.findViewById(id);
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time as the gesture start, as a real touch stream does.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling the main looper for ms between down and up lets the view's delayed long-press and
        // repeat messages fire.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs any click or work posted by the up event.
        ShadowLooper.idleMainLooper();
    }
}
