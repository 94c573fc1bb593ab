/*
 * Static helpers for the recordings list and its rename dialog. Media-store lookups map a file
 * path to its list row or content URI, and checked rows of the expandable list become adapter ids
 * or files to delete. In the rename dialog, two input filters and a text watcher share the static
 * counter isMaxLengthReached and the flag sInvalidCharFiltered: the filters run before each change
 * and mark their errors, then the watcher decides whether to clear the error line and enables the
 * positive button only for non-blank text. The list filter choice lives in memory or in default
 * shared preferences, depending on the enter mode.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HelperTextLayout;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.customview.VRExpandableListView;
import com.lge.hifirecorder.utils.StringUtils;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRConstants;
import com.lge.hifirecorder.utils.VRFileDB;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VRListUtils {
    static final String TAG = "VRListUtils";
    private static final String KEY_FILE_FILTER_CHOICE = "list_files_filter_choice";

    /**
     * Filter choice used in attach mode or enter mode 0; it starts at 0, the same value returned
     * when no preference is stored.
     */
    static int sAttachFilterPosition = 0;
    /**
     * Shared error state of the rename dialog: while it is negative, afterTextChanged clears the
     * error line, and the filters and onTextChanged raise it to 0 or more to keep an error shown.
     * For example, an invalid character moves it from -1 to 0, so that error survives the text
     * change that follows.
     */
    static int isMaxLengthReached = -1;
    /** Set by the invalid-character filter so the text change it caused keeps its error. */
    private static boolean sInvalidCharFiltered = false;

    /**
     * Returns the 0-based row of audioPath in the list query built from sListUpSelection and the
     * sort order for sortBy, or -1 when it is absent. Rows are compared by their DATA column one
     * at a time until the cursor passes the last row. An empty result or a row with null data
     * makes the read throw inside the try, so the exception is printed and -1 is returned.
     */
    public static int findGroupPosition(Activity activity, String audioPath, int sortBy) {
        int position = -1;
        String orderBy = VRUtils.getOrderBy(sortBy);
        Cursor cursor = null;

        try {
            cursor = activity.getContentResolver().query(VRConstants.MEDIA_URI, VRConstants.PROJECTION, VRConfig.sListUpSelection,
                    null, orderBy);
            cursor.moveToFirst();
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                String data = cursor.getString(dataColumn);
                if (data.equals(audioPath)) {
                    position = (cursor != null) ? cursor.getPosition() : -1;
                    // Closes and clears the cursor before returning so the finally block does not
                    // close it a second time.
                    if (cursor != null) cursor.close();
                    cursor = null;
                    return position;
                }
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return position;
    }

    /**
     * Wraps ContentResolver.query so callers only need a null check: a missing resolver, an
     * UnsupportedOperationException or any other exception all give null, and only the last is
     * printed.
     */
    public static Cursor query(Activity activity, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the media-store _ID whose DATA equals fullpath under the storage-specific base URI
     * and appends it to that URI. When the query fails or finds no row, id stays -1, so the result
     * is the base URI with "/-1" appended; for an id of 42 it ends in "/42" instead.
     */
    public static Uri getAudioUri(Activity activity, String fullpath) {
        Uri baseUrl = VRFileDB.getStorageSpecifcUri(fullpath);
        String whereClause = MediaStore.Audio.Media.DATA + "=?";
        Cursor cursor = query(activity, baseUrl, new String[] { MediaStore.Audio.Media._ID }, whereClause, new String[] { fullpath }, null);
        if (cursor == null) {
            VRLog.e(TAG, "query returns null");
        }
        int id = -1;

        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }

        Uri uri = ContentUris.withAppendedId(baseUrl, id);
        VRLog.v(TAG, "getAudioUri" + uri + id);
        return uri;
    }

    /**
     * Clears the check mark of every row of the list, but only when ids, the list and its adapter
     * are all non-null; the entries of ids are not read.
     */
    public static void setCheckedData(VRExpandableListView expandlist, ArrayList<String> ids) {
        VRLog.i(TAG, "-- setCheckedData() START --");
        if (null != ids && null != expandlist && null != expandlist.getAdapter()) {
            int count = expandlist.getCount();
            for (int i = 0; i < count; i++) {
                expandlist.setItemChecked(i, false);
            }
        }
    }

    /**
     * Collects the adapter ids of checked rows as decimal strings, in ascending position order.
     * Positions whose value is false are skipped: for example, entries {2:true, 5:false, 7:true}
     * give the ids of rows 2 and 7. A null list or adapter gives an empty list, never null.
     */
    public static ArrayList<String> getCheckedData(VRExpandableListView expandlist) {
        VRLog.i(TAG, "-- getCheckedData() START --");
        ArrayList<String> ids = new ArrayList<String>();
        if (null != expandlist && null != expandlist.getAdapter()) {
            SparseBooleanArray checkedItems = expandlist.getCheckedItemPositions();
            if (null != checkedItems && null != ids) {
                int checkedItemSize = checkedItems.size();
                for (int i = 0; i < checkedItemSize; ++i) {
                    if (checkedItems.valueAt(i)) {
                        // Only process checked items
                        int position = checkedItems.keyAt(i);
                        long id = expandlist.getAdapter().getItemId(position);
                        ids.add(Long.toString(id));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Deletes from storage the file behind each checked row, reading its path from cursor c at
     * that row's position, so c must be in the same row order as the list. A file that fails to
     * delete ends the method at once, leaving the media store untouched; an exception while
     * reading a row is printed and the loop moves on. Afterwards only ids[0], the first checked
     * id, is removed from the media store and from the bookmark database.
     */
    public static void singleFileDelete(Activity activity, Cursor c, VRExpandableListView expandlist) {
        VRLog.i(TAG,"singleFileDelete");
        // The "Delete" log entry is broadcast before any check, so it is sent even when nothing is
        // deleted.
        VRUtils.broadcastLdbLog(activity.getApplicationContext(),
                "Delete", null);
        SparseBooleanArray checkedItems = expandlist.getCheckedItemPositions();
        long[] ids = expandlist.getCheckedItemIds();

        // Stops without deleting when the list has no check array or no checked ids.
        if (null == checkedItems || 0 == ids.length) {
            VRLog.e(TAG, "0 == ids.length or checkedItemsPositions is null");
            return;
        }

        int count = checkedItems.size();
        if (0 == count) {
            VRLog.e(TAG, "0 == checkedItemsPositions.size()");
            return;
        }

        Cursor cursor = c;
        if (null == cursor) {
            VRLog.e(TAG, "null == mCursor");
            return;
        }
        for (int i = 0; i < count; ++i) {
            int position = checkedItems.keyAt(i);
            try {
                // The check array can hold positions whose value is false, so get skips rows that
                // are no longer checked.
                if (checkedItems.get(position)) {
                    cursor.moveToPosition(position);
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.AudioColumns.DATA));
                    if (null != filePath) {
                        File deleteFile = new File(filePath);
                        if (!deleteFile.delete()) {
                            VRLog.e(TAG, "<failed> deleted filePath = "
                                    + filePath);
                            return;
                        } else {
                            VRLog.i(TAG, "deleted filePath = "
                                    + filePath);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VRLog.i(TAG, "position = " + checkedItems.keyAt(i));
        }
        long id = ids[0];

        // delete file from db
        Uri baseUrl = VRConstants.MEDIA_URI;
        ContentResolver resolver = activity.getContentResolver();
        try {
            // The id is concatenated into the where clause, so only the media row with that _ID is
            // deleted; if this delete throws, the bookmark step is skipped and the exception
            // printed.
            resolver.delete(baseUrl, MediaStore.Audio.Media._ID + " = " + String.valueOf(id), null);
            // delete bookmark db by audio id
            VRBookmarkDB.deleteBookmarkDBByAudioID(activity, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * following characters can not be used / \ : * ? < > | "
     * if a newline character is included in the string, it is removed by replaceAll
     */
    public static InputFilter getInvalidCharacterInputFilter(final Activity listActivity,
            View save_name_dialog_view) {

        // The filter writes its error and counter to helperText and reads the current length from
        // edit, both taken from the dialog layout.
        final HelperTextLayout helperText = (HelperTextLayout) save_name_dialog_view.findViewById(R.id.helperText);
        final EditText edit = (EditText) save_name_dialog_view.findViewById(R.id.username_edit);

        return new InputFilter() {

            // Returning null keeps the inserted text as typed, and a returned string replaces it.
            // Deletions arrive with an empty source, start == end == 0, and pass unchanged.
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // Every edit passes here before the text watcher, also one that the filter
                // leaves unchanged and so never reaches the watcher.
                sInvalidCharFiltered = false;
                if (start == 0 && end == 0) {
                    return null;
                }

                if (null != source) {
                    VRLog.i(TAG, "source: " + source);
                    // Character class matching / \ : * ? < > | " and newline; the doubled
                    // backslashes in the Java literal give one escaped backslash in the regex.
                    String regex = "[/\\\\:*?<>|\"\n]";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher checkSource = pattern.matcher(source);

                    if (checkSource.find()) {
                        // A multi-character source, such as pasted text, gets the "excluded"
                        // message; a single typed character gets the plain invalid-character
                        // message.
                        if (source.length() > 1) {
                            helperText.setError(listActivity.getString(R.string.sp_invalid_character_excluded_NORMAL));
                        } else {
                            helperText.setError(listActivity.getString(R.string.sp_invalid_character_NORMAL));
                        }
                        // Raises the counter and sets the flag so the onTextChanged and
                        // afterTextChanged that follow this edit keep the error instead of
                        // clearing it.
                        isMaxLengthReached++;
                        sInvalidCharFiltered = true;
                        // The filter runs before the text changes, so this counter shows the
                        // length before the edit, drawn in its error style.
                        helperText.setCounter(StringUtils.getHelperTextCounterFormat(edit.getText().toString().length(),
                                50), true);
                        // Returns the source with all invalid characters removed: "a/b?c" becomes
                        // "abc", and "/" alone becomes an empty insertion.
                        return source.toString().replaceAll(pattern.pattern(), "");
                    }
                    return null;
                } else {
                    return null;
                }
            }
        };

    }

    /**
     * to restrict the length of the input.
     *
     * When the maximum length is reached while typing, the input is cut and
     * the "can't enter more characters" error message is shown.
     */

    public static InputFilter.LengthFilter getLengthInputFilter(final View save_name_dialog_view,
            final Activity listActivity) {

        final HelperTextLayout helperText = (HelperTextLayout) save_name_dialog_view.findViewById(R.id.helperText);

        return new InputFilter.LengthFilter(50) {
            final EditText edit = (EditText) save_name_dialog_view.findViewById(R.id.username_edit);
            final InputMethodManager imm = (InputMethodManager) listActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            final String messageStr = listActivity.getApplicationContext()
                    .getText(R.string.sp_cannot_enter_more_characters_NORMAL).toString();

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // Room left after the edit: 50 minus the text that stays outside the replaced
                // span. With 48 characters, no selection and "abc" typed, keep = 2, so only "ab"
                // is inserted; with 50 characters and no selection keep = 0 and the input is
                // dropped; replacing a 5-character selection in 50 gives keep = 5.
                int keep = 50 - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    // Restarts the keyboard's input on edit, then shows the limit error and the
                    // counter in its error style.
                    imm.restartInput(edit);
                    helperText.setError(messageStr);
                    helperText.setCounter(StringUtils.getHelperTextCounterFormat(
                            edit.getText().toString().length(), 50), true);
                    return ""; // reject input once the maximum length is reached
                } else if (keep < end - start) {
                    imm.restartInput(edit);
                    helperText.setError(messageStr);
                    helperText.setCounter(StringUtils.getHelperTextCounterFormat(
                            edit.getText().toString().length(), 50), true);
                    // Keeps only the first keep characters of the insertion.
                    return source.subSequence(start, start + keep);
                } else {
                    return null; // keep original
                }
            }
        };
    }

    /**
     * In attach mode, or when the enter mode is 0, the choice is held only in the static field, so
     * it lasts only as long as the process.
     */
    public static void updateFileFilterPref(Context context, int choice) {
        if (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) || (0 == ServiceInfo.sEnterMode)) {
            VRListUtils.sAttachFilterPosition = choice;
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(KEY_FILE_FILTER_CHOICE, choice);
            // commit writes synchronously, so the choice is stored before the method returns.
            editor.commit();
        }
    }

    /**
     * Returns -1 for a null context, the in-memory choice in attach mode or enter mode 0, and
     * otherwise the stored choice, or 0 when none is stored.
     */
    public static int getListFileFilterPref(Context context) {
        if (context == null) {
            VRLog.d(TAG, "Context is null, unable to fetch filter preference");
            return -1;
        }

        if (VRCheckUtils.isAttachMode(ServiceInfo.sEnterMode) || (0 == ServiceInfo.sEnterMode)) {
            return sAttachFilterPosition;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(KEY_FILE_FILTER_CHOICE)) {
            return prefs.getInt(KEY_FILE_FILTER_CHOICE, 0);
        } else {
            return 0;
        }
    }

    /**
     * Builds the watcher for the rename dialog's edit field; edit and helperText come from view,
     * and alertDlg's positive button follows the text. It reads and resets the static counter
     * shared with the two filters.
     */
    public static TextWatcher getTextWatcher(final Context context, final AlertDialog alertDlg,
            final View view) {
        final EditText edit = (EditText)view.findViewById(R.id.username_edit);
        final HelperTextLayout helperText = (HelperTextLayout) view.findViewById(R.id.helperText);

        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String invalidString = context.getString(R.string.sp_invalid_character_NORMAL);
                // At exactly 50 characters, with an error showing that is not the single-character
                // invalid message, the counter is raised so the limit error stays.
                if (edit.getText().toString().length() == 50
                        && helperText.getError() != null &&
                        !helperText.getError().equals(invalidString)) {
                    isMaxLengthReached++;
                } else if (edit.getText().toString().length() > 0) {
                    // Any other non-empty edit resets the counter to -1, which lets
                    // afterTextChanged clear the error line, unless the invalid-character filter
                    // has just set its error for this edit.
                    if (!sInvalidCharFiltered) {
                        isMaxLengthReached = -1; // Do not display "can't enter..."
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // this method can be called after every delete or append action.
            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error line only while the counter is negative, that is, when no
                // filter or limit check asked to keep an error for this edit.
                if (edit.getText().toString().length() <= 50) {
                    if (isMaxLengthReached < 0) {
                        helperText.setError("");
                    }
                }

                // The counter's error style follows whether any error text remains after the
                // clearing above.
                int errorLength = (helperText.getError() == null) ? 0 : helperText.getError().length();
                helperText.setCounter(StringUtils.getHelperTextCounterFormat(
                        edit.getText().toString().length(), 50), errorLength > 0);

                VRLog.i(TAG, "afterTextChanged, s = " + s.toString()
                        + ", s.length=" + s.length());
                if (null == alertDlg) {
                    VRLog.e(TAG, "alertDlg == null");
                    return;
                }
                String currentText = s.toString();
                // Blank names such as "" or "   " disable the positive button, and any
                // non-whitespace character enables it; getButton can return null before the dialog
                // is shown, hence the checks.
                if (s.length() == 0 || currentText.trim().equals("")) {
                    if (null != alertDlg.getButton(AlertDialog.BUTTON_POSITIVE)) {
                        alertDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                } else {
                    if (null != alertDlg.getButton(AlertDialog.BUTTON_POSITIVE)) {
                        alertDlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
        };
    }
}
