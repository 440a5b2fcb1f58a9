package com.velrotor.reader.login

import com.velrotor.reader.base.authenticate.AuthenticationProvider

/**
 * Base of the providers that sign in through a screen of their own.
 */
abstract class StandardAuthenticationProvider : AuthenticationProvider()
