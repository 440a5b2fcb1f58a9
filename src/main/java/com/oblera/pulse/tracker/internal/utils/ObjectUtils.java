/*
 * A single static null check; the private constructor keeps the class from being instantiated.
 */
package com.oblera.pulse.tracker.internal.utils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Returns the value, or throws NullPointerException when it is null.
     */
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // The same reference comes back, so the check can wrap a value inline.
        return value;
    }
}
