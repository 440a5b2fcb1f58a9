/*
 * Closes an OkHttp response when there is one, so callers can pass null from a call that failed or
 * never ran.
 */
package com.velrotor.reader.base.utils;

import okhttp3.Response;

public final class Utils {

    public static void closeResponse(Response response) {
        if (response != null) {
            response.close();
        }
    }
}
