/*
 * Drives the save flow for a trimmed recording through a chain of dialogs: a save-choice list
 * (overwrite or new file), an optional bookmark warning, a rename box with length and character
 * filtering, and an audio-quality picker that sets transcoding values. The overwrite and rename
 * paths end in startTrim, which builds a Trimmer over the range player's start and end times,
 * marks the save in VRStatus and shows a progress dialog that completeTrim later dismisses. Most
 * dialogs share the single mAlertDlg field, and dismiss listeners reset it to null. The rename
 * dialog is only built while that field is clear, so each step dismisses the previous dialog
 * before opening the next. The quality choice lives in isTranscodingNeeded and the TrimmerInfo
 * static fields, and resetTranscoding clears them once a trim starts.
 */
package com.lge.hifirecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HelperTextLayout;

import com.lge.hifirecorder.bookmarkdb.VRBookmarkDB;
import com.lge.hifirecorder.trim.Trimmer;
import com.lge.hifirecorder.utils.IVRPlayServiceUtils;
import com.lge.hifirecorder.utils.StringUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.hifirecorder.utils.VRFileDbUtils;
import com.lge.hifirecorder.utils.VRFileNameUtils;
import com.lge.hifirecorder.utils.VRFileUtils;
import com.lge.hifirecorder.utils.VRModes;
import com.lge.hifirecorder.utils.VRUtils;
import com.lge.utils.VRLog;

import java.io.File;

public class VRTrimmerDialogs {
	private final static String TAG = "VRTrimmerDialogs";

	/**
	 * Hosting activity, used for strings, system services, the player fragment and the
	 * play_container view.
	 */
	private Activity mContext = null;
	/**
	 * The one tracked dialog: most show methods overwrite it, and their dismiss listeners set it
	 * back to null.
	 */
	private AlertDialog mAlertDlg = null;
	/**
	 * Non-null only while the save progress dialog exists; its dismiss listener clears it, so at
	 * most one is built at a time.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Blocks a second item tap on the save-choice list; it is set on the first tap and cleared
	 * when that list is dismissed.
	 */
	private boolean mIsShowingSaveDialog = false;
	private VRTrimRangePlayerStates mVRTrimRangePlayer = null;
	private VRTrimmerUtils mVRTrimmer = null;
	private VRModes mVRModes = null;
	/**
	 * Set when a non-zero quality option is picked; while true, the save list offers only "new
	 * file", and the value is passed to each Trimmer.
	 */
	private boolean isTranscodingNeeded = false;
	/**
	 * Helper layout of the current rename dialog; startTrim also writes its input error here when
	 * one exists.
	 */
	private HelperTextLayout mHelperText = null;
	
	/**
	 * start is taken when the progress dialog appears; spendTime is the elapsed milliseconds
	 * measured in completeTrim.
	 */
	private long spendTime , start;
	/**
	 * Most recent Trimmer built by startTrim; popTrimProgressDlg shows nothing while it is still
	 * null.
	 */
	private Trimmer trimmer;

	/**
	 * Suggested base name, without extension, that is prefilled in the rename box.
	 */
	private String mNewFileName;
	/**
	 * Details of the file being saved, filled by initFileDetails; the extension keeps its leading
	 * dot and may be replaced by setAudioQualityValues.
	 */
	private String mClickFileName;
	private String mClickFilePath;
	private String mClickFileFullName;
	private String mClickFileExtension;
	/**
	 * Non-null while the quality picker is open; showTranscodeOptions returns early when it is
	 * set, so only one picker opens.
	 */
	private ArrayAdapter<String> mTranscodingOptionAdapter;

	/**
	 * Creates the dialog helper for the trimmer screen.
	 *
	 * @param context
	 * @param vrTrimmer
	 * @param player
	 * @param modes
	 */
	public VRTrimmerDialogs(Activity context, VRTrimmerUtils vrTrimmer,
			VRTrimRangePlayerStates player, VRModes modes) {
		// Stores collaborators only; no dialog exists until a show method is called.
		this.mContext = context;
		this.mVRTrimmer = vrTrimmer;
		this.mVRTrimRangePlayer = player;
		this.mVRModes = modes;
	}

