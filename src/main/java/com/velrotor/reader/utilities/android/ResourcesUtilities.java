/*
 * Formats a string resource with the app's default publications term as its one argument. Both
 * strings are read through the AppResources that ContextHolder holds.
 */
package com.velrotor.reader.utilities.android;

import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;

public final class ResourcesUtilities {

    /**
     * The string, with the app's term for its publications filled in.
     */
    public static String getStringWithDefaultPublicationsTerm(int id) {
        AppResources appResources = ContextHolder.getInstance().getAppResources();
        return appResources.getString(id, appResources.getString(R.string.default_publications_term));
    }
}
