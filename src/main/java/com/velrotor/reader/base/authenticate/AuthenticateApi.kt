/*
 * Sends the authenticate GET with the shared OkHttp client and wraps the body text in an
 * AuthenticateResponse.
 */
package com.velrotor.reader.base.authenticate

import com.velrotor.reader.base.model.AuthenticateResponse
import com.velrotor.reader.base.network.OkHttpFactory
import com.velrotor.reader.base.utils.Utils
import okhttp3.Request
import java.io.IOException

class AuthenticateApi {

    /**
     * Sends the authenticate request. A reply that is not 2xx throws IOException.
     */
    fun authenticate(url: String): AuthenticateResponse {
        // execute blocks the calling thread until the reply arrives.
        val response = OkHttpFactory.getClient().newCall(Request.Builder().url(url).build()).execute()
        try {
            if (!response.isSuccessful) {
                throw IOException("Authenticate failed: HTTP ${response.code()}")
            }
            // A missing body becomes an empty string.
            return AuthenticateResponse(response.body()?.string() ?: "")
        } finally {
            // Runs on every path, including the throw for a reply that isn't 2xx.
            Utils.closeResponse(response)
        }
    }
}
