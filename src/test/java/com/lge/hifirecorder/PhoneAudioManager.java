/*
 * Replaces AudioManager's parameter and device calls under Robolectric with static state that
 * every instance shares. setParameters and getParameters work on one map, and parameter lets a
 * test read that map directly. getDevices reads two device lists that only plugHeadset fills. Each
 * store has its own lock, and reset clears both between tests.
 */
package com.lge.hifirecorder;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The phone's audio parameters (AudioManager.setParameters/getParameters) as the audio HAL keeps them:
 * one store for the whole device, whichever context's AudioManager writes or reads it, and "key=value"
 * taken with or without the closing ';'. Robolectric's fake keeps a store per AudioManager instance and
 * refuses a pair without ';'. Likewise the devices plugged into the phone (getDevices) are the
 * device's, not one AudioManager's; plugHeadset plugs a wired headset as the phone reports it.
 */
@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {

    /**
     * Keys stay in the order they were first set. Setting the same key again replaces its value in
     * place.
     */
    private static final Map<String, String> sParameters = new LinkedHashMap<>();
    /**
     * sOutputs also serves as the lock for sInputs, so the two lists are always changed and read
     * together.
     */
    private static final List<AudioDeviceInfo> sOutputs = new ArrayList<>();
    private static final List<AudioDeviceInfo> sInputs = new ArrayList<>();

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        synchronized (sParameters) {
            // Splitting on ';' makes the trailing ';' optional: "a=1" and "a=1;" each give one
            // pair. Only the first '=' splits, so "k=x=y" stores "x=y" under k. A pair with no '='
            // or an empty key (eq <= 0) is dropped.
            for (String pair : keyValuePairs.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    sParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        // Example: with a=1 stored, the keys "a;c" give "a=1". Keys that are absent are left out,
        // and no match at all gives an empty string.
        StringBuilder out = new StringBuilder();
        synchronized (sParameters) {
            for (String key : keys.split(";")) {
                String value = sParameters.get(key);
                if (value != null) {
                    out.append(out.length() > 0 ? ";" : "").append(key).append('=').append(value);
                }
            }
        }
        return out.toString();
    }

    @Implementation
    @Override
    public AudioDeviceInfo[] getDevices(int flags) {
        List<AudioDeviceInfo> devices = new ArrayList<>();
        synchronized (sOutputs) {
            // When both flags are set, outputs come before inputs in one array. The lists are
            // copied under the lock, so a later plug never changes an array already returned.
            if ((flags & AudioManager.GET_DEVICES_OUTPUTS) != 0) {
                devices.addAll(sOutputs);
            }
            if ((flags & AudioManager.GET_DEVICES_INPUTS) != 0) {
                devices.addAll(sInputs);
            }
        }
        return devices.toArray(new AudioDeviceInfo[0]);
    }

    /**
     * A wired headset (with or without its microphone) goes into the jack: the phone lists it as an
     * output (and input) device and sends the sticky ACTION_HEADSET_PLUG; unplugging undoes both.
     */
    public static void plugHeadset(boolean plugged, boolean withMic) {
        synchronized (sOutputs) {
            // Clearing first makes each call replace the jack's whole state: there is one headset
            // at most, and an unplug leaves no devices.
            sOutputs.clear();
            sInputs.clear();
            if (plugged) {
                sOutputs.add(AudioDeviceInfoBuilder.newBuilder().setType(withMic
                        ? AudioDeviceInfo.TYPE_WIRED_HEADSET : AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build());
                if (withMic) {
                    sInputs.add(AudioDeviceInfoBuilder.newBuilder()
                            .setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build());
                }
            }
        }
        // The broadcast is sent after the lock is released. Because it is sticky, a receiver
        // registered later still gets the last plug state.
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", plugged ? 1 : 0)
                .putExtra("microphone", withMic ? 1 : 0)
                .putExtra("name", "Headset");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(plug);
    }

    /** The value the device's audio parameters hold for this key, or null. */
    public static String parameter(String key) {
        synchronized (sParameters) {
            return sParameters.get(key);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sParameters) {
            sParameters.clear();
        }
        synchronized (sOutputs) {
            sOutputs.clear();
            sInputs.clear();
        }
    }
}
