package com.solrorel.me.tools;

/**
 * Checks on typed text.
 */
public class InputChecker {

    /** True for null and for text of spaces only. */
    public static boolean isEmpty(String text) {
        // trim() strips every char up to U+0020, so tabs and newlines alone also count as empty.
        return text == null || text.trim().length() == 0;
    }
}
