/*
 * Keeps two ids of the signed-in user as preference strings. Every get and set goes straight to
 * the preferences, so separate instances always see the same values.
 */
package com.velrotor.reader.spid

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities

/**
 * The signed-in SPiD user's ids.
 */
class SpidPreferences {
    /**
     * Set to null on sign-out, as ProfileTest checks for both ids after the user confirms.
     */
    var userId: String?
        get() = ReaderPreferenceUtilities.getPreferencesString(USER_ID)
        set(value) = ReaderPreferenceUtilities.setPreferenceValue(USER_ID, value)

    var userIdLegacy: String?
        get() = ReaderPreferenceUtilities.getPreferencesString(USER_ID_LEGACY)
        set(value) = ReaderPreferenceUtilities.setPreferenceValue(USER_ID_LEGACY, value)

    companion object {
        private const val USER_ID = "com.reader.spid.user.id"
        private const val USER_ID_LEGACY = "com.reader.spid.user.id.legacy"
    }
}
