/*
 * Static shortcuts to android.util.Log for debug and error messages, where callers pass the tag
 * themselves and may attach a throwable.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

public final class L {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