	/**
	 * Shows the progress dialog while the trimmed file is being saved
	 */
	public void popTrimProgressDlg() {
		VRLog.d(TAG, "-- popRecordingStopProgressDlg() START --");

		// Builds the dialog only when none exists and a trim has been started; otherwise it just
		// logs a warning.
		if (mProgressDialog == null && trimmer != null) {
			mProgressDialog = new ProgressDialog(mContext);

			if (mProgressDialog != null) {
				mProgressDialog.setMessage(mContext
						.getString(R.string.sp_record_save_NORMAL));
				// Not cancelable, so the back key reaches the key listener below instead of
				// closing the dialog directly.
				mProgressDialog.setCancelable(false);

				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back is always consumed, but it cancels the running trim and closes the
						// dialog only while VRStatus reports a trim save in progress.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (VRStatus.isSavingTrimFile()) {
								Trimmer mtrimmingInstance = VRInstances.getTrimmingInstance();
								if (mtrimmingInstance != null) {
									mtrimmingInstance.doCancel();
								}
								// Clearing the save flag makes later back presses do nothing more
								// than be consumed.
								VRStatus.setTrimSaveFlag(false,null);
								mProgressDialog.dismiss();
							}

							return true;
						} else {
							return false;
						}
					}
				});
				mProgressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								VRLog.i(TAG,
										"Recording Stop progress dialog is dismissed ..");
								// Clearing the field lets the next popTrimProgressDlg build a
								// fresh dialog.
								mProgressDialog = null;
							}
						});

			}

			if (mProgressDialog != null) {
				mProgressDialog.show();
				// Show time is recorded for completeTrim's minimum display check.
				start = System.currentTimeMillis();
			}
		} else {
			VRLog.w(TAG, "-- mProgressDialog != null --");
		}
	}

	public void completeTrim() {
		if (mProgressDialog != null) {
			VRLog.d(TAG, "completeSaving()");
			spendTime = System.currentTimeMillis() - start;
			// keep the progress dialog visible for at least 500 ms
			if (spendTime < 500) {
				// For example, a save that finishes 120 ms after the dialog appeared gives
				// remainTime 380, and the calling thread sleeps that long; at 500 ms or more it
				// dismisses at once.
				long remainTime = 500 - spendTime;
				VRLog.i(TAG, "remainTime : " + remainTime);
				try {
					Thread.sleep(remainTime);
				} catch (InterruptedException e) {
					VRLog.i(TAG, e.getMessage());
				}
			}
			// Dismissing fires the listener that nulls mProgressDialog.
			mProgressDialog.dismiss();
		}
	}

	public void showAlertDialog(String title, String text) {
		VRLog.i(TAG, "-- showAlertDialog() START --");
		// While any dialog is tracked, the new alert is dropped rather than stacked.
		if (mAlertDlg == null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			if (null != alertDialog) {
				alertDialog.setTitle(title)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setMessage(text)
						.setPositiveButton(android.R.string.ok, null)
						.setCancelable(true);

				mAlertDlg = alertDialog.show();
				// The listener is attached after show(); clearing the field on dismiss lets later
				// dialogs open.
				mAlertDlg
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								VRLog.i(TAG, "showAlertDialog dismissed");
								mAlertDlg = null;
							}
						});
			}
		}
	}
	
	/**
	 * alertDlg dismiss
	 */
	public void alertDlgDismiss() {
		VRLog.d(TAG, "-- alertDlgDismiss() --");
		if (mAlertDlg != null) {
			// An IllegalArgumentException from dismiss is only logged, and the finally block
			// clears the field in every case.
			try {
				mAlertDlg.dismiss();
			} catch (IllegalArgumentException e) {
				VRLog.e(TAG, "IllegalArgumentException e");
			} finally {
				mAlertDlg = null;
			}
		} else {
			VRLog.e(TAG, "mAlertDlg == null!");
		}
	}

	public void showTrimSaveDialog(final String mFullPathName) {
		VRLog.i(TAG, "-- showTrimSaveDialog() START --");
		String title = mContext.getString(R.string.sp_dialog_save_NORMAL);

		final CharSequence[] saveSelect;
		// With transcoding selected, the list holds only "new file", so index 0 then means
		// save-as; case 0 below checks the array length to tell these apart.
		if (isTranscodingNeeded) {
			saveSelect = new CharSequence[] { mContext
					.getString(R.string.sp_save_new_file_NORMAL) };
		} else {
			saveSelect = new CharSequence[] {
					mContext.getString(R.string.sp_save_overwrite_NORMAL),
					mContext.getString(R.string.sp_save_new_file_NORMAL) };
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (alertDialog != null) {
			alertDialog.setTitle(title)
					.setItems(saveSelect,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A second tap before the list's dismiss listener runs is
									// ignored.
									if (mIsShowingSaveDialog)
										return;
									mIsShowingSaveDialog = true;
									switch (which) {
									// Over-write
									case 0:
										// The field must be cleared before moving on, since
										// createRenameDialog only builds its dialog when mAlertDlg
										// is null.
										alertDlgDismiss();
										if (saveSelect.length > 1) {
											// Overwriting a file that has bookmarks asks for
											// confirmation first; otherwise the trim starts with a
											// null output name and overwrite set.
											VRUtils.broadcastLdbLog(mContext,
													"Trim_save_overwrite", null);
											// bookmarks exist
											if (VRBookmarkDB.hasBookmark(mContext, mFullPathName)) {
												showBookmarkDeleteDialog(mFullPathName);
											} else {
												startTrim(mVRTrimmer.getFileMode() ,mFullPathName, null, true);
											}
										} else // Save as
										{
											createRenameDialog(mFullPathName);
											VRUtils.broadcastLdbLog(mContext, "Trim_save_newfile", null);
										}
										break;

										// Save as
									case 1:
										alertDlgDismiss();
										createRenameDialog(mFullPathName);
										VRUtils.broadcastLdbLog(mContext,
												"Trim_save_newfile", null);
										break;

									default:
										break;
									}
								}
							})
					.setNegativeButton(R.string.btn_cancel, null);

			// The dismiss listener re-enables item taps for the next time this list is shown.
			mAlertDlg = alertDialog.show();

			mAlertDlg
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							VRLog.i(TAG, "showAlertDialog dismissed");
							mIsShowingSaveDialog = false;
						}
					});
		}
	}

	private void createRenameDialog(String inputFileName) {
		VRLog.i(TAG, "-- createRenameDialog() START --");

		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View textEntryView = factory.inflate(R.layout.text_input_dialog, null);
		final EditText edit = (EditText) textEntryView
				.findViewById(R.id.username_edit);
		mHelperText = (HelperTextLayout) textEntryView
				.findViewById(R.id.helperText);
		// The error line shows filter and validation messages, and the counter shows length
		// against the 50-character limit.
		mHelperText.setErrorEnabled(true);
		mHelperText.setCounterEnabled(true);
		// On tablet layouts the keyboard is kept from taking an extract or full-screen editor.
		if (VRConfig.TABLET_UI) {
			edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		}
		// Fills the mClickFile fields and mNewFileName, so it must run before the suggested name
		// is set below.
		initFileDetails(inputFileName);
		edit.setSingleLine();
		edit.setText(mNewFileName);
		// Selecting everything lets the first keystroke replace the suggested name.
		edit.selectAll();

		InputFilter invalidCharacterFilter = VRListUtils
				.getInvalidCharacterInputFilter(mContext, textEntryView);
		// The length filter runs before the invalid-character filter from VRListUtils.
		edit.setFilters(new InputFilter[] {
				getInputFilterLengthFilter(edit), invalidCharacterFilter });

		// Built only when no other dialog is tracked; callers dismiss the previous dialog first.
		if (mAlertDlg == null) {
			mAlertDlg = new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getString(R.string.sp_save_new_file_NORMAL))
					.setView(textEntryView)
					.setPositiveButton(R.string.sp_dialog_save_NORMAL, null)
					.setNegativeButton(R.string.btn_cancel, null)
					.create();

			if (mAlertDlg != null) {
				// Button handlers are replaced in onShow because the buttons exist only after
				// show; this keeps the dialog open when validation in renameFile fails.
				mAlertDlg.setOnShowListener(getOnShowListener(edit));
				mAlertDlg.setOnDismissListener(getOnDismissListener());

				if (null != mAlertDlg.getWindow()) {
					// Asks the window to show the keyboard along with the dialog.
					mAlertDlg.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}

				mAlertDlg.show();

				if (null != mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE)) {
					// The keyboard request is posted, so it runs after the button's pending layout
					// work.
					mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE).post(
							getRunnable(edit));
				}
			}
		}
		// The first counter uses the prefilled length, for example a 12-character name gives 12
		// out of 50.
		mHelperText.setCounter(StringUtils.getHelperTextCounterFormat(edit
				.getText().toString().length(), 50));
		// The watcher receives the dialog and the inflated view, so it can react to each edit in
		// both.
		edit.addTextChangedListener(VRListUtils.getTextWatcher(
				mContext, mAlertDlg, textEntryView));
	}

	private void initFileDetails(String inputFileName) {
		// For example "/sdcard/rec/Voice.m4a" yields path "/sdcard/rec", name "Voice" and
		// extension ".m4a".
		File file = new File(inputFileName);
		mClickFileFullName = file.getAbsolutePath();
		mClickFilePath = file.getParent();
		mClickFileName = file.getName();
		// With an empty name, the extension keeps whatever an earlier call stored.
		if (mClickFileName != null && 0 < mClickFileName.length()) {
			VRLog.i(TAG, "Rename extension");
			mClickFileExtension = "."
					+ VRFileNameUtils.getFileExtentionName(mClickFileName);
			mClickFileName = VRFileNameUtils
					.getFileNameWithoutExtention(mClickFileName);
			VRLog.d(TAG, "mClickFileExtension = "+mClickFileExtension);
		}
		VRLog.i(TAG, "fullname = " + mClickFileFullName + ", path = "
				+ mClickFilePath + ", name = " + mClickFileName);

		// If any part is missing, mNewFileName keeps its previous value.
		if (file.getPath() != null && mClickFileName != null
				&& mClickFileExtension != null && mClickFileName.length() > 0
				&& mClickFileExtension.length() > 0) {
			// Derives a suggested name from the base name, folder and extension; a result over 50
			// characters falls back to the plain base name so it fits the field.
			mNewFileName = VRFileUtils.makeNewFileNumber(mClickFileName,
					mClickFilePath, mClickFileExtension);
			if (mNewFileName.length() > 50) {
				mNewFileName = mClickFileName;
			}
		}
	}

	InputFilter.LengthFilter getInputFilterLengthFilter(EditText edit) {
		final EditText edit_local = edit;
		// Subclasses LengthFilter(50) but overrides filter completely, so the limit and error
		// handling below are what apply.
		return new InputFilter.LengthFilter(50) {
			final String messageStr = mContext
					.getText(R.string.sp_cannot_enter_more_characters_NORMAL)
					.toString();
			final InputMethodManager mImm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// keep is the room left once the replaced range is removed: with 48 characters, no
				// selection and 5 typed, keep is 2.
				int keep = 50
						- (dest.length() - (dend - dstart));
				if (keep <= 0) {
					// Restarts the keyboard's input session on the field before flagging the
					// error.
					mImm.restartInput(edit_local);
					// The over-limit counter uses the text before this edit, since filter runs
					// before the field changes.
					mHelperText
							.setCounter(
									StringUtils
											.getHelperTextCounterFormat(
													edit_local.getText()
															.toString()
															.length(),
													50),
									true);
					mHelperText.setError(messageStr);
					return "";
				} else if (keep >= end - start) {
					// Returning null accepts the source unchanged.
					return null; // keep original
				} else {
					mImm.restartInput(edit_local);
					mHelperText
							.setCounter(
									StringUtils
											.getHelperTextCounterFormat(
													edit_local.getText()
															.toString()
															.length(),
													50),
									true);
					mHelperText.setError(messageStr);
					// Only the first keep characters of the insert are accepted; with keep 2 and
					// "hello" typed, "he" goes in.
					return source.subSequence(start, start + keep);
				}
			}
		};
	}

	private Runnable getRunnable(final EditText edit) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					// Does nothing if the dialog was dismissed before the posted runnable ran.
					if (mAlertDlg != null) {
						try {
							InputMethodManager imm = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null
									&& edit != null
									&& Resources.getSystem()
											.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								// Shown only when the system configuration is portrait.
								imm.showSoftInput(edit, 0);
							}
						} catch (Exception e) {
							VRLog.e(TAG, "IMM ERROR");
						}
					}
				} catch (NullPointerException e) {
					VRLog.e(TAG, "NullPointerException e");
				}
			}
		};
	}

	private DialogInterface.OnDismissListener getOnDismissListener() {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				VRLog.i(TAG, "createRenameDialog dismissed");
				// Clearing the field lets the next dialog be created.
				mAlertDlg = null;
				// Turns remote control back on when the player container is visible.
				if ((null != mContext)
						&& (mContext.findViewById(R.id.play_container)
								.getVisibility() == View.VISIBLE)) {
					IVRPlayServiceUtils.setRemoteControl(true);
				}
			}
		};
	}

	private DialogInterface.OnShowListener getOnShowListener(final EditText edit) {
		return new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// The positive button runs renameFile, which closes the dialog only on success;
				// the negative button just dismisses.
				if (mAlertDlg != null) {
					mAlertDlg.getButton(AlertDialog.BUTTON_POSITIVE)
							.setOnClickListener(getPositiveOnClickListener(edit));
					mAlertDlg.getButton(AlertDialog.BUTTON_NEGATIVE)
							.setOnClickListener(getNegativeOnClickListener());
				}
			}
		};
	}

	private void renameFile(EditText edit) {
		// Appending "" converts the Editable text to a String.
		String modifiedName = edit.getText() + "";
		VRLog.i(TAG, "modifiedName = " + modifiedName);
		// A name over 50 characters or one that VRFileDbUtils rejects shows an error and keeps the
		// dialog open.
		if (modifiedName.length() > 50
				|| VRFileDbUtils.isFileNameInvalid(modifiedName)) {
			VRLog.i(TAG, "Toast, input_text_invalid");
			mHelperText.setError(mContext
					.getString(R.string.input_text_invalid));
		} else {
			String inputText = modifiedName.trim();
			// Whitespace-only input returns silently, with no message.
			if (inputText == null || inputText.length() <= 0) {
				VRLog.i(TAG, "Toast, empty_text");
				return;
			}
			VRLog.i(TAG, "inputText = " + inputText);
			VRPlayerFragment mAudioPlayer = (VRPlayerFragment) mContext
					.getFragmentManager().findFragmentById(R.id.play_container); // PlayerFragment
			// Playback is stopped before the trim starts.
			mAudioPlayer.stopPlaying(0);

			// For example "Memo" with ".m4a" gives "Memo.m4a"; the extension may be the transcoded
			// one set by setAudioQualityValues.
			String newNameFile = inputText + mClickFileExtension;
			String oldName = mClickFileFullName;
			VRLog.i(TAG, "newNameFile : " + newNameFile);
			if (oldName == null) {
				mHelperText.setError(mContext
						.getString(R.string.input_text_invalid));
				return;
			} else {
				VRLog.i(TAG, "Rename oldname : " + oldName);
			}

			File sourceFile = new File(oldName);
			if (sourceFile != null) {
				if (!sourceFile.exists()) {
					mHelperText
							.setError(mContext
									.getString(R.string.sp_cannot_rename_NORMAL));
					return;
				}
				String refinedFileName = sourceFile.getParent()
						+ File.separator + newNameFile;

				// Reusing the source's own name counts as failure: an error appears and the text
				// is selected for retyping.
				if (oldName.equals(refinedFileName)) {
					VRLog.i(TAG, "Toast, rename_exist");
					mHelperText
							.setError(mContext
									.getString(R.string.sp_completing_request_failed_NORMAL));
					edit.selectAll();
					return;
				}
			}

			File destFile = null;
			if (sourceFile != null) {
				destFile = new File(sourceFile.getParent(), newNameFile);
				VRLog.i(TAG, "sourceFile = " + sourceFile.getAbsolutePath());
			}
			VRLog.d(TAG, "destFile = " + destFile.getAbsolutePath());
			// An existing regular file with the new name is refused the same way.
			if (destFile != null && destFile.isFile()) {
				VRLog.i(TAG, "destFile = " + destFile.getAbsolutePath());
				if (destFile.exists()) {
					VRLog.i(TAG, "Toast, rename_exist");
					mHelperText
							.setError(mContext
									.getString(R.string.sp_completing_request_failed_NORMAL));
					edit.selectAll();
					return;
				}
			}
			
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && edit != null) {
				// Hides the keyboard before the progress dialog appears.
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
			// The original full path is the input, and the trimmed base name, without extension,
			// is the output with overwrite off.
			startTrim(mVRTrimmer.getFileMode() ,mClickFileFullName, inputText, false);
			// The fields now describe the new file, so a later call starts from it.
			mClickFileFullName = mClickFilePath + "/" + newNameFile;
			mClickFileName = newNameFile;
			alertDlgDismiss();
		}
	}

	private View.OnClickListener getPositiveOnClickListener(final EditText edit) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renameFile(edit);
			}
		};
	}

	private View.OnClickListener getNegativeOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDlgDismiss();
			}
		};
	}

	private void showBookmarkDeleteDialog(final String mFullPathName) {
		VRLog.i(TAG, "-- showBookmarkDeleteDialog() START --");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (null != alertDialog) {
			// Positive overwrites despite the bookmarks; Cancel, and the cancel listener below,
			// return to the save-choice list.
			alertDialog
					.setMessage(mContext.getText(R.string.sp_overwrite_bookmarks))
					.setPositiveButton(R.string.sp_save_overwrite_NORMAL,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									startTrim(mVRTrimmer.getFileMode() ,mFullPathName, null, true);
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									showTrimSaveDialog(mFullPathName);
								}
							}).setCancelable(true);

			// This dialog replaces whatever mAlertDlg held.
			mAlertDlg = alertDialog.show();

			mAlertDlg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Back or an outside touch reopens the save-choice list, just as the
							// Cancel button does.
							showTrimSaveDialog(mFullPathName);
						}
					});
			mAlertDlg
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							VRLog.i(TAG,
									"showBookmarkDeleteDialog : onDismiss");
							mAlertDlg = null;
						}
					});
		}
	}

	/**
	 * it checks whether AlertDlg is Showing on the screen
	 *
	 * @return boolean (true: Showing, false: NOT showing)
	 */
	public boolean isAlertDlgShowing() {
		// Returns false both when no dialog is tracked and when the tracked one is not showing.
		if (mAlertDlg != null) {
			if (true == mAlertDlg.isShowing()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean startTrim(int fileMode, String input, String output, boolean isOverwrite) {
		VRLog.i(TAG, "-- startTrim() START --");
		int errCode;
		// A new Trimmer for each save, built with the file mode and the mode the trimmer screen
		// was entered in.
		trimmer = new Trimmer(mContext, fileMode, mVRModes.getTrimmerEnterMode());

		errCode = trimmer.setInputAudioPath(input);
		trimmer.isTranscodingNeeded(isTranscodingNeeded);
		// A negative code from setInputAudioPath aborts before anything is saved, with the error
		// shown in the rename helper if one exists.
		if (errCode < 0) {
			if (mHelperText != null) {
				mHelperText.setError("Input error");
			}
			return false;
		}
		trimmer.addItem();
		// Overwrite calls pass null and true; save-as passes the typed base name and false.
		trimmer.setOutputFileName(output, isOverwrite);
		
		// Marks a trim save as in progress; the progress dialog's back handler checks this flag
		// before cancelling.
		VRStatus.setTrimSaveFlag(true, trimmer);
		
		// The end bound is one millisecond short of the range end, so a 2000 to 5000 ms range is
		// passed as 2000 to 4999.
		trimmer.setTrimTime(mVRTrimRangePlayer.getStartDurationMills(), mVRTrimRangePlayer.getEndDurationMills() - 1);
		trimmer.save();

		// trimmer is now set, so the progress dialog can be shown.
		popTrimProgressDlg();
		
		// A quality choice applies to one save only and is cleared once the trim has started.
		resetTranscoding();
		return false;
	}
	
	/**
	 * Reset trimming transcoding feature
	 */
	public void resetTranscoding() {
		isTranscodingNeeded = false;
		// Option index 0 is the no-transcode entry, so the next picker opens with it selected.
		TrimmerInfo.sCurrTranscodingOption = 0;
	}
	
	public void showTranscodeOptions(final String fullPathName) {
		VRLog.i(TAG, "-- showTrimSaveDialog() START --");
		String title = mContext.getResources().getString(R.string.sp_audio_quality);

		// Options are computed before the guard, so a name without a dot throws even when the
		// picker is already open.
		final String[] options = getTranscodeOptions(fullPathName);
		// Returns while a picker is already open; the adapter is cleared on dismiss.
		if (mTranscodingOptionAdapter != null) {
			return;
		}

		mTranscodingOptionAdapter = new ArrayAdapter<String>(mContext,
				R.layout.simple_list_item_single_choice, options);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (alertDialog != null) {
			// The previous choice, kept in TrimmerInfo, is preselected.
			alertDialog.setTitle(title).setSingleChoiceItems(mTranscodingOptionAdapter, TrimmerInfo.sCurrTranscodingOption, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice is applied and remembered, then the picker closes.
					setAudioQualityValues(which, mTranscodingOptionAdapter.getItem(which), fullPathName);
					TrimmerInfo.sCurrTranscodingOption = which;
					alertDlgDismiss();
				}
			}).setNegativeButton(R.string.btn_cancel, null);

			mAlertDlg = alertDialog.show();

			mAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					VRLog.i(TAG, "showAlertDialog dismissed");
					mTranscodingOptionAdapter = null;
					mAlertDlg = null;
				}
			});
		}
	}
	
	public String[] getTranscodeOptions(String inputFileName) {
		// The extension includes the dot; with no dot, lastIndexOf gives -1 and substring throws.
		String extension = inputFileName.substring(inputFileName.lastIndexOf("."));
		VRLog.i(TAG, "-- getTranscodeOptions() START --" + extension);
		// Matching is case-sensitive, so ".FLAC" falls through to the AMR list.
		if (extension.equals(".flac") || extension.equals(".wav")) {
			return mContext.getResources().getStringArray(R.array.audio_quality_flacwav);
		} else if (extension.equals(".m4a") || extension.equals(".3gp")) {
			return mContext.getResources().getStringArray(R.array.audio_quality_aac);
		} else {
			// .amr, mp3, etc
			return mContext.getResources().getStringArray(R.array.audio_quality_amr);
		}
	}
	
	/**
	 * Set the user selected quality options to global variables 
	 */
	public void setAudioQualityValues(int which, String audioQuality, String inputFileName) {
		// Index 0 turns transcoding off and restores the extension taken from the input file.
		if (which == 0) {
			resetTranscoding();
			// normal, i.e. no transcode
			mClickFileExtension = inputFileName.substring(inputFileName.lastIndexOf("."));
		} else {
			isTranscodingNeeded = true;
			
			// Any non-zero choice whose label contains the medium string picks AAC; every other
			// non-zero choice picks AMR-NB.
			if(audioQuality.contains(mContext.getResources().getString(R.string.audio_quality_medium))) {
				// Medium gives 48 kHz AAC at 96 kbps in a 3GPP container with a ".m4a" extension.
				TrimmerInfo.sAudioOutputFormat = MediaRecorder.OutputFormat.THREE_GPP;
				TrimmerInfo.sAudioSamplingRate = 48000;
				TrimmerInfo.sAudioEncoder = MediaRecorder.AudioEncoder.AAC;
				TrimmerInfo.sFileExtn = ".m4a";
				TrimmerInfo.sAudioBitrate = 96000;
				mClickFileExtension =TrimmerInfo.sFileExtn;
			} else {
				// The fallback gives 8 kHz AMR-NB at 8 kbps with an ".amr" extension.
				TrimmerInfo.sAudioOutputFormat = MediaRecorder.OutputFormat.AMR_NB;
				TrimmerInfo.sAudioSamplingRate = 8000;
				TrimmerInfo.sAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
				TrimmerInfo.sFileExtn = ".amr";
				TrimmerInfo.sAudioBitrate = 8000;
				// The new extension is what renameFile appends to the typed name.
				mClickFileExtension =TrimmerInfo.sFileExtn;
			}
		}
	}
}
