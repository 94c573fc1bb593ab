/*
 * Keeps the last seen locale, MCC and MNC in a private file so a later run can tell whether any of
 * them changed. checkCurrentLocale reads the file on a background task and only then, on the main
 * thread, compares the stored values with the current configuration. On a difference it updates
 * the fields, sets the changed flag and rewrites the file on a new thread. The file holds one UTF
 * string followed by two ints, and reader and writer must keep that order.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;

import com.lge.utils.VRLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes recorder specific locale variables to a file and reads locale
 * variables from the file.
 */
public final class VRLocaleWriter {
    public static final String PREFERENCES = "recorder.preferences";
    /**
     * Stays null until the file is read, and the codes stay -1, so a missing or unreadable file
     * makes the next check report a change.
     */
    private String mLocale;
    private int mMcc = -1, mMnc = -1;
    private boolean mLocaleChanged = false;
    private static final String TAG = VRLocaleWriter.class.getSimpleName();
    private Context mContext;
    public Handler mServiceHandler;
    public Handler mCmdHandler;

    /**
     * Default Constructor
     *
     * @param context Application context
     * @param servicHandler service Handler instance
     * @param mCmdHandler command Handler instance
     */
    public VRLocaleWriter(Context context, Handler servicHandler, Handler mCmdHandler) {
        mContext = context;
        mServiceHandler = servicHandler;
        this.mCmdHandler = mCmdHandler;
    }

    public void checkCurrentLocale() {

        // doInBackground reads the file off the main thread, and onPostExecute compares only after
        // that, so the comparison sees whatever the read loaded.
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                readConfiguration();
                return true;
            };

            protected void onPostExecute(Boolean result) {
                VRLog.d(TAG, "checkCurrentLocale : onPostExecute" + result);
                checkForLocaleChange();
            };

        }.execute();
    }

    private void readConfiguration() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(mContext.openFileInput(PREFERENCES));
            mLocale = inputStream.readUTF();
            mMcc = inputStream.readInt();
            mMnc = inputStream.readInt();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeConfiguration() {
        DataOutputStream outputStream = null;
        try {
            try {
                outputStream = new DataOutputStream(mContext.openFileOutput(PREFERENCES, Context.MODE_PRIVATE));
                outputStream.writeUTF(mLocale);
                outputStream.writeInt(mMcc);
                outputStream.writeInt(mMnc);
                outputStream.flush();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException exception) {
                // drop the partially written file
                mContext.getFileStreamPath(PREFERENCES).delete();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true and sets mLocaleChanged when the current locale string, MCC or MNC differs from
     * the stored one; for example, stored "en_US" against a current "ko_KR" gives true. equals
     * with a null oldLocale is false, so an empty store counts as a change.
     */
    boolean checkForLocaleChange() {
        Configuration config = mContext.getResources().getConfiguration();
        final String oldLocale = mLocale;
        final String newLocale = config.locale.toString();
        VRLog.d(TAG, "checkForLocaleChange : locale value " + newLocale);
        final int oldMcc = mMcc;
        final int newMcc = config.mcc;
        final int oldMnc = mMnc;
        final int newMnc = config.mnc;
        mLocaleChanged = !newLocale.equals(oldLocale) || newMcc != oldMcc || newMnc != oldMnc;
        VRLog.d(TAG, "checkForLocaleChange : ACTION_LOCALE_CHANGED" + mLocaleChanged);
        if (mLocaleChanged) {
            mLocale = newLocale;
            mMcc = newMcc;
            mMnc = newMnc;
            // The write runs on its own thread after the fields are updated, so it saves the new
            // values, and the method returns before the write finishes.
            new Thread("WriteLocaleConfiguration") {
                public void run() {
                    writeConfiguration();
                }
            }.start();
            VRLog.d(TAG, "checkForLocaleChange : ACTION_LOCALE_CHANGED" + RecorderInfo.sRecordingMode);

            return true;
        }
        return false;
    }

    public boolean isLocaleChanged() {
        return mLocaleChanged;
    }

    /**
     * Overrides the flag set by checkForLocaleChange.
     */
    public void setLocaleChanged(boolean LocaleChanged) {
        this.mLocaleChanged = LocaleChanged;
    }

}
