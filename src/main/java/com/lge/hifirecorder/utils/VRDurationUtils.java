/*
 * Finds the length of a recording in milliseconds, returning -1 when it cannot. The path-based
 * method first asks the media database for the DURATION column of the content URI resolved for
 * that path. Only when that yields no positive value does it open the file itself with MediaPlayer
 * through the File-based method, so files not yet indexed still get a duration.
 */
package com.lge.hifirecorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VRDurationUtils {

    private final static String TAG = "VRDurationUtils";

    /**
     * Probes the file directly: the MediaPlayer is prepared from the stream's file descriptor and
     * then asked for its duration. A FileNotFoundException or IOException leaves the result at -1.
     */
    public static long getDuration(File file) {

        long ret = -1;

        if (null == file) {
            VRLog.e(TAG, "null == file");
            return ret;
        }

        VRLog.i(TAG, "getDuration(" + file.getAbsolutePath() + ")");

        FileInputStream inputStream = null;
        MediaPlayer mMediaPlayer = new MediaPlayer();

        try {

            inputStream = new FileInputStream(file);
            if (inputStream != null && mMediaPlayer != null) {
                mMediaPlayer.setDataSource(inputStream.getFD());
                mMediaPlayer.prepare();
                ret = mMediaPlayer.getDuration();


            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player and the stream are both released here whether or not prepare succeeded,
            // so a failing file does not hold the player or an open descriptor.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

        return ret;
    }

    public static long getDuration(Context context, String fullpathname) {

        long ret = -1;

        if (null == context || null == fullpathname) {
            return ret;
        }

        Uri uri = CommonUtils.getUriFromFullPathName(context, fullpathname);

        if (null == uri) {
            VRLog.e(TAG, "null == uri");
            return ret;
        } else {
            VRLog.i(TAG, "uri : " + uri);
        }

        Cursor c = null;

        String projection[] = {

                MediaStore.Audio.Media.DURATION,
        };

        try {
            c = context.getContentResolver().query(uri, projection, null, null,
                    null);

            try {
                // A null or empty cursor leaves ret at -1, and a stored duration of 0 reads as 0;
                // both lead to the file fallback below.
                if (null != c && c.getCount() > 0) {
                    c.moveToFirst();

                    int columnIndex = c.getColumnIndex(projection[0]);
                    ret = c.getLong(columnIndex);

                }
            } finally {

                if (null != c)
                    c.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret <= 0) {
            // No usable duration in the media DB: read it from the file itself

            try {
                ret = getDuration(new File(fullpathname));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VRLog.i(TAG, "duration : " + ret);

        return ret;
    }

}
