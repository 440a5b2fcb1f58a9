package com.velrotor.reader

import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.oblera.account.ui.SignInActivity
import com.sun.net.httpserver.HttpServer
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.spid.SPiDLoginFragment
import com.velrotor.reader.ui.LoginBuyActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs every task already queued on Robolectric's paused main looper, including tasks that
 * finished background work posted there.
 */
fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, for work that hops between threads. */
fun waitUntil(condition: () -> Boolean) {
    // Gives up after 15 seconds. The condition is tested after each idle and before the time
    // check, so a condition met at the last moment still passes. The 20 ms sleep lets background
    // threads progress between idles.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        idleMainLooper()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

/** Makes the app's resources give value for one string, as a build with that value would. */
fun overrideString(stringId: Int, value: String) {
    val app = RuntimeEnvironment.getApplication()
    // Each call installs a fresh AppResources over the application, so only the latest overridden
    // id differs. Every other id passes through, and the override stays in place until
    // ContextHolder is set again.
    ContextHolder.getInstance().set(app, object : AppResources(app) {
        override fun getString(id: Int, vararg formatArgs: Any?) =
            if (id == stringId) value else super.getString(id, *formatArgs)
    })
}

/** The stub server of stubs/, on the port that the resources name. */
class StubServerRule : ExternalResource() {
    private lateinit var server: HttpServer

    override fun before() {
        // Binds the loopback port that the app's resources use. If that port is taken, binding
        // fails and the tests of the class do not run.
        server = stubserver.StubServer.start(8089)
    }

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges.
     */
    override fun after() = server.stop(0)
}

fun loginScreen(intent: Intent = Intent(RuntimeEnvironment.getApplication(), LoginBuyActivity::class.java)): LoginBuyActivity =
    Robolectric.buildActivity(LoginBuyActivity::class.java, intent).setup().get()

/**
 * single() throws unless the screen holds exactly one fragment.
 */
fun LoginBuyActivity.loginFragment() = supportFragmentManager.fragments.single() as SPiDLoginFragment

/**
 * Clicks sign in, fills in the stand-in's sign-in screen and hands its result back to the login
 * screen, as the system would.
 */
fun LoginBuyActivity.signIn(email: String, password: String) {
    findViewById<Button>(R.id.spid_sign_in_button)!!.performClick()
    // The click must have started an activity for result. Its intent is used both to build the
    // sign-in screen and to match the result to its request.
    val started = shadowOf(this).nextStartedActivityForResult
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
    signIn.email.setText(email)
    signIn.password.setText(password)
    signIn.signIn.performClick()
    shadowOf(this).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
}
