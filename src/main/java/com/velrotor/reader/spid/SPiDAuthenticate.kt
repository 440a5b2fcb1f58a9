/*
 * Connects the SPiD account SDK to the reader's standard authentication provider. On each
 * ON_CREATE event from the foreground watcher, it configures the SDK client. If a legacy
 * credential sum is stored, it then resumes the SDK's last session to copy the profile email into
 * user preferences. Login state comes only from the user id stored in SpidPreferences. Logout asks
 * the SDK to end that id's session, clears both stored ids locally and then runs the base logout.
 * The provider also appends SPiD query parameters to the base extra string and picks either a
 * web-view buy screen or BuyFragment.
 */
package com.velrotor.reader.spid

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.oblera.account.engine.integration.ResultCallback
import com.oblera.account.model.error.ClientError
import com.oblera.account.network.response.ProfileData
import com.oblera.account.session.User
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.fragments.WebFragment
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.BuyFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SPiDAuthenticate : StandardAuthenticationProvider() {
    /**
     * Created lazily, so the preferences object is built on first use rather than during
     * construction.
     */
    private val spidPrefs by lazy { SpidPreferences() }

    init {
        // The collector runs for the life of the process, and within one event setupClient runs
        // before any resume, so the client configuration is already set when the SDK session calls
        // start.
        GlobalScope.launch {
            Application.getForegroundBackgroundWatcher().applicationForegroundFlow.collect { event ->
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        SPiDUtilities.setupClient()
                        // tryToResumeOldSession clears the credential sum in its finally block, so
                        // later ON_CREATE events skip this whether the resume worked or not.
                        if (SPiDUtilities.getComingFromOldSdk()) tryToResumeOldSession()
                    }
                    else -> {} // ignored
                }
            }
        }
    }

    override fun providerName() = AuthenticationProvider.ProviderName.SPID

    override fun composeExtra(alternativeInput: String?): String {
        val appResources = ContextHolder.getInstance().appResources
        val extra = StringBuilder()
        extra.append(super.composeExtra(alternativeInput))
        // Staging builds add the staging flag ahead of the generation and user parameters.
        if (appResources.getBoolean(R.bool.spid_staging)) {
            extra.append("&staging=1")
        }
        var customerPrefix = appResources.getString(R.string.customer_prefix)
        val generation = appResources.getString(R.string.generation)
        // The customer prefix "vlqa1" is sent as "fvn" in main_customer; every other prefix passes
        // through unchanged.
        if ("vlqa1" == customerPrefix) {
            customerPrefix = "fvn"
        }
        // For example, generation "2", user id "u1" and prefix "fvn" append
        // "&spid_generation=2&spid_version=generic&user_id=u1&main_customer=fvn"; a null user id
        // is formatted as the text "null".
        extra.append(java.lang.String.format("&spid_generation=%s", generation))
               .append(java.lang.String.format("&spid_version=generic&user_id=%s&main_customer=%s",
                       spidPrefs.userId,
                       customerPrefix))
        return extra.toString()
    }

    override fun getBuyFragment(): Fragment? {
        // The WebFragment is always constructed but is returned only when a buy URL is configured.
        val fragment = WebFragment()
        // Use web view if specified
        val buyWebViewUrl = Application.getVR().getString(R.string.spid_buy_webview_url)
        // A blank or whitespace-only URL falls through to BuyFragment.
        if (buyWebViewUrl.isNotBlank()) {
            val args = Bundle()
            args.putString("extra_url", buyWebViewUrl)
            args.putString("extra_fallback_url", Application.getVR().getString(R.string.spid_buy_webview_fallback_url))

            fragment.arguments = args
            return fragment
        }
        return BuyFragment()
    }

    override fun getLoginFragment() = SPiDLoginFragment()

    override fun onLogout(activity: Activity) {
        // The SDK logout is asynchronous and its errors are only logged, so local state below is
        // cleared without waiting for it.
        if (!spidPrefs.userId.isNullOrBlank()) {
            User.resumeSession(activity, spidPrefs.userId!!, object : ResultCallback<User> {
                override fun onError(error: ClientError) {
                    Logging.debug(this, "Logout of spid failed $error")
                }

                override fun onSuccess(result: User) {
                    result.logout(null)
                }
            })
        }
        // Both ids are cleared before the base logout, so validateUser reports logged out from
        // here on.
        spidPrefs.userId = null
        spidPrefs.userIdLegacy = null
        super.onLogout(activity)
    }

    /**
     * Turns two callback-based SDK calls into sequential suspensions: resume the last session,
     * then fetch its profile. Any error from either step becomes an Exception that is caught here,
     * so callers never see a failure. Only the username preference is written; the SPiD user id is
     * not.
     */
    suspend fun tryToResumeOldSession() {
        try {
            val context = ContextHolder.getInstance().context
            // The SDK is callback based, so each call is suspended until its callback fires
            val currentUser = suspendCoroutine<User> { continuation ->
                User.resumeLastSession(context, object : ResultCallback<User> {
                    override fun onError(error: ClientError) {
                        // The ClientError is wrapped as a plain Exception so the catch below
                        // handles both steps the same way.
                        continuation.resumeWithException(Exception(error.toString()))
                    }

                    override fun onSuccess(result: User) {
                        continuation.resume(result)
                    }
                })
            }

            val userProfile = currentUser.profile
            // The profile is requested only after the session has resumed, because it belongs to
            // that User.
            val data = suspendCoroutine<ProfileData> { continuation ->
                userProfile.get(object : ResultCallback<ProfileData> {
                    override fun onError(error: ClientError) {
                        continuation.resumeWithException(Exception(error.toString()))
                    }

                    override fun onSuccess(result: ProfileData) {
                        continuation.resume(result)
                    }
                })
            }
            UserPreferences.instance().username = data.email
            Logging.info(this, "Resume SPiD session ")
        } catch (ex: Exception) {
            Logging.info(this, "Resume SPiD session didn't work. User have to login again")
        } finally {
            // Runs on success and failure alike, so getComingFromOldSdk returns false afterwards.
            ReaderPreferenceUtilities.setPreferenceValue(SPiDUtilities.SPID_CREDENTIAL_SUM, null)
        }
    }

    override suspend fun validateUser(api: AuthenticateApi?,
                                      username: String?,
                                      password: String?,
                                      token: String?,
                                      otp: String?,
                                      deviceId: String?): ValidateUserResponse {
        // Makes no network call and ignores every parameter; the result is true exactly when a
        // non-blank user id is stored.
        val isLoggedIn = !spidPrefs.userId.isNullOrBlank()
        return ValidateUserResponse(isLoggedIn)
    }
}
