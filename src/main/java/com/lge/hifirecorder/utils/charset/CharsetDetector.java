/*
 * The input bytes sit in package-visible fields that each recognizer reads through the detector
 * passed to match, and detect asks the recognizers in a fixed order and keeps the top score.
 * setText has to come before detect, since the recognizers read fRawInput.
 */
package com.lge.hifirecorder.utils.charset;

/**
 * Guesses the charset of a byte buffer with the recognizers of this package: UTF-8, UTF-16 BE/LE
 * (by byte-order mark) and UTF-32 BE/LE.
 */
public class CharsetDetector {

    /** read by the recognizers */
    byte[] fRawInput;
    int fRawLength;

    /**
     * Order decides ties: only a strictly greater confidence replaces the best, so an earlier
     * recognizer, such as UTF-8, wins over a later one with an equal score.
     */
    private static final CharsetRecognizer[] RECOGNIZERS = {
            new CharsetRecog_UTF8(),
            new CharsetRecog_Unicode.CharsetRecog_UTF_16_BE(),
            new CharsetRecog_Unicode.CharsetRecog_UTF_16_LE(),
            new CharsetRecog_Unicode.CharsetRecog_UTF_32_BE(),
            new CharsetRecog_Unicode.CharsetRecog_UTF_32_LE()
    };

    public CharsetDetector() {
    }

    public void setText(byte[] in) {
        fRawInput = in;
        // A null array throws NullPointerException here; otherwise the whole array is taken as the
        // text.
        fRawLength = in.length;
    }

    /**
     * Runs every recognizer over the text and returns the one with the highest confidence (the
     * first of equals), or null when none is above 0.
     */
    public CharsetMatch detect() {
        CharsetMatch best = null;
        // Starting at 0 means a recognizer scoring 0 or less can never be chosen.
        int bestConfidence = 0;
        for (CharsetRecognizer recognizer : RECOGNIZERS) {
            int confidence = recognizer.match(this);
            if (confidence > bestConfidence) {
                bestConfidence = confidence;
                // Example: scores 0, 100, 0, 0, 0 pick the second recognizer, the UTF-16 BE one.
                best = new CharsetMatch(recognizer.getName());
            }
        }
        return best;
    }
}
