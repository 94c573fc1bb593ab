/*
 * Checks CircularFifoQueue with capacity 3: after seven adds only the last three remain, with the
 * oldest at index 0, and clear empties it for reuse; reading past the size throws.
 */
package com.lge.hifirecorder.customview.wave.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The wave's point queue: bounded, a full queue drops its oldest point, get(0) is the oldest. */
public class CircularFifoQueueTest {

    @Test
    public void fullQueueDropsTheOldest() {
        CircularFifoQueue<Integer> q = new CircularFifoQueue<>(3);
        for (int i = 1; i <= 7; i++) {
            // add returns true even when the queue is full and drops a value to make room.
            assertEquals(true, q.add(i));
            // The size goes 1, 2, 3 and then stays at 3.
            assertEquals(Math.min(i, 3), q.size());
            // the newest point is always at the end
            assertEquals(Integer.valueOf(i), q.get(q.size() - 1));
        }
        // After adding 1 to 7, values 1 to 4 have been dropped, which leaves 5, 6, 7.
        assertEquals(Integer.valueOf(5), q.get(0));
        assertEquals(Integer.valueOf(6), q.get(1));
        assertEquals(Integer.valueOf(7), q.get(2));

        q.clear();
        assertEquals(0, q.size());
        q.add(8);
        assertEquals(1, q.size());
        assertEquals(Integer.valueOf(8), q.get(0));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void noPointPastTheSize() {
        CircularFifoQueue<Integer> q = new CircularFifoQueue<>(3);
        q.add(1);
        // Index 1 is within the capacity of 3 but past the size of 1, so it must throw.
        q.get(1);
    }
}
