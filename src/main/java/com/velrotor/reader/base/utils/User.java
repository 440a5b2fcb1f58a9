/*
 * Reads and writes the signed-in user's id, its type, its data and the user's JSON description as
 * preference strings under fixed keys. Each setter writes its one key and leaves the others as
 * they are.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import org.json.JSONObject;

/**
 * The reader's user as the authenticate server last described it, kept in the preferences.
 */
public final class User {

    public static final String USER_ID = "com.reader.user.id";
    public static final String USER_ID_TYPE = "com.reader.user.id.type";
    public static final String USER_ID_DATA = "com.reader.user.id.data";
    public static final String USER_DATA = "com.reader.user.data";

    /**
     * PulseTracker.reinitialize reads this value to identify the user with the tracker.
     */
    public static String getUserId() {
        return ReaderPreferenceUtilities.getPreferencesString(USER_ID);
    }

    public static void setUserId(String userId) {
        ReaderPreferenceUtilities.setPreferenceValue(USER_ID, userId);
    }

    public static void setUserIdType(String userIdType) {
        ReaderPreferenceUtilities.setPreferenceValue(USER_ID_TYPE, userIdType);
    }

    public static void setUserIdData(String userIdData) {
        ReaderPreferenceUtilities.setPreferenceValue(USER_ID_DATA, userIdData);
    }

    /**
     * The JSON is stored in its string form; a null object writes null under the key rather than
     * the text of an empty object.
     */
    public static void setUserData(JSONObject userData) {
        ReaderPreferenceUtilities.setPreferenceValue(USER_DATA, userData == null ? null : userData.toString());
    }
}
