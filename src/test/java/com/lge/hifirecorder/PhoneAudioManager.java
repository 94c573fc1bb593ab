package com.lge.hifirecorder;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The phone's AudioManager.setParameters takes "key=value" with or without the closing ';' (the
 * audio HAL splits on ';'); Robolectric's fake accepts only the form with it. This host part adds
 * the ';' the app's single pairs leave out, so they reach the fake as they reach a phone.
 */
@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
