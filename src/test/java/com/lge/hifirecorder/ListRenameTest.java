/*
 * Checks the rename dialog reached from selection mode. setUp adds a newer recording so that
 * Meeting is the second row, long-presses Meeting and clicks the rename button. One test enters a
 * new base name and expects the file renamed with its .m4a extension kept and the list showing the
 * new path. The other checks three refusals. A typed slash is dropped with an error in the helper
 * text. A blank name is refused on confirm while the dialog stays open. An empty name leaves both
 * dialog and file in place.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.HelperTextLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rename a recording from the list's selection mode; bad names are refused in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListRenameTest {

    private VRListPlayActivity mActivity;
    private String mPath;

    @Before
    public void setUp() throws Exception {
        ListScreen.setUpDevice();
        // Other is newer, so it is row 0 and Meeting is row 1, which the rename check later relies
        // on.
        ListScreen.record("Other.m4a", 1700000100L);
        mPath = ListScreen.record("Meeting.m4a", 1700000000L);
        mActivity = ListScreen.launch(ListScreen.listIntent()).get();
        ListScreen.longPressRow(mActivity, mPath);
        mActivity.findViewById(R.id.listRenameButton).performClick();
        // Settling after the click lets the rename dialog appear, so the tests can fetch it as the
        // latest dialog.
        ListScreen.settle();
    }

    @Test
    public void renamesTheFileKeepingItsExtension() {
        AlertDialog dialog = ListScreen.dialog();
        EditText edit = (EditText) dialog.findViewById(R.id.username_edit);
        // The field is pre-filled with the name without its extension.
        assertEquals("Meeting", edit.getText().toString());

        edit.setText("Budget review");
        ListScreen.press(dialog, AlertDialog.BUTTON_POSITIVE);

        // Only the base name is typed, so the expected file gets .m4a appended in the same folder.
        File renamed = new File(new File(mPath).getParent(), "Budget review.m4a");
        assertFalse(dialog.isShowing());
        assertFalse(new File(mPath).exists());
        assertTrue(renamed.exists());
        // Row 1 must now hold the renamed path, still below Other.
        assertEquals(renamed.getAbsolutePath(), ListScreen.rows(mActivity)[1]);
    }

    @Test
    public void refusesInvalidAndEmptyNames() {
        AlertDialog dialog = ListScreen.dialog();
        EditText edit = (EditText) dialog.findViewById(R.id.username_edit);
        HelperTextLayout helper = (HelperTextLayout) dialog.findViewById(R.id.helperText);

        // The keyboard types "/": the character is refused and the helper text says why.
        edit.getText().append("/");
        // Appending goes through the field's input filter, which drops the slash, so the text is
        // unchanged.
        assertEquals("Meeting", edit.getText().toString());
        assertEquals(mActivity.getString(R.string.sp_invalid_character_NORMAL),
                String.valueOf(helper.getError()));

        // Whitespace alone passes the input filter but is rejected on confirm with a different
        // message, and the dialog stays open.
        edit.setText("   ");
        ListScreen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.input_text_invalid), String.valueOf(helper.getError()));

        edit.setText("");
        // The positive button may be disabled for an empty field, so it is pressed only if
        // enabled; either way the dialog and the file must remain.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()) {
            ListScreen.press(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(dialog.isShowing());
        assertTrue(new File(mPath).exists());
    }
}
