/*
 * An activity with no layout of its own; it puts one fragment from the authentication provider
 * into android.R.id.content.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Provider

/**
 * Shows the authentication provider's login fragment, or its buy fragment when the intent asks
 * for it with EXTRA_SHOW_BUY.
 */
class LoginBuyActivity : BaseKtActivity() {

    /**
     * Set by the injector in onCreate; reading it before then throws, because the property is
     * lateinit.
     */
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val core = CoreComponentWrapper.getCoreComponent(application)
        // Each Provider waits to call the core component until the injector asks, and injection
        // has to finish before the provider is read below.
        LoginBuyActivity_MembersInjector.create(
            Provider { core.viewModelFactory() },
            Provider { core.appResources() },
            Provider { core.audioPlayerHelper() },
            Provider { core.audioRepository() },
            Provider { core.authenticateManager() }
        ).injectMembers(this)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val provider = authenticateManager.provider
            // EXTRA_SHOW_BUY defaults to false, so a plain intent opens the login fragment; if the
            // provider returns null, the screen stays empty.
            val fragment = if (intent.getBooleanExtra(EXTRA_SHOW_BUY, false)) provider.getBuyFragment() else provider.getLoginFragment()
            fragment?.let { supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commit() }
        }
    }

    companion object {
        const val EXTRA_SHOW_BUY = "loginbuy.show_buy"
    }
}
