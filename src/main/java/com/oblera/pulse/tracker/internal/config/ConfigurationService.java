/*
 * Retrofit interface whose single GET requests android-config.json relative to the base URL and
 * parses the body as a Configuration.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.repository.Configuration;

import retrofit2.Call;
import retrofit2.http.GET;

interface ConfigurationService {

    /**
     * Fetches Configuration file from remote host
     */

    @GET("android-config.json")
    Call<Configuration> configuration();
}
