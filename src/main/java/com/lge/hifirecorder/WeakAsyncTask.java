/*
 * Wraps AsyncTask so that the task holds its target only through a weak reference, which leaves
 * the target free to be garbage-collected while work is pending. Each final lifecycle callback
 * looks up the target and forwards to the overload that takes it only if the target is still
 * reachable. Subclasses implement doInBackground(target, params) and may override the pre and post
 * overloads.
 */
package com.lge.hifirecorder;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {
  protected WeakReference<WeakTarget> mTarget;

  public WeakAsyncTask(WeakTarget target) {
    mTarget = new WeakReference<WeakTarget>(target);
  }

  @Override
  final protected void onPreExecute() {
    WeakTarget target = mTarget.get();
    if (target != null) {
      this.onPreExecute(target);
    }
  }

  @Override
  final protected Result doInBackground(Params... params) {
    WeakTarget target = mTarget.get();
    if (target != null) {
      return this.doInBackground(target, params);
    }
    // Once the target is collected, no work runs and the result is null; onPostExecute then skips
    // the callback as well, because a cleared reference stays cleared.
    return null;
  }

  @Override
  final protected void onPostExecute(final Result result) {
    WeakTarget target = mTarget.get();
    if (target != null) {
      this.onPostExecute(target, result);
    }
  }

  protected void onPreExecute(WeakTarget target) {
  }

  protected abstract Result doInBackground(WeakTarget target, Params... params);

  protected void onPostExecute(WeakTarget target, final Result result) {
  }
}
