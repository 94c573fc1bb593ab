/*
 * Launches the recorder through RecorderScreen, clicks the Help item and follows each activity
 * start by hand. The intent started for result with request 6 is rebuilt as a HelpListActivity,
 * each row click yields a HelpItemActivity intent, and that page is built and its visible text
 * collected. PAGES pairs each of the four topics, in list order, with its title and description
 * strings.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.hifirecorder.help.HelpItemActivity;
import com.lge.hifirecorder.help.HelpListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Without the vendor's help app, the recorder's Help item opens the list of four topics, and each
 * topic opens its page: title, picture and description.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest extends RecorderScreen {

    /**
     * Row i must open the page for PAGES[i], so this order has to match the help_menu_items array.
     */
    private static final int[][] PAGES = {
        {R.string.sp_help_hd_audio_recorder, R.string.sp_help_hd_audio_recorder_desc},
        {R.string.sp_recording_modes, R.string.sp_recording_modes_desc},
        {R.string.sp_options_studio_mode, R.string.sp_help_studio_mode_desc},
        {R.string.sp_mic_controller_setting_title, R.string.sp_help_mic_controller_setting_desc},
    };

    @Test
    public void helpMenuOpensTopicListAndEachTopicItsPage() {
        launch();
        SettingsQualityTest.frontScreen();
        shadowOf(activity).clickMenuItem(3012);
        Intent listIntent = startedForResult(activity, 6);
        assertEquals(HelpListActivity.class.getName(), listIntent.getComponent().getClassName());
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class, listIntent).setup().get();
        SettingsQualityTest.frame();

        assertTrue(texts(list.getWindow().getDecorView()).contains(list.getString(R.string.sp_help_NORMAL)));
        ListView topics = list.findViewById(R.id.help_list);
        assertEquals(4, topics.getCount());
        for (int i = 0; i < PAGES.length; i++) {
            // getChildAt counts laid-out children from the first visible one, so index i equals
            // the adapter position only while the list sits at its top with all four rows shown.
            View row = topics.getChildAt(i);
            assertEquals(list.getResources().getStringArray(R.array.help_menu_items)[i],
                    ((TextView) row.findViewById(R.id.help_text)).getText().toString());
            shadowOf(topics).performItemClick(i);

            Intent pageIntent = startedForResult(list, 6);
            assertEquals(HelpItemActivity.class.getName(), pageIntent.getComponent().getClassName());
            // The page learns its topic only from the Position extra, which ties row i to page i.
            assertEquals(i, pageIntent.getIntExtra("Position", -1));
            HelpItemActivity page = Robolectric.buildActivity(HelpItemActivity.class, pageIntent).setup().get();
            String shown = texts(page.getWindow().getDecorView());
            String title = page.getString(PAGES[i][0]);
            // Only the text before the first newline has to appear, so the rest of a multi-line
            // description is not checked.
            String firstLine = page.getString(PAGES[i][1]).split("\n")[0];
            assertTrue(shown, shown.contains(title) && shown.contains(firstLine));
            assertNotNull(((ImageView) page.findViewById(R.id.help_image)).getDrawable());
        }
    }

    /** Every text on screen, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown also fails when an ancestor is hidden, so texts in hidden parts of the screen
        // are left out.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so a parent's own text comes before its children's, in child order.
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
