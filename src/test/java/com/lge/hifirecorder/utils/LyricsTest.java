/*
 * Builds small MP3 files that hold only an ID3v2.3 tag with one USLT frame, then checks that
 * Lyrics returns the lyrics text. It tests UTF-8 bytes and UTF-16 with either byte-order mark. mp3
 * writes the frame body, wraps it in a frame header with a plain 32-bit size, and puts a tag
 * header with a synchsafe size in front.
 */
package com.lge.hifirecorder.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Studio mode's lyrics: the USLT frame of an ID3v2.3 tag, its charset found by CharsetDetector. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    /**
     * Korean text, ASCII text and a newline, so a wrong charset or a lost line break changes the
     * result.
     */
    private static final String TEXT = "안녕하세요 노래 가사\nsecond line";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** An MP3 holding only an ID3v2.3 tag with one USLT frame. */
    private String mp3(int encoding, byte[] descriptor, byte[] lyrics) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The tests pass Lyrics.ISO or Lyrics.UNICODE as the encoding byte, followed by the
        // three-letter language.
        body.write(encoding);
        body.write("kor".getBytes(StandardCharsets.US_ASCII));
        body.write(descriptor);
        body.write(lyrics);
        int size = body.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write("USLT".getBytes(StandardCharsets.US_ASCII));
        // The frame size is big-endian over four full bytes, then come two zero flag bytes; for
        // example, a 300-byte body gives 0, 0, 1, 44.
        tag.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        body.writeTo(tag);
        int tagSize = tag.size();
        File file = mFolder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The tag header is version 3.0 with no flags, then the size in four 7-bit groups; for
            // example, 300 gives 0, 0, 2, 44.
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) ((tagSize >> 21) & 0x7f),
                    (byte) ((tagSize >> 14) & 0x7f), (byte) ((tagSize >> 7) & 0x7f), (byte) (tagSize & 0x7f)});
            tag.writeTo(out);
        }
        return file.getPath();
    }

    @Test
    public void utf8Lyrics() throws Exception {
        // An ISO encoding byte with UTF-8 bytes, so the text only comes back intact if the charset
        // is found from the bytes themselves.
        String path = mp3(Lyrics.ISO, new byte[] {0}, TEXT.getBytes(StandardCharsets.UTF_8));
        assertEquals(TEXT, new Lyrics(path).getLyricsText());
    }

    @Test
    public void utf16LyricsOfEitherByteOrder() throws Exception {
        for (String order : new String[] {"UTF-16LE", "UTF-16BE"}) {
            Charset charset = Charset.forName(order);
            byte[] mark = "\uFEFF".getBytes(charset);
            byte[] text = TEXT.getBytes(charset);
            byte[] lyrics = new byte[mark.length + text.length];
            System.arraycopy(mark, 0, lyrics, 0, mark.length);
            System.arraycopy(text, 0, lyrics, mark.length, text.length);
            // The descriptor is the byte-order mark followed by a two-byte zero terminator, the
            // way UTF-16 strings end in the tag.
            String path = mp3(Lyrics.UNICODE, new byte[] {mark[0], mark[1], 0, 0}, lyrics);
            // decoded with the byte order the mark gives; the mark itself is left as U+FEFF
            assertEquals(order, TEXT, new Lyrics(path).getLyricsText().replace("\uFEFF", ""));
        }
    }
}
