/*
 * Retrofit interface that POSTs a Batch to api/v1/track relative to the base URL and returns the
 * raw response body.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface DataCollectorService {

    /**
     * Sends event data to remote server
     */

    @POST("api/v1/track")
    Call<ResponseBody> dispatch(@Body Batch batch);
}
