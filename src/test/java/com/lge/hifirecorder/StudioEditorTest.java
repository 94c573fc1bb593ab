package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRSettingsUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * J13: the studio editor as the recorder opens it after a studio take (request 7): sync offset,
 * play/pause, Save mixes take and track into name+Studio.ext (and keeps name+Original.ext when asked),
 * both with media rows, then opens the list; Discard deletes the take.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioEditorTest {

    private File mTake;
    private File mTrack;
    private Uri mTrackUri;
    private VRStudioEditorActivity mActivity;

    @Before
    public void takeRecordedOverTrack() throws Exception {
        ServiceRig.resetProcessState();
        Host.user();
        Host.phone();
        // the phone's media player knows the track (2 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The take as the recorder leaves it at stop: WAV (the setting), mono, its path from STOPCOMPLETE.
        VRSettingsUtils.write(RuntimeEnvironment.getApplication(), "fileformat_preference", 1);
        VRSettingsUtils.write(RuntimeEnvironment.getApplication(), "channeltype_preference", 0);
        VRSettingsUtils.setFileProperties(RuntimeEnvironment.getApplication());
        mTake = StudioRig.wav(new File(StudioRig.folder("AudioRecorder/my_sounds"), "20240101_120000_Studio.wav"),
                StudioRig.levels(1000, 4000, 0, 0));
        mTrack = StudioRig.wav(new File(StudioRig.folder("Music"), "track.wav"),
                StudioRig.levels(100, 0, 1900, 8000));
        mTrackUri = StudioRig.mediaRow(mTrack);
        RecorderInfo.sRecordingMode = 1;
        RecorderInfo.sStudiEditorPathName = mTake.getAbsolutePath();
        // the take's first sample was recorded as the track's first sample played
        VRConstants.sEditorModeMediaRecordingIntial = 0;
        VRConstants.sEditorModeAudioRenderingStart = 0;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VRStudioEditorActivity.class);
        intent.putExtra("bgmuri", mTrackUri.toString());
        intent.putExtra("channel", VRConfig.sAudioChannelGeneral);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("appID", 0);
        intent.putExtra("fromShortcut", false);
        mActivity = Robolectric.buildActivity(VRStudioEditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void syncPlaySaveMixesTakeWithTrackKeepsOriginalAndOpensList() throws Exception {
        assertEquals("track.wav", text(R.id.mr_title));

        // sync: one tap and a hold of three repeats, 10 ms each
        mActivity.findViewById(R.id.syncRButton).performClick();
        hold(R.id.syncRButton, ViewConfiguration.getLongPressTimeout() + 250);
        assertEquals("0.04 sec", text(R.id.mr_syncvalue));

        mActivity.findViewById(R.id.playpauseButtonLayout).performClick();
        assertTrue("playing", StudioRig.await(() -> PlayerInfo.sServiceStatus == 6));
        mActivity.findViewById(R.id.playpauseButtonLayout).performClick();
        assertTrue("paused", StudioRig.await(() -> PlayerInfo.sServiceStatus == 7));

        // the phone's metadata reader knows the files the save makes (1 s each)
        File studio = new File(mTake.getParent(), "20240101_120000_Studio+Studio.wav");
        File original = new File(mTake.getParent(), "20240101_120000_Studio+Original.wav");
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
        assertFalse(mTake.exists());
        assertEquals(studio.getAbsolutePath(), list.getStringExtra("fullpathname"));
        assertTrue(StudioRig.inMediaStore(studio.getAbsolutePath()));
        assertTrue(StudioRig.inMediaStore(original.getAbsolutePath()));
        // voice 4000 + track 40 ms later: silent before 60 ms, 8000 from 60 ms on
        assertEquals(4000, StudioRig.sampleAt(studio, 40), 40);
        assertEquals(12000, StudioRig.sampleAt(studio, 80), 40);
        assertEquals(4000, StudioRig.sampleAt(original, 80), 2);
    }

    @Test
    public void discardDeletesTheTake() {
        mActivity.findViewById(R.id.discardButtonLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(mTake.exists());
        assertTrue(mActivity.isFinishing());
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void hold(int id, long ms) {
        View button = mActivity.findViewById(id);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }
}
