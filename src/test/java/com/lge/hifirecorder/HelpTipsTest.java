/*
 * Walks the tips flow by hand. The intent the recorder started for the tips request is used to
 * build HelpActivity, whose Next button pages the ViewPager and, on the last page, finishes with
 * RESULT_OK. That result is fed back to the recorder, which has to keep running, and a fresh
 * launch must then start no tips activity, since the tips setting now reads 0.
 */
package com.lge.hifirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lge.hifirecorder.help.HelpActivity;
import com.lge.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On a first start the recorder shows the tips (request 10004); Next pages through the four
 * tips, Done on the last one clears the tips setting, and the recorder does not show them again.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTipsTest extends RecorderScreen {

    @Test
    public void firstStartShowsTipsOnceAndDoneClearsTheSetting() {
        launch();
        SettingsQualityTest.frontScreen();
        Intent tipsIntent = startedForResult(activity, CommonUtils.REQ_CODE_INIT_GUIDE);
        assertEquals(HelpActivity.class.getName(), tipsIntent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, tipsIntent).setup().get();
        ViewPager pager = help.findViewById(R.id.help_pager_layout);
        Button next = help.findViewById(R.id.tip_help_next_button);
        Button prev = help.findViewById(R.id.tip_help_previous_button);
        assertEquals(4, pager.getAdapter().getCount());
        // Previous is GONE on the first page and must be visible from page 1 on.
        assertEquals(View.GONE, prev.getVisibility());
        for (int page = 1; page < 4; page++) {
            next.performClick();
            // Lets queued work run before the pager's current item is read.
            settle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(View.VISIBLE, prev.getVisibility());
        }
        // On page 3, the last of four, Next must read Done.
        assertEquals(help.getString(R.string.sp_done_NORMAL), next.getText().toString());
        next.performClick();

        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        // The default of 1 means a missing setting would fail here, so 0 shows that Done wrote it.
        assertEquals(0, Settings.System.getInt(help.getContentResolver(), "help_settings_hifi_recorder_tips", 1));

        // Hands the tips result to the recorder as if the framework delivered it.
        shadowOf(activity).receiveResult(tipsIntent, Activity.RESULT_OK, shadowOf(help).getResultIntent());
        assertFalse(activity.isFinishing());
        // Tearing down and launching anew checks the stored setting on a new start, not just on
        // the same activity.
        controller.pause().stop().destroy();
        launch();
        assertNull("tips shown again", startedForResult(activity, CommonUtils.REQ_CODE_INIT_GUIDE));
    }
}
