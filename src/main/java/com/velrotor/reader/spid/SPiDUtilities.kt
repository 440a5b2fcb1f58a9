/*
 * Builds the SPiD SDK ClientConfiguration from app resources, choosing staging or production
 * values according to the spid_staging flag. It also reports whether a legacy credential sum
 * preference exists. setupClient combines three values: the environment URL matched from the
 * server URL, the client id, and a client secret. The secret is made by joining two resource
 * strings, Base64-decoding the result as UTF-8, and XOR-ing each character with a repeating key.
 */
package com.velrotor.reader.spid

import android.util.Base64
import com.oblera.account.ClientConfiguration
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import java.nio.charset.Charset
import kotlin.experimental.xor

object SPiDUtilities {

    /**
     * The same key is read by getComingFromOldSdk and cleared by SPiDAuthenticate after a resume
     * attempt.
     */
    const val SPID_CREDENTIAL_SUM = "com.reader.spid.user.credential.sum"

    /**
     * Used only as the XOR key in getClientSecret; nothing in this object URL-encodes with it.
     */
    private const val charactersToUrlEncode = "!*'();:@&=+$,/?%#[]"

    /**
     * Read once when the object is first accessed, so ContextHolder must already hold resources by
     * then.
     */
    private val appResources = ContextHolder.getInstance().appResources

    // SPiD specific
    private fun getClientId(): String {
        val staging = appResources.getBoolean(R.bool.spid_staging)
        return if (staging) appResources.getString(R.string.spid_staging_client_id) else appResources.getString(R.string.spid_client_id)
    }

    private fun getClientSecret(): String {
        val base64Decoded: String = base64Decode(getConcatenatedClientSecret())
        return mangleWithKey(base64Decoded, charactersToUrlEncode)
    }

    private fun getServerUrl(): String {
        val staging = appResources.getBoolean(R.bool.spid_staging)
        return if (staging) appResources.getString(R.string.spid_staging_server_url) else appResources.getString(R.string.spid_server_url)
    }

    /*
      Maps the configured server URL to the matching SPiD environment.
     */
    private fun getEnvironment(): String {
        val serverUrl = getServerUrl()

        val OBLERA_IDENTITY_DEV = "https://identity-dev.oblera.com/"

        val OBLERA_IDENTITY_PRE = "https://identity-pre.oblera.com/"

        val OBLERA_IDENTITY_PROD_LEGACY = "https://login.oblera.com/"

        val OBLERA_IDENTITY_PROD_LEGACY_NO = "https://payment.oblera.no/"

        var environment = OBLERA_IDENTITY_PROD_LEGACY
        when {
            serverUrl.contains("identity-dev.oblera.com") -> {
              environment = OBLERA_IDENTITY_DEV
            }
            serverUrl.contains("identity-pre.oblera.com") -> {
                environment = OBLERA_IDENTITY_PRE
            }
            serverUrl.contains("login.oblera.com") -> {
                environment = OBLERA_IDENTITY_PROD_LEGACY
            }
            serverUrl.contains("payment.oblera.no") -> {
                environment = OBLERA_IDENTITY_PROD_LEGACY_NO
            }
        }

        // Ensures exactly one trailing slash whatever the constant ends with.
        return environment.trimEnd('/') + "/"
    }

    private fun getConcatenatedClientSecret(): String {
        return if (appResources.getBoolean(R.bool.spid_staging)) {
            // The upper part always comes before the lower part, and the Base64 decode depends on
            // that order.
            appResources.getString(R.string.spid_staging_client_secret_upper) + (appResources.getString(R.string.spid_staging_client_secret_lower))
        } else {
            appResources.getString(R.string.spid_client_secret_upper) + (appResources.getString(R.string.spid_client_secret_lower))
        }
    }

    /**
     * Mangle the value with a given key.
     *
     * @param theStringToMangle String to mangle a value with the key.
     * @param propertyName      Key to mangle the value with.
     * @return mangled string.
     */
    private fun mangleWithKey(theStringToMangle: String, propertyName: String): String {
        val sb = StringBuilder()
        var i = 0
        val len = theStringToMangle.length
        // Character i is paired with key character i % key length, so the key repeats once i
        // passes its end. The output has the same length as the input.
        while (i < len) {
            // Both characters are cut down to a byte before the XOR.
            sb.append((theStringToMangle[i].toByte() xor (propertyName[i % propertyName.length].toByte())).toChar())
            i++
        }
        return sb.toString()
    }

    /**
     * Decodes a Base64 string as UTF-8.
     *
     * @param anInput The Base64 string to decode.
     * @return The decoded string, or the input if decoding fails.
     */
    private fun base64Decode(anInput: String): String {
        var result = anInput
        try {
            // On a decode failure the input is returned unchanged, so mangleWithKey then runs on
            // the raw joined resource string.
            result = String(Base64.decode(anInput, Base64.DEFAULT), charset("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getComingFromOldSdk(): Boolean {
        val accountCredentialSum: String? = ReaderPreferenceUtilities.getPreferencesString(SPID_CREDENTIAL_SUM)
        // A missing or blank value means there is no legacy session to resume.
        return !accountCredentialSum.isNullOrBlank()
    }

    fun setupClient() {
        // Each getter reads the staging flag itself, so all three values come from the same flag
        // value.
        val configuration = ClientConfiguration(getEnvironment(), getClientId(), getClientSecret())
        // Sets the configuration globally, ahead of the SDK session calls in SPiDAuthenticate.
        ClientConfiguration.set(configuration)
    }
}
