/*
 * Ties a sign-in AuthenticationProvider to the HTTP AuthenticateApi. Logout and user validation go
 * to the provider, while authenticate builds the URL and checks the reply.
 */
package com.velrotor.reader.base.authenticate

import android.app.Activity
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.AuthenticateResponse

class AuthenticateManager(val provider: AuthenticationProvider, private val api: AuthenticateApi) {

    fun logout(activity: Activity) {
        provider.onLogout(activity)
    }

    /**
     * Token, otp and device id are always passed as null.
     */
    suspend fun validateUser(username: String?, password: String?): ValidateUserResponse =
        provider.validateUser(api, username, password, null, null, null)

    /**
     * Authenticates the user for a catalog of a customer. Throws with the reply's message when it
     * is not successful.
     */
    fun authenticate(customer: String?, catalog: String?): AuthenticateResponse {
        // The URL is the formatted resource followed by the provider's extra. The base
        // composeExtra turns null into an empty string.
        val url = ContextHolder.getInstance().appResources.getString(R.string.authenticate_url, customer, catalog) +
                provider.composeExtra(null)
        val response = api.authenticate(url)
        // A 2xx reply whose response isn't successful still fails here, with the response's own
        // message.
        if (!response.isSuccessful) {
            throw Exception(response.message)
        }
        return response
    }
}
