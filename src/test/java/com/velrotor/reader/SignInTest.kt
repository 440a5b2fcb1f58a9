package com.velrotor.reader

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.google.gson.JsonObject
import com.oblera.account.ClientConfiguration
import com.oblera.account.session.User
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.spid.SPiDUtilities
import com.velrotor.reader.spid.SpidPreferences
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        /**
         * As a JUnit ClassRule, one server is bound before the first test of the class and stopped
         * after the last, so every test shares its subscriptions and event list.
         */
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication() as Application
    private val spidPreferences = SpidPreferences()

    /**
     * The catalog of the provisional item reaches the stub server's /authenticate call. Access is
     * granted only when StubServer.subscribe gave the user that catalog; otherwise the server
     * answers no_access with "Your subscription does not include <catalog>".
     */
    private fun provisionalLogin(catalog: String) = loginScreen(Intent(app, LoginBuyActivity::class.java)
        .putExtra("loginbuy.provisional_key", ProvisionalItem("vlqa1", catalog)))

    /**
     * Reads the latest AlertDialog. Callers first wait until it is showing, because the dialog
     * appears only after asynchronous work.
     */
    private fun latestDialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun signInStoresTheUserAndTracksTheLogin() {
        // Events from earlier tests are still in the static list, so only those after this count
        // are searched.
        val eventsBefore = StubServer.receivedEvents().size
        val activity = loginScreen()
        activity.signIn("anna.berg@example.com", "secret")

        // The screen finishes only after the sign-in result has been processed off the main
        // thread, which is why this is polled rather than asserted at once.
        waitUntil { activity.isFinishing }
        // spid_use_legacy_id is on: the legacy id is the user id too.
        assertEquals("93179685", spidPreferences.userIdLegacy)
        assertEquals("93179685", spidPreferences.userId)
        assertEquals("anna.berg@example.com", UserPreferences.instance().username)
        // Tracking is sent to the stub collector asynchronously, so the test polls until a Login
        // event with both actor and device has arrived.
        waitUntil {
            StubServer.receivedEvents().drop(eventsBefore)
                .any { (it as JsonObject)["@type"]?.asString == "Login" && it.has("actor") && it.has("device") }
        }
    }

    @Test
    fun authenticationForAProvisionalItemSetsTheReaderUserAndReinitialisesTrackers() {
        var reinitialised = 0
        // Replaces the app's trackers with one that only counts reinitialize calls, so the count
        // below comes from this sign-in alone.
        TrackingUtilities.trackers = listOf(object : AbstractTracker() {
            override fun reinitialize() { reinitialised++ }
            override fun trackLogin(item: ProvisionalItem?, method: LoginMethod, success: Boolean) {}
        })
        StubServer.subscribe("93179685", "12", "daily")
        val activity = provisionalLogin("daily")
        activity.signIn("anna.berg@example.com", "secret")

        waitUntil { activity.isFinishing }
        // Written from the stub's /authenticate reply: user_id, user_id_type "spid" and
        // user_id_fields. The reader's User is named in full because the SDK's User is imported.
        assertEquals("93179685", com.velrotor.reader.base.utils.User.getUserId())
        assertEquals("spid", ReaderPreferenceUtilities.getPreferencesString(com.velrotor.reader.base.utils.User.USER_ID_TYPE))
        assertEquals("93179685", ReaderPreferenceUtilities.getPreferencesString(com.velrotor.reader.base.utils.User.USER_ID_DATA))
        assertEquals(2, reinitialised)
        assertEquals("&spid_generation=3&spid_version=generic&user_id=93179685&main_customer=fvn",
            app.coreComponent.authenticateManager().provider.composeExtra(null))
    }

    @Test
    fun anAuthenticationErrorIsShownAndClosingItFinishes() {
        // No subscription is given for this user, so the stub answers no_access and its message is
        // shown as it arrives.
        val activity = provisionalLogin("weekly")
        activity.signIn("ola.helg@example.com", "secret")

        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Your subscription does not include weekly", latestDialogMessage())
        // The screen stays open while the error dialog shows; only dismissing it finishes the
        // screen.
        assertFalse(activity.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        waitUntil { activity.isFinishing }

        // A reply that is not JSON fails too, with the generic text.
        val reply = MockWebServer()
        // An HTML body where JSON is expected; overrideString points only the authenticate URL at
        // this server, while other calls still reach the stub server.
        reply.enqueue(MockResponse().setBody("<html>Service unavailable</html>"))
        overrideString(R.string.authenticate_url, reply.url("/authenticate").toString())
        // Clears the earlier dialog, so the wait below can only match the dialog from this second
        // sign-in.
        ShadowAlertDialog.reset()
        spidPreferences.userId = null
        provisionalLogin("daily").signIn("anna.berg@example.com", "secret")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.error_logging_in), latestDialogMessage())
        reply.shutdown()
    }

    @Test
    fun cancelFinishesAndFailuresShowTheirMessage() {
        val cancelled = loginScreen()
        cancelled.loginFragment().onActivityResult(8749, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)

        val emptyPassword = loginScreen()
        emptyPassword.signIn("anna.berg@example.com", "")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Password is empty", latestDialogMessage())
        assertNull(spidPreferences.userId)

        ShadowAlertDialog.reset()
        // An error result with no data carries no ClientError, so the generic error_logging_in
        // text is shown instead.
        loginScreen().loginFragment().onActivityResult(8749, 1, null)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.error_logging_in), latestDialogMessage())
    }

    @Test
    fun validateUserReportsLoggedInExactlyWhileAUserIdIsStored() = runBlocking {
        val manager = app.coreComponent.authenticateManager()
        // Nothing is stored at the start of the test, so the answer is not logged in. Once a user
        // id is stored the same call says logged in, with the arguments unchanged.
        assertFalse(manager.validateUser("", "").isLoggedIn)
        spidPreferences.userId = "93179685"
        assertTrue(manager.validateUser("", "").isLoggedIn)
    }

    @Test
    fun setupClientHandsTheMappedEnvironmentAndClientToTheSdk() {
        SPiDUtilities.setupClient()
        val configuration = ClientConfiguration.get()
        assertEquals("https://login.oblera.com/", configuration.environment)
        assertEquals("reader-android", configuration.clientId)
        assertEquals(12, configuration.clientSecret.length)
    }

    @Test
    fun anOldSessionIsResumedOnceWhenTheAppIsCreated() {
        User.signIn("ola.helg@example.com")
        ReaderPreferenceUtilities.setPreferenceValue(SPiDUtilities.SPID_CREDENTIAL_SUM, "sum")
        app.onCreate()

        // The old-SDK flag clears once the resume has finished; after that the username comes from
        // the resumed session's email.
        waitUntil { !SPiDUtilities.getComingFromOldSdk() }
        assertEquals("ola.helg@example.com", UserPreferences.instance().username)
    }
}
