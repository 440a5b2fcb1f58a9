/*
 * Stores one Configuration under a single key and replaces it on every save. get parses the JSON
 * again each time, so every get returns a new object.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the selected configuration entry as JSON in private SharedPreferences.
 */
public class ConfigurationDao {

    private static final String KEY_CONFIGURATION = "configuration";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    ConfigurationDao(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns the stored configuration, or null when none was saved.
     */
    public Configuration get() {
        String json = preferences.getString(KEY_CONFIGURATION, null);
        return json == null ? null : gson.fromJson(json, Configuration.class);
    }

    public void save(Configuration configuration) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after a save sees the new value.
        preferences.edit().putString(KEY_CONFIGURATION, gson.toJson(configuration)).apply();
    }
}
