package com.lge.hifirecorder.utils.charset;

abstract class CharsetRecognizer {
    abstract String getName();  // getName returns the public (IANA-registered) name of the
    // char set.
    abstract int match(CharsetDetector det);

    /**
     * Returns null by default; subclasses may override it to report a language.
     */
    public String getLanguage() {
        return null;
    }
}
