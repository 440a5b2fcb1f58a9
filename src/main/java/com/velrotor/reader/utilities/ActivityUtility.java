/*
 * Reads one intent extra without knowing its type; it returns the default for a null intent, an
 * intent without extras, or an extra stored as null.
 */
package com.velrotor.reader.utilities;

import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtility {

    /**
     * The intent's extra under key, or defaultValue when there is none.
     */
    public static Object get(Intent intent, Object defaultValue, String key) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Object value = extras == null ? null : extras.get(key);
        return value == null ? defaultValue : value;
    }
}
