/*
 * Declares the blocking Retrofit endpoint that posts an Identity to the CIS identify path and
 * returns the server's Identity.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface CisService {
    @POST("api/v1/identify")
    @Headers("Origin: null")
    Call<Identity> identify(@Body Identity identity);
}
