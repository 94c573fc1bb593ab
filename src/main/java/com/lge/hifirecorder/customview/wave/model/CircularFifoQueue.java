/*
 * Elements live in a fixed array used as a ring: mStart marks the oldest slot and mSize the filled
 * count, so logical index i sits at (mStart + i) % capacity. add and get run in constant time, and
 * clear empties the ring and restarts it at slot 0.
 */
package com.lge.hifirecorder.customview.wave.model;

import java.util.Arrays;

/**
 * A first-in first-out queue of fixed capacity. Adding to a full queue drops the oldest element,
 * so size() never exceeds the capacity. get(0) is the oldest element, get(size() - 1) the newest.
 */
public class CircularFifoQueue<E> {

    private final Object[] mElements;
    /** index of the oldest element */
    private int mStart = 0;
    private int mSize = 0;

    public CircularFifoQueue(int capacity) {
        // Capacity must be positive: with 0, the first add takes the full branch and throws
        // ArrayIndexOutOfBoundsException.
        mElements = new Object[capacity];
    }

    public boolean add(E element) {
        // When full, the new element overwrites the oldest slot and the start moves on: capacity 3
        // holding A,B,C with mStart 0, adding D gives D,B,C with mStart 1, so get(0) is B and
        // get(2) is D.
        if (mSize == mElements.length) {
            mElements[mStart] = element;
            mStart = (mStart + 1) % mElements.length;
        } else {
            mElements[(mStart + mSize) % mElements.length] = element;
            mSize++;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= mSize) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + mSize);
        }
        return (E) mElements[(mStart + index) % mElements.length];
    }

    public int size() {
        return mSize;
    }

    public void clear() {
        // Nulling every slot drops references to removed elements so they can be collected.
        Arrays.fill(mElements, null);
        mStart = 0;
        mSize = 0;
    }
}
