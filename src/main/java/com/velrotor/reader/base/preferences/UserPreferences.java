/*
 * Singleton that keeps the user name under one key in the reader preferences. Setting null removes
 * it, so later reads return null.
 */
package com.velrotor.reader.base.preferences;

public final class UserPreferences {

    private static final String USERNAME = "com.reader.user.username";

    private static final UserPreferences INSTANCE = new UserPreferences();

    public static UserPreferences instance() {
        return INSTANCE;
    }

    public String getUsername() {
        return ReaderPreferenceUtilities.getPreferencesString(USERNAME);
    }

    public void setUsername(String username) {
        ReaderPreferenceUtilities.setPreferenceValue(USERNAME, username);
    }
}
