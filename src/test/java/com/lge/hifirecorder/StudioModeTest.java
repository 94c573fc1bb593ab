package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.hifirecorder.utils.IVRRecordServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * J12: in the Custom preset with an earphone in, the recorder's Studio mode item (3007) asks the
 * music picker for a track (request 10003). The picked song is shown with its lyrics (its ID3 USLT
 * frame, UTF-16 or UTF-8); a take is recorded while the track plays, and at stop the take stays out
 * of the media store while the studio editor opens (request 7).
 */
@RunWith(RobolectricTestRunner.class)
public class StudioModeTest extends RecorderScreen {

    private static final String LYRICS = "First line of the song\nSecond line of the song";

    @Before
    public void customPresetWithEarphone() {
        // the phone: a music picker app, and a media player that knows every song (60 s)
        PackageInfo picker = new PackageInfo();
        picker.packageName = "com.lge.music";
        picker.applicationInfo = new ApplicationInfo();
        picker.applicationInfo.packageName = picker.packageName;
        picker.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(picker);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        launch();
        choosePreset(app().getString(R.string.sp_filename_category_X07));
        // an earphone with microphone plugged in
        PhoneAudioManager.plugHeadset(true, true);
        pass(200);
    }

    @Test
    public void pickedSongsShowTheirLyrics() throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(3007));
        pick(song("song.mp3", StandardCharsets.UTF_16LE));
        assertEquals("song.mp3", text(R.id.mr_title));
        tap(R.id.mr_lyricsButton);
        // (UTF-16 text keeps its byte order mark, an invisible U+FEFF)
        assertEquals(LYRICS, text(R.id.mr_lyricstext).replace("\uFEFF", ""));

        // change track: tapping the track asks the picker again
        tap(R.id.mr_data);
        pick(song("other.mp3", StandardCharsets.UTF_8));
        assertEquals("other.mp3", text(R.id.mr_title));
        tap(R.id.mr_lyricsButton);
        assertEquals(LYRICS, text(R.id.mr_lyricstext));
    }

    @Test
    public void takeRecordedOverTrackSkipsMediaStoreAndOpensEditor() throws Exception {
        File track = StudioRig.wav(new File(StudioRig.folder("Music"), "track.wav"),
                StudioRig.levels(5000, 8000, 0, 0));
        Uri trackUri = StudioRig.mediaRow(track);
        assertTrue(shadowOf(activity).clickMenuItem(3007));
        pick(trackUri);
        assertEquals("track.wav", text(R.id.mr_title));

        tap(R.id.recordButtonLayout);
        assertTrue("recording", waitUntil(() -> IVRRecordServiceUtils.getServiceStatus() == 3, 3000));
        assertTrue("track playing", waitUntil(() -> ((ProgressBar) view(R.id.mr_progressBar)).getProgress() > 500, 5000));
        tap(R.id.stopButtonLayout);

        assertTrue("editor opened", waitUntil(() -> startedForResult(7) != null, 10000));
        Intent editor = mStarted.intent;
        assertEquals(VRStudioEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(ContentUris.parseId(trackUri), ContentUris.parseId(Uri.parse(editor.getStringExtra("bgmuri"))));
        String take = RecorderInfo.sStudiEditorPathName;
        assertNotNull(take);
        assertTrue(take, new File(take).isFile());
        assertFalse("take kept out of the media store", StudioRig.inMediaStore(take));
    }

    /** The music picker answers request 10003 with the chosen track, as the picker app does. */
    private void pick(Uri track) {
        assertTrue("picker asked", waitUntil(() -> startedForResult(10003) != null, 3000));
        ShadowActivity.IntentForResult request = mStarted;
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(track));
        settle();
    }

    private ShadowActivity.IntentForResult mStarted;

    /** The next screen the recorder started for this request code (others, such as the guide, skipped). */
    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode) {
                return mStarted = next;
            }
        }
        return null;
    }

    /**
     * An MP3 in Music/ and its media row: an ID3v2.3 tag whose USLT frame holds the lyrics (UTF-16
     * with byte order mark, or plain bytes for UTF-8), then audio frames.
     */
    private static Uri song(String name, Charset charset) throws Exception {
        boolean utf16 = charset != StandardCharsets.UTF_8;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(utf16 ? 1 : 0);
        frame.write("eng".getBytes(StandardCharsets.US_ASCII));
        frame.write(utf16 ? new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0} : new byte[] {0});
        frame.write(((utf16 ? "\uFEFF" : "") + LYRICS).getBytes(charset));
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        int size = frame.size();
        tag.write("USLT".getBytes(StandardCharsets.US_ASCII));
        tag.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        frame.writeTo(tag);
        int tagSize = tag.size();
        File file = new File(StudioRig.folder("Music"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) ((tagSize >> 21) & 0x7f),
                    (byte) ((tagSize >> 14) & 0x7f), (byte) ((tagSize >> 7) & 0x7f), (byte) (tagSize & 0x7f)});
            tag.writeTo(out);
            out.write(new byte[4096]);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }
}
