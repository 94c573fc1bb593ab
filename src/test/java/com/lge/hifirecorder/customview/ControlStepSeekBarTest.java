/*
 * Checks the two step bars against the resource arrays of low-cut and limiter values, by dragging,
 * by setting values, and through the preset progress indexes from VRUtils. sweep touches the bar
 * at every y from 0 to 1498 in steps of 2 with a down, a move and an up. It records the value
 * reported on each release and keeps each run of equal values only once, so the result is the
 * bar's steps in order from top to bottom. assertRoundTrip relies on the listener that sweep
 * installs, so sweep must run on a bar first.
 */
package com.lge.hifirecorder.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lge.hifirecorder.R;
import com.lge.hifirecorder.utils.VRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The LCF and LMT step bars as ControlSeekBarUIHelper sets them up: positions, values, off. */
@RunWith(RobolectricTestRunner.class)
public class ControlStepSeekBarTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The last value passed to onBarTouchUp, written by the listener that sweep sets.
     */
    private int mReported;

    /** Drags down the whole bar, releasing at every y: the values reported, top to bottom, each once. */
    private int[] sweep(ControlStepSeekBar bar) {
        bar.setListener(new ControlStepSeekBar.OnAudioControlStepBarListener() {
            @Override
            public void onBarTouchUp(int pos) {
                mReported = pos;
            }
        });
        List<Integer> seen = new ArrayList<>();
        for (int y = 0; y < 1500; y += 2) {
            touch(bar, MotionEvent.ACTION_DOWN, y);
            touch(bar, MotionEvent.ACTION_MOVE, y);
            touch(bar, MotionEvent.ACTION_UP, y);
            // After every release, the reported value must equal the bar's own current value.
            assertEquals(mReported, bar.getCurrentValue());
            // The stored Integer is unboxed for the compare with the int, so a run of equal values
            // is recorded once.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != mReported) {
                seen.add(mReported);
            }
        }
        int[] values = new int[seen.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = seen.get(i);
        }
        return values;
    }

    private static void touch(ControlStepSeekBar bar, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 10 and meta state at 0; only y changes from one touch to the next.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Each value set is the value the bar then holds and reports again on release. */
    private void assertRoundTrip(ControlStepSeekBar bar, int[] values) {
        for (int value : values) {
            bar.setProgress(value);
            assertEquals(value, bar.getCurrentValue());
            // A bare up at y 0 must report the value just set, not a value taken from the touch
            // position.
            touch(bar, MotionEvent.ACTION_UP, 0);
            assertEquals(value, mReported);
        }
    }

    @Test
    public void lowCutBarReportsTheLowCutEntries() {
        ControlStepSeekBar lcf = new ControlStepSeekBar(mApp, null);
        lcf.init(75, 3, 150, "LCF", "Hz");
        assertEquals(150, lcf.getCurrentValue());

        int[] entries = mApp.getResources().getIntArray(R.array.entries_low_cut_filters);
        // the largest value at the top; 0 (off) at the bottom
        assertArrayEquals(new int[] {225, 150, 75, 0}, sweep(lcf));
        // The entries run the other way, bottom to top, so entry i is progress i, as the loop
        // below checks.
        assertArrayEquals(new int[] {0, 75, 150, 225}, entries);
        assertRoundTrip(lcf, entries);
        for (int i = 0; i < entries.length; i++) {
            assertEquals(i, VRUtils.getPresetLCFProgress(mApp, entries[i]));
        }

        // the unset preset value (-1) leaves the bar as it is
        lcf.setProgress(-1);
        // 225 is still there from the last value of the round trip.
        assertEquals(225, lcf.getCurrentValue());
    }

    @Test
    public void limiterBarHasOffAsOneAndReportsTheLimiterEntries() {
        ControlStepOffSeekBar lmt = new ControlStepOffSeekBar(mApp, null);
        lmt.init(-3, 4, 0, "LMT", "dB");
        assertEquals(0, lmt.getAccLmtValue());

        int[] entries = mApp.getResources().getIntArray(R.array.entries_limiter_values);
        // off (1) above 0 dB, then ever lower limits
        assertArrayEquals(new int[] {1, 0, -3, -6, -9}, sweep(lmt));
        assertArrayEquals(new int[] {1, 0, -3, -6, -9}, entries);
        assertRoundTrip(lmt, entries);

        // Setting off (1) reads back as 1 from getAccLmtValue too.
        lmt.setProgress(1);
        assertEquals(1, lmt.getAccLmtValue());
        // index 1 (0 dB) is the default limiter progress; -3 dB and -6 dB are positions 2 and 3
        assertEquals(1, VRUtils.getPresetLMTProgress(mApp, 0));
        assertEquals(2, VRUtils.getPresetLMTProgress(mApp, -3));
        assertEquals(3, VRUtils.getPresetLMTProgress(mApp, -6));
    }
}
