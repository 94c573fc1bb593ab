/*
 * Builds and tracks the modal dialogs of a recordings list screen: renaming a recording file or a
 * bookmark, confirming single, multi and delete-all removals, a delete progress dialog, a details
 * view, a filter chooser, an enable-app prompt and a size-limit alert. All alerts share the one
 * mAlertDlg slot. Most show methods do nothing while it is set, and each dismiss listener or
 * dialogDismiss clears it. Outcomes go back to the owning screen as command messages posted on
 * mCmdHandler, not as return values. A file rename runs createRenameDialog, then initFileDetails
 * to split the path into the mClickFile fields, then showRenameDialog, then doRename on Save.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HelperTextLayout;

import com.lge.hifirecorder.bookmarkdb.BookmarkHeader;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.StringUtils;
import com.lge.hifirecorder.utils.VRAccessUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRFileDB;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRGlobals;
import com.lge.hifirecorder.utils.VRHandlerUtils;
import com.lge.utils.CommonUtils;
import com.lge.utils.VRLog;

import java.io.File;

public class VRListDialogs {

    private static final String TAG = "VRListDialogs";
    /**
     * Activity used as the Context for every dialog and for launching the settings screen.
     */
    private Activity mContext = null;
    /**
     * Receives every dialog outcome as a command message sent through VRHandlerUtils; the numeric
     * codes are read by whoever owns this handler.
     */
    private Handler mCmdHandler = null;
    /**
     * Single shared slot for the current alert; a non-null value blocks most show methods until a
     * dismiss listener or dialogDismiss sets it back to null.
     */
    private AlertDialog mAlertDlg = null;
    /**
     * Package taken from the last enable-app intent, kept in a field so the OK listener reads it
     * at click time.
     */
    private String mPackageName = null;
    /**
     * Tracked apart from mAlertDlg; set by popDeleteProgressDlg and cleared only by its own
     * dismiss listener.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Inflated in the constructor, separate from the layouts that each rename dialog inflates;
     * doBookmarkRename reports invalid input on it.
     */
    private HelperTextLayout mHelperText = null;
    /**
     * The four mClickFile fields are set together by initFileDetails: the absolute path, the
     * parent directory, the base name and the extension. doRename reads them and, after a rename,
     * updates the full name and the name.
     */
    private String mClickFileFullName;
    private String mClickFilePath;
    private String mClickFileName;
    private String mClickFileExtension;
    /**
     * Must be set through setListBookmarkHeaderHelper before a bookmark rename is saved, because
     * doBookmarkRename calls it with no null check.
     */
    private BookmarkHeader.ListBookmarkHeaderHelper mListBookmarkHeaderHelper;

    /**
     * Stores the activity and handler, and inflates a standalone text input layout only to obtain
     * a HelperTextLayout for mHelperText.
     */
    public VRListDialogs(Activity activity, Handler cmdHandler) {
        mContext = activity;
        mCmdHandler = cmdHandler;

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(R.layout.text_input_dialog, null);
        mHelperText = (HelperTextLayout) textEntryView.findViewById(R.id.helperText);

        // Show the helper text counter and error messages
        mHelperText.setErrorEnabled(true);
        mHelperText.setCounterEnabled(true);
    }

    /**
     * One-button alert saying the file is too large to add as audio; OK relies on the default
     * dismiss, and the listener frees mAlertDlg.
     */
    void showMmsLimitAlertDialog() {
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.file_size_exceeded))
                    .setMessage(
                            mContext.getString(R.string.failed_to_add_media,
                                    mContext.getString(R.string.type_audio)))
                    .setPositiveButton(R.string.dialog_ok, null)
                    .create();
            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                }
            });
            mAlertDlg.show();
        }
    }

    /**
     * Validates the typed name and renames the clicked file, keeping the dialog open on any error.
     * Each failed check breaks out of the do-while(false) with an error on the dialog's own
     * HelperTextLayout. Example: with mClickFileFullName /rec/a.m4a and extension m4a, typing " b
     * " trims to b, giving newNameFile b.m4a and target /rec/b.m4a. If that file already exists,
     * the error shows and the text is selected; otherwise VRFileDB renames the file and the fields
     * become /rec/b.m4a and b.m4a.
     */
    private void doRename(final EditText edit, View dialogLayout) {
        // Concatenating with an empty string turns the Editable into a String.
        String modifiedName = "" + edit.getText();
        HelperTextLayout layout = (HelperTextLayout) dialogLayout.findViewById(R.id.helperText);
        VRLog.i(TAG, "modifiedName = " + modifiedName);
        final String fileExtension = "." + mClickFileExtension;
        do {
            // Invalid characters check
            if (true == VRFileDbUtils.isFileNameInvalid(modifiedName)) {
                layout.setError(mContext.getString(R.string.input_text_invalid));
                break;
            }
            String inputText = modifiedName.trim();
            VRLog.i(TAG, "inputText = " + inputText);
            // Blank or all-space input returns with no error and no dismissal, leaving the dialog
            // open as it was.
            if (inputText == null || (inputText != null && inputText.length() == 0)) {
                VRLog.i(TAG, "Toast, empty_text");
                return;
            }
            if (inputText != null && inputText.length() > 0) {
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 8, 8003, 0);
                String oldname = null;
                String newNameFile = inputText + fileExtension;
                VRLog.i(TAG, "newNameFile : " + newNameFile);
                oldname = mClickFileFullName;
                if (oldname == null) {
                    layout.setError(mContext.getString(R.string.input_text_invalid));
                    break;
                }
                VRLog.i(TAG, "Rename oldname : " + oldname);
                File sourceFile = new File(oldname);

                File destFile = null;
                // A source file that no longer exists gives the cannot-rename error and keeps the
                // dialog open.
                if (sourceFile.exists() == false) {
                    layout.setError(mContext.getString
                            (R.string.sp_cannot_rename_NORMAL));
                    break;
                }
                // Built from the source file's parent, so it has the same absolute form as oldname
                // and the equality test below is meaningful.
                String newfullname = sourceFile.getParent() + File.separator + newNameFile;
                // Same base name and extension means there is nothing to rename, so the dialog
                // just closes.
                if (oldname != null && oldname.equals(newfullname)) {
                    // The name did not change
                    VRLog.i(TAG, "Toast, rename_exist");
                    dialogDismiss();
                    return;
                }
                if (sourceFile != null)
                    destFile = new File(sourceFile.getParent(), newNameFile);
                VRLog.i(TAG, "sourceFile = " + sourceFile.getAbsolutePath());
                // An existing file with the target name blocks the rename; selecting all the text
                // lets the user retype at once.
                if (destFile != null && destFile.isFile()) {
                    VRLog.i(TAG, "destFile = " + destFile.getAbsolutePath());
                    if (destFile.exists()) {
                        layout.setError(mContext.getString
                                (R.string.sp_completing_request_failed_NORMAL));
                        edit.selectAll();
                        break;
                    }
                }
                // After the rename, the fields point at the new file, so a later action starts
                // from it. From here on, mClickFileName keeps its extension, unlike the value left
                // by initFileDetails.
                VRFileDB.renameMediaFileByFullPath(mContext, mClickFileFullName, newNameFile);
                mClickFileFullName = mClickFilePath + "/" + newNameFile;
                mClickFileName = newNameFile;
                VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9007, 0);
            }
            // Reached only when the rename was done; every error path leaves the loop through
            // break and skips the dismissal.
            dialogDismiss();
            return;
        } while (false);
    }

    /**
     * Splits a path into the mClickFile fields and returns true only when both a non-empty base
     * name and a non-empty extension were found. File makes the path absolute, so a relative path
     * resolves against the process working directory. When the file name is empty, the extension
     * is not recomputed and may keep an earlier value, but the result is then false because the
     * name is empty.
     */
    private boolean initFileDetails(String filepath) {

        File sourceFile = new File(filepath);
        // Full name is the full path including file name and extension
        mClickFileFullName = sourceFile.getAbsolutePath();
        mClickFilePath = sourceFile.getParent();
        mClickFileName = sourceFile.getName();
        if (mClickFileName != null && mClickFileName.length() > 0) {
            VRLog.i(TAG, "Rename extension");
            mClickFileExtension = VRFileNameUtils.getFileExtentionName(mClickFileName);
            mClickFileName = VRFileNameUtils.getFileNameWithoutExtention(mClickFileName);
            VRLog.d(TAG, "mClickFileExtension = " + mClickFileExtension + ", mClickFileName = " + mClickFileName);
        }
        VRLog.i(TAG, "fullname = " + mClickFileFullName + ", path = " + mClickFilePath
                + ", name = " + mClickFileName);
        return sourceFile.getPath() != null
                && mClickFileName != null && mClickFileExtension != null
                && mClickFileName.length() > 0 && mClickFileExtension.length() > 0;
    }

    /**
     * Builds and shows the file rename dialog around the prepared view. Save and Cancel get null
     * listeners at build time and View listeners in onShow, because the buttons exist only after
     * show. A View listener also replaces the default handler that closes the dialog on every
     * click, so doRename can keep it open with an error.
     */
    private void showRenameDialog(final EditText edit, final View contentView) {
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.list_context_menu_rename))
                    .setView(contentView)
                    .setPositiveButton(R.string.sp_dialog_save_NORMAL, null)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
            // Attached after create because the watcher is handed the dialog itself.
            edit.addTextChangedListener(VRListUtils.getTextWatcher(mContext, mAlertDlg, contentView));

            if (mAlertDlg != null) {
                mAlertDlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button button = mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                doRename(edit, contentView);
                            }
                        });

                        // Cancel is rewired too, so closing goes through dialogDismiss, which
                        // resets the remote control and clears mAlertDlg.
                        button = mAlertDlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialogDismiss();
                            }
                        });
                    }
                });

                // Fires for every way the dialog closes, including the back key, so the slot is
                // freed and the remote control reset even without Save or Cancel.
                mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAlertDlg = null;
                        IVRPlayServiceUtils.setPlayServiceRemoteControl();
                    }

                });
                // Asks the window to show the keyboard when it gains focus.
                if (mAlertDlg.getWindow() != null)
                    mAlertDlg.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                mAlertDlg.show();
                // Posting to the Save button defers the keyboard request until the dialog's views
                // are attached.
                if (mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    Runnable runnable = getSaveButtonRunnable(contentView);
                    mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE).post(runnable);
                }

            }
        }
    }

    /**
     * Prepares a fresh rename layout for the file at filepath and hands it to showRenameDialog.
     * The field is prefilled only when initFileDetails returns true; otherwise it starts empty,
     * though the mClickFile fields are still updated. setText runs before setFilters, so the
     * prefilled name skips the length and character filters, while typed text goes through them.
     */
    void createRenameDialog(String filepath) {
        VRLog.i(TAG, "-- createRenameDialog() START --");
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.text_input_dialog, null);
        final EditText edit = (EditText) textEntryView.findViewById(R.id.username_edit);
        final HelperTextLayout layout = (HelperTextLayout) textEntryView.findViewById(R.id.helperText);

        // Helper text shows the length counter and the invalid characters message
        layout.setErrorEnabled(true);
        layout.setCounterEnabled(true);

        // On tablets these IME flags stop the keyboard from switching to a fullscreen extract
        // editor, so the dialog stays visible while typing.
        if (VRConfig.TABLET_UI) {
            edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        // Single line stops Enter from adding a newline to the file name.
        edit.setSingleLine();

        boolean result = initFileDetails(filepath);
        if (true == result) {
            edit.setText(mClickFileName);
        }

        // To create the filter for invalid characters
        InputFilter export = VRListUtils.getInvalidCharacterInputFilter(mContext, textEntryView);
        // To create the filter for length and to append the filter for invalid characters
        edit.setFilters(new InputFilter[]{VRListUtils.getLengthInputFilter(textEntryView, mContext),
                export});

        // Selecting the whole name makes the first keystroke replace it.
        edit.selectAll();
        // Starts the counter from the prefilled length, so it is right before any edit.
        layout.setCounter(StringUtils.getHelperTextCounterFormat(edit.getText().toString()
                .length(), 50));

        showRenameDialog(edit, textEntryView);
    }

    /**
     * Writes a new bookmark name to the bookmark database and to the list header helper. Invalid
     * characters set an error on mHelperText and change nothing, and blank input returns silently.
     * If the bookmark's URI yields no relative audio path, a toast shows and the dialog closes
     * with no update. On success, the name column is updated first, then the helper, then the
     * owner is messaged and the dialog closed.
     */
    private void doBookmarkRename(long bookmarkId, EditText edit, long position) {
        String inputText = "" + edit.getText();
        VRLog.i(TAG, "inputText = " + inputText);

        // Invalid characters check
        if (!VRFileDbUtils.isFileNameInvalid(inputText)) {
            inputText = inputText.trim();
            VRLog.i(TAG, "modifiedName = " + inputText);
            if (inputText == null || (inputText != null && inputText.length() == 0)) {
                VRLog.i(TAG, "Toast, empty_text");
                return;
            }

            // The row URI is CommonUtils.CONTENT_URI with the id appended; for example, bookmarkId
            // 12 appends /12.
            Uri uri = ContentUris.withAppendedId(CommonUtils.CONTENT_URI, bookmarkId);
            String sourcePath = CommonUtils.getRelativeAudioPath(mContext, uri);
            if (sourcePath == null) {
                VRAccessUtils.toastMsg(mContext, R.string.sp_cannot_rename_NORMAL);
                dialogDismiss();
                return;
            }
            ContentValues values = new ContentValues();
            values.put("name", inputText);
            CommonUtils.updateBookmarkDB(mContext, uri, values, null, null);

            // position is passed through unchanged from createBookmarkRenameDialog.
            mListBookmarkHeaderHelper.renameBookmark(sourcePath, position, inputText);

            VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9006, 0);
            dialogDismiss();
        } else {
            mHelperText.setError(mContext.getString(R.string.input_text_invalid));
        }
    }

    /**
     * Builds the bookmark rename dialog, prefilled with mBookmarkName when it is non-empty. Unlike
     * the file rename dialog, Save and Cancel use DialogInterface listeners, so the dialog closes
     * after Save whatever doBookmarkRename decides. Filters are set before the prefill, so the
     * existing name passes through the length and invalid-character filters as it is inserted.
     */
    void createBookmarkRenameDialog(final long mBookmarkId, CharSequence mBookmarkName, final long position) {
        VRLog.i(TAG, "-- createBookmarkRenameDialog() START --");
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.text_input_dialog, null);
        final EditText edit = (EditText) textEntryView.findViewById(R.id.username_edit);
        final HelperTextLayout layout = (HelperTextLayout) textEntryView.findViewById(R.id.helperText);

        // Helper text shows the length counter and the invalid characters message
        layout.setErrorEnabled(true);
        layout.setCounterEnabled(true);

        if (VRConfig.TABLET_UI) {
            edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        edit.setSingleLine();

        // To create the filter for invalid characters
        InputFilter export = VRListUtils.getInvalidCharacterInputFilter(mContext, textEntryView);
        // To create the filter for length and to append the filter for invalid characters
        edit.setFilters(new InputFilter[]{VRListUtils.getLengthInputFilter(textEntryView, mContext),
                export});

        VRLog.i(TAG, "mBookmarkId = " + mBookmarkId + ", mBookmarkName = " + mBookmarkName);
        if (mBookmarkName != null && mBookmarkName.length() > 0) {
            edit.setText(mBookmarkName);
        }
        edit.selectAll();
        layout.setCounter(StringUtils.getHelperTextCounterFormat(edit.getText().toString()
                .length(), 50));
        // Everything above runs even while another alert is up; only building and showing are
        // skipped then.
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.list_context_menu_rename))
                    .setView(textEntryView)
                    .setPositiveButton(R.string.sp_dialog_save_NORMAL,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    doBookmarkRename(mBookmarkId, edit, position);
                                }
                            }
                    )
                    .setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialogDismiss();
                                }
                            }
                    )
                    .create();
            edit.addTextChangedListener(VRListUtils.getTextWatcher(mContext, mAlertDlg, textEntryView));
            if (mAlertDlg != null) {
                // Same cleanup as the file rename dialog: free the slot and reset the remote
                // control on any close.
                mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAlertDlg = null;
                        IVRPlayServiceUtils.setPlayServiceRemoteControl();
                    }

                });
                if (mAlertDlg.getWindow() != null)
                    mAlertDlg.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                mAlertDlg.show();
                // Same deferred keyboard request as in showRenameDialog.
                if (mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    Runnable runnable = getSaveButtonRunnable(textEntryView);
                    mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE).post(runnable);
                }
            }
        }
    }

    /**
     * Returns a task that opens the soft keyboard on the dialog's name field. The field and
     * InputMethodManager are looked up when the task is created, and the checks run when it runs.
     * It does nothing once mAlertDlg is null, for example when the dialog closed before the post
     * ran. Any exception is logged, not thrown.
     */
    private Runnable getSaveButtonRunnable(final View contentView) {
        return new Runnable() {
            final EditText edit = (EditText) contentView.findViewById(R.id.username_edit);

            final InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            public void run() {
                try {
                    // Show the keypad only in portrait orientation
                    if (mAlertDlg != null) {
                        if (imm != null && edit != null) {
                            // Orientation comes from Resources.getSystem(), the system-wide
                            // configuration; in landscape the window's soft input mode alone
                            // decides.
                            if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                imm.showSoftInput(edit, 0);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    VRLog.e(TAG, "NullPointerException e");
                } catch (Exception e) {
                    VRLog.e(TAG, "IMM ERROR");
                }
            }
        };
    }

    /**
     * Asks to confirm deleting one file. The parameter mClickFileFullName shadows the field, so
     * the bundle carries the caller's path, not the one stored by initFileDetails. The global
     * single-delete flag and disabled remote control last as long as the dialog does. The dismiss
     * listener undoes both, whether the user deleted, cancelled or pressed back.
     */
    void onSingleDelete(final boolean isContextMenu, final String mClickFileFullName) {
        if (mAlertDlg == null) {

            // Set before the dialog is built and cleared only in the dismiss listener below.
            VRGlobals.sionSingleDelete = true;
            IVRPlayServiceUtils.setRemoteControl(false);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 8, 8001, 0);

            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setMessage(
                            mContext.getString(R.string.sp_delete_this_file_NORMAL))
                    .setPositiveButton(R.string.dele_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    Bundle data = new Bundle();
                                    data.putBoolean("IsContextMenu", isContextMenu);
                                    data.putString("FullPath_Name", mClickFileFullName);
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9001, 0, data);
                                }
                            }
                    )
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();

            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                    VRGlobals.sionSingleDelete = false;
                    IVRPlayServiceUtils.setPlayServiceRemoteControl();
                }

            });
            mAlertDlg.show();
        }
    }

    /**
     * Replaces any open alert with a prompt naming the app from the packagelabel extra; OK opens
     * the system application details settings for package:<packagename>. Calling dialogDismiss
     * first empties the slot, so this prompt always replaces an earlier alert. Without a
     * packagename extra, OK only closes the dialog.
     */
    void showEnableAppAlertDialog(Intent data) {
        dialogDismiss();
        if (mAlertDlg == null) {
            mPackageName = data.getStringExtra("packagename");
            String packageLabel = data.getStringExtra("packagelabel");
            String message = String.format(mContext.getString(R.string.sp_enable_app_setting_NORMAL), packageLabel);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (builder != null) {
                builder.setTitle(R.string.sp_note_dialog_title_NORMAL)
                        .setIconAttribute(android.R.attr.alertDialogIcon).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        VRLog.i(TAG, "mPackageName = " + mPackageName);
                                        if (mPackageName != null) {
                                            String pkgStr = "package:" + mPackageName;
                                            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(pkgStr));

                                            VRLog.i(TAG, "startActivity()" + mIntent);
                                            mContext.startActivity(mIntent);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.btn_cancel, null).setCancelable(true);
                // Builder.show creates and shows in one step, so the dismiss listener is attached
                // just after the dialog becomes visible.
                mAlertDlg = builder.show();
                mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAlertDlg = null;
                    }

                });
            }
        }
    }

    /**
     * Confirms deleting one selected item; unlike onSingleDelete, Delete sends only the command
     * message with no data.
     */
    private void showSingleDeleteConfirmDlg() {
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setMessage(
                            mContext.getString(R.string.sp_delete_this_file_NORMAL))
                    .setPositiveButton(R.string.dele_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9002, 0);
                                }
                            }
                    )
                    .setNegativeButton(R.string.btn_cancel, null).create();
            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                }
            });
            mAlertDlg.show();
        }
    }

    /**
     * One dialog for both multi-delete cases; the text is the same, and bDeleteAll only picks
     * which command Delete sends.
     */
    private void showMultiDeleteConfirmDlg(final boolean bDeleteAll) {
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setMessage(
                            mContext.getString(R.string.sp_delete_select_file_NORMAL))
                    .setPositiveButton(R.string.dele_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (bDeleteAll) {
                                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9004, 0);
                                    } else {
                                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9003, 0);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.btn_cancel, null).create();
            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                }


            });
            mAlertDlg.show();
        }
    }

    /**
     * Picks the confirm dialog by selection size, and the order of checks matters. Selecting every
     * item goes to delete-all first, so 1 of 1 gives showMultiDeleteConfirmDlg(true), not the
     * single dialog. 3 of 10 gives showMultiDeleteConfirmDlg(false), and 1 of 10 gives the single
     * dialog. 0 of 5 shows nothing, but 0 of 0 matches the first case.
     */
    void showDelConfirmDlg(final int selLength, final int listcount) {
        VRLog.i(TAG, "DELETE BUTTON CLICKIED:  selLength : " + selLength + "listcount : " + listcount);
        if (selLength == listcount) {
            showMultiDeleteConfirmDlg(true);
        } else if (selLength > 1) {
            showMultiDeleteConfirmDlg(false);
        } else if (selLength == 1) {
            showSingleDeleteConfirmDlg();
        }
    }

    /**
     * Same text and Delete command as showMultiDeleteConfirmDlg(true), reached without a selection
     * count.
     */
    void showDeleteAllAlertDialog() {
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setMessage(
                            mContext.getString(R.string.sp_delete_select_file_NORMAL))
                    .setPositiveButton(R.string.dele_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9004, 0);
                                }
                            }
                    )
                    .setNegativeButton(R.string.btn_cancel, null).create();
            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                }


            });
            mAlertDlg.show();
        }
    }

    /**
     * Wraps a caller-built details view in a dialog with one Close button; its dismiss listener
     * also resets the play service remote control.
     */
    void showDetailsDialog(View textEntryView) {
        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sp_details_NORMAL)
                    .setView(textEntryView)
                    .setPositiveButton(R.string.sp_close, null)
                    .create();
            mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mAlertDlg = null;
                    IVRPlayServiceUtils.setPlayServiceRemoteControl();
                }

            });
            mAlertDlg.show();
        }
    }

    /**
     * Closes the current alert from code. The finally block clears mAlertDlg even when dismiss
     * throws IllegalArgumentException, which happens when the window is no longer attached, so a
     * stale dialog cannot block later show methods. Dismissing also fires the dialog's own
     * listener, which clears the same field.
     */
    void dialogDismiss() {
        if (mAlertDlg != null) {
            try {
                mAlertDlg.dismiss();
                IVRPlayServiceUtils.setPlayServiceRemoteControl();
            } catch (IllegalArgumentException e) {
                VRLog.e(TAG, "IllegalArgumentException e");
            } finally {
                mAlertDlg = null;
            }
        }
    }

    /**
     * Shows the deleting progress dialog once; while it is set, further calls do nothing. Touches
     * outside do not close it and the search key is swallowed. Back sends the cancel command but
     * returns false, so the dialog's default back handling still runs. The dismiss listener sends
     * the same command and clears the field for any close, including dismissDeleteProgressDlg.
     */
    void popDeleteProgressDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            if (mProgressDialog != null) {
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            VRLog.i(TAG, "Delete Task is canceled ..");
                            VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9005, 0);

                        }
                        return false;
                    }
                });
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        VRLog.i(TAG, "Delete progress dialog is dismissed ..");
                        VRHandlerUtils.sendCommandMsg(mCmdHandler, 9, 9005, 0);
                        mProgressDialog = null;
                    }
                });
            }

            String msg = mContext.getString(R.string.sp_deleting_NORMAL);
            if (mProgressDialog != null) {

                // An empty message string is not set.
                if (msg != null && msg.length() > 0) {
                    mProgressDialog.setMessage(msg);
                }
                mProgressDialog.show();
            }
        }
    }

    /**
     * Leaves clearing mProgressDialog to the dismiss listener, which also sends its handler
     * command.
     */
    void dismissDeleteProgressDlg() {
        if (mProgressDialog != null) {
            VRLog.d(TAG, "Delete Progress Dialog Dismissed");
            mProgressDialog.dismiss();
        }
    }

    /**
     * Single-choice listener for the filter dialog, where item is the chosen index in
     * sp_list_filters. It saves that index as the preference and reloads VRConfig constants from
     * it. It then posts the commands and closes the dialog, which frees mAlertDlg through its
     * dismiss listener.
     */
    private DialogInterface.OnClickListener mSelectedFilterListener =
            new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            VRListUtils.updateFileFilterPref(mContext, item);
            VRConfig.initializeConfigConstant(mContext);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 8, 8003, 1, null);
            VRHandlerUtils.sendCommandMsg(mCmdHandler, 10, 10006, 1);
            dialog.dismiss();
        }
    };

    /**
     * Builds the filter chooser with the stored preference preselected; if another alert already
     * holds mAlertDlg, that alert is shown again instead.
     */
    void showFilterDialog() {
        int index = VRListUtils.getListFileFilterPref(mContext);
        String[] list = mContext.getResources().getStringArray(R.array.sp_list_filters);

        if (mAlertDlg == null) {
            mAlertDlg = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.menu_filter))
                    .setSingleChoiceItems(list, index, mSelectedFilterListener)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mAlertDlg = null;
                        }

                    })
                    .setNegativeButton(R.string.btn_cancel, null).create();
        }
        mAlertDlg.show();
    }

    /**
     * Plain setter; the helper is kept for the life of this object and used only by
     * doBookmarkRename.
     */
    public void setListBookmarkHeaderHelper(BookmarkHeader.ListBookmarkHeaderHelper listBookmarkHeaderHelper) {
        mListBookmarkHeaderHelper = listBookmarkHeaderHelper;
    }
}
