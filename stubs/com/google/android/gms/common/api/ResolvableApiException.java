/*
 * Stand-in for Google Play services' ResolvableApiException (play-services-basement): a failure
 * the user can fix through the screen its resolution opens. SettingsClient raises it when
 * location is off, with Android's location settings as the resolution.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    private final PendingIntent mResolution;

    public ResolvableApiException(PendingIntent resolution) {
        super("Resolution required");
        mResolution = resolution;
    }

    /** Starts the resolution; its result comes to the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0,
                0, 0);
    }
}
