/*
 * A static emptiness check for text. A string of one space has length 1, so it counts as not
 * empty.
 */
package com.oblera.pulse.tracker.internal.utils;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * True for null and for a zero-length sequence.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
