/*
 * Checks the launch path under Robolectric. The splash activity must start LoginBuyActivity and
 * finish. Once the login screen has loaded, it must show the sign-in page with its button.
 */
package com.velrotor.reader

import android.view.View
import android.widget.Button
import com.velrotor.reader.ui.LoginBuyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensTheSignInScreen() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        // The next activity is read from the splash shadow's record of started intents, then
        // opened from that intent.
        assertEquals(LoginBuyActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val activity = loginScreen(next)
        // The sign-in page becomes visible only after the screen has loaded, hence the wait.
        waitUntil { activity.findViewById<View>(R.id.spid_sign_in_page)!!.visibility == View.VISIBLE }
        assertEquals("Sign in", activity.findViewById<Button>(R.id.spid_sign_in_button)!!.text.toString())
    }
}
