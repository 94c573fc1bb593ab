/*
 * Builds MP3 files whose ID3 tag holds only a USLT lyrics frame, registers them in the media
 * store, and checks that the studio screen shows each picked track's title and lyrics. song writes
 * the frame, the tag header and 4096 zero bytes, and returns the inserted row's Uri, which pick
 * hands back as the picker's result. The same lyrics are written once as UTF-16 with a byte order
 * mark and once as UTF-8, so both encodings are read.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the Custom preset with an earphone in, the recorder's Studio mode item (3007) asks the
 * music picker for a track (request 10003). The picked song is shown with its lyrics (its ID3 USLT
 * frame, UTF-16 or UTF-8). The take recorded over a track is StudioEditorTest's way in.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioModeTest extends RecorderScreen {

    private static final String LYRICS = "First line of the song\nSecond line of the song";

    @Test
    public void pickedSongsShowTheirLyrics() throws Exception {
        launchInCustomWithEarphone();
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

    /**
     * An MP3 in Music/ and its media row: an ID3v2.3 tag whose USLT frame holds the lyrics (UTF-16
     * with byte order mark, or plain bytes for UTF-8), then audio frames.
     */
    private static Uri song(String name, Charset charset) throws Exception {
        // Any charset other than UTF-8 is written as ID3 encoding 1, UTF-16 with a byte order
        // mark; only UTF-16LE is passed in.
        boolean utf16 = charset != StandardCharsets.UTF_8;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // Encoding byte of the frame: 1 for UTF-16, else 0, under which UTF-8 lyrics go as plain
        // bytes.
        frame.write(utf16 ? 1 : 0);
        frame.write("eng".getBytes(StandardCharsets.US_ASCII));
        // Empty content descriptor: the FF FE byte order mark plus a two-byte terminator for
        // UTF-16, a single zero byte otherwise.
        frame.write(utf16 ? new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0} : new byte[] {0});
        // For UTF-16 the lyrics also start with U+FEFF, which is the mark the test strips from the
        // shown text.
        frame.write(((utf16 ? "\uFEFF" : "") + LYRICS).getBytes(charset));
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        int size = frame.size();
        tag.write("USLT".getBytes(StandardCharsets.US_ASCII));
        // Frame header: the frame size as 4 big-endian bytes, as ID3v2.3 stores it, then two zero
        // flag bytes.
        tag.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        frame.writeTo(tag);
        int tagSize = tag.size();
        File file = new File(StudioRig.folder("Music"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Tag header: "ID3", version 3.0, no flags, then the tag size excluding this 10-byte
            // header, 7 bits per byte; e.g. a 300-byte tag gives 0, 0, 2, 44.
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) ((tagSize >> 21) & 0x7f),
                    (byte) ((tagSize >> 14) & 0x7f), (byte) ((tagSize >> 7) & 0x7f), (byte) (tagSize & 0x7f)});
            tag.writeTo(out);
            // 4096 zero bytes follow the tag, so the file has content after it.
            out.write(new byte[4096]);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }
}
