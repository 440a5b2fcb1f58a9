/*
 * Reads booleans, strings and a Locale through the given context's resources.
 */
package com.velrotor.reader.base;

import android.content.Context;

import com.velrotor.reader.R;

import java.util.Locale;

/**
 * The app's resources, read through the application context.
 */
public class AppResources {

    private final Context context;

    public AppResources(Context context) {
        this.context = context;
    }

    public boolean getBoolean(int id) {
        return context.getResources().getBoolean(id);
    }

    public String getString(int id, Object... formatArgs) {
        // With no arguments the raw string is returned, so a literal % in it is left alone. With
        // arguments the string is formatted.
        return formatArgs.length == 0 ? context.getString(id) : context.getString(id, formatArgs);
    }

    public Locale getLocaleFromLanguageResource() {
        // The language string is used as the language code, so a value of "it" gives Locale("it").
        return new Locale(getString(R.string.language));
    }
}
