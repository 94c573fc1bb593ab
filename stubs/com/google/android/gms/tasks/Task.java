/*
 * Stand-in for Google Play services' Task (play-services-tasks), for operations that finish at
 * once: it holds either a result or a failure. As with the real Task, listeners are called on the
 * main thread, never from inside the add call; an activity-scoped listener is dropped once its
 * activity is destroyed.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** A finished task: exception null means success with result. */
    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final Activity activity,
            final OnFailureListener listener) {
        if (!isSuccessful()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This stub drops the call only once the activity is destroyed, unlike Play
                    // services, which already removes an activity-scoped listener at the
                    // activity's onStop.
                    if (!activity.isDestroyed()) {
                        listener.onFailure(mException);
                    }
                }
            });
        }
        return this;
    }
}
