/*
 * Result of validateUser. As a data class, two results are equal when isLoggedIn matches.
 */
package com.velrotor.reader.base.authenticate

data class ValidateUserResponse(val isLoggedIn: Boolean)
