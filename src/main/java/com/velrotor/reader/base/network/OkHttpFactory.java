/*
 * Creates one OkHttpClient on the first call and returns it afterwards. The lock keeps two
 * concurrent first calls from creating two clients.
 */
package com.velrotor.reader.base.network;

import okhttp3.OkHttpClient;

/**
 * The app's one HTTP client.
 */
public final class OkHttpFactory {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
