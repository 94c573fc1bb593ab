/*
 * Renames, copies, lists and deletes recorder files, and keeps the MediaStore audio table in step
 * with them. A rename moves the file within its own directory first, and only then rewrites the
 * media row found by its old DATA path. doAttach either registers the recording and returns its
 * URI, or, for attach modes, copies it to a caller-chosen path and then removes the source file
 * and its media row. The other helpers clear the hidden temporary recording file, gather sorted
 * names from the recorder directories, and pick the audio content URI for a path's volume.
 */
package com.lge.hifirecorder.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class VRFileDB {

    private final static String TAG = "VRFileDBUtils";

    /**
     * Example: renaming rec.m4a to REC.m4a passes the check even though the target already exists
     * as a file. Renaming it to other.m4a when other.m4a already exists fails before renameTo is
     * tried.
     */
    private static boolean reNameFileName(File file, final File srcFile, String name) {

        // An existing target is only accepted when it differs from the source by case alone
        if (file.isFile() && name.toLowerCase().compareTo(srcFile.getName().toLowerCase()) != 0) {
            return false;
        }

        if (srcFile.renameTo(file)) {

            return true;
        } else {
            return false;
        }

    }

    /**
     * Rewrites the media row whose DATA equals the old full path so that it describes the renamed
     * file. Returns true only when at least one row was updated, and false when the file is
     * missing, no row matches, or the query or update throws.
     */
    private static boolean updateMediaProvider(Context context, File file, String fullpathname,
                                               String name) {

        if (!file.isFile()) {
            return false;
        }

        String[] selectionArgs = new String[]{
                fullpathname
        };

        Uri uri = MediaStore.Audio.Media.getContentUri(MediaStore.getVolumeName(file));
        String projection[] = {
                MediaStore.Audio.Media._ID
        };
        final Cursor c;
        try {
            c = context.getContentResolver().query(uri, projection, MediaStore.Audio.Media.DATA
                    + "=?", selectionArgs, null);
        } catch (SQLiteFullException e) {
            VRLog.e(TAG, "couldn't update DB because of SQLiteFullException");
            return false;
        } catch (Exception e) {
            return false;
        }

        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(projection[0]);
                uri = ContentUris.withAppendedId(uri, c.getLong(columnIndex));
                ContentValues values = new ContentValues();
                // The title drops only the last extension, so memo.take1.m4a gives memo.take1. The
                // public caller already requires a dot in name, so lastIndexOf never returns -1
                // here.
                values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf(".")));
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Audio.Media.DATA, file.getPath());
                int nCount = context.getContentResolver().update(uri, values, null, null);
                return (nCount > 0);
            }
        } catch (SQLiteFullException e) {
            VRLog.e(TAG, "couldn't update DB because of SQLiteFullException");
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    /**
     * Renames the file in place and then updates its media row. name must be non-empty, contain a
     * dot and contain no slash, so the new file stays in the source's parent directory. If the
     * rename succeeds but the media update does not, the file keeps its new name and false is
     * returned.
     */
    public static boolean renameMediaFileByFullPath(Context context, String fullpath, String name) {

        if (fullpath == null || fullpath.length() <= 0 || name == null || name.length() <= 0) {
            return false;
        }

        if (name.indexOf("/", 0) >= 0 || name.indexOf(".", 0) < 0) {
            return false;
        }

        final File srcFile = new File(fullpath);
        final File file = new File(srcFile.getParent(), name);

        if (!reNameFileName(file, srcFile, name)) {
            return false;
        }

        return updateMediaProvider(context, file, fullpath, name);
    }

    /**
     * Removes .TemporaryRecordingFile from the external directory when USAGE_EMMC is set, and
     * always from the internal one. Returns true if either deletion happened.
     */
    public static boolean deleteTemporaryRecordingFile() {
        boolean result = false;

        if (VRConfig.USAGE_EMMC) {
            String filePath = VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR
                    + "/.TemporaryRecordingFile";
            result = deleteFile(filePath);
        }

        String filePath = VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR
                + "/.TemporaryRecordingFile";
        // Only a successful delete sets result, so a true from the external directory is not
        // overwritten by false.
        if (deleteFile(filePath))
            result = true;

        return result;
    }

    /**
     * Returns false for a null path or a file that does not exist; otherwise returns the result of
     * File.delete.
     */
    private static boolean deleteFile(String filePath) {
        VRLog.i(TAG, "deleteFile(): " + filePath);

        if (filePath != null) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                VRLog.i(TAG, "Temporary file exists: Delete " + filePath);
                return file.delete();
            }
        }

        return false;
    }

    /**
     * Formats 1 and 2 return the media URI of the recording. Attach-mode formats copy the
     * recording to dir/filename, delete the source once the copy is complete and return null.
     */
    public static Uri doAttach(Context context, String recFilePathname, int currentRecordFormat,
                               String dir, String filename) {
        Uri attachUri = null;

        // Formats that are neither 1, 2 nor an attach mode do nothing and return null.
        if (1 == currentRecordFormat
                || 2 == currentRecordFormat) {
            attachUri = saveSample(context, recFilePathname, currentRecordFormat);
        } else if (VRCheckUtils.isAttachMode(currentRecordFormat)) {

            String filePathname = null;

            if (null != dir && null != filename) {

                filePathname = dir + "/" + filename;

            } else {

                // Without both a target directory and a file name there is nowhere to copy to, so
                // the recording is registered in place and its URI is returned instead.
                return saveSample(context, recFilePathname, currentRecordFormat);

            }

            boolean copied = returnRecordedFile(recFilePathname, filePathname);
            // Register the copied file in the media DB
            if (5 == currentRecordFormat) {
                // Only format 5 registers the copy. filePathname always contains at least the
                // slash built above, so sampleFile is set here.
                File sampleFile = null;
                if (filePathname != null && filePathname.length() > 0) {
                    sampleFile = new File(filePathname);
                }
                CommonUtils.addToMediaDB(context, currentRecordFormat, sampleFile, false);
            }

            File srcTempFile = null;
            if (recFilePathname != null && recFilePathname.length() > 0) {
                srcTempFile = new File(recFilePathname);
            }
            // The recording is deleted only once its copy is complete, so a failed copy keeps it.
            if (copied && srcTempFile != null && srcTempFile.exists()) {
                Uri uri = CommonUtils.getUriFromFile(context, srcTempFile);
                // The source's media row is deleted only after the file itself was removed, so a
                // failed file delete leaves both in place. An exception from the resolver is
                // logged and ignored.
                if (uri != null && srcTempFile.delete()) {
                    ContentResolver resolver = context.getContentResolver();
                    try {
                        resolver.delete(uri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    VRLog.i(TAG, "success file.delete() = " + srcTempFile.getAbsolutePath());
                }
            }

        }

        return attachUri;

    }

    /**
     * Returns the file's existing media URI, or inserts the file into the media DB when none is
     * found. A null or empty path, or an insert that throws UnsupportedOperationException, gives
     * null.
     */
    private static Uri saveSample(Context context, String fullpathname, int currentRecordFormat) {

        VRLog.i(TAG, "-- saveSample() : START --");

        Uri uri = null;
        if (null != fullpathname && 0 != fullpathname.length()) {
            File sampleFile = new File(fullpathname);

            uri = CommonUtils.getUriFromFile(context, sampleFile);

            if (null == uri) {
                try {
                    uri = CommonUtils.addToMediaDB(context, currentRecordFormat, sampleFile, false);
                } catch (UnsupportedOperationException e) {
                    uri = null;
                }

            }

            VRLog.v(TAG, "uri = " + uri);
        } else {
            VRLog.e(TAG, "null == fullPathName");
        }

        return uri;
    }

    /**
     * Copies recFile byte for byte to returnFilePathname, creating or truncating the target.
     * Returns true only when the whole copy and both closes succeed, and false on null arguments
     * or any I/O error.
     */
    private static boolean returnRecordedFile(String recFile, String returnFilePathname) {

        if (recFile == null || returnFilePathname == null)
            return false;

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(recFile);
            out = new FileOutputStream(returnFilePathname);
            // The file is copied a buffer at a time until the end, so any length copies whole.
            byte[] bt = new byte[64 * 1024];
            int i;
            // read returns -1 at end of stream and a positive count otherwise, so the loop stops
            // exactly at the end of the file.
            while ((i = in.read(bt)) > 0)
                out.write(bt, 0, i);
            in.close();
            out.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On success both streams were already closed, and closing them again here has no
            // effect. The nested finally closes out even when closing in throws.
            if (in != null) {
                try {
                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return false;
    }

    /**
     * Collects bare file names, without directories, from the internal recorder directory and,
     * when USAGE_EMMC is set, from the external one, then sorts them in String order. A name
     * present in both directories is listed twice. A directory that is missing or unreadable adds
     * nothing, because list returns null for it.
     */
    static ArrayList<String> getFileNameList() {
        String[] internalFilenames = new File(VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR)
                .list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return true;
                    }
                });

        String[] externalFilenames = null;
        if (VRConfig.USAGE_EMMC) {
            externalFilenames = new File(VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR)
                    .list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return true;
                        }
                    });
        }

        ArrayList<String> filenames = new ArrayList<String>();
        filenames = updateList(internalFilenames, filenames);

        filenames = updateList(externalFilenames, filenames);

        Collections.sort(filenames);

        return filenames;
    }

    /**
     * Appends every name to list in place and returns that same list. A null array leaves the list
     * unchanged.
     */
    private static ArrayList<String> updateList(String[] filenames, ArrayList<String> list) {
        if (filenames != null) {
            for (int i = 0; i < filenames.length; i++) {
                list.add(filenames[i]);
            }
        }
        return list;
    }

    /**
     * Falls back to the primary external audio URI when getVolumeName throws for the path.
     */
    public static Uri getStorageSpecifcUri(String path) {
        Uri result = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            result = MediaStore.Audio.Media.getContentUri(MediaStore.getVolumeName(new File(path)));
        } catch (Exception e) {
            VRLog.i(TAG, "getStorageSpecifcUri() Exception =" + e.getMessage());
        }
        return result;
    }

}
