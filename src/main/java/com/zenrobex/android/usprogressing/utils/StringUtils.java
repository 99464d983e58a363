/*
 * Text helpers for display.
 */
package com.zenrobex.android.usprogressing.utils;

/**
 * Utility class for formatting strings
 */
public class StringUtils {

    /**
     * Capitalize the first letter of each space-separated word, for example "learning" gives
     * "Learning"
     */
    public static String capitalizeWords(String text) {
        if (ValidationUtils.isNullOrEmpty(text)) return text;
        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
