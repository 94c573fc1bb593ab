/*
 * Formats a character counter as two numbers joined by a slash, with the order set by the default
 * locale's language.
 */
package com.lge.hifirecorder.utils;

import java.util.Locale;

public class StringUtils {

    public static String getHelperTextCounterFormat(long maxMessageLength, int messageLength) {
        String lang = Locale.getDefault().getLanguage();
        // With Arabic the current length comes first, so 5/100 instead of 100/5.
        if ("ar".equals(lang)){
            return String.format("%d/%d", messageLength ,maxMessageLength);
        }
        return String.format("%d/%d", maxMessageLength, messageLength);
    }

}
