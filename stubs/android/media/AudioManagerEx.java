/*
 * Stand-in for the vendor's AudioManagerEx (an AudioManager subclass in android.media). Callers use
 * only members that AudioManager already has (stream constants, adjustStreamVolume, audio focus,
 * setParameters, ...), so it adds none. The audio service of stock Android is a plain
 * AudioManager, which is why the callers that run keep it as AudioManager (see the README).
 */
package android.media;

public class AudioManagerEx extends AudioManager {
}
