/*
 * Holds the UTF-32 and UTF-16 recognizers, each returning a score from 0 to 100. The two UTF-32
 * classes share one match, which decodes the buffer four bytes at a time through the subclass's
 * getChar. It scores the share of in-range code points, and a leading U+FEFF raises the score. The
 * UTF-16 classes decide from the byte order mark alone.
 */
package com.lge.hifirecorder.utils.charset;

abstract class CharsetRecog_Unicode extends CharsetRecognizer {

    /**
     * Tunable heuristic parameters
     */
    private static final int MIN_PAIR_COUNTS = 3;
    private static final int MAX_BAD_PAIR_COUNTS = 0;
    private static final int MAX_BAD_PAIR_RATIO = 10;

    @Override
    abstract String getName();

    @Override
    abstract int match(CharsetDetector det);

    /**
     * Helper class for UTF-32
     */
    abstract static class CharsetRecog_UTF_32 extends CharsetRecog_Unicode {

        abstract int getChar(byte[] input, int index);

        @Override
        int match(CharsetDetector det) {

            int numValid = 0;
            int numInvalid = 0;
            boolean hasBOM = false;
            int confidence = 0;

            byte[] input = det.fRawInput;

            // Fewer than four bytes cannot hold one code unit, so the score is 0.
            if (det.fRawLength < 4) {
                return 0;
            }

            if (getChar(input, 0) == 0x0000FEFF) {
                hasBOM = true;
            }

            // Rounds down to a multiple of four so getChar never reads past the last full unit.
            // For example, 10 bytes give a limit of 8: two units are read and the last two bytes
            // are ignored.
            int limit = (det.fRawLength / 4) * 4;

            for (int i = 0; i < limit; i += 4) {
                int ch = getChar(input, i);

                // Negative values (top bit set), values at or above 0x10FFFF and the surrogate
                // range D800–DFFF count as invalid.
                if (ch < 0 || ch >= 0x10FFFF || (ch >= 0xD800 && ch <= 0xDFFF)) {
                    numInvalid += 1;
                } else {
                    numValid += 1;
                }
            }

            // Same bands as the UTF-8 scorer, minus its all-ASCII case. Without a mark, 5 valid
            // and 0 invalid gives 100, and 2 valid gives 80. 30 valid with 2 invalid gives 25,
            // because 30 > 20. Anything lower, including 0 valid and 0 invalid, leaves 0.
            if (hasBOM && numInvalid == MAX_BAD_PAIR_COUNTS) {
                confidence = 100;
            } else if (hasBOM && numValid > numInvalid * MAX_BAD_PAIR_RATIO) {
                confidence = 80;
            } else if (numValid > MIN_PAIR_COUNTS && numInvalid == MAX_BAD_PAIR_COUNTS) {
                confidence = 100;
            } else if (numValid > MAX_BAD_PAIR_COUNTS && numInvalid == MAX_BAD_PAIR_COUNTS) {
                confidence = 80;
            } else if (numValid > numInvalid * MAX_BAD_PAIR_RATIO) {
                confidence = 25;
            }

            return confidence;
        }

        @Override
        abstract String getName();
    }

    static class CharsetRecog_UTF_32_BE extends CharsetRecog_UTF_32 {
        @Override
        int getChar(byte[] input, int index) {
            // Big-endian: the first byte is the most significant, so 00 00 FE FF reads as 0xFEFF.
            return (input[index + 0] & 0xFF) << 24 |
                    (input[index + 1] & 0xFF) << 16 |
                    (input[index + 2] & 0xFF) << 8 |
                    (input[index + 3] & 0xFF);
        }

        @Override
        String getName() {
            return "UTF-32BE";
        }
    }

    static class CharsetRecog_UTF_32_LE extends CharsetRecog_UTF_32 {
        @Override
        int getChar(byte[] input, int index) {
            // Little-endian: the fourth byte is the most significant, so FF FE 00 00 reads as
            // 0xFEFF.
            return (input[index + 3] & 0xFF) << 24 |
                    (input[index + 2] & 0xFF) << 16 |
                    (input[index + 1] & 0xFF) << 8 |
                    (input[index + 0] & 0xFF);
        }

        @Override
        String getName() {
            return "UTF-32LE";
        }
    }

    static class CharsetRecog_UTF_16_LE extends CharsetRecog_Unicode {

        @Override
        String getName() {
            return "UTF-16LE";
        }

        @Override
        int match(CharsetDetector det) {
            byte[] input = det.fRawInput;
            // FF FE followed by 00 00 decodes as U+FEFF under UTF-32LE, so that case scores 0
            // here. FF FE followed by anything else, or by nothing, scores 100.
            if (input.length >= 2
                && (input[0] & 0xFF) == 0xFF
                && (input[1] & 0xFF) == 0xFE)
            {
                if (input.length >= 4
                    && input[2] == 0x00
                    && input[3] == 0x00)
                {
                    return 0;
                } else {
                    return 100;
                }
            }
            return 0;
        }
    }

    static class CharsetRecog_UTF_16_BE extends CharsetRecog_Unicode {

        @Override
        String getName() {
            return "UTF-16BE";
        }

        @Override
        int match(CharsetDetector det) {
            byte[] input = det.fRawInput;
            // Only the FE FF mark is checked; unmarked input scores 0.
            if (input.length >= 2
                    && (input[0] & 0xFF) == 0xFE
                    && (input[1] & 0xFF) == 0xFF) {
                return 100;
            }
            return 0;
        }
    }
}
