/*
 * Shared helpers for the studio tests: writing and reading back 8 kHz mono WAVs, media store rows,
 * and waiting on threads. levels builds a sample array, wav wraps it in a 44-byte header, and
 * mediaRow registers the file. sampleAt reads a result back at a given time. await alternates
 * idling the main looper with sleeping, because player and mixer threads run in real time outside
 * the looper.
 */
package com.lge.hifirecorder;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Studio tests' files: mono 16-bit 8 kHz WAV audio, media rows, and waiting on real-time work. */
final class StudioRig {

    static final int RATE = 8000;

    private StudioRig() { }

    static File folder(String sub) {
        // Under the primary external storage directory; mkdirs leaves an existing folder as it is.
        File dir = new File(Environment.getExternalStorageDirectory(), sub);
        dir.mkdirs();
        return dir;
    }

    /** A WAV of the given samples (-32768..32767), one per 1/8000 s. */
    static File wav(File file, short[] samples) throws IOException {
        // A 44-byte header, then 2 bytes per sample, little-endian as RIFF requires.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus the data bytes; the fmt chunk is 16 bytes: PCM, one channel, 8000
        // Hz, 16000 bytes/s, block align 2, 16 bits. E.g. 8000 samples give data size 16000 and
        // RIFF size 16036.
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** ms of a constant level, then ms2 of a second level. */
    static short[] levels(int ms, int level, int ms2, int level2) {
        // Length is 8 samples per ms; levels(1000, 0, 1000, 8000) gives 16000 samples, the first
        // 8000 at 0 and the rest at 8000.
        short[] s = new short[(ms + ms2) * RATE / 1000];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (i < ms * RATE / 1000 ? level : level2);
        }
        return s;
    }

    /** The sample of a PCM WAV's first channel at the given ms, on the 16-bit scale, whatever its format. */
    static int sampleAt(File wav, int ms) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Fixed offsets of a fmt chunk placed first at 12: channels at 22, rate at 24, bits per
        // sample at 34.
        int channels = b.getShort(22);
        int rate = b.getInt(24);
        int bytes = b.getShort(34) / 8;
        int chunk = 12;
        // Walks the chunks from offset 12 until it reaches data; each skip is 8 header bytes plus
        // the size rounded up to even, since RIFF pads odd chunks.
        while (!new String(b.array(), chunk, 4, StandardCharsets.US_ASCII).equals("data")) {
            chunk += 8 + ((b.getInt(chunk + 4) + 1) & ~1);
        }
        // Byte offset is the frame index times the frame size: 960 ms at 48000 Hz stereo 16-bit is
        // 46080 × 4 = 184320 bytes past the data header.
        int at = chunk + 8 + (int) ((long) ms * rate / 1000) * channels * bytes;
        int v = 0;
        // Assembles the sample's bytes little-endian, highest byte first into the low bits.
        for (int i = bytes - 1; i >= 0; i--) {
            v = (v << 8) | (b.get(at + i) & 0xff);
        }
        // Shifts the top byte to bit 31 so the sign extends, then down by 16 to the 16-bit scale:
        // 24-bit 0x7FFFFF becomes 32767, and 16-bit values come out unchanged.
        return (v << (32 - 8 * bytes)) >> 16;
    }

    /** The media store row the phone's scanner would have made for a file; its content Uri. */
    static Uri mediaRow(File file) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // Rebuilt from the row id, so the Uri is always EXTERNAL_CONTENT_URI plus the id, whatever
        // form the insert returned.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row));
    }

    static boolean inMediaStore(String path) {
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=?",
                new String[] {path}, null)) {
            // True only for exactly one row with that _data path; no row or a duplicate gives
            // false.
            return c != null && c.getCount() == 1;
        }
    }

    /** Runs the main looper while background threads (player, mixer) work, until done or 10 s. */
    static boolean await(BooleanSupplier done) {
        // The deadline uses the wall clock, since the looper's clock is virtual and would not
        // measure the threads' real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Delivers anything the background threads posted to the main thread, then checks
            // done.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives the player and mixer threads time to progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check once the deadline has passed.
        return done.getAsBoolean();
    }
}
