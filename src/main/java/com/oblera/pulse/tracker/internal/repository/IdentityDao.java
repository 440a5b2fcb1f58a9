/*
 * Keeps at most one Identity under a single key. save overwrites it, and get parses a fresh object
 * on each call.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the current identity as JSON in private SharedPreferences.
 */
public class IdentityDao {

    private static final String KEY_IDENTITY = "identity";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    IdentityDao(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns the stored identity, or null when none was saved.
     */
    public Identity get() {
        String json = preferences.getString(KEY_IDENTITY, null);
        return json == null ? null : gson.fromJson(json, Identity.class);
    }

    /**
     * Replaces the stored identity.
     */
    public void save(Identity identity) {
        // The in-memory preferences change at once and the disk write follows in the background.
        // So the get that ProcessorFactory makes for a follow-up request already sees this
        // identity.
        preferences.edit().putString(KEY_IDENTITY, gson.toJson(identity)).apply();
    }
}
