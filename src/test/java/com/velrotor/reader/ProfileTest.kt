/*
 * Tests the SPiD login fragment's profile, sign-out and buy screens inside LoginBuyActivity
 * against the stub server, which a class rule keeps up for all tests. profileOf signs a user in
 * through the account SDK, stores the user's legacy id in SpidPreferences, opens the login screen
 * and waits for the user data block. The small helpers read texts and visibility by view id.
 * isLive asks the SDK whether a user's session can still be resumed.
 */
package com.velrotor.reader

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.oblera.account.engine.integration.ResultCallback
import com.oblera.account.model.error.ClientError
import com.oblera.account.session.User
import com.oblera.account.ui.SignInActivity
import com.velrotor.reader.fragments.WebFragment
import com.velrotor.reader.spid.SPiDLoginFragment
import com.velrotor.reader.spid.SpidPreferences
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        @ClassRule @JvmField val server = StubServerRule()
    }

    private val app = RuntimeEnvironment.getApplication() as Application
    /**
     * SpidPreferences keeps no state of its own, so this instance sees the same ids as the
     * fragment's instance.
     */
    private val spidPreferences = SpidPreferences()

    /** Opens the login screen for a signed-in user and waits for the profile. */
    private fun profileOf(email: String): LoginBuyActivity {
        val user = User.signIn(email)
        // The fragment finds the signed-in user through these stored ids.
        spidPreferences.userId = user.userId.legacyId
        spidPreferences.userIdLegacy = user.userId.legacyId
        val activity = loginScreen()
        waitUntil { activity.findViewById<View>(R.id.spid_logged_in_user_data)!!.visibility == View.VISIBLE }
        return activity
    }

    private fun LoginBuyActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun LoginBuyActivity.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    private fun isLive(userId: String): Boolean {
        var live = false
        // live is read as soon as resumeSession returns, so only a callback made during the call
        // counts.
        User.resumeSession(app, userId, object : ResultCallback<User> {
            override fun onSuccess(result: User) { live = true }
            override fun onError(error: ClientError) {}
        })
        return live
    }

    @Test
    fun theProfileShowsTheUserAndTheirProducts() {
        // Gives this user's id two products on the stub server; the list must show their names in
        // this order.
        StubServer.subscribe("93179685", "12", "daily")
        StubServer.subscribe("93179685", "15", "weekend")
        val activity = profileOf("anna.berg@example.com")

        assertEquals("Welcome, Anna Berg", activity.text(R.id.spid_user_name))
        assertEquals("anna.berg@example.com", activity.text(R.id.spid_user_email))
        assertEquals("Your account gives you access to these newspapers:", activity.text(R.id.spid_user_access_to_this_text_view))
        val list = activity.findViewById<ListView>(R.id.spid_list_of_active_products)!!
        assertEquals(listOf("daily", "weekend"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertTrue(list.layoutParams.height > 0)
        // With products present, the text that invites the user to buy access stays hidden.
        assertFalse(activity.visible(R.id.spid_buy_more_access_text))
    }

    @Test
    fun noProductsShowsTheGetAccessTextAndALostSessionOrAFailedProductRequestStartsSignIn() {
        // Exceptions that reach no handler on any thread are collected rather than ending the run,
        // so a crash in background work fails the test at the end.
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val noProducts = profileOf("kari.uten@example.com")
        assertTrue(noProducts.visible(R.id.spid_buy_more_access_text))
        // With no products, the get-access text is shown and the access list is hidden.
        assertFalse(noProducts.visible(R.id.spid_user_access_to_this))

        // The stand-in's lock holds the resume back until the screen is laid out, as a slow
        // network would.
        spidPreferences.userId = "10000000"
        val lost = synchronized(User::class.java) { loginScreen().also { idleMainLooper() } }
        // A lost session sends the user to the SDK's SignInActivity, started for a result.
        waitUntil { shadowOf(lost).peekNextStartedActivityForResult() != null }
        assertEquals(SignInActivity::class.java.name,
            shadowOf(lost).nextStartedActivityForResult.intent.component!!.className)

        val products = MockWebServer()
        // The products server drops the connection at once, so the product request fails.
        products.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        // overrideString points the fragment's products URL resource at this server.
        overrideString(R.string.spid_products_url, products.url("/products").toString())
        spidPreferences.userId = User.signIn("kari.uten@example.com").userId.legacyId
        val failed = loginScreen()
        waitUntil { shadowOf(failed).peekNextStartedActivityForResult() != null }
        // The default handler is restored before the check, so a failing assert does not leave it
        // set.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Neither failure may crash a thread; both must end in sign-in.
        assertEquals(emptyList<Throwable>(), crashes)
        products.shutdown()
    }

    @Test
    fun productsAreTheNamesOfNumericKeysOtherThanZeroAndNoneOnABadReply() {
        val products = MockWebServer()
        // Of these keys only 12 is numeric and not zero, so only its name, Plus, is kept.
        products.enqueue(MockResponse().setBody("""{"0":"x","12":"Plus","a":"b"}"""))
        // A 500 gives no products even though the body would parse.
        products.enqueue(MockResponse().setResponseCode(500).setBody("""{"12":"Plus"}"""))
        // A body that is not JSON gives an empty list rather than an exception.
        products.enqueue(MockResponse().setBody("not json"))
        // The override points this fragment, which is never attached to an activity, at the mock
        // server.
        val fragment = object : SPiDLoginFragment() {
            override fun getProductListUrl() = products.url("/products").toString()
        }
        // getProductList suspends, so runBlocking drives it, and the three calls take the three
        // queued replies in order.
        runBlocking {
            assertEquals(listOf("Plus"), fragment.getProductList())
            assertEquals(emptyList<String>(), fragment.getProductList())
            assertEquals(emptyList<String>(), fragment.getProductList())
        }
        products.shutdown()
    }

    @Test
    fun signOutAsksThenLogsOutOrKeepsEverything() {
        val kept = profileOf("anna.berg@example.com")
        kept.findViewById<Button>(R.id.spid_sign_out_button)!!.performClick()
        // Sign-out first asks the user to confirm.
        assertEquals(app.getString(R.string.sign_out_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMainLooper()
        // Cancelling keeps the screen open and the stored id as it was.
        assertFalse(kept.isFinishing)
        assertEquals("93179685", spidPreferences.userId)

        kept.findViewById<Button>(R.id.spid_sign_out_button)!!.performClick()
        // Confirming clears both stored ids, ends the SDK session and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { kept.isFinishing }
        assertEquals(null, spidPreferences.userId)
        assertEquals(null, spidPreferences.userIdLegacy)
        // isLive returns false, so the session can no longer be resumed.
        assertFalse(isLive("93179685"))
    }

    @Test
    fun theBuyScreenIsTheWebPageWhenOneIsSetElseThePlainScreen() {
        val buy = Intent(app, LoginBuyActivity::class.java).putExtra(LoginBuyActivity.EXTRA_SHOW_BUY, true)
        // Without a buy URL resource, the provider's buy fragment is the plain BuyFragment.
        val plain = loginScreen(buy).supportFragmentManager.fragments.single()
        assertTrue(plain is BuyFragment)
        assertEquals(app.getString(R.string.buy_not_available), (plain.view as TextView).text.toString())

        // With the URL resource set, the buy fragment becomes a WebFragment whose extra_url is
        // that URL.
        overrideString(R.string.spid_buy_webview_url, "http://localhost:8089/buy")
        val web = loginScreen(buy).supportFragmentManager.fragments.single()
        // A non-null view shows that the fragment was created and attached.
        assertTrue(web is WebFragment && web.view != null)
        assertEquals("http://localhost:8089/buy", web.requireArguments().getString("extra_url"))
    }
}
