/*
 * Scores from 0 to 100 how likely the raw input is UTF-8. match detects the EF BB BF byte order
 * mark. checkSequence counts complete multi-byte sequences as valid and malformed lead or
 * continuation bytes as invalid. checkConfidence turns those counts and the mark into the score.
 */
package com.lge.hifirecorder.utils.charset;

class CharsetRecog_UTF8 extends CharsetRecognizer {

    /**
     * Tunable heuristic parameters
     */
    private static final int MIN_PAIR_COUNTS = 3;
    private static final int MAX_BAD_PAIR_COUNTS = 0;
    private static final int MAX_BAD_PAIR_RATIO = 10;

    @Override
    String getName() {
        return "UTF-8";
    }

    @Override
    int match(CharsetDetector det) {
        byte[] input = det.fRawInput;
        // The length test keeps the three reads within fRawLength; shorter input counts as having
        // no mark.
        boolean hasBOM = det.fRawLength >= 3
                && (input[0] & 0xFF) == 0xef
                && (input[1] & 0xFF) == 0xbb
                && (input[2] & 0xFF) == 0xbf;

        return checkSequence(det, hasBOM);
    }

    int checkSequence(CharsetDetector det, boolean hasBOM) {
        int i;
        int trailBytes = 0;
        int numValid = 0;
        int numInvalid = 0;
        byte[] input = det.fRawInput;
        int confidence;

        for (i = 0; i < det.fRawLength; i++) {
            byte b = input[i];

            if ((b & 0x80) == 0) { // ASCII byte
                continue;
            }

            // Lead bytes 110xxxxx, 1110xxxx and 11110xxx announce 1, 2 or 3 continuation bytes;
            // any other byte with the top bit set counts as invalid.
            if ((b & 0xe0) == 0xc0 ||
                    (b & 0xf0) == 0xe0 ||
                    (b & 0xf8) == 0xf0) {

                trailBytes = calculateTrailBytes(trailBytes, b);
            } else {
                // Once more than five invalid lead bytes are seen, the scan stops and scores the
                // counts gathered so far.
                if (++numInvalid > 5) {
                    break;
                }
                trailBytes = 0;
            }

            // Consume the trail bytes that follow the lead byte
            for (i++; i < det.fRawLength; i++) {
                if ((input[i] & 0xc0) != 0x080) {
                    numInvalid++;
                    break;
                }
                if (--trailBytes == 0) {
                    numValid++;
                    break;
                }
            }
        }

        confidence = checkConfidence(numInvalid, numValid, hasBOM);

        return confidence;
    }

    int calculateTrailBytes(int trailBytes, int b) {
        if ((b & 0xe0) == 0xc0) {
            trailBytes = 1;
        } else if ((b & 0xf0) == 0xe0) {
            trailBytes = 2;
        } else if ((b & 0xf8) == 0xf0) {
            trailBytes = 3;
        }

        return trailBytes;
    }

    int checkConfidence(int numInvalid, int numValid, boolean hasBOM) {
        int confidence;

        // MAX_BAD_PAIR_COUNTS is 0, so these tests mean no invalid bytes. Without a mark, 4 valid
        // gives 100, 2 valid gives 80, and none at all (pure ASCII or empty input) gives 10. 25
        // valid with 2 invalid gives 25, because 25 > 20.
        if (hasBOM && numInvalid == MAX_BAD_PAIR_COUNTS) {
            confidence = 100;
        } else if (hasBOM && (numValid > numInvalid * MAX_BAD_PAIR_RATIO)) {
            confidence = 80;
        } else if (numValid > MIN_PAIR_COUNTS && numInvalid == MAX_BAD_PAIR_COUNTS) {
            confidence = 100;
        } else if (numValid > MAX_BAD_PAIR_COUNTS && numInvalid == MAX_BAD_PAIR_COUNTS) {
            confidence = 80;
        } else if (numValid == MAX_BAD_PAIR_COUNTS && numInvalid == MAX_BAD_PAIR_COUNTS) {
            confidence = 10;
        } else if (numValid > (numInvalid * MAX_BAD_PAIR_RATIO)) {
            confidence = 25;
        } else {
            confidence = 0;
        }

        return confidence;
    }
}
