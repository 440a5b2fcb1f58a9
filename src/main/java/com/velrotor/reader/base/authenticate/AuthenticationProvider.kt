/*
 * Subclasses name themselves with a ProviderName, supply the buy and login fragments, and
 * implement validateUser. AuthenticateManager calls validateUser from a coroutine. The fragment
 * getters may return null by their types.
 */
package com.velrotor.reader.base.authenticate

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * A way of signing in: its screens, the extra it adds to the authenticate request, and how it
 * validates and signs out a user.
 */
abstract class AuthenticationProvider {

    enum class ProviderName { SPID }

    abstract fun providerName(): ProviderName

    /**
     * Returns the input unchanged, or an empty string for null, unless a subclass overrides it.
     */
    open fun composeExtra(alternativeInput: String?): String = alternativeInput ?: ""

    abstract fun getBuyFragment(): Fragment?

    abstract fun getLoginFragment(): Fragment?

    open fun onLogout(activity: Activity) {}

    abstract suspend fun validateUser(api: AuthenticateApi?,
                                      username: String?,
                                      password: String?,
                                      token: String?,
                                      otp: String?,
                                      deviceId: String?): ValidateUserResponse
}
