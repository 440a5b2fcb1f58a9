/*
 * Static string get and set over one private preferences file, opened through ContextHolder's
 * context on each call.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * String preferences of the reader, kept in the app's private storage.
 */
public final class ReaderPreferenceUtilities {

    private static final String PREFERENCES_NAME = "reader_preferences";

    private static SharedPreferences preferences() {
        // Needs ContextHolder.set to have run; the context is null before that.
        return ContextHolder.getInstance().getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferencesString(String key) {
        // An absent key gives null, the same as after storing null, because storing null removes
        // the key.
        return preferences().getString(key, null);
    }

    /**
     * A null value removes the preference.
     */
    public static void setPreferenceValue(String key, String value) {
        if (value == null) {
            preferences().edit().remove(key).apply();
        } else {
            preferences().edit().putString(key, value).apply();
        }
    }
}
