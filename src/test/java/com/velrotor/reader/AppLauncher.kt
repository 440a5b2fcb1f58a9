/*
 * Runs the app in a JVM so it can be looked at by hand. It opens the splash screen, follows it to
 * the next activity and prints that screen's class and every visible text.
 */
package com.velrotor.reader

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command's host (README): starts the stub server, opens the launcher activity under
 * Robolectric, follows it to the screen it opens and prints what that screen shows. It is run by
 * name and is not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val server = stubserver.StubServer.start(8089)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val screen = loginScreen(shadowOf(splash).nextStartedActivity)
        // Waits until the progress spinner is no longer visible, taken as the sign that the screen
        // has settled.
        waitUntil { screen.findViewById<View>(R.id.spid_progress_spinner)!!.visibility != View.VISIBLE }
        println("Screen reached: ${screen.javaClass.simpleName}")
        printShown(screen.window.decorView)
        server.stop(0)
    }

    private fun printShown(view: View) {
        // Hidden views and their children are skipped, because isShown also checks every ancestor.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printShown(view.getChildAt(it)) }
    }
}
